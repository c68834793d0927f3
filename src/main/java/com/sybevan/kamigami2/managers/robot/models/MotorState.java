package com.sybevan.kamigami2.managers.robot.models;

public interface MotorState {

    /**
     * Stores values of motor state according to the specified mode
     */
    MotorValue getValue();

    /**
     * Current running mode of the motor
     */
    MotorMode getMode();

    /**
     * Current left motor power
     */
    byte getLeftPower();

    /**
     * Same as getLeftPower() described as percentage
     */
    float getLeftPowerPercent();

    /**
     * Current right motor power
     */
    byte getRightPower();

    /**
     * Same as getRightPower() described as percentage
     */
    float getRightPowerPercent();

    /**
     * Absolute value of the motors' power
     */
    float getAbsolutePower();

    /**
     * Current left PWM value
     */
    byte getLeftRawPWM();

    /**
     * Current right PWM value
     */
    byte getRightRawPWM();

    /**
     * Decoded from the lowest mode bit: 0 direct, 1 stabilized.
     */
    enum MotorMode {
        MODE_DIRECT,
        MODE_STABILIZED
    }

    /**
     * Holds the left and right targets. The concrete subtype tells callers whether the yaw rate
     * and mix are present.
     */
    interface MotorValue {
        byte getLeft();

        byte getRight();
    }

    interface MotorDirectValue extends MotorValue {

    }

    /**
     * Yaw rate and mix are only carried in stabilized mode.
     */
    interface MotorStabilizedValue extends MotorValue {
        short getYawRate();

        int getMix();
    }
}
