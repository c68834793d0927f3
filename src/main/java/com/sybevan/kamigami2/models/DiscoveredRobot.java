/*
 * Value object for a found robot, made of its uuid, address, name and image resource, with
 * equality over all four fields so it can be compared and used in hash-based collections.
 */
package com.sybevan.kamigami2.models;

import android.support.annotation.DrawableRes;

import java.util.Objects;

public class DiscoveredRobot {

    private final String uuid;
    private final String address;
    private final String name;
    private final @DrawableRes
    int imgRes;

    public DiscoveredRobot(String uuid, String address, String name, @DrawableRes int imgRes) {
        this.uuid = uuid;
        this.address = address;
        this.name = name;
        this.imgRes = imgRes;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getImgRes() {
        return imgRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiscoveredRobot robot = (DiscoveredRobot) o;
        // The string fields may be null; Objects.equals counts two nulls as equal.
        return imgRes == robot.imgRes &&
                Objects.equals(uuid, robot.uuid) &&
                Objects.equals(address, robot.address) &&
                Objects.equals(name, robot.name);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal robots have equal hashes.
        return Objects.hash(uuid, address, name, imgRes);
    }
}
