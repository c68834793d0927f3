/*
 * Triggers on a named variable's value. Each instance owns a VariableSignaler and registers itself
 * with it at construction. setVariable and setVariableScope configure that signaler.
 */
package com.sybevan.kamigami2.managers.game.trigger;

import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.signaler.VariableSignaler;
import com.sybevan.kamigami2.managers.programming.VariableScope;

public class VariableTrigger extends BaseTrigger<Long>
{
    private VariableSignaler variableSignaler;

    /**
     * Uses the no-argument BaseTrigger constructor, so the trigger starts disabled with comparison
     * None.
     */
    public VariableTrigger() {
        super();

        variableSignaler = new VariableSignaler();
        variableSignaler.addListener(this);
    }

    public void setVariable(String name) {
        variableSignaler.setVariable(name);
    }

    public void setVariableScope(VariableScope variableScope) {
        variableSignaler.setVariableScope(variableScope);
    }

    @Override
    public void onSignalTriggered(Signaler signaler, Object object) {
        super.onSignalTriggered(signaler, object);
    }
}
