/*
 * Drives one robot over Bluetooth LE through RobotControllerManager and turns its notifications
 * into typed events. connectToRobot registers this object for device connection callbacks.
 * deviceConnected then pushes the locally held IMU and IMU2 configurations, and deviceDisconnected
 * retries silently until a first connection succeeds. System-characteristic packets are dispatched
 * on their leading code byte into motor, infrared, IMU, configuration and feature objects. Some of
 * these are recorded in RobotDataManager, and each is fanned out to its own listener list. The IMU
 * configuration is shared state: it is sent on connect, replaced by the robot's replies to
 * readRobotConfiguration, and used to decode every IMU sample.
 */
package com.sybevan.kamigami2.managers.robot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.bluetooth.RobotControllerManager;
import com.sybevan.kamigami2.managers.robot.models.BleConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.BleIMU;
import com.sybevan.kamigami2.managers.robot.models.BleIMUConfig;
import com.sybevan.kamigami2.managers.robot.models.BleInfrared;
import com.sybevan.kamigami2.managers.robot.models.BleMotorCoordinates;
import com.sybevan.kamigami2.managers.robot.models.BleMotorState;
import com.sybevan.kamigami2.managers.robot.models.BleRobot3DVector;
import com.sybevan.kamigami2.managers.robot.models.ConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.IMU2Config;
import com.sybevan.kamigami2.managers.robot.models.IMUConfig;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.LUX;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;
import com.sybevan.kamigami2.managers.robot.models.MotorState;
import com.sybevan.kamigami2.managers.robot.models.Robot3DVector;
import com.sybevan.kamigami2.managers.robotdata.RobotDataManager;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BleRobotManager implements RobotManager,
        RobotControllerManager.DeviceConnectionListener,
        RobotControllerManager.SystemCharacteristicListener,
        RobotControllerManager.BatteryCharacteristicListener {

    private static final String TAG = "BleRobotManager";
    /**
     * Counts reconnects after failures that happen before any successful connection. With 3, a
     * robot gets one initial attempt plus up to three retries before listeners hear of the
     * failure.
     */
    private static final int MAX_CONNECTION_ATTEMPTS = 3;

    private boolean bIsConnected;
    /**
     * Becomes true in deviceConnected and tells a failed attempt, which is retried, apart from a
     * drop of an established link, which is reported.
     */
    private boolean bHasConnected;
    /**
     * Passed negated to disconnectedFromRobot as its third argument, so only drops the user did
     * not request are flagged that way.
     */
    private boolean bHasManuallyDisconnected;
    private int connectionAttempts;

    private IMU imu;
    /**
     * Handed to imu.update and replaced by its return value. It is zeroed whenever IMU
     * measurements are toggled.
     */
    private long lastIMUTimestamp;

    private final BluetoothAdapter adapter;
    private final String robotAddress;
    private final RobotControllerManager robotControllerManager;
    private final RobotDataManager robotDataManager;

    private final List<RobotManagerListeners.BatteryLevelListener> batteryLevelListeners = new ArrayList<>();
    private final List<RobotManagerListeners.RobotMotorStateListener> motorStateListeners = new ArrayList<>();
    private final List<RobotManagerListeners.RobotInfraredListener> infraredListeners = new ArrayList<>();
    private final List<RobotManagerListeners.RobotIMUListener> imuListeners = new ArrayList<>();
    private final List<RobotManagerListeners.RobotIMUFeatureListener> imuFeatureListeners = new ArrayList<>();
    private final List<RobotManagerListeners.RobotLUXListener> luxListeners = new ArrayList<>();
    private final List<RobotManagerListeners.RobotConnectionListener> connectionListeners = new ArrayList<>();

    /**
     * Default configuration, sent to the robot on connect. It decodes IMU samples until the robot
     * reports its own configuration.
     */
    private IMUConfig robotIMUConfig = new BleIMUConfig(
            IMUConfig.AccelerationScale.ACCELERATION_SCALE_4G,
            IMUConfig.RotationScale.ROTATION_SCALE_2000DPS,
            true);

    private IMU2Config robotIMU2Config = new IMU2Config();

    private ConfigUpdatesFreq configUpdatesFreq = new BleConfigUpdatesFreq();

    private boolean imuMeasurementsEnabled;

    public BleRobotManager(final BluetoothAdapter adapter,
                           final RobotDataManager robotDataManager,
                           final RobotControllerManager robotControllerManager,
                           final DiscoveredRobot robot) {
        this.adapter = adapter;
        this.robotAddress = robot.getAddress();
        this.robotDataManager = robotDataManager;
        this.robotControllerManager = robotControllerManager;

        // Registered in the constructor, before any connect, so system and battery notifications
        // reach this object whenever the controller delivers them.
        this.robotControllerManager.listenNotificationSystem(this);
        this.robotControllerManager.listenNotificationBattery(this);

        // Setup tap config
        robotIMU2Config.tap.enableTap1.setVal(0);
        // These values are written into robotIMU2Config before any connection, so deviceConnected
        // sends them to the robot.
        robotIMU2Config.tap.enableTap2.setVal(1);
        robotIMU2Config.tap.threshold.setVal(8);
        robotIMU2Config.tap.tap2Duration.setVal(4);

        // Setup high g config
        robotIMU2Config.highg.enableX.setVal(1);
        robotIMU2Config.highg.enableY.setVal(0);
        robotIMU2Config.highg.enableZ.setVal(0);
        robotIMU2Config.highg.hysteresis.setVal(1);
        robotIMU2Config.highg.threshold.setVal(59);
        robotIMU2Config.highg.duration.setVal(9);
    }

    /**
     * Returns null when getRemoteDevice throws, for example on a malformed address. Every caller
     * skips its work on null.
     */
    private BluetoothDevice getDevice() {
        BluetoothDevice device = null;
        try {
            device = adapter.getRemoteDevice(robotAddress);
        } catch (Exception ex) { }
        return device;
    }

    // Conversion methods
    @Override
    public MotorCoordinates getMotorCoordinates(JoystickCoordinates coordinates, int maxSpeed) {
        return new BleMotorCoordinates(coordinates, maxSpeed);
    }

    @Nullable
    @Override
    public MotorCoordinates getMotorCoordinates(float speed, int angle) {
        // Only speeds in [-1, 1] are accepted. For example, 1.2 yields null, while -1 builds
        // coordinates.
        if (Math.abs(speed) > 1) {
            return null;
        }
        return new BleMotorCoordinates(speed, angle);
    }

    @Override
    public double getDrivingDistance(final double leftSpeed, final double rightSpeed) {
        // A zero on either side gives 0, even if the other side is moving.
        if (leftSpeed == 0 || rightSpeed == 0) {
            return 0;
        }
        // Distance covered in one motor update period. For example, left = right = 63 gives
        // 126/126 = 1, so the result is MAX_FEET_PER_SECOND divided by the update frequency.
        // Opposite speeds such as 50 and -50 sum to 0, so spinning in place counts as no distance.
        return Math.abs(leftSpeed + rightSpeed)/ 126.0 * MAX_FEET_PER_SECOND / configUpdatesFreq.getMotorUpdateFrequency();
    }

    @Override
    public double getDrivingTime() {
        // One motor update period in seconds. For example, a frequency of 20 gives 0.05.
        return 1.0/configUpdatesFreq.getMotorUpdateFrequency();
    }

    @Override
    public Robot3DVector getRotation() {
        // Before the first IMU sample arrives, a zero vector is returned instead of null.
        // getAcceleration does the same.
        if(imu == null) {
            return new BleRobot3DVector(0f, 0f, 0f);
        }
        return imu.getRotation();
    }

    @Override
    public Robot3DVector getAcceleration() {
        if(imu == null) {
            return new BleRobot3DVector(0f, 0f, 0f);
        }
        return imu.getAcceleration();
    }

    @Override
    public void enableIMUMeasurements(boolean enable) {
        // Acts only on a real change. The timestamp is reset so the next sample is not measured
        // against a time from before the toggle.
        if(enable != imuMeasurementsEnabled) {
            imuMeasurementsEnabled = enable;
            lastIMUTimestamp = 0;
        }
    }


    //region Add/Remove
    @Override
    public void addRobotListener(RobotManagerListeners.RobotListener robotListener) {
        // The checks are independent, so a listener that implements several interfaces joins every
        // matching list.
        if (robotListener instanceof RobotManagerListeners.RobotConnectionListener) {
            addRobotConnectionListener((RobotManagerListeners.RobotConnectionListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.BatteryLevelListener) {
            addBatteryLevelListener((RobotManagerListeners.BatteryLevelListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotMotorStateListener) {
            addMotorStateListener((RobotManagerListeners.RobotMotorStateListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotInfraredListener) {
            addInfraredListener((RobotManagerListeners.RobotInfraredListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotIMUListener) {
            addIMUListener((RobotManagerListeners.RobotIMUListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotIMUFeatureListener) {
            addIMUFeatureListener((RobotManagerListeners.RobotIMUFeatureListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotLUXListener) {
            addLUXListener((RobotManagerListeners.RobotLUXListener) robotListener);
        }
    }

    @Override
    public void removeRobotListener(RobotManagerListeners.RobotListener robotListener) {
        if (robotListener instanceof RobotManagerListeners.RobotConnectionListener) {
            removeRobotConnectionListener((RobotManagerListeners.RobotConnectionListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.BatteryLevelListener) {
            removeBatteryLevelListener((RobotManagerListeners.BatteryLevelListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotMotorStateListener) {
            removeMotorStateListener((RobotManagerListeners.RobotMotorStateListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotInfraredListener) {
            removeInfraredListener((RobotManagerListeners.RobotInfraredListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotIMUListener) {
            removeIMUListener((RobotManagerListeners.RobotIMUListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotIMUFeatureListener) {
            removeIMUFeatureListener((RobotManagerListeners.RobotIMUFeatureListener) robotListener);
        }
        if (robotListener instanceof RobotManagerListeners.RobotLUXListener) {
            removeLUXListener((RobotManagerListeners.RobotLUXListener) robotListener);
        }
    }

    /**
     * Each add method skips a listener already in its list, as judged by equals, so registering
     * twice still gives one callback per event.
     */
    private void addRobotConnectionListener(RobotManagerListeners.RobotConnectionListener robotConnectionListener) {
        if (!connectionListeners.contains(robotConnectionListener)) {
            connectionListeners.add(robotConnectionListener);
        }
    }

    private void removeRobotConnectionListener(RobotManagerListeners.RobotConnectionListener robotConnectionListener) {
        connectionListeners.remove(robotConnectionListener);
    }

    private void addBatteryLevelListener(RobotManagerListeners.BatteryLevelListener batteryLevelListener) {
        if (!batteryLevelListeners.contains(batteryLevelListener)) {
            batteryLevelListeners.add(batteryLevelListener);
        }
    }

    private void removeBatteryLevelListener(RobotManagerListeners.BatteryLevelListener batteryLevelListener) {
        batteryLevelListeners.remove(batteryLevelListener);
    }

    private void addMotorStateListener(RobotManagerListeners.RobotMotorStateListener motorStateListener) {
        if (!motorStateListeners.contains(motorStateListener)) {
            motorStateListeners.add(motorStateListener);
        }
    }

    private void removeMotorStateListener(RobotManagerListeners.RobotMotorStateListener motorStateListener) {
        motorStateListeners.remove(motorStateListener);
    }

    private void addInfraredListener(RobotManagerListeners.RobotInfraredListener infraredListener) {
        if (!infraredListeners.contains(infraredListener)) {
            infraredListeners.add(infraredListener);
        }
    }

    private void removeInfraredListener(RobotManagerListeners.RobotInfraredListener infraredListener) {
        infraredListeners.remove(infraredListener);
    }

    private void addLUXListener(RobotManagerListeners.RobotLUXListener luxListener) {
        if (!luxListeners.contains(luxListener)) {
            luxListeners.add(luxListener);
        }
    }

    private void removeLUXListener(RobotManagerListeners.RobotLUXListener luxListener) {
        luxListeners.remove(luxListener);
    }

    private void addIMUListener(RobotManagerListeners.RobotIMUListener imuListener) {
        if (!imuListeners.contains(imuListener)) {
            imuListeners.add(imuListener);
        }
    }

    private void removeIMUListener(RobotManagerListeners.RobotIMUListener imuListener) {
        imuListeners.remove(imuListener);
    }

    private void addIMUFeatureListener(RobotManagerListeners.RobotIMUFeatureListener imuFeatureListener) {
        if (!imuFeatureListeners.contains(imuFeatureListener)) {
            imuFeatureListeners.add(imuFeatureListener);
        }
    }

    private void removeIMUFeatureListener(RobotManagerListeners.RobotIMUFeatureListener imuFeatureListener) {
        imuFeatureListeners.remove(imuFeatureListener);
    }
    //endregion

    @Override
    public boolean isConnected() {
        return bIsConnected;
    }

    @Override
    public void connectToRobot() {
        // The flags and the attempt count are reset before each attempt so a fresh connect can
        // retry and a later drop counts as unexpected.
        bHasConnected = false;
        bHasManuallyDisconnected = false;
        connectionAttempts = 0;

        // When no device can be resolved, nothing is connected and no listener is told.
        BluetoothDevice device = getDevice();
        if (device != null) {
            // Setup Listener
            robotControllerManager.addDeviceConnectionListener(this);
            // The connection listener is added before connectToDevice so the callbacks for this
            // attempt reach deviceConnected or deviceDisconnected.
            robotControllerManager.connectToDevice(device);
        }
    }

    @Override
    public void disconnectFromRobot() {
        bHasConnected = false;
        // Set before the notification below, so listeners receive false as their unexpected-drop
        // flag.
        bHasManuallyDisconnected = true;

        bIsConnected = false;

        // Listeners are told directly here because this object stops listening for device
        // callbacks once disconnect is issued.
        BluetoothDevice device = getDevice();
        if (device != null) {
            // Disconnect from the device
            robotControllerManager.disconnect(device);

            // Manually update listeners since we just manually disconnected
            updateRobotConnectionListeners(device.getAddress(), RobotManagerListeners.RobotConnectionState.DISCONNECTED);

            // Remove Listener
            robotControllerManager.removeDeviceConnectionListener(this);
        }
    }

    // Action methods
    @Override
    public void powerDownRobot() {
        if (robotControllerManager != null) {
            robotControllerManager.powerDown(robotAddress);
        }
    }

    @Override
    public void driveRobotMotors(MotorCoordinates motorCoordinates) {
        if (robotControllerManager != null) {
            robotControllerManager.driveRobotMotors(robotAddress, motorCoordinates);
        }
    }

    @Override
    public void stopDrivingRobotMotors() {
        if (robotControllerManager != null) {
            robotControllerManager.stopDrivingRobotMotors(robotAddress);
        }
    }

    @Override
    public void setRobotEyeColor(LEDColor ledColor) {
        if (robotControllerManager != null) {
            robotControllerManager.setLEDColor(robotAddress, ledColor);
        }
    }

    @Override
    public void sendInfrared(Infrared infrared) {
        if (robotControllerManager != null) {
            robotControllerManager.sendInfrared(robotAddress, infrared);
        }

        // The sent code is recorded in the same data store that receives incoming infrared
        // readings.
        robotDataManager.addInfraredData(infrared);
    }

    @Override
    public void setUUID(String uuid) {
        if (robotControllerManager != null) {
            // The UUID is sent without dashes. For example, "ab-cd" becomes "abcd".
            robotControllerManager.setRobotUUID(robotAddress, uuid.replace("-", ""));
        }
    }

    @Override
    public void readBatteryLevel(final BatteryLevelCallback batteryLevelCallback) {
        BluetoothDevice device = getDevice();
        if (device != null) {
            robotControllerManager.readBatteryLevel(device, new RobotControllerManager.ReadValueListener() {
                @Override
                public void readValue(byte[] data) {
                    // Runs when the controller delivers the read. It uses the same decoding as
                    // battery notifications.
                    batteryLevelCallback.batteryLevelRead(getBatteryLevel(data));
                }
            });
        }
    }

    @Override
    public void readFirmwareVersion(final FirmwareVersionCallback firmwareVersionCallback) {
        final BluetoothDevice device = getDevice();
        if (device != null) {
            LoggerProvider.getInstance().logNiceToKnow(TAG, "reading firmware version...");
            robotControllerManager.readFirmwareVersion(device, new RobotControllerManager.ReadValueListener() {
                @Override
                public void readValue(byte[] data) {
                    if (data != null) {
                        final String firmwareVersion = new String(data, StandardCharsets.UTF_8);
                        // Only the text before the first space is reported, while the full string
                        // is logged. For example, a reply "X Y" reports "X". A null reply produces
                        // no callback.
                        firmwareVersionCallback.firmwareVersionRead(firmwareVersion.split(" ")[0]);
                        LoggerProvider.getInstance().setLoggingValue("firmware version", firmwareVersion);
                    }
                }
            });
        }
    }

    @Override
    public void readRobotConfiguration() {
        if(robotControllerManager != null) {
            // The replies arrive in systemCharacteristicChanged and replace robotIMUConfig and
            // robotIMU2Config.
            robotControllerManager.requestIMUConfiguration(robotAddress);
            robotControllerManager.requestIMU2Configuration(robotAddress);
        }
    }

    @Override
    public void setConfigUpdatesFreq(ConfigUpdatesFreq configUpdatesFreq) {
        if (robotControllerManager != null) {
            robotControllerManager.setConfigUpdatesFreq(robotAddress, configUpdatesFreq);
            // The local copy feeds getDrivingDistance and getDrivingTime. It is replaced only
            // after the frequency has been sent.
            this.configUpdatesFreq = configUpdatesFreq;
        }
    }

    // Update methods

    private void updateBatteryListeners(int batteryLevel) {
        // The level is saved to the application's data store before any listener is called.
        KamigamiApplication.getApp().getDataStore().updateRobotBatteryLevel(batteryLevel);

        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without disturbing the loop. The other update methods do the same.
        List<RobotManagerListeners.BatteryLevelListener> listeners = new ArrayList<>(batteryLevelListeners);
        for (RobotManagerListeners.BatteryLevelListener listener : listeners) {
            if (listener != null) {
                listener.batteryLevelChanged(this, batteryLevel);
            }
        }
    }

    private void updateMotorStateListeners(MotorState motorState) {
        List<RobotManagerListeners.RobotMotorStateListener> listeners = new ArrayList<>(motorStateListeners);
        for (RobotManagerListeners.RobotMotorStateListener listener : listeners) {
            if (listener != null) {
                listener.motorStateChanged(this, motorState);
            }
        }
    }

    private void updateInfraredListeners(Infrared infrared) {
        List<RobotManagerListeners.RobotInfraredListener> listeners = new ArrayList<>(infraredListeners);
        for (RobotManagerListeners.RobotInfraredListener listener : listeners) {
            if (listener != null) {
                listener.infraredChanged(this, infrared);
            }
        }
    }

    private void updateIMUListeners(IMU imu) {
        List<RobotManagerListeners.RobotIMUListener> listeners = new ArrayList<>(imuListeners);
        for (RobotManagerListeners.RobotIMUListener listener : listeners) {
            if (listener != null) {
                listener.imuChanged(this, imu);
            }
        }
    }

    private void updateIMUFeatureListeners(RobotIMUFeature feature) {
        List<RobotManagerListeners.RobotIMUFeatureListener> listeners = new ArrayList<>(imuFeatureListeners);
        for (RobotManagerListeners.RobotIMUFeatureListener listener: listeners) {
            if (listener != null) {
                listener.imuFeatureDetected(this, feature);
            }
        }
    }

    private void updateLUXListeners(LUX lux) {
        List<RobotManagerListeners.RobotLUXListener> listeners = new ArrayList<>(luxListeners);
        for (RobotManagerListeners.RobotLUXListener listener : listeners) {
            if (listener != null) {
                listener.luxChanged(this, lux);
            }
        }
    }

    private void updateRobotConnectionListeners(String address, RobotManagerListeners.RobotConnectionState connectionState) {
        List<RobotManagerListeners.RobotConnectionListener> listeners = new ArrayList<>(connectionListeners);
        for (RobotManagerListeners.RobotConnectionListener listener : listeners) {
            if (listener != null) {
                if (connectionState == RobotManagerListeners.RobotConnectionState.CONNECTED) {
                    listener.connectedToRobot(this, address);
                } else if (connectionState == RobotManagerListeners.RobotConnectionState.DISCONNECTED) {
                    // The flag is true only when the drop was not started by disconnectFromRobot.
                    listener.disconnectedFromRobot(this, address, !bHasManuallyDisconnected);
                }
            }
        }
    }

    // Callback methods
    private int getBatteryLevel(byte[] data) {
        int batteryLevel = 0;
        if (data.length >= 1) {
            // The first byte is read as a signed Java byte, so 0x64 gives 100. An empty array
            // gives 0.
            batteryLevel = data[0];
        }
        return batteryLevel;
    }

    // returns the array without its first byte
    private byte[] getPayloadFromArray(byte[] bytes) {
        // Drops the leading code byte, so [code, a, b] becomes [a, b]. Callers check that the
        // array is non-empty first, because length 0 would make a negative array size.
        byte[] payload = new byte[bytes.length - 1];
        for (int i = 1; i < bytes.length; i++) {
            payload[i - 1] = bytes[i];
        }
        return payload;
    }

    // RobotControllerManager.DeviceConnectionListener Methods
    @Override
    public void deviceConnected(BluetoothDevice device) {
        // From here on, a disconnect is reported to listeners instead of retried. Listeners hear
        // of the connection before the configurations are sent.
        bHasConnected = true;
        bIsConnected = true;
        updateRobotConnectionListeners(device.getAddress(), RobotManagerListeners.RobotConnectionState.CONNECTED);
        robotControllerManager.setIMUConfiguration(device.getAddress(), robotIMUConfig);
        robotControllerManager.setIMU2Configuration(device.getAddress(), robotIMU2Config);
    }

    @Override
    public void deviceDisconnected(BluetoothDevice device) {
        bIsConnected = false;

        // Each failure before the first success triggers a retry, up to MAX_CONNECTION_ATTEMPTS.
        // With three failed retries, the next failure reaches the else branch and listeners.
        // connectToRobot resets the counter.
        if (!bHasConnected && connectionAttempts < MAX_CONNECTION_ATTEMPTS) { // if we did not successfully connect, try to reconnect
            connectionAttempts++;
            robotControllerManager.connectToDevice(device);
        } else {
            updateRobotConnectionListeners(device.getAddress(), RobotManagerListeners.RobotConnectionState.DISCONNECTED);
        }
    }

    // RobotControllerManager.BatteryCharacteristicListener Methods
    @Override
    public void batteryCharacteristicChanged(String deviceAddress, byte[] data) {
        updateBatteryListeners(getBatteryLevel(data));
    }

    // RobotControllerManager.SystemCharacteristicListener Methods
    @Override
    public void systemCharacteristicChanged(String deviceAddress, byte[] data) {
        // The first byte selects the packet type. Packets with an unknown code, or IMU packets
        // while measurements are off, are ignored.
        if (data.length > 0) {
            if (data[0] == RobotControllerManager.RobotReadResponse.Motor.getCode()) {

                byte[] payload = getPayloadFromArray(data);
                BleMotorState motorState = new BleMotorState(payload);

                robotDataManager.addMotorData(motorState);

                updateMotorStateListeners(motorState);

            } else if (data[0] == RobotControllerManager.RobotReadResponse.IR.getCode()) {

                // The three infrared values are read straight from data at indices 1 to 3, after
                // the code byte.
                BleInfrared infrared = new BleInfrared(data[1], data[2], data[3]);

                robotDataManager.addInfraredData(infrared);

                updateInfraredListeners(infrared);
            } else if (data[0] == RobotControllerManager.RobotReadResponse.IMU.getCode() && imuMeasurementsEnabled) {
                byte[] payload = getPayloadFromArray(data);
                if(imu == null) {
                    imu = new BleIMU(robotIMUConfig, payload);
                } else {
                    lastIMUTimestamp = imu.update(robotIMUConfig, payload, lastIMUTimestamp);
                }
                robotDataManager.addIMUData(imu);

                updateIMUListeners(imu);
            } else if (data[0] == RobotControllerManager.RobotReadResponse.IMUConfig.getCode()) {
                byte[] payload = getPayloadFromArray(data);
                // Bytes 0 and 1 carry the acceleration and rotation scale codes, and byte 2 the
                // flag, where any non-zero value means true.
                robotIMUConfig = new BleIMUConfig(payload[0], payload[1], payload[2] != 0);
            } else if (data[0] == RobotControllerManager.RobotReadResponse.IMU2Config.getCode()) {
                byte[] payload = getPayloadFromArray(data);
                robotIMU2Config = new IMU2Config(payload);
            } else if (data[0] == RobotControllerManager.RobotReadResponse.IMU2.getCode()) {
                // The whole packet is passed because BleRobotIMUFeature reads the feature type
                // from index 1.
                updateIMUFeatureListeners(new BleRobotIMUFeature(data));
            }
        }
    }

    @Override
    public RobotDataManager getRobotDataManager() {
        return robotDataManager;
    }

    @Override
    public void clearListeners() {
        // Connection and IMU-feature listeners are left registered by this method.
        batteryLevelListeners.clear();
        motorStateListeners.clear();
        infraredListeners.clear();
        imuListeners.clear();
        luxListeners.clear();
    }
}
