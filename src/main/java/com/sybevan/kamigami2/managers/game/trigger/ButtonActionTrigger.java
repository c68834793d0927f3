/*
 * Fires its action when a signal equals the button number it was built with. For example, button 2
 * stores the value 2, and only a signal of 2 makes compare return 0. The name is the label
 * followed by " button pushed". When no action is given, an empty ActionGroup is used.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.action.ActionGroup;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

import java.util.ArrayList;

public class ButtonActionTrigger extends ActionTrigger<Integer>
{
    private int button;
    @DrawableRes
    private int buttonIcon;
    private String buttonLabel;

    /**
     * This constructor enables the trigger and sets Equal but stores no value, so no signal
     * matches until a value is given.
     */
    public ButtonActionTrigger()
    {
        super();
        init();
    }

    public ButtonActionTrigger(String buttonTriggerText, @DrawableRes int buttonIcon, int button, @NonNull ActionScheduler actionScheduler) {
        this(buttonTriggerText, buttonIcon, button, new ActionGroup(new ArrayList<Action>()), actionScheduler);
    }

    public ButtonActionTrigger(String buttonTriggerText, @DrawableRes int buttonIcon, int button, @NonNull Action action, @NonNull ActionScheduler actionScheduler)
    {
        super(action, actionScheduler);

        init();

        setValue(button);
        setName(buttonTriggerText + " button pushed");
        buttonLabel = buttonTriggerText;
        this.buttonIcon = buttonIcon;
        this.button = button;
    }

    /**
     * With an empty label and icon 0, the name is just " button pushed".
     */
    public ButtonActionTrigger(int button, @NonNull Action action, @NonNull ActionScheduler actionScheduler)
    {
        this("", 0, button, action, actionScheduler);
    }

    private void init()
    {
        setTriggerComparison(TriggerComparison.Equal);

        setEnabled(true);
    }

    public int getButton() {
        return button;
    }

    public int getButtonIcon() {
        return buttonIcon;
    }
}
