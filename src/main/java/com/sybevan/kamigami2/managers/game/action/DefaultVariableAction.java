/*
 * Runs as an action that reads one named variable from its VariableScope, works out a new value by
 * the chosen operation, and writes the result back to the scope. Both constructors call init,
 * which installs the perform callback. setVariableScope must be called before the action is
 * performed, because updateVariable reads and writes through that scope.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.programming.VariableScope;

public class DefaultVariableAction extends DefaultAction implements VariableScope.Updater {
    private String variable;
    private Object value;
    /**
     * The no-argument constructor leaves the operation at SET.
     */
    private Operation operation = Operation.SET;
    private Double minimum;
    private VariableScope _variableMap;

    public DefaultVariableAction() {
        this.init();
    }

    public DefaultVariableAction(String variable, Object value, Operation operation) {
        this.init();
        this.variable = variable;
        this.value = value;
        this.operation = operation;
    }

    public void setVariableScope(VariableScope variableScope) {
        this._variableMap = variableScope;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The title "increment" maps to ADD and "set" maps to SET. Any other title sets the operation
     * to null.
     */
    public void setOperation(String title) {
        operation = Operation.operationWithTitle(title);
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                updateVariable();
            }
        });
    }

    private void updateVariable() {
        Object oldValue = _variableMap.get(this.variable);

        // Starting from the old value means a value that cannot be used leaves the variable as it
        // was.
        Object finalValue = oldValue;
        switch (this.operation) {
            case SET:
                finalValue = this.value;
                break;
            case ADD:
                if (this.value instanceof Number) {
                    // The old value is parsed from its string form as a float, and a missing
                    // variable counts as 0. For example, an old value of "3" with an ADD value of
                    // 2 stores 5.0f.
                    float old = oldValue != null ? Float.valueOf(oldValue.toString()) : 0;
                    finalValue = old + ((Number) this.value).floatValue();
                }
                break;
        }

        // Clamps a numeric result to the minimum, when one is set, and stores it as a Double. For
        // example, a result of -2.5 with a minimum of 0 stores 0.0.
        if (finalValue instanceof Number && minimum != null) {
            double min = minimum;
            double f = ((Number) finalValue).doubleValue();
            double newV = Math.max(f, min);
            finalValue = newV;
        }

        _variableMap.set(variable, finalValue);
    }

    public enum Operation {
        ADD("increment"), SET("set");

        String title;

        Operation(String title) {
            this.title = title;
        }

        /**
         * Checks the enum values one by one for an exact title match, and returns null when none
         * matches.
         */
        static Operation operationWithTitle(String title) {
            for (Operation operation : Operation.values()) {
                if (operation.title.equals(title)) {
                    return operation;
                }
            }
            return null;
        }
    }
}
