/*
 * Drives the edit-details, details, connection, extended-game and home presenters under
 * Robolectric, with the Robot subclass of MockRobotManager and MOCK_ROBOT set before each test.
 * Views are dynamic proxies from view() that log every interface call with its arguments into
 * calls, so most assertions compare that list, or entries in it, with the expected view methods.
 * Sessions and stored robots come from the RobotSteps helpers, async saves are waited for with
 * await, and timed behaviour is checked by advancing the main looper with idleFor.
 */
package com.sybevan.kamigami2.presenters;

import static com.sybevan.kamigami2.RobotSteps.NEW_UUID;
import static com.sybevan.kamigami2.RobotSteps.await;
import static com.sybevan.kamigami2.RobotSteps.startSession;
import static com.sybevan.kamigami2.RobotSteps.storeRobot;
import static com.sybevan.kamigami2.RobotSteps.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.DefaultGameManager;
import com.sybevan.kamigami2.managers.robot.BleRobotManager;
import com.sybevan.kamigami2.managers.robot.MockRobotManager;
import com.sybevan.kamigami2.models.Data;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.utils.bluetooth.dfu.DfuService;
import com.sybevan.kamigami2.views.ConnectionView;
import com.sybevan.kamigami2.views.game.ExtendedGameView;
import com.sybevan.kamigami2.views.robot.EditRobotDetailsView;
import com.sybevan.kamigami2.views.robot.RobotDetailsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules behind the robot screens: saving a robot's name and avatar, the firmware check, reset,
 * and the connection states, on the stand-in robot and data store.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotPresentersTest {
    private final KamigamiApplication app = KamigamiApplication.getApp();
    /**
     * Every call on any proxy view in the test appends here as the method name plus
     * Arrays.toString of its arguments, e.g. "notifyConnectionStateChange [CONNECTED, LOW, NONE]".
     */
    private final List<String> calls = new ArrayList<>();
    /** Presenters hold their views weakly. */
    private final List<Object> views = new ArrayList<>();
    /**
     * Replaced in the reset test; editPresenter and detailsPresenter read this field, so
     * presenters built after that get the fresh robot with zeroed counters.
     */
    private Robot robot = new Robot();

    /** The stand-in robot, with the connection and firmware version the rules read set here. */
    static class Robot extends MockRobotManager {
        /**
         * Tests set these to steer the overrides: connected answers isConnected, firmware is what
         * readFirmwareVersion reports, uuid records the last setUUID, and the counters record
         * firmware reads and disconnects.
         */
        boolean connected;
        String firmware;
        String uuid;
        int firmwareReads;
        int disconnects;

        Robot() {
            // The same "0" is the id the tests pass to disconnectedFromRobot, uploadFirmware and
            // DiscoveredRobot.
            super("0");
        }

        @Override public boolean isConnected() { return connected; }
        @Override public void setUUID(String uuid) { this.uuid = uuid; }
        /**
         * Answers synchronously with the current firmware field, so a presenter's version check
         * completes inside the call that triggered it.
         */
        @Override public void readFirmwareVersion(FirmwareVersionCallback callback) {
            firmwareReads++;
            callback.firmwareVersionRead(firmware);
        }
        /**
         * The disconnect count is what the timeout tests read to show that no late disconnect
         * happened.
         */
        @Override public void disconnectFromRobot() {
            disconnects++;
            super.disconnectFromRobot();
        }
    }

    @Before
    public void setUp() {
        // Makes the application hand out the mock data store; tests that need a Bluetooth robot
        // switch it off again.
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
    }

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void newRobotMustBeNamedAndIsSaved() throws Exception {
        // NEW_UUID starts a session for a robot not yet registered; its uuid is kept for the
        // storage checks below.
        final String uuid = startSession(NEW_UUID, false).getCurrentRobot().getUuid();
        EditRobotDetailsPresenter presenter = editPresenter(false);
        assertFalse(presenter.isRobotRegistered());

        // Not registered yet: the avatar step only moves on to naming.
        presenter.setRobotIconName("k2");
        presenter.triedSaveImage();
        presenter.triedCloseEditDetails();
        // An empty name counts as no name, so this close is refused like the one before it.
        presenter.setRobotName("");
        presenter.triedCloseEditDetails();
        assertEquals(Arrays.asList("goForward", "showMustNameRobot", "showMustNameRobot"), calls);
        // setUUID is never called while saving is refused.
        assertNull(robot.uuid);

        presenter.setRobotName("Nova");
        presenter.triedCloseEditDetails();
        // Saving is asynchronous; await polls until a fourth view call has arrived and the record
        // is in storage.
        await(() -> calls.size() > 3 && stored(uuid) != null);
        assertEquals("goForward", calls.get(3));
        assertEquals(uuid, robot.uuid);
        RobotAttributes saved = stored(uuid);
        assertEquals("Nova", saved.getName());
        assertEquals("k2", saved.getIconName());
    }

    @Test
    public void knownRobotIsSavedStraightAwayAndKeepsItsProgram() throws Exception {
        final RobotAttributes known = storeRobot("Bolt", "k1");
        // The program is set before the session starts; the stored copy must still carry it after
        // the icon save.
        known.setProgram(Arrays.asList("spin"));
        startSession(known.getUuid(), false);
        EditRobotDetailsPresenter presenter = editPresenter(false);
        assertTrue(presenter.isRobotRegistered());

        presenter.setRobotIconName("k3");
        // For a registered robot, triedSaveImage alone saves, with no naming step.
        presenter.triedSaveImage();
        await(() -> calls.contains("goForward"));
        assertEquals(known.getUuid(), robot.uuid);
        assertEquals("k3", stored(known.getUuid()).getIconName());
        assertEquals(Arrays.asList("spin"), stored(known.getUuid()).getProgram());
        // The session's image resource follows the new icon name: "k3" becomes R.drawable.k3.
        assertEquals(R.drawable.k3, (int) app.getSession().getImageRes());
    }

    @Test
    public void unknownRobotIsNamedThenSavedAsKnown() throws Exception {
        final String uuid = "6E2B7C4A-0000-4000-8000-00000000AB01";
        // Passing true marks the session robot unknown.
        assertTrue(startSession(uuid, true).isUnknown());
        EditRobotDetailsPresenter presenter = editPresenter(true);
        presenter.setRobotName("Zip");
        // An unknown robot counts as unregistered even after it has a name.
        assertFalse(presenter.isRobotRegistered());

        // As with a new robot, the image step only moves forward; the save waits for closing.
        presenter.triedSaveImage();
        assertEquals(Arrays.asList("goForward"), calls);
        assertNull(robot.uuid);
        presenter.triedCloseEditDetails();
        await(() -> calls.size() > 1);
        assertEquals(uuid, robot.uuid);
        assertEquals("Zip", stored(uuid).getName());
        // Once saved, the session no longer treats the robot as unknown.
        assertFalse(app.getSession().isUnknown());
    }

    @Test
    public void firmwareIsUploadedOnlyToARegisteredRobotWithAnOlderVersion() throws Exception {
        // A robot still to be registered is not asked.
        String newUuid = startSession(NEW_UUID, false).getCurrentRobot().getUuid();
        // For an unregistered robot, entersRobotDetails never calls readFirmwareVersion.
        detailsPresenter(newUuid).entersRobotDetails();
        assertEquals(0, robot.firmwareReads);

        RobotAttributes known = storeRobot("Bolt", "k1");
        startSession(known.getUuid(), false);
        RobotDetailsPresenter presenter = detailsPresenter(known.getUuid());
        // Three reads, none of which starts DfuService: an empty answer and two versions the
        // firmware check accepts. The session keeps the last version read.
        for (String version : new String[] {"", "2.0.2", "2.1.0"}) {
            robot.firmware = version;
            presenter.entersRobotDetails();
        }
        assertEquals(3, robot.firmwareReads);
        assertEquals("2.1.0", app.getSession().getFirmwareVersion());
        assertNull(shadowOf(app).getNextStartedService());

        // A lower version makes the presenter start DfuService and call showFirmwareUploading,
        // logged with the arguments 0 and an empty string.
        robot.firmware = "1.9.9";
        presenter.entersRobotDetails();
        assertEquals(DfuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(calls.contains("showFirmwareUploading [0, ]"));
        // While uploading, coming back shows the robot disconnected and checks nothing.
        calls.clear();
        presenter.entersRobotDetails();
        // The count staying at 4, the read from the call above, shows this entry read nothing.
        assertEquals(4, robot.firmwareReads);
        assertEquals(Arrays.asList("showRobotDisconnected"), calls);
    }

    @Test
    public void resetForgetsAKnownRobotAndDisconnectsASecondLater() throws Exception {
        final RobotAttributes known = storeRobot("Bolt", "k1");
        startSession(known.getUuid(), false);
        robot.connected = true;
        // The placeholder uuid is set at once, but the disconnect is deferred; the zero count
        // below and the await after it show the delay.
        detailsPresenter(known.getUuid()).resetRobot();
        assertEquals(app.getResourceManager().getPlaceholderUUID(), robot.uuid);
        assertEquals(0, robot.disconnects);
        // The known robot's stored record is marked deleted, and exactly one disconnect happens.
        await(() -> Boolean.TRUE.equals(known.getDeleted()) && robot.disconnects == 1);
        assertTrue(calls.contains("showRobotDisconnected"));
        // The reset also clears the app session.
        assertNull(app.getSession());

        // An unknown robot's stored record is left alone.
        final RobotAttributes other = storeRobot("Dash", "k2");
        startSession(other.getUuid(), true);
        // A fresh Robot so the disconnect count starts at zero again.
        robot = new Robot();
        robot.connected = true;
        detailsPresenter(other.getUuid()).resetRobot();
        await(() -> robot.disconnects == 1);
        // getDeleted stays null, not false, on the unknown robot's record.
        assertNull(stored(other.getUuid()).getDeleted());
    }

    @Test
    public void connectionStateFollowsTheSessionRobotAndItsBattery() throws Exception {
        RobotAttributes known = storeRobot("Bolt", "k1");
        startSession(known.getUuid(), false);
        ConnectionPresenter presenter = new ConnectionPresenter(known.getUuid(), robot, app.getFirmwareManager());
        presenter.attachView(view(ConnectionView.class));

        // Each entry in the expected list maps, in order: initial disconnected; battery 20 as LOW
        // and 80 as NORMAL; a disconnect with the flag true outside an upload as
        // UNEXPECTED_DISCONNECTION.
        presenter.updateState();
        robot.connected = true;
        presenter.batteryLevelChanged(robot, 20);
        presenter.batteryLevelChanged(robot, 80);
        // Reported with an id other than "0"; the expected list has no entry between NORMAL and
        // the disconnect, so this call changes nothing shown.
        presenter.connectedToRobot(robot, "another robot");
        robot.connected = false;
        presenter.disconnectedFromRobot(robot, "0", true);
        // The CONNECTING entry and the plain CONNECTED entry follow this call and the upload
        // start.
        presenter.connect();
        // A drop during a firmware upload is no error.
        app.getFirmwareManager().uploadFirmware("0", "Bolt");
        presenter.disconnectedFromRobot(robot, "0", true);
        assertEquals(Arrays.asList(
                "notifyConnectionStateChange [DISCONNECTED, NONE, NONE]",
                "notifyConnectionStateChange [CONNECTED, LOW, NONE]",
                "notifyConnectionStateChange [CONNECTED, NORMAL, NONE]",
                "notifyConnectionStateChange [DISCONNECTED, NONE, UNEXPECTED_DISCONNECTION]",
                "notifyConnectionStateChange [CONNECTING, NONE, NONE]",
                "notifyConnectionStateChange [CONNECTED, NONE, NONE]",
                "notifyConnectionStateChange [DISCONNECTED, NONE, NONE]"), calls);

        presenter.finish();
    }

    @Test
    public void connectionStateFollowsTheBleRobotAgainWhenShownAfterAGame() throws Exception {
        startSession(NEW_UUID, false);
        // Switched off so initializeRobotManagersWithRobot builds a BleRobotManager, which the
        // cast below needs.
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, false).commit();
        app.initializeRobotManagersWithRobot(new DiscoveredRobot(NEW_UUID, "0", "Kami", 0));
        BleRobotManager ble = (BleRobotManager) app.getRobotManager();
        ConnectionPresenter presenter = new ConnectionPresenter(NEW_UUID, ble, app.getFirmwareManager());
        presenter.attachView(view(ConnectionView.class));

        // Leaving a game clears the robot's listeners; then the robot screen is shown again.
        ble.clearListeners();
        presenter.updateState();
        // Exactly two logged view calls are expected, which needs this battery change for "0" to
        // reach the presenter after clearListeners.
        ble.batteryCharacteristicChanged("0", new byte[] {81});
        assertEquals(2, calls.size());
        presenter.finish();
    }

    @Test
    public void editingWithoutSessionOrSessionRobotDoesNotCrash() throws Exception {
        final RobotAttributes known = storeRobot("Bolt", "k1");
        startSession(known.getUuid(), false);
        // getInstance is called again below; this first pass attaches while the session still
        // exists.
        editPresenter(false);
        // The robot disconnects and its session is cleared before the edit screen opens.
        app.getDataStore().clearSession();
        EditRobotDetailsPresenter presenter = editPresenter(false);
        presenter.setRobotName("Nova");
        presenter.triedCloseEditDetails();
        await(() -> calls.contains("goForward") && "Nova".equals(stored(known.getUuid()).getName()));

        // setCurrentRobot(null) leaves a session without a robot; closing then asks for a name
        // instead of failing.
        startSession(known.getUuid(), false).setCurrentRobot(null);
        calls.clear();
        editPresenter(false).triedCloseEditDetails();
        assertEquals(Arrays.asList("showMustNameRobot"), calls);
    }

    @Test
    public void detailsWithoutSessionAndTimeoutsLeftBehindDoNothing() throws Exception {
        // The session is stored but not in memory; it loads before any view is attached.
        final String uuid = "6E2B7C4A-0000-4000-8000-00000000AB02";
        startSession(uuid, true);
        app.updateSession(null);
        // Built without attachView; the await shows that construction alone reloads the session.
        new RobotDetailsPresenter(uuid, robot, app.getFirmwareManager(), app.getResourceManager(), app.getDataStore());
        await(() -> app.getSession() != null);

        // Leaving the screen while the robot reconnects after a firmware upload.
        RobotDetailsPresenter presenter = detailsPresenter(storeRobot("Bolt", "k1").getUuid());
        // These steps leave work scheduled by acceptedFirmwareSuccess behind. The 16 seconds of
        // looper time below let any of it fire, and the assertions check it neither disconnected
        // the robot nor cleared the session.
        presenter.acceptedFirmwareSuccess();
        presenter.leaveRobotDetails();
        presenter.detachView(false);
        presenter.disconnect();
        // Reported connected, so a timeout that did run would have a connection to drop.
        robot.connected = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0, robot.disconnects);
        assertNotNull(app.getSession());
    }

    @Test
    public void connectionShownBeforeTheSessionLoadsAndRetiringIsCancelledWhole() throws Exception {
        // No session was started in this test, so the presenter works before any session is
        // loaded.
        ConnectionPresenter presenter = new ConnectionPresenter("R-1", robot, app.getFirmwareManager());
        presenter.attachView(view(ConnectionView.class));
        presenter.connectedToRobot(robot, "0");
        // Two retire requests with true, then one with false. After six seconds only the CONNECTED
        // entry is logged, so the false call cancels both pending ones.
        presenter.retireConnection(true);
        presenter.retireConnection(true);
        presenter.retireConnection(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("notifyConnectionStateChange [CONNECTED, NONE, NONE]"), calls);
        presenter.finish();
    }

    @Test
    public void gameWithoutSessionRobotEndsAndOnlyTheLastReconnectTimesOut() throws Exception {
        // A session without a current robot, which leaving the game must survive.
        startSession(storeRobot("Bolt", "k1").getUuid(), false).setCurrentRobot(null);
        ExtendedGamePresenter presenter = new ExtendedGamePresenter("R-1", robot,
                new DefaultGameManager(Data.getInstance().initializeGames().get(0), robot, app.getSoundPlayer(), app.getResourceManager()),
                app.getResourceManager());
        presenter.attachView(view(ExtendedGameView.class));
        // joined is set directly so leaveGame takes the path for a game that was joined.
        presenter.joined = true;
        presenter.leaveGame();
        // endGame is logged with a null argument.
        assertTrue(calls.contains("endGame [null]"));

        presenter.detachView(false);
        // After two reconnect attempts and then a connection, 16 seconds of looper time must pass
        // with no disconnect forced.
        presenter.reconnectToRobot(null);
        presenter.reconnectToRobot(null);
        presenter.connectedToRobot(robot, "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0, robot.disconnects);
    }

    @Test
    public void connectionTimeoutAfterADisconnectIsLoggedAsATimeout() throws Exception {
        HomePresenter presenter = new HomePresenter(app.getRobotSearchManager(), app.getDataStore(), app.getResourceManager());
        // A disconnect reported with the flag false before any connection attempt.
        presenter.disconnectedFromRobot(robot, "0", false);
        // A Bluetooth robot that never answers the connect.
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, false).commit();
        presenter.selectedDevice(new DiscoveredRobot(NEW_UUID, "AA:BB:CC:DD:EE:01", "Kami", 0));
        // Cleared after selecting the device, so only logs written while the looper advances are
        // searched, both message and throwable text.
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> (log.msg + log.throwable).contains("Connection to robot failed")));
        presenter.leaveHome();
    }

    private EditRobotDetailsPresenter editPresenter(boolean unknown) {
        // getInstance returns a presenter that init configures again on every call, with the
        // current robot field, so repeated calls in one test see the latest robot.
        EditRobotDetailsPresenter presenter = EditRobotDetailsPresenter.getInstance();
        presenter.init(unknown, robot, app.getResourceManager());
        presenter.attachView(view(EditRobotDetailsView.class));
        return presenter;
    }

    private RobotDetailsPresenter detailsPresenter(String uuid) {
        RobotDetailsPresenter presenter = new RobotDetailsPresenter(uuid, robot, app.getFirmwareManager(), app.getResourceManager(), app.getDataStore());
        presenter.attachView(view(RobotDetailsView.class));
        return presenter;
    }

    /** A view that writes down each call with its arguments. */
    private <T> T view(Class<T> type) {
        // The proxy implements only the given view interface. The handler answers Object methods
        // itself so they are not logged: equals and hashCode by identity, toString as "view".
        T view = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "view";
            }
            // A call with no arguments gets args null and is logged by name alone.
            calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            // Returns null for every logged call, so any view method used here must return void or
            // an object type.
            return null;
        }));
        // Kept in views so the presenters' weak references stay reachable for the whole test.
        views.add(view);
        return view;
    }
}
