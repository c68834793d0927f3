/*
 * Runs robot actions through a RobotManager and a SoundPlayer, using a time-ordered queue of
 * pending callbacks that a periodic tick drains. scheduleAction inserts each task by due time, and
 * each tick removes every task whose time has passed and calls its ActionComplete, which lets the
 * caller go on with its program. Angled drives are finished by IMU updates: the target turn and
 * the starting heading are stored, and once the measured turn comes close enough the motors stop
 * and the turn's callback fires. Nothing ticks until setTickInterval has been called.
 */
package com.sybevan.kamigami2.managers.game.scheduler;

import android.support.annotation.Nullable;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;
import com.sybevan.kamigami2.managers.sound.SoundPlayer;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.sybevan.kamigami2.utils.numbers.FloatUtils;
import com.sybevan.kamigami2.utils.threadpoolexecutor.ExplicitExecutors;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DefaultActionScheduler implements ActionScheduler {

    private static final String TAG = DefaultActionScheduler.class.getSimpleName();
    /**
     * Tolerance in IMU rotation units: a turn counts as done once it is within this much of its
     * target.
     */
    private static final float ROTATION_MARGIN_ERROR = 5f;

    /**
     * Static, so every scheduler instance shares one worker thread for its ticks.
     */
    private static ScheduledExecutorService scheduler = ExplicitExecutors.newSingleThreadScheduledExecutor();

    private final RobotManager robotManager;
    private final SoundPlayer soundPlayer;
    /**
     * Kept sorted by due time, earliest first, and guarded by synchronized(this).
     */
    private List<DefaultActionSchedulerTask> tasks = new ArrayList<>();
    private List<ActionSchedulerListener> listeners = new ArrayList<>();
    /**
     * Time of the most recent tick, or of construction; delays given to scheduleAction are
     * measured from here, not from the moment of the call.
     */
    private Date currentTime = new Date();

    /**
     * Signed turn still wanted for currentMotorAction; zero means no turn is being watched, so IMU
     * updates are ignored.
     */
    private float rotation;
    private float originRotation;
    private Action currentMotorAction;
    private Action.ActionComplete currentMotorActionComplete;

    private ScheduledFuture<?> taskFuture;

    public DefaultActionScheduler(RobotManager robotManager, SoundPlayer soundPlayer) {
        this.robotManager = robotManager;
        this.soundPlayer = soundPlayer;

        this.robotManager.addRobotListener(new RobotManagerListeners.RobotIMUListener() {
            @Override
            public void imuChanged(RobotManager robotManager, IMU imu) {
                updateMotorsForRotation(imu);
            }
        });
    }

    /**
     * Set interval to run the scheduler
     * @param tickIntervalMS time interval (in milliseconds)
     */
    @Override
    public void setTickInterval(int tickIntervalMS) {
        // Replaces any running tick so each scheduler has one periodic task; cancel(true) may
        // interrupt a tick in progress.
        if (taskFuture != null) {
            taskFuture.cancel(true);
        }

        // The first tick runs at once and then every tickIntervalMS; with scheduleAtFixedRate a
        // slow tick delays later ones rather than overlapping them.
        taskFuture = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                performActions();
            }
        }, 0, tickIntervalMS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void reset() {
        // Pending tasks are dropped without their callbacks being called, and the motors are
        // stopped.
        synchronized (this) {
            tasks.clear();
            this.driveRobot(0, 0);
        }
    }

    /**
     * Performs a single action.
     * @param action Action to perform
     * @param actionComplete Callback when complete
     */
    @Override
    public void performAction(Action action, final Action.ActionComplete actionComplete) {
        // Started is reported before perform, so an action that completes synchronously still
        // reports Completed last.
        informActionPerforming(action);
        action.perform(this, actionComplete);
    }

    /**
     * Schedules an action to be performed at a specific time
     * @param action Action to perform
     * @param when When to do it
     */
    @Override
    public void scheduleAction(Action action, final Action.ActionComplete actionComplete, Date when, ActionPriority actionPriority) {
        DefaultActionSchedulerTask task = new DefaultActionSchedulerTask(action, actionComplete, when, actionPriority);
        // Linear search for the first task due strictly later; because equal times are skipped,
        // tasks due at the same moment run in the order they were scheduled, whatever their
        // priority.
        int i = 0;
        synchronized (this) {
            // Go through the list and get the proper insert position
            while (i < tasks.size() && tasks.get(i).compareTo(task) <= 0) {
                i++;
            }
            tasks.add(i, task);
        }
    }

    /**
     *  Schedules an action to be performed after a certain delay
     * @param action Action to perform
     * @param delayMs Time from now (in ms) to perform action
     */
    @Override
    public void scheduleAction(Action action, final Action.ActionComplete actionComplete, long delayMs, ActionPriority actionPriority) {
        // Example: if the last tick ran at 1000 ms and delayMs is 250, the task is due at 1250
        // even when this is called at 1040; it runs on the first tick whose clock is past 1250.
        Date when = new Date();
        when.setTime(currentTime.getTime() + delayMs);
        scheduleAction(action, actionComplete, when, actionPriority);
    }

    /**
     * Cancels an action that is pending to be performed.
     * @param action Action to cancel
     */
    @Override
    public void cancelAction(Action action) {
        synchronized (this) {
            int idx = 0;
            int foundIdx = -1;
            // Scans the whole list and compares actions by identity, so if one action is queued
            // more than once, only the last matching entry is removed.
            for (DefaultActionSchedulerTask task: tasks) {
                if (task.action == action) {
                    foundIdx = idx;
                }
                idx++;
            }
            if (foundIdx != -1) {
                tasks.remove(foundIdx);
            }
        }
    }

    @Override
    public void informActionPerforming(Action action) {
        updateListeners(action, ActionStatus.Started);
    }

    @Override
    public void informActionCompleted(Action action) {
        // Stopping comes first, so when this was the driving action the robot is already stopped
        // by the time listeners hear Completed.
        ensureMotorStopped(action);
        updateListeners(action, ActionStatus.Completed);
    }

    private void ensureMotorStopped(Action action){
        // Only the action that last took the motors can stop them, so completing an unrelated
        // action leaves a newer drive running.
        if (currentMotorAction == action) {
            // Force a stop
            this.driveRobot(0, 0);
            currentMotorAction = null;
            rotation = 0;
        }
    }

    private void updateMotorsForRotation(IMU imu){
        if (currentMotorAction == null || FloatUtils.isZero(rotation)) return;

        // Looks 0.1 s ahead using the angular rate. Example: target -90, origin heading 10,
        // current heading -70 and rate -60 give -6, so newRotation is -70-6-10 = -86; since |-86|
        // >= 90-5 = 85, the turn ends.
        float timeDeltaS = 0.1f;
        float rotationZ = imu.getAngularRate().getZ() * timeDeltaS;
        float newRotation = imu.getRotation().getZ() + rotationZ - originRotation;

        if (Math.abs(newRotation) >= Math.abs(rotation) - ROTATION_MARGIN_ERROR) {// Rotation
            // Held locally because ensureMotorStopped clears currentMotorAction before the
            // callback is called.
            Action completedAction = currentMotorAction;
            ensureMotorStopped(completedAction);

            if (currentMotorActionComplete != null) {
                currentMotorActionComplete.onComplete(this, completedAction);
            }
        }
    }

    private void updateListeners(Action action, ActionStatus actionStatus) {
        for (ActionSchedulerListener listener : listeners) {
            listener.actionStatusChanged(action, actionStatus, this);
        }
    }

    @Override
    public void addListener(ActionSchedulerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ActionSchedulerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Internal method to perform actions that are due
     */
    private void performActions() {
        // Due tasks are gathered under the lock and their callbacks run afterwards, so a callback
        // that schedules or cancels another action does not change tasks during the iteration.
        List<DefaultActionSchedulerTask> actions = new ArrayList<>();
        Date d = new Date();

        synchronized (this) {
            Iterator<DefaultActionSchedulerTask> it = tasks.iterator();
            while (it.hasNext()) {
                DefaultActionSchedulerTask task = it.next();
                if (task == null) continue;
                // Strict comparison: a task due exactly at the tick's time waits for the next
                // tick.
                if (task.getWhen().before(d)) {
                    actions.add(task);
                    it.remove();
                }
            }
            currentTime = new Date();
        }


        for (DefaultActionSchedulerTask performTask : actions) {
            // Queued tasks only have their ActionComplete called; the action itself is not
            // performed here and no listener status is sent.
            if (performTask.getActionComplete() != null) {
                performTask.getActionComplete().onComplete(this, performTask.action);
            }
        }
    }

    @Override
    public void driveRobot(float magnitude, int angle) {
        MotorCoordinates motorCoordinates = robotManager.getMotorCoordinates(magnitude, angle);
        driveRobot(motorCoordinates);
    }

    @Override
    public void driveRobot(MotorCoordinates motorCoordinates) {
        // Null coordinates from the robot manager are ignored and nothing is sent.
        if (motorCoordinates != null){
            robotManager.driveRobotMotors(motorCoordinates);
        }
    }

    @Override
    public void driveRobot(@Nullable MotorCoordinates motionCoordinates, Action action, Action.ActionComplete actionComplete) {
        if (motionCoordinates != null){
            // Setting rotation to zero keeps the IMU from watching this drive; the callback fires
            // right away, and not at all when the coordinates are null.
            currentMotorAction = action;
            rotation = 0;
            driveRobot(motionCoordinates);
            if (actionComplete != null) {
                actionComplete.onComplete(this, action);
            }
        }
    }

    @Override
    public void driveRobot(float magnitude, int angle, Action action, Action.ActionComplete actionComplete) {
        currentMotorAction = action;
        // The sign flips for a backward drive. Example: angle 90 gives a target of -90 when
        // driving forward and 90 when magnitude is negative.
        rotation = -angle*(magnitude < 0? -1 : 1);
        originRotation = robotManager.getRotation().getZ();

        currentMotorActionComplete = actionComplete;

        this.driveRobot(magnitude, angle);

        // A straight drive (angle 0) completes at once; any other angle leaves rotation non-zero,
        // so completion waits for updateMotorsForRotation.
        if (angle == 0 && currentMotorActionComplete != null) {
            currentMotorActionComplete.onComplete(this, action);
        }
    }

    //=================================================================
    // LEDs
    //=================================================================

    @Override
    public void setLED(LEDColor ledColor, Action action, Action.ActionComplete actionComplete) {
        robotManager.setRobotEyeColor(ledColor);

        // The LED change counts as complete as soon as it is sent.
        if (actionComplete != null) {
            actionComplete.onComplete(this, action);
        }
    }

    //=================================================================
    // Infrared
    //=================================================================
    @Override
    public void sendInfrared(Infrared infrared) {
        robotManager.sendInfrared(infrared);
    }

    //=================================================================
    // Sound
    //=================================================================
    @Override
    public void playSound(SoundAction soundAction) {
        this.soundPlayer.play(soundAction.getSoundResource());
    }

    //=================================================================
    // Transitive
    //=================================================================
    @Override
    public MotorCoordinates getMotorCoordinates(JoystickCoordinates coordinates, float movementDecreaseFactor) {
        // The factor is passed on as an int, so any fractional part is dropped: 2.7 becomes 2.
        return robotManager.getMotorCoordinates(coordinates, (int)movementDecreaseFactor);
    }

    /**
     * Orders by due time only; the priority is stored but takes no part in compareTo.
     */
    private static class DefaultActionSchedulerTask implements Comparable<DefaultActionSchedulerTask> {

        private Date when;
        private Action action;
        private Action.ActionComplete actionComplete;
        private ActionScheduler.ActionPriority actionPriority;

        public DefaultActionSchedulerTask(Action action, Action.ActionComplete actionComplete, Date when, ActionPriority actionPriority) {
            this.action = action;
            this.actionComplete = actionComplete;
            this.when = when;
            this.actionPriority = actionPriority;
        }

        public Date getWhen() {
            return when;
        }

        public Action getAction() {
            return action;
        }

        public ActionScheduler.ActionPriority getActionPriority() { return actionPriority; }

        public Action.ActionComplete getActionComplete() {
            return actionComplete;
        }

        @Override
        public int compareTo(DefaultActionSchedulerTask another) {
            return when.compareTo(another.when);
        }
    }
}
