/*
 * Spins the robot in place at a fixed power of 0.5, with direction choosing the sign. The run time
 * comes from the angle at 90 degrees per second. The public Double setters for duration and power
 * are overridden to do nothing, so only setDirection and setAngle change these values through the
 * superclass.
 */
package com.sybevan.kamigami2.managers.game.action;

public class MeasuredSpinMotorAction extends DefaultMotorAction {
    private static final double SPIN_POWER = 0.5;

    private DefaultMotorAction.SpinDirection direction;

    public MeasuredSpinMotorAction() {
        super();
        super.setPower(SPIN_POWER);
        // Until an angle is given, the duration stays at the DURATION_UNKNOWN sentinel.
        super.setDuration(DURATION_UNKNOWN);
    }

    public void setDirection(Integer direction) {
        this.direction = DefaultMotorAction.SpinDirection.valueOf(direction.intValue());
        // The direction's value multiplies the fixed power. For example, a direction value of -1
        // gives a power of -0.5.
        double power = this.direction.value * SPIN_POWER;
        super.setPower(power);
    }

    public void setAngle(Integer angle /* DEG */) {
        this.setAngle(Double.valueOf(angle.doubleValue()));
    }

    @Override
    public void setAngle(Double angle /* DEG */) {
        super.setAngle(angle);
        // Converts degrees to milliseconds at 1000 ms per 90 degrees. For example, 180 degrees
        // gives 2000 ms and 45 degrees gives 500 ms.
        super.setDuration((long) (angle / 90 * 1000));
    }

    @Override
    public void setDuration(Double duration) {}

    @Override
    public void setPower(Double power) {}
}
