/*
 * Opens the robot screens on the MOCK_ROBOT robot with the intents HomeActivity sends, after
 * RobotSteps has stored a robot and started its session. The tests check registration, the robot
 * screen's buttons and dialogs, achievements and the firmware upload path. Before each test, setUp
 * sets the Bluetooth LE feature, the MOCK_ROBOT preference and the robot managers; after each
 * test, tearDown resets Parse. Most steps are a click or a dialog item pick followed by idle, and
 * await is used where a store load or another thread must answer first. The firmware test swaps
 * the app's robot manager by reflection and drives DfuService through Robolectric's service
 * controller.
 */
package com.sybevan.kamigami2.views.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sybevan.kamigami2.RobotSteps.NEW_UUID;
import static com.sybevan.kamigami2.RobotSteps.await;
import static com.sybevan.kamigami2.RobotSteps.idle;
import static com.sybevan.kamigami2.RobotSteps.startSession;
import static com.sybevan.kamigami2.RobotSteps.storeRobot;
import static com.sybevan.kamigami2.RobotSteps.stored;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;
import com.parse.ParseReset;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.robot.MockRobotManager;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.presenters.EditRobotDetailsPresenter;
import com.sybevan.kamigami2.utils.base.BaseMvpViewStateFragment;
import com.sybevan.kamigami2.utils.bluetooth.dfu.DfuService;
import com.sybevan.kamigami2.utils.view.WrapContentListView;
import com.sybevan.kamigami2.views.BuildInstructionsActivity;
import com.sybevan.kamigami2.views.ConnectionFragment;
import com.sybevan.kamigami2.views.ConnectionView;
import com.sybevan.kamigami2.views.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The robot screens' jobs on the stand-in robot, opened with the intents HomeActivity uses once
 * the data store has started the robot's session (as HomePresenter does on connecting).
 */
@RunWith(RobolectricTestRunner.class)
public class RobotJobsTest {
    private final KamigamiApplication app = KamigamiApplication.getApp();

    @Before
    public void setUp() {
        // Set before the managers are built, so they start on the mock robot.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.getSharedSettings().edit().putBoolean(KamigamiApplication.MOCK_ROBOT, true).commit();
        // The managers start with the NEW_UUID robot; tests that store other robots start their
        // sessions through RobotSteps afterwards.
        app.initializeRobotManagersWithRobot(new DiscoveredRobot(NEW_UUID, "0", "FakeRobot", 0));
    }

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void registerNewOrUnknownRobotByAvatarAndName() throws Exception {
        // The session's current robot gives the uuid the registration is stored under.
        final String uuid = startSession(NEW_UUID, false).getCurrentRobot().getUuid();
        final NewRobotActivity activity = register(uuid, false);
        Spinner names = (Spinner) activity.findViewById(R.id.name_spinner);
        // The spinner starts on K2 before any name is picked.
        assertEquals("K2", names.getSelectedItem());

        // The placeholder name is refused.
        EditRobotDetailsPresenter.getInstance().setRobotName(app.getResourceManager().getPlaceholderName());
        // Saving with the placeholder name shows the must-rename alert and keeps the screen open.
        click(activity.findViewById(R.id.edit_robot_details_save));
        assertEquals(app.getString(R.string.robot_must_be_renamed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Picks the fourth name; idle lets the selection listener run before the save.
        names.setSelection(3);
        idle();
        click(activity.findViewById(R.id.edit_robot_details_save));
        // The await covers both the finish and the store write, which answers on another thread.
        await(() -> activity.isFinishing() && stored(uuid) != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuildInstructionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_NEW_ROBOT", false));
        assertEquals(uuid, next.getStringExtra("ROBOT_ACTIVITY_ROBOT"));
        // The save's one load answers once: the next screen starts once and the picked name stays.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The store holds the picked name and the icon of the avatar chosen in register.
        assertEquals(names.getItemAtPosition(3), stored(uuid).getName());
        assertEquals("k2", stored(uuid).getIconName());

        // An unknown robot goes on to its robot screen.
        String unknown = "6E2B7C4A-0000-4000-8000-00000000AB01";
        // Starting a session for a uuid the store lacks marks it unknown and gives it the unknown
        // name.
        assertEquals(app.getResourceManager().getUnknownName(), startSession(unknown, true).getCurrentRobot().getName());
        final NewRobotActivity second = register(unknown, true);
        // Saved without changing the preselected name, which is what the store must end up
        // holding.
        Object picked = ((Spinner) second.findViewById(R.id.name_spinner)).getSelectedItem();
        click(second.findViewById(R.id.edit_robot_details_save));
        await(() -> second.isFinishing());
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(RobotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unknown, next.getStringExtra("ROBOT_ACTIVITY_ROBOT"));
        // Saving clears the session's unknown flag.
        assertFalse(app.getSession().isUnknown());
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals(picked, stored(unknown).getName());
    }

    @Test
    public void robotScreenShowsGamesDetailsConnectionAndAsksToContinueInstructions() throws Exception {
        RobotAttributes robot = storeRobot("Bolt", "k1");
        // Set on the object before openRobot; the screen shows 1234.0 as "1234 ft".
        robot.setDrivingDistance(1234.0);
        // A build step of 3 makes the screen ask to continue the build instructions.
        robot.setBuildStep(3);
        RobotActivity activity = openRobot(robot);

        assertEquals(app.getString(R.string.new_robot_continue_instructions_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        RecyclerView options = (RecyclerView) activity.findViewById(R.id.options_recycler_view);
        // One option row for each entry of robot_options, with Drive first.
        assertEquals(app.getResources().getStringArray(R.array.robot_options).length, options.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.drive), text(options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option_name)));
        assertEquals("Bolt", text(activity.findViewById(R.id.robot_name)));
        assertTrue(text(activity.findViewById(R.id.robot_distance)).startsWith("1234 ft driven in "));
        // The drawable is checked by the resource it was created from.
        assertEquals(R.drawable.k1, shadowOf(((ImageView) activity.findViewById(R.id.robot_image)).getDrawable()).getCreatedFromResId());

        // The stand-in robot reports no connection until the reconnect button is pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disconnected).getVisibility());
        click(activity.findViewById(R.id.connect_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.disconnected).getVisibility());

        // A state change that lands after the connection view is gone is dropped.
        ConnectionFragment connection = (ConnectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.connection_fragment);
        // Sends a state change and detaches the fragment before idling, so any posted update meets
        // a detached view; the test passes if nothing throws.
        connection.notifyConnectionStateChange(ConnectionView.ConnectionState.DISCONNECTED, ConnectionView.BatteryState.NONE, ConnectionView.ErrorCode.NONE);
        activity.getSupportFragmentManager().beginTransaction().detach(connection).commitNow();
        idle();
    }

    @Test
    public void optionWithoutGameLeavesTouchesOnAndReconnectAfterGameShowsItsDialog() throws Exception {
        final RobotActivity activity = openRobot(storeRobot("Bolt", "k1"));
        RecyclerView options = (RecyclerView) activity.findViewById(R.id.options_recycler_view);
        ((RobotOptionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.robot_options_fragment))
                .gameMapping.remove(app.getString(R.string.GAME_ID_drive));
        // With the drive game removed from gameMapping, tapping Drive opens no game, so touches
        // must stay allowed.
        click(options.findViewHolderForAdapterPosition(0).itemView);
        // Reads the activity's private flag by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "bAllowTouchEvents"));

        click(options.findViewHolderForAdapterPosition(1).itemView);
        // The loading dialog from the second option's tap; it must be closed once the game screen
        // has started.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(loading.isShowing());
        activity.showReconnectingRobot();
        idle();
        // showReconnectingRobot builds a fresh dialog instead of reusing the loading one.
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void baseClassesSurviveEarlyDestroyEmptiedListAndSetTaskLabelOnApi21() throws Exception {
        // Only create() runs, so the fragment is attached but never gets a view before destroy.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().getSupportFragmentManager().beginTransaction().add(new EarlyFragment(), "early").commitNow();
        // Destroyed before its view was made.
        host.destroy();

        // A list that is emptied draws again with no row to measure.
        WrapContentListView list = new WrapContentListView(app, null);
        list.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        ArrayAdapter<String> rows = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b")));
        list.setAdapter(rows);
        // The first pass draws two rows; clear() then empties the adapter, so the second pass
        // measures and draws with no rows.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(0, 0);
            list.layout(0, 0, 100, 100);
            list.draw(new Canvas());
            rows.clear();
        }

        int sdk = Build.VERSION.SDK_INT;
        // Makes the activity run as on API 21 so it sets its task description; the finally block
        // restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            Activity achievements = Robolectric.buildActivity(AchievementsActivity.class, new Intent(app, AchievementsActivity.class)
                    .putExtra("ACHIEVEMENT_ACTIVITY_ROBOT", storeRobot("Bolt", "k1").getUuid())).create().get();
            // The label is read from the activity's mTaskDescription field.
            assertEquals(app.getString(R.string.app_name), ((ActivityManager.TaskDescription) ReflectionHelpers.getField(achievements, "mTaskDescription")).getLabel());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void editDialogRenamesRobotAndStoresGameOrientation() throws Exception {
        final RobotActivity activity = openRobot(storeRobot("Bolt", "k1"));

        // Edit item 1 opens the details fragment in the single pane and hides the double pane.
        choose(activity, R.id.edit_button, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.robot_double_fragment).getVisibility());
        assertTrue(single(activity) instanceof EditRobotDetailsFragment);
        Spinner names = (Spinner) activity.findViewById(R.id.name_spinner);
        // The spinner starts on the robot's stored name.
        assertEquals("Bolt", names.getSelectedItem());
        names.setSelection(2);
        idle();
        final String newName = (String) names.getSelectedItem();
        click(activity.findViewById(R.id.edit_robot_details_save));
        // Waits until the header shows the new name, which happens after the save answers.
        await(() -> newName.equals(text(activity.findViewById(R.id.robot_name))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.robot_double_fragment).getVisibility());

        choose(activity, R.id.edit_button, 0);
        assertTrue(single(activity) instanceof EditRobotImageFragment);
        // Back leaves the image fragment; idle lets the fragment transaction finish.
        activity.onBackPressed();
        idle();

        choose(activity, R.id.edit_button, 2);
        // Edit item 2 opens the orientation choice; picking its second entry stores false.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The default of true means a false result must have been written by that choice.
        assertFalse(app.getSharedSettings().getBoolean(RobotActivity.PREFS_IS_GAME_ORIENTATION_LAND, true));
    }

    @Test
    public void disconnectDialogPowersDownResetsOrDisconnects() throws Exception {
        RobotAttributes robot = storeRobot("Bolt", "k1");
        RobotActivity activity = openRobot(robot);
        // Disconnect item 2 keeps the screen open.
        choose(activity, R.id.disconnect_button, 2);
        assertFalse(activity.isFinishing());

        // Item 1 finishes the screen and marks the stored robot deleted.
        choose(activity, R.id.disconnect_button, 1);
        assertTrue(activity.isFinishing());
        // The stand-in store marks the record deleted; the pinned session still points at it.
        final String uuid = robot.getUuid();
        await(() -> Boolean.TRUE.equals(stored(uuid).getDeleted()));

        // Item 0 is tried on a freshly stored robot and also finishes the screen.
        activity = openRobot(storeRobot("Dash", "k1"));
        choose(activity, R.id.disconnect_button, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpDialogOpensInstructionsLinkIntroAndAbout() throws Exception {
        RobotAttributes robot = storeRobot("Bolt", "k1");
        RobotActivity activity = openRobot(robot);
        int[] buttons = {R.id.how_to_build_button, R.id.troubleshooting_button, R.id.play_intro_button};
        Intent[] started = new Intent[3];
        // Each round reopens the help dialog, taps one button and takes the intent that button
        // started.
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(R.id.help_button));
            click(ShadowDialog.getLatestDialog().findViewById(buttons[i]));
            started[i] = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BuildInstructionsActivity.class.getName(), started[0].getComponent().getClassName());
        // The troubleshooting button starts an intent whose data is the support link.
        assertEquals(app.getString(R.string.support_troubleshooting_link), started[1].getDataString());
        assertEquals(SplashScreenActivity.class.getName(), started[2].getComponent().getClassName());
        // The intro button starts the splash again with PLAY_INTRO_VIDEO set.
        assertTrue(started[2].getBooleanExtra("PLAY_INTRO_VIDEO", false));

        click(activity.findViewById(R.id.help_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.about_button));
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog shows the app version, the robot's uuid and a visible firmware version
        // line.
        assertTrue(text(about.findViewById(R.id.version)).contains("1.4.0"));
        assertTrue(text(about.findViewById(R.id.robot_id)).contains(robot.getUuid()));
        assertEquals(View.VISIBLE, about.findViewById(R.id.firmware_version).getVisibility());
    }

    @Test
    public void achievementsOptionListsTheRobotsEarnedAchievements() throws Exception {
        RobotAttributes robot = storeRobot("Bolt", "k1");
        robot.setAchievements(Arrays.asList("Explorer", "First Game"));
        RobotActivity activity = openRobot(robot);

        RecyclerView options = (RecyclerView) activity.findViewById(R.id.options_recycler_view);
        // The achievements option is the last row; scrolling there binds its view holder.
        int last = options.getAdapter().getItemCount() - 1;
        options.scrollToPosition(last);
        idle();
        View row = options.findViewHolderForAdapterPosition(last).itemView;
        Button trophy = (Button) row.findViewById(R.id.option_name);
        // The trophy button has no text; index 1 of getCompoundDrawables is the top drawable.
        assertEquals("", text(trophy));
        assertEquals(R.drawable.glyph_trophy, shadowOf(trophy.getCompoundDrawables()[1]).getCreatedFromResId());
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The option starts AchievementsActivity with the robot's uuid.
        assertEquals(robot.getUuid(), intent.getStringExtra("ACHIEVEMENT_ACTIVITY_ROBOT"));

        final AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) achievements.findViewById(R.id.achievements_list);
        // The list fills after the store load answers, so await polls until both rows are there.
        await(() -> list.getAdapter().getItemCount() == 2);
        // In the order of games/achievements.json.
        assertEquals("You played your first game.", text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.achievement_text)));
        assertEquals("Your robot has driven 100 feet.", text(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.achievement_text)));
    }

    @Test
    public void olderFirmwareIsUploadedWithProgressAndSuccessDialogs() throws Exception {
        // Stands in for a robot that reports an older firmware than the bundled one, at a Bluetooth
        // address as the DFU library wants.
        final String address = "00:11:22:33:44:55";
        // Replaces the app's private robotManager field; the subclass reports firmware "1.0.0" at
        // once to every read.
        ReflectionHelpers.setField(app, "robotManager", new MockRobotManager(address) {
            @Override
            public void readFirmwareVersion(FirmwareVersionCallback callback) {
                callback.firmwareVersionRead("1.0.0");
            }
        });
        RobotAttributes robot = storeRobot("Bolt", "k1");
        // Gives the session the same address as the manager, so the upload targets that device.
        startSession(robot.getUuid(), false).setAddress(address);
        RobotActivity activity = Robolectric.buildActivity(RobotActivity.class, new Intent(app, RobotActivity.class)
                .putExtra("ROBOT_ACTIVITY_ROBOT", robot.getUuid())).setup().get();
        idle();

        // Opening the screen reads the firmware and starts DfuService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals("1.0.0", app.getSession().getFirmwareVersion());
        // The upload's progress dialog is the latest dialog.
        ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());

        // dfu sends a progress broadcast; 40 moves the bar to 40.
        dfu(40);
        assertEquals(40, upload.getProgress());
        // The value -6 sent next brings up the success message.
        dfu(-6);
        assertEquals(app.getString(R.string.robot_firmware_update_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The service reads the bundled package and connects, but the robot is out of reach (133):
        // the library tries three times, starting itself again after each failure.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(address));
        // Every gatt connect is answered at once with status 133 and a disconnected state.
        device.setGattConnectionInterceptor(gatt ->
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
        // The first run uses start id 1; each later run takes the intent the service started for
        // itself.
        ServiceController<DfuService> dfuService = Robolectric.buildService(DfuService.class, service).create().startCommand(0, 1);
        // Attempts 2 and 3 follow the first run.
        for (int attempt = 2; attempt <= 3; attempt++) {
            await(() -> shadowOf(app).peekNextStartedService() != null);
            dfuService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, attempt);
        }
        await(() -> app.getString(R.string.robot_firmware_update_fail).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Three gatts, one for each attempt.
        assertEquals(3, device.getBluetoothGatts().size());
        // The failure shows a dialog but leaves the robot screen open.
        assertFalse(activity.isFinishing());
    }

    /**
     * Minimal fragment with empty hooks, used only to check that the base class survives being
     * destroyed before its view exists.
     */
    public static class EarlyFragment extends BaseMvpViewStateFragment<MvpView, MvpBasePresenter<MvpView>> {
        public MvpBasePresenter<MvpView> createPresenter() { return new MvpBasePresenter<>(); }
        /**
         * A view state whose apply step does nothing.
         */
        public ViewState<MvpView> createViewState() { return (view, retained) -> { }; }
        public void onNewViewStateInstance() { }
        protected void onInitialCreate() { }
        protected void injectDependencies() { }
    }

    /** Opens the new-robot screen as HomeActivity does, picks the second avatar and waits for the name step. */
    private NewRobotActivity register(String uuid, boolean unknown) throws Exception {
        // Uses the extras HomeActivity sends: the robot's uuid and the unknown flag.
        final NewRobotActivity activity = Robolectric.buildActivity(NewRobotActivity.class, new Intent(app, NewRobotActivity.class)
                .putExtra("ROBOT_ACTIVITY_ROBOT", uuid).putExtra("ROBOT_UNKNOWN", unknown)).setup().get();
        idle();
        RecyclerView avatars = (RecyclerView) activity.findViewById(R.id.edit_robot_details_image_list);
        // There are three avatars, and save stays disabled until one is picked.
        assertEquals(3, avatars.getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.edit_robot_details_save).isEnabled());
        // A chosen avatar saves itself after a short delay and leads to the name step.
        avatars.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits until the single pane shows the details fragment.
        await(() -> single(activity) instanceof EditRobotDetailsFragment);
        return activity;
    }

    private RobotActivity openRobot(RobotAttributes robot) throws Exception {
        // Starts the session first; the screen is built only after it.
        startSession(robot.getUuid(), false);
        RobotActivity activity = Robolectric.buildActivity(RobotActivity.class, new Intent(app, RobotActivity.class)
                .putExtra("ROBOT_ACTIVITY_ROBOT", robot.getUuid())).setup().get();
        idle();
        return activity;
    }

    private void dfu(int progress) {
        // sendBroadcastSync delivers to matching local receivers on this thread before it returns;
        // idle then runs whatever they posted.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS")
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", progress));
        idle();
    }

    private static Fragment single(FragmentActivity activity) {
        // The fragment in the single pane, or null if none is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.robot_single_fragment);
    }

    /** Opens the dialog behind a button and picks one of its items. */
    private static void choose(Activity activity, int button, int item) {
        click(activity.findViewById(button));
        // Assumes the button's dialog is the latest dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private static String text(View view) {
        // Works for any TextView, Button included.
        return ((TextView) view).getText().toString();
    }

    private static void click(View view) {
        // Fails with a clear assertion when a view id is not on screen, instead of a
        // NullPointerException inside performClick.
        assertNotNull(view);
        view.performClick();
        // Each click is followed by idle, so posted work runs before the next check.
        idle();
    }
}
