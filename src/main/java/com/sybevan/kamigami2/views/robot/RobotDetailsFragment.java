/*
 * Shows the connected robot's name, icon, driving distance and driving time. These come from the
 * application's current session each time the fragment resumes. The robot UUID arrives as a
 * fragment argument and feeds tracking and the help dialog. The edit, disconnect and help buttons
 * each open a dialog fragment on the activity's fragment manager.
 */
package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.models.RobotInfoTools;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.utils.base.BaseFragment;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.utils.tracking.Tracking;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class RobotDetailsFragment extends BaseFragment {
    private static final String TAG = "RobotDetailsFragment";

    /**
     * RobotDetailsFragmentBuilder stores this under the key "robotUUID", and its injectArguments
     * throws if that key is missing.
     */
    @Arg String robotUUID;

    @BindView(R.id.robot_image) ImageView robotImage;
    @BindView(R.id.robot_name) TextView robotName;
    @BindView(R.id.robot_distance) TextView robotDistance;

    @OnClick(R.id.edit_button) public void edit() {
        EditDialogFragment fragment = new EditDialogFragmentBuilder().build();
        fragment.show(getActivity().getSupportFragmentManager(), EditDialogFragment.TAG);
    }

    /**
     * onResume also calls this when session data is missing, so the disconnect dialog appears
     * without a tap.
     */
    @OnClick(R.id.disconnect_button) public void disconnect() {
        DisconnectDialogFragment fragment = new DisconnectDialogFragment();
        fragment.show(getActivity().getSupportFragmentManager(), DisconnectDialogFragment.TAG);
    }

    @OnClick(R.id.help_button) public void goToHelpPage() {
        HelpDialogFragment fragment = HelpDialogFragmentBuilder.newHelpDialogFragment(robotUUID);
        fragment.show(getActivity().getSupportFragmentManager(), HelpDialogFragment.TAG);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_robot_details;
    }

    @Override
    protected void injectDependencies() {

    }

    @Override
    protected void onInitialCreate() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracking tracking = KamigamiApplication.getApp().getTracking();
        tracking.setRobotId(robotUUID);
        tracking.setScreenName("profile/");
    }

    /**
     * Reads the session on every resume, so returning from another screen refreshes the values.
     * With no session or no current robot, it logs the error and opens the disconnect dialog
     * instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        RobotSession session = KamigamiApplication.getApp().getSession();
        if (session != null && session.getCurrentRobot() != null) {
            updateRobotInfoUI(session.getCurrentRobot());
        } else {
            LoggerProvider.getInstance().logUnexpectedError(TAG, "Missing session data on robot details view, reconnect to robot required.");
            disconnect();
        }
    }

    /**
     * The format string takes two arguments, distance then time, both formatted by RobotInfoTools.
     * ResourceManager turns the icon name into a drawable id.
     */
    private void updateRobotInfoUI(RobotAttributes robotInfoModel) {
        String distance = RobotInfoTools.getDistanceString(robotInfoModel.getDrivingDistance());
        String time = RobotInfoTools.getDurationString(getContext(), robotInfoModel.getDrivingTime());
        LoggerProvider.getInstance().logNiceToKnow(TAG, "updating UI " + distance);

        robotDistance.setText(String.format(getResources().getString(R.string.ROBOT_DETAILS_distance_and_time_driven), distance, time));

        ResourceManager resourceManager = KamigamiApplication.getApp().getResourceManager();
        robotImage.setImageResource(resourceManager.getImageResourceId(robotInfoModel.getIconName()));
        robotName.setText(robotInfoModel.getName());
    }
}
