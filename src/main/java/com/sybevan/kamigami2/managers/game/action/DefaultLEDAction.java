/*
 * Sets the LED to a stored color when performed; how long the color holds comes from the duration
 * in the timed base.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;

public class DefaultLEDAction extends DefaultTimedAction {
    private LEDColor ledColor;

    @Override
    public String toString() {
        return "DefaultLEDAction{" +
                "ledColor=" + ledColor +
                '}';
    }

    public DefaultLEDAction() {
        super();
        init();
    }

    public DefaultLEDAction(LEDColor ledColor) {
        super();
        init();
        this.ledColor = ledColor;
        // The duration stays at zero, so completion is scheduled without any wait unless a caller
        // sets a different duration later.
        setDuration(0);
    }

    public void setColor(LEDColor ledColor) {
        this.ledColor = ledColor;
    }

    public LEDColor getColor() {
        return this.ledColor;
    }

    @Override
    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                // ledColor is read when the hook runs, not when it is built, so a setColor call
                // made after construction still takes effect.
                scheduler.setLED(ledColor, DefaultLEDAction.this, null);
            }
        });
    }
}
