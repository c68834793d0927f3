/*
 * Keeps program variables in a map and notifies registered listeners after each set, passing the
 * new and previous value. Updater lets created program objects receive the scope.
 */
package com.sybevan.kamigami2.managers.programming;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VariableScope {

    private Map<String, Object> _variables = new HashMap<String, Object>();

    private List<Listener> _listeners = new Vector<Listener>();

    public void addVariableScopeListener(Listener listener) {
        // Adding the same listener twice has no effect.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeVariableScopeListener(Listener listener) {
        _listeners.remove(listener);
    }

    public Object get(String key) {
        return _variables.get(key);
    }

    public void set(String key, Object value) {
        Object oldValue = _variables.get(key);
        _variables.put(key, value);

        // Iterates over a snapshot, so listeners may add or remove listeners during notification.
        // After each call the value is re-read, so later listeners see a change an earlier one
        // made.
        for (Listener listener : new ArrayList<Listener>(_listeners)) {
            listener.variableUpdated(this, key, value, oldValue);
            // Update the variable value in case listeners have changed it
            value = _variables.get(key);
        }
    }

    /**
     * Clears the variables without notifying listeners.
     */
    public void reset() {
        _variables.clear();
    }

    public interface Listener {

        void variableUpdated(VariableScope scope, String key, Object value, Object oldValue);
    }

    public interface Updater {

        void setVariableScope(VariableScope scope);
    }
}
