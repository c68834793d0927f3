/*
 * Adds up driving distance in the "distance" scope variable on each motor state change.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.MotorState;

public class DrivingDistanceSignaler extends VariableSignaler implements RobotManagerListeners.RobotMotorStateListener {
	public DrivingDistanceSignaler() {
		super();
		this.setVariable("distance");
	}

    @Override
    public void motorStateChanged(RobotManager manager, MotorState state) {
        Object value = this.getVariableValue();
        // The stored value must be a Double, otherwise the cast throws. Like every variable
        // access, this needs setVariableScope to have been called first.
        Double doubleValue = value != null ? (Double) value : (double) 0;
        if (value == null) {
            // A missing value is first written as 0, so the variable gets two updates on that
            // call: 0, then the sum.
            setVariableValue(doubleValue);
        }

        // adds the distance driven for this motor state to the accumulated value
        double distance = manager.getDrivingDistance(state.getLeftPower(), state.getRightPower());
        setVariableValue(doubleValue + distance);
    }
}
