/*
 * Hosts the home screen fragment and carries out the screen-level actions the fragment hands up:
 * opening a robot's screen, asking the system to turn Bluetooth on, and showing a single loading
 * dialog. onInitialCreate builds a new fragment through showHome. When saved state exists,
 * onCreate restores the reference from the fragment manager, so homeFragment must be set before
 * Bluetooth results are forwarded to it. Bluetooth outcomes return from the system request through
 * onActivityResult into the fragment's callbacks. Robot navigation is posted to the main looper,
 * and tracking runs between onStart and onStop.
 */
package com.sybevan.kamigami2.views.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.utils.base.BaseExtendedActivity;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.views.robot.NewRobotActivity;
import com.sybevan.kamigami2.views.robot.RobotActivity;

public class HomeActivity extends BaseExtendedActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Key under which the fragment reference is saved and read back; onCreate and
     * onSaveInstanceState must use the same key.
     */
    private static final String HOME_FRAGMENT = "HomeFragment";
    /**
     * Request code matched in onActivityResult to pick out the Bluetooth enable result from any
     * other result.
     */
    private static final int HOME_ACTIVITY_REQUEST_ENABLE_BT = 111;

    HomeFragment homeFragment;
    /**
     * Handler on the main looper, so the runnables posted by showRobotDetails run on the UI
     * thread.
     */
    WeakHandler handler = new WeakHandler(Looper.getMainLooper());
    /**
     * The loading dialog currently shown, or null when none is showing.
     */
    private ILQProgressDialog progressDialog;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_home;
    }

    @Override
    protected void injectDependencies() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Points the field at the fragment the framework recreated, so later callbacks reach
            // the live instance and not null.
            homeFragment = (HomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores a reference to the current fragment so onCreate can find the same instance after
        // recreation.
        getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT, homeFragment);
    }

    @Override
    protected void onInitialCreate() {
        showHome();
    }

    public void showHome() {
        homeFragment = new HomeFragment();
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the change possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment, homeFragment).commitAllowingStateLoss();
    }

    /**
     * Picks the screen by the robot's name, compared ignoring case: the placeholder or unknown
     * name opens NewRobotActivity, with ROBOT_UNKNOWN telling which of the two matched; any other
     * name opens RobotActivity. Both intents carry the robot's UUID under ROBOT_ACTIVITY_ROBOT.
     */
    public void showRobotDetails(final DiscoveredRobot discoveredRobot) {
        final HomeActivity activity = this;

        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isPlaceholder = discoveredRobot.getName().equalsIgnoreCase(KamigamiApplication.getApp().getResourceManager().getPlaceholderName());
                boolean isUnknown = discoveredRobot.getName().equalsIgnoreCase(KamigamiApplication.getApp().getResourceManager().getUnknownName());

                if (isPlaceholder || isUnknown) {
                    Intent newRobotIntent = new Intent(activity, NewRobotActivity.class);
                    newRobotIntent.putExtra("ROBOT_ACTIVITY_ROBOT", discoveredRobot.getUuid());
                    newRobotIntent.putExtra("ROBOT_UNKNOWN", isUnknown);

                    startActivity(newRobotIntent);

                    // Dismissing in a later post issues the start request first, and only then
                    // removes the loading dialog.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissPendingDialogs();
                        }
                    });
                } else {
                    Intent robotIntent = new Intent(activity, RobotActivity.class);
                    robotIntent.putExtra("ROBOT_ACTIVITY_ROBOT", discoveredRobot.getUuid());

                    startActivity(robotIntent);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissPendingDialogs();
                        }
                    });
                }
            }
        });
    }

    public void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        // Devices without an activity for the enable request throw here; the error is logged and
        // the fragment is told, as for a refused request.
        try {
            startActivityForResult(enableBtIntent, HOME_ACTIVITY_REQUEST_ENABLE_BT);
        } catch (ActivityNotFoundException e) {
            LoggerProvider.getInstance().logException(TAG, e);
            homeFragment.bluetoothEnabledfailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here, and super is not called.
        if (requestCode == HOME_ACTIVITY_REQUEST_ENABLE_BT) {
            // Any result other than RESULT_OK, including a dismissed system dialog, is reported as
            // a failure.
            if (resultCode == Activity.RESULT_OK) {
                homeFragment.bluetoothEnabled();
            } else {
                homeFragment.bluetoothEnabledfailed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling runs.
        forceHideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The screen name is set again each time the activity becomes visible, after tracking
        // starts.
        KamigamiApplication.getApp().getTracking().startTracking(this);
        KamigamiApplication.getApp().getTracking().setScreenName("home");
    }

    @Override
    protected void onStop() {
        super.onStop();

        KamigamiApplication.getApp().getTracking().stopTracking();
    }

    public void showLoadingRobot() {
        // The null check stops repeated calls from stacking a second dialog.
        if(progressDialog == null) {
            progressDialog = ILQDialogUtils.showLoading(this);
        }
    }

    public void hideLoadingRobot() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showLoadingRobot open a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Runs after navigating away from home; at present the loading dialog is the only dialog it
     * closes.
     */
    public void dismissPendingDialogs() {
        hideLoadingRobot();
    }
}
