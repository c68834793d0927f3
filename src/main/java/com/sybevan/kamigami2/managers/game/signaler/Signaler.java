/*
 * Common contract: listeners registered with addListener receive values passed to triggerValue,
 * and setEnable switches the signaler on or off.
 */
package com.sybevan.kamigami2.managers.game.signaler;

public interface Signaler<T> {
	
	void reset();
	void triggerValue(T value);
	void addListener(SignalerListener listener);
	void clearListeners();
	void setEnable(boolean enabled);
	boolean isEnabled();
	
	public static enum State {
		NONE,
		POSSIBLE,
		RECOGNIZED
	}
	
	public interface SignalerListener<T> {
		void onSignalTriggered(Signaler sender, T value);
	}
}
