package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.IMU;

public class YawSignaler extends DefaultSignaler<Float> implements RobotManagerListeners.RobotIMUListener {

    @Override
    public void imuChanged(RobotManager sender, IMU value) {
        // Sends the yaw: the Z rotation of the IMU value passed in.
        triggerValue(value.getRotation().getZ());
    }
}
