/*
 * Sets a property on an object by reflection when the action is performed. The perform callback
 * looks up the IntrospectionHelper registered for the object's runtime class in
 * RobotProgramObjectModel's class map. It then takes that helper's setter for the property name
 * and calls it with the stored value. Access and invocation failures are logged instead of being
 * passed on.
 */
package com.sybevan.kamigami2.managers.game.action;

import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.programming.IntrospectionHelper;
import com.sybevan.kamigami2.managers.programming.RobotProgramObjectModel;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Action that sets property on an object.
 */
public class UpdateAction extends DefaultAction {
    private Object object;
    private Object property;
    private Object value;
    private String TAG = UpdateAction.class.getSimpleName();

    public UpdateAction() {
        this.init();
    }

    @Override
    protected void init() {
        setActionPerform(new ActionPerform() {
            @Override
            public void onPerform(ActionScheduler scheduler, Action action) {
                // The lookup is keyed by the exact runtime class of the target object.
                IntrospectionHelper helper = RobotProgramObjectModel.getClassInfoMap()
                        .get(object.getClass());
                try {
                    // The property must be a String, because it is cast to one to pick the setter
                    // by name.
                    helper.setter((String) property).set(object, value);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    LoggerProvider.getInstance().logException(TAG, e);
                }
            }
        });
    }
}
