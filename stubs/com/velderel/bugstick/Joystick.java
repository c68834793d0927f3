/*
 * Stand-in for the joystick view of the bugstick library (com.velderel.bugstick), which no
 * registry serves. Written from GameFragment, BleMotorCoordinates and the library's committed R
 * (the Joystick attributes force_square, motion_constraint, radius and start_on_first_touch).
 */
package com.velderel.bugstick;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding one stick child. Dragging anywhere in the view moves the stick, up to the
 * radius from its centre, and reports the direction and distance to the JoystickListener;
 * releasing returns the stick to the centre.
 *
 * Attributes: force_square (default true) keeps the view square; motion_constraint limits the
 * stick to the Horizontal or Vertical axis; radius is how far the stick moves (by default up to the
 * view's edge); start_on_first_touch takes the first touch, not the view's centre, as the origin.
 */
public class Joystick extends FrameLayout {
    private static final int MOTION_CONSTRAINT_HORIZONTAL = 1;
    private static final int MOTION_CONSTRAINT_VERTICAL = 2;

    private final boolean forceSquare;
    private final int motionConstraint;
    private final float radius;
    private final boolean startOnFirstTouch;

    private JoystickListener listener;
    private float originX;
    private float originY;

    public Joystick(Context context) {
        this(context, null);
    }

    public Joystick(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Joystick);
        forceSquare = a.getBoolean(R.styleable.Joystick_force_square, true);
        motionConstraint = a.getInt(R.styleable.Joystick_motion_constraint, 0);
        radius = a.getDimension(R.styleable.Joystick_radius, 0);
        startOnFirstTouch = a.getBoolean(R.styleable.Joystick_start_on_first_touch, false);
        a.recycle();
    }

    public void setJoystickListener(JoystickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (forceSquare) {
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            int squareSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(squareSpec, squareSpec);
        }
    }

    /**
     * Every touch belongs to the joystick, including one that starts on the stick itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (startOnFirstTouch) {
                    originX = event.getX();
                    originY = event.getY();
                } else {
                    originX = getWidth() / 2f;
                    originY = getHeight() / 2f;
                }
                if (listener != null) {
                    listener.onDown();
                }
                moveStick(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                moveStick(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View stick = getChildAt(0);
                if (stick != null) {
                    stick.setTranslationX(0);
                    stick.setTranslationY(0);
                }
                if (listener != null) {
                    listener.onUp();
                }
                return true;
        }
        return false;
    }

    private void moveStick(float x, float y) {
        float dx = motionConstraint == MOTION_CONSTRAINT_VERTICAL ? 0 : x - originX;
        float dy = motionConstraint == MOTION_CONSTRAINT_HORIZONTAL ? 0 : y - originY;

        float maxDistance = getMaxDistance();
        float distance = (float) Math.hypot(dx, dy);
        if (distance > maxDistance) {
            // Held on the circle of the radius, in the same direction.
            float scale = maxDistance / distance;
            dx *= scale;
            dy *= scale;
            distance = maxDistance;
        }

        View stick = getChildAt(0);
        if (stick != null) {
            stick.setTranslationX(dx);
            stick.setTranslationY(dy);
        }

        if (listener != null) {
            // Screen y grows downwards, so it is negated to make up 90 degrees.
            float degrees = (float) Math.toDegrees(Math.atan2(-dy, dx));
            float offset = maxDistance > 0 ? distance / maxDistance : 0;
            listener.onDrag(degrees, offset);
        }
    }

    /**
     * The radius attribute when set; otherwise the distance at which the stick reaches the view's
     * nearer edge.
     */
    private float getMaxDistance() {
        if (radius > 0) {
            return radius;
        }

        View stick = getChildAt(0);
        float stickSize = stick != null ? Math.max(stick.getWidth(), stick.getHeight()) : 0;
        return Math.max(0, (Math.min(getWidth(), getHeight()) - stickSize) / 2f);
    }
}
