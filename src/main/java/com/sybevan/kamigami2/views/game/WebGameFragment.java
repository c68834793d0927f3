/*
 * Shows the programming game inside a web view and connects it to the native game presenter in
 * both directions. Calls from the page arrive through the inner WebGameInterface on the JavaScript
 * bridge thread and reach GameProgramPresenter to run, save, stop or clear a program. Presenter
 * callbacks such as updateGameViewState and startExecutingProgramEntity become apiWeb JavaScript
 * calls, which are posted to the main looper and skipped while the fragment is detached. The page
 * URL can arrive through loadUrl before or after the view exists, and the first finished load of
 * that URL starts both the page and the game program.
 */
package com.sybevan.kamigami2.views.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameProgramManager;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.presenters.GameProgramAdapter;
import com.sybevan.kamigami2.presenters.GameProgramPresenter;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.sybevan.kamigami2.utils.javascript.DashJavascriptBuilder;
import com.sybevan.kamigami2.utils.javascript.GameJavascriptInterface;
import com.sybevan.kamigami2.utils.javascript.WebInteractionProvider;
import com.sybevan.kamigami2.utils.javascript.WebViewManager;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@FragmentWithArgs
public class WebGameFragment extends BaseGameFragment<ProgrammingGameView, GameProgramPresenter> implements ProgrammingGameView, GameProgramAdapter  {

    private static final String TAG = "WebGameFragment";
    /**
     * Passed as the first argument to every DashJavascriptBuilder.generateJavaScript call in this
     * class.
     */
    private static final String APIWEB = "apiWeb";

    WebViewManager webViewManager;
    /**
     * Last program received from the page through runProgram or saveProgram. It stays null until
     * one of them is called, and onDestroy hands it to saveGameProgram as it is.
     */
    List<String> loadedProgram;
    /**
     * URL set through loadUrl. Finished page loads are matched against it by suffix.
     */
    String url;

    GameJavascriptInterface webInterface;
    ILQProgressDialog loadingDialog;
    /**
     * Handler bound to the main looper. Every page call, dialog and deferred leaveGame in this
     * class is posted through it.
     */
    WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    public WebGameFragment() {
        // Sets the base class flag doNotStartGame. In this class the game is joined only when the
        // page calls runProgram.
        doNotStartGame = true;
    }

    @Override
    protected void onInitialCreate() {
    }

    @Override
    protected void injectDependencies() {
    }

    /**
     * The cast assumes the host is a WebGameActivity. The game program manager is the one that
     * activity creates or reuses.
     */
    @Override
    public GameProgramPresenter createPresenter() {
        KamigamiApplication app = (KamigamiApplication) getActivity().getApplication();
        RobotManager robotManager = app.getRobotManager();
        app.getSoundPlayer();
        ResourceManager resourceManager = app.getResourceManager();
        GameProgramManager gameProgramManager = ((WebGameActivity)getActivity()).getOrCreateGameProgramManager();
        return new GameProgramPresenter(robotUUID, robotManager, gameProgramManager, resourceManager, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Retrieve the system's default "short" animation time.
        int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        View webview = view.findViewById(R.id.webView);
        webview.setBackgroundResource(R.drawable.background_tiled_drawable);
        // WebInteractionProvider picks the bridge interface and the web view manager, and both
        // must match the view type chosen by getLayoutRes.
        webInterface = WebInteractionProvider.getSupportedGameJavascriptInterface(new WebGameInterface());
        webViewManager = WebInteractionProvider.getSupportedWebViewManager(webview);
        webViewManager.setJavascriptInterface(webInterface);

        webViewManager.setPageLoadedHandler(new WebViewManager.PageLoadedHandler() {
            // Makes the block below run on the first matching load only. Reloads of the same URL,
            // and URLs passed to loadUrl later, do not repeat the initialization.
            private boolean bLoaded;
            @Override
            public void onLoadFinished(String url) {
                if (url.endsWith(WebGameFragment.this.url) && !bLoaded) {
                    webview.setVisibility(View.VISIBLE);
                    // The view starts fully transparent and fades in over the system's short
                    // animation time.
                    webview.setAlpha(0f);
                    webview.setVisibility(View.VISIBLE);

                    webview.animate()
                            .alpha(1f)
                            .setDuration(animTime)
                            .setListener(null);
                    // webAppInitialize only queues the page initialization on the handler. The
                    // presenter then prepares the game program, and the loading dialog shown in
                    // onCreateView is dismissed.
                    webAppInitialize();
                    getPresenter().initializeGameProgram();
                    bLoaded = true;
                    loadingDialog.dismiss();
                }
            }
        });

        // Covers a loadUrl call made before the view existed; in that case only the stored URL is
        // loaded here.
        if (url != null) {
            webViewManager.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives webInterface a value before the view exists. onViewCreated replaces it with the
        // interface returned by WebInteractionProvider.
        webInterface = new WebGameInterface();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing and resuming the fragment pause and resume the presenter's game.
        getPresenter().pauseGame();
    }

    @Override
    public void onResume() {
        super.onResume();

        getPresenter().resumeGame();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Left before the page finished loading, the loading dialog would still be showing.
        if (loadingDialog != null) loadingDialog.dismiss();
        // The last program from the page is saved first. After that the game is destroyed and then
        // tracked.
        getPresenter().saveGameProgram(loadedProgram);
        getPresenter().destroyGame();
        getPresenter().trackGame();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loading dialog is shown on every view creation and is dismissed by the first
        // finished page load, or in onDestroy if the page never finished.
        loadingDialog = ILQDialogUtils.showLoading(getActivity());
        // getLayoutRes returns fragment_web_webview when the stock web view is used, and
        // fragment_web otherwise.
        return inflater.inflate(getLayoutRes(), container, false);
    }
    
    @Override
    public void updateGameViewState(GameView.GameViewState state) {
        switch (state) {
            case STARTED:
                // A started program is reported to the page at once. States other than these four
                // are ignored.
                webAppProgramStarted();
                break;
            case STOPPED:
            case GAMEOVER_FAILURE:
            case GAMEOVER_SUCCESS:
                // Any terminal state notifies the page first and then leaves the game. Leaving is
                // posted: this runs inside the coordinator's listener loop, which leaving would
                // change while it is iterated.
                webAppProgramEnded();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().leaveGame();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return WebInteractionProvider.shouldUseStockWebView() ? R.layout.fragment_web_webview : R.layout.fragment_web;
    }

    /**
     * The disconnection and reconnection states have no native UI in this fragment.
     */
    @Override
    public void showDisconnectionView() {
    }

    @Override
    public void hideDisconnectionView() {
    }

    @Override
    public void showReconnectionView() {
    }

    @Override
    public void hideReconnectionView() {
    }

    @Override
    public void startExecutingProgramEntity(int index) {
        // The start of each program step is reported to the page by its index through
        // actionStarted. stopExecutingProgramEntity reports nothing.
        webAppActionStarted(index);
    }

    @Override
    public void stopExecutingProgramEntity(int index) {
    }

    /**
     * Load a program from a list of token strings.
     */
    @Override
    public void loadProgram(List<String> program) {
        // When the presenter accepts the tokens, the page displays them. Otherwise a dialog offers
        // two choices: exit the game or erase the program.
        if (getPresenter().parseProgram(program)) {
            webAppLoadProgram(program.toArray(new String[0]));
        } else {
            // Display error dialog
            AlertDialog dialog = new AlertDialog(getContext()) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    // Pressing back on the error dialog also finishes the activity, so the dialog
                    // can be left only through exit, erase or back.
                    getActivity().finish();
                }
            };
            dialog.setMessage(getString(R.string.programming_game_load_error));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.programming_game_exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.programming_game_erase), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Erasing stops the game, runs an empty program, saves it as loadedProgram and
                    // shows the empty program in the page, in that order.
                    webInterface.stopProgram();
                    String[] emptyProgram = new String[0];
                    getPresenter().executeGameProgram(Arrays.asList(emptyProgram));
                    webInterface.saveProgram(emptyProgram);
                    webAppLoadProgram(emptyProgram);
                }
            });

            // Touches outside the dialog do not cancel it, which forces one of the choices above.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Loads webui_strings_<language>.json for the default locale's language. For example, "fr"
     * gives webui_strings_fr.json, and when that file is missing the English file is used. The
     * file's bytes are passed to apiWeb.initialize together with "android".
     */
    void webAppInitialize() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    String language = Locale.getDefault().getLanguage().toLowerCase();
                    String locale = KamigamiApplication.getApp().getResourceManager().loadFile(String.format("html/games/programming/data/webui_strings_%s.json", language));
                    if (locale == null) {
                        LoggerProvider.getInstance().logUnexpectedError(TAG, String.format("Missing localised strings for 'webui_strings_%s.json', loading English version.", language));
                        locale = KamigamiApplication.getApp().getResourceManager().loadFile("html/games/programming/data/webui_strings_en.json");
                    }
                    webViewManager.evaluateJavascript(DashJavascriptBuilder.generateJavaScript(APIWEB, "initialize", "android", locale.getBytes()));
                }
            }
        });

    }

    /**
     * Wrapping the array in an Object[] makes it a single argument. A bare String[] would
     * otherwise fill the variable-argument slot and be spread into separate arguments.
     */
    void webAppLoadProgram(final String[] program) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    webViewManager.evaluateJavascript(DashJavascriptBuilder.generateJavaScript(APIWEB, "loadProgram", new Object[]{program}));
                }
            }
        });
    }

    /**
     * Tells the page that the program started. Like the other webApp calls, it runs later on the
     * main looper.
     */
    void webAppProgramStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    webViewManager.evaluateJavascript(DashJavascriptBuilder.generateJavaScript(APIWEB, "programStarted"));
                }
            }
        });
    }

    void webAppActionStarted(final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    webViewManager.evaluateJavascript(DashJavascriptBuilder.generateJavaScript(APIWEB, "actionStarted", index));
                }
            }
        });
    }

    /**
     * Called both for terminal game states and from stopProgram, so the page may be told twice
     * that a program ended.
     */
    void webAppProgramEnded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    webViewManager.evaluateJavascript(DashJavascriptBuilder.generateJavaScript(APIWEB, "programEnded"));
                }
            }
        });
    }

    /**
     * Can be called before the view exists: the URL is kept, and onViewCreated loads it. If the
     * web view manager already exists, the URL is loaded at once.
     */
    public void loadUrl(String url) {
        this.url = url;
        if  (webViewManager != null) {
            webViewManager.loadUrl(url);
        }
    }

    /**
     * Receives calls from the page's JavaScript. Methods that show dialogs post their work to the
     * handler. runProgram, saveProgram and stopProgram call the presenter directly on the calling
     * thread.
     */
    private class WebGameInterface implements GameJavascriptInterface {

        /**
         * JAVASCRIPT INTERFACE
         * Methods need to annotated explicitly otherwise they won't be called and so
         * your code will fail silently. Keep set to avoid proguard stripping these methods
         */

        @Override
        @Keep
        @JavascriptInterface
        public void showDialog(final String message) {
            // Shows the page's message in a dismissable dialog with a single OK button.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // isDetached stays false once the fragment is removed; isAdded does not.
                    if (isAdded()) {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(true).create();
                        dialog.show();
                    }
                }
            });
        }

        @Override
        @Keep
        @JavascriptInterface
        public void runProgram(String[] program) {
            // Keeps the program for onDestroy, hands it to the presenter, and then joins the game.
            loadedProgram = Arrays.asList(program);
            getPresenter().executeGameProgram(loadedProgram);

            getPresenter().joinGame();
        }

        @Override
        @Keep
        @JavascriptInterface
        public void saveProgram(String[] program) {
            // Updates loadedProgram and saves the program immediately, independently of onDestroy.
            loadedProgram = Arrays.asList(program);
            getPresenter().saveGameProgram(loadedProgram);
        }

        @Override
        @Keep
        @JavascriptInterface
        public void stopProgram() {
            // Leaves the game and tells the page that the program ended. The clear and erase
            // confirmations reuse this method.
            getPresenter().leaveGame();

            webAppProgramEnded();
        }

        /**
         * Asks for confirmation before clearing. Cancel only closes the dialog, and Clear performs
         * the same steps as the erase choice in loadProgram.
         */
        @Override
        @Keep
        @JavascriptInterface
        public void clearProgram() {
            // Posted to the handler like the other dialogs, since the bridge thread has no Looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.programming_game_clear_warning)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // stopProgram and saveProgram here are this
                                            // interface's own methods, so loadedProgram becomes an
                                            // empty list.
                                            stopProgram();
                                            String[] emptyProgram = new String[0];
                                            getPresenter().executeGameProgram(Arrays.asList(emptyProgram));
                                            saveProgram(emptyProgram);
                                            webAppLoadProgram(emptyProgram);

                                        }
                                    }
                            ).show();
                }
            });
        }

        @Override
        @Keep
        @JavascriptInterface
        public void onError(String message, String file, int line, int column) {
            // Only the message is logged. The file, line and column are dropped.
            LoggerProvider.getInstance().logUnexpectedError(TAG, message);
        }

        @Override
        @Keep
        @JavascriptInterface
        public void reportError(final String message) {
            // Shows the page's error message in a dialog titled "JS ERROR", but only while the
            // fragment is added.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle("JS ERROR")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true).create();
                    dialog.show();
                }
            });
        }
    }
}
