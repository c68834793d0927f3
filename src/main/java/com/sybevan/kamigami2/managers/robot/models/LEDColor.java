/*
 * Declares red, green and blue channel values of an LED colour, one byte each.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface LEDColor {
    byte getRed ();
    byte getGreen ();
    byte getBlue ();
}
