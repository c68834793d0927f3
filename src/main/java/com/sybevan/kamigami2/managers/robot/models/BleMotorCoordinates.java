/*
 * Converts a drive request into left and right motor powers, a reference yaw and a stabilized
 * flag. One constructor takes an offset and a turn sign, another maps a joystick angle and offset
 * scaled by a throttle, and a third stores raw powers with stabilized false. Callers read the
 * public fields back through the getters.
 */
package com.sybevan.kamigami2.managers.robot.models;

import android.support.annotation.FloatRange;

import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.sybevan.kamigami2.utils.numbers.FloatUtils;

public class BleMotorCoordinates implements MotorCoordinates {

    private static final String TAG = BleMotorCoordinates.class.getSimpleName();

    private static final float MIN_THROTTLE_PERC = 0f;
    private static final float MAX_THROTTLE_PERC = 1f;

    private static final float MIN_TURN_ANGLE = 0.15f;
    private static final float MAX_TURN_ANGLE = 0.95f;

    private static final float STOP_ZONE_OFFSET = 0.2f;

    private static final double MAX_YAW = 26000;

    public boolean stabilized;
    public short refYaw;

    @FloatRange(from = 0, to = 1)
    public float left;

    @FloatRange(from = 0, to = 1)
    public float right;

    /**
     * Only the sign of turnPercentage matters. At zero, both motors get offset, and stabilized is
     * set when offset is nonzero; otherwise the motors spin in opposite directions. Example:
     * offset 0.5 with turn 30 gives left 0.5 and right -0.5, and with turn -30 gives left -0.5 and
     * right 0.5.
     */
    public BleMotorCoordinates(@FloatRange(from = -1, to = 1) float offset, int turnPercentage) {
        stabilized = false;

        if (FloatUtils.isZero(turnPercentage)) {
            left = offset;
            right = offset;

            if (!FloatUtils.isZero(offset)) {
                stabilized = true;
                refYaw = 0;
            }
        } else {
            // the left steers to left
            if (turnPercentage > 0) {
                left = offset;
            } else {
                left = -offset;
            }

            // the right steers to right - always counter the left value to turn left or right
            right = -left;
        }
    }

    public BleMotorCoordinates(JoystickCoordinates coordinates, int throttlePercentage) {
        // angle is in degrees
        double cosAngle = Math.cos(Math.toRadians(coordinates.angle));
        // Offset takes the sign of the angle: positive angles keep it positive, negative angles
        // flip it, and an angle of exactly 0 gives 0.
        float offset = coordinates.offset * Math.signum(coordinates.angle);
        float throttlePerc = getThrottlePerc(throttlePercentage);

        // Within about 8.6 degrees of plus or minus 90, both motors get the signed offset with yaw
        // 0. Within about 18 degrees of 0 or 180, the motors spin in opposite directions using the
        // unsigned joystick offset. Otherwise, an offset below 0.2 stops both motors.
        if (Math.abs(cosAngle) < MIN_TURN_ANGLE) {
            this.left = offset;
            this.right = offset;
            this.refYaw = 0;

            this.stabilized = true;
        } else if (Math.abs(cosAngle) > MAX_TURN_ANGLE) {
            if (cosAngle > 0) {
                this.left = (float) Math.pow(coordinates.offset, 1);
                this.right = -(float) Math.pow(coordinates.offset, 1);
            } else {
                this.left = -(float) Math.pow(coordinates.offset, 1);
                this.right = (float) Math.pow(coordinates.offset, 1);
            }

            this.stabilized = false;
        } else if (Math.abs(offset) < STOP_ZONE_OFFSET) {
            this.left = 0;
            this.right = 0;

            this.stabilized = false;
        } else {
            // Shifting cos toward zero by 0.15 keeps its magnitude within 0..0.8 here, so refYaw
            // stays within about ±5451 and the steering term 2 * offset * refYaw / MAX_YAW stays
            // within about 0.42 * |offset|. Example: angle 45 with joystick offset 1 gives cos
            // 0.7071 -> 0.5571 and refYaw (short)(-2510.2) = -2510, so left is 1 and right is 1 -
            // 0.193 = 0.807.
            if (cosAngle > MIN_TURN_ANGLE) {
                cosAngle -= MIN_TURN_ANGLE;
            } else if (cosAngle < -MIN_TURN_ANGLE) {
                cosAngle += MIN_TURN_ANGLE;
            }

            // reversed because yaw is minus plus if right
            refYaw = (short) (- 7000 * (cosAngle / 3 + Math.pow(cosAngle, 3)));

            // If refYaw truncates to 0, neither inner branch runs, so left and right keep their
            // default 0.
            if (offset > 0) {
                // always forward right
                if (refYaw < 0) {
                    this.left = offset;
                    this.right = (float) (offset + 2f * offset / (MAX_YAW / refYaw));
                } else if (refYaw > 0) {
                    this.left = (float) (offset - 2f * offset / (MAX_YAW / refYaw));
                    this.right = offset;
                }
            } else if (offset < 0) {
                // always backward left
                if (refYaw > 0) {
                    this.left = offset;
                    this.right = (float) (offset + (- offset) * 2f / (MAX_YAW / refYaw));
                } else if (refYaw < 0) {
                    this.left = (float) (offset - (- offset) * 2f / (MAX_YAW / refYaw));
                    this.right = offset;
                }
            }

            this.stabilized = true;
        }

        // scale both motors by the throttle
        this.left *= throttlePerc;
        this.right *= throttlePerc;
    }

    public BleMotorCoordinates(float left, float right) {
        this.left = left;
        this.right = right;

        this.stabilized = false;
    }

    @Override
    public String toString() {
        return "{ left: " + left + ", right: " + right + ", yaw:" + refYaw + "}";
    }

    @Override
    public boolean isStabilized() {
        return stabilized;
    }

    @Override
    @FloatRange(from = 0, to = 1)
    public float getLeft() {
        return left;
    }

    @Override
    @FloatRange(from = 0, to = 1)
    public float getRight() {
        return right;
    }

    @Override
    public short getRefYaw() {
        return refYaw;
    }

    /**
     * Clamps throttle / 100 into 0..1: 50 gives 0.5, 150 gives 1 and -20 gives 0.
     */
    private float getThrottlePerc(int throttlePerc) {
        float throttlePerc100 = throttlePerc / 100f;

        if (throttlePerc100 < MIN_THROTTLE_PERC) {
            throttlePerc100 = MIN_THROTTLE_PERC;
        } else if (throttlePerc100 > MAX_THROTTLE_PERC) {
            throttlePerc100 = MAX_THROTTLE_PERC;
        }

        return throttlePerc100;
    }

}
