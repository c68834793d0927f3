/*
 * Holds the shared lifecycle and bookkeeping of a game run: the robot manager, action scheduler,
 * trigger group, signalers and execution listeners. start resets the run statistics, registers for
 * robot events, switches to RESUMED and asks the robot for periodic updates and IMU data. stop
 * reverses these steps and clears the scheduler, signalers and triggers. The counter, timer and
 * distance updates store their value and pass it on only to listeners that implement the extended
 * listener interface. Every interface-state change also enables or disables all signalers.
 */
package com.sybevan.kamigami2.managers.game.coordinators;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.trigger.ActionTriggerGroup;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.BleConfigUpdatesFreq;
import com.sybevan.kamigami2.managers.robot.models.MotorState;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseExecutionCoordinator implements ExtendedExecutionCoordinator,
        RobotManagerListeners.RobotMotorStateListener {
    private static final String TAG = BaseExecutionCoordinator.class.getSimpleName();
    protected RobotManager robotManager;
    protected ActionScheduler actionScheduler;
    protected ActionTriggerGroup triggers;
    protected Date startTime;
    private ExecutorInterfaceState state = ExecutorInterfaceState.RESUMED;
    // The screens add listeners on the main thread while the scheduler thread runs the game and
    // iterates them; a copy-on-write list keeps such an add from killing the game's tick.
    private List<ExecutionCoordinatorListener> listeners = new CopyOnWriteArrayList<>();
    protected boolean started = false;
    private String author = "";
    private String summary = "";
    /**
     * These run statistics are reset to zero by each start.
     */
    protected double drivingTime = 0.0;
    protected double drivingDistance = 0.0;
    protected int counter = 0;
    protected int timer = 0;
    protected float distance = 0.0f;
    // A new run adds its signalers while the last run's end, on the scheduler thread, still
    // iterates them; copy-on-write for the same reason as the listeners.
    protected List<Signaler> signalers = new CopyOnWriteArrayList<>();
    private String name;

    BaseExecutionCoordinator(String name, RobotManager robotManager, ActionScheduler actionScheduler) {
        this.name = name;
        this.robotManager = robotManager;
        this.actionScheduler = actionScheduler;
        // The scheduler ticks every 20 ms, which is the interval constant cast to int.
        this.actionScheduler.setTickInterval((int) COORDINATOR_EXECUTION_INTERVAL_MS);

        this.triggers = new ActionTriggerGroup(actionScheduler);
    }

    @Override
    public ExecutorInterfaceState getInterfaceState() {
        return this.state;
    }

    @Override
    public void addSignaler(Signaler signaler) {
        // A signaler that is already present, by equals, is not added again.
        if (!this.signalers.contains(signaler)) {
            this.signalers.add(signaler);
        }
    }

    /*
     * Listeners
     */
    public void addExecutionListener(ExecutionCoordinatorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeExecutionListener(ExecutionCoordinatorListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public double getDrivingDistance() {
        return this.drivingDistance;
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public double getDrivingTime() {
        return this.drivingTime;
    }

    @Override
    public String getSummary() {
        return this.summary;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getCounter() {
        return counter;
    }

    @Override
    public void start() {
        // The started flag makes repeated start calls do nothing until stop is called.
        if (!started) {
            startTime = new Date();

            drivingDistance = 0.0;
            drivingTime = 0.0;
            counter = 0;
            distance = 0.0f;
            timer = 0;
            registerListeners();
            started = true;
            // Switching to RESUMED tells the listeners and enables every signaler already in the
            // list.
            changeInterfaceState(ExecutorInterfaceState.RESUMED);
            // The 20 ms interval, cast to byte 20, fills the first and last fields of the
            // update-frequency config.
            robotManager.setConfigUpdatesFreq(new BleConfigUpdatesFreq((byte)COORDINATOR_EXECUTION_INTERVAL_MS,
                    (byte)4, (byte)4, (byte)COORDINATOR_EXECUTION_INTERVAL_MS));
            robotManager.enableIMUMeasurements(true);
        }
    }

    @Override
    public void stop() {
        // Calling stop when not started does nothing. stop does not change the interface state, so
        // listeners get no state callback from it.
        if (started) {
            // An all-zero config is sent when the run stops.
            robotManager.setConfigUpdatesFreq(new BleConfigUpdatesFreq((byte)0,
                    (byte)0, (byte)0, (byte)0));
            robotManager.enableIMUMeasurements(false);
            started = false;

            actionScheduler.reset();
            this.resetSignalers();
            unregisterListeners();
            unregisterSignalerListeners();
            unregisterTriggers();
        }
    }

    /**
     * The counter field is stored only for the "counter" variable, but listeners are told about
     * every variable name. For example, ("shield", 3) reaches listeners as SHIELD 3 and leaves
     * counter unchanged.
     */
    @Override
    public void updateCounter(String variable, int value) {
        if (variable.equals(ExtendedExecutionCoordinator.COUNTER_VARIABLE)) {
            counter = value;
        }
        for (ExecutionCoordinatorListener listener : getListeners()) {
            if (listener != null &&
                    listener instanceof ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) {
                // Any name other than "shield" is reported as SCORE.
                Counter counterType = Counter.SCORE;
                if (variable.equals(ExtendedExecutionCoordinator.COUNTER_VARIABLE)) {
                    counterType = Counter.SCORE;
                } else if (variable.equals(ExtendedExecutionCoordinator.SHIELD_VARIABLE)) {
                    counterType = Counter.SHIELD;
                }
                ((ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) listener).
                executorUpdatedCounter(counterType, value);
            }
        }
    }

    public void updateTimer(int timer) {
        this.timer = timer;
        for (ExecutionCoordinatorListener listener : getListeners()) {
            if (listener != null &&
                    listener instanceof ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) {
                ((ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) listener)
                .executorUpdatedTimer(this.timer);
            }
        }
    }

    public void updateDistance(float distance) {
        this.distance = distance;
        for (ExecutionCoordinatorListener listener : getListeners()) {
            if (listener != null &&
                    listener instanceof ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) {
                ((ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) listener).
                        executorUpdatedDistance(this.distance);
            }
        }
    }

    /**
     * Listeners are told before the state field changes, so getInterfaceState called inside a
     * callback still returns the old state.
     */
    public void changeInterfaceState(ExecutorInterfaceState state) {
        for (ExecutionCoordinatorListener listener : getListeners()) {
            if (listener != null) {
                listener.executorInterfaceChanged(state);
            }
        }
        this.state = state;
        // The four stopped and paused states disable the signalers and RESUMED enables them. The
        // default branch matches no current enum value.
        switch (state) {
            case STOPPED:
            case STOPPED_SUCCESS:
            case PAUSED_DISABLED:
            case PAUSED_MOVING:
                enableSignalers(false);
                break;
            case RESUMED:
                enableSignalers(true);
                break;
            default:
                break;
        }
    }

    /**
     * Started maps to executorStartExecutingTrigger and Completed maps to
     * executorStopExecutingTrigger. Other statuses are ignored. An IndexOutOfBoundsException
     * raised in a listener is logged, so it does not reach the trigger.
     */
    @Override
    public void onTriggerStatusChanged(Trigger trigger,
            Trigger.TriggerStatus status) {
        try {
            switch (status) {
                case Started:
                    for (ExecutionCoordinatorListener listener : getListeners()) {
                        if (listener != null &&
                                listener instanceof ExtendedExecutionCoordinatorListener) {
                            ((ExtendedExecutionCoordinatorListener) listener).
                            executorStartExecutingTrigger(trigger);
                        }
                    }
                    break;
                case Completed:
                    for (ExecutionCoordinatorListener listener : getListeners()) {
                        if (listener != null &&
                                listener instanceof ExtendedExecutionCoordinatorListener) {
                            ((ExtendedExecutionCoordinatorListener) listener).
                            executorStopExecutingTrigger(trigger);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            LoggerProvider.getInstance().logException(TAG, e);
        }
    }

    /**
     * The trigger is enabled and reports its status to this coordinator before it joins the group
     * that stop clears.
     */
    public void addTrigger(Trigger trigger) {
        trigger.setEnabled(true);
        trigger.addTriggerStatusListener(this);
        triggers.addTrigger(trigger);
    }

    /**
     * Does nothing here. DefaultExecutionCoordinator overrides it to keep driving statistics.
     */
    @Override
    public void motorStateChanged(RobotManager robotManager, MotorState state) {
    }

    private void unregisterListeners() {
        robotManager.removeRobotListener(this);
    }

    private void registerListeners() {
        robotManager.addRobotListener(this);
    }

    protected List<ExecutionCoordinatorListener> getListeners() {
        return listeners;
    }

    protected void unregisterTriggers() {
        triggers.clearTriggers();
    }

    /**
     * Removes every listener from each signaler, including the joystick listener that
     * DefaultExecutionCoordinator adds on start.
     */
    protected void unregisterSignalerListeners() {
        for (Signaler signaler : this.signalers) {
            if (signaler != null) {
                signaler.clearListeners();
            }
        }
    }

    protected void resetSignalers() {
        for (Signaler signaler : this.signalers) {
            if (signaler != null) {
                signaler.reset();
            }
        }
    }

    protected void enableSignalers(boolean enable) {
        for (Signaler signaler : this.signalers) {
            signaler.setEnable(enable);
            LoggerProvider.getInstance().logDebugging(TAG,
                    (enable ? "signaler enabled: " : "signaler disabled: ") +
                            signaler);
        }
    }
}
