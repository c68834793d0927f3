/*
 * Declares a light reading as a raw short value plus a percentage form.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface LUX {
    short getValue();

    float getLuxPercent();
}
