package com.sybevan.kamigami2.managers.robotsearch;

import com.sybevan.kamigami2.managers.robot.models.RobotRecord;

public interface RobotSearchManager {
    boolean startScanningForRobots(final RobotSearchFilter searchFilter, final RobotFoundListener callback);
    boolean stopScanningForRobots();
    boolean bluetoothEnabled();
    void resetScanner(final RobotSearchResetListener listener);

    /**
     * Decides whether a scanned record is reported to the found listener.
     */
    interface RobotSearchFilter {
        boolean deviceFits(RobotRecord record);
    }

    interface RobotFoundListener {
        void robotFound(final RobotRecord result);
    }

    interface RobotSearchResetListener {
        /**
         * normal is true when Bluetooth is on, already or through the Bluetooth-on event, and false
         * when the reset timed out.
         */
        void resetCompleted(boolean normal);
    }
}
