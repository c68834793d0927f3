/*
 * Turns joystick input into signals. receiveJoystickSignal stores new coordinates and throttle and
 * sends true to listeners, but only when a value changed and at least 40 ms have passed since the
 * last accepted update, or when offset times throttle is zero. variableUpdated watches two scope
 * variables: one turns the signaler on or off, the other overwrites the stored throttle. Either
 * change is then passed to listeners that implement JoystickStateChangedSignalerListener.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.programming.VariableScope;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.sybevan.kamigami2.utils.numbers.FloatUtils;

import java.util.Date;

public class BaseJoystickSignaler extends DefaultSignaler implements JoystickSignaler, VariableScope.Listener {

    private String JOYSTICK_VARIABLE_NAME = "_joystick_";
    private String THROTTLE_VARIABLE_NAME = "_throttle_";

    private Double throttle = 0.0;
    private Date lastTime = new Date();
    private JoystickCoordinates coordinates = new JoystickCoordinates();

    public BaseJoystickSignaler() {
        this.throttle = 0.0;
        setEnable(true);
    }

    @Override
    public void receiveJoystickSignal(JoystickCoordinates coordinates, int throttle) {
        // Nothing happens unless angle, offset or throttle differs from the stored value, as
        // judged by FloatUtils.equal.
        if (!FloatUtils.equal(coordinates.angle, this.coordinates.angle) ||
                !FloatUtils.equal(coordinates.offset, this.coordinates.offset) ||
                !FloatUtils.equal(throttle, this.throttle.doubleValue())) {
            Date currentTime = new Date();
            long delta = currentTime.getTime() - this.lastTime.getTime();
            // A zero product skips both the 40 ms gap and the enabled check, so a stop is always
            // stored. For example, offset 0.5 with throttle 0, arriving 30 ms after the last
            // update, still passes. When disabled, the state is stored but
            // DefaultSignaler.triggerValue sends nothing.
            if ((isEnabled() && delta > 40) || FloatUtils.isZero(coordinates.offset * throttle)) {
                this.coordinates = coordinates;
                this.throttle = new Double(throttle);
                this.triggerValue(true);
                // The gap counts from the last accepted update, not from the last call.
                this.lastTime = new Date();
            }
        }
    }

    @Override
    public JoystickCoordinates getJoystickCoordinates() {
        return coordinates;
    }

    @Override
    public float getThrottle() {
        return this.throttle.floatValue();
    }

    @Override
    public void variableUpdated(VariableScope scope, String name, Object newValue, Object oldValue) {
        boolean handled = false;
        if (name.equals(JOYSTICK_VARIABLE_NAME) && newValue instanceof Number) {
            double d = ((Number) newValue).doubleValue();
            // Any nonzero number enables the signaler and 0 disables it.
            setEnable(d != 0);
            handled = true;
        } else if (name.equals(THROTTLE_VARIABLE_NAME) && newValue instanceof Number) {
            // A throttle set this way skips the rate limit and sends no value, only the
            // state-changed notice below.
            this.throttle = ((Number) newValue).doubleValue();
            handled = true;
        }

        if (handled) {
            for (Object l : getListeners()) {
                if (l instanceof JoystickSignaler.JoystickStateChangedSignalerListener) {
                    JoystickStateChangedSignalerListener jl = (JoystickStateChangedSignalerListener) l;
                    jl.joystickStateChanged(this);
                }
            }
        }
    }
}
