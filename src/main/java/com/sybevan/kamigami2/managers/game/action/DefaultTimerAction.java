/*
 * When performed, its hook schedules _postCompleteAction at high priority with no delay, and that
 * callback starts the timer signaler.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.signaler.TimerSignaler;

public class DefaultTimerAction extends DefaultTimedAction {
    private TimerSignaler signaler;

    public DefaultTimerAction() {
        super();
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                // _postCompleteAction is read when the hook runs, so it picks up the callback
                // assigned below.
                scheduler.scheduleAction(action, _postCompleteAction, 0, ActionScheduler.ActionPriority.HIGH);
            }
        });
        _postCompleteAction = new ActionComplete() {
            @Override
            public void onComplete(ActionScheduler scheduler, Action action) {
                // This runs through the scheduler after perform, not inside it.
                signaler.startTimer();
            }
        };
    }
}
