/*
 * Builds RobotPrograms from one JSON template whose signaler class is filled in per test and
 * checks preparing, running and model editing, plus IntrospectionHelper's property access on a
 * small bean hierarchy. program() turns on the MOCK_ROBOT setting, creates the robot managers,
 * makes sure RobotProgram's static class dictionary exists and registers the four classes the
 * template names, then initializes a program on a new scheduler and resets it. The template is
 * written with single quotes, which are turned into double quotes after formatting. Parse's static
 * setup is reset after each test.
 */
package com.sybevan.kamigami2.managers.programming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.parse.ParseReset;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.action.DefaultVariableAction;
import com.sybevan.kamigami2.managers.game.scheduler.DefaultActionScheduler;
import com.sybevan.kamigami2.managers.game.signaler.VariableSignaler;
import com.sybevan.kamigami2.managers.game.trigger.ActionTrigger;
import com.sybevan.kamigami2.managers.game.trigger.VariableTrigger;
import com.sybevan.kamigami2.models.DiscoveredRobot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Programs built from JSON by RobotProgram, on the stand-in robot.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotProgramTest {

    // A trigger that is not an action trigger comes before an action trigger; the action ends the game with success.
    private static final String PROGRAM = "{'initial_action_refid': 'win', 'actions': [{'_class': 'DefaultVariableAction', 'id': 'win', 'variable': '_end_', 'value': 2}],"
            + " 'triggers': [{'_class': 'VariableTrigger', 'variable': 'x'},"
            + " {'_class': 'ActionTrigger', 'signalerClass': '%s', 'exclusive': false, 'actionRef': 'win'}]}";

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void actionTriggerAfterAnotherTriggerKeepsItsModelAndNumericEndTerminates() throws Exception {
        RobotProgram program = program("VariableSignaler");
        program.prepare();
        // The second trigger is the action trigger; its exclusive value of false must survive
        // coming after a non-action trigger.
        assertFalse(((ActionTrigger) new ArrayList<>(program.getTriggers()).get(1)).isExclusive());
        program.execute();
        // The initial action sets _end_ to the number 2, and that alone must terminate the
        // program.
        assertTrue(program.isTerminated());
    }

    @Test
    public void unknownSignalerIsAProgramError() throws Exception {
        RobotProgram program = program("NoSuchSignaler");
        try {
            program.prepare();
            // prepare must throw RobotProgramException naming the signaler; reaching fail() means
            // it didn't.
            fail();
        } catch (RobotProgramException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unknown signaler: NoSuchSignaler"));
        }
    }

    @Test
    public void modelWithIdIsRemovedFromAProgramWhoseTriggersHaveNone() throws Exception {
        RobotProgram.setCurrentProgram(new RobotProgram());
        // A current program is set only while Jackson reads the model and cleared right after.
        RobotProgramModel model = new ObjectMapper().readValue(String.format(PROGRAM, "VariableSignaler").replace('\'', '"'), RobotProgramModel.class);
        RobotProgram.setCurrentProgram(null);
        model.removeObject(model.getActions().get(0));
        assertTrue(model.getActions().isEmpty());
        // Removing the one action empties the action list while both triggers stay, including the
        // ActionTrigger that refers to it.
        assertEquals(2, model.getTriggers().size());
    }

    @Test
    public void helperGoesThroughTheClassOwnGettersAndSetters() throws Exception {
        IntrospectionHelper helper = new IntrospectionHelper(Bean.class);
        Bean bean = new Bean();
        helper.setter("speed").set(bean, 4);
        // The setter writes Bean's own int speed, not Base's String field, and the getter goes
        // through getSpeed, so 4 reads back as 5.
        assertEquals(5, helper.getter("speed").get(bean, null));
        helper.setter("count").set(bean, 3);
        // setCount doubles its argument, so 3 is stored as 6.
        assertEquals(6, bean.count);
        helper.setter("level").set(bean, 7);
        // level has no field, yet its setter exists and writes count directly, giving 7.
        assertEquals(7, bean.count);
        helper.setter("name").set(bean, null);
        // A null passed through setName clears the field that started as "x".
        assertNull(bean.name);
    }

    static class Base {
        String speed;
    }

    static class Bean extends Base {
        int speed;
        int count;
        String name = "x";

        public int getSpeed() { return speed + 1; }
        public void setCount(int count) { this.count = count * 2; }
        public void setLevel(int level) { count = level; }
        public void setName(String name) { this.name = name; }
        public void set(Object value) { }
    }

    /** The program, built on the app's robot manager and a scheduler as the game managers do. */
    private static RobotProgram program(String signaler) throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
        app.initializeRobotManagersWithRobot(new DiscoveredRobot("R-1", "AA:BB:CC:DD:EE:01", "Kami", 0));
        // The dictionary is static, so it is created only if no earlier test in this JVM has done
        // so.
        if (RobotProgram.getClassDictionary() == null) {
            RobotProgram.initializeClassDictionary(new HashMap<String, String>(), "");
        }
        for (Class type : new Class[] {DefaultVariableAction.class, ActionTrigger.class, VariableTrigger.class, VariableSignaler.class}) {
            // Classes are keyed by simple name, the form the template's _class and signalerClass
            // values use.
            RobotProgram.getClassDictionary().put(type.getSimpleName(), type);
        }
        RobotProgram program = new RobotProgram().init(String.format(PROGRAM, signaler).replace('\'', '"'),
                app.getRobotManager(), new DefaultActionScheduler(app.getRobotManager(), app.getSoundPlayer()));
        program.reset();
        return program;
    }
}
