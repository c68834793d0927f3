/*
 * Holds motor stabilization settings: proportional and integral terms, an anti-windup value, and
 * low and high deadbands. It is built either by decoding a packed buffer or from values given
 * directly. Both constructors set every field once, nothing here changes them afterwards, and the
 * getters only return them.
 */
package com.sybevan.kamigami2.managers.robot.models;

import com.sybevan.kamigami2.utils.bytearray.ByteArrayUtils;

import java.nio.ByteOrder;

public class BleMotorStabilizationConfig implements MotorStabilizationConfig {

    private int proportional;
    private int integral;
    private int antiWindUp;
    private short deadbandLow;
    private short deadbandHigh;

    /**
     * Reads a 16-byte layout, all little-endian: bytes 0-3 proportional, 4-7 integral, 8-11
     * anti-windup, 12-13 deadband low, 14-15 deadband high. A shorter buffer throws
     * ArrayIndexOutOfBoundsException, and bytes past index 15 are ignored.
     */
    public BleMotorStabilizationConfig(byte[] buffer) {
        proportional = ByteArrayUtils.fromByteArrayToInt(new byte[]{buffer[0], buffer[1], buffer[2], buffer[3]}, ByteOrder.LITTLE_ENDIAN);
        integral = ByteArrayUtils.fromByteArrayToInt(new byte[]{buffer[4], buffer[5], buffer[6], buffer[7]}, ByteOrder.LITTLE_ENDIAN);
        antiWindUp = ByteArrayUtils.fromByteArrayToInt(new byte[]{buffer[8], buffer[9], buffer[10], buffer[11]}, ByteOrder.LITTLE_ENDIAN);
        deadbandLow = ByteArrayUtils.fromByteArrayToShort(new byte[]{buffer[12], buffer[13]}, ByteOrder.LITTLE_ENDIAN);
        deadbandHigh = ByteArrayUtils.fromByteArrayToShort(new byte[]{buffer[14], buffer[15]}, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Takes the values as given, with no range check.
     */
    public BleMotorStabilizationConfig(int proportional, int integral, int antiWindUp, short deadbandLow, short deadbandHigh) {
        this.proportional = proportional;
        this.integral = integral;
        this.antiWindUp = antiWindUp;
        this.deadbandLow = deadbandLow;
        this.deadbandHigh = deadbandHigh;
    }

    @Override
    public int getAntiWindUp() {
        return antiWindUp;
    }

    @Override
    public short getDeadbandLow() {
        return deadbandLow;
    }

    @Override
    public int getI() {
        return integral;
    }

    @Override
    public short getDeadbandHigh() {
        return deadbandHigh;
    }

    @Override
    public int getP() {
        return proportional;
    }
}
