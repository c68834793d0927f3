/*
 * Adds nothing to ActionTrigger: both constructors pass straight through, so it fires its action
 * just as a plain ActionTrigger with the same settings.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import android.support.annotation.NonNull;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

public class CounterTrigger<T extends Comparable<T>> extends ActionTrigger<T>
{
    public CounterTrigger() {
        super();
    }

    public CounterTrigger(@NonNull Action action, @NonNull ActionScheduler actionScheduler)
    {
        super(action, actionScheduler);
    }
}
