/*
 * An action is run against an ActionScheduler and reports that it has finished through an
 * ActionComplete callback. An optional ActionPerform hook holds the action's own work, and
 * hasActionPerform tells whether such a hook is set.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.ProgramEntity;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

public interface Action extends ProgramEntity {

    public interface ActionComplete {
        public void onComplete(ActionScheduler scheduler, Action action);
    }

    public interface ActionPerform {
        public void onPerform(ActionScheduler scheduler, Action action);
    }

    void setActionPerform(ActionPerform actionPerform);
    ActionPerform getActionPerform();
    boolean hasActionPerform();
    void perform(ActionScheduler scheduler, ActionComplete postCompleteAction);
}
