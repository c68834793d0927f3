/*
 * Hosts the web-based programming game for one robot. injectDependencies reads a layout resource
 * and a list of page URLs from the launching intent, with defaults for both. onCreate then adds a
 * WebGameFragment and a ConnectionFragment and passes the first URL to the game fragment.
 * getLayoutRes returns the chosen layout. The fragment's presenter gets its game manager from
 * getOrCreateGameProgramManager, which reuses the application's current manager only when that
 * manager is a GameProgramManager.
 */
package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.OnClick;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.GameProgramManager;
import com.sybevan.kamigami2.views.ConnectionFragment;
import com.sybevan.kamigami2.views.ConnectionFragmentBuilder;

public class WebGameActivity extends BaseGameActivity {

    private static final String TAG = "WebGameActivity";

    /**
     * Intent extra keys: RESOURCE_ID holds a layout id, and PATH_HTML holds a String array of page
     * URLs.
     */
    public static final String RESOURCE_ID = "resourceId";
    public static final String PATH_HTML = "PATH_HTML";

    /**
     * Layout to inflate. It defaults to activity_web_game, and onCreate adds a game fragment only
     * for that layout.
     */
    private int resourceId;

    WebGameFragment gameFragment;
    private String[] urls;

    @Override
    protected void injectDependencies() {
        super.injectDependencies();

        resourceId = getIntent().getIntExtra(RESOURCE_ID, R.layout.activity_web_game);
        urls = getIntent().getStringArrayExtra(PATH_HTML);
        // Without a PATH_HTML extra, the list becomes the single programming-game URL string, so
        // urls is non-null once this method has run.
        if (urls == null) {
            urls = new String[] {getString(R.string.PROGRAMMING_GAME_URL)};
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setEnableFullScreen(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A game fragment is created only when the default layout is in use, and it is placed into
        // game_fragment_container.
        if (resourceId == R.layout.activity_web_game) {
            gameFragment = new WebGameFragmentBuilder(game, robotUUID).build();
            transaction.add(R.id.game_fragment_container, gameFragment);
        }
        // This commit goes through even if the activity state has already been saved, at the cost
        // of the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();

        final ConnectionFragment connectFragment = new ConnectionFragmentBuilder(robotUUID).build();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The connection fragment replaces whatever is in connection_fragment, and this
        // transaction can never be added to the back stack.
        trans.disallowAddToBackStack();
        trans.replace(R.id.connection_fragment, connectFragment);
        trans.commitAllowingStateLoss();

        // Only the first URL is used. loadUrl stores it on the fragment, and the fragment loads it
        // itself once its web view exists.
        if (urls.length > 0) {
            gameFragment.loadUrl(urls[0]);
        }
	}

    @Override
    protected int getLayoutRes() {
        return resourceId;
    }

    /**
     * The exit button goes through onBackPressed, so it behaves exactly like the system back key.
     */
    @OnClick(R.id.exit_button)
    void clickedClose(View clickedView) {
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();

        // This sets the exit animation for the finish that just began.
        overridePendingTransition(R.anim.animate_left_to_right_out, R.anim.animate_left_to_right);
    }

    /**
     * Called from WebGameFragment.createPresenter. When there is no current manager or it has
     * another type, a new GameProgramManager is built from the application's robot manager, sound
     * player and resource manager, and it is registered as the application's current game manager.
     */
    protected GameProgramManager getOrCreateGameProgramManager() {
        GameManager gameManager = getOrCreateGameManager();
        GameProgramManager gameProgramManager;

        KamigamiApplication app = KamigamiApplication.getApp();
        if (gameManager == null || !(gameManager instanceof GameProgramManager)) {
            gameProgramManager = new GameProgramManager(game, app.getRobotManager(), app.getSoundPlayer(), app.getResourceManager());
            app.setCurrentGameManager(gameProgramManager);
        } else {
            gameProgramManager = (GameProgramManager) gameManager;
        }

        return gameProgramManager;
    }
}
