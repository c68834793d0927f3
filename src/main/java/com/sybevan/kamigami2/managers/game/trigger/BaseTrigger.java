/*
 * Holds the trigger logic shared by the subclasses. Signalers call onSignalTriggered, and the
 * signal is tested against the stored values or range using the chosen comparison. A match runs
 * triggeredBy, which tells listeners Started, runs the TriggerPerform callback, then reports
 * Completed and calls TriggerComplete. Values, listeners and the signalers currently being handled
 * are per-trigger lists created in init, which both constructors call first. Subclasses add
 * behaviour through the callbacks or by overriding triggerStarted, triggeredCompleted or
 * onSignalTriggered.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import android.support.annotation.DrawableRes;

import com.sybevan.kamigami2.managers.game.ProgramEntity;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTrigger<T extends Comparable<T>> implements Trigger<T>, Signaler.SignalerListener {
    /**
     * The range is inclusive at both ends: start 10 with length 5 accepts 10 through 15. A null
     * argument gives false, and a non-Integer argument fails the cast with ClassCastException.
     */
    class IntRange extends ValueRange {
        public int start;
        public int length;

        public IntRange(int start, int length) {
            this.start = start;
            this.length = length;
        }
        public boolean withinRange(Object object) {
            Integer intObject = (Integer)object;
            boolean retval = false;

            if (intObject != null) {
                if (intObject >= start && intObject <= (start + length)) {
                    retval = true;
                }
            }

            return retval;
        }
    }

    /**
     * The same inclusive test for floats: start 0.5 with length 1.0 accepts 0.5 through 1.5.
     */
    class FloatRange extends ValueRange {
        public float start;
        public float length;

        public FloatRange(float start, float length) {
            this.start = start;
            this.length = length;
        }
        public boolean withinRange(Object object) {
            Float floatObject = (Float)object;
            boolean retval = false;

            if (floatObject != null) {
                if (floatObject >= start && floatObject <= (start + length)) {
                    retval = true;
                }
            }

            return retval;
        }
    }

    private String name;
    @DrawableRes
    private int imageResource;
    private boolean enabled;
    private String actionSummary;
    /**
     * Equal and the ordering comparisons fire only when this list holds exactly one value.
     * WithinSet checks against all of them.
     */
    private List<T> values;
    private TriggerComparison triggerComparison;
    private TriggerPerform triggerPerform;
    private TriggerComplete triggerComplete;
    private List<TriggerStatusListener> listeners;
    /**
     * Holds the signalers whose triggering is still in progress. It is used to drop a re-entrant
     * signal from the same signaler.
     */
    private List<Signaler> signalers;
    private ValueRange valueRange;

    /**
     * This constructor leaves enabled false and the name null, so the trigger ignores signals
     * until setEnabled(true) is called.
     */
    public BaseTrigger() {
        init();
    }

    public BaseTrigger(String name, String actionSummary, @DrawableRes int iconResource)
    {
        init();

        enabled = true;
        this.name = name;
        this.imageResource = iconResource;
        this.actionSummary = actionSummary;
    }

    private void init() {
        values = new ArrayList<T>();
        triggerComparison = TriggerComparison.None;
        listeners = new ArrayList<TriggerStatusListener>();
        signalers = new ArrayList<Signaler>();
    }

    /**
     * Returns a signed difference, not just -1, 0 or 1. Numbers subtract as doubles, so 7 against
     * 10 gives -3.0. An enum counts as its ordinal when compared with a number. Other non-null
     * pairs use compareTo. Two nulls give 0, and a single null throws
     * UnsupportedOperationException.
     */
    protected double compare(Comparable lhs, Comparable rhs)
    {
        if (lhs instanceof Number && rhs instanceof Number) {
            Number numberLhs = (Number)lhs;
            Number numberRhs = (Number)rhs;

            return numberLhs.doubleValue() - numberRhs.doubleValue();
        }
        else if (lhs instanceof Enum && rhs instanceof Number) {
            Enum enumLhs = (Enum) lhs;
            Number numberRhs = (Number) rhs;

            return enumLhs.ordinal() - numberRhs.doubleValue();
        }
        else if (lhs instanceof Number && rhs instanceof Enum) {
            Number numberLhs = (Number) lhs;
            Enum enumRhs = (Enum) rhs;

            return numberLhs.doubleValue() - enumRhs.ordinal();
        }
        else if (lhs != null && rhs != null) {
            return lhs.compareTo(rhs);
        }
        else if (lhs == rhs) {
            return 0;
        }
        else {
            throw new UnsupportedOperationException("cannot compare values " + lhs + "," + rhs);
        }
    }

    private void triggeredBy(Signaler signaler)
    {
        // Guards against re-entry: if performing the trigger makes the same signaler signal again,
        // the nested call is skipped.
        if (!signalers.contains(signaler)) {
            signalers.add(signaler);
            triggerStarted();

            if (triggerPerform != null) {
                triggerPerform.onTrigger(this);
            }

            // Subclasses may override this. ActionTrigger turns it into a no-op, so completion
            // waits for the scheduler.
            triggeredCompleted();

            // Removal comes last so the same signaler can trigger again on its next signal.
            signalers.remove(signaler);
        }
    }

    protected void triggerStarted()
    {
        for (TriggerStatusListener listener : listeners)
        {
            if (listener != null)
                listener.onTriggerStatusChanged(this, TriggerStatus.Started);
        }
    }

    protected void triggeredCompleted()
    {
        for (TriggerStatusListener listener : listeners)
        {
            if (listener != null)
                listener.onTriggerStatusChanged(this, TriggerStatus.Completed);
        }

        if (triggerComplete != null) {
            triggerComplete.onComplete(this);
        }
    }

    // ProgramEntity
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list itself, unchecked, so later setValue calls add to that same list.
     */
    @Override
    public void setObjects(List objects) {
        this.values = objects;
    }

    // SignalerListener

    @Override
    public void onSignalTriggered(Signaler signaler, Object signal)
    {
        // The cast to T is unchecked and does not test the signal's type.
        T signalObject = (T)signal;

        if (!isEnabled() || signalObject == null) { return; }

        // Every case is written as compare(storedValue, signal), so each mode describes the signal
        // relative to the stored value. With LessThan, a stored 10 and a signal of 7, compare
        // gives 3, which is > 0, so the trigger fires.
        switch (triggerComparison) {
            case None:
                break;
            case Equal:
                if (values.size() == 1 && compare(values.get(0), signalObject) == 0) {
                    triggeredBy(signaler);
                }
                break;
            case LessThanOrEqual:
                if (values.size() == 1 && compare(values.get(0), signalObject) >= 0) {
                    triggeredBy(signaler);
                }
                break;
            case GreaterThanOrEqual:
                if (values.size() == 1 && compare(values.get(0), signalObject) <= 0) {
                    triggeredBy(signaler);
                }
                break;
            case LessThan:
                if (values.size() == 1 && compare(values.get(0), signalObject) > 0) {
                    triggeredBy(signaler);
                }
                break;
            case GreaterThan:
                if (values.size() == 1 && compare(values.get(0), signalObject) < 0) {
                    triggeredBy(signaler);
                }
                break;
            case WithinRange:
                if (valueRange != null && valueRange.withinRange(signalObject)) {
                    triggeredBy(signaler);
                }
                break;
            case WithinSet:
                if (values.contains(signalObject)) {
                    triggeredBy(signaler);
                }
            default:
                break;
        }
    }

    // Trigger
    public void setEnabled(boolean state) {
        enabled = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTriggerPerform(TriggerPerform triggerPerform) {
        this.triggerPerform = triggerPerform;
    }

    public void setTriggerComplete(TriggerComplete triggerComplete) {
        this.triggerComplete = triggerComplete;
    }

    public void setTriggerComparison(TriggerComparison comparison)
    {
        triggerComparison = comparison;
    }

    @Override
    public TriggerComparison getTriggerComparison() {
        return triggerComparison;
    }

    /**
     * Accepts only ==, >=, <=, > and <. Any other string throws IllegalArgumentException, and a
     * null string throws NullPointerException.
     */
    public void setComparison(String comparison) throws IllegalArgumentException
    {
        if (comparison.equals("==")) {
            setTriggerComparison(TriggerComparison.Equal);
        }
        else if (comparison.equals(">=")) {
            setTriggerComparison(TriggerComparison.GreaterThanOrEqual);
        }
        else if(comparison.equals("<=")) {
            setTriggerComparison(TriggerComparison.LessThanOrEqual);
        }
        else if (comparison.equals(">")) {
            setTriggerComparison(TriggerComparison.GreaterThan);
        }
        else if (comparison.equals("<")) {
            setTriggerComparison(TriggerComparison.LessThan);
        }
        else {
            throw new IllegalArgumentException("unknown comparison %s" + comparison);
        }
    }

    /**
     * Appends rather than replaces. After a second call two values are stored, and the
     * single-value comparisons stop firing.
     */
    public void setValue(T value)
    {
        values.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException when fewer than index+1 values are stored.
     */
    public Comparable getValue(int index) { return values.get(index); }

    public void setValueRange(ValueRange valueRange) {
        this.valueRange = valueRange;
    }

    /**
     * Copies into the existing list, so later changes to the caller's list have no effect here.
     */
    public void setValues(List<T>values)
    {
        this.values.clear();
        this.values.addAll(values);
    }

    public void addTriggerStatusListener(TriggerStatusListener triggerStatusListener) {
        listeners.add(triggerStatusListener);
    }

    public void removeTriggerStatusListener(TriggerStatusListener triggerStatusListener) {
        listeners.remove(triggerStatusListener);
    }

    /**
     * No trigger supports cloning; this always throws.
     */
    @Override
    public ProgramEntity clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
