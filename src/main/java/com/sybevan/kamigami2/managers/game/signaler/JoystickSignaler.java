/*
 * Contract for joystick input. receiveJoystickSignal feeds in coordinates and an int throttle, the
 * getters read the stored state, and JoystickStateChangedSignalerListener receives enable or
 * throttle changes.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.programming.VariableScope;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;

public interface JoystickSignaler extends Signaler, VariableScope.Listener {

	void receiveJoystickSignal(JoystickCoordinates coordinates, int throttle);
    JoystickCoordinates getJoystickCoordinates();
    float getThrottle();

	public interface JoystickStateChangedSignalerListener extends Signaler.SignalerListener {
		void joystickStateChanged(JoystickSignaler signaler);
	}
}
