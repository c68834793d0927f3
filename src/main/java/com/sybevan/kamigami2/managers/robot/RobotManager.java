/*
 * Declares what a robot connection offers: connecting, driving both motors, reading sensors and
 * settings, and registering listeners through the inherited RobotManagerListeners. Connection
 * changes reach RobotConnectionListener callbacks. One-off reads return through
 * FirmwareVersionCallback or BatteryLevelCallback rather than as a return value.
 */
package com.sybevan.kamigami2.managers.robot;

import com.sybevan.kamigami2.managers.robot.models.ConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;
import com.sybevan.kamigami2.managers.robot.models.Robot3DVector;
import com.sybevan.kamigami2.managers.robotdata.RobotDataManager;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;

public interface RobotManager extends RobotManagerListeners {
    byte MAX_MOTOR_UPDATE_RATE = 4;
    byte MAX_IMU_RATE = 20;

    /**
     * BleLUX divides the unsigned raw light reading by this value, so a reading of 1023 maps to
     * 100 percent.
     */
    short MAX_LUX_VALUE = 1023;

    byte MAX_MOTOR_POWER = 63;

    /**
     * Matches BleMotorCoordinates, which divides the throttle by 100 and clamps the result to
     * 0..1, so any larger throttle acts as full throttle.
     */
    int MAX_JOYSTICK_THROTTLE_PERCENTAGE = 100;

    double MAX_FEET_PER_SECOND = 3.0; // 3 feet per second

    void setUUID(String uuid);

    void connectToRobot();

    void disconnectFromRobot();

    void clearListeners();

    void driveRobotMotors(MotorCoordinates motors);

    void stopDrivingRobotMotors();

    double getDrivingDistance(double leftSpeed, double rightSpeed);

    double getDrivingTime();

    void enableIMUMeasurements(boolean enable);

    MotorCoordinates getMotorCoordinates(float offset, int angle);

    MotorCoordinates getMotorCoordinates(JoystickCoordinates joystickCoordinates, int throttlePercentage);

    void sendInfrared(Infrared infrared);

    void setRobotEyeColor(LEDColor color);

    boolean isConnected();

    void powerDownRobot();

    void readRobotConfiguration();

    void setConfigUpdatesFreq(ConfigUpdatesFreq configUpdatesFreq);

    RobotDataManager getRobotDataManager();

    void readFirmwareVersion(FirmwareVersionCallback callback);

    void readBatteryLevel(BatteryLevelCallback callback);

    Robot3DVector getRotation();

    Robot3DVector getAcceleration();

    interface FirmwareVersionCallback {
        void firmwareVersionRead(String firmwareVersion);
    }

    interface BatteryLevelCallback {
        void batteryLevelRead(int batteryLevel);
    }
}
