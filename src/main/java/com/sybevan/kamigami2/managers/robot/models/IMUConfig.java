/*
 * Declares an IMU configuration as a filtered flag plus rotation and acceleration scales. Each
 * scale is an enum that pairs a range value with a device code. Each enum's fromByte turns a code
 * back into a constant, with a fallback for unknown codes.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface IMUConfig {

    boolean isIMUFiltered();

    RotationScale getRotationScale();
    AccelerationScale getAccelerationScale();

    enum RotationScale {
        // A range of 125, 250, 500, 1000 or 2000 °/s.

        ROTATION_SCALE_125DPS (125, (byte) 0x4),
        ROTATION_SCALE_250DPS (250, (byte) 0x3),
        ROTATION_SCALE_500DPS (500, (byte) 0x2),
        ROTATION_SCALE_1000DPS (1000, (byte) 0x1),
        ROTATION_SCALE_2000DPS (2000, (byte) 0x0);


        /**
         * factor is the range in the constant's unit, for example 2000 for ROTATION_SCALE_2000DPS;
         * code is the byte that fromByte accepts.
         */
        private final int factor;
        private final byte code;

        RotationScale(int factor, byte code) {
            this.factor = factor;
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public int getFactor() {
            return factor;
        }

        /**
         * Codes 0 to 4 map back one to one; any other byte, such as 0x7, gives
         * ROTATION_SCALE_2000DPS, the widest range.
         */
        public static RotationScale fromByte(byte code) {
            switch (code) {
                case 0x4:
                    return ROTATION_SCALE_125DPS;
                case 0x3:
                    return ROTATION_SCALE_250DPS;
                case 0x2:
                    return ROTATION_SCALE_500DPS;
                case 0x1:
                    return ROTATION_SCALE_1000DPS;
                case 0x0:
                    return ROTATION_SCALE_2000DPS;
                default:
                    return ROTATION_SCALE_2000DPS;
            }
        }

    }

    enum AccelerationScale {
        /**    A range of ±2g/±4g/± 8g /±16g.*/

        ACCELERATION_SCALE_2G (2, (byte) 0x03),
        ACCELERATION_SCALE_4G (4, (byte) 0x05),
        ACCELERATION_SCALE_8G (8, (byte) 0x08),
        ACCELERATION_SCALE_16G (16, (byte) 0x0C);


        private final int factor;
        private final byte code;

        AccelerationScale(int factor, byte code) {
            this.factor = factor;
            this.code = code;
        }

        public int getFactor() {
            return factor;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Only the four listed codes map exactly; any other byte, such as 0x04, falls back to
         * ACCELERATION_SCALE_2G, the narrowest range, unlike RotationScale's fallback to its
         * widest.
         */
        public static AccelerationScale fromByte(byte code) {
            switch (code) {
                case 0x03:
                    return ACCELERATION_SCALE_2G;
                case 0x05:
                    return ACCELERATION_SCALE_4G;
                case 0x08:
                    return ACCELERATION_SCALE_8G;
                case 0x0C:
                    return ACCELERATION_SCALE_16G;
                default:
                    return ACCELERATION_SCALE_2G;
            }
        }
    }
}
