/*
 * Debounces infrared readings. Each accepted reading restarts a 50 ms delay on the main looper and
 * is stored by direction. When the delay runs out, every stored reading is sent, the map is
 * cleared and filtering starts. While filtering, a reading with the same id as the last one is
 * ignored; a new id restarts the cycle.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import android.os.Handler;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.Infrared;

import java.util.HashMap;
import java.util.List;

public class InfraredSignaler extends InterfaceSignaler<List<Infrared>> implements RobotManagerListeners.RobotInfraredListener {
	
	private Runnable future;
	/**
	 * Built on the main looper, so triggerInfraredMessage runs on the main thread.
	 */
	private Handler handler = new Handler(KamigamiApplication.getApp().getMainLooper());
	private Infrared lastInfrared;
	private boolean isFiltering;
	
	/**
	 * Keyed by direction, so a later reading from the same direction replaces an earlier one
	 * within a cycle.
	 */
	private HashMap<Byte, Infrared> infrareds = new HashMap<Byte, Infrared>();
	
	private static final long SENSOR_DELAY = 50;
	
	public InfraredSignaler() {
		super();
	}
	
	@Override
	public void infraredChanged(RobotManager manager, Infrared infrared) {
		if (lastInfrared == null || lastInfrared.getId() != infrared.getId() || !isFiltering) {
			isFiltering = false;
			if (future != null) {
				handler.removeCallbacks(future);
			}
			future = new Runnable() {
				@Override
				public void run() {
					triggerInfraredMessage();
				}
			};
			handler.postDelayed(future, SENSOR_DELAY);
			infrareds.put(infrared.getDirection(), infrared);
		}
		// Updated even for ignored readings, so filtering always compares against the most recent
		// id.
		lastInfrared = infrared;
	}
	
	private void triggerInfraredMessage() {
		for (Infrared id : infrareds.values()) {
			triggerValue(id);
		}
		infrareds = new HashMap<Byte, Infrared>();
		isFiltering = true;
	}
}
