/*
 * Declares a robot record as raw bytes with a name and an address.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface RobotRecord {
    byte[] getRecord();
    String getName();
    String getAddress();
}
