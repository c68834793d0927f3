/*
 * Binds a trigger to one Action that runs on an ActionScheduler. When a matching signal fires, the
 * perform callback hands the action to the scheduler. Completion is not reported when perform
 * returns. It is reported once the scheduler tells this listener that the same action has
 * finished. ActionTriggerGroup reads the exclusive flag to disable sibling triggers while one
 * runs.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import android.support.annotation.NonNull;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

public class ActionTrigger<T extends Comparable<T>> extends BaseTrigger<T> implements ActionScheduler.ActionSchedulerListener
{
    private ActionScheduler actionScheduler;
    private Action action;
    private boolean exclusive;

    /**
     * This constructor sets neither the action nor the scheduler, so the callback checks both for
     * null when it fires. It also leaves the trigger disabled and unnamed.
     */
    public ActionTrigger()
    {
        setTriggerPerform(new TriggerPerform() {
            @Override
            public void onTrigger(Trigger trigger)
            {
                if (action != null && actionScheduler != null) {
                    actionScheduler.performAction(action, null);
                }
            }
        });
    }

    public ActionTrigger(@NonNull final Action action, @NonNull final ActionScheduler actionScheduler)
    {
        // The action's name serves as both the name and the action summary. The icon resource is
        // 0, and BaseTrigger marks the trigger enabled.
        super(action.getName(), action.getName(), 0);

        this.actionScheduler = actionScheduler;
        this.action = action;

        setTriggerPerform(new TriggerPerform() {
            @Override
            public void onTrigger(Trigger trigger)
            {
                if (action != null && actionScheduler != null) {
                    actionScheduler.performAction(action, null);
                }
            }
        });
    }

    public void setExclusive(boolean exclusive)
    {
        this.exclusive = exclusive;
    }

    public void setActionScheduler(ActionScheduler actionScheduler) {
        this.actionScheduler = actionScheduler;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    @Override
    public void actionStatusChanged(Action action, ActionScheduler.ActionStatus actionStatus, ActionScheduler actionScheduler) {
        // An identity check means only this trigger's own action counts, so reports from a shared
        // scheduler about other actions are ignored. Only Completed goes on to the listeners and
        // to TriggerComplete.
        if (action == this.action) {
            switch (actionStatus) {
                case Completed:
                    super.triggeredCompleted();
                    break;
                default:
                    break;
            }
        }
    }

    protected void triggeredCompleted() {
        // completion is reported from actionStatusChanged once the action has finished
    }
}
