/*
 * Declares x, y and z float components plus norm and norm_sq values.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface Robot3DVector {
    float getX();
    float getY();
    float getZ();

    float norm();
    float norm_sq();
}
