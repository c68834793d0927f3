/*
 * Shows robot build instructions as a web page and drives it from native code. onCreate loads the
 * instruction URL into a web view manager, registers a JavaScript bridge and shows a loading
 * dialog. When the page at that URL first finishes loading, it is initialized once with localized
 * texts, the locale, the robot icon and the saved build step. The page then calls back through the
 * bridge to save step changes, exit or report errors, and the bridge posts all UI work to the main
 * thread through the shared handler. Back presses are offered to the page first.
 */
package com.sybevan.kamigami2.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.base.BaseExtendedActivity;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.sybevan.kamigami2.utils.javascript.BuildInstructionsJavascriptInterface;
import com.sybevan.kamigami2.utils.javascript.DashJavascriptBuilder;
import com.sybevan.kamigami2.utils.javascript.WebInteractionProvider;
import com.sybevan.kamigami2.utils.javascript.WebViewManager;
import com.sybevan.kamigami2.views.robot.RobotActivity;

import java.util.HashMap;
import java.util.Locale;

public class BuildInstructionsActivity extends BaseExtendedActivity implements WebViewManager.PageLoadedHandler {
    /**
     * Intent extra; when true, the bridge saves build step changes to the current robot.
     */
    public static final String IS_NEW_ROBOT_PARAM = "IS_NEW_ROBOT";
    /**
     * Intent extra; when true, exit opens RobotActivity instead of only finishing, and a back
     * press the page does not handle is ignored.
     */
    public static final String LAUNCH_ROBOT_ACTIVITY = "NextActivity";
    public static final String ROBOT_ACTIVITY_ROBOT = "ROBOT_ACTIVITY_ROBOT";
    private static final String TAG = "BuildInstructionsActivity";

    /**
     * The session's current robot, or null when there is no session; this is the robot whose build
     * step is saved.
     */
    private RobotAttributes robotAttributes;
    private String robotUUID;

    private boolean launchRobotActivity;
    private String url;

    private WebViewManager webViewManager;
    /**
     * Set on the first finished load of the instruction URL, so the page is initialized only once
     * even if load events repeat.
     */
    private boolean isPageLoaded = false;
    private ILQProgressDialog loadingDialog;

    /**
     * Main-thread handler; JavaScript bridge calls arrive on a non-UI thread, so they post their
     * UI work through it.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    @Override
    protected int getLayoutRes() {
        // Picks one of two layouts depending on which web view implementation the provider
        // supports; both must contain R.id.webView.
        return WebInteractionProvider.shouldUseStockWebView() ? R.layout.activity_build_instructions_webview : R.layout.activity_build_instructions;
    }

    @Override
    protected void injectDependencies() {
        // The UUID is only forwarded to RobotActivity; saving uses the session's current robot
        // instead.
        robotUUID = getIntent().getStringExtra(ROBOT_ACTIVITY_ROBOT);
        RobotSession session = KamigamiApplication.getApp().getSession();
        if (session != null) {
            robotAttributes = session.getCurrentRobot();
        }
    }

    @Override
    protected void onInitialCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchRobotActivity = getIntent().getBooleanExtra(LAUNCH_ROBOT_ACTIVITY, false);
        boolean isNewRobot = getIntent().getBooleanExtra(IS_NEW_ROBOT_PARAM, false);

        // onLoadFinished matches finished loads against this URL by suffix.
        url = getString(R.string.BUILD_INSTRUCTIONS_URL);

        // Use the supported JS interface
        BuildInstructionsJavascriptInterface buildInstructionsJavascriptInterface = WebInteractionProvider.getSupportedBuildInstructionsInterface(new BuildInstructionsInterface(isNewRobot));

        // Use the supported web view
        webViewManager = WebInteractionProvider.getSupportedWebViewManager(findViewById(R.id.webView));

        // The interface and load handler are registered before loadUrl, so the first load event
        // and early bridge calls can reach them.
        webViewManager.setJavascriptInterface(buildInstructionsJavascriptInterface);
        webViewManager.setPageLoadedHandler(this);
        webViewManager.loadUrl(url);

        // Dismissed in onLoadFinished once the instruction page loads.
        loadingDialog = ILQDialogUtils.showLoading(this);

        KamigamiApplication.getApp().getTracking().setScreenName("home/instructions");
    }

    @Override
    public void onLoadFinished(final String newUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Loads whose URL does not end with the instruction URL, such as other pages
                // opened inside the web view, are ignored here.
                if (newUrl.endsWith(url) && !isPageLoaded) {
                    isPageLoaded = true;
                    webAppInitialize();
                    loadingDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Whether the activity closes depends on the page's answer in checkForWebBack.
        checkForWebBack();

    }

    @UiThread
    private void webAppInitialize() {
        // Pairs each page text key with a localized string that has its single quotes escaped.
        HashMap<String, String> replacements = new HashMap<>();

        // Page texts taken from android strings
        replacements.put("title", getJSEscapedString(getString(R.string.build_instructions)));

        replacements.put("done", getJSEscapedString(getString(R.string.build_instructions_done)));
        replacements.put("skip", getJSEscapedString(getString(R.string.build_instructions_skip)));
        replacements.put("menu-title", getJSEscapedString(getString(R.string.build_instructions_title)));
        replacements.put("prev-button", getJSEscapedString(getString(R.string.build_instructions_prev)));
        replacements.put("next-button", getJSEscapedString(getString(R.string.build_instructions_next)));
        replacements.put("menu-button", getJSEscapedString(getString(R.string.build_instructions_menu)));
        replacements.put("button-continue", getJSEscapedString(getString(R.string.build_instructions_continue)));
        replacements.put("button-play-video", getJSEscapedString(getString(R.string.build_instructions_play_video)));
        replacements.put("look-inside", getJSEscapedString(getString(R.string.build_instructions_look_inside)));

        Locale currentLocale = KamigamiApplication.getApp().getCurrentLocale();
        // Language is lower-cased and country upper-cased, so language "fr" with country "ca"
        // gives "fr-CA"; an empty country gives "fr-".
        String locale = String.format("%s-%s", currentLocale.getLanguage().toLowerCase(), currentLocale.getCountry().toUpperCase());

        // Index 0 is used when there is no robot or it has no saved step.
        int buildStep = 0;
        if (robotAttributes != null && robotAttributes.getBuildStep() != null) {
            buildStep = robotAttributes.getBuildStep();
        }

        // Calls the page's init with a null first argument, platform "android", the robot icon
        // name (or an empty string with no robot), the text map, the locale and the step index.
        webViewManager.evaluateJavascript(DashJavascriptBuilder.generateJavaScript(
                null,
                "init",
                "android",
                robotAttributes != null ? robotAttributes.getIconName() : "",
                replacements,
                locale, // Language
                buildStep // Index
        ));
    }

    private static String getJSEscapedString(String msg) {
        // Escapes only single quotes, so don't becomes don\'t and can sit inside a single-quoted
        // JavaScript string.
        return msg.replace("'", "\\'");
    }

    private void checkForWebBack() {
        webViewManager.evaluateJavascript(
                DashJavascriptBuilder.generateJavaScript(null, "goBack"),
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // Any answer other than "true" (case-insensitive), including null or
                        // empty, means the page did not go back; normal back handling then runs
                        // unless this screen leads on to RobotActivity, in which case back does
                        // nothing.
                        if (TextUtils.isEmpty(s) || !s.equalsIgnoreCase("true")) {
                            if (!launchRobotActivity) {
                                // Calls the superclass directly because this class's own
                                // onBackPressed routes here.
                                BuildInstructionsActivity.super.onBackPressed();
                            }
                        }
                    }
                });
    }

    private void launchRobotActivity() {
        Intent intent = new Intent(this, RobotActivity.class);
        intent.putExtra(ROBOT_ACTIVITY_ROBOT, robotUUID);
        startActivity(intent);
        // Finishes after starting RobotActivity, so the instructions screen is not left on the
        // back stack.
        finish();
    }

    private class BuildInstructionsInterface implements BuildInstructionsJavascriptInterface {
        private final boolean isNewRobot;

        BuildInstructionsInterface(boolean isNewRobot) {
            this.isNewRobot = isNewRobot;
        }

        @Override
        @JavascriptInterface
        @Keep
        public void indexChanged(int buildStep) {
            // Only a new robot has its progress saved, locally and remotely, on every step change;
            // otherwise changes are ignored.
            if (isNewRobot) {
                if (robotAttributes != null) {
                    robotAttributes.setBuildStep(buildStep);
                    KamigamiApplication.getApp().getDataStore().saveRobot(robotAttributes, DataStore.DataLocation.LOCAL_AND_REMOTE);
                }
            }
        }

        @Keep
        @JavascriptInterface
        @Override
        public void exit() {
            if (isNewRobot) {
                if (robotAttributes != null) {
                    // Clearing the step on exit means webAppInitialize will start the page at
                    // index 0 on a later visit.
                    robotAttributes.setBuildStep(null);
                    KamigamiApplication.getApp().getDataStore().saveRobot(robotAttributes, DataStore.DataLocation.LOCAL_AND_REMOTE);
                }
            }

            // Navigation is posted because bridge calls do not run on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (launchRobotActivity) {
                        launchRobotActivity();
                    } else {
                        finish();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        @Keep
        public void reportError(final String errorMsg) {
            // Shows the page's error text in a cancelable dialog titled "JS ERROR", posted for the
            // same thread reason as exit.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(BuildInstructionsActivity.this)
                            .setTitle("JS ERROR")
                            .setMessage(errorMsg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int value) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .create()
                            .show();
                }
            });

        }
    }
}
