/*
 * Lists the operations a presenter calls on the home screen through Mosby's MvpView: search
 * indicators, the Bluetooth enable request, selection gating, the loading dialog, adding robots,
 * navigation and messages. HomeFragment implements each one.
 */
package com.sybevan.kamigami2.views.home;

import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface HomeView extends MvpView {
    void showSearchingRobots();

    void hideSearchingRobots();

    void requestBluetoothEnable();

    void disableRobotSelection();

    void enableRobotSelection();

    void showLoadingRobot();

    void hideLoadingRobot();

    void addRobot(DiscoveredRobot discoveredRobot);

    void showRobotView(DiscoveredRobot discoveredRobot);

    void showBluetoothDisabled();

    void showFailedConnect(DiscoveredRobot discoveredRobot);

    void reportRobotInitialized(String uuid);

    void showUnsupportedRobot(DiscoveredRobot discoveredRobot);
}
