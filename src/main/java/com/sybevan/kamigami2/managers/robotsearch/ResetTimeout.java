/*
 * Runs after the reset delay and reports the reset to the manager as not normal.
 */
package com.sybevan.kamigami2.managers.robotsearch;

class ResetTimeout implements Runnable {
    final BleRobotSearchManager manager;

    ResetTimeout(BleRobotSearchManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.reportResetComplete(false);
    }
}
