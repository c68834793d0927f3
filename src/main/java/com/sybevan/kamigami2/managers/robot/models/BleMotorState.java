/*
 * Decodes one motor-state notification buffer into a mode, left and right target powers, raw PWM
 * differences, and a value object whose kind depends on the mode. All parsing happens in the
 * constructor; the getters return the stored fields or simple arithmetic on them. The nested value
 * classes are inner classes, so each value object is tied to the BleMotorState that built it.
 */
package com.sybevan.kamigami2.managers.robot.models;

import com.sybevan.kamigami2.utils.bytearray.ByteArrayUtils;

import java.nio.ByteOrder;

/**
 * Motor state returned from the Bluetooth LE protocol notifications.
 *
 * BYTE 1: mode (lowest bit: 0 direct, 1 stabilized)
 * BYTE 2: left target (signed)
 * BYTE 3: right target (signed)
 * BYTES 4,5: yaw rate (signed, big endian), stabilized mode
 * BYTES 6,7: left raw PWM, as the difference of the two bytes
 * BYTES 8,9: right raw PWM, as the difference of the two bytes
 * BYTES 10,11,12,13: mix (big endian), stabilized mode
 */
public class BleMotorState implements MotorState {

    private MotorValue motorValue;
    private byte leftRawPWM;
    private byte rightRawPWM;
    private MotorMode motorMode;
    private byte leftPower;
    private byte rightPower;

    /**
     * Byte indexes here are zero-based, one less than the byte numbers in the class comment.
     * Indexes up to 8 are always read, so the buffer needs at least 9 bytes, and 13 in stabilized
     * mode, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public BleMotorState(byte[] buffer) {

        // The two bytes are sign-extended and subtracted as ints, then cast back to byte, so
        // results outside -128..127 wrap: 100 minus -100 gives 200, which is stored as -56.
        leftRawPWM = (byte) ((buffer[5]) - (buffer[6]));
        rightRawPWM = (byte) ((buffer[7]) - (buffer[8]));

        // Only bit 0 is tested; the other bits of byte 0 do not affect the mode.
        motorMode = (buffer[0] & 0x01) == 0 ? MotorMode.MODE_DIRECT : MotorMode.MODE_STABILIZED;
        leftPower = buffer[1];
        rightPower = buffer[2];

        // Both MotorMode constants have a case, so motorValue is always set by the end of the
        // constructor.
        switch (motorMode) {
            case MODE_DIRECT:
                motorValue = new BleMotorDirectValue(leftPower, rightPower);
                break;
            case MODE_STABILIZED:
                byte[] yawRateBytes = new byte[]{buffer[3], buffer[4]};
                byte[] mixBytes = new byte[]{buffer[9], buffer[10], buffer[11], buffer[12]};

                motorValue = new BleMotorStabilizedValue(leftPower, rightPower,
                        ByteArrayUtils.fromByteArrayToShort(yawRateBytes, ByteOrder.BIG_ENDIAN),
                        ByteArrayUtils.fromByteArrayToInt(mixBytes, ByteOrder.BIG_ENDIAN));

                break;
        }
    }

    @Override
    public MotorValue getValue() {
        return motorValue;
    }

    @Override
    public MotorMode getMode() {
        return motorMode;
    }

    @Override
    public byte getLeftPower() {
        return leftPower;
    }

    @Override
    public float getLeftPowerPercent() {
        // The int product is divided as a float, so 63 gives 100, 32 gives about 50.8 and -63
        // gives -100; nothing clamps, so powers beyond ±63 give more than ±100.
        return (getLeftPower() * 100) / 63.f;
    }

    @Override
    public byte getRightPower() {
        return rightPower;
    }

    @Override
    public float getRightPowerPercent() {
        return (getRightPower() * 100) / 63.f;
    }

    @Override
    public float getAbsolutePower() {
        // Float division, so left 3 and right 0 give 1.5. Opposite powers cancel, so 20 and -20
        // give 0.
        return Math.abs(getLeftPower() + getRightPower()) / 2f;
    }

    @Override
    public byte getLeftRawPWM() {
        return leftRawPWM;
    }

    @Override
    public byte getRightRawPWM() {
        return rightRawPWM;
    }

    @Override
    public String toString() {
        return "BleMotorState{" +
                "motorValue=" + motorValue +
                ", leftRawPWM=" + leftRawPWM +
                ", rightRawPWM=" + rightRawPWM +
                ", motorMode=" + motorMode +
                '}';
    }

    /**
     * Not static, so constructing one needs an enclosing BleMotorState instance, which the
     * constructor above supplies implicitly.
     */
    public abstract class BleMotorValue implements MotorValue {

        protected byte left;
        protected byte right;

        @Override
        public byte getLeft() {
            return left;
        }

        @Override
        public byte getRight() {
            return right;
        }

        public BleMotorValue(byte left, byte right) {
            this.left = left;
            this.right = right;
        }


        @Override
        public String toString() {
            return "BleMotorValue{" +
                    "left=" + left +
                    ", right=" + right +
                    '}';
        }
    }

    public class BleMotorDirectValue extends BleMotorValue implements MotorDirectValue {

        public BleMotorDirectValue(byte left, byte right) {
            super(left, right);
        }
    }

    /**
     * Adds the yaw rate and mix, which the constructor decodes only in stabilized mode.
     */
    public class BleMotorStabilizedValue extends BleMotorValue implements MotorStabilizedValue {

        private short yawRate;
        private int mix;

        public BleMotorStabilizedValue(byte left, byte right, short yawRate, int mix) {
            super(left, right);
            this.yawRate = yawRate;
            this.mix = mix;
        }

        @Override
        public short getYawRate() {
            return yawRate;
        }

        @Override
        public int getMix() {
            return mix;
        }


        @Override
        public String toString() {
            return "BleMotorStabilizedValue{" +
                    "left=" + left +
                    ", right=" + right +
                    ", yawRate=" + yawRate +
                    ", mix=" + mix +
                    '}';
        }
    }

}
