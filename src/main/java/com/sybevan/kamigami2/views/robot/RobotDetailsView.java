package com.sybevan.kamigami2.views.robot;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Screen contract for the robot details activity; the options fragment casts its activity to this
 * type to show achievements.
 */
public interface RobotDetailsView extends MvpView {
    void showEditGameOrientation();

    /**
     * @param inLandscape - True if Kamigami in landscape, False otherwise
     */
    void setIsGameOrientationLandscape(boolean inLandscape);

    void showUnknownRobot();
    void showReconnectingRobot();
    void hideReconnectingRobot();
    void showRobotDisconnected();
    void showContinueInstructionsQuestion();
    void showBuildInstructions(boolean hasAppWarning);
    void showEditRobotDetails();
    void showEditRobotImage();
    /**
     * progressPercent and progressText are shown as given.
     */
    void showFirmwareUploading(int progressPercent, String progressText);
    void showFirmwareUploaded();
    void showFirmwareUploadFail();
    void showAchievements();
}
