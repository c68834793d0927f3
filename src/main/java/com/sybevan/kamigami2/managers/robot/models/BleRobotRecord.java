/*
 * Holds a robot record's raw bytes with its name and address, stored as given; the array is kept
 * by reference, not copied.
 */
package com.sybevan.kamigami2.managers.robot.models;

public class BleRobotRecord implements RobotRecord {

    /**
     * These fields are public, so they can be reassigned directly.
     */
    public byte[] record;
    public String name;
    public String address;

    public BleRobotRecord(byte[] record, String name, String address) {
        this.record = record;
        this.address = address;
        this.name = name;
    }

    @Override
    public byte[] getRecord() {
        return record;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
