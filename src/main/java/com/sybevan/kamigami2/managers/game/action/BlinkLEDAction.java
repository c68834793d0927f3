/*
 * Blinks the LED by running four LED steps in order, alternating black and the chosen color, with
 * each step lasting 50 ms.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.robot.models.BleLEDColor;

import java.util.Arrays;

public class BlinkLEDAction extends ActionGroup
{
    private BleLEDColor color;
    private DefaultLEDAction _primaryAction;
    private DefaultLEDAction _secondaryAction;

    public BlinkLEDAction()
    {
        init();
    }

    /**
     * This also runs on every clone, which builds fresh child steps for the copy so that it does
     * not share them with the original.
     */
    @Override
    protected void init()
    {
        _secondaryAction = new DefaultLEDAction(new BleLEDColor((byte)0, (byte)0, (byte)0));
        _secondaryAction.setDuration(50);
        // When init is called from the constructor, color is still null here; setColor fills it in
        // later.
        _primaryAction = new DefaultLEDAction(color);
        _primaryAction.setDuration(50);

        setActions(Arrays.asList((Action)_secondaryAction,(Action)_primaryAction,(Action)_secondaryAction,(Action)_primaryAction));
    }

    public void setColor(BleLEDColor color)
    {
        this.color = color;
        // Updates the existing primary step in place; both list entries point at this one object,
        // so both blinks take the new color.
        _primaryAction.setColor(color);
    }
}
