/*
 * Wraps one raw light reading.
 */
package com.sybevan.kamigami2.managers.robot.models;

import com.sybevan.kamigami2.managers.robot.RobotManager;

public class BleLUX implements LUX, Comparable<BleLUX> {

    private final short lux;

    public BleLUX(short lux) {
        this.lux = lux;
    }

    @Override
    public short getValue() {
        return lux;
    }

    @Override
    public float getLuxPercent() {
        // Reads the short as unsigned through & 0xFFFF before scaling, so 512 gives 512 * 100 /
        // 1023 ≈ 50.05 and 1023 gives 100.
        return Math.abs((lux & 0xFFFF) * 100.0f / RobotManager.MAX_LUX_VALUE);
    }

    @Override
    public int compareTo(BleLUX other) {
        return this.getValue() - other.getValue();
    }
}
