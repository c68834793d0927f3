/*
 * Drives the app's robot manager and GattManager against Robolectric's shadowed Bluetooth stack
 * and checks the exact frames written to the robot's write characteristic. connectShadowGatt is
 * the hub: it gives a device's first gatt the robot's control and battery services, wraps the
 * manager's callback so each characteristic write is copied into frames, and then simulates the
 * connection. The holdCompletions flag and heldCompletions list let a test postpone
 * write-completion callbacks and release them one by one, which is how the queue test checks that
 * only one operation is in flight. After each test Parse's static setup is reset.
 */
package com.sybevan.kamigami2.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.parse.ParseReset;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.bluetooth.RobotControllerManager.Characteristics;
import com.sybevan.kamigami2.bluetooth.RobotControllerManager.Descriptors;
import com.sybevan.kamigami2.bluetooth.RobotControllerManager.Services;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.BleInfrared;
import com.sybevan.kamigami2.managers.robot.models.BleLEDColor;
import com.sybevan.kamigami2.managers.robot.models.BleMotorCoordinates;
import com.sybevan.kamigami2.managers.robot.models.IMU2Config;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.utils.bluetooth.gatt.GattManager;
import com.sybevan.kamigami2.utils.bluetooth.gatt.operations.GattCharacteristicWriteOperation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's BleRobotManager writes its frames through BleRobotControllerManager and GattManager
 * to a shadowed BluetoothGatt.
 */
@RunWith(RobolectricTestRunner.class)
public class BleRobotControllerManagerTest {

    /**
     * Address of the robot the app connects to; the queue tests use a second address for another
     * device.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * Copies of each written value in write order; cloning keeps later writes to the same
     * characteristic from changing frames already recorded.
     */
    private final List<byte[]> frames = new ArrayList<>();
    /** Write completions held back while holdCompletions is set, to hand over later as the stack would. */
    private final List<Runnable> heldCompletions = new ArrayList<>();
    /**
     * Read by the wrapped onCharacteristicWrite on every write; only the queue test sets it.
     */
    private boolean holdCompletions;
    /**
     * The manager's own callback, kept by connectShadowGatt so a test can hand notifications
     * straight to it.
     */
    private BluetoothGattCallback managerCallback;

    @After
    public void tearDown() {
        // Clears Parse's static setup so the next test's application start can set it up again.
        ParseReset.reset();
    }

    @Test
    public void writesConfigDriveLedAndInfraredFrames() {
        KamigamiApplication app = KamigamiApplication.getApp();
        // Creating the managers for a discovered robot and connecting opens the device's first
        // gatt, which connectShadowGatt then completes.
        app.initializeRobotManagersWithRobot(new DiscoveredRobot("R-1", ADDRESS, "Kami", 0));
        RobotManager robot = app.getRobotManager();
        robot.connectToRobot();
        connectShadowGatt(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        assertTrue(robot.isConnected());

        // On connect: IMU config, its read-back request, then the IMU2 config frame, whose tap and
        // high-g fields BleRobotManager sets (tap at buffer byte 2, high-g at byte 11, bits
        // counted from each byte's low bit and running on into the next bytes).
        byte[] imu2 = new byte[18];
        imu2[0] = 0x41;
        imu2[1 + 2] = (byte) 0x82; // enableTap2 = bit 1, threshold 8 = bit 7
        imu2[1 + 3] = 0x08;        // tap2Duration 4 = bit 11
        imu2[1 + 11] = 0x69;       // enableX bit 0, hysteresis 1 = bit 3, threshold 59 low bits 5, 6
        imu2[1 + 12] = 0x27;       // threshold bits 8, 9, 10; duration 9 = bit 13
        imu2[1 + 13] = 0x01;       // duration bit 16
        // The connect sequence writes exactly four frames; the IMU2 config is the third and the
        // frame after it is checked byte for byte too.
        assertEquals(4, frames.size());
        assertArrayEquals(imu2, frames.get(2));
        assertArrayEquals(new byte[]{0x20, 0x41}, frames.get(3));
        // Parsing the same 17 bytes after the leading byte gives 59 back, so the test's bit layout
        // and IMU2Config's agree: 59 is 0b111011, and with the field starting at bit 5, value bits
        // 0 and 1 land on 5 and 6 and bits 3 to 5 on 8 to 10.
        assertEquals(59, new IMU2Config(Arrays.copyOfRange(imu2, 1, 18)).highg.threshold.val());

        // Clearing makes the drive, LED and infrared frames start at index 0.
        frames.clear();
        robot.driveRobotMotors(robot.getMotorCoordinates(0.5f, 30));
        BleMotorCoordinates straight = (BleMotorCoordinates) robot.getMotorCoordinates(0.5f, 0);
        // refYaw is set before sending, so the second frame ends with 0x1234 low byte first, 0x34
        // then 0x12; the first drive, left unset, ends with two zeros.
        straight.refYaw = 0x1234;
        robot.driveRobotMotors(straight);
        robot.setRobotEyeColor(BleLEDColor.redLEDColor());
        robot.sendInfrared(new BleInfrared(2, 7));

        assertArrayEquals(new byte[]{0x02, 0, 31, -31, 0, 0}, frames.get(0));
        assertArrayEquals(new byte[]{0x02, 1, 31, 31, 0x34, 0x12}, frames.get(1));
        assertArrayEquals(new byte[]{0x01, 0, -1, 0, 0, 0, 0}, frames.get(2));
        assertArrayEquals(new byte[]{0x03, 7, 2}, frames.get(3));
    }

    @Test
    public void imuPacketsAreDroppedWhileMeasurementsAreOff() {
        KamigamiApplication app = KamigamiApplication.getApp();
        app.initializeRobotManagersWithRobot(new DiscoveredRobot("R-1", ADDRESS, "Kami", 0));
        RobotManager robot = app.getRobotManager();
        final List<Object> imus = new ArrayList<>();
        // Collects every IMU reading the manager passes on to listeners.
        robot.addRobotListener((RobotManagerListeners.RobotIMUListener) (manager, imu) -> imus.add(imu));
        robot.connectToRobot();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        connectShadowGatt(device);

        // The first gatt of the device is the one connectShadowGatt wired up.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic notify = gatt.getService(Services.ROBOT_CONTROL.getUUID()).getCharacteristic(Characteristics.NOTIFY.getUUID());
        notify.setValue(new byte[]{0x05, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6});
        // The same notification value is delivered twice straight to the manager's callback:
        // before enableIMUMeasurements(true) no listener call follows, after it exactly one.
        managerCallback.onCharacteristicChanged(gatt, notify);
        assertEquals(0, imus.size());
        robot.enableIMUMeasurements(true);
        managerCallback.onCharacteristicChanged(gatt, notify);
        assertEquals(1, imus.size());
    }

    @Test
    public void failedConnectClosesItsGattAndReconnectRunsTheWaitingOperation() {
        KamigamiApplication app = KamigamiApplication.getApp();
        app.initializeRobotManagersWithRobot(new DiscoveredRobot("R-1", ADDRESS, "Kami", 0));
        app.getRobotManager().connectToRobot();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothGatt first = shadowOf(device).getBluetoothGatts().get(0);
        // A GATT_FAILURE that leaves the link disconnected must make the manager close that first
        // gatt.
        shadowOf(first).getGattCallback().onConnectionStateChange(first, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(first).isClosed());

        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        // A separate GattManager with automatic reconnect, used for a second device that isn't
        // connected yet.
        GattManager reconnecting = new GattManager.GattManagerBuilder().setAutomaticReconnect(true).build(app);
        // Queuing to the unconnected device must itself open a gatt, since connectShadowGatt looks
        // up that device's first gatt; connecting it must then run the waiting write, giving one
        // frame.
        reconnecting.queue(write(other, 1, true));
        connectShadowGatt(other);
        assertEquals(1, frames.size());
    }

    @Test
    public void gattQueueKeepsOneOperationInFlight() {
        // A GattManager without automatic reconnect, connected to two devices whose write
        // completions are held until released.
        GattManager gattManager = new GattManager.GattManagerBuilder().build(KamigamiApplication.getApp());
        BluetoothDevice one = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothDevice two = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        gattManager.connect(one);
        connectShadowGatt(one);
        gattManager.connect(two);
        connectShadowGatt(two);
        // From here each write's completion goes into heldCompletions instead of reaching the
        // manager.
        holdCompletions = true;

        // The late completion of a write that freed the queue once issued doesn't end the next one.
        gattManager.queue(write(one, 1, false));
        gattManager.queue(write(one, 2, true));
        gattManager.queue(write(two, 3, true));
        gattManager.queue(write(two, 4, true));
        // Writes 1 and 2 have gone out: write 1 declares no completion callback so the queue moves
        // on at once, and write 2 then waits, holding writes 3 and 4 back.
        assertEquals(2, frames.size());
        // Write 1's late completion must not count as write 2 finishing, so the frame count stays
        // at two.
        heldCompletions.get(0).run();
        assertEquals(2, frames.size());
        // Write 2's completion frees the queue and write 3, for the second device, goes out.
        heldCompletions.get(1).run();
        assertEquals(3, frames.size());

        // Nor does the first device dropping end the second device's write in flight.
        gattManager.disconnect(one);
        // Dropping the first device leaves write 3 in flight, so write 4 still waits.
        assertEquals(3, frames.size());
        // Only write 3's completion lets write 4 out, and its single byte is the fourth frame.
        heldCompletions.get(2).run();
        assertArrayEquals(new byte[]{4}, frames.get(3));
    }

    @Test
    public void scanWithBluetoothOffFails() {
        // With the adapter off and BLE-only scanning unavailable, starting a scan must report
        // failure.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        // The filter accepts every record and the result callback does nothing; only the return
        // value is checked.
        assertFalse(KamigamiApplication.getApp().getRobotSearchManager().startScanningForRobots(record -> true, record -> { }));
    }

    private static GattCharacteristicWriteOperation write(BluetoothDevice device, int value, final boolean completes) {
        // A one-byte write to the robot's write characteristic; completes tells the queue whether
        // to wait for onCharacteristicWrite, and the value lets assertions tell the writes apart.
        return new GattCharacteristicWriteOperation(device, Services.ROBOT_CONTROL.getUUID(), Characteristics.WRITE.getUUID(), new byte[]{(byte) value}) {
            @Override
            public boolean hasAvailableCompletionCallback() {
                return completes;
            }
        };
    }

    /** Gives the gatt the robot's services, records each characteristic write, and connects. */
    private void connectShadowGatt(BluetoothDevice device) {
        // Uses the device's first gatt, so the code under test must already have opened one.
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        gatt.addDiscoverableService(service(Services.ROBOT_CONTROL, Characteristics.WRITE, Characteristics.NOTIFY));
        gatt.addDiscoverableService(service(Services.ROBOT_BATTERY, Characteristics.ROBOT_BATTERY_LEVEL));
        // The manager's callback is captured before being replaced, and the wrapper passes
        // connection, discovery and descriptor events through unchanged.
        final BluetoothGattCallback manager = managerCallback = gatt.getGattCallback();
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                manager.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                manager.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The frame is recorded when the write is reported, before the manager hears of
                // it, so a held completion still has its frame counted.
                frames.add(c.getValue().clone());
                Runnable completion = () -> manager.onCharacteristicWrite(g, c, status);
                if (holdCompletions) {
                    // The test runs held completions later, by index, in the order the writes went
                    // out.
                    heldCompletions.add(completion);
                } else {
                    completion.run();
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                manager.onDescriptorWrite(g, d, status);
            }
        });
        // Connecting comes last so the services and the wrapped callback are in place before the
        // manager reacts to the connection.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private static BluetoothGattService service(Services uuid, Characteristics... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid.getUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (Characteristics c : characteristics) {
            // Every characteristic gets both write and notify properties and a notify descriptor,
            // whatever its role, so the manager can write to it or set up notifications on it.
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c.getUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(Descriptors.NOTIFY.getUUID(), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }
}
