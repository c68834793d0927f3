/*
 * Extends the coordinator contract with game data: named variables, score and shield counters,
 * timer, distance, joystick and button signalers, triggers and driving statistics. It also adds a
 * listener interface for those updates. Coordinators reach extended listeners through an
 * instanceof check on the registered listeners.
 */
package com.sybevan.kamigami2.managers.game.coordinators;

import com.sybevan.kamigami2.managers.game.signaler.JoystickSignaler;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;

public interface ExtendedExecutionCoordinator extends ExecutionCoordinator,
        Trigger.TriggerStatusListener {
    public static final int BUTTON_ALL = -1;
    /**
     * updateCounter stores the value only for "counter". It reports "shield" as SHIELD and any
     * other name as SCORE.
     */
    public static final String COUNTER_VARIABLE = "counter";
    public static final String TIMER_VARIABLE = "timer";
    public static final String POWER_VARIABLE = "power";
    public static final String DISTANCE_VARIABLE = "distance";
    public static final String SHIELD_VARIABLE = "shield";

    public enum Counter {
        SCORE,
        SHIELD,
    }

    /**
     * Listeners that implement only the base interface still receive executorInterfaceChanged from
     * BaseExecutionCoordinator, but none of these callbacks.
     */
    public interface ExtendedExecutionCoordinatorListener extends
            ExecutionCoordinatorListener {
        void executorJoystickChanged(boolean enabled, float throttle);

        void executorButtonChanged(int button, boolean pressed);

        void executorUpdatedDistance(float distance);

        void executorUpdatedCounter(Counter type, int counter);

        void executorUpdatedTimer(int timer);

        void executorStartExecutingTrigger(Trigger trigger);

        void executorStopExecutingTrigger(Trigger trigger);
    }

    public boolean isStarted();

    public double getDrivingDistance();

    public double getDrivingTime();

    public String getAuthor();

    public String getName();

    public String getSummary();

    public void setSummary(String summary);

    public int getCounter();

    public void addSignaler(Signaler signaler);

    public void addTrigger(Trigger trigger);

    /**
     * The variable name chooses which Counter type listeners receive.
     */
    public void updateCounter(String variable, int value);

    public void updateTimer(int value);

    public void updateDistance(float value);

    public void addButtonSignaler(Signaler signaler);

    public Signaler getButtonSignaler();

    public JoystickSignaler getJoystickSignaler();
}
