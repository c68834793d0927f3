package com.sybevan.kamigami2.managers.programming;

/**
 * A wrapped property value; RobotProgramObjectModel.put() stores the value it holds, not the
 * wrapper.
 */
public class RobotProgramGenericValue {

    /**
     * Nothing in this class assigns value, so it starts as null.
     */
    private Object value;

    public Object getValue() {
        return value;
    }
}
