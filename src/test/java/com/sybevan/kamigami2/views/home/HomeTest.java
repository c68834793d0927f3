/*
 * Drives the home screen along the launcher path, splash first and then HomeActivity, and checks
 * how found robots are listed, tapped and dropped on failure. openHome and openBleHome set the
 * MOCK_ROBOT preference and the Bluetooth shadow state before the screens start, because both are
 * read at startup. found hands records straight to HomeFragment's presenter, while scan feeds
 * advertisements through the registered scan callbacks. idle and waitFor advance the main looper
 * in 100 ms steps and sleep briefly in real time between steps, so Parse's background work can
 * post its answers. Assertions read the RecyclerView's adapter items, the queue of started intents
 * and the visible text in the view tree.
 */
package com.sybevan.kamigami2.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.models.BleRobotRecord;
import com.sybevan.kamigami2.managers.robot.models.RobotRecord;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.sybevan.kamigami2.views.SplashScreenActivity;
import com.sybevan.kamigami2.views.robot.NewRobotActivity;
import com.sybevan.kamigami2.views.robot.RobotActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home screen as the launcher opens it: the stand-in search (MOCK_ROBOT), or the app's BLE
 * search on Robolectric's Bluetooth shadows where a job needs Bluetooth off, a filter or a robot
 * that never answers. Robots the stand-in search does not make go through HomePresenter's
 * RobotFoundListener path.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Hex payload for records that the tests expect to be listed under the placeholder name.
     */
    private static final String ZERO_UUID = "00000000000000000000000000000000";
    /**
     * 32 hex digits; uuidOf turns them into the dashed form a saved robot is stored under, while
     * records carry them undashed after the C002 prefix.
     */
    private static final String SAVED_UUID = "0123456789ABCDEF0123456789ABCDEF";
    /**
     * Bluetooth device address the BLE tests scan and connect to; listed robots report it through
     * getAddress.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    private final KamigamiApplication app = KamigamiApplication.getApp();
    private final ResourceManager resources = app.getResourceManager();

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void startShowsSplashThenSearchingHome() {
        HomeActivity home = openHome(true);

        // With MOCK_ROBOT on and only the opening idle done, the search text and the spinner are
        // both on screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_text).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void searchListsNewUnknownAndUnsupportedRobots() {
        HomeActivity home = openHome(true);
        // The MOCK_ROBOT search adds a placeholder-named robot and an unknown-named robot; waitFor
        // idles until both are in the adapter.
        waitFor(() -> listed(home, resources.getPlaceholderName()) != null && listed(home, resources.getUnknownName()) != null);

        assertEquals(resources.getPlaceholderAvatar(), listed(home, resources.getPlaceholderName()).getImgRes());
        // Once the list has entries, the search text is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.search_text).getVisibility());

        // The same payload as the saved-robot test, under the name KRB0001, is listed with the
        // unsupported name and the k1 drawable.
        found(home, record("KRB0001", "9", "C002" + SAVED_UUID));
        assertEquals(R.drawable.k1, listed(home, resources.getUnsupportedName()).getImgRes());
    }

    @Test
    public void tapOnNewRobotConnectsAndOpensNewRobotActivity() {
        HomeActivity home = openHome(true);
        waitFor(() -> listed(home, resources.getPlaceholderName()) != null);

        tap(home, resources.getPlaceholderName());
        // nextActivity waits until the tap's connection has started the next screen, then takes
        // its intent.
        Intent next = nextActivity(home);

        assertEquals(NewRobotActivity.class.getName(), next.getComponent().getClassName());
        // The lookup defaults to true, so a false result means the extra was present and false.
        assertFalse(next.getBooleanExtra("ROBOT_UNKNOWN", true));
        String uuid = app.getSession().getCurrentRobot().getUuid();
        // The intent carries the uuid of the session's current robot, which the tap set up.
        assertEquals(uuid, next.getStringExtra("ROBOT_ACTIVITY_ROBOT"));
        assertEquals(resources.getPlaceholderName(), app.getSession().getCurrentRobot().getName());
        // Building the target screen with that intent must not make it finish at once.
        assertFalse(Robolectric.buildActivity(NewRobotActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void tapOnSavedRobotConnectsAndOpensRobotActivity() {
        HomeActivity home = openHome(true);
        RobotAttributes saved = new RobotAttributes().reset();
        // Stored under the dashed form, 01234567-89AB-CDEF-0123-456789ABCDEF, while the record
        // below carries the undashed hex; the listing as "Kami" with the k2 drawable shows the two
        // are matched.
        saved.setUuid(uuidOf(SAVED_UUID));
        saved.setName("Kami");
        saved.setIconName("k2");
        app.getDataStore().saveRobot(saved, DataStore.DataLocation.LOCAL_AND_REMOTE);

        found(home, record("FakeRobot", "7", "C002" + SAVED_UUID));
        waitFor(() -> listed(home, "Kami") != null);
        assertEquals(R.drawable.k2, listed(home, "Kami").getImgRes());
        tap(home, "Kami");
        Intent next = nextActivity(home);

        assertEquals(RobotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getUuid(), next.getStringExtra("ROBOT_ACTIVITY_ROBOT"));
        // The session takes its address from the record, here "7".
        assertEquals("7", app.getSession().getAddress());
        assertFalse(Robolectric.buildActivity(RobotActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndRefusalShowsSnackbar() {
        HomeActivity home = openBleHome(false);

        // With the adapter off, opening the screen starts the enable request for a result.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // Refusing the request with RESULT_CANCELED leads to the cannot_start_bluetooth snackbar.
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle(100);
        assertTrue(shows(home, R.string.cannot_start_bluetooth));

        // A device with no screen for the request shows the same.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes Robolectric fail any startActivity whose intent no activity
        // resolves, so this second screen cannot show the enable request and must report the same
        // message.
        home = openBleHome(false);
        assertTrue(shows(home, R.string.cannot_start_bluetooth));
    }

    @Test
    public void bluetoothTurnedOnStartsTheSearch() {
        HomeActivity home = openBleHome(false);
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;

        // The adapter is turned on before the OK result arrives, since the search starts from that
        // result.
        shadowOf(bluetoothAdapter()).setEnabled(true);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        // Exactly one scan callback is registered, so the search started once.
        assertEquals(1, shadowOf(bluetoothAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void scanThatTimesOutSearchesAgainAndAsksForBluetoothOnlyWhenItIsOff() {
        HomeActivity home = openBleHome(true);
        // Runs 121 looper steps of 100 ms; with Bluetooth on, restarting the search must not ask
        // to enable it.
        idle(12100);
        assertFalse(askedForBluetooth(home));
        // Length 19 covers the type byte plus the 18 payload bytes made from "C002" and the 32 hex
        // digits.
        scan(ADDRESS, bytes(19, 0xFF, "C002" + ZERO_UUID));
        idle(100);
        assertEquals(ADDRESS, listed(home, resources.getPlaceholderName()).getAddress());

        // The connection times out with the adapter off: the reset waits for it to turn on, then
        // gives up and asks.
        tap(home, resources.getPlaceholderName());
        // The adapter is switched off only after the tap, so the connection attempt begins with it
        // on.
        shadowOf(bluetoothAdapter()).setEnabled(false);
        idle(15100);
        // At 15.1 s of simulated time the screen has not asked yet; after 3 s more, it has.
        assertFalse(askedForBluetooth(home));
        idle(3000);
        assertTrue(askedForBluetooth(home));
    }

    @Test
    public void connectionThatTimesOutShowsSnackbarEmptiesListAndLetsUserPickAgain() {
        HomeActivity home = openBleHome(true);
        found(home, record("FakeRobot", ADDRESS, "C002" + ZERO_UUID));
        tap(home, resources.getPlaceholderName());
        // Kept to show that picking again after the timeout builds a different robot manager.
        RobotManager first = app.getRobotManager();
        // The tap shows the connecting progress dialog while the connection runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ILQProgressDialog);

        // The stand-in Bluetooth device never answers the connect.
        idle(15100);

        // After the timeout the progress dialog is closed, the snackbar shows and the list is
        // cleared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(home, R.string.failed_connect_robot));
        assertEquals(0, robotsList(home).getAdapter().getItemCount());
        found(home, record("FakeRobot", ADDRESS, "C002" + ZERO_UUID));
        tap(home, resources.getPlaceholderName());
        // Picking again after the failure replaces the robot manager instead of reusing the one
        // that timed out.
        assertNotSame(first, app.getRobotManager());
    }

    @Test
    public void connectionThatFailsShowsSnackbarAndEmptiesList() {
        HomeActivity home = openBleHome(true);
        found(home, record("FakeRobot", ADDRESS, "C002" + ZERO_UUID));
        tap(home, resources.getPlaceholderName());

        // Every attempt fails; the robot manager retries three times, then reports the disconnect.
        List<BluetoothGatt> gatts = shadowOf(bluetoothAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        // Four reports cover the first attempt plus the three retries; each goes to the newest
        // gatt, because each retry opens a new one.
        for (int attempt = 0; attempt < 4; attempt++) {
            BluetoothGatt gatt = gatts.get(gatts.size() - 1);
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        }
        // Lets the posted disconnect report reach the screen.
        idle(100);

        assertTrue(shows(home, R.string.failed_connect_robot));
        assertEquals(0, robotsList(home).getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedConnectionReportedAfterTheHomeScreenIsGoneIsDropped() {
        HomeActivity home = openHome(true);
        // Reports the failure with a null argument, removes the fragment at once and then idles;
        // the test only checks that nothing throws.
        home.homeFragment.showFailedConnect(null);
        home.getSupportFragmentManager().beginTransaction().remove(home.homeFragment).commitNow();
        idle(100);
    }

    @Test
    public void unsupportedRobotShowsItsDialogAndDoesNotConnect() {
        HomeActivity home = openHome(true);
        found(home, record("KRB0001", "9", "C002" + SAVED_UUID));

        tap(home, resources.getUnsupportedName());
        idle(100);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.unsupported_robot_dialog_title), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.unsupported_robot_dialog_message), shadowOf(dialog).getMessage());
        // No connecting dialog may have been shown at any point, not only in the latest dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ILQProgressDialog);
        }
        // Nothing is started, so no connection screen follows.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Selection stays open: tapping it again shows the dialog again.
        dialog.dismiss();
        tap(home, resources.getUnsupportedName());
        // A new dialog instance shows that the second tap went through.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void robotTheDataStoreDoesNotKnowIsUnknownAndOpensNewRobotActivity() {
        HomeActivity home = openHome(true);
        // Relies on the MOCK_ROBOT search listing a robot under the unknown name.
        waitFor(() -> listed(home, resources.getUnknownName()) != null);

        tap(home, resources.getUnknownName());
        Intent next = nextActivity(home);

        assertEquals(NewRobotActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ROBOT_UNKNOWN", false));
        // The session itself is marked unknown, not only the intent.
        assertTrue(app.getSession().isUnknown());
    }

    @Test
    public void manufacturerFilterListsOnlyCompanyC002() {
        HomeActivity home = openBleHome(true);

        // Manufacturer data with another company id, then a flags-only advertisement; neither is
        // listed.
        scan("AA:BB:CC:DD:EE:02", new byte[]{3, (byte) 0xFF, 0x4C, 0x00});
        scan("AA:BB:CC:DD:EE:03", new byte[]{2, 0x01, 0x06});
        assertEquals(0, robotsList(home).getAdapter().getItemCount());

        // The C002 advertisement is listed at the device address once the looper runs.
        scan(ADDRESS, bytes(19, 0xFF, "C002" + ZERO_UUID));
        idle(100);
        assertEquals(ADDRESS, listed(home, resources.getPlaceholderName()).getAddress());
    }

    // --- Helpers --- //

    /** Opens the launcher activity and follows it to HomeActivity. */
    private HomeActivity openHome(boolean mockRobot) {
        // Declares the device BLE-capable before launch, so the app's startup checks pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Set before the splash starts, so the first screens see the chosen search.
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, mockRobot).commit();
        // Resolves the launcher intent from the manifest, so the test follows the real entry
        // point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // 16 steps of 100 ms; by then the splash must have finished and started HomeActivity.
        idle(1600);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Builds HomeActivity with the intent the splash started, so any extras the splash set are
        // kept.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle(100);
        return home;
    }

    /** Opens the home screen on the app's BLE search over Robolectric's Bluetooth shadows. */
    private HomeActivity openBleHome(boolean bluetoothOn) {
        // Set before openHome, so the screen's first Bluetooth check sees this state.
        shadowOf(bluetoothAdapter()).setEnabled(bluetoothOn);
        return openHome(false);
    }

    private static BluetoothAdapter bluetoothAdapter() {
        // The adapter from the app's BluetoothManager, whose shadow the BLE tests control.
        return ((BluetoothManager) KamigamiApplication.getApp().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Hands a record to the presenter HomeFragment made, as the search manager does. */
    private void found(HomeActivity home, RobotRecord record) {
        // Skips scanning and filtering; the record goes straight into the presenter's
        // RobotFoundListener path.
        home.homeFragment.getPresenter().robotFound(record);
        idle(100);
    }

    /** The BLE scanner reports an advertisement to the app's scan callback. */
    private void scan(String address, byte[] advertisement) {
        // getRemoteDevice gives the same device the tests later look up for its gatts.
        BluetoothDevice device = bluetoothAdapter().getRemoteDevice(address);
        shadowOf(device).setName("FakeRobot");
        // RSSI -50 and timestamp 0; ScanRecord.parseFromBytes splits the bytes into advertising
        // structures, as for a received packet.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0);
        // Delivered to every registered callback; with none registered, as before the search
        // starts, the scan has no effect.
        for (ScanCallback callback : shadowOf(bluetoothAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static RobotRecord record(String name, String address, String hex) {
        // Wraps the hex as one manufacturer-data structure of length 19, the same bytes that scan
        // sends.
        return new BleRobotRecord(bytes(19, 0xFF, hex), name, address);
    }

    private static byte[] bytes(int length, int type, String hex) {
        // Two header bytes plus one byte per hex pair: "C002" plus 32 digits gives 2 + 18 = 20
        // bytes.
        byte[] bytes = new byte[2 + hex.length() / 2];
        bytes[0] = (byte) length;
        bytes[1] = (byte) type;
        for (int i = 0; i < hex.length() / 2; i++) {
            // Each pair is parsed in base 16 and narrowed to a byte, so "C0" gives 192, which is
            // stored as -64.
            bytes[2 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String uuidOf(String hex) {
        // Splits 32 hex digits into groups of 8-4-4-4-12 joined by dashes.
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    private static RecyclerView robotsList(HomeActivity home) {
        return (RecyclerView) home.findViewById(R.id.home_robots_list);
    }

    private static DiscoveredRobot listed(HomeActivity home, String name) {
        // Reads the adapter's items directly, so a robot counts as listed even when its row is off
        // screen.
        for (DiscoveredRobot robot : ((uk.co.ribot.easyadapter.EasyRecyclerAdapter<DiscoveredRobot>) robotsList(home).getAdapter()).getItems()) {
            // The first match wins; returns null when no item has this name.
            if (robot.getName().equals(name)) {
                return robot;
            }
        }
        return null;
    }

    /** Scrolls the list to the robot with this name and taps its item. */
    private static void tap(HomeActivity home, String name) {
        RecyclerView list = robotsList(home);
        // Takes the position from the adapter items, then scrolls there so that a bound view
        // holder exists to click.
        int position = ((uk.co.ribot.easyadapter.EasyRecyclerAdapter<DiscoveredRobot>) list.getAdapter()).getItems().indexOf(listed(home, name));
        list.scrollToPosition(position);
        idle(100);
        // findViewHolderForAdapterPosition finds only bound rows, which is why the scroll and idle
        // come first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    /** Whether the screen asked to turn Bluetooth on since the last look. */
    private static boolean askedForBluetooth(Activity activity) {
        boolean asked = false;
        // Drains the queue of started intents, so each call sees only starts since the previous
        // one; ACTION_REQUEST_ENABLE anywhere in the queue counts.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            asked |= BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction());
        }
        return asked;
    }

    private static Intent nextActivity(Activity activity) {
        // Peeks, so the intent stays queued until getNextStartedActivity takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether a visible text on the screen reads this string (a snackbar's, for example). */
    private static boolean shows(Activity activity, int stringRes) {
        // Searches from the decor view, so text in a snackbar attached to the window is found too.
        return shows(activity.getWindow().getDecorView(), activity.getString(stringRes));
    }

    private static boolean shows(View view, String text) {
        // A hidden or gone view ends the search down that branch, so text beneath it does not
        // count.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals accepts any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper while Parse answers on its own threads. */
    private static void idle(long millis) {
        // Rounds up to whole 100 ms steps, so idle(150) runs two; each step sleeps 5 ms of real
        // time so work on other threads can post back.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(5);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 200 steps, each of 100 ms simulated and 20 ms real time; the final assert fails
        // the test if the condition never holds.
        for (int step = 0; step < 200 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupted sleep into a test failure, since the callers declare no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
