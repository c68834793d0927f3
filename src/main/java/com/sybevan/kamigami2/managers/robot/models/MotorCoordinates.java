/*
 * Declares left and right float values, a reference yaw, a stabilized flag and a required
 * toString.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface MotorCoordinates {
    float getLeft();
    float getRight();
    short getRefYaw();
    boolean isStabilized();

    @Override
    String toString();
}
