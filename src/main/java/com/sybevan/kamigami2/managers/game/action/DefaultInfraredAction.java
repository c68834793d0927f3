/*
 * Sends one infrared command tagged with an id from a counter shared by every instance, then
 * completes synchronously, just as the base action does.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.robot.models.BleInfrared;

public class DefaultInfraredAction extends DefaultAction {
    private Integer cmd;
    /**
     * The field is static, so all instances and clones draw ids from one counter; it is increased
     * before each send, so the first id sent is 1.
     */
    private static int lastId;

    @SuppressWarnings("unused")
    public DefaultInfraredAction() {
    }

    public DefaultInfraredAction(int command) {
        super();
        this.cmd = command;
    }

    @Override
    public String toString() {
        return "DefaultInfraredAction{" +
                "lastId=" + lastId +
                ", command=" + cmd +
                '}';
    }

    @Override
    public void perform(ActionScheduler scheduler, ActionComplete postCompleteAction) {
        scheduler.informActionPerforming(this);
        if (hasActionPerform()) {
            getActionPerform().onPerform(scheduler, this);
        }

        lastId++;
        final BleInfrared ir1 = new BleInfrared(cmd, lastId);
        scheduler.sendInfrared(ir1);
        // The same message object, with the same id, is sent a second time.
        scheduler.sendInfrared(ir1);

        if (postCompleteAction != null) {
            postCompleteAction.onComplete(scheduler, this);
        }

        scheduler.informActionCompleted(this);
    }
}
