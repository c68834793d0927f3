/*
 * Drives the two motors in opposite directions with a chosen power and direction. Each setter
 * recomputes one shared motor-coordinates object. When performed, the action passes that object,
 * itself and _postCompleteAction to scheduler.driveRobot.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.robot.models.BleMotorCoordinates;

public class SpinMotorDirectAction extends DefaultTimedAction {

    private DefaultMotorAction.SpinDirection direction;
    private double power;
    /**
     * One coordinates instance is changed in place by updateValues and passed to the scheduler on
     * every perform.
     */
    private BleMotorCoordinates _motorCoordinates = new BleMotorCoordinates(0.0f, 0);

    public SpinMotorDirectAction() {
        this.init();
    }

    public void setDirection(DefaultMotorAction.SpinDirection direction) {
        this.direction = direction;
        this.updateValues();
    }

    public void setDirection(Integer direction) {
        this.direction = DefaultMotorAction.SpinDirection.valueOf(direction.intValue());
        this.updateValues();
    }

    /**
     * updateValues reads direction.value, so a direction must be set before setPower is called.
     */
    public void setPower(double power) {
        this.power = power;
        this.updateValues();
    }

    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                scheduler.driveRobot(_motorCoordinates, SpinMotorDirectAction.this, _postCompleteAction);
            }
        });
    }

    private void updateValues() {
        // Left gets +power times the direction value and right gets -power times it. For example,
        // power 0.5 with a value of 1 gives left 0.5 and right -0.5.
        _motorCoordinates.left = (float) power * direction.value;
        _motorCoordinates.right = (float) -power * direction.value;
    }
}
