/*
 * Builds a GameProgramManager for the programming game on the MOCK_ROBOT robot and checks how
 * parseProgram turns a token array into actions. Each known token gets a fresh action, any unknown
 * token makes the result null, and an empty or null array gives an empty list.
 */
package com.sybevan.kamigami2.views.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameProgramManager;
import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.action.DefaultLEDAction;
import com.sybevan.kamigami2.managers.game.action.DefaultMotorAction;
import com.sybevan.kamigami2.models.Data;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * How the programming game reads the page's tokens against programming/catalogue.json.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGameProgramParsingTest {

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void knownTokensBecomeSeparateNamedActionsAndAnyUnknownOneFailsTheProgram() {
        KamigamiApplication app = KamigamiApplication.getApp();
        // commit() writes the MOCK_ROBOT flag before the robot managers are set up on the next
        // line, so they start with the mock robot.
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
        app.initializeRobotManagersWithRobot(new DiscoveredRobot(WebGameSession.UUID, "0", "Kami", 0));
        Game programming = null;
        // Keeps the last game whose id matches the programming id; if none matches, programming
        // stays null and the manager is built with null.
        for (Game game : Data.getInstance().initializeGames()) {
            if (game.getId().equals(app.getString(R.string.GAME_ID_programming))) programming = game;
        }
        GameProgramManager manager = new GameProgramManager(programming, app.getRobotManager(), app.getSoundPlayer(), app.getResourceManager());

        List<Action> actions = manager.parseProgram(new String[] {"forward", "forward", "eyes_red"});
        assertEquals(3, actions.size());
        assertTrue(actions.get(0) instanceof DefaultMotorAction);
        assertTrue(actions.get(2) instanceof DefaultLEDAction);
        // Two "forward" tokens must yield two distinct objects, so changing one step cannot change
        // the other.
        assertNotSame(actions.get(0), actions.get(1)); // each token gets its own clone
        assertEquals("eyes_red", actions.get(2).getName());

        // One unknown token rejects the whole program, even though the "forward" before it is
        // known.
        assertNull(manager.parseProgram(new String[] {"forward", "moonwalk"}));
        assertEquals(0, manager.parseProgram(new String[0]).size()); // the erased program
        assertEquals(0, manager.parseProgram(null).size());
    }
}
