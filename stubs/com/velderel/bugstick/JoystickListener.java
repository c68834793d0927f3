/*
 * Stand-in for the joystick listener of the bugstick library (com.velderel.bugstick), which no
 * registry serves. Written from its one caller, GameFragment, and from BleMotorCoordinates, which
 * reads the angle in degrees and the offset as 0..1.
 */
package com.velderel.bugstick;

public interface JoystickListener {
    /**
     * The stick was touched.
     */
    void onDown();

    /**
     * @param degrees the stick's direction from the centre, counter-clockwise from the right: 90 is
     *                up, -90 is down, and 180 or -180 is left
     * @param offset  the stick's distance from the centre, from 0 at the centre to 1 at the radius
     */
    void onDrag(float degrees, float offset);

    /**
     * The stick was released and is back at the centre.
     */
    void onUp();
}
