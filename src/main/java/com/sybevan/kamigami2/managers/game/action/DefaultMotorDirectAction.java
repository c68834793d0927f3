/*
 * Drives the two motors directly with separate left and right power. Each setter stores its input
 * and then recomputes one shared BleMotorCoordinates object, which the perform hook hands to the
 * scheduler along with the timed base's completion callback. setPower gives both sides the same
 * value.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.robot.models.BleMotorCoordinates;
import com.sybevan.kamigami2.managers.robot.models.MotorCoordinates;

public class DefaultMotorDirectAction extends DefaultTimedAction {

    /**
     * The setters cast this field to BleMotorCoordinates, so it must be one whenever a setter is
     * called.
     */
    private MotorCoordinates motorCoordinates = new BleMotorCoordinates(0, 0);
    private double power;
    private double leftPower;
    private double rightPower;
    /**
     * Stays null until set; any value other than Backward, null included, drives forward.
     */
    private DefaultMotorAction.MotorDirection direction;

    @SuppressWarnings("unused")
    public DefaultMotorDirectAction() {
        super();
        init();
    }

    public DefaultMotorDirectAction(MotorCoordinates motorCoordinates) {
        super();
        init();
        this.motorCoordinates = motorCoordinates;
    }

    public void setLeftPower(Double leftPower) {
        this.leftPower = leftPower;
        updateValues();
    }

    public void setRightPower(Double rightPower) {
        this.rightPower = rightPower;
        updateValues();
    }

    public void setPower(Double power) {
        this.leftPower = power;
        this.rightPower = power;
        updateValues();
    }

    public void setDirection(DefaultMotorAction.MotorDirection direction) {
        this.direction = direction;
        updateValues();
    }

    public void setDirection(Integer direction) {
        // Codes other than 2 or 3 give null, and updateValues treats null as forward.
        this.direction = DefaultMotorAction.MotorDirection.valueOf(direction);
        updateValues();
    }

    public MotorCoordinates getMotorCoordinates() {
        return motorCoordinates;
    }


    @Override
    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                scheduler.driveRobot(
                        motorCoordinates,
                        DefaultMotorDirectAction.this,
                        _postCompleteAction
                );
            }
        });
    }

    /**
     * Recomputes every coordinate field from the current left power, right power and direction, so
     * the setters can be called in any order.
     */
    private void updateValues() {
        // reference yaw derived from the difference between left and right power
        double angle = 0;
        // The yaw is the gap between the sides divided by twice the stronger side, times 26000.
        // Example: left 0.5 and right 1.0 give 0.5*26000/2 = 6500; the mirror case gives -6500. If
        // both sides are 0, the result is NaN, and the cast turns it into 0.
        if (leftPower < rightPower) {
            angle = (rightPower - leftPower) * 26000 / (2 * rightPower);
        } else {
            angle = - ((leftPower - rightPower) * 26000 / (2 * leftPower));
        }

        ((BleMotorCoordinates) motorCoordinates).left = (float)leftPower * (direction == DefaultMotorAction.MotorDirection.Backward ? -1 : 1);
        ((BleMotorCoordinates) motorCoordinates).right = (float)rightPower * (direction == DefaultMotorAction.MotorDirection.Backward ? -1 : 1);
        ((BleMotorCoordinates) motorCoordinates).refYaw = (short)angle;
        ((BleMotorCoordinates) motorCoordinates).stabilized = true;
    }
}
