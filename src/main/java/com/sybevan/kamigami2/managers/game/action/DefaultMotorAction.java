/*
 * Drives the robot with a power and an angle when performed, handing the timed base's
 * _postCompleteAction to driveRobot as its completion callback. The setters take Double values and
 * narrow them: power becomes a float and angle is truncated to an int, so 45.9 becomes 45. Two
 * nested enums map integer codes to directions.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

public class DefaultMotorAction extends DefaultTimedAction
{
    private float power;
    private int angle;

    @SuppressWarnings("unused")
    public DefaultMotorAction() {
        super();
        init();
    }

    public DefaultMotorAction(float power, int angle) {
        super();
        init();
        this.power = power;
        this.angle = angle;
    }

    public String toString() {
        return "DefaultMotorAction{" + "power=" + this.power + ", angle=" + this.angle + "}";
    }

    public void setPower(Double power) {
        // A null argument throws a NullPointerException when it is unboxed.
        this.power = power.floatValue();
    }
    public float getPower() {
        return this.power;
    }

    public void setAngle(Double angle) {
        this.angle = angle.intValue();
    }
    public float getAngle() {
        return this.angle;
    }


    @Override
    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                // _postCompleteAction is read when the hook runs; for an open-ended duration it is
                // by then the wrapper that the timed base installed just before calling the hook.
                scheduler.driveRobot(
                        power,
                        angle,
                        DefaultMotorAction.this,
                        _postCompleteAction
                );
            }
        });
    }

    /**
     * Left maps to -1 and Right maps to 1.
     */
    public enum SpinDirection
    {
        Left(-1),
        Right(1);

        int value;

        /**
         * This overload takes an int, unlike the built-in valueOf(String); any code other than -1
         * or 1, such as 0, gives null.
         */
        static SpinDirection valueOf(int value) {
            switch(value) {
                case -1:
                    return Left;
                case 1:
                    return Right;
                default:
                    return null;
            }
        }

        SpinDirection(int value)
        {
            this.value = value;
        }
    }

    /**
     * Only codes 2 and 3 map, to Backward and Forward, which match their ordinals; 0, 1 and every
     * other code give null rather than None or None1.
     */
    public enum MotorDirection
    {
        None,
        None1,
        Backward,
        Forward;

        static MotorDirection valueOf(int value) {
            switch(value) {
                case 2:
                    return Backward;
                case 3:
                    return Forward;
                default:
                    return null;
            }
        }
    }
}
