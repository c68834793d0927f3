/*
 * Sends commands to a Kamigami robot and relays its replies by wrapping each request as a GATT
 * read, write or notification-setup operation and handing it to the shared GattManager. Write
 * commands take a device address and resolve it through the Bluetooth adapter. Each builds a byte
 * payload whose first byte is a RobotCommand code. The constructor registers this object with the
 * GattManager, which then calls back when services are discovered, a connection fails or a
 * characteristic changes. On discovery the robot control service must be present; notifications
 * are then set up for registered battery and system listeners before connection listeners are told
 * the device is connected.
 */
package com.sybevan.kamigami2.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.models.ConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.IMU2Config;
import com.sybevan.kamigami2.managers.robot.models.IMUConfig;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;
import com.sybevan.kamigami2.utils.bluetooth.gatt.GattCharacteristicReadCallback;
import com.sybevan.kamigami2.utils.bluetooth.gatt.GattManager;
import com.sybevan.kamigami2.utils.bluetooth.gatt.operations.GattCharacteristicReadOperation;
import com.sybevan.kamigami2.utils.bluetooth.gatt.operations.GattCharacteristicWriteOperation;
import com.sybevan.kamigami2.utils.bluetooth.gatt.operations.GattSetNotificationOperation;
import com.sybevan.kamigami2.utils.bytearray.ByteArrayUtils;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles all of the logic for communicating with the Kamigami over BLE.
 */
public class BleRobotControllerManager implements RobotControllerManager,
        GattManager.ServicesDiscoveredListener, GattManager.ConnectionFailedListener, GattManager.CharacteristicChangedListener {

    private static final String TAG = "BRobotControllerManager";

    // Write timeout for drive commands.
    private static final int DRIVE_OPERATION_TIMEOUT = 100;

    /**
     * Listeners told about connects and disconnects. The list is read and changed only inside
     * synchronized methods, and adding a listener that is already present does nothing.
     */
    private final List<DeviceConnectionListener> deviceConnectionListeners = new ArrayList<>(1/*Expected num of listeners*/);
    /**
     * Receives battery notification values. The list must be non-empty at service discovery for
     * the battery notification to be enabled at all.
     */
    private final List<BatteryCharacteristicListener> batteryCharacteristicListeners = new ArrayList<>();
    /**
     * Receives robot control service notification values. Like the battery list, it must be filled
     * before discovery for that notification to be enabled.
     */
    private final List<SystemCharacteristicListener> systemCharacteristicListeners = new ArrayList<>();

    private final BluetoothAdapter adapter; //Shared Android BLE adapter
    private GattManager gattManager;

    /**
     * Registers itself with the GattManager once per listener interface, so discovery, failure and
     * characteristic-change events reach this instance from construction on.
     */
    public BleRobotControllerManager(BluetoothAdapter adapter, GattManager gattManager){
        this.adapter = adapter;
        this.gattManager = gattManager;
        this.gattManager.addServicesDiscoveredListener(this);
        this.gattManager.addConnectionFailedListener(this);
        this.gattManager.addCharacteristicChangedListener(this);
    }

    /**
     * Returns null instead of throwing when the adapter rejects the address, since getRemoteDevice
     * throws IllegalArgumentException for a malformed address. Each command method checks for null
     * and then drops its command without queuing anything.
     */
    private BluetoothDevice getDevice(String deviceAddress){
        BluetoothDevice device = null;
        try{
            device = this.adapter.getRemoteDevice(deviceAddress);
        } catch (Exception e){
            LoggerProvider.getInstance().logNiceToKnow(TAG, "Didn't find BLE device in BluetoothAdapter with address " + deviceAddress);
        }
        return device;
    }

    public void connectToDevice(BluetoothDevice device){
        this.gattManager.connect(device);
    }

    public void disconnect(BluetoothDevice device){
        this.gattManager.disconnect(device);
    }

    /**
     * Null entries are skipped. Because it is synchronized, it cannot run while a listener is
     * being added or removed.
     */
    private synchronized void  updateDeviceConnectionListenersConnected(BluetoothDevice device){
        for (DeviceConnectionListener listener : this.deviceConnectionListeners){
            if (listener != null){
                listener.deviceConnected(device);
            }
        }
    }

    private synchronized void updateDeviceConnectionListenersDisconnected(BluetoothDevice device){
        for (DeviceConnectionListener listener : this.deviceConnectionListeners){
            if (listener != null){
                listener.deviceDisconnected(device);
            }
        }
    }

    public synchronized void addDeviceConnectionListener(DeviceConnectionListener listener){
        if (!this.deviceConnectionListeners.contains(listener)){
            this.deviceConnectionListeners.add(listener);
        }
    }

    public synchronized void removeDeviceConnectionListener(DeviceConnectionListener listener){
        this.deviceConnectionListeners.remove(listener);
    }

    /**
     * The read is only queued here. The listener is called later from the GattManager callback
     * with the raw characteristic bytes, not before this method returns.
     */
    public void readBatteryLevel(BluetoothDevice device, final ReadValueListener readValueListener){
        GattCharacteristicReadCallback callback = new GattCharacteristicReadCallback() {
            @Override
            public void call(BluetoothGattCharacteristic characteristic) {
                readValueListener.readValue(characteristic.getValue());
            }
        };

        this.gattManager.queue(new GattCharacteristicReadOperation(device, Services.ROBOT_BATTERY.getUUID(), Characteristics.ROBOT_BATTERY_LEVEL.getUUID(), callback));
    }

    public void readFirmwareVersion(BluetoothDevice device, final ReadValueListener readValueListener){
        GattCharacteristicReadCallback callback = new GattCharacteristicReadCallback() {
            @Override
            public void call(BluetoothGattCharacteristic characteristic) {
                readValueListener.readValue(characteristic.getValue());
            }
        };

        this.gattManager.queue(new GattCharacteristicReadOperation(device, Services.SYSTEM.getUUID(), Characteristics.SYSTEM_FIRMWARE_VERSION.getUUID(), callback));
    }

    /**
     * Registration only controls who receives values. The notification itself is enabled during
     * service discovery, so a listener added after that depends on one having been enabled
     * earlier.
     */
    public synchronized void listenNotificationSystem(SystemCharacteristicListener listener){
        if (!this.systemCharacteristicListeners.contains(listener)){
            this.systemCharacteristicListeners.add(listener);
        }
    }

    public synchronized void listenNotificationBattery(BatteryCharacteristicListener listener){
        if (!this.batteryCharacteristicListeners.contains(listener)){
            this.batteryCharacteristicListeners.add(listener);
        }
    }

    /**
     * Queues enabling the battery level notification only when at least one battery listener is
     * registered at that moment. If none is, later listeners receive nothing until the next
     * service discovery.
     */
    private void setupBatteryListenersForDevice(BluetoothDevice device){
        if (this.batteryCharacteristicListeners.size() > 0){
            this.gattManager.queue(new GattSetNotificationOperation(device,
                    Services.ROBOT_BATTERY.getUUID(), Characteristics.ROBOT_BATTERY_LEVEL.getUUID(), Descriptors.NOTIFY.getUUID()));
        }
    }

    /**
     * Enables notifications on the control service's NOTIFY characteristic;
     * onCharacteristicChanged routes those values to the system listeners.
     */
    private void setupSystemListenersForDevice(BluetoothDevice device){
        if (this.systemCharacteristicListeners.size() > 0){
            this.gattManager.queue(new GattSetNotificationOperation(device,
                    Services.ROBOT_CONTROL.getUUID(), Characteristics.NOTIFY.getUUID(), Descriptors.NOTIFY.getUUID()));
        }
    }

    public void powerDown(String deviceAddress){
        byte[] value = { RobotCommand.PowerDown.getCode() };
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null){
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    /**
     * Builds a six-byte MotorDirect payload. Byte 1 is the stabilization flag and bytes 2 and 3
     * are left and right power. Bytes 4 and 5 carry the reference yaw when stabilized and are zero
     * otherwise.
     */
    public void driveRobotMotors(String deviceAddress, MotorCoordinates coordinates){
        byte[] value;
        if(!coordinates.isStabilized()) {
            // Each coordinate times MAX_MOTOR_POWER is truncated toward zero and narrowed to one
            // signed byte.
            value = new byte[]{RobotCommand.MotorDirect.getCode(), 0, (byte) (coordinates.getLeft() * RobotManager.MAX_MOTOR_POWER), (byte) (coordinates.getRight() * RobotManager.MAX_MOTOR_POWER), 0, 0};
        } else {
            value = new byte[6];
            value[0] = RobotCommand.MotorDirect.getCode();
            value[1] = 1;
            value[2] = (byte) (coordinates.getLeft() * RobotManager.MAX_MOTOR_POWER);
            value[3] = (byte) (coordinates.getRight() * RobotManager.MAX_MOTOR_POWER);
            // The reference yaw is stored low byte first: a yaw of 0x1234 puts 0x34 in byte 4 and
            // 0x12 in byte 5. Bits above the lower sixteen are dropped.
            value[5] = (byte)((coordinates.getRefYaw() & 0xFF00) >> 8);
            value[4] = (byte)(coordinates.getRefYaw() & 0xFF);
            LoggerProvider.getInstance().logDebugging(TAG, "driveRobotMotors - stabilized: " + Arrays.toString(value));
        }
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null) {
            // An anonymous subclass shortens the write timeout to DRIVE_OPERATION_TIMEOUT for
            // drive commands only. All other writes keep the operation's default timeout.
            this.gattManager.queue(new GattCharacteristicWriteOperation(device,
                    Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value) {
                @Override
                public int getTimeoutInMillis() {
                    return DRIVE_OPERATION_TIMEOUT;
                }
            });
        }
    }

    public void setLEDColor(String deviceAddress, LEDColor color){
        // Seven bytes: the command, a zero, the red, green and blue values, and two trailing
        // zeros.
        byte[] value = { RobotCommand.EyeColor.getCode(), 0, color.getRed(), color.getGreen(), color.getBlue(), 0, 0 };
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null){
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    public void sendInfrared(String deviceAddress, Infrared infrared){
        // The id and the command are each narrowed to one byte, so only their low eight bits are
        // sent.
        byte[] value = { RobotCommand.IR.getCode(), (byte) infrared.getId(), (byte) infrared.getCommand() };
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null){
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    public void stopDrivingRobotMotors(String deviceAddress){
        // Same layout as an unstabilized drive command with both powers zero. It is queued with
        // the default write timeout rather than the short drive timeout.
        byte[] value = { RobotCommand.MotorDirect.getCode(), 0, 0, 0, 0, 0 };
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null){
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    public void setRobotUUID(String deviceAddress, String robotUUID){
        //USN is given as HEX, 2 characters per byte.
        //first byte is the command and we will have space in the array to store the expected USN.
        byte[] value = new byte[robotUUID.length() / 2 + 1];
        value[0] = RobotCommand.UpdateUSN.getCode();
        // Example: "0A1B" has length 4, so value has 4 / 2 + 1 = 3 bytes. With one byte per two
        // hex characters, the loop puts 0x0A in value[1] and 0x1B in value[2], behind the command
        // byte.
        byte[] USN = ByteArrayUtils.hexStringToByteArray(robotUUID);
        int index = 0;
        // Pre-increment makes the first USN byte land at index 1, leaving index 0 for the command.
        for (byte valueByte : USN){
            value[++index] = valueByte;
        }
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null){
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    /**
     * Instructs the Kami to report its current command count.
     *
     * @param deviceAddress The target address for the Kami
     */
    @Override
    public void requestCommandCount(String deviceAddress) {
        byte[] value = new byte[9];
        value[0] = RobotCommand.UpdateCommandCount.getCode();
        for (int i = 1;i < value.length;i++) {
            value[i] = 0;
        }
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null) {
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    /**
     * Instructs the Kami to report its current IMU configuration.
     *
     * @param deviceAddress The target address for the Kami
     */
    @Override
    public void requestIMUConfiguration(String deviceAddress) {
        // Two bytes: the generic ReadResponse command, then the code naming which report the robot
        // should send back.
        byte[] value = { RobotCommand.ReadResponse.getCode(), RobotReadResponse.IMUConfig.getCode() };
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null) {
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    /**
     * Instructs the Kami to report its current IMU 2 configuration.
     *
     * @param deviceAddress The target address for the Kami
     */
    public void requestIMU2Configuration(String deviceAddress) {
        byte[] value = { RobotCommand.ReadResponse.getCode(), RobotReadResponse.IMU2Config.getCode() };
        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null) {
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    /**
     * Instructs the Kami to apply the IMU configuration to its IMU.
     *
     * @param deviceAddress The target address for the Kami
     */
    public void setIMUConfiguration(String deviceAddress, IMUConfig config) {
        // Four bytes: the command, the acceleration scale code, the rotation scale code, and 1 or
        // 0 for the filter flag.
        byte[] value = new byte[] {
                RobotCommand.ConfigIMU.getCode(),
                config.getAccelerationScale().getCode(),
                config.getRotationScale().getCode(),
                (byte)(config.isIMUFiltered() ? 1 : 0) };

        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null) {
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
        // Queued right after the write so the robot reports the configuration it now holds. It
        // runs even when the address did not resolve, and in that case it is dropped the same way.
        requestIMUConfiguration(deviceAddress);
    }

    /**
     * Instructs the Kami to apply the given IMU 2 configuration.
     *
     * @param deviceAddress The target address for the Kami
     */
    public void setIMU2Configuration(String deviceAddress, IMU2Config config) {
        // Fixed 18-byte payload: the command byte plus up to 17 configuration bytes. Any bytes the
        // buffer does not cover stay zero.
        byte[] value = new byte[18];

        value[0] = RobotCommand.ConfigIMU2.getCode();
        // A buffer longer than 17 bytes makes System.arraycopy throw IndexOutOfBoundsException
        // before anything is queued.
        System.arraycopy(config.buffer, 0, value, 1, config.buffer.length);

        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null) {
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
        // Requests the IMU 2 report after the write, the same way setIMUConfiguration does for the
        // first IMU.
        requestIMU2Configuration(deviceAddress);
    }

    public void setConfigUpdatesFreq(String deviceAddress, ConfigUpdatesFreq configFreq) {
        // Three bytes: the command, then the IMU and motor update frequency values, one byte each.
        byte[] value = new byte[3];

        value[0] = RobotCommand.ConfigUpdates.getCode();
        value[1] = configFreq.getImuUpdateFrequency();
        value[2] = configFreq.getMotorUpdateFrequency();

        BluetoothDevice device = getDevice(deviceAddress);
        if (device != null) {
            this.gattManager.queue(new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), value));
        }
    }

    //--- Gatt Manager Listeners ---//

    @Override
    public void onServicesDiscovered(BluetoothDevice device, List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            LoggerProvider.getInstance().logNiceToKnow(TAG, "Discovered service "+service.getUuid());
        }

        // Set as soon as the robot control service is found. No other service is checked, so this
        // alone decides success.
        boolean allServicesDiscovered = false;

        for (BluetoothGattService service : services) {
            if (service != null && !TextUtils.isEmpty(service.getUuid().toString()) &&
                    service.getUuid().equals(Services.ROBOT_CONTROL.getUUID())) {
                allServicesDiscovered = true;
                break;
            }
        }

        if (allServicesDiscovered) {
            //Setup listeners here
            setupBatteryListenersForDevice(device);
            setupSystemListenersForDevice(device);
            // After setting up listeners we can notify the app for a successful connection
            updateDeviceConnectionListenersConnected(device);
        } else {
            // On failure, a cache refresh and a disconnect are requested before connection
            // listeners are told the device disconnected.
            this.gattManager.refreshDeviceCache(device);
            this.disconnect(device);

            updateDeviceConnectionListenersDisconnected(device);

            LoggerProvider.getInstance().logUndesirableError(TAG, "Services were not fully discovered. Forcing cache flush. Number of services: "+services.size());
        }
    }

    @Override
    public void onConnectionFailed(BluetoothDevice device){
        // A failed connection reaches listeners as a disconnect; they get no separate failure
        // event.
        updateDeviceConnectionListenersDisconnected(device);
    }

    @Override
    public synchronized void onCharacteristicChanged(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        // Dispatches by the UUID of the characteristic's owning service and ignores changes from
        // any other service. Being synchronized, it never runs at the same time as listener
        // registration.
        BluetoothGattService service = characteristic.getService();

        if (service.getUuid().equals(Services.ROBOT_BATTERY.getUUID())){

            for (BatteryCharacteristicListener listener : this.batteryCharacteristicListeners){
                if (listener != null){
                    listener.batteryCharacteristicChanged(deviceAddress, characteristic.getValue());
                }
            }
        } else if (service.getUuid().equals(Services.ROBOT_CONTROL.getUUID())){
            for (SystemCharacteristicListener listener : this.systemCharacteristicListeners){
                if (listener != null) {
                    listener.systemCharacteristicChanged(deviceAddress, characteristic.getValue());
                }
            }
        }
    }
}
