/*
 * Runs one game session screen. It reads the game, the robot UUID and the orientation choice from
 * the launching Intent, sets the requested orientation, and places a GameFragment in
 * R.id.game_fragment. When play ends, the fragment calls finishGame. That method either walks the
 * achievement list one dialog at a time, with nextAchievement and skipAchievements as the dialog's
 * callbacks, or ends at once. Each ending calls finish, after first launching a fresh copy through
 * clickedRestart when restart is set. The empty public methods are hooks that the fragment
 * forwards game-state updates to.
 */
package com.sybevan.kamigami2.views.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.DefaultGameManager;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.sound.SoundPlayer;
import com.sybevan.kamigami2.models.Game;

import java.util.List;

public class GameActivity extends BaseGameActivity implements AchievementDialogFragment.OnClickListener {
    private static final String TAG = GameActivity.class.getName();
    /**
     * Defaults to true, which is also the fallback when the Intent carries no GAME_ORIENTATION
     * extra.
     */
    private boolean isLandscapeSelected = true;

    private String robotUUID;

    /**
     * Index into achievements of the dialog now shown; finishGame resets it to 0.
     */
    private int currentAchievement;
    /**
     * Stays null until finishGame receives a non-empty list; once set, onBackPressed stops routing
     * back presses to the game fragment.
     */
    private List<AchievementTrigger> achievements;
    /**
     * Copied from finishGame's argument and read once the achievement dialogs run out or are
     * skipped.
     */
    private boolean restart;

    @Override
    protected void injectDependencies() {
        game = getIntent().getParcelableExtra("GAME_ACTIVITY_GAME");
        robotUUID = getIntent().getStringExtra("GAME_ACTIVITY_ROBOT");
        isLandscapeSelected = getIntent().getBooleanExtra("GAME_ORIENTATION", isLandscapeSelected);

        getOrCreateGameManager();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_game;
    }

    @Override
    protected void onInitialCreate() {
        // The game and robot UUID are handed to the fragment through its builder as arguments.
        GameFragment gFragment = GameFragmentBuilder.newGameFragment(game, robotUUID);

        // commitAllowingStateLoss lets the commit go ahead even if state was already saved; in
        // that case the change may be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.game_fragment, gFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableFullScreen(true);

        // Only xlarge screens ignore the user's choice, and they always get sensor landscape. On
        // other screens a portrait choice locks portrait. A landscape choice requests sensor
        // landscape only while the device is not already landscape, and no request is made when it
        // already is. Example: a phone held upright with landscape chosen gets
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE, while an xlarge tablet with portrait chosen still
        // gets sensor landscape.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isLandscapeNow = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (!isLandscapeSelected) {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (!isLandscapeNow) {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that the exit plays the left-to-right slide animations.
        overridePendingTransition(R.anim.animate_left_to_right_out, R.anim.animate_left_to_right);
    }

    public void finishGame(List<AchievementTrigger> achievements, boolean restart) {
        // A null or empty list ends the screen straight away. Otherwise the first dialog is shown,
        // and the ending waits for nextAchievement or skipAchievements.
        if (achievements != null && achievements.size() > 0) {
            this.achievements = achievements;
            this.restart = restart;
            currentAchievement = 0;

            setEnableFullScreen(false);
            showAchievement();
        } else if (restart){
            clickedRestart();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void nextAchievement() {
        // Moves past the dialog just closed. Example with three achievements: after the third
        // dialog currentAchievement becomes 3, which is not below 3, so the screen ends,
        // restarting first if restart was set.
        currentAchievement++;
        if (achievements != null && currentAchievement < achievements.size()) {
            showAchievement();
        } else if (restart) {
            clickedRestart();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void skipAchievements() {
        // Ends at once, however many dialogs remain, with the same restart handling as finishGame.
        if (restart) {
            clickedRestart();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Key event handler. Call the same handler on the Fragment
     */
    @Override
    public void onBackPressed() {
        // Redirect the key for the game fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.game_fragment);

        // While no achievements are pending, back asks the game fragment to close through
        // clickedClose. During the achievement dialogs it hides the keyboard and uses the default
        // back handling instead.
        if ((fragment instanceof  GameFragment) && (achievements == null)) {
            GameFragment gameFragment = (GameFragment) fragment;
            gameFragment.clickedClose();
        } else  {
            forceHideKeyboard();
            super.onBackPressed();
        }
    }

    public void clickedRestart() {
        // Launches a fresh GameActivity with the same extras; callers finish this one right after.
        final Intent intent = new Intent(this, GameActivity.class);
        // The orientation is passed on, so a portrait game restarts in portrait.
        intent.putExtra("GAME_ACTIVITY_GAME", game);
        intent.putExtra("GAME_ACTIVITY_ROBOT", robotUUID);
        intent.putExtra("GAME_ORIENTATION", isLandscapeSelected);
        startActivity(intent);

        // Make sure a new game manager is assigned for the next activity
        final KamigamiApplication app = KamigamiApplication.getApp();
        final RobotManager robotManager = app.getRobotManager();
        final SoundPlayer soundPlayer = app.getSoundPlayer();
        final ResourceManager resourceManager = app.getResourceManager();
        // GameFragment.createPresenter reads the application's current game manager, so this new
        // manager is installed there for the restarted screen.
        DefaultGameManager gameManager = new DefaultGameManager(game, robotManager, soundPlayer, resourceManager);
        KamigamiApplication.getApp().setCurrentGameManager(gameManager);
    }

    /**
     * This hook and the three below do nothing here. GameFragment forwards highlight, counter and
     * timer calls to them, and subclasses can override them.
     */
    public void showInstructionHighlighted(String token){
        // This is a hook for children activities to do something with the current instruction being executed.
    }

    public void hideInstructionHighlighted(String token){
        // This is a hook for children activities to do something with the current instruction being executed.
    }

    public void updateCounter(ExtendedExecutionCoordinator.Counter counterName, int value) {
        // This is a hook for children activities to do something with the game state data.
    }

    public void updateTimer(int value) {
        // This is a hook for children activities to do something with the game state data.
    }

    private void showAchievement() {
        AchievementTrigger achievementTrigger = achievements.get(currentAchievement);
        // True unless this is the last entry. With three achievements, index 1 gives 1 < 2, which
        // is true, and index 2 gives false.
        boolean hasMoreAchievements = currentAchievement < (achievements.size() - 1);

        AchievementDialogFragment fragment = AchievementDialogFragmentBuilder.newAchievementDialogFragment(
                achievementTrigger.getImage(),
                hasMoreAchievements,
                achievementTrigger.getText());

        // This activity implements AchievementDialogFragment.OnClickListener, and nextAchievement
        // and skipAchievements are its callbacks.
        fragment.show(getSupportFragmentManager(), TAG);
    }

}
