/*
 * Starts with one BleInfrared value in its list. setCmd and setDirection change that same object,
 * so the stored comparison value updates in place. The trigger starts disabled, with comparison
 * None.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import com.sybevan.kamigami2.managers.robot.models.BleInfrared;

public class InfraredActionTrigger extends ActionTrigger<BleInfrared>
{
    BleInfrared infrared;

    public InfraredActionTrigger()
    {
        super();

        infrared = new BleInfrared((byte)0xff,-1, -1);

        setValue(infrared);
    }

    public void setCmd(Integer cmd) {
        infrared.setCommand(cmd);
    }

    public void setDirection(Integer direction) {
        infrared.setDirection(direction);
    }
}
