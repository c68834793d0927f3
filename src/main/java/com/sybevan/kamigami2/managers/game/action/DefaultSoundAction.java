/*
 * Plays the sound given by an ActionScheduler.SoundAction constant when performed, with timing
 * handled by the timed base.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;

public class DefaultSoundAction extends DefaultTimedAction {
    private ActionScheduler.SoundAction sound;

    @SuppressWarnings("unused")
    public DefaultSoundAction() {
        super();
        init();
    }

    public DefaultSoundAction(ActionScheduler.SoundAction sound) {
        super();
        init();
        this.sound = sound;
    }

    public ActionScheduler.SoundAction getSound() { return this.sound; }

    public void setResource(String soundName) {
        // The name must match a constant exactly: an unknown name throws IllegalArgumentException
        // and null throws NullPointerException.
        sound = ActionScheduler.SoundAction.valueOf(soundName);
    }


    @Override
    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                // sound is read at perform time, so a setResource call made after construction
                // still applies.
                scheduler.playSound(sound);
            }
        });
    }
}
