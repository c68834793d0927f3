package com.sybevan.kamigami2.views.robot;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.presenters.EditRobotDetailsPresenter;
import com.sybevan.kamigami2.utils.base.BaseExtendedMvpActivity;
import com.sybevan.kamigami2.views.BuildInstructionsActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

/**
 * Activity that represents the register/edit robot fragments
 */
public class NewRobotActivity extends BaseExtendedMvpActivity {

    public static final String ROBOT_ACTIVITY_ROBOT = "ROBOT_ACTIVITY_ROBOT";
    public static final String ROBOT_UNKNOWN = "ROBOT_UNKNOWN";

    private String robotUUID;
    /**
     * False unless the launching intent sets ROBOT_UNKNOWN; it decides where goBackToTop goes.
     */
    private boolean isRobotUnknown = false;

    /**
     * Reads the robot UUID and the unknown-robot flag from the intent
     */
    @Override
    protected void injectDependencies() {
        // May be null when the extra is absent; it is passed on as is to the fragment builders.
        robotUUID = getIntent().getStringExtra(ROBOT_ACTIVITY_ROBOT);
        isRobotUnknown = getIntent().getBooleanExtra(ROBOT_UNKNOWN, false);
    }

    /**
     * When the activity is created. Show the register robot fragment
     */
    @Override
    protected void onInitialCreate() {
        showRegisterNewRobot();
    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return new EditRobotDetailsPresenter();
    }

    /**
     * Shows the register new robot fragment
     */
    public void showRegisterNewRobot() {
        // The first screen is the image step in non-edit mode.
        showEditRobotImage(false, robotUUID);
    }

    /**
     * Allows the user to change the image
     */
    public void showEditRobotImage() {
        showEditRobotImage(true);
    }

    /**
     * Shows the edit robot details fragment
     */
    public void showEditRobotDetails() {
        showEditRobotDetails(robotUUID);
    }

    /**
     * Shows the edit robot image fragment
     *
     * @param editMode whether an existing image is being changed
     */
    private void showEditRobotImage(boolean editMode) {
        showEditRobotImage(editMode, robotUUID);
    }

    /**
     * Shows the edit robot image fragment
     *
     * @param editMode whether an existing image is being changed
     * @param robotUUID the robot to show
     */
    private void showEditRobotImage(boolean editMode, String robotUUID) {
        // The shared presenter is reinitialised before each fragment is shown, so the fragment
        // attaches to state for the current robot flag.
        EditRobotDetailsPresenter.getInstance().init(isRobotUnknown, KamigamiApplication.getApp().getRobotManager(), KamigamiApplication.getApp().getResourceManager());
        EditRobotImageFragment fragment = EditRobotImageFragmentBuilder.newEditRobotImageFragment(robotUUID);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.robot_single_fragment, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the edit robot details fragment
     *
     * @param robotUUID the robot to show
     */
    void showEditRobotDetails(String robotUUID) {
        EditRobotDetailsPresenter.getInstance().init(isRobotUnknown, KamigamiApplication.getApp().getRobotManager(), KamigamiApplication.getApp().getResourceManager());

        EditRobotDetailsFragment fragment = EditRobotDetailsFragmentBuilder.newEditRobotDetailsFragment(robotUUID);

        getSupportFragmentManager().beginTransaction()
                .addToBackStack(fragment.getClass().getName())
                .replace(R.id.robot_single_fragment, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // An empty back stack means Back will close the activity, so the presenter is disconnected
        // only then.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            EditRobotDetailsPresenter.getInstance().disconnect();
        }

        super.onBackPressed();
    }

    /**
     * Redirect to RobotActivity if the robot is unknown. Otherwise, redirect to the build instructions
     */
    @Override
    public void goBackToTop() {
        super.goBackToTop();

        Intent intent;
        // Finishing before starting the next activity keeps this screen out of the task; the
        // layout is hidden so it is not seen while closing.
        finish();
        findViewById(R.id.robot_single_fragment).setVisibility(View.GONE);

        if (isRobotUnknown) {
            intent = new Intent(this, RobotActivity.class);
        } else {
            intent = new Intent(this, BuildInstructionsActivity.class);
            // These extras tell BuildInstructionsActivity it follows registering a new robot.
            intent.putExtra("NextActivity", true);
            intent.putExtra("IS_NEW_ROBOT", true);
        }
        // Both destinations receive the robot id under the same key this activity reads.
        intent.putExtra(ROBOT_ACTIVITY_ROBOT, robotUUID);

        startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_robot;
    }
}
