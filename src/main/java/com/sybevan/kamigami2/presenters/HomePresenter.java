/*
 * Runs the home screen's flow for discovering a robot and connecting to it. It scans with a
 * filter, turns each found record into a DiscoveredRobot for the view, connects to the robot the
 * user selects, and starts a robot session once that connection reports success. Two runnables
 * posted on a main-thread handler act as timeouts: after 12 seconds with no robot found the
 * scanner is reset, and after 15 seconds without a connection the robot is disconnected and the
 * scanner reset. A scanner reset reports back through resetCompleted, which either restarts
 * scanning or asks for Bluetooth. selectedDevice must run before connectDevice, because it sets
 * robotManager and currentConnectingRobot.
 */
package com.sybevan.kamigami2.presenters;

import android.text.TextUtils;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;
import com.sybevan.kamigami2.managers.robot.models.RobotRecord;
import com.sybevan.kamigami2.managers.robotsearch.RobotSearchManager;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.bluetooth.BluetoothUtils;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.views.home.HomeView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

import static com.sybevan.kamigami2.models.better.RobotAttributesKt.ROBOT_UUID_PLACEHOLDER;

public class HomePresenter extends MvpBasePresenter<HomeView> implements RobotManagerListeners.RobotConnectionListener, RobotSearchManager.RobotFoundListener, RobotSearchManager.RobotSearchResetListener {

    private static final String TAG = "HomePresenter";

    /**
     * Records advertising exactly this name skip the saved-data lookup and are shown with the
     * unsupported name and avatar.
     */
    private static final String UNSUPPORTED_ROBOT_NAME = "KRB0001";

    /**
     * 12 * 1000 = 12000 ms for the scan timeout, and 15 * 1000 = 15000 ms for the connection
     * timeout below.
     */
    private static final long SCAN_TIMEOUT_DURATION = 12 * 1000;
    private static final long CONNECTION_TIMEOUT_DURATION = 15 * 1000;

    /**
     * Each field holds its posted runnable so it can be removed, and is null when none is pending.
     */
    private Runnable robotScanFuture;
    private Runnable robotConnectionFuture;

    /**
     * Set by selectedDevice and read by the connection callbacks and the cleanup runnable; it
     * stays null until the first selection.
     */
    private DiscoveredRobot currentConnectingRobot;

    private WeakHandler handler = new WeakHandler(KamigamiApplication.getApp().getMainLooper());

    /**
     * Addresses whose saved-data lookup failed. Membership is passed to startRobotSession as the
     * unknown flag.
     */
    private HashSet<String> unknownRobots = new HashSet<>();

    private final RobotSearchManager.RobotSearchFilter filter = new RobotSearchManager.RobotSearchFilter() {

        @Override
        public boolean deviceFits(RobotRecord record) {
            // Only records whose manufacturer-specific company id equals the fixed value, ignoring
            // case, pass the filter; a record without that field gives null and is rejected.
            String companyId = BluetoothUtils.getCompanyId(BluetoothUtils.AdRecord.Type.MANUFACTURER_SPECIFIC, record.getRecord());
            return companyId != null && companyId.equalsIgnoreCase("C002");
        }
    };

    /**
     * Single reused instances, so removeCallbacks matches the very runnable that was posted.
     */
    private final CleanUpConnectionRunnable cleanUpConnectionRunnable = new CleanUpConnectionRunnable();

    private final CleanUpScanRunnable cleanUpScanTask = new CleanUpScanRunnable();

    private final DataStore dataStore;
    private final RobotSearchManager robotSearchManager;
    private final ResourceManager resourceManager;

    /**
     * Not final because it is assigned on selection. It is null before selectedDevice, which is
     * why leaveHome and the cleanup runnable check it.
     */
    private RobotManager robotManager;

    public HomePresenter(RobotSearchManager robotSearchManager,
                         DataStore dataStore,
                         ResourceManager resourceManager) {
        super();
        this.dataStore = dataStore;
        this.robotSearchManager = robotSearchManager;
        this.resourceManager = resourceManager;

    }

    public void enterHome(boolean isVisible) {
        // Only get data when it is actually being shown
        if(isVisible) {
            // When Bluetooth is off, scanning waits until setBluetoothEnablingDone;
            // enterHome(false) does nothing at all.
            if (!robotSearchManager.bluetoothEnabled() && isViewAttached()) {
                getView().requestBluetoothEnable();
                return;
            } else if (isViewAttached()) {
                getView().enableRobotSelection();
            }
            listenToDevices();
        }
    }

    public void leaveHome() {
        // Stop scanning and cancel pending timeouts.
        robotSearchManager.stopScanningForRobots();
        // robotManager exists only after a robot has been selected.
        if (robotManager != null) {
            robotManager.removeRobotListener(this);
        }
        cancelConnectionTimeout();
        cancelScanTimeout();
    }

    public void setBluetoothEnablingDone() {
        // We called to enable it and it finished, start looking for bluetooth devices
        listenToDevices();
    }

    public void setBluetoothEnablingFailed() {
        if (isViewAttached()) {
            getView().showBluetoothDisabled();
        }
    }

    /**
     * Selection is disabled at once and re-enabled only on a failure, an unsupported robot or a
     * disconnect.
     */
    public void selectedDevice(DiscoveredRobot robot) {
        if (isViewAttached()) {
            getView().disableRobotSelection();
        }

        // Handle click on robot
        KamigamiApplication.getApp().initializeRobotManagersWithRobot(robot);
        robotManager = KamigamiApplication.getApp().getRobotManager();
        // Registering here means connection results for this robot arrive in connectedToRobot and
        // disconnectedFromRobot.
        robotManager.addRobotListener(this);

        // Scanning stops before the connection attempt, and a scan timeout that has already fired
        // still resets the scanner.
        robotSearchManager.stopScanningForRobots();

        currentConnectingRobot = robot;

        // This is the name robotFound gives to records advertising UNSUPPORTED_ROBOT_NAME. Such a
        // robot gets a message and renewed selection instead of a connection attempt.
        if (robot.getName().equals(resourceManager.getUnsupportedName())) {
            if (isViewAttached()) {
                getView().showUnsupportedRobot(robot);
                getView().enableRobotSelection();
            }
        } else {
            connectDevice();
        }
    }

    /**
     * Needs robotManager from selectedDevice. The timeout is posted before connecting, so even a
     * connect call that never reports back ends in cleanup after 15 seconds.
     */
    public void connectDevice() {
        if (isViewAttached()) {
            getView().showLoadingRobot();
        }
        startConnectionTimeout();
        robotManager.connectToRobot();
    }

    private void listenToDevices() {

        // Show the searching state
        if (isViewAttached()) {
            getView().showSearchingRobots();
        }

        // The presenter is its own found listener, and the scan timeout is posted right after the
        // scan starts.
        robotSearchManager.startScanningForRobots(filter, this);
        startScanTimeout();
    }

    /**
     * After 12 seconds if the view is
     * still needed, we'll reset the scanner.
     */
    private void startScanTimeout() {
        // The field points at the shared cleanUpScanTask, so cancelScanTimeout removes exactly
        // that instance.
        robotScanFuture = cleanUpScanTask;
        handler.postDelayed(robotScanFuture, SCAN_TIMEOUT_DURATION);
    }

    /**
     * Once scanner finds a valid device this will
     * clear callbacks for initial scan timeout.
     */
    private void cancelScanTimeout() {
        if (robotScanFuture != null) {
            handler.removeCallbacks(robotScanFuture);
            robotScanFuture = null;
        }
    }

    /**
     * After 15 seconds if the view is
     * still needed, we'll reset the scanner.
     */
    private void startConnectionTimeout() {
        cleanUpConnectionRunnable.setLog("Connection to robot failed. Restarting scanner.");
        robotConnectionFuture = cleanUpConnectionRunnable;
        handler.postDelayed(robotConnectionFuture, CONNECTION_TIMEOUT_DURATION);
    }

    /**
     * Once connection to a robot is successful this will
     * clear callbacks for connection timeout.
     */
    private void cancelConnectionTimeout() {
        if (robotConnectionFuture != null) {
            handler.removeCallbacks(robotConnectionFuture);
            robotConnectionFuture = null;
        }
    }

    @Override
    public void connectedToRobot(RobotManager robotManager, String address) {
        // The timeout is cancelled even when the view is detached or the address turns out not to
        // match.
        cancelConnectionTimeout();
        if (isViewAttached()) {
            getView().hideSearchingRobots();

            // check the robot we connected to is the one we selected
            if (address.equalsIgnoreCase(currentConnectingRobot.getAddress())) {
                // Start the robot session on the data store
                dataStore.startRobotSession(currentConnectingRobot.getUuid(), currentConnectingRobot.getAddress(), unknownRobots.contains(address), new DataStore.Callback<RobotSession>() {
                    @Override
                    public void success(RobotSession session) {

                        if (isViewAttached()) {
                            // The session's robot uuid replaces the discovered one and falls back
                            // to the placeholder when there is no current robot; address, name and
                            // image come from the selection.
                            String sessionUuid = session.getCurrentRobot() != null ? session.getCurrentRobot().getUuid() : ROBOT_UUID_PLACEHOLDER;
                            DiscoveredRobot robot = new DiscoveredRobot(
                                    sessionUuid,
                                    currentConnectingRobot.getAddress(),
                                    currentConnectingRobot.getName(),
                                    currentConnectingRobot.getImgRes());
                            getView().showRobotView(robot);
                        }
                    }

                    @Override
                    public void error(@NotNull Throwable t) {
                        if (isViewAttached()) {
                            getView().showFailedConnect(currentConnectingRobot);
                        }
                    }
                });

            } else {
                // On a mismatch only a log is written; the timeout is already cancelled, so
                // nothing resets the scanner.
                LoggerProvider.getInstance().logUndesirableError(TAG, "Got connection success but to unexpected device/robot.");
            }
        }
    }

    @Override
    public void disconnectedFromRobot(RobotManager robotManager, String address, boolean unexpected) {
        cancelConnectionTimeout();
        // The instance is shared; each connection timeout sets its own message back.
        cleanUpConnectionRunnable.setLog("Robot disconnected. Restarting scanner.");
        // Cleanup runs at once instead of waiting: it logs, disconnects if still connected,
        // reports failure, re-enables selection and resets the scanner.
        cleanUpConnectionRunnable.run();
        if (isViewAttached()) {
            getView().enableRobotSelection();
        }
    }

    @Override
    public void robotFound(RobotRecord record) {
        // The lock is the presenter itself, and the first record found cancels the 12-second scan
        // reset.
        synchronized (this) {
            cancelScanTimeout();
        }

        // The uuid is parsed from the manufacturer-specific advertising record and may be empty.
        String uuid = BluetoothUtils.parseUUID(BluetoothUtils.getAdRecord(BluetoothUtils.AdRecord.Type.MANUFACTURER_SPECIFIC, record.getRecord()));

        // Check if it is the unsupported robot

        if (!record.getName().equals(UNSUPPORTED_ROBOT_NAME)) {

            // With no usable uuid the robot is shown under the placeholder identity and is no
            // longer marked unknown.
            if (TextUtils.isEmpty(uuid) || uuid.equalsIgnoreCase(ROBOT_UUID_PLACEHOLDER)) {
                unknownRobots.remove(record.getAddress());
                LoggerProvider.getInstance().logNiceToKnow(TAG, "Robot address (new): " + record.getAddress());
                updateUI(new DiscoveredRobot(ROBOT_UUID_PLACEHOLDER, record.getAddress(), resourceManager.getPlaceholderName(), resourceManager.getPlaceholderAvatar()));

            } else {

                LoggerProvider.getInstance().logNiceToKnow(TAG, "Robot address: " + record.getAddress() + " uuid: " + uuid);

                // Look up the robot's saved attributes locally and remotely
                dataStore.loadRobot(uuid, new DataStore.Callback<RobotAttributes>() {
                    @Override
                    public void success(RobotAttributes attr) {

                        // On success the saved name and icon are shown and the address is removed
                        // from the unknown set.
                        unknownRobots.remove(record.getAddress());
                        DiscoveredRobot localRobot = new DiscoveredRobot(uuid, record.getAddress(), attr.getName(), resourceManager.getImageResourceId(attr.getIconName()));

                        LoggerProvider.getInstance().logDebugging(TAG, "Setting up found robot with existing data record");
                        updateUI(localRobot);
                    }

                    @Override
                    public void error(@NotNull Throwable t) {
                        // Marking the address unknown makes a later session for this robot start
                        // as unknown, and the view shows the unknown name with the placeholder
                        // avatar.
                        unknownRobots.add(record.getAddress());
                        DiscoveredRobot localRobot = new DiscoveredRobot(uuid, record.getAddress(), resourceManager.getUnknownName(), resourceManager.getImageResourceId(resourceManager.getIconName(resourceManager.getPlaceholderAvatar())));
                        updateUI(localRobot);
                    }
                }, DataStore.DataLocation.LOCAL_AND_REMOTE);
            }

        } else {
            LoggerProvider.getInstance().logNiceToKnow(TAG, "Robot address: " + record.getAddress());
            // Unsupported robots are shown with the unsupported name and avatar
            DiscoveredRobot r = new DiscoveredRobot(uuid, record.getAddress(), resourceManager.getUnsupportedName(), resourceManager.getImageResourceId(resourceManager.getIconName(resourceManager.getUnsupportedAvatar())));
            updateUI(r);
        }
    }

    @Override
    public void resetCompleted(boolean successful) {
        // Called after either cleanup runnable resets the scanner. Success starts a new scan with
        // a new 12-second timeout, and failure asks for Bluetooth again.
        if (successful) {
            listenToDevices();
        } else {
            LoggerProvider.getInstance().logDebugging(TAG, "Could not restart scan");
            if (isViewAttached()) {
                getView().requestBluetoothEnable();
            }
        }
    }

    private void updateUI(DiscoveredRobot robot) {
        // Add device to list so we can show on screen
        if (isViewAttached() && getView() != null) {
            // Every found robot hides the searching indicator before it is added.
            getView().hideSearchingRobots();
            getView().addRobot(robot);
        }
    }

    /**
     * Resets the scanner when no robot
     * was found in time.
     */
    class CleanUpScanRunnable implements Runnable {

        @Override
        public void run() {
            LoggerProvider.getInstance().logUnexpectedError(TAG, "Failed to find robot. Restarting scanner");
            // This presenter receives the result of the reset through resetCompleted.
            robotSearchManager.resetScanner(HomePresenter.this);
        }
    }

    /**
     * If we don't receive a connection
     * callback within 15 seconds then rather
     * just reset the scanner.
     */
    class CleanUpConnectionRunnable implements Runnable {

        /**
         * The default matches the message startConnectionTimeout sets; disconnectedFromRobot
         * overwrites it on this shared instance.
         */
        private String log = "Connection to robot failed. Restarting scanner.";

        public void setLog(String log) {
            this.log = log;
        }

        /**
         * Disconnects from the robot if still connected,
         * reports the failed connection and resets the scanner.
         */
        @Override
        public void run() {
            LoggerProvider.getInstance().logUnexpectedError(TAG, log);
            // A disconnect happens only after a selection, with a manager present, and only while
            // still connected.
            if (currentConnectingRobot != null && robotManager != null && robotManager.isConnected()) {
                robotManager.disconnectFromRobot();
            }
            if (isViewAttached()) {
                getView().hideLoadingRobot();
                // currentConnectingRobot may be null here if no robot was ever selected.
                getView().showFailedConnect(currentConnectingRobot);
                getView().enableRobotSelection();
            }
            // A reset always follows, so scanning restarts through resetCompleted.
            robotSearchManager.resetScanner(HomePresenter.this);
        }
    }
}
