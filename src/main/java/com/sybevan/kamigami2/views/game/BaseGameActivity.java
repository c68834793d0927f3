package com.sybevan.kamigami2.views.game;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.DefaultGameManager;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.utils.base.BaseExtendedActivity;

/**
 * Base of the game screens: the game and robot come from the launching intent, and the game
 * manager is the application's current one.
 */
public abstract class BaseGameActivity extends BaseExtendedActivity {

    protected Game game;
    protected String robotUUID;

    @Override
    protected void injectDependencies() {
        // Null when the launching intent lacks these extras.
        game = getIntent().getParcelableExtra("GAME_ACTIVITY_GAME");
        robotUUID = getIntent().getStringExtra("GAME_ACTIVITY_ROBOT");
    }

    /**
     * Nothing happens on first creation; subclasses override this method.
     */
    @Override
    protected void onInitialCreate() {

    }

    /**
     * Returns the application's current game manager. The screen that starts a game sets it; when
     * there is none, as after the process was recreated, a DefaultGameManager for this game is
     * made the current one.
     */
    protected GameManager getOrCreateGameManager() {
        KamigamiApplication app = KamigamiApplication.getApp();
        GameManager gameManager = app.getCurrentGameManager();

        // The new manager is built from this screen's game, so game must already be read from the
        // intent.
        if (gameManager == null) {
            gameManager = new DefaultGameManager(game, app.getRobotManager(), app.getSoundPlayer(), app.getResourceManager());
            // Stored in the application, so later calls and other screens get this same manager.
            app.setCurrentGameManager(gameManager);
        }

        return gameManager;
    }
}
