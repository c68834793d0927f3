/*
 * Gates BaseTrigger on a two-element array holding a signal and a threshold. The first stored
 * value is checked against the threshold. Only if that check passes is the signal handed on to the
 * usual comparison against the same stored value. Any other payload, or a null threshold, is
 * dropped.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import com.sybevan.kamigami2.managers.game.signaler.Signaler;

public class ThresholdActionTrigger extends ActionTrigger {
    public void onSignalTriggered(Signaler signaler, Object object) {
        Trigger.TriggerComparison comparison = getTriggerComparison();
        Comparable signal = null;
        Comparable threshold;
        boolean triggerIt = false;

        if (object instanceof Object[]) {
            Object[] objects = (Object[])object;

            if (objects.length == 2) {
                signal = (Comparable)objects[0];
                threshold = (Comparable)objects[1];

                if (threshold != null) {
                    // Each case tests compare(storedValue, threshold). With GreaterThan, a stored
                    // 5 and a threshold of 3 give 2, which passes >= 0, and the parent then fires
                    // only for a signal above 5. None and the range and set modes always pass this
                    // gate.
                    switch (comparison) {
                        case GreaterThan:
                            // Each getValue(0) here throws IndexOutOfBoundsException if no value
                            // is stored.
                            if (compare(getValue(0), threshold)>= 0) {
                                triggerIt = true;
                            }
                            break;
                        case GreaterThanOrEqual:
                            if (compare(getValue(0), threshold) > 0) {
                                triggerIt = true;
                            }
                            break;
                        case LessThan:
                            if (compare(getValue(0), threshold) <= 0) {
                                triggerIt = true;
                            }
                            break;
                        case LessThanOrEqual:
                            if (compare(getValue(0), threshold) < 0) {
                                triggerIt = true;
                            }
                            break;
                        case Equal:
                            if (compare(getValue(0), threshold) != 0) {
                                triggerIt = true;
                            }
                            break;
                        default:
                            triggerIt = true;
                    }
                }
            }

            if (triggerIt) {
                super.onSignalTriggered(signaler, signal);
            }
        }
    }
}
