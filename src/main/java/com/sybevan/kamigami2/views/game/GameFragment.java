/*
 * Drives the game control screen. It fills three action slots from the game's button contents,
 * turns joystick drags into presenter moves, embeds a connection fragment and a gauges panel, and
 * keeps an instructions dialog ready. Input goes to an ExtendedGamePresenter built in
 * createPresenter on the application's current game manager. The ExtendedGameView callbacks mostly
 * post view changes to the main looper through handler. Leaving goes through the presenter's
 * leaveGame, with restart set first for a restart; endGame then passes the achievements and that
 * flag to GameActivity.finishGame. Counter, timer and highlight updates are relayed to
 * GameActivity's hooks.
 */
package com.sybevan.kamigami2.views.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.presenters.ExtendedGamePresenter;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.sybevan.kamigami2.views.ConnectionFragment;
import com.sybevan.kamigami2.views.ConnectionFragmentBuilder;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.velderel.bugstick.Joystick;
import com.velderel.bugstick.JoystickListener;

import java.util.List;

@FragmentWithArgs
public class GameFragment extends BaseGameFragment implements ExtendedGameView, GameDialogFragment.OnClickListener {
    private static final String TAG = "GameFragment";
    /**
     * Runnables posted here run on the main thread, whichever thread the view callback was called
     * from.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    /**
     * Taken from the application in createPresenter and handed to the presenter.
     */
    private GameManager gameManager;
    /**
     * One slot shared by the saving dialog and the loading dialog; null means this fragment holds
     * no dialog.
     */
    private ILQProgressDialog progressDialog;
    /**
     * Built once in injectDependencies. clickedInfo and showGameInstructions both show this same
     * instance.
     */
    private AlertDialog gameInstructionsDialog;
    /**
     * Set only by clickedRestart and passed on to GameActivity.finishGame by endGame. A game-over
     * restart therefore relaunches the screen, while exit or back leaves the flag as it is.
     */
    private boolean restart;

    @BindView(R.id.exit_button)
    ImageButton exitButton;
    @Nullable @BindView(R.id.game_fragment_wrapper)
    ConstraintLayout mainView;
    @BindView(R.id.game_joystick)
    Joystick joystick;
    @BindView(R.id.game_joystick_container)
    ViewGroup gameJoystickContainer;
    @BindView(R.id.game_joystick_handle)
    Button joystickHandle;
    @BindView(R.id.game_joystick_disabled)
    TextView disabledText;
    @BindView(R.id.game_first_button)
    Button firstButton;
    @BindView(R.id.game_second_button)
    Button secondButton;
    @BindView(R.id.game_third_button_wrapper)
    ViewGroup thirdButtonWrapper;
    @BindView(R.id.game_third_button)
    Button thirdButton;
    @BindView(R.id.game_first_image_button)
    ImageButton firstImageButton;
    @BindView(R.id.game_second_image_button)
    ImageButton secondImageButton;
    @BindView(R.id.game_third_image_button)
    ImageButton thirdImageButton;
    @BindView(R.id.gauge_placeholder)
    ViewGroup gaugePlaceholder;

    /**
     * Created only on the first create, in onInitialCreate.
     */
    private GameGaugesFragment gameGaugesFragment;

    /**
     * The cast holds because createPresenter returns an ExtendedGamePresenter.
     */
    @Override
    public ExtendedGamePresenter getPresenter() {
        return (ExtendedGamePresenter) super.getPresenter();
    }

    /**
     * Clicks are taken on each slot's wrapper view rather than on the text or image button inside
     * it.
     */
    @OnClick(R.id.game_first_button_wrapper)
    void clickedFirstButton() {
        getPresenter().clickedFirstButton();
    }
    @OnClick(R.id.game_second_button_wrapper)
    void clickedSecondButton() {
        getPresenter().clickedSecondButton();
    }
    @OnClick(R.id.game_third_button_wrapper)
    void clickedThirdButton() {
        getPresenter().clickedThirdButton();
    }

    @OnClick(R.id.exit_button)
    public void exitActivity() {
        clickedClose();
    }

    /**
     * Relies on injectDependencies having already built the dialog.
     */
    @OnClick(R.id.info_button)
    public void clickedInfo() {
        gameInstructionsDialog.show();
    }

    /**
     * Key event handler. Mimics the button.
     */
    @Override
    public void clickedBack() {
        super.clickedBack();
        clickedClose();
    }

    /**
     * This callback and onRestart below come from the game-over dialog's exit and restart buttons.
     */
    @Override
    public void onExit() {
        clickedClose();
    }

    @Override
    public void onRestart() {
        clickedRestart();
    }

    @Override
    protected void injectDependencies() {
        // The OK button only dismisses the dialog. Back cancels it, but a touch outside does not,
        // because of setCanceledOnTouchOutside(false) below.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(game.getDescriptionTitle())
                .setMessage(game.getDescriptionDetails())
                .setCancelable(true);

        gameInstructionsDialog = alertDialogBuilder.create();
        gameInstructionsDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onInitialCreate() {
        super.onInitialCreate();

        // Add Connection Fragment
        ConnectionFragment connectionFragment = new ConnectionFragmentBuilder(this.robotUUID).build();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Kept off the back stack, so back presses never pop the connection fragment.
        transaction.disallowAddToBackStack();
        transaction.replace(R.id.connection_fragment, connectionFragment);
        transaction.commitAllowingStateLoss();

        // Add Gauges Panel
        gameGaugesFragment = new GameGaugesFragmentBuilder().build();
        getChildFragmentManager().beginTransaction().replace(R.id.gauge_placeholder, gameGaugesFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public ExtendedGamePresenter createPresenter() {
        KamigamiApplication application = (KamigamiApplication) getActivity().getApplication();
        RobotManager robotManager = application.getRobotManager();
        ResourceManager resourceManager = application.getResourceManager();
        // Whatever manager the application holds right now; GameActivity.clickedRestart installs a
        // fresh one there for a restarted screen.
        gameManager = application.getCurrentGameManager();

        return new ExtendedGamePresenter(this.robotUUID,
                                            robotManager,
                                            this.gameManager,
                                            resourceManager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes such as rotation, so fields like
        // gameManager, the dialogs and the restart flag are kept.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // layoutUI may add a listener on each resume, but that listener removes itself after its
        // first run.
        layoutUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load buttons content based on the contents requested by the game.
        loadContentForButton(firstButton, firstImageButton, game.getButtonContents().get(0));
        // Together with the line above, indices 0 to 2 of getButtonContents fill the three slots,
        // so the contents need at least three entries.
        loadContentForButton(secondButton, secondImageButton, game.getButtonContents().get(1));
        loadContentForButton(thirdButton, thirdImageButton, game.getButtonContents().get(2));

        // onDown does nothing. Each onDrag sends the angle in radians as angle and the proportion
        // as offset. onUp calls stopJoystick.
        joystick.setJoystickListener(new JoystickListener (){
            @Override
            public void onDown () {
            }

            @Override
            public void onDrag (float radians, float proportion) {
                JoystickCoordinates coords = new JoystickCoordinates();
                coords.angle = radians;
                coords.offset = proportion;
                // The proportion is passed as given; full throttle is sent as a separate argument.
                getPresenter().movedJoystick(coords, RobotManager.MAX_JOYSTICK_THROTTLE_PERCENTAGE);
            }

            @Override
            public void onUp () {
                getPresenter().stopJoystick();
            }
        });

        KamigamiApplication.getApp().getTracking().setScreenName("game/play/" + game.getName());
    }

    /**
     * Applies only in landscape on screens smaller than xlarge. After the next layout pass, the
     * gauge placeholder gets the third button wrapper's laid-out height. Example: a wrapper laid
     * out at 120 px makes the placeholder 120 px tall. The height is read inside the listener
     * because getHeight returns 0 before the view has been laid out.
     */
    private void layoutUI() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean bFirst = true;
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = gaugePlaceholder.getLayoutParams();
                    // bFirst stops a second resize if another layout pass reaches this listener
                    // before its removal takes effect.
                    if (bFirst) {
                        ViewTreeObserver observer = getView().getViewTreeObserver();
                        params.height = thirdButtonWrapper.getHeight();
                        gaugePlaceholder.setLayoutParams(params);

                        observer.removeOnGlobalLayoutListener(this);
                        bFirst = false;
                    }
                }
            });
        }
    }

    /**
     * Maps a colour state to the matching selector drawable. It sets the drawable on both the text
     * button and the image button of a slot, so whichever one is visible shows it. BUTTON_UNUSED
     * and any other value get the empty background, and a null buttonState throws
     * NullPointerException at the switch.
     */
    private void loadBackgroundForButton(Button button, ImageButton imageButton, Game.ButtonState buttonState) {
        switch (buttonState) {
            case BUTTON_RED:
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_game_button_selector));
                imageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_game_button_selector));
                break;
            case BUTTON_GREEN:
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.green_game_button_selector));
                imageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.green_game_button_selector));
                break;
            case BUTTON_BLUE:
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.blue_game_button_selector));
                imageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.blue_game_button_selector));
                break;
            case BUTTON_UNUSED:
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_game_button_background));
                imageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_game_button_background));
                break;
            default:
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_game_button_background));
                imageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_game_button_background));
                break;
        }
    }

    /**
     * Letter contents (R, G, B) show the text button with that string and hide the image button.
     * Icon contents show the image button and hide the text button. BUTTON_FREEZE and
     * BUTTON_ATTACK share the same tag icon, and a null buttonContent throws NullPointerException
     * at the switch.
     */
    private void loadContentForButton(Button button, ImageButton image_button, Game.ButtonContent buttonContent) {
        switch (buttonContent) {
            case BUTTON_R:
                button.setText(R.string.R);
                button.setVisibility(View.VISIBLE);
                image_button.setVisibility(View.GONE);
                break;
            case BUTTON_G:
                button.setText(R.string.G);
                button.setVisibility(View.VISIBLE);
                image_button.setVisibility(View.GONE);
                break;
            case BUTTON_B:
                button.setText(R.string.B);
                button.setVisibility(View.VISIBLE);
                image_button.setVisibility(View.GONE);
                break;
            case BUTTON_HEAL:
                image_button.setImageResource(R.drawable.button_heal);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_SHIELD:
                image_button.setImageResource(R.drawable.button_shield);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_FREEZE:
                image_button.setImageResource(R.drawable.ic_button_control_tag);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_EYE:
                image_button.setImageResource(R.drawable.ic_button_control_lights);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_RUN:
                image_button.setImageResource(R.drawable.ic_button_control_dash);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_SNEAK:
                image_button.setImageResource(R.drawable.ic_button_control_sneak);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_DANCE:
                image_button.setImageResource(R.drawable.button_dance);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_BOX:
                image_button.setImageResource(R.drawable.button_box);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_FIGURE8:
                image_button.setImageResource(R.drawable.button_figure8);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            case BUTTON_ATTACK:
                image_button.setImageResource(R.drawable.ic_button_control_tag);
                button.setVisibility(View.GONE);
                image_button.setVisibility(View.VISIBLE);
                break;
            // Any other content leaves a blank, disabled text button. Because updateButtonState
            // checks the text button first, it never enables this slot's image button.
            default:
                button.setText("");
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);

                image_button.setVisibility(View.GONE);
                image_button.setEnabled(false);
                break;
        }
    }

    /**
     * Posted to the main thread. The null checks make the runnable do nothing, instead of
     * throwing, if the bound views are null when it runs.
     */
    @Override
    public void showGameEnabled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (joystickHandle != null) {
                    joystickHandle.setVisibility(View.VISIBLE);
                }

                if (disabledText != null) {
                    disabledText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showGameDisabled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (joystickHandle != null) {
                    joystickHandle.setVisibility(View.GONE);
                }

                if (disabledText != null) {
                    disabledText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the same state as showGameEnabled: joystick handle visible and disabled text hidden.
     */
    @Override
    public void showShootingDisabled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (joystickHandle != null) {
                    joystickHandle.setVisibility(View.VISIBLE);
                }

                if (disabledText != null) {
                    disabledText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showGameOverOverlay(final String result) {
        // The game-over dialog is shown as a child fragment tagged with its class name. Its exit
        // and restart buttons come back here through onExit and onRestart.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GameDialogFragment gameDialogFragment = new GameDialogFragment();
                if (!gameDialogFragment.isAdded()) {
                    gameDialogFragment.show(getChildFragmentManager(), gameDialogFragment.getClass().getName());
                }
            }
        });
    }

    @Override
    public void showGameInstructions(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gameInstructionsDialog.show();
            }
        });
    }

    @Override
    public void updateThrottle(float throttle) {
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void updateDistance(float distance) {
    }

    @Override
    public void reportDriving(int max_speed, double avg_speed, double duration) {
    }

    /**
     * Not posted to handler, so the activity hook runs on the caller's thread. The call is dropped
     * while the fragment is detached and getActivity returns null.
     */
    @Override
    public void updateCounter(ExtendedExecutionCoordinator.Counter counterName, int value) {
        GameActivity activity = (GameActivity) getActivity();

        if (activity != null) {
            activity.updateCounter(counterName, value);
        }
    }

    /**
     * Same forwarding and null handling as updateCounter.
     */
    @Override
    public void updateTimer(int value) {
        GameActivity activity = (GameActivity) getActivity();

        if (activity != null) {
            activity.updateTimer(value);
        }
    }

    @Override
    public void updateGameViewState(GameView.GameViewState state) {
    }

    /**
     * Only the image buttons are toggled. Example: buttonIndex 1 with enabled false, on a slot set
     * to BUTTON_HEAL, disables secondImageButton, because that slot's text button was left
     * enabled. An index other than 0, 1, 2 or BUTTON_ALL changes nothing.
     */
    @Override
    public void updateButtonState(final int buttonIndex, final boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // BUTTON_ALL means all three slots. Only slots whose text button is enabled are
                // changed, so unused slots stay disabled.
                switch (buttonIndex) {
                    case ExtendedExecutionCoordinator.BUTTON_ALL:
                        if (firstButton.isEnabled()) {
                            firstImageButton.setEnabled(enabled);
                        }
                        if (secondButton.isEnabled()) {
                            secondImageButton.setEnabled(enabled);
                        }
                        if (thirdButton.isEnabled()) {
                            thirdImageButton.setEnabled(enabled);
                        }
                        break;
                    case 0:
                        if (firstButton.isEnabled()) {
                            firstImageButton.setEnabled(enabled);
                        }
                        break;
                    case 1:
                        if (secondButton.isEnabled()) {
                            secondImageButton.setEnabled(enabled);
                        }
                        break;
                    case 2:
                        if (thirdButton.isEnabled()) {
                            thirdImageButton.setEnabled(enabled);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void showSavingStats() {
        // While this saving dialog is held, the null check in showReconnectionView keeps a loading
        // dialog from opening.
        progressDialog = ILQDialogUtils.showSaving(getActivity());
    }

    @Override
    public void hideSavingStats() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared like in hideReconnectionView, so a later reconnection opens its own dialog.
        progressDialog = null;
    }

    @Override
    public void endGame(List<AchievementTrigger> achievements) {
        // The activity must still be attached, since getActivity is cast and used directly. The
        // activity shows any achievement dialogs and then finishes, relaunching first when restart
        // is true.
        GameActivity activity = (GameActivity) getActivity();
        activity.finishGame(achievements, restart);
    }

    /**
     * Public so that GameActivity.onBackPressed can reach it; it leaves restart as it is.
     */
    public void clickedClose() {
        getPresenter().leaveGame();
    }

    private void clickedRestart() {
        // Set before leaveGame so that endGame, when it comes, passes true to the activity.
        restart = true;
        getPresenter().leaveGame();
    }

    @Override
    public void setOrientation(int orientation) {
        // Replaces whatever orientation GameActivity.onCreate requested with the one the presenter
        // asks for.
        getActivity().setRequestedOrientation(orientation);
    }

    @Override
    public void showReconnectionView() {
        // runOnUiThread runs the code at once when already on the UI thread and posts it
        // otherwise. A loading dialog opens only when no dialog is held, so a saving dialog that
        // is showing blocks it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ILQDialogUtils.showLoading(getActivity());
                }
            }
        });
    }

    @Override
    public void showDisconnectionView() {
    }

    @Override
    public void hideReconnectionView() {
        // Posted like showReconnectionView's, so it runs after a show that is still pending.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

        // updateButtonState posts its own runnable to the same handler. The buttons are therefore
        // re-enabled after the dismiss above has run, but only in slots whose text button is
        // enabled.
        updateButtonState(ExtendedExecutionCoordinator.BUTTON_ALL, true);
    }

    @Override
    public void hideDisconnectionView() {
    }

    /**
     * This method and the one below pass instruction highlighting to the activity's hooks, and
     * skip it while the fragment is detached.
     */
    @Override
    public void highlightInstructionAt(String token) {
        GameActivity activity = (GameActivity) getActivity();
        if (activity != null) {
            activity.showInstructionHighlighted(token);
        }
    }

    @Override
    public void stopHighlightInstructionAt(String token) {
        GameActivity activity = (GameActivity) getActivity();
        if (activity != null) {
            activity.hideInstructionHighlighted(token);
        }
    }
}
