/*
 * Hosts the robot profile screen as the view for RobotDetailsPresenter. It reads the robot UUID
 * and saved game orientation, builds the presenter from application managers, and lays out the
 * options, details and connection fragments. Resume and pause are forwarded to the presenter, and
 * destroying the activity disconnects the robot. Presenter callbacks are posted through a
 * main-looper handler and drive the reconnecting and firmware dialogs. Edit screens swap the
 * two-pane layout for a single pane on the fragment back stack, and emptying that stack restores
 * both panes. Games open only after a game manager is built in the background.
 */
package com.sybevan.kamigami2.views.robot;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.DefaultGameManager;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.sound.SoundPlayer;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.presenters.EditRobotDetailsPresenter;
import com.sybevan.kamigami2.presenters.RobotDetailsPresenter;
import com.sybevan.kamigami2.utils.base.BaseExtendedMvpActivity;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.sybevan.kamigami2.utils.tracking.Tracking;
import com.sybevan.kamigami2.views.BuildInstructionsActivity;
import com.sybevan.kamigami2.views.ConnectionFragment;
import com.sybevan.kamigami2.views.ConnectionFragmentBuilder;
import com.sybevan.kamigami2.views.game.GameActivity;
import com.sybevan.kamigami2.views.game.GameActivityPortrait;
import com.sybevan.kamigami2.views.game.WebGameActivity;

import java.util.concurrent.Callable;

public class RobotActivity extends BaseExtendedMvpActivity<RobotDetailsView, RobotDetailsPresenter> implements RobotDetailsView {
    /**
     * Intent extra key for the robot UUID. injectDependencies reads it, and showBuildInstructions
     * forwards it to the build-instructions activity.
     */
    public static final String ROBOT_ACTIVITY_ROBOT = "ROBOT_ACTIVITY_ROBOT";
    /**
     * Shared-settings key for the preferred game orientation. A missing entry reads as true,
     * meaning landscape.
     */
    public static final String PREFS_IS_GAME_ORIENTATION_LAND = "USER_IS_GAME_ORIENTATION_LAND";

    /**
     * Bound to the main looper, so work posted from presenter callbacks on other threads runs on
     * the UI thread, where dialogs may be touched.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());
    private RobotDetailsPresenter presenter;
    private RobotDetailsFragment detailsFragment;
    private Fragment editImageFragment;
    private Fragment editDetailsFragment;
    private String robotUUID;
    /**
     * Cached copy of the orientation preference. setIsGameOrientationLandscape updates it together
     * with the stored value.
     */
    private boolean isGameLandscape = true;

    /**
     * Shared by the reconnecting dialog and the game-loading dialog. Null means neither is held,
     * which stops showReconnectingRobot from stacking a second dialog.
     */
    private ILQProgressDialog progressDialog;
    private ILQProgressDialog firmwareUploadDialog;

    /**
     * Latest firmware success or failure dialog, kept so that showRobotDisconnected can dismiss
     * it.
     */
    private AlertDialog uploadStatusDialog;

    /**
     * Reads the UUID from the intent and the orientation from shared settings. onCreate calls this
     * before super.onCreate so both are set before the superclass runs, because createPresenter
     * passes robotUUID on.
     */
    @Override
    protected void injectDependencies() {
        robotUUID = getIntent().getStringExtra(ROBOT_ACTIVITY_ROBOT);

        SharedPreferences preferences = KamigamiApplication.getApp().getSharedSettings();
        isGameLandscape = preferences.getBoolean(PREFS_IS_GAME_ORIENTATION_LAND, true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_robot;
    }

    @Override
    protected void onInitialCreate() {
        showRobotDetails();
    }

    @NonNull
    @Override
    public RobotDetailsPresenter createPresenter() {
        KamigamiApplication app = (KamigamiApplication) getApplication();
        // The presenter is also kept in a field, so lifecycle methods and dialog listeners call it
        // directly.
        presenter = new RobotDetailsPresenter(robotUUID, app.getRobotManager(), app.getFirmwareManager(), app.getResourceManager(), app.getDataStore());
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.entersRobotDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.leaveRobotDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the screen always disconnects the robot, using the same path as the OK button
        // of the firmware-failure dialog.
        clickedDisconnect();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
       injectDependencies();
       super.onCreate(savedInstanceState);
       ButterKnife.bind(this);
    }

    /**
     * Replaces the details pane with a new fragment. In the same transaction it removes any
     * edit-image or edit-details fragment and clears those references. commitAllowingStateLoss
     * lets this commit even after the activity state was saved.
     */
    private void createDetailsFragment() {
        detailsFragment = RobotDetailsFragmentBuilder.newRobotDetailsFragment(robotUUID);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.robot_details_fragment, detailsFragment);
        if(editImageFragment != null) {
            ft.remove(editImageFragment);
            editImageFragment = null;
        }
        if(editDetailsFragment != null) {
            ft.remove(editDetailsFragment);
            editDetailsFragment = null;
        }
        ft.commitAllowingStateLoss();
    }

    public void showRobotDetails() {
        Fragment options = RobotOptionsFragmentBuilder.newRobotOptionsFragment(robotUUID);
        getSupportFragmentManager().beginTransaction().replace(R.id.robot_options_fragment, options).commitAllowingStateLoss();

        createDetailsFragment();

        // Add the connection fragment
        ConnectionFragment connectionFragment = new ConnectionFragmentBuilder(robotUUID).build();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.disallowAddToBackStack();
        ft.add(R.id.connection_fragment, connectionFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showBuildInstructions(boolean isNewRobot) {
        Intent intent = new Intent(RobotActivity.this, BuildInstructionsActivity.class);
        intent.putExtra("IS_NEW_ROBOT", isNewRobot);
        intent.putExtra(ROBOT_ACTIVITY_ROBOT, robotUUID);
        startActivity(intent);
    }

    @Override
    public void showRobotDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideFirmwareUploading();
                hideUploadStatus();
            }
        });
    }

    /**
     * The field is cleared only if the dialog was still showing. A dialog already closed by its
     * own button stays referenced until the next status dialog replaces it.
     */
    private void hideUploadStatus() {
        if (uploadStatusDialog != null && uploadStatusDialog.isShowing()) {
            uploadStatusDialog.dismiss();
            uploadStatusDialog = null;
        }
    }

    @Override
    public void showContinueInstructionsQuestion() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_robot_continue_instructions_title)
                .setMessage(R.string.new_robot_continue_instructions_message)
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        presenter.canceledBuildInstructionsContinue();
                    }
                })
                .setPositiveButton(R.string.build_instructions_resume,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        presenter.continueBuildInstructions();
                    }
                })
                .show();
    }

    /**
     * Schedules the upload dialog to close and shows the failure dialog right away. OK disconnects
     * and finishes the activity, while cancelling the dialog calls
     * presenter.acceptedFirmwareSuccess.
     */
    @Override
    public void showFirmwareUploadFail() {
        hideFirmwareUploading();
        uploadStatusDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.robot_firmware_update)
                .setMessage(R.string.robot_firmware_update_fail)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        clickedDisconnect();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        presenter.acceptedFirmwareSuccess();
                    }
                })
                .show();
    }

    /**
     * Both OK and cancel report acceptedFirmwareSuccess, so the presenter hears back however the
     * dialog is closed.
     */
    @Override
    public void showFirmwareUploaded() {
        hideFirmwareUploading();
        uploadStatusDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.robot_firmware_update)
                .setMessage(R.string.robot_firmware_update_success)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        presenter.acceptedFirmwareSuccess();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        presenter.acceptedFirmwareSuccess();
                    }
                })
                .show();
    }

    /**
     * The first call creates a non-cancellable horizontal dialog with a 0–100 scale, and later
     * calls only update it. A negative percent, for example -1, changes the message and leaves the
     * bar where it was.
     */
    @Override
    public void showFirmwareUploading(final int currentPercent, final String messageText) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (firmwareUploadDialog == null) {
                    firmwareUploadDialog = new ILQProgressDialog(RobotActivity.this);
                    firmwareUploadDialog.setCancelable(false);
                    firmwareUploadDialog.setCanceledOnTouchOutside(false);
                    firmwareUploadDialog.setIndeterminate(false);
                    firmwareUploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    firmwareUploadDialog.setMax(100);
                    firmwareUploadDialog.setTitle(getString(R.string.uploading_firmware));
                    firmwareUploadDialog.setMessage(getString(R.string.initializing_firmware));

                    // If the activity is finishing, the dialog is built but not shown. Later calls
                    // still update it, and hideFirmwareUploading dismisses it.
                    if (!isFinishing()) {
                        firmwareUploadDialog.show();
                        Tracking.getDefaultTracker().setScreenName("profile/firmware");
                    }
                }

                if (currentPercent >= 0) {
                    firmwareUploadDialog.setProgress(currentPercent);
                }

                firmwareUploadDialog.setMessage(messageText);
            }
        });
    }

    /**
     * Dismissal is posted, so any upload updates already queued on the handler run first and
     * cannot reopen a dialog that this step cleared.
     */
    private void hideFirmwareUploading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (firmwareUploadDialog != null) {
                    firmwareUploadDialog.dismiss();
                    firmwareUploadDialog = null;
                }
            }
        });
    }

    /**
     * The null check keeps one dialog at a time. While showGame's loading dialog is still held, no
     * reconnect dialog appears.
     */
    @Override
    public void showReconnectingRobot() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ILQDialogUtils.showReconnecting(RobotActivity.this);
                }
            }
        });
    }

    @Override
    public void hideReconnectingRobot() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Resetting closes the screen, while powering down leaves it open.
     */
    void handleRobotReset() {
        getPresenter().resetRobot();
        finish();
    }

    void handleRobotPowerDown() {
        getPresenter().powerDownRobot();
    }

    /**
     * Each back path records the stack depth before popping, so updateBackState can tell whether
     * this step emptied the stack.
     */
    @Override
    public void goBack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        super.goBack();
        updateBackState(count);
    }

    @Override
    public void goBackToTop() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        super.goBackToTop();
        updateBackState(count);
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        super.onBackPressed();
        updateBackState(count);
    }

    /**
     * Restores the two panes and a fresh details fragment only when the stack went from non-empty
     * to empty and the robot is still registered. For example, backing out of edit details gives
     * old count 1 and new count 0, so the panes swap back. With an old count of 0 nothing changes.
     */
    protected void updateBackState(int oldStackCount) {
        if(oldStackCount > 0 && getSupportFragmentManager().getBackStackEntryCount() == 0 && getPresenter().isRobotRegistered()) {
            findViewById(R.id.robot_double_fragment).setVisibility(View.VISIBLE);
            findViewById(R.id.robot_single_fragment).setVisibility(View.GONE);

            createDetailsFragment();
        }
    }

    /**
     * Builds the game manager off the UI thread. On the UI thread it then stores the manager on
     * the application, closes the loading dialog and opens the game. The loading dialog is
     * assigned after the task starts. When this runs on the UI thread, the continuation cannot run
     * before the method returns, so progressDialog is set by then.
     */
    public void showGame(final String robotUUID, final Game game) {
        Task.callInBackground(new Callable<GameManager>() {
            @Override
            public GameManager call() throws Exception {
                KamigamiApplication app = KamigamiApplication.getApp();
                RobotManager robotManager = app.getRobotManager();
                SoundPlayer soundPlayer = app.getSoundPlayer();
                ResourceManager resourceManager = app.getResourceManager();
                return new DefaultGameManager(game, robotManager, soundPlayer, resourceManager);
            }
        }).onSuccess(new Continuation<GameManager, Void>() {
            @Override
            public Void then(Task<GameManager> task) throws Exception {
                GameManager gameManager = task.getResult();
                KamigamiApplication.getApp().setCurrentGameManager(gameManager);

                progressDialog.dismiss();
                // Cleared so a later reconnect shows its own dialog.
                progressDialog = null;

                // Below API 26 (O), the landscape GameActivity is always used, and from O on the
                // saved preference picks the activity. The orientation flag is sent in either
                // case.
                Class<?> clazz = GameActivity.class;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    clazz = isGameLandscape ? GameActivity.class : GameActivityPortrait.class;
                }

                Intent intent = new Intent(RobotActivity.this, clazz);
                intent.putExtra("GAME_ACTIVITY_GAME", game);
                intent.putExtra("GAME_ACTIVITY_ROBOT", robotUUID);
                intent.putExtra("GAME_ORIENTATION", isGameLandscape);
                startActivity(intent);
                overridePendingTransition(R.anim.animate_right_to_left, R.anim.animate_right_to_left_out);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        progressDialog = ILQDialogUtils.showLoading(RobotActivity.this);
    }


    @Override
    public void showEditRobotImage() {
        showEditRobotImage(true);
    }

    @Override
    public void showEditRobotDetails() {
        // Initialises the shared edit presenter with the app managers and switches to the single
        // pane. The fragment is pushed on the back stack under its class name, so back leads
        // through updateBackState to the two panes again.
        EditRobotDetailsPresenter.getInstance().init(false, KamigamiApplication.getApp().getRobotManager(), KamigamiApplication.getApp().getResourceManager());
        findViewById(R.id.robot_double_fragment).setVisibility(View.GONE);
        findViewById(R.id.robot_single_fragment).setVisibility(View.VISIBLE);

        Fragment fragment = EditRobotDetailsFragmentBuilder.newEditRobotDetailsFragment(robotUUID);
        editDetailsFragment = fragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(fragment.getClass().getName());
        ft.replace(R.id.robot_single_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showEditGameOrientation() {
        EditGameOrientationFragment fragment = new EditGameOrientationFragmentBuilder().build();
        fragment.show(getSupportFragmentManager(), EditGameOrientationFragment.TAG);
    }

    @Override
    public void showAchievements() {
        Intent intent = new Intent(RobotActivity.this, AchievementsActivity.class);
        intent.putExtra("ACHIEVEMENT_ACTIVITY_ROBOT", robotUUID);
        startActivity(intent);
        overridePendingTransition(R.anim.animate_right_to_left, R.anim.animate_right_to_left_out);
    }

    /**
     * Updates the cached flag and persists it with apply, which writes asynchronously. A new
     * RobotActivity reads the value back in injectDependencies.
     */
    @Override
    public void setIsGameOrientationLandscape(boolean isLandscape) {
        //Store in preferences
        SharedPreferences preferences = KamigamiApplication.getApp().getSharedSettings();
        this.isGameLandscape = isLandscape;
        preferences.edit().putBoolean(PREFS_IS_GAME_ORIENTATION_LAND, isGameLandscape).apply();
    }

    /**
     * animate only decides whether the edit is pushed on the back stack; with false, back has no
     * entry to pop toward the details pane. The details reference is cleared, and
     * createDetailsFragment makes a new fragment when the panes are restored.
     */
    private void showEditRobotImage(boolean animate) {
        EditRobotDetailsPresenter.getInstance().init(false, KamigamiApplication.getApp().getRobotManager(), KamigamiApplication.getApp().getResourceManager());
        findViewById(R.id.robot_double_fragment).setVisibility(View.GONE);
        findViewById(R.id.robot_single_fragment).setVisibility(View.VISIBLE);
        detailsFragment = null;
        Fragment fragment = EditRobotImageFragmentBuilder.newEditRobotImageFragment(robotUUID);
        editImageFragment = fragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate)
            ft.addToBackStack(fragment.getClass().getName());
        ft.replace(R.id.robot_single_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Programming games open in WebGameActivity, with the layout resource id passed as an extra.
     */
    public void showProgrammingGame(Game game) {
        Intent intent = new Intent(RobotActivity.this, WebGameActivity.class);
        intent.putExtra("GAME_ACTIVITY_GAME", game);
        intent.putExtra("GAME_ACTIVITY_ROBOT", robotUUID);
        intent.putExtra("resourceId", R.layout.activity_web_game);
        startActivity(intent);
        overridePendingTransition(R.anim.animate_right_to_left, R.anim.animate_right_to_left_out);
    }

    /**
     * Posted to the main thread. OK only dismisses the warning, and the screen stays open.
     */
    @Override
    public void showUnknownRobot() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(RobotActivity.this)
                        .setTitle(R.string.ROBOT_DETAILS_unknown_robot_title)
                        .setMessage(R.string.ROBOT_DETAILS_unknown_robot_warning)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Used by onDestroy and by the firmware-failure dialog. It asks the presenter to disconnect,
     * then finishes the activity.
     */
    protected void clickedDisconnect() {
        presenter.disconnect();
        finish();
    }
}
