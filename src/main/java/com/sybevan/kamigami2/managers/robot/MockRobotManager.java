/*
 * Stands in for a real robot connection by keeping only connection listeners and calling each of
 * them at once, on the caller's thread, when connectToRobot or disconnectFromRobot runs, always
 * with the address given to the constructor. Listeners are called in the order they were added.
 * Every other command does nothing, and queries answer with 0, false, null or a fresh vector. So
 * isConnected stays false even after the connect callbacks have run.
 */
package com.sybevan.kamigami2.managers.robot;

import com.sybevan.kamigami2.managers.robot.models.BleRobot3DVector;
import com.sybevan.kamigami2.managers.robot.models.ConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;
import com.sybevan.kamigami2.managers.robot.models.Robot3DVector;
import com.sybevan.kamigami2.managers.robotdata.RobotDataManager;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;

import java.util.ArrayList;
import java.util.List;

public class MockRobotManager implements RobotManager {

    private String robotAddress;
    /**
     * Holds only RobotConnectionListener instances, without duplicates. A listener that adds or
     * removes listeners from inside a callback would change this ArrayList while the for-each
     * loops below walk it, and those loops would then fail.
     */
    private final List<RobotConnectionListener> connectionListeners = new ArrayList<>();

    public MockRobotManager(String robotAddress) {
        this.robotAddress = robotAddress;
    }

    @Override
    public void connectToRobot() {
        for (RobotConnectionListener listener : this.connectionListeners) {
            listener.connectedToRobot(this, this.robotAddress);
        }
    }

    @Override
    public void disconnectFromRobot() {
        for (RobotConnectionListener listener : this.connectionListeners) {
            listener.disconnectedFromRobot(this, this.robotAddress, false);
        }
    }

    @Override
    public void clearListeners() {

    }

    @Override
    public void setUUID(String uuid) {

    }

    @Override
    public void driveRobotMotors(MotorCoordinates motorCoordinates) {

    }

    @Override
    public double getDrivingDistance(double leftSpeed, double rightSpeed) {
        return 0;
    }

    @Override
    public void stopDrivingRobotMotors() {

    }

    @Override
    public double getDrivingTime() {
        return 0;
    }

    @Override
    public void enableIMUMeasurements(boolean enable) {

    }

    @Override
    public MotorCoordinates getMotorCoordinates(float offset, int angle) {
        return null;
    }

    @Override
    public MotorCoordinates getMotorCoordinates(JoystickCoordinates coordinates, int throttlePercentage) {
        return null;
    }

    @Override
    public void sendInfrared(Infrared infrared) {

    }

    @Override
    public void setRobotEyeColor(LEDColor color) {

    }

    @Override
    public void setConfigUpdatesFreq(ConfigUpdatesFreq configUpdatesFreq) {

    }

    @Override
    public RobotDataManager getRobotDataManager() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void powerDownRobot() {

    }

    @Override
    public void readFirmwareVersion(FirmwareVersionCallback callback) {

    }

    @Override
    public void readBatteryLevel(BatteryLevelCallback callback) {

    }

    @Override
    public void readRobotConfiguration() {

    }

    @Override
    public Robot3DVector getRotation() {
        // Returns a new vector on each call rather than a stored one, so two calls give distinct
        // objects.
        return new BleRobot3DVector();
    }

    @Override
    public Robot3DVector getAcceleration() {
        return new BleRobot3DVector();
    }

    @Override
    public void addRobotListener(RobotListener listener) {
        // Other RobotListener kinds are ignored without notice. contains relies on the listener's
        // equals, so adding the same listener twice keeps a single entry.
        if (listener instanceof RobotConnectionListener && !this.connectionListeners.contains(listener)) {
            this.connectionListeners.add((RobotConnectionListener) listener);
        }
    }

    @Override
    public void removeRobotListener(RobotListener listener) {
        // Removes the first equal entry; a listener that was never added, or one of another kind,
        // leaves the list unchanged.
        if (listener instanceof RobotConnectionListener) {
            this.connectionListeners.remove(listener);
        }
    }
}
