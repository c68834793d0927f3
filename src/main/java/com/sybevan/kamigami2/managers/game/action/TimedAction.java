/*
 * Adds duration and start and end delays to an Action.
 */
package com.sybevan.kamigami2.managers.game.action;

public interface TimedAction extends Action {
    /**
     * This sentinel marks a duration that is not yet known. MeasuredSpinMotorAction uses it until
     * an angle is set.
     */
    static final int DURATION_UNKNOWN = -1;
    public void setDuration(long duration);
    public void setStartDelay(int startDelay);
    public void setEndDelay(int endDelay);
}
