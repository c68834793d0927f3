/*
 * Groups ActionTriggers and subscribes to each member's status so that exclusive members block one
 * another. When an exclusive member starts, every exclusive member is disabled, and when one
 * completes, they are all re-enabled. Members are kept in insertion order and can be reached by
 * index or by identity. The group's name is built from its members' names. The group is itself an
 * ActionTrigger, and it runs a DefaultAction when given a scheduler.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sybevan.kamigami2.managers.game.action.DefaultAction;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionTriggerGroup extends ActionTrigger implements Trigger.TriggerStatusListener {
    private static final String TAG = "ActionTriggerGroup";
    private List<Trigger> triggers = new ArrayList<Trigger>();

    public ActionTriggerGroup() {
        super();
    }

    public ActionTriggerGroup(@NonNull ActionScheduler actionScheduler) {
        super(new DefaultAction(), actionScheduler);
    }

    /**
     * Duplicates are allowed. Adding the same trigger twice also registers this group twice, so
     * the group then receives each of its status changes twice.
     */
    public void addTrigger(Trigger trigger) {
        triggers.add(trigger);
        trigger.addTriggerStatusListener(this);
    }

    public void clearTriggers() {
        // Each entry is unsubscribed before it is removed, so cleared members stop toggling their
        // former siblings. Removing through the iterator avoids concurrent-modification errors
        // while looping.
        for(Iterator<Trigger> iterator = triggers.iterator(); iterator.hasNext();) {
            Trigger trigger = iterator.next();
            trigger.removeTriggerStatusListener(this);
            iterator.remove();
        }
    }


    /**
     * An index out of range is logged and answered with null instead of throwing.
     */
    @Nullable
    public Trigger get(int index) {
        Trigger trigger;

        try {
            trigger = triggers.get(index);
        }
        catch (IndexOutOfBoundsException e) {
            LoggerProvider.getInstance().logUnexpectedError(TAG, "Tried accessing trigger outside index range: " + index + " in triggers size " + triggers.size());
            trigger = null;
        }

        return trigger;
    }

    public int triggerCount() {
        return triggers.size();
    }

    /**
     * Matches by identity, not by equals. When the trigger is absent, the loop runs up to size and
     * an IndexOutOfBoundsException is thrown.
     */
    public int indexOf(Trigger trigger) throws IndexOutOfBoundsException {
        int index;

        for (index = 0; index < triggers.size(); index++) {
            if (trigger == triggers.get(index))
                break;
        }

        if (index == triggers.size())
            throw new IndexOutOfBoundsException();

        return index;
    }

    /**
     * Joins member names with single spaces: members named "Left" and "Right" give "Left Right".
     * With no members the result is empty, and the group's own stored name is not used.
     */
    @Override
    public String getName() {
        String retval = "";

        StringBuilder nameString = new StringBuilder(retval);

        for(int i = 0; i < triggerCount(); i++) {
            Trigger trigger = get(i);
            if (trigger != null) {
                nameString.append(trigger.getName());

                if (i != triggerCount() - 1)
                    nameString.append(" ");
            }
        }

        retval = nameString.toString();

        return retval;
    }

    @Override
    public void onTriggerStatusChanged(Trigger trigger, TriggerStatus triggerStatus) {
        // The cast runs before the null and membership checks, so every member must be an
        // ActionTrigger.
        ActionTrigger actionTrigger = (ActionTrigger)trigger;
        boolean changeEnabledTriggers = false;
        boolean enableTrigger = false;

        if (trigger != null) {
            if (triggers.contains(trigger)) {
                // Only exclusive members change anything. Starts and completions of non-exclusive
                // members leave every member as it is, although a Completed is still logged.
                switch (triggerStatus) {
                    case Started:
                        if (actionTrigger.isExclusive()) {
                            LoggerProvider.getInstance().logDebugging("Trigger", "action trigger is exclusive, disabling triggers " + this);
                            enableTrigger = false;
                            changeEnabledTriggers = true;
                        }
                        break;
                    case Completed:
                        LoggerProvider.getInstance().logDebugging("Trigger", "action trigger group completed, enabling triggers " + this);
                        if (actionTrigger.isExclusive()) {
                            enableTrigger = true;
                            changeEnabledTriggers = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // This loop includes the member that just started, so an exclusive trigger is disabled
        // along with its exclusive siblings.
        if (changeEnabledTriggers) {
            for (Trigger aTrigger : triggers) {
                if (aTrigger instanceof ActionTrigger && ((ActionTrigger)aTrigger).isExclusive()) {
                    aTrigger.setEnabled(enableTrigger);
                }
            }
        }
    }
}
