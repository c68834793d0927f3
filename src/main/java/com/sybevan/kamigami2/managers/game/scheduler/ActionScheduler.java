/*
 * Declares how the game times and runs robot actions. Actions can be run at once, queued for a
 * time or a delay, or cancelled while pending, and each one is reported as Started or Completed to
 * registered listeners. The interface also carries direct commands for the motors, eye LED,
 * infrared and sound. Variants that take an Action and an ActionComplete hand control back through
 * that callback once the command is done.
 */
package com.sybevan.kamigami2.managers.game.scheduler;

import android.support.annotation.RawRes;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;

import java.util.Date;

public interface ActionScheduler {

    /**
     * Status passed to ActionSchedulerListener; the default scheduler reports only Started and
     * Completed.
     */
    enum ActionStatus {
        None,
        Started,
        Completed
    }

    /**
     * Carried with each queued action; the default scheduler keeps the value but orders its queue
     * by time alone.
     */
    enum ActionPriority {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * Each sound names a raw audio resource, which playSound hands to the sound player.
     */
    enum SoundAction {
        TROMBONE(R.raw.sadtrombone),
        WHISTLE(R.raw.whistle),
        LASER(R.raw.laser),
        BUZZ(R.raw.buzz),
        TADA(R.raw.tada),
        DANCE(R.raw.dance),
        DANCE2(R.raw.dance2),
        DANCE3(R.raw.dance3),
        BOOP(R.raw.boop),
        CLUNK(R.raw.clunk),
        SNEAK(R.raw.sneak),
        RUN(R.raw.run),
        CLINK(R.raw.clink),
        CLINK2X(R.raw.clink2x),
        HEAL(R.raw.heal),
        SHIELD(R.raw.shield),
        ATTACK(R.raw.laser2);

        private final int soundResource;

        private SoundAction(@RawRes int soundResource) {
            this.soundResource = soundResource;
        }

        @RawRes
        public int getSoundResource() { return this.soundResource; }
    }

    void reset();
    void setTickInterval(int tickIntervalMS);
    void performAction(Action action, Action.ActionComplete actionComplete);
    void scheduleAction(Action action, Action.ActionComplete actionComplete, Date when, ActionPriority actionPriority) ;
    void scheduleAction(Action action, Action.ActionComplete actionComplete, long delayMs, ActionPriority actionPriority);
    void cancelAction(Action action);

    void informActionPerforming(Action action);
    void informActionCompleted(Action action);

    void driveRobot(float magnitude, int angle);
    void driveRobot(MotorCoordinates motionCoordinates);
    void driveRobot(MotorCoordinates motionCoordinates, Action action, Action.ActionComplete actionComplete);
    void driveRobot(float magnitude, int angle, Action action, Action.ActionComplete actionComplete);

    void setLED(LEDColor ledColor, Action action, Action.ActionComplete actionComplete);
    void sendInfrared(Infrared infrared);
    void playSound(SoundAction soundAction);

    MotorCoordinates getMotorCoordinates(JoystickCoordinates coordinates, float speedFactor);
    void addListener(ActionSchedulerListener listener);
    void removeListener(ActionSchedulerListener listener);

    /**
     * Called for every status change; the execution coordinator uses it to mark program entities
     * as executing or done.
     */
    interface ActionSchedulerListener {
        void actionStatusChanged(Action action, ActionStatus actionStatus, ActionScheduler actionScheduler);
    }
}
