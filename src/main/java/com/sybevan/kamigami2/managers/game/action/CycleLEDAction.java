package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.robot.models.BleLEDColor;

import java.util.Arrays;
import java.util.List;

/**
 * Each perform lights the LED with the next color from a fixed four-color list and moves an index
 * forward, wrapping back to the first color.
 */
public class CycleLEDAction extends DefaultLEDAction {
    /**
     * Index of the color used by the next perform; the wrap keeps it in the range 0 to 3.
     */
    private int _index;
    private List<BleLEDColor> _ledColors = Arrays.asList(
            new BleLEDColor((byte)255, (byte)0, (byte)0),
            new BleLEDColor((byte)0, (byte)255, (byte)0),
            new BleLEDColor((byte)0, (byte)0, (byte)255),
            new BleLEDColor((byte)255, (byte)255, (byte)255));

    public CycleLEDAction() {
        init();
    }

    private BleLEDColor getLEDColor() {
        return _ledColors.get(_index);
    }

    @Override
    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                // The color is read before the increment, so the first run shows red, the first
                // entry.
                scheduler.setLED(getLEDColor(), CycleLEDAction.this, null);
                _index++;
                // Example: after the fourth color, _index becomes 4, which equals the list size,
                // so it resets to 0.
                if (_index >= _ledColors.size()) {
                    _index = 0;
                }
            }
        });
    }
}
