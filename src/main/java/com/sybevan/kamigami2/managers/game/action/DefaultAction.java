/*
 * Base action that runs synchronously: perform announces the start to the scheduler, runs the
 * optional hook, calls the completion callback and reports completion, all before it returns.
 * Subclasses install their hook in init, and clone calls init again on the copy.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

/***
 * Models a default state Action instance.
 */

public class DefaultAction implements Action, Cloneable {
    private String name;
    private ActionPerform actionPerform;

    public DefaultAction() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() { return "Action {" + this.getName() + "}"; }
    public String getName() { return this.name; }

    @Override
    public void setActionPerform(ActionPerform actionPerform) {
        this.actionPerform = actionPerform;
    }

    public ActionPerform getActionPerform() {
        return actionPerform;
    }

    public boolean hasActionPerform() {
        return actionPerform != null;
    }

    /**
     * The caller's callback runs before the scheduler is told that this action has completed.
     */
    @Override
    public void perform(ActionScheduler scheduler, ActionComplete postCompleteAction) {
        scheduler.informActionPerforming(this);
        if (hasActionPerform())
        {
            getActionPerform().onPerform(scheduler, this);
        }
        if (postCompleteAction != null) {
            postCompleteAction.onComplete(scheduler, this);
        }
        scheduler.informActionCompleted(this);
    }

    @Override
    public DefaultAction clone() throws CloneNotSupportedException {
        // super.clone makes a shallow copy, so a hook that a subclass built in init is still bound
        // to the original object; running init on the copy rebinds the hook to the copy.
        DefaultAction instance = (DefaultAction) super.clone();
        instance.init();
        return instance;
    }

    /**
     * Empty here; subclasses override it to set their hook.
     */
    protected void init()
    {
    }
}
