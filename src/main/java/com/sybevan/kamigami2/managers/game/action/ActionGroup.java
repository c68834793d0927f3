package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

import java.util.Arrays;
import java.util.List;

/**
 * Models a collection of actions to be performed sequentially. <br/><br/>
 *
 * ActionGroups contain a list of actions which will be processed in order
 * based on an index. After each action completes, the next action at
 * (current index + 1) is processed. Once the index reaches the number of
 * actions, the group's completion callback is invoked and
 * ActionScheduler.informActionCompleted() is called to let the application
 * know that ActionGroup has finished processing.
 * ActionGroups are also capable of containing other ActionGroups, this way
 * complex sequences of actions can be scheduled.
 */

public class ActionGroup extends DefaultTimedAction {
    // The name of this group
    private String name;
    // List of actions to perform
    private List<Action> actions;

    /**
     * Starts with a null action list, which schedule treats as empty.
     */
    @SuppressWarnings("unused")
    public ActionGroup() {
        super();
    }

    public ActionGroup(List<Action> actions) {
        super();
        this.actions = actions;
    }

    public ActionGroup(Action[] actions) {
        super();
        // Arrays.asList gives a fixed-size list, so adding to it later throws.
        this.actions = Arrays.asList(actions);
    }

    public void setName(String name) { this.name = name; }
    public String getName() { return this.name; }
    public List<Action> getActions() { return this.actions; }
    public void setActions(List<Action> actions) { this.actions = actions;}
    /**
     * Throws if the action list is still null.
     */
    public int size() { return actions.size(); }

    @Override
    public void perform(ActionScheduler scheduler, ActionComplete actionGroupComplete) {
        // Schedule actions to be performed sequentially
        schedule(scheduler, 0, actionGroupComplete);
    }

    private void schedule(final ActionScheduler scheduler,
                                    final int start,
                                    final ActionComplete actionGroupComplete) {
        // Covers both a null list and running past the last action; completion is sent through the
        // scheduler instead of called directly.
        if (actions == null || (start >= actions.size())) {
            scheduler.scheduleAction(this, new ActionComplete() {
                @Override
                public void onComplete(ActionScheduler scheduler, Action action) {
                    if (actionGroupComplete != null) {
                        actionGroupComplete.onComplete(scheduler, action);
                    }
                    // Reported after the caller's callback, so listeners see the group finish only
                    // once its continuation has run.
                    scheduler.informActionCompleted(ActionGroup.this);
                }
            }, 0, ActionScheduler.ActionPriority.LOW);

            return;
        }

        final Action actionNext = actions.get(start);

        // Each step is scheduled instead of called straight away, so long groups do not build one
        // deep call chain.
        scheduler.scheduleAction(this, new ActionComplete() {
            @Override
            /** Once this callback runs, perform the next action. */
            public void onComplete(ActionScheduler scheduler, Action parentAction) {
                scheduler.performAction(actionNext, new ActionComplete() {
                    @Override
                    public void onComplete(ActionScheduler scheduler, Action action) {
                        // finish executing the rest of the actions
                        schedule(scheduler, start+1, actionGroupComplete);
                    }
                });
            }
        }, 0, ActionScheduler.ActionPriority.LOW);
    }
}
