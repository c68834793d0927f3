/*
 * Describes the contract for talking to a robot over Bluetooth LE: a caller connects a
 * BluetoothDevice, registers listeners, then sends commands or requests readings by robot id.
 * Enums hold the GATT service, characteristic and descriptor UUIDs as strings and the one-byte
 * codes for outgoing commands and incoming read responses. Connection events and battery or system
 * characteristic changes reach callers through the listener interfaces. One-off battery and
 * firmware reads answer through a ReadValueListener passed with each call.
 */
package com.sybevan.kamigami2.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.sybevan.kamigami2.managers.robot.models.ConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.IMU2Config;
import com.sybevan.kamigami2.managers.robot.models.IMUConfig;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;

import java.util.UUID;

public interface RobotControllerManager {

    /**
     * Each constant keeps its UUID as text; getUUID turns it into a java.util.UUID when a GATT
     * lookup needs one.
     */
    enum Services {
        ROBOT_CONTROL("708A96F0-F200-4E2F-96F0-9BC43C3A31C8"),
        ROBOT_BATTERY("0000180F-0000-1000-8000-00805F9B34FB"),
        SYSTEM("0000180A-0000-1000-8000-00805F9B34FB");

        private String uuid;

        Services(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Parses the stored string again on every call rather than caching it; a malformed string
         * would throw IllegalArgumentException here, not when the enum loads.
         */
        public UUID getUUID() {
            return UUID.fromString(getUUIDString());
        }

        public String getUUIDString() {
            return this.uuid;
        }
    }

    enum Characteristics {
        WRITE("708A96F1-F200-4E2F-96F0-9BC43C3A31C8"),
        NOTIFY("708A96F2-F200-4E2F-96F0-9BC43C3A31C8"),
        ROBOT_BATTERY_LEVEL("00002A19-0000-1000-8000-00805F9B34FB"),
        SYSTEM_FIRMWARE_VERSION("00002A26-0000-1000-8000-00805F9B34FB");

        private String uuid;

        Characteristics(String uuid) {
            this.uuid = uuid;
        }

        public UUID getUUID() {
            return UUID.fromString(getUUIDString());
        }

        public String getUUIDString() {
            return this.uuid;
        }
    }

    enum Descriptors {
        /**
         * This UUID is written in lowercase, unlike the others; UUID.fromString ignores case, so
         * comparisons through getUUID still match.
         */
        NOTIFY("00002902-0000-1000-8000-00805f9b34fb");

        private String uuid;

        Descriptors(String uuid) {
            this.uuid = uuid;
        }

        public UUID getUUID() {
            return UUID.fromString(getUUIDString());
        }

        public String getUUIDString() {
            return this.uuid;
        }
    }

    /**
     * Codes for messages sent to the robot. Values repeat across enums, for example 0x01 is both
     * EyeColor here and LED in RobotReadResponse, so a byte only has meaning together with its
     * direction.
     */
    enum RobotCommand {
        PowerDown((byte)0x00),
        EyeColor((byte)0x01),
        MotorDirect((byte)0x02),
        IR((byte)0x03),
        ReadResponse((byte)0x20),
        ConfigIMU((byte)0x40),
        ConfigIMU2((byte)0x41),
        ConfigUpdates((byte)0x21),
        UpdateUSN((byte)0x44),
        UpdateCommandCount((byte)0x0E),
        Unified((byte)0x0F),
        MotorConfigStabilization((byte)0x11);

        private final byte code;

        RobotCommand(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Codes that identify the kind of data carried in a message received from the robot; the code
     * field is package-visible as well as exposed through getCode.
     */
    enum RobotReadResponse {
        LED((byte)0x01),
        Motor((byte)0x02),
        IR((byte)0x03),
        IMU((byte)0x05),
        IMU2((byte)0x06),
        Data((byte)0x07),
        IMUConfig((byte)0x40),
        IMU2Config((byte)0x41),
        CommandCount((byte)0x0C),
        CommandNotify((byte)0x0D),
        StabilizationConfig((byte)0x0F);

        final byte code;

        RobotReadResponse(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return this.code;
        }
    }

    enum IMUFeatureType {
        AnyMotion(0),
        SignificantMotion(1),
        SingleTap(2),
        DoubleTap(3),
        Orientation(4),
        Flat(5),
        LowG(6),
        HighG(7),
        SlowMotion(8),
        NoMotion(9);

        private final byte code;

        IMUFeatureType(int code) {
            this.code = (byte)code;
        }

        /**
         * Looks up the constant by array position, which works only because each code equals its
         * ordinal: valueOf(3) returns values()[3], DoubleTap, whose code is 3. A value outside 0
         * to 9 throws ArrayIndexOutOfBoundsException, and reordering the constants would break the
         * lookup.
         */
        public static IMUFeatureType valueOf(int type) {
            return values()[type];
        }

        public byte getCode() {
            return code;
        }
    }

    interface SystemCharacteristicListener {
        void systemCharacteristicChanged(String robotId, byte[] value);
    }

    interface BatteryCharacteristicListener {
        void batteryCharacteristicChanged(String robotId, byte[] value);
    }

    interface DeviceConnectionListener {
        void deviceConnected(BluetoothDevice deviceInfo);
        void deviceDisconnected(BluetoothDevice deviceInfo);
    }

    /**
     * Receives the raw bytes of a single characteristic read, such as the battery level or
     * firmware version.
     */
    interface ReadValueListener {
        void readValue(byte[] value);
    }

    /**
     * Connection and one-off reads take the BluetoothDevice itself, while the command methods
     * below identify the robot by a String id.
     */
    void connectToDevice(BluetoothDevice deviceInfo);
    void disconnect(BluetoothDevice deviceInfo);

    void addDeviceConnectionListener(DeviceConnectionListener listener);
    void removeDeviceConnectionListener(DeviceConnectionListener listener);
    void listenNotificationSystem(SystemCharacteristicListener listener);
    void listenNotificationBattery(BatteryCharacteristicListener listener);

    void readBatteryLevel(BluetoothDevice deviceInfo, ReadValueListener listener);
    void readFirmwareVersion(BluetoothDevice deviceInfo, ReadValueListener listener);

    void requestIMUConfiguration(String robotId);
    void requestIMU2Configuration(String robotId);
    void requestCommandCount(String robotId);

    void setIMUConfiguration(String robotId, IMUConfig config);
    void setIMU2Configuration(String robotId, IMU2Config config);
    void setRobotUUID(String robotId, String uuid);

    void driveRobotMotors(String robotId, MotorCoordinates coordinates);
    void stopDrivingRobotMotors(String robotId);
    void setLEDColor(String robotId, LEDColor color);
    void setConfigUpdatesFreq(String robotId, ConfigUpdatesFreq freq);
    void sendInfrared(String robotId, Infrared infrared);
    void powerDown(String robotId);
}
