/*
 * Declares a timestamped robot sample with a DataType, a filtered flag, and accessors for
 * acceleration, rotation, angular rate, light, infrared and motor state.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface RobotData {
    enum DataType {
        ACCELERATION, ROTATION, ANGULAR_RATE, LUX, IR, MOTOR_STATE, MOTOR_POWER
    }

    Robot3DVector getAcceleration();
    Robot3DVector getRotation();
    Robot3DVector getAngularRate();
    LUX getLUX();
    Infrared getInfrared();
    MotorState getMotorState();

    DataType getDataType();
    long getTimestamp();
    boolean isFiltered();
}
