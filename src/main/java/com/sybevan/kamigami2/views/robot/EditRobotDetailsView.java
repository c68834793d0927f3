/*
 * Callbacks through which EditRobotDetailsPresenter drives either edit fragment: saving progress,
 * error dialogs and navigation.
 */
package com.sybevan.kamigami2.views.robot;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface EditRobotDetailsView extends MvpView {
    void showMustNameRobot();
    void showSaving();
    void showFailedSave();
    void hideSaving();
    void goBack();
    void goForward();
    void choseOption();
}
