/*
 * ActionTrigger for joystick input. generateJoystickTrigger builds a ready-to-use instance that
 * asks the scheduler to drive the robot from the joystick position and throttle each time its
 * signaler emits true.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import android.support.annotation.NonNull;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.action.DefaultAction;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.signaler.JoystickSignaler;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;

public class JoystickTrigger<T extends Comparable<T>> extends ActionTrigger<T> implements Signaler.SignalerListener
{
    public JoystickTrigger() {
        super();
    }

    public JoystickTrigger(@NonNull Action action, @NonNull ActionScheduler actionScheduler)
    {
        super(action, actionScheduler);
    }

    public static JoystickTrigger generateJoystickTrigger(final JoystickSignaler signaler, ActionScheduler actionScheduler) {
        Action action = new DefaultAction();

        // Coordinates and throttle are read from the signaler when the action is performed, not
        // when the signal arrives.
        action.setActionPerform(new Action.ActionPerform() {
            @Override
            public void onPerform(ActionScheduler actionScheduler, Action action) {
                actionScheduler.driveRobot(actionScheduler.getMotorCoordinates(signaler.getJoystickCoordinates(), signaler.getThrottle()));
            }
        });

        JoystickTrigger joystickTrigger = new JoystickTrigger(action, actionScheduler);
        joystickTrigger.setName("Update Joystick");
        joystickTrigger.setTriggerComparison(TriggerComparison.Equal);
        // Equal against true: Boolean is neither a Number nor an Enum, so compare falls through to
        // compareTo. Only a true signal gives 0 and fires.
        joystickTrigger.setValue(true);

        // The trigger is subscribed here, so callers need not register it with the signaler
        // themselves.
        signaler.addListener(joystickTrigger);

        return joystickTrigger;
    }
}
