/*
 * Builds, for one class, a name-keyed table of reflective accessors so other code can read or
 * write a property by its string name. The constructor collects every field up the superclass
 * chain, then the one-parameter setX methods and the no-parameter getX methods, and pairs each
 * with the field of the same name. A Setter calls whichever setter method's parameter type accepts
 * the value and otherwise writes the field directly. A Getter calls its getter method when one was
 * found and otherwise reads the field; fields are made accessible so private ones work too.
 */
package com.sybevan.kamigami2.managers.programming;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IntrospectionHelper {

    /**
     * Holds one Setter per field name and one per setter-only name; a field with no setter methods
     * gets a Setter that can only write the field.
     */
    private Map<String, Setter> _setters = new HashMap<String, Setter>();
    /**
     * Only field names get a Getter, so getter(name) returns null for a property that has a setter
     * but no field.
     */
    private Map<String, Getter> _getters = new HashMap<String, Getter>();

    public IntrospectionHelper(Class theClass) {
        // Walks up the hierarchy; a subclass field hides a same-named superclass field.
        Map<String, Field> fields = getAllFields(theClass);
        getSetters(theClass, fields.values());
        Map<String, Method> getters = getGetters(theClass, fields.values());

        // Each field gets a Getter even without a getX method; getters.get then yields null and
        // the Getter falls back to reading the field.
        for (String fieldName : fields.keySet()) {
            _getters.put(fieldName, new Getter(getters.get(fieldName), fields.get(fieldName)));
        }
    }

    private Map<String, Field> getAllFields(Class clazz) {
        Map<String, Field> fields = new HashMap<String, Field>();

        do {
            for (Field field : clazz.getDeclaredFields()) {
                if (!fields.containsKey(field.getName())) {
                    fields.put(field.getName(), field);
                }
            }

            // The walk ends after java.lang.Object, whose superclass is null.
            clazz = clazz.getSuperclass();
        } while (clazz != null);

        return fields;
    }

    private void getSetters(Class clazz, Collection<Field> fields) {
        Map<String, Map<Class, Method>> setters = new HashMap<String, Map<Class, Method>>();

        do {
            for (Method method : clazz.getDeclaredMethods()) {
                // Example: setSpeed(int) yields the name speed; a bare set() and any setter with
                // two or more parameters are ignored.
                if (method.getName().startsWith("set") && method.getName().length() > "set".length() && method.getParameterTypes().length == 1) {
                    String name = method.getName().substring("set".length());
                    name = name.substring(0, 1).toLowerCase() + (name.length() > 1 ? name.substring(1) : "");
                    Map<Class, Method> methods = setters.get(name);
                    if (methods == null) {
                        methods = new HashMap<Class, Method>();
                        setters.put(name, methods);
                    }
                    // Overloads are kept apart by parameter type, so setSpeed(int) and
                    // setSpeed(Integer) both stay available under speed.
                    methods.put(method.getParameterTypes()[0], method);
                }
            }

            clazz = clazz.getSuperclass();
        } while (clazz != null);

        for (Field field : fields) {
            Map<Class, Method> methods = setters.get(field.getName());
            if (methods != null) {
                _setters.put(field.getName(), new Setter(methods, field));
                // Matched names are removed so that the loop below sees only setters with no
                // backing field.
                setters.remove(field.getName());
            } else {
                _setters.put(field.getName(), new Setter(null, field));
            }
        }

        for (String setterName : setters.keySet()) {
            // This Setter has a null field: if none of its methods accepts a value, the fallback
            // to the field throws NullPointerException.
            _setters.put(setterName, new Setter(setters.get(setterName), null));
        }
    }

    private Map<String, Method> getGetters(Class clazz, Collection<Field> fields) {
        Map<String, Method> getters = new HashMap<String, Method>();

        for (Field field : fields) {
            Method method = null;
            Class theClass = clazz;
            // The search stops at the first class, going upward from the given one, that declares
            // the getter, so a subclass override is the one used.
            do {
                try {
                    String name = field.getName();
                    // For "speed" the looked-up name is "getSpeed".
                    method = theClass.getDeclaredMethod("get" + name.substring(0, 1).toUpperCase() + (name.length() > 1 ? name.substring(1) : ""));
                    getters.put(name, method);
                } catch (NoSuchMethodException e) {
                    // not declared here, keep looking in the superclass
                }

                theClass = theClass.getSuperclass();
            } while (theClass != null && method == null);
        }

        return getters;
    }

    public Getter getter(String field) {
        return _getters.get(field);
    }

    public Setter setter(String field) {
        return _setters.get(field);
    }

    /**
     * Shared base that reads and writes the raw field; setAccessible lets private fields be used
     * as well.
     */
    private class IField<T> {

        private Field field;


        IField(Field field) {
            this.field = field;
            if (this.field != null) {
                this.field.setAccessible(true);
            }
        }

        void set(Object obj, T value) throws IllegalAccessException, InvocationTargetException {
            field.set(obj, value);
        }

        T get(Object obj) throws IllegalAccessException, InvocationTargetException {
            return (T)field.get(obj);
        }
    }

    public class Setter<T> extends IField<T> {
        private Map<Class, Method> methods;

        public Setter(Map<Class, Method> methods, Field field) {
            super(field);
            this.methods = methods;
        }

        @Override
        public void set(Object obj, T value) throws IllegalAccessException, InvocationTargetException {
            Method myMethod = null;
            if (methods != null) {
                // When several parameter types accept the value, which one is used depends on
                // HashMap iteration order. Example: for the value Integer 5 and setSpeed(int), int
                // is not assignable from Integer, but the default element of a new int[1] is an
                // Integer, so the int setter is chosen.
                for (Class methodClass : methods.keySet()) {
                    // null needs a non-primitive parameter; a boxed value also matches its
                    // primitive, whose wrapper is the class of a one-element array's default.
                    if (value == null ? !methodClass.isPrimitive() : (methodClass.isAssignableFrom(value.getClass())
                            || methodClass.isPrimitive() && Array.get(Array.newInstance(methodClass, 1), 0).getClass() == value.getClass())) {
                        myMethod = methods.get(methodClass);
                        break;
                    }
                }
            }

            if (myMethod != null) {
                myMethod.invoke(obj, value);
            } else {
                // No setter method matched, so the field is written directly; Field.set unboxes
                // and widens as reflection allows and throws IllegalArgumentException on a type
                // mismatch.
                super.set(obj, value);
            }
        }
    }

    public class Getter<T> extends IField<T> {
        private Method method;

        public Getter(Method method, Field field) {
            super(field);
            this.method = method;
            if (this.method != null) {
                this.method.setAccessible(true);
            }
        }

        /**
         * The value argument is not passed to the zero-argument getter method.
         */
        public T get(Object obj, T value) throws IllegalAccessException, InvocationTargetException {
            // A discovered getX method takes precedence over reading the field.
            if (method != null) {
                return (T)method.invoke(obj);
            }

            return super.get(obj);
        }
    }

}
