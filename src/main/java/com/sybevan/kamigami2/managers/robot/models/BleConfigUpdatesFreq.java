/*
 * Holds four byte-sized update rates, for raw IMU, light, motor and filtered IMU data, behind
 * ConfigUpdatesFreq.
 */
package com.sybevan.kamigami2.managers.robot.models;

public class BleConfigUpdatesFreq implements ConfigUpdatesFreq {
    private byte imuUpdateFrequency;
    private byte luxUpdateFrequency;
    private byte motorUpdateFrequency;
    private byte imuFilteredUpdateFrequency;

    public BleConfigUpdatesFreq(byte imuUpdateFrequency,
                                byte luxUpdateFrequency,
                                byte motorUpdateFrequency,
                                byte imuFilteredUpdateFrequency) {
        this.imuUpdateFrequency = imuUpdateFrequency;
        this.luxUpdateFrequency = luxUpdateFrequency;
        this.motorUpdateFrequency = motorUpdateFrequency;
        this.imuFilteredUpdateFrequency = imuFilteredUpdateFrequency;
    }

    /**
     * Leaves all four rates at 0, the Java default for byte fields, which is the same state that
     * reset produces.
     */
    public BleConfigUpdatesFreq() {
    }

    @Override
    public byte getImuUpdateFrequency() {
        return imuUpdateFrequency;
    }

    @Override
    public byte getLuxUpdateFrequency() {
        return luxUpdateFrequency;
    }

    @Override
    public byte getMotorUpdateFrequency() {
        return motorUpdateFrequency;
    }

    @Override
    public byte getImuFilteredUpdateFrequency() {
        return imuFilteredUpdateFrequency;
    }

    /**
     * Only the raw IMU rate can change after construction; the other three stay as constructed
     * until reset.
     */
    @Override
    public void setImuUpdateFrequency(byte imuUpdateFrequency) {
        this.imuUpdateFrequency = imuUpdateFrequency;
    }

    @Override
    public void reset() {
        // Clears all four rates to 0 in place, so every holder of this object sees the zeroed
        // values.
        this.imuUpdateFrequency = 0;
        this.luxUpdateFrequency = 0;
        this.motorUpdateFrequency = 0;
        this.imuFilteredUpdateFrequency = 0;
    }
}
