/*
 * Backs the robot details screen. On entry it refreshes the shared session, reads battery level,
 * configuration and firmware version from the robot, and starts a firmware upload when the
 * firmware manager reports a newer version. Firmware upload callbacks keep uploadingState current,
 * and that state decides whether a later entry re-reads the robot or only shows the disconnected
 * state. After the user accepts a finished upload, the presenter reconnects and arms a timeout on
 * the main-looper handler; whichever comes first, the timeout, connectedToRobot or
 * disconnectedFromRobot, settles it. Listeners added by entersRobotDetails and
 * acceptedFirmwareSuccess are removed by leaveRobotDetails.
 */
package com.sybevan.kamigami2.presenters;

import android.text.TextUtils;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.firmware.FirmwareManager;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.views.robot.RobotDetailsView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.jetbrains.annotations.NotNull;

public class RobotDetailsPresenter extends MvpBasePresenter<RobotDetailsView>
        implements FirmwareManager.FirmwareUploadListener, RobotManagerListeners.RobotConnectionListener
{
    private static final String TAG = "RobotDetailsPresenter";
    /**
     * Milliseconds resetRobot waits after switching to the placeholder UUID before it calls
     * disconnect().
     */
    private static final long DELAY_RESET_DISCONNECTION = 1000;
    /**
     * Used by startConnectionTimeout; if no connection callback cancels the runnable within this
     * window, the screen disconnects.
     */
    private static final long CONNECTION_TIMEOUT_DELAY = 15000; // 15 seconds
    /**
     * Static, so it is shared by every presenter instance. Once one instance shows the
     * unknown-robot warning, no later instance shows it again, because the shown code never resets
     * it.
     */
    private static boolean hasShownUnknownWarning = false;

    private final FirmwareManager firmwareManager;
    private final RobotManager robotManager;
    private final ResourceManager resourceManager;
    private final DataStore dataStore;
    private final String robotUUID;
    /**
     * Can be null until the async loadSession in the constructor succeeds. It is also replaced
     * from the application on each entersRobotDetails call.
     */
    private RobotSession robotSession;
    /**
     * Makes disconnect() run its body once until connectedToRobot clears the flag. This matters
     * because the timeout, disconnectedFromRobot and resetRobot can all reach disconnect().
     */
    private boolean hasDisconnected;

    private WeakHandler handler;
    /**
     * The pending connection-timeout runnable, or null when none is armed, so
     * cancelConnectionTimeout knows what to remove.
     */
    private Runnable future;

    /**
     * NONE is only the field initializer. The constructor immediately sets NOT_UPLOADING, and the
     * upload callbacks switch between the other two values.
     */
    enum ViewUploadingState
    {
        NONE,
        NOT_UPLOADING,
        UPLOADING
    }

    private ViewUploadingState uploadingState = ViewUploadingState.NONE;

	public RobotDetailsPresenter(String robotUUID,
                                 RobotManager robotManager,
                                 FirmwareManager firmwareManager,
                                 ResourceManager resourceManager,
                                 DataStore dataStore)
    {
        // Runnables posted here run on the main looper, so the delayed disconnect and timeout can
        // touch the view.
        handler = new WeakHandler(KamigamiApplication.getApp().getMainLooper());
        this.firmwareManager = firmwareManager;
        this.robotManager = robotManager;
        this.resourceManager = resourceManager;
        this.dataStore = dataStore;
        this.robotUUID = robotUUID;

        uploadingState = ViewUploadingState.NOT_UPLOADING;

        robotSession = KamigamiApplication.getApp().getSession();
        // With no session, the remaining constructor work finishes asynchronously; the success
        // callback stores the loaded session and runs updateSessionData itself.
        if (robotSession == null) {
            LoggerProvider.getInstance().logUnexpectedError(TAG, "Got to RobotDetails without a session!  Attempting to refresh.");
            KamigamiApplication.getApp().getDataStore().loadSession(new DataStore.Callback<RobotSession>()
            {
                @Override
                public void success(RobotSession robotSession)
                {
                    RobotDetailsPresenter.this.robotSession = robotSession;
                    updateSessionData();
                }

                @Override
                public void error(@NotNull Throwable throwable)
                {
                    LoggerProvider.getInstance().logUnexpectedError(TAG, "Error loading session");
                }
            });
        }
	}

    public boolean isRobotRegistered()
    {
        // A robot counts as registered only if one is set and its name is not the placeholder
        // name. The comparison ignores case, so "ROBOT" matches "robot".
        return robotSession.getCurrentRobot() != null
                && !robotSession.getCurrentRobot().getName().equalsIgnoreCase(resourceManager.getPlaceholderName());
    }

    public boolean isRobotUnknown()
    {
        return robotSession.isUnknown();
    }

    public void entersRobotDetails()
    {
        robotSession = KamigamiApplication.getApp().getSession();
        firmwareManager.addFirmwareUploadListener(this);

        // During an upload the robot is not queried. The view is told the robot is disconnected
        // instead.
        if (uploadingState == ViewUploadingState.NOT_UPLOADING) {
            if (robotSession != null) {
                updateSessionData();
            }

            if (robotSession != null) {
                firmwareCheck();
            }

            // Runs even when the session is null; only the session-dependent reads are skipped.
            robotManager.readRobotConfiguration();
        } else if (isViewAttached()) {
            getView().showRobotDisconnected();
        }

        if (robotSession != null && robotSession.getCurrentRobot() != null) {
            KamigamiApplication.getApp().getTracking().trackTotalDrivingTime(robotSession.getCurrentRobot().getDrivingTime());
            // A stored build step means setup was left unfinished, so the view offers to continue.
            // canceledBuildInstructionsContinue clears the step.
            if (robotSession.getCurrentRobot().getBuildStep() != null && isViewAttached()) {
                getView().showContinueInstructionsQuestion();
            }
        }
    }

    private void firmwareCheck()
    {
        if (isRobotRegistered()) {
            verifyFirmwareVersion();
        }
    }

    private void updateSessionData()
    {
        // Besides the static flag, the view must be attached. If the view is absent, the warning
        // is not marked as shown and can appear on a later call.
        if (isRobotUnknown() && !hasShownUnknownWarning && isViewAttached())  {
            hasShownUnknownWarning = true;
            getView().showUnknownRobot();
        }

        // The battery level goes to the data store, not the view.
        updateBatteryLevel();
    }

    private void updateBatteryLevel()
    {
        robotManager.readBatteryLevel(new RobotManager.BatteryLevelCallback()
        {
            @Override
            public void batteryLevelRead(int batteryLevel)
            {
                dataStore.updateRobotBatteryLevel(batteryLevel);
            }
        });
    }

    private void verifyFirmwareVersion()
    {
        robotManager.readFirmwareVersion(new RobotManager.FirmwareVersionCallback()
        {
            @Override
            public void firmwareVersionRead(String firmwareVersion)
            {
                // An empty or null version is ignored entirely: nothing is saved or tracked, and
                // no upload starts.
                if (!TextUtils.isEmpty(firmwareVersion)) {
                    robotSession.setFirmwareVersion(firmwareVersion);
                    // A null callback means the result of the save is not observed.
                    dataStore.saveSession(robotSession, null);
                    KamigamiApplication.getApp().getTracking().setRobotFirmware(firmwareVersion);

                    if (firmwareManager.newFirmwareAvailable(firmwareVersion)) {
                        LoggerProvider.getInstance().logNiceToKnow(TAG, "newer firmware is available");
                        // The upload's progress and result come back through the
                        // FirmwareUploadListener methods below, which this presenter registered in
                        // entersRobotDetails.
                        firmwareManager.uploadFirmware(robotSession.getAddress(), robotSession.getCurrentRobot().getName());
                    }
                }
            }
        });
    }

    public void leaveRobotDetails()
    {
        firmwareManager.removeFirmwareUploadListener(this);
        robotManager.removeRobotListener(this);
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        super.detachView(retainInstance);
        // Removes any pending timeout so it cannot fire disconnect() after the view is gone.
        cancelConnectionTimeout();
    }

    public void disconnect()
    {
        // Acts only while connected and not yet disconnected. Repeated calls, such as a timeout
        // firing after disconnectedFromRobot, do nothing.
        if (robotManager.isConnected() && !hasDisconnected) {
            hasDisconnected = true;
            robotManager.disconnectFromRobot();
            // Clearing the session means a later entersRobotDetails finds no session and skips the
            // session reads.
            dataStore.clearSession();

            if (isViewAttached()) {
                getView().showRobotDisconnected();
            }
        }
    }

    public void resetRobot()
    {
        // The stored attributes are reset only for a known robot. The placeholder UUID and the
        // delayed disconnect below happen in both cases.
        if (!robotSession.isUnknown()) {
            dataStore.resetRobot(robotUUID, new DataStore.Callback<RobotAttributes>()
            {
                @Override
                public void success(RobotAttributes robotAttributes)
                {
                    KamigamiApplication.getApp().getTracking().trackRobotReset(robotUUID);
                }

                @Override
                public void error(@NotNull Throwable throwable)
                {
                    LoggerProvider.getInstance().logUnexpectedError(TAG,
                            "Failed to reset robot for UUID: " + robotUUID);
                }
            });
        }

        robotManager.setUUID(resourceManager.getPlaceholderUUID());
        // This runnable is not kept in future, so cancelConnectionTimeout and detachView do not
        // cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, DELAY_RESET_DISCONNECTION);
    }

    public void acceptedFirmwareSuccess()
    {
        // The robot listener is added only here; leaveRobotDetails removes it.
        robotManager.addRobotListener(this);
        robotManager.connectToRobot();
        if (isViewAttached()) {
            getView().showReconnectingRobot();
        }

        startConnectionTimeout();
    }

    public void canceledBuildInstructionsContinue()
    {
        if (robotSession == null || robotSession.getCurrentRobot() == null) {
            return;
        }

        // Clearing the step stops entersRobotDetails from asking again. The robot is then saved
        // locally and remotely.
        robotSession.getCurrentRobot().setBuildStep(null);
        dataStore.saveRobot(robotSession.getCurrentRobot(), DataStore.DataLocation.LOCAL_AND_REMOTE);
    }

    public void continueBuildInstructions()
    {
        getView().showBuildInstructions(true);
    }

    private void startConnectionTimeout()
    {
        // Replaces any earlier reference in future, so only the latest runnable can be cancelled.
        future = new Runnable()
        {
            @Override
            public void run()
            {
                if (isViewAttached()) {
                    // On timeout the reconnecting indicator is hidden and disconnect() follows.
                    // That call does nothing if the manager already reports no connection or
                    // hasDisconnected is set.
                    getView().hideReconnectingRobot();
                }
                disconnect();
            }
        };
        handler.postDelayed(future, CONNECTION_TIMEOUT_DELAY);
    }

    private void cancelConnectionTimeout()
    {
        if(future != null) {
            handler.removeCallbacks(future);
            future = null;
        }
    }

    @Override
    public void firmwareUploadProgress(int percent)
    {
        if (isViewAttached()) {
            // An empty status string goes with a numeric percent. The status callback below passes
            // -1 instead, so the view can tell which form it received.
            getView().showFirmwareUploading(percent, "");
        }
        uploadingState = ViewUploadingState.UPLOADING;
    }

    @Override
    public void firmwareUploadProgressStatus(FirmwareManager.FirmwareUploadStatus uploadStatus)
    {
        if (isViewAttached()) {
            getView().showFirmwareUploading(-1, uploadStatus.getStatus());
        }
        uploadingState = ViewUploadingState.UPLOADING;
    }

    @Override
    public void firmwareUploadSuccess(String version)
    {
        if (isViewAttached()) {
            getView().showFirmwareUploaded();
        }
        // Success and failure both return to NOT_UPLOADING, so the next entersRobotDetails reads
        // the robot again.
        uploadingState = ViewUploadingState.NOT_UPLOADING;
    }

    @Override
    public void firmwareUploadFailure(String message)
    {
        if (isViewAttached()) {
            getView().showFirmwareUploadFail();
        }
        uploadingState = ViewUploadingState.NOT_UPLOADING;
    }

    @Override
    public void connectedToRobot(RobotManager robotManager, String address)
    {
        // Re-arms disconnect() for this new connection.
        hasDisconnected = false;

        cancelConnectionTimeout();

        if (isViewAttached()) {
            getView().hideReconnectingRobot();
        }
    }

    @Override
    public void disconnectedFromRobot(RobotManager robotManager, String address, boolean reconnect)
    {
        // The timeout is cancelled before disconnect(). Otherwise the pending runnable would call
        // disconnect() again 15 seconds later.
        cancelConnectionTimeout();

        if (isViewAttached()) {
            getView().hideReconnectingRobot();
        }
        disconnect();
    }

    public void powerDownRobot()
    {
        robotManager.powerDownRobot();
    }
}
