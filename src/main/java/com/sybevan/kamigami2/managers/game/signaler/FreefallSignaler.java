/*
 * Flags freefall from recent IMU acceleration. On each IMU change it counts samples from the last
 * 250 ms whose squared norm is at most 0.06, and sends RECOGNIZED or NONE only when that result
 * differs from the last one sent.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.Robot3DVector;
import com.sybevan.kamigami2.managers.robot.models.RobotData;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.util.List;

public class FreefallSignaler extends InterfaceSignaler<Signaler.State> implements RobotManagerListeners.RobotIMUListener {
    private static final String TAG = "FreefallSignaler";
    /**
     * Length of the look-back window in milliseconds.
     */
    private static final long SIGNALER_PERIOD = 250;

    private final long sensorPeriod = SIGNALER_PERIOD;

    /**
     * Starts as null, so the first IMU change always sends a state.
     */
    private Signaler.State _state;

    @Override
    public void imuChanged(RobotManager manager, IMU imu) {
        Long t1 = System.currentTimeMillis();
        Long t2 = t1 - SIGNALER_PERIOD;
        List<Robot3DVector> vectors = manager.getRobotDataManager().dataForType(RobotData.DataType.ACCELERATION, t2, true);

        float accelerationThreshold = 0.06F;

        int accelerationCount = 0;
        for (Robot3DVector vector : vectors) {
            if (vector.norm_sq() <= accelerationThreshold) {
                accelerationCount++;
            }
        }

        float magnitude2Threshold = 0.2F;
        // Debug logging only; it does not affect the state.
        if (imu.getAcceleration().norm_sq() < magnitude2Threshold) {
            LoggerProvider.getInstance().logDebugging(TAG, this.toString() + " " + imu.toString());
            for (Robot3DVector vector : vectors) {
                LoggerProvider.getInstance().logDebugging(TAG, "vector = " + vector.toString() + ", magnitude2 = " + vector.norm_sq());
            }
            LoggerProvider.getInstance().logDebugging(TAG, "");
        }

        State currentState;
        // Two or more small samples are needed. For example, squared norms 0.01, 0.05 and 0.9 give
        // a count of 2, so RECOGNIZED; a single small sample gives NONE.
        if (accelerationCount > 1) {
            currentState = State.RECOGNIZED;
        } else {
            currentState = State.NONE;
        }

        if (currentState != _state) {
            // The value sent is the new state.
            triggerValue(currentState);
            _state = currentState;
        }
    }
}
