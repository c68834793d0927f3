/*
 * Extends the base coordinator with joystick handling and driving statistics. start runs the base
 * start and then builds a new joystick signaler. It registers that signaler with the base signaler
 * list, adds a joystick trigger in a separate trigger group, and forwards joystick changes to
 * extended listeners. Motor-state events add driving time and distance whenever either motor has
 * nonzero power. stop clears both trigger groups through the unregisterTriggers override.
 */
package com.sybevan.kamigami2.managers.game.coordinators;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.signaler.BaseJoystickSignaler;
import com.sybevan.kamigami2.managers.game.signaler.JoystickSignaler;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.trigger.ActionTrigger;
import com.sybevan.kamigami2.managers.game.trigger.ActionTriggerGroup;
import com.sybevan.kamigami2.managers.game.trigger.JoystickTrigger;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.MotorState;

public class DefaultExecutionCoordinator extends BaseExecutionCoordinator
        implements RobotManagerListeners.RobotMotorStateListener, Trigger.TriggerStatusListener {
    private Signaler buttonSignaler;
    private JoystickSignaler joystickSignaler;
    private ActionTriggerGroup joystickTriggers;

    public DefaultExecutionCoordinator(String name, RobotManager robotManager,
            ActionScheduler actionScheduler) {
        super(name, robotManager, actionScheduler);

        this.joystickTriggers = new ActionTriggerGroup(actionScheduler);
    }

    public void start() {
        // Without this guard, initializeJoystick would run again on a second start call, even
        // though super.start ignores that call.
        if (!started) {
            super.start();
            // This runs after super.start, so the RESUMED enable pass there sees the signaler list
            // before this run's joystick signaler is added.
            initializeJoystick();
        }
    }

    protected void initializeJoystick() {
        // Each start makes a new joystick signaler, so the last start's one is dropped first.
        this.signalers.remove(joystickSignaler);
        // On the first start joystickSignaler is null, and removing null from the list removes
        // nothing.
        joystickSignaler = new BaseJoystickSignaler();
        this.signalers.add(joystickSignaler);

        // The trigger goes into joystickTriggers through the private helper, not addTrigger, so it
        // is not explicitly enabled and this coordinator does not listen to its status.
        addJoystickTrigger(JoystickTrigger.generateJoystickTrigger(
                joystickSignaler, actionScheduler));

        joystickSignaler
                .addListener(new JoystickSignaler.JoystickStateChangedSignalerListener() {

                    @Override
                    public void onSignalTriggered(Signaler signaler,
                            Object event) {
                    }

                    @Override
                    public void joystickStateChanged(JoystickSignaler signaler) {
                        // Passes on the enabled flag and throttle as they are when the change is
                        // signalled.
                        changeJoystickState(signaler.isEnabled(),
                                signaler.getThrottle());
                    }
                });
    }

    @Override
    protected void unregisterTriggers() {
        super.unregisterTriggers();
        joystickTriggers.clearTriggers();
    }

    private void changeJoystickState(boolean isJoystickEnabled, float throttle) {
        for (ExecutionCoordinatorListener listener : getListeners()) {
            if (listener != null &&
                    listener instanceof ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) {
                ((ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) listener).
                executorJoystickChanged(isJoystickEnabled, throttle);
            }
        }
    }

    protected void changeButtonState(int button, boolean isButtonPressed) {
        for (ExecutionCoordinatorListener listener : getListeners()) {
            if (listener != null &&
                    listener instanceof ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) {
                ((ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener) listener).
                executorButtonChanged(button, isButtonPressed);
            }
        }
    }

    /**
     * The button signaler is only stored. It is not added to the signalers list, so the base class
     * never enables, resets or clears it.
     */
    public void addButtonSignaler(Signaler buttonSignaler) {
        this.buttonSignaler = buttonSignaler;
    }

    @Override
    public Signaler getButtonSignaler() {
        return this.buttonSignaler;
    }

    @Override
    public JoystickSignaler getJoystickSignaler() {
        return this.joystickSignaler;
    }

    private void addJoystickTrigger(ActionTrigger trigger) {
        joystickTriggers.addTrigger(trigger);
    }

    @Override
    public void motorStateChanged(RobotManager robotManager, MotorState state) {
        updateDrivingStats(state.getLeftPower(), state.getRightPower());
    }

    private void updateDrivingStats(double leftValue, double rightValue) {
        // The statistics grow only while either motor has nonzero power. For example, left 0 and
        // right 0.3 counts, but 0 and 0 is skipped. Each counted event adds the robot manager's
        // current driving time.
        if (leftValue != 0 || rightValue != 0) {
            this.drivingTime += robotManager.getDrivingTime();
            this.drivingDistance += this.robotManager.getDrivingDistance(
                    leftValue, rightValue);
        }
    }
}
