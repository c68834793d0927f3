/*
 * Passes triggered values to listeners at most once per 40 ms while enabled. The "_buttons_" scope
 * variable turns it on or off and notifies ButtonStateChangedSignalerListener listeners.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.programming.VariableScope;

import java.util.Date;

public class ButtonSignaler extends DefaultSignaler implements VariableScope.Listener {
	
	private String BUTTON_VARIABLE_NAME = "_buttons_";
	
	private Date lastTime = new Date();
	
	public interface ButtonStateChangedSignalerListener extends Signaler.SignalerListener {
		void buttonStateChanged(ButtonSignaler signaler);
	}
	
	public ButtonSignaler() {
	}
	
	/**
	 * After a sent value at time t, a call at t+30 ms is dropped and one at t+50 ms goes through.
	 * lastTime starts at construction, so calls in the first 40 ms are dropped too.
	 */
	@Override
	public void triggerValue(Object value) {
		if (isEnabled()) {
			Date currentTime = new Date();
			long delta = currentTime.getTime() - lastTime.getTime();
			if (delta > 40) {
				super.triggerValue(value);
				lastTime = new Date();
			}
		}
	}
	
	@Override
	public void variableUpdated(VariableScope scope, String name, Object newValue, Object oldValue) {
		boolean handled = false;
		if (name.equals(BUTTON_VARIABLE_NAME) && newValue instanceof Number) {
			double d = ((Number) newValue).doubleValue();
			// Any nonzero number enables the signaler and 0 disables it.
			setEnable(d != 0);
			handled = true;
		}
		
		if (handled) {
			for (Object l : getListeners()) {
				if (l instanceof ButtonStateChangedSignalerListener) {
					ButtonStateChangedSignalerListener jl = (ButtonStateChangedSignalerListener) l;
					jl.buttonStateChanged(this);
				}
			}
		}
	}
}
