/*
 * Declares proportional and integral terms, an anti-windup value and low and high deadbands.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface MotorStabilizationConfig {
    int getP();
    int getI();
    int getAntiWindUp();
    short getDeadbandLow();
    short getDeadbandHigh();
}
