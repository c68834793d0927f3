/*
 * Declares the contract for triggers that react to signals, along with the shared types:
 * comparison modes, status values, an abstract range test, and callbacks for perform, completion
 * and status changes.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import com.sybevan.kamigami2.managers.game.ProgramEntity;

import java.util.List;

public interface Trigger<T> extends ProgramEntity
{
    /**
     * Subclasses decide which types they accept and whether the ends are inclusive. BaseTrigger
     * passes in the raw signal object.
     */
    abstract class ValueRange {
        public abstract boolean withinRange(Object object);
    }

    enum TriggerStatus {
        None,
        Started,
        Completed
    }

    /**
     * In BaseTrigger each mode describes the signal relative to the stored value. With None or
     * CompoundEquals, BaseTrigger never fires.
     */
    enum TriggerComparison {
        None,
        Equal,
        LessThanOrEqual,
        GreaterThanOrEqual,
        LessThan,
        GreaterThan,
        WithinRange,
        WithinSet,
        CompoundEquals
    }

    interface TriggerPerform {
        void onTrigger(Trigger trigger);
    }

    interface TriggerComplete {
        void onComplete(Trigger trigger);
    }

    /**
     * BaseTrigger sends Started before the perform callback. Completed follows it unless a
     * subclass defers it.
     */
    interface TriggerStatusListener {
        void onTriggerStatusChanged(Trigger trigger, TriggerStatus triggerStatus);
    }

    void setEnabled(boolean state);
    boolean isEnabled();
    void setObjects(List objects);
    void setTriggerPerform(TriggerPerform triggerPerform);
    void setTriggerComplete(TriggerComplete triggerComplete);
    void setTriggerComparison(TriggerComparison comparison);
    TriggerComparison getTriggerComparison();
    void setComparison(String comparison) throws IllegalArgumentException;
    void setValue(T value);
    Comparable getValue(int index);
    void setValueRange(ValueRange valueRange);
    void setValues(List<T> values);
    void addTriggerStatusListener(TriggerStatusListener triggerStatusListener);
    void removeTriggerStatusListener(TriggerStatusListener triggerStatusListener);
}
