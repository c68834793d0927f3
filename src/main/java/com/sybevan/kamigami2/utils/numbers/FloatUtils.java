/*
 * Compares floats and doubles with an absolute tolerance of 0.01 instead of exact equality.
 */
package com.sybevan.kamigami2.utils.numbers;

/**
 * A class to do numerical calculations.
 */

public class FloatUtils {
    private static final float EPSILON = 0.01f;

    public static boolean isZero(float value) {
        return Math.abs(value) < EPSILON;
    }

    public static boolean isZero(double value) {
        return Math.abs(value) < EPSILON;
    }

    public static boolean equal(float a, float b) {
        // So equal(1.004f, 1.012f) is true (difference 0.008), while equal(1.0f, 1.02f) is false.
        return isZero(a - b);
    }

    public static boolean equal(double a, double b) {
        return isZero(a - b);
    }
}
