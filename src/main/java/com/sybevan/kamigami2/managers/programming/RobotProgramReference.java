/*
 * Records one cross-reference found while building program objects: the id being referred to and
 * the place where the resolved object belongs. createProgramObject fills these and appends them to
 * the program's reference list.
 */
package com.sybevan.kamigami2.managers.programming;

/**
 * Each of these represents a cross-reference from one program object to another
 */
class RobotProgramReference {
    private String reference;
    private Object referringObject;
    /**
     * Set only for references made from "...Ref" property keys.
     */
    private RobotProgramObjectModel referringObjectModel;
    /**
     * Either a String property name from a "...Ref" key, or an Integer index into a nested objects
     * list.
     */
    private Object referringProperty;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Object getReferringObject() {
        return referringObject;
    }

    public void setReferringObject(Object referringObject) {
        this.referringObject = referringObject;
    }

    public RobotProgramObjectModel getReferringObjectModel() {
        return referringObjectModel;
    }

    public void setReferringObjectModel(RobotProgramObjectModel referringObjectModel) {
        this.referringObjectModel = referringObjectModel;
    }

    public Object getReferringProperty() {
        return referringProperty;
    }

    public void setReferringProperty(Object referringProperty) {
        this.referringProperty = referringProperty;
    }
}
