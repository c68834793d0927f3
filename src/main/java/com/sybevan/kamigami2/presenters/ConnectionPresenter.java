/*
 * Drives a connection view from robot manager events. The constructor registers it as a connection
 * and battery listener, and finish removes it. Connect, disconnect and battery callbacks become a
 * connection state, a battery state and an error code pushed to the view while one is attached.
 * The session, taken from the application or loaded from the data store, filters events by robot
 * address and supplies the battery level. A main-looper handler delays the view's retireConnection
 * call.
 */
package com.sybevan.kamigami2.presenters;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.firmware.FirmwareManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.views.ConnectionView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.jetbrains.annotations.NotNull;

public class ConnectionPresenter extends MvpBasePresenter<ConnectionView>
        implements RobotManagerListeners.RobotConnectionListener, RobotManagerListeners.BatteryLevelListener {
    private static final String TAG = "ConnectionPresenter";

    /**
     * Bound to the main looper so the delayed retire runnable runs on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(KamigamiApplication.getApp().getMainLooper());
    /**
     * Last retire runnable posted; it stays non-null after the first schedule, which the cancel
     * branch checks.
     */
    private Runnable future;

    private RobotSession robotSession;

    private RobotManager robotManager;
    private FirmwareManager firmwareManager;

    private String robotUUID;

    /**
     * Milliseconds to wait before the view is told to retire the connection.
     */
    private long CONNECTION_RETIREMENT_DELAY = 5 * 1000; // 5 seconds

    public ConnectionPresenter(String robotUUID, RobotManager robotManager, FirmwareManager firmwareManager) {
        this.robotManager = robotManager;
        this.firmwareManager = firmwareManager;
        this.robotUUID = robotUUID;

        // The session may be null here. The fallback load fills it in asynchronously; until it
        // does, connection events are shown for whichever robot reports them.
        robotSession = KamigamiApplication.getApp().getSession();
        if (robotSession == null) {
            LoggerProvider.getInstance().logUnexpectedError(TAG, "Reloading session from persistence, but shouldn't have to.");

            KamigamiApplication.getApp().getDataStore().loadSession(new DataStore.Callback<RobotSession>() {
                @Override
                public void success(RobotSession session) {
                    robotSession = session;
                }

                @Override
                public void error(@NotNull Throwable t) {
                    LoggerProvider.getInstance().logUnexpectedError(TAG, "Couldn't get session for ConnectionPresenter");
                }
            });
        }

        // Only finish removes this registration, so the owner must call finish when the presenter
        // is done.
        robotManager.addRobotListener(this);
    }

    public void finish() {
        robotManager.removeRobotListener(this);
    }

    public void connect() {
        if (isViewAttached()) {
            // The view shows CONNECTING with no error before the manager starts connecting; with
            // no view attached nothing happens at all.
            updateState(ConnectionView.ConnectionState.CONNECTING, false);
            robotManager.connectToRobot();
        }
    }

    public void disconnect() {
        if (isViewAttached()) {
            robotManager.disconnectFromRobot();
        }
    }

    /**
     * Passing true schedules the view's retireConnection after CONNECTION_RETIREMENT_DELAY.
     * Passing false cancels every scheduled runnable.
     */
    public void retireConnection(boolean isRetiring) {
        if (isRetiring) {
            future = new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().retireConnection();
                    }
                }
            };

            // Each call with true posts another runnable, so several can be pending at once; the
            // false branch clears them together.
            handler.postDelayed(future, CONNECTION_RETIREMENT_DELAY);
        } else if (future != null) {
            // A null token removes every pending callback and message on this handler, not only
            // future; future is not reset, so later false calls clear again.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void connectedToRobot(RobotManager manager, String address) {
        // Events for other robots are ignored by comparing the session address with the reported
        // address.
        if (robotSession == null || robotSession.getAddress().equals(address)) {
            updateState(ConnectionView.ConnectionState.CONNECTED, false);
        }
    }

    @Override
    public void disconnectedFromRobot(RobotManager manager, String address, boolean unexpected) {
        // Same address filter as for connections; the unexpected flag is passed on so updateState
        // can choose the error code.
        if (robotSession == null || robotSession.getAddress().equals(address)) {
            updateState(ConnectionView.ConnectionState.DISCONNECTED, unexpected);
        }
    }

    @Override
    public void batteryLevelChanged(RobotManager manager, int batteryLevel) {
        // The level is stored through the data store; the refresh below reads the level from the
        // session, not from this argument.
        KamigamiApplication.getApp().getDataStore().updateRobotBatteryLevel(batteryLevel);

        updateState();
    }

    protected void updateState(ConnectionView.ConnectionState connectionState, boolean unexpected) {
        if (isViewAttached()) {
            // The unexpected-disconnection error is shown only when the drop was unexpected and
            // the firmware manager reports no upload (status NONE); all other cases send
            // ErrorCode.NONE.
            getView().notifyConnectionStateChange(connectionState, getBatteryState(),
                    unexpected && firmwareManager.getStatus() == FirmwareManager.FirmwareUploadStatus.NONE
                            ? ConnectionView.ErrorCode.UNEXPECTED_DISCONNECTION : ConnectionView.ErrorCode.NONE);
        }
    }


    public void updateState() {
        // Leaving a game clears the robot manager's listeners, so the presenter adds itself again
        // each time its view is shown; adding twice is harmless.
        robotManager.addRobotListener(this);
        if (robotManager.isConnected()) {
            updateState(ConnectionView.ConnectionState.CONNECTED, false);
        } else {
            updateState(ConnectionView.ConnectionState.DISCONNECTED, false);
        }
    }

    /**
     * A disconnected robot, a missing session or a level of -1 give NONE; otherwise below 30 is
     * LOW, so 29 is LOW and 30 is NORMAL.
     */
    protected ConnectionView.BatteryState getBatteryState() {
        if (robotManager.isConnected()) {
            if (robotSession == null || robotSession.getBatteryLevel() == -1) {
                return ConnectionView.BatteryState.NONE;
            } else if (robotSession.getBatteryLevel() < 30) {
                return ConnectionView.BatteryState.LOW;
            } else {
                return ConnectionView.BatteryState.NORMAL;
            }
        } else {
            return ConnectionView.BatteryState.NONE;
        }
    }
}
