package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.IMU;

public class YawSignaler extends DefaultSignaler<Float> implements RobotManagerListeners.RobotIMUListener {

    @Override
    public void imuChanged(RobotManager sender, IMU value) {
        // Sends the Z acceleration from the manager, not the IMU value passed in.
        triggerValue(sender.getAcceleration().getZ());
    }
}
