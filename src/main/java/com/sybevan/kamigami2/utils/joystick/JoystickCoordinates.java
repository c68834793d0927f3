package com.sybevan.kamigami2.utils.joystick;

/**
 * A joystick position, given as an offset from the center and an angle.
 */

public class JoystickCoordinates {
    /**
     * joystick distance from center
     */
    public float offset;
    /**
     * joystick angle
     */
    public float angle;

    /**
     * Prints the position as "{ offset:1.5, angle:90.0}" for offset 1.5 and angle 90.
     */
    @Override
    public String toString() { return "{ offset:" + offset + ", angle:" + angle + "}"; }
}
