/*
 * Simulates robot discovery without Bluetooth. After a scan starts, it reports one fake robot
 * every SCAN_DELAY milliseconds on the main looper until MAX_ROBOT have been reported. Each fake
 * record carries a manufacturer-specific ad record built from one of the ids prepared in the
 * constructor, and uses its index as the address. Stopping cancels the pending step; Bluetooth
 * always reads as enabled and a reset does nothing.
 */
package com.sybevan.kamigami2.managers.robotsearch;

import android.os.Looper;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.managers.robot.models.RobotRecord;
import com.sybevan.kamigami2.utils.bluetooth.BluetoothUtils;

import java.util.Random;
import java.util.UUID;

public class MockRobotSearchManager implements RobotSearchManager {
    private int SCAN_DELAY = 2000;
    private int MAX_ROBOT = 3;

    int nFound;
    byte uuids[][];
    Runnable finderRunnable;

    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    public MockRobotSearchManager() {
        // Each row is replaced below by the bytes of a random UUID string; only the first 19 bytes
        // of each are later copied into a record.
        uuids = new byte[MAX_ROBOT][19];
        for (int i = 0; i < MAX_ROBOT; i++) {
            uuids[i] = UUID.randomUUID().toString().getBytes();
        }

        // One randomly chosen robot gets an all-zero id
        int dup = new Random().nextInt(MAX_ROBOT);
        uuids[dup] = new byte[19];
    }

    @Override
    public boolean startScanningForRobots(RobotSearchFilter searchFilter, final RobotFoundListener callback) {
        // A second start while one is already running is ignored and still returns true.
        if (finderRunnable == null) {
            nFound = 0;
            finderRunnable = new Runnable() {
                @Override
                public void run() {
                    // Captures this report's index, because nFound is incremented after the
                    // callback.
                    final int found = nFound;

                    RobotRecord result = new RobotRecord() {
                        @Override
                        public byte[] getRecord() {
                            // The record is 22 bytes: a length byte of 19, the type byte, then 19
                            // id bytes, leaving the last byte zero.
                            byte result[] = new byte[22];
                            if (found < MAX_ROBOT) {
                                result[0] = 19;
                                result[1] = (byte) BluetoothUtils.AdRecord.Type.MANUFACTURER_SPECIFIC.getCode();
                                System.arraycopy(uuids[found], 0, result, 2, 19);
                            }
                            return result;
                        }

                        @Override
                        public String getName() {
                            return "FakeRobot";
                        }

                        @Override
                        public String getAddress() {
                            return String.valueOf(found);
                        }
                    };
                    callback.robotFound(result);
                    nFound++;

                    // Reschedules itself, so with MAX_ROBOT 3, robots 0, 1 and 2 arrive about 2, 4
                    // and 6 seconds after the start.
                    if (nFound < MAX_ROBOT) {
                        handler.postDelayed(this, SCAN_DELAY);
                    }
                }
            };
            handler.postDelayed(finderRunnable, SCAN_DELAY);
        }
        return true;
    }

    @Override
    public boolean stopScanningForRobots() {
        if (finderRunnable != null) {
            handler.removeCallbacks(finderRunnable);
            // Cleared so that the next start begins again from robot 0.
            finderRunnable = null;
        }
        return true;
    }

    @Override
    public boolean bluetoothEnabled() {
        return true;
    }

    @Override
    public void resetScanner(RobotSearchResetListener listener) {

    }
}
