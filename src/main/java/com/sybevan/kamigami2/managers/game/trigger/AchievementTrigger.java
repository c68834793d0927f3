/*
 * Extends VariableTrigger with text and image strings, exposed through getters only.
 */
package com.sybevan.kamigami2.managers.game.trigger;

public class AchievementTrigger extends VariableTrigger
{
    private String text;
    private String image;

    public AchievementTrigger()
    {

    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
