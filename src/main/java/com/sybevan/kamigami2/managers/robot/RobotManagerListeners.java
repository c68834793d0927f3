/*
 * Defines how code subscribes to robot events. addRobotListener and removeRobotListener accept any
 * RobotListener, and each event kind has its own subinterface whose callback carries the sending
 * RobotManager plus the new value. Because RobotListener has no methods, an implementation has to
 * check which subinterfaces a listener implements, as MockRobotManager does with instanceof. One
 * object can implement several subinterfaces to receive several kinds of event.
 */
package com.sybevan.kamigami2.managers.robot;

import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LUX;
import com.sybevan.kamigami2.managers.robot.models.MotorState;

public interface RobotManagerListeners {
    void addRobotListener(RobotListener listener);

    void removeRobotListener(RobotListener listener);

    enum RobotConnectionState {
        CONNECTED, DISCONNECTED
    }

    /**
     * Empty marker type whose only role is to let the add and remove methods accept every listener
     * kind.
     */
    interface RobotListener {
    }

    interface RobotConnectionListener extends RobotListener {
        void connectedToRobot(RobotManager manager, String address);

        /**
         * unexpected is true for a dropped link and false for a requested disconnect.
         * MockRobotManager always passes false.
         */
        void disconnectedFromRobot(RobotManager manager, String address, boolean unexpected);
    }

    interface BatteryLevelListener extends RobotListener {
        void batteryLevelChanged(RobotManager manager, int batteryLevel);
    }

    interface RobotMotorStateListener extends RobotListener {
        void motorStateChanged(RobotManager manager, MotorState motorState);
    }

    interface RobotInfraredListener extends RobotListener {
        void infraredChanged(RobotManager manager, Infrared infrared);
    }

    interface RobotLUXListener extends RobotListener {
        void luxChanged(RobotManager manager, LUX lux);
    }

    interface RobotIMUListener extends RobotListener {
        void imuChanged(RobotManager manager, IMU imu);
    }

    interface RobotIMUFeatureListener extends RobotListener {
        void imuFeatureDetected(RobotManager manager, RobotIMUFeature feature);
    }
}
