/*
 * Turns raw IMU bytes into acceleration and angular-rate vectors and integrates them over time
 * into rotation, velocity and displacement. The constructor decodes the first sample without
 * integrating. Each later update decodes a new sample and adds rate times elapsed seconds to the
 * running totals. This object stores no timestamp, so the caller must keep the milliseconds
 * returned by update and pass them back on the next call.
 */
package com.sybevan.kamigami2.managers.robot.models;

import com.sybevan.kamigami2.utils.bytearray.ByteArrayUtils;

import java.nio.ByteOrder;
import java.util.Date;

public class BleIMU implements IMU {

    private static final String TAG = BleIMU.class.getSimpleName();

    private static final long MILLIS_IN_SEC = 1000;

    private Robot3DVector acceleration;
    private Robot3DVector rotation = new BleRobot3DVector();
    private Robot3DVector angularRate;
    private Robot3DVector velocity = new BleRobot3DVector();
    private Robot3DVector displacement = new BleRobot3DVector();

    /**
     * Taken from the config once, in the constructor; update reads a config but never changes this
     * flag.
     */
    private boolean _filtered;

    public BleIMU(IMUConfig config, byte[] imuRaw) {
        this._filtered = config.isIMUFiltered();

        this.updateAccelerations(config, imuRaw);
    }

    private void updateAccelerations(IMUConfig config, byte[] raw) {
        // The bytes are read as little-endian shorts, and indexes 0 to 5 must exist: the first
        // three are acceleration and the next three angular rate.
        short[] scaled = ByteArrayUtils.fromByteArrayToShortArray(raw, ByteOrder.LITTLE_ENDIAN);

        acceleration = new BleRobot3DVector(applyScalingFactor(scaled[0], config.getAccelerationScale().getFactor()),
            applyScalingFactor(scaled[1], config.getAccelerationScale().getFactor()),
            applyScalingFactor(scaled[2], config.getAccelerationScale().getFactor()));

        angularRate = new BleRobot3DVector(applyScalingFactor(scaled[3], config.getRotationScale().getFactor()),
            applyScalingFactor(scaled[4], config.getRotationScale().getFactor()),
            applyScalingFactor(scaled[5], config.getRotationScale().getFactor()));
    }

    @Override
    public Robot3DVector getAcceleration() {
        return this.acceleration;
    }

    @Override
    public Robot3DVector getRotation() {
        return this.rotation;
    }

    @Override
    public Robot3DVector getVelocity() {
        return this.velocity;
    }

    @Override
    public Robot3DVector getAngularRate() {
        return this.angularRate;
    }

    @Override
    public Robot3DVector getDisplacement() {
        return this.displacement;
    }

    @Override
    public boolean isFiltered() {
        return this._filtered;
    }

    @Override
    public long update(IMUConfig config, byte[] imuRaw, long lastUpdateMillis) {
        this.updateAccelerations(config, imuRaw);

        // When lastUpdateMillis is 0, only the new sample is stored, and the totals start moving
        // on the following call. Displacement is integrated before velocity, so it uses the
        // previous step's velocity. Example: acceleration x of 2.0 with 50 ms elapsed adds 2.0 *
        // 50 / 1000 = 0.1 to velocity x.
        Date now = new Date();

        // make sure it's not the first run and lastUpdateMillis is set
        if (lastUpdateMillis != 0) {
            // the time difference between now and last update (in milliseconds)
            long deltaTime = now.getTime() - lastUpdateMillis;

            // update rotation (from angular rate)
            rotation = updateRotation(getRotation(), getAngularRate(), deltaTime);

            // update displacement (from velocity)
            displacement = updateIntegral(getDisplacement(), getVelocity(), deltaTime);

            // update velocity (from acceleration)
            velocity = updateIntegral(getVelocity(), getAcceleration(), deltaTime);
        }

        // update the lastUpdate to be sure
        lastUpdateMillis = now.getTime();

        return lastUpdateMillis;
    }

    /**
     * Euler step that adds rate times deltaTime, converted from milliseconds to seconds, and
     * returns a new vector rather than changing the one passed in.
     */
    private Robot3DVector updateIntegral(Robot3DVector integral, Robot3DVector delta, long deltaTime) {
        return new BleRobot3DVector(
            integral.getX() + (delta.getX() * deltaTime / MILLIS_IN_SEC),
            integral.getY() + (delta.getY() * deltaTime / MILLIS_IN_SEC),
            integral.getZ() + (delta.getZ() * deltaTime / MILLIS_IN_SEC));
    }

    private Robot3DVector updateRotation(Robot3DVector rotation, Robot3DVector angularRate, long deltaTime) {
        return new BleRobot3DVector(
            rotation.getX() + (angularRate.getX() * deltaTime / MILLIS_IN_SEC),
            rotation.getY() + (angularRate.getY() * deltaTime / MILLIS_IN_SEC),
            rotation.getZ() + (angularRate.getZ() * deltaTime / MILLIS_IN_SEC));
    }

    @Override
    public String toString() {
        return "BleIMU{" +
            "acceleration=" + acceleration +
            ", rotation=" + rotation +
            ", filtered=" + this._filtered +
            "}";
    }

    /**
     * Maps a raw signed short onto the range set by factor while keeping its sign: positive values
     * divide by Short.MAX_VALUE, and negative ones are negated and then divided by
     * Short.MIN_VALUE. Example with factor 2: 16384 gives 16384 * 2 / 32767 ≈ 1.00003, and -16384
     * gives 16384 * 2 / -32768 = -1.0.
     */
    private float applyScalingFactor(short impact, int factor) {
        if (impact > 0) {
            return (float) impact * factor / Short.MAX_VALUE;
        } else {
            return (float) -impact * factor / Short.MIN_VALUE;
        }
    }
}
