/*
 * Discovers robots over Bluetooth LE and reports each accepted device once to a listener, and
 * resets the scanner by waiting for the adapter to be on. startScanningForRobots stores a filter
 * and a listener, then starts a scan. The scan's RobotSearchCallback forwards every result into
 * onLeScan, which checks the filter and a set of addresses already reported. stopScanningForRobots
 * stops the scan and clears that set, the listener, the filter and any reset state. resetScanner
 * registers a Bluetooth state receiver and finishes through reportResetComplete, called at once,
 * from bluetoothIsOn or from a delayed ResetTimeout, whichever comes first.
 */
package com.sybevan.kamigami2.managers.robotsearch;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.robot.models.BleRobotRecord;
import com.sybevan.kamigami2.utils.bluetooth.adapter.BluetoothAdapterListener;
import com.sybevan.kamigami2.utils.bluetooth.adapter.BluetoothAdapterReceiver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BleRobotSearchManager implements RobotSearchManager, BluetoothAdapter.LeScanCallback, BluetoothAdapterListener {
    /**
     * Milliseconds resetScanner waits for Bluetooth to turn on before ResetTimeout reports the
     * reset as not normal.
     */
    private static final long RESTART_DELAY = 3000;
    private static final String TAG = "BleRobotSearchManager";
    public static final String COMPANY_NAME = "C002";

    private @Nullable RobotFoundListener callback;
    private @Nullable RobotSearchFilter searchFilter;
    private @Nullable BluetoothAdapterReceiver bluetoothStateReceiver;
    private @Nullable RobotSearchResetListener resetListener;

    private @Nullable RobotSearchCallback searchCallback;
    /**
     * Addresses already passed to the listener in the current scan; cleared by
     * stopScanningForRobots so that a new scan reports them again.
     */
    private final Set<String> deviceIds;
    /**
     * Set by stopScanningForRobots so that results still arriving after a stop are dropped;
     * cleared when a scan starts.
     */
    private boolean stopAddingDevices;
    /**
     * Pending ResetTimeout, kept so that bluetoothIsOn can cancel it.
     */
    private @Nullable Runnable future;

    private final Context context;
    private final BluetoothAdapter adapter;

    /**
     * Main-looper handler that runs the reset timeout.
     */
    private WeakHandler handler = new WeakHandler(KamigamiApplication.getApp().getMainLooper());

    public BleRobotSearchManager(Context context, BluetoothAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        deviceIds = new HashSet<>();
        stopAddingDevices = false;
        searchCallback = new RobotSearchCallback();
    }

    @Override
    public boolean stopScanningForRobots() {
        // Always returns true; it also ends a pending reset without calling its listener, because
        // the receiver is released and the listener cleared.
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(searchCallback);
        }

        stopAddingDevices = true;
        deviceIds.clear();

        callback = null;
        searchFilter = null;
        releaseReceiver();
        resetListener = null;
        return true;
    }

    @Override
    public boolean startScanningForRobots(final RobotSearchFilter searchFilter, final RobotFoundListener callback) {
        // State is set before the scanner check, so the filter and listener are stored even when
        // false is returned.
        stopAddingDevices = false;
        this.callback = callback;
        this.searchFilter = searchFilter;

        // With no adapter, or no scanner while Bluetooth is off, no scan starts and false is
        // returned.
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return false;
        }
        scanner.startScan(searchCallback);
        return true;
    }

    @Override
    public void resetScanner(@NonNull RobotSearchResetListener listener) {
        // Stopping first releases any earlier reset's receiver and listener before a new receiver
        // is registered.
        stopScanningForRobots();
        synchronized (this) {
            resetListener = listener;
            // Registered for adapter state changes with this object as its listener.
            bluetoothStateReceiver = new BluetoothAdapterReceiver(this);
            context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        // With Bluetooth on the reset is done; otherwise it waits for the adapter to turn on, or
        // fails after RESTART_DELAY.
        if (bluetoothEnabled()) {
            reportResetComplete(true);
        } else {
            future = new ResetTimeout(this);
            handler.postDelayed(future, RESTART_DELAY);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Ignores results when no scan is active (no filter or listener) and devices with no
        // address, because the address is the key used to report each device once.
        if ((searchFilter == null) || (callback == null) || device.getAddress() == null || device.getAddress().isEmpty()) {
            return;
        }

        final BleRobotRecord result = new BleRobotRecord(scanRecord, device.getName(), device.getAddress());
        // A device is reported only when it passes the filter, has not been reported since the
        // last stop, and no stop has happened; the same address seen twice gives one robotFound
        // call.
        if (searchFilter.deviceFits(result) && !deviceIds.contains(device.getAddress()) && !stopAddingDevices) {
            deviceIds.add(device.getAddress());
            callback.robotFound(result);
        }
    }

    @Override
    public boolean bluetoothEnabled() {
        return adapter.isEnabled();
    }

    @Override
    public void bluetoothIsOn() {
        // Cancels the pending timeout; once the receiver is released, reportResetComplete would
        // ignore the timeout anyway.
        if (future != null) {
            handler.removeCallbacks(future);
        }
        reportResetComplete(true);
    }

    /**
     * The receiver check means only the first of the immediate, Bluetooth-on and timeout paths
     * notifies the listener, which then unregisters the receiver.
     */
    final synchronized void reportResetComplete(boolean normal) {
        if (bluetoothStateReceiver != null) {
            if (resetListener != null) {
                resetListener.resetCompleted(normal);
                resetListener = null;
            }
            releaseReceiver();
        }
    }

    private synchronized void releaseReceiver() {
        // The null check keeps a second call from unregistering a receiver that was already
        // removed.
        if (bluetoothStateReceiver != null) {
            context.unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
        }
    }

    @TargetApi(21)
    private class RobotSearchCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Forwards an RSSI of 0; onLeScan does not use the RSSI.
            onLeScan(result.getDevice(), 0, result.getScanRecord().getBytes());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result: results) {
                // Each batched result goes through the same filter and once-per-address path as
                // single results.
                onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    }

    @TargetApi(21)
    private BluetoothLeScanner getScanner() {
        // Null when there is no adapter; the adapter itself returns null while Bluetooth is off.
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }
}
