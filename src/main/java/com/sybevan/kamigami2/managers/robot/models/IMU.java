/*
 * Declares an IMU reading that update() refreshes from a payload, an IMUConfig and the previous
 * timestamp, returning a long.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface IMU {
    long update(IMUConfig imuConfig, byte[] payload, long previousTimestamp);
    boolean isFiltered();

    Robot3DVector getAcceleration();
    Robot3DVector getRotation();
    Robot3DVector getAngularRate();

    Robot3DVector getVelocity();
    Robot3DVector getDisplacement();
}
