/*
 * Base signaler that keeps a listener list and sends each triggered value to every non-null
 * listener while enabled. Subclasses call triggerValue after filtering their input.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import java.util.ArrayList;
import java.util.List;

public class DefaultSignaler<T> implements Signaler {
	
	private List<SignalerListener<T>> listeners = new ArrayList<SignalerListener<T>>();
	private boolean enabled = true;
	private String name;

    public DefaultSignaler() {
	}
	
	@Override
	public void addListener(SignalerListener listener) {
		listeners.add(listener);
	}

    public List<SignalerListener<T>> getListeners() {
        return listeners;
    }

    @Override
	public void clearListeners() {
		listeners.clear();
	}
	
	@Override
	public void triggerValue(Object value) {
		if (enabled) {
			// Iterating over a copy lets a listener add listeners or clear them during dispatch
			// without a ConcurrentModificationException.
			for (SignalerListener l : new ArrayList<SignalerListener>(listeners)) {
				if (l != null) {
					l.onSignalTriggered(this, value);
				}
			}
		}
	}
	
	/**
	 * Does nothing here; subclasses that keep state override it.
	 */
	@Override
	public void reset() {
		
	}
	
	@Override
	public void setEnable(boolean enabled) {
		this.enabled = enabled;
	}

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public void setEnable(Boolean enable) {
		this.enabled = enable;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
}
