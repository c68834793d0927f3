/*
 * Declares one setter, for the IMU update frequency, a reset, and byte getters for four update
 * frequencies.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface ConfigUpdatesFreq {

    void setImuUpdateFrequency(byte freq);

    void reset();

    byte getLuxUpdateFrequency();
    byte getMotorUpdateFrequency();
    byte getImuUpdateFrequency();
    byte getImuFilteredUpdateFrequency();
}
