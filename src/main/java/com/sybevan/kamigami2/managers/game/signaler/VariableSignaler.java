/*
 * Ties a signaler to one named variable in a VariableScope. It reads and writes the variable
 * through the scope, and sends listeners each change the scope reports for that name.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.managers.programming.VariableScope;

public class VariableSignaler extends DefaultSignaler implements VariableScope.Updater, VariableScope.Listener {

    private VariableScope _scope;
    private String variable;
    private Boolean usePrevious;

    public VariableSignaler() { }
	
	public VariableSignaler(String variable) {
		this.variable = variable;
	}
	
	public void setVariable(String variableName) {
		variable = variableName;
	}

    public String getVariable() {
        return variable;
    }
	
	/**
	 * Needs setVariableScope to have been called first, since _scope starts as null.
	 */
	Object getVariableValue() {
		return _scope.get(variable);
	}
	
	void setVariableValue(Object value) {
		_scope.set(variable, value);
	}
	
	@Override
	public void setVariableScope(VariableScope scope) {
		_scope = scope;
		// The signaler registers as a scope listener, so its own setVariableValue calls come back
		// through variableUpdated.
		scope.addVariableScopeListener(this);
	}
	
	@Override
	public void variableUpdated(VariableScope scope, String key, Object newValue, Object oldValue) {
            // A null on either side always counts as a change, so null to null also sends.
            if (key.equals(variable) && ((newValue == null || oldValue == null) || !newValue.equals(oldValue))) {
				// While usePrevious is null or false, only the new value is sent; when it is true,
				// an array of the new and old values is sent.
				if (usePrevious == null || !usePrevious) {
					triggerValue(newValue);
				}
				else {
					triggerValue(new Object[] {newValue, oldValue});
				}
			}
	}
}
