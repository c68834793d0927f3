/*
 * On each motor state change, sends mean motor power as a fraction of MAX_MOTOR_POWER and stores
 * it in the variable, but only when it differs from the last value.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.MotorState;
import com.sybevan.kamigami2.managers.robot.models.RobotData;
import com.sybevan.kamigami2.managers.robotdata.RobotDataManager;

public class MotorPowerSignaler extends VariableSignaler implements RobotManagerListeners.RobotMotorStateListener {
	private float _previousValue;

    @Override
	public void motorStateChanged(RobotManager manager, MotorState motorState) {
        // Mean of the recent MOTOR_POWER statistic, divided by the maximum, so full power gives 1.
        float value = manager.getRobotDataManager().floatForStatistic(RobotData.DataType.MOTOR_POWER, RobotDataManager.StatType.MEAN, 100, false) / RobotManager.MAX_MOTOR_POWER;
		// Exact float comparison. _previousValue starts at 0, so a first value of 0 sends nothing.
		if (value != _previousValue) {
			this.triggerValue(value);
			this.setVariableValue(value);
			_previousValue = value;
		}
	}
}
