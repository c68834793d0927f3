/*
 * Sends 0 for UPSIDE_UP or 1 for UPSIDE_DOWN whenever the orientation read from IMU acceleration
 * changes while enabled.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.Robot3DVector;

public class UprightOrientationSignaler extends DefaultSignaler<UprightOrientationSignaler.Orientation> implements RobotManagerListeners.RobotIMUListener {
    public enum Orientation {
        UPSIDE_UP, UPSIDE_DOWN
    }

    /**
     * Starts as null, so the first decisive reading always sends.
     */
    private Orientation orientation = null;

    @Override
    public void imuChanged(RobotManager manager, IMU imu) {
        Orientation newOrientation = orientation;
        Robot3DVector accelerationVector = imu.getAcceleration();

        // atan limits theta to between -90 and 90 degrees. For example, x 0.5 and z 0.5 give 45
        // degrees; x 0 with a nonzero z gives ±90.
        double theta = Math.toDegrees(Math.atan(accelerationVector.getZ() / accelerationVector.getX()));
        double magnitudeTheta = Math.abs(theta);

        double thetaMin = 18.0;
        double thetaMax = 90.0;

        // Below 18 degrees the previous orientation is kept, so tilts near level send nothing. The
        // sign of z picks up or down.
        if (magnitudeTheta >= thetaMin && magnitudeTheta <= thetaMax) {
            if (accelerationVector.getZ() > 0.0F) {
                newOrientation = Orientation.UPSIDE_UP;
            } else {
                newOrientation = Orientation.UPSIDE_DOWN;
            }
        }

        // When disabled the stored orientation is not updated, so the change is still sent once
        // re-enabled.
        if (newOrientation != orientation && isEnabled()) {
            orientation = newOrientation;
            triggerValue(newOrientation.ordinal());
        }
    }
}
