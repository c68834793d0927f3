/*
 * Holds the IMU settings used when decoding samples: the acceleration and rotation scales whose
 * factors BleIMU applies to raw readings, and whether filtering is on. All three fields are set
 * only in the constructors.
 */
package com.sybevan.kamigami2.managers.robot.models;

public class BleIMUConfig implements IMUConfig {

    private RotationScale rotationScale;
    private AccelerationScale accelerationScale;
    private boolean enableIMUFiltering;

    public BleIMUConfig(AccelerationScale accelerationScale, RotationScale rotationScale, boolean enableIMUFiltering) {
        this.accelerationScale = accelerationScale;
        this.rotationScale = rotationScale;
        this.enableIMUFiltering = enableIMUFiltering;
    }

    /**
     * Converts the byte codes with AccelerationScale.fromByte and RotationScale.fromByte before
     * storing them, so both constructors keep the same enum-typed state.
     */
    public BleIMUConfig(byte accelerationScale, byte rotationScale, boolean enableIMUFiltering) {
        this.accelerationScale = AccelerationScale.fromByte(accelerationScale);
        this.rotationScale = RotationScale.fromByte(rotationScale);
        this.enableIMUFiltering = enableIMUFiltering;
    }

    @Override
    public RotationScale getRotationScale() {
        return rotationScale;
    }

    @Override
    public AccelerationScale getAccelerationScale() {
        return accelerationScale;
    }

    @Override
    public boolean isIMUFiltered() {
        return enableIMUFiltering;
    }

    @Override
    public String toString() {
        return "BleIMUConfig{" +
                "rotationScale=" + rotationScale +
                ", accelerationScale=" + accelerationScale +
                ", enableIMUFiltering=" + enableIMUFiltering +
                '}';
    }
}
