package com.sybevan.kamigami2.managers.game.signaler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerSignaler extends VariableSignaler {
	
	private Double duration;
	private Timer _timer;
	private TimerTask _timerTask;
	
	public TimerSignaler() {
	
	}
	
	public void startTimer() {
		_timer = new Timer();
		_timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the caller's. With a variable set, each tick
				// adds 1 to its int value, starting from 0; otherwise it sends true. Reset holds
				// this lock, so a tick of a task it has cancelled adds nothing.
				synchronized (TimerSignaler.this) {
					if (_timerTask == this && isEnabled()) {
						if (getVariable() != null) {
							Number value = (Number) getVariableValue();
							if (value == null) {
								value = 0;
							}
							value = value.intValue() + 1;
							setVariableValue(value);
						}
						else {
							triggerValue(true);
						}
					}
				}
			}
		};
		// duration is in seconds and must be set before starting, since a null value throws here.
		// For example, 1.5 gives a 1500 ms delay and period.
		_timer.scheduleAtFixedRate(_timerTask, (long) (duration * 1000), (long) (duration * 1000));
	}
	
	public void stopTimer() {
		if (_timerTask != null) {
			_timerTask.cancel();
		}
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
		}
	}
	
	@Override
	public synchronized void reset() {
		// The timer stops and its task is let go before the count is reset, so no tick adds 1
		// after the reset.
		stopTimer();
		_timerTask = null;
		if (getVariable() != null) {
			setVariableValue(0);
		}
	}
}
