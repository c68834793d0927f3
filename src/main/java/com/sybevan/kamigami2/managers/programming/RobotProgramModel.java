/*
 * Holds a robot program as parsed from JSON: its name, description, initial action id and the
 * object models for its actions, triggers and signalers. Jackson binds it only through the public
 * getters and setters, so the private maps stay out of the JSON. addObject and removeObject let
 * code add or drop action and trigger models after parsing, keeping an id index alongside the
 * lists.
 */
package com.sybevan.kamigami2.managers.programming;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Field autodetection is off, so a JSON property exists only where a public getter or setter does.
 */
@JsonAutoDetect(
        fieldVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility=JsonAutoDetect.Visibility.PUBLIC_ONLY
)
public class RobotProgramModel {
    private String name;
    private String desc;
    private String initialActionRefId;
    /**
     * The lists start empty, so a JSON document missing a section leaves an empty list for
     * RobotProgram to loop over.
     */
    private Vector<RobotProgramObjectModel> actions = new Vector<RobotProgramObjectModel>();
    private Vector<RobotProgramObjectModel> triggers = new Vector<RobotProgramObjectModel>();
    private Vector<RobotProgramObjectModel> signalers = new Vector<RobotProgramObjectModel>();
    private Map<String, RobotProgramObjectModel> _globalObjects = new HashMap<String, RobotProgramObjectModel>();
    private Map<String, RobotProgramObjectModel> _indexes = new HashMap<String, RobotProgramObjectModel>();

    public RobotProgramModel() {
        // for JSON parser
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The JSON key is initial_action_refid; Jackson applies this name to the setter as well.
     */
    @JsonProperty("initial_action_refid")
    public String getInitialActionRefId() {
        return initialActionRefId;
    }

    public void setInitialActionRefId(String refId) {
        this.initialActionRefId = refId;
    }

    public Vector<RobotProgramObjectModel> getActions() {
        return actions;
    }

    public void setActions(Vector<RobotProgramObjectModel> actions) {
        this.actions = actions;
    }

    public Vector<RobotProgramObjectModel> getTriggers() {
        return triggers;
    }

    public void setTriggers(Vector<RobotProgramObjectModel> triggers) {
        this.triggers = triggers;
    }

    public Vector<RobotProgramObjectModel> getSignalers() {
        return signalers;
    }

    public void setSignalers(Vector<RobotProgramObjectModel> signalers) {
        this.signalers = signalers;
    }

    public boolean addObject(RobotProgramObjectModel objectModel) throws RobotProgramException {
        boolean added = false;
        // An id is required; without one the call throws before anything is added.
        if (objectModel.getId() != null) {
            // Action is checked first, so a class that is both goes only to actions; any other
            // class is not added, and the call returns false.
            if (Action.class.isAssignableFrom(objectModel.getClassType())) {
                actions.add(objectModel);
                added = true;
            } else if (Trigger.class.isAssignableFrom(objectModel.getClassType())) {
                triggers.add(objectModel);
                added = true;
            }
            if (added) {
                // A later model with the same id replaces the earlier one in the index, while both
                // stay in their list.
                _globalObjects.put(objectModel.getId(), objectModel);
            }
        } else {
            throw new RobotProgramException("object must have an id.");
        }
        return added;
    }

    /**
     * Removes by equals from both lists and by id from the index, and returns true even when
     * nothing was present.
     */
    public boolean removeObject(RobotProgramObjectModel objectModel) {
        actions.remove(objectModel);
        triggers.remove(objectModel);
        _globalObjects.remove(objectModel.getId());
        return true;
    }
}
