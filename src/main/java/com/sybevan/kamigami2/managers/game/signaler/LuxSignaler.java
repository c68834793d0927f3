/*
 * Forwards each LUX reading unchanged to listeners, with no filtering or rate limit; nothing is
 * sent while disabled.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.LUX;

public class LuxSignaler extends DefaultSignaler<LUX> implements RobotManagerListeners.RobotLUXListener {
	public LuxSignaler() {
	}

    @Override
    public void luxChanged(RobotManager sender, LUX lux) {
        triggerValue(lux);
    }
}
