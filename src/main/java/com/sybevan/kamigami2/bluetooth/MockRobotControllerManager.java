/*
 * Implements RobotControllerManager with empty bodies, so code that depends on the interface can
 * run without a robot or a Bluetooth stack. No method queues anything, stores a listener or calls
 * one back.
 */
package com.sybevan.kamigami2.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.sybevan.kamigami2.managers.robot.models.ConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.IMU2Config;
import com.sybevan.kamigami2.managers.robot.models.IMUConfig;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;

public class MockRobotControllerManager implements RobotControllerManager {
	@Override
	public void connectToDevice(BluetoothDevice device) {

	}

	@Override
	public void disconnect(BluetoothDevice device) {

	}

	/**
	 * The listener is not stored, so deviceConnected and deviceDisconnected are never delivered to
	 * it.
	 */
	@Override
	public void addDeviceConnectionListener(DeviceConnectionListener listener) {

	}

	@Override
	public void removeDeviceConnectionListener(DeviceConnectionListener listener) {

	}

	/**
	 * The ReadValueListener is never invoked, so a caller waiting for the battery value never
	 * receives it.
	 */
	@Override
	public void readBatteryLevel(BluetoothDevice device, ReadValueListener readValueListener) {

	}

	@Override
	public void readFirmwareVersion(BluetoothDevice device, ReadValueListener readValueListener) {

	}

	@Override
	public void listenNotificationSystem(SystemCharacteristicListener listener) {

	}

	@Override
	public void listenNotificationBattery(BatteryCharacteristicListener listener) {

	}

	@Override
	public void powerDown(String deviceAddress) {

	}

	/**
	 * Drive commands for any address are accepted and ignored; since coordinates is never read,
	 * even null passes through.
	 */
	@Override
	public void driveRobotMotors(String deviceAddress, MotorCoordinates coordinates) {

	}

	@Override
	public void setLEDColor(String deviceAddress, LEDColor color) {

	}

	@Override
	public void requestCommandCount(String deviceAddress) {

	}

	@Override
	public void sendInfrared(String deviceAddress, Infrared infrared) {

	}

	@Override
	public void stopDrivingRobotMotors(String deviceAddress) {

	}

	@Override
	public void setRobotUUID(String deviceAddress, String robotUUID) {

	}

	@Override
	public void requestIMUConfiguration(String deviceAddress) {

	}

	@Override
	public void requestIMU2Configuration( String deviceAddress ) {

	}

	/**
	 * The configuration is discarded, and no read-back request follows, unlike the BLE
	 * implementation.
	 */
	@Override
	public void setIMUConfiguration(String deviceAddress, IMUConfig config) {

	}

	@Override
	public void setIMU2Configuration( String deviceAddress, IMU2Config config ) {

	}

	@Override
	public void setConfigUpdatesFreq( String deviceAddress, ConfigUpdatesFreq configFreq ) {

	}
}
