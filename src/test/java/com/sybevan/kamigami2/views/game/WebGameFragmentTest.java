/*
 * Opens the programming game through RobotActivity's options list and plays the page's side. It
 * calls the GameJavascriptInterface registered as "nativeInterface" on the bridge thread through
 * onBridgeThread, and collects the apiWeb scripts evaluated in the WebView into sent.
 * openGameScreen sets webView. openProgrammingGame builds on it by firing onPageFinished and
 * taking bridge. Runs and saves finish on other threads, so tests poll sent with awaitScript and
 * the robot's program with awaitProgram.
 */
package com.sybevan.kamigami2.views.game;

import static com.sybevan.kamigami2.views.game.WebGameSession.onBridgeThread;
import static com.sybevan.kamigami2.views.game.WebGameSession.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.robot.MockRobotManager;
import com.sybevan.kamigami2.managers.robot.models.LEDColor;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.utils.javascript.GameJavascriptInterface;
import com.sybevan.kamigami2.views.robot.RobotActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The programming game, opened from the robot screen's programming entry, on the stand-in robot.
 * The page's side is played by calling its nativeInterface and reading the scripts it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGameFragmentTest {

    private WebView webView;
    private GameJavascriptInterface bridge;
    /**
     * Scripts gathered so far, in the order they were read from the WebView.
     */
    private final List<String> sent = new ArrayList<>();

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void savedProgramIsLoadedAndARunReachesTheRobotAndIsReported() throws Exception {
        RobotAttributes robot = WebGameSession.start(null, Arrays.asList("eyes_red", "wait"));
        EyesRecorder eyes = new EyesRecorder();
        // Replaces the application's robot manager, so run actions reach EyesRecorder.
        ReflectionHelpers.setField(KamigamiApplication.getApp(), "robotManager", eyes);
        openProgrammingGame();

        assertEquals(View.VISIBLE, webView.getVisibility());
        // The page is initialized with this strings file, Base64-encoded without line breaks, then
        // loaded with the saved program.
        String strings = KamigamiApplication.getApp().getResourceManager().loadFile("html/games/programming/data/webui_strings_en.json");
        assertEquals(Arrays.asList(
                "apiWeb.initialize('android', '" + Base64.encodeToString(strings.getBytes(), Base64.NO_WRAP) + "')",
                "apiWeb.loadProgram(['eyes_red', 'wait'])"), sent);
        // Cleared so the assertions below see only the run's scripts.
        sent.clear();

        onBridgeThread(() -> bridge.runProgram(new String[] {"eyes_blue", "eyes_green"}));
        awaitScript("apiWeb.programEnded()");
        // The page's two actions, then GameProgramManager's closing action (index 2) and the end.
        assertEquals(Arrays.asList("apiWeb.programStarted()", "apiWeb.actionStarted(0)",
                "apiWeb.actionStarted(1)", "apiWeb.actionStarted(2)"), sent.subList(0, 4));
        // The colours come from the page's program passed to runProgram, in order, not from the
        // saved one.
        assertEquals(Arrays.asList("0 0 -1", "0 -1 0"), eyes.colors);
        assertEquals(Arrays.asList("eyes_red", "wait"), robot.getProgram()); // run, not saved
    }

    @Test
    public void thirtyRunsInARowEachEnd() throws Exception {
        // An empty saved program, so every run comes only from runProgram.
        WebGameSession.start(null, Collections.<String>emptyList());
        openProgrammingGame();
        for (int run = 0; run < 30; run++) {
            // Cleared at the start of each run, so the count below covers one run only.
            sent.clear();
            onBridgeThread(() -> bridge.runProgram(new String[] {"eyes_blue"}));
            awaitScript("apiWeb.programEnded()");
            // A moment for the game to be left, as between a user's taps; the end is told once.
            Thread.sleep(50);
            // Picks up any script that arrives after the end, so a second programEnded would be
            // counted.
            sent.addAll(scripts(webView));
            assertEquals(1, Collections.frequency(sent, "apiWeb.programEnded()"));
        }
    }

    @Test
    public void stopSaveAndConfirmedClear() throws Exception {
        RobotAttributes robot = WebGameSession.start(null, Collections.<String>emptyList());
        openProgrammingGame();
        sent.clear();

        onBridgeThread(() -> bridge.runProgram(new String[] {"wait", "wait"}));
        // Stopping after the first action has started ensures the run is interrupted mid-program.
        awaitScript("apiWeb.actionStarted(0)");
        onBridgeThread(bridge::stopProgram);
        // A stopped run still reports programEnded.
        awaitScript("apiWeb.programEnded()");

        onBridgeThread(() -> bridge.saveProgram(new String[] {"forward", "tada"}));
        // Saving goes through the data store, so the program is polled rather than read at once.
        awaitProgram(robot, Arrays.asList("forward", "tada"));

        onBridgeThread(bridge::clearProgram);
        // Lets the confirmation dialog be shown before it is read.
        WebGameSession.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(webView.getContext().getString(R.string.programming_game_clear_warning), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once confirmed, the page is reloaded with an empty program and the saved program is
        // emptied.
        awaitScript("apiWeb.loadProgram([])");
        awaitProgram(robot, Collections.<String>emptyList());
    }

    @Test
    public void savedProgramThatNoLongerParsesGetsTheLoadErrorDialog() throws Exception {
        // The second saved entry is expected to fail parsing, as the test's name says.
        RobotAttributes robot = WebGameSession.start(null, Arrays.asList("forward", "moonwalk"));
        WebGameActivity game = openProgrammingGame();
        // Only initialize was sent; the load was refused.
        assertEquals(1, sent.size()); // initialize only

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.programming_game_load_error), shadowOf(error).getMessage());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // erase
        awaitScript("apiWeb.loadProgram([])");
        awaitProgram(robot, Collections.<String>emptyList());
    }

    @Test
    public void leavingBeforeThePageLoadsClosesTheLoadingDialogAndDropsThePagesDialogs() throws Exception {
        WebGameSession.start(null, Collections.<String>emptyList());
        // The page is never reported loaded here, so the loading dialog stays up.
        ActivityController<WebGameActivity> game = openGameScreen();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Fetched directly, because openProgrammingGame, which sets bridge, is not used.
        GameJavascriptInterface page = (GameJavascriptInterface) shadowOf(webView).getJavascriptInterface("nativeInterface");
        // Page calls that would open dialogs, made before the activity goes away.
        onBridgeThread(() -> {
            page.showDialog("Hi");
            page.clearProgram();
            page.reportError("Oops");
        });
        game.pause().stop().destroy();
        WebGameSession.idle();
        assertFalse(loading.isShowing());
        // The latest dialog is still the loading one, so none of the page's calls opened another.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    /** Taps the robot screen's programming entry and lets the page report it loaded. */
    private WebGameActivity openProgrammingGame() throws Exception {
        WebGameActivity game = openGameScreen().get();
        String url = shadowOf(webView).getLastLoadedUrl();
        // Reports the page as loaded for the URL last loaded, which triggers initialize and
        // loadProgram.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        sent.addAll(scripts(webView));
        bridge = (GameJavascriptInterface) shadowOf(webView).getJavascriptInterface("nativeInterface");
        return game;
    }

    /** Taps the robot screen's programming entry; the page has not loaded yet. */
    private ActivityController<WebGameActivity> openGameScreen() throws Exception {
        RobotActivity robotScreen = WebGameSession.robotScreen();
        RecyclerView options = (RecyclerView) robotScreen.findViewById(R.id.options_recycler_view);
        // Finds the programming entry's position from the ids array rather than relying on a fixed
        // index.
        List<String> ids = Arrays.asList(robotScreen.getResources().getStringArray(R.array.GAME_IDS_robot_options));
        options.findViewHolderForAdapterPosition(ids.indexOf(robotScreen.getString(R.string.GAME_ID_programming))).itemView.performClick();
        ActivityController<WebGameActivity> game = Robolectric.buildActivity(WebGameActivity.class,
                shadowOf(robotScreen).getNextStartedActivity()).setup();

        // The WebView lives in the activity's gameFragment, so the fragment view must exist after
        // setup.
        webView = (WebView) game.get().gameFragment.getView().findViewById(R.id.webView);
        assertEquals(game.get().getString(R.string.PROGRAMMING_GAME_URL), shadowOf(webView).getLastLoadedUrl());
        // The WebView stays invisible until the page is reported loaded.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        return game;
    }

    private void awaitScript(String script) throws InterruptedException {
        // Polls for up to 500 × 10 ms, about 5 s, adding new scripts on each pass.
        for (int i = 0; i < 500 && !sent.contains(script); i++) {
            Thread.sleep(10);
            sent.addAll(scripts(webView));
        }
        // The failure message lists everything received, to show what arrived instead.
        if (!sent.contains(script)) fail("no " + script + " in " + sent);
    }

    /** The data store saves on Parse's threads. */
    private static void awaitProgram(RobotAttributes robot, List<String> program) throws InterruptedException {
        for (int i = 0; i < 500 && !program.equals(robot.getProgram()); i++) {
            Thread.sleep(10);
            // Idles the main looper between polls, so work posted by the save can run.
            WebGameSession.idle();
        }
        assertEquals(program, robot.getProgram());
    }

    /** The stand-in robot, noting the eye colours it is given. */
    private static class EyesRecorder extends MockRobotManager {
        /**
         * Synchronized, since eye colours are set from the run's thread while the test thread
         * reads them.
         */
        final List<String> colors = Collections.synchronizedList(new ArrayList<String>());

        EyesRecorder() {
            super("0");
        }

        @Override
        public void setRobotEyeColor(LEDColor color) {
            // Each colour is recorded as "red green blue" in the order it was set.
            colors.add(color.getRed() + " " + color.getGreen() + " " + color.getBlue());
        }
    }
}
