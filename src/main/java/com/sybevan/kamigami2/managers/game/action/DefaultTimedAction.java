/*
 * Adds a start delay, a duration and an end delay, all in milliseconds, and runs them through the
 * scheduler. perform waits out the start delay, runs the hook, then schedules the completion
 * report after the duration and the caller's callback after the duration plus the end delay. With
 * the unknown duration nothing is timed; instead _postCompleteAction is wrapped, so nothing
 * continues until a subclass calls it.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

public class DefaultTimedAction extends DefaultAction implements TimedAction {
    private int endDelay;
    private int startDelay;
    /**
     * Zero by default, so completion is scheduled with no wait unless a duration is set.
     */
    private long duration = 0L;

    /**
     * Callback that a subclass hands to its long-running work; for open-ended runs it is replaced
     * by the wrapper before the hook runs.
     */
    protected ActionComplete _postCompleteAction;
    // The subclass's own callback and the last open-ended run's wrapper around it.
    private ActionComplete _ownPostCompleteAction;
    private ActionComplete _openEndedPostCompleteAction;

    @Override
    public void perform(final ActionScheduler scheduler, final ActionComplete postCompleteAction) {

        ActionComplete startComplete = new ActionComplete() {
            @Override
            public void onComplete(final ActionScheduler actionScheduler, final Action action) {
                final ActionComplete actionComplete = new ActionComplete() {
                    @Override
                    public void onComplete(ActionScheduler scheduler, Action action) {
                        scheduler.informActionCompleted(action);
                    }
                };

                if (getDuration() == DURATION_UNKNOWN) {
                    // Each open-ended run wraps the subclass's own callback, not the last run's
                    // wrapper, so earlier runs are not told complete or continued again.
                    if (_postCompleteAction != _openEndedPostCompleteAction) {
                        // On the first open-ended run, or after a subclass has set a new callback,
                        // the current value is saved as the subclass's own callback.
                        _ownPostCompleteAction = _postCompleteAction;
                    }
                    final ActionComplete origPostCompleteAction = _ownPostCompleteAction;

                    _postCompleteAction = _openEndedPostCompleteAction = new ActionComplete() {
                        @Override
                        public void onComplete(ActionScheduler scheduler, Action action) {
                            if (origPostCompleteAction != null) {
                                origPostCompleteAction.onComplete(scheduler, action);
                            }

                            // The wrapper reports completion through the scheduler captured at
                            // start rather than the one passed into it.
                            actionComplete.onComplete(actionScheduler, action);
                            // The caller's callback still waits for the end delay after the
                            // open-ended work finishes.
                            actionScheduler.scheduleAction(DefaultTimedAction.this, postCompleteAction, getEndDelay(), ActionScheduler.ActionPriority.LOW);
                        }
                    };
                }

                if (hasActionPerform()) {
                    getActionPerform().onPerform(actionScheduler, DefaultTimedAction.this);
                }

                if (getDuration() != DURATION_UNKNOWN) {
                    // Example: a duration of 2000 and an end delay of 500 schedule completion at
                    // 2000 ms and the caller's callback at 2500 ms, both counted from the end of
                    // the start delay.
                    actionScheduler.scheduleAction(DefaultTimedAction.this, actionComplete, getDuration(), ActionScheduler.ActionPriority.LOW);
                    if (postCompleteAction != null) {
                        actionScheduler.scheduleAction(DefaultTimedAction.this, postCompleteAction, getDuration() + getEndDelay(), ActionScheduler.ActionPriority.LOW);
                    }
                }
            }
        };

        // With no start delay, the body runs inline inside perform.
        if (getStartDelay() > 0) {
            scheduler.scheduleAction(this, startComplete, getStartDelay(), ActionScheduler.ActionPriority.LOW);
        } else {
            startComplete.onComplete(scheduler, this);
        }
    }

    public DefaultTimedAction() {
        super();
    }

    public String toString() {
        return "TimedAction {" + this.getName() + ", duration:" + getDuration() + ", startDelay: " + getStartDelay() + ", endDelay: " + getEndDelay();
    }

    /** Returns the duration in milliseconds */
    protected long getDuration() { return this.duration; }
    @Override public void setDuration(long duration) {
        // Takes milliseconds; negative values clamp to 0.
        this.duration = Math.max(0, duration);
    }

    public void setDuration(Double duration) {
        // Takes seconds, so 1.5 becomes 1500 ms; this path does not clamp, and null throws when it
        // is unboxed.
        this.duration = (long)(duration * 1000);
    }
    @Override public void setStartDelay(int delay) {
        // Negative delays clamp to 0, and this applies to the end delay below as well.
        this.startDelay = Math.max(0, delay);
    }
    @Override public void setEndDelay(int delay) {
        this.endDelay = Math.max(0, delay);
    }
    public int getEndDelay() {
        return endDelay;
    }
    public int getStartDelay() {
        return startDelay;
    }
}
