/*
 * Plays through BuildInstructionsActivity as reached from NewRobotActivity, from RobotActivity's
 * resume question, and from the help dialog. WebGameSession helpers start a session with a saved
 * build step, fetch the next started activity and read scripts sent to the WebView. loadPage
 * checks the requested URL and fires onPageFinished, after which the init script is expected; the
 * page's side is driven through the nativeInterface bridge, and back presses are answered through
 * the last evaluateJavascript callback. The tests check when the build step is saved or cleared,
 * and whether the activity finishes or opens RobotActivity.
 */
package com.sybevan.kamigami2.views.game;

import static com.sybevan.kamigami2.views.game.WebGameSession.UUID;
import static com.sybevan.kamigami2.views.game.WebGameSession.next;
import static com.sybevan.kamigami2.views.game.WebGameSession.onBridgeThread;
import static com.sybevan.kamigami2.views.game.WebGameSession.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.utils.javascript.BuildInstructionsJavascriptInterface;
import com.sybevan.kamigami2.views.BuildInstructionsActivity;
import com.sybevan.kamigami2.views.robot.HelpDialogFragment;
import com.sybevan.kamigami2.views.robot.NewRobotActivity;
import com.sybevan.kamigami2.views.robot.RobotActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;

/**
 * The build-instructions page, opened from the three places the app opens it, on the stand-in
 * robot. The page's side is played by calling its nativeInterface and reading the scripts sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildInstructionsActivityTest {

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void newRobotStartsAtSavedStepSavesPagingAndExitsToRobotScreen() throws Exception {
        // start(2, ...) saves build step 2 for the session robot; init's last argument carries it.
        RobotAttributes robot = WebGameSession.start(2, Collections.<String>emptyList());
        Intent intent = new Intent(KamigamiApplication.getApp(), NewRobotActivity.class)
                .putExtra(NewRobotActivity.ROBOT_ACTIVITY_ROBOT, UUID);
        NewRobotActivity newRobot = Robolectric.buildActivity(NewRobotActivity.class, intent).setup().get();
        newRobot.goBackToTop(); // what saving the new robot's details ends with
        // next returns the activity that the given one started, here the instructions screen.
        BuildInstructionsActivity instructions = (BuildInstructionsActivity) next(newRobot);

        WebView webView = loadPage(instructions);
        ShadowWebView page = shadowOf(webView);
        List<String> sent = scripts(webView);
        assertEquals(1, sent.size());
        // init must carry the platform, an empty string, a texts object containing the Next label,
        // the locale and the saved step 2.
        assertTrue(sent.get(0), sent.get(0).matches(
                "init\\('android', '', \\{.*'next-button': 'Next'.*\\}, 'en-US', 2\\)"));

        final BuildInstructionsJavascriptInterface bridge = bridge(page);
        // Paging to index 5 is written to the robot's build step straight away.
        onBridgeThread(() -> bridge.indexChanged(5));
        assertEquals(Integer.valueOf(5), robot.getBuildStep());

        // Back goes to the page first; unhandled, it still stays, as RobotActivity comes next.
        instructions.onBackPressed();
        assertEquals("goBack()", page.getLastEvaluatedJavascript());
        // "false" means the page did not go back, yet the activity still does not finish on this
        // path.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertFalse(instructions.isFinishing());

        // Exiting from the page clears the saved step, finishes, and opens RobotActivity for the
        // same uuid, checked after WebGameSession.idle.
        onBridgeThread(bridge::exit);
        WebGameSession.idle();
        assertNull(robot.getBuildStep());
        assertTrue(instructions.isFinishing());
        Intent robotScreen = shadowOf(instructions).getNextStartedActivity();
        assertEquals(RobotActivity.class.getName(), robotScreen.getComponent().getClassName());
        assertEquals(UUID, robotScreen.getStringExtra(RobotActivity.ROBOT_ACTIVITY_ROBOT));
    }

    @Test
    public void robotScreenResumesUnfinishedInstructionsAndExitCloses() throws Exception {
        RobotAttributes robot = WebGameSession.start(3, Collections.<String>emptyList());
        RobotActivity robotScreen = WebGameSession.robotScreen();
        // With an unfinished step the robot screen asks a question; its positive button opens the
        // instructions.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebGameSession.idle();
        BuildInstructionsActivity instructions = (BuildInstructionsActivity) next(robotScreen);

        WebView webView = loadPage(instructions);
        ShadowWebView page = shadowOf(webView);
        // The page resumes at the saved step 3.
        assertTrue(scripts(webView).get(0).endsWith(", 3)"));

        instructions.onBackPressed();
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true"); // the page went back a step
        // A back the page handled never finishes the activity.
        assertFalse(instructions.isFinishing());

        onBridgeThread(bridge(page)::exit);
        WebGameSession.idle();
        assertNull(robot.getBuildStep());
        assertTrue(instructions.isFinishing());
        // Opened from the robot screen, exit only closes and starts no activity.
        assertNull(shadowOf(instructions).getNextStartedActivity());
    }

    @Test
    public void helpOpensInstructionsFromStartWithoutSavingAndBackCloses() throws Exception {
        // No saved build step here.
        RobotAttributes robot = WebGameSession.start(null, Collections.<String>emptyList());
        RobotActivity robotScreen = WebGameSession.robotScreen();
        robotScreen.findViewById(R.id.help_button).performClick();
        WebGameSession.idle();
        DialogFragment help = (DialogFragment) robotScreen.getSupportFragmentManager().findFragmentByTag(HelpDialogFragment.TAG);
        help.getDialog().findViewById(R.id.how_to_build_button).performClick();
        BuildInstructionsActivity instructions = (BuildInstructionsActivity) next(robotScreen);

        WebView webView = loadPage(instructions);
        ShadowWebView page = shadowOf(webView);
        // Help starts the page at index 0.
        assertTrue(scripts(webView).get(0).endsWith(", 0)"));
        onBridgeThread(() -> bridge(page).indexChanged(4));
        // Paging while opened from help leaves the build step null.
        assertNull(robot.getBuildStep());

        instructions.onBackPressed();
        // Here an unhandled back finishes the activity, unlike the new-robot path.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(instructions.isFinishing());
    }

    /** Checks the page asked for and lets the web view report it loaded. */
    private static WebView loadPage(BuildInstructionsActivity instructions) {
        WebView webView = (WebView) instructions.findViewById(R.id.webView);
        // The page must be the BUILD_INSTRUCTIONS_URL resource; onPageFinished is called by hand
        // so the activity's page-loaded handling runs.
        assertEquals(instructions.getString(R.string.BUILD_INSTRUCTIONS_URL), shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    private static BuildInstructionsJavascriptInterface bridge(ShadowWebView page) {
        // The activity registers its bridge under the name nativeInterface, the one the page
        // calls.
        return (BuildInstructionsJavascriptInterface) page.getJavascriptInterface("nativeInterface");
    }
}
