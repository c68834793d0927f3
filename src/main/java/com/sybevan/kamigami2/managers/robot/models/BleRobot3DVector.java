package com.sybevan.kamigami2.managers.robot.models;

/**
 * A 3D vector of IMU values (acceleration, rotation, angular rate and their integrals). The
 * empty constructor gives the zero vector.
 */
public class BleRobot3DVector implements Robot3DVector {
    private float x;
    private float y;
    private float z;

    public BleRobot3DVector() {
    }

    public BleRobot3DVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getZ() {
        return z;
    }

    @Override
    public float norm() {
        // Comparing norm_sq with a squared threshold avoids the square root. For example, (3, 4,
        // 0) gives norm_sq 25 and norm 5.
        return (float) Math.sqrt(norm_sq());
    }

    @Override
    public float norm_sq() {
        return x * x + y * y + z * z;
    }

    @Override
    public String toString() {
        return "BleRobot3DVector{" +
            "x=" + x +
            ", y=" + y +
            ", z=" + z +
            '}';
    }
}
