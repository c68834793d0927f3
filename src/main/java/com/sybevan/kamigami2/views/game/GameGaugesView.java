/*
 * A text view that draws game gauges with PaintCodeGaugesStyleKit from values stored by plain
 * setters. The setters do not invalidate, so callers must request a redraw to see a change. onDraw
 * maps the stored values to the fractions the kit takes, using the full view size as the bounding
 * rectangle.
 */
package com.sybevan.kamigami2.views.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.managers.robot.RobotManager;

public class GameGaugesView extends AppCompatTextView {
  /**
   * Stored as floats though set from ints, so the divisions by 100f in onDraw keep fractions.
   */
  private float score = 0;
  private float shield = 0;

  private String timer = "";
  private String distance = "";

  private float batteryScalar;
  private float rotationAngle;
  private float leftMotor;
  private float rightMotor;

  /**
   * Reused on every draw instead of allocating a rectangle per frame.
   */
  private RectF boundingRect = new RectF();

  public GameGaugesView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public GameGaugesView(Context context) {
    // Delegates with a null attribute set, then a default style of 0.
    this(context, null);
  }

  public GameGaugesView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setBatteryScalar(float scalar) {
    batteryScalar = scalar;
  }

  public void setRotationAngle(float angle) {
    rotationAngle = angle;
  }

  public void setDistance(String distance) {
    this.distance = distance;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public void setShield(int shield) {
    this.shield = shield;
  }

  public void setTimer(String timer) {
    this.timer = timer;
  }

  public void setLeftMotor(float leftMotor) {
    this.leftMotor = leftMotor;
  }

  public void setRightMotor(float rightMotor) {
    this.rightMotor = rightMotor;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    boundingRect.set(0f, 0f, getWidth(), getHeight());
    // The velocity is the mean absolute motor power over the maximum, capped at 1. Full power on
    // one motor and zero on the other gives 0.5; full forward and full reverse gives 1.
    float velocity = Math.min(
      (Math.abs(leftMotor) + Math.abs(rightMotor)) / 2f / RobotManager.MAX_MOTOR_POWER,
      1f
    );

    PaintCodeGaugesStyleKit.drawK2Gauges(canvas, boundingRect, PaintCodeGaugesStyleKit.ResizingBehavior.AspectFit,
      ContextCompat.getColor(getContext(), R.color.gaugesGray),
      ContextCompat.getColor(getContext(), R.color.gaugesRed),
      ContextCompat.getColor(getContext(), R.color.gaugesLightGray),
      ContextCompat.getColor(getContext(), R.color.gaugesTint),
      ContextCompat.getColor(getContext(), R.color.shieldTint),
      rotationAngle,
      batteryScalar,
      velocity,
      score / 100f,
      shield / 100f);
  }
}
