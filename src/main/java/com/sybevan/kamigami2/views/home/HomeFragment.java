/*
 * Shows nearby robots as a horizontal list and carries out the presenter's instructions as a
 * HomeView. The presenter is built from the application's search manager, data store and resource
 * manager. onResume starts it with whether the device has Bluetooth LE, and onPause stops it and
 * empties the list. Taps on list items reach presenter.selectedDevice only while selection is
 * enabled. Most view updates are posted to a main-looper handler so they run on the UI thread.
 * Actions that need the activity go through HomeActivity, which also reports Bluetooth enable
 * results back through bluetoothEnabled and bluetoothEnabledfailed.
 */
package com.sybevan.kamigami2.views.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.adapters.viewHolders.HomeRobotViewHolder;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.presenters.HomePresenter;
import com.sybevan.kamigami2.utils.base.BaseMvpFragment;

import uk.co.ribot.easyadapter.EasyRecyclerAdapter;

public class HomeFragment extends BaseMvpFragment<HomeView, HomePresenter> implements HomeView {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * These fields are set when HomeFragment_ViewBinding binds the view and set back to null by
     * its unbind, which is why posted runnables check them for null.
     */
    @BindView(R.id.home_robots_list) RecyclerView robotsList;
    @BindView(R.id.power_button_illustration) ImageView powerButtonImageView;
    @BindView(R.id.power_button_description) TextView powerButtonTextView;
    @BindView(R.id.progress_bar) View progressBarView;
    @BindView(R.id.search_text) View searchTextView;

    private EasyRecyclerAdapter<DiscoveredRobot> adapter;
    private HomeRobotViewHolder.HomeRobotViewHolderListener robotClickListener;

    /**
     * Main-looper handler that moves view updates and activity calls onto the UI thread.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    @Override
    public HomePresenter createPresenter() {
        // Requires the fragment to be attached, since the application is reached through the
        // activity.
        KamigamiApplication application = (KamigamiApplication) getActivity().getApplication();

        return new HomePresenter(application.getRobotSearchManager(), application.getDataStore(), application.getResourceManager());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new EasyRecyclerAdapter<>(
                getActivity(),
                HomeRobotViewHolder.class,
                new HomeRobotViewHolder.HomeRobotViewHolderListener() {
                    @Override
                    public void onClick(DiscoveredRobot discoveredRobot) {
                        // While selection is disabled, taps are dropped, not queued.
                        if (isRobotSelectionEnabled)
                            presenter.selectedDevice(discoveredRobot);
                    }
                });
        robotsList.setAdapter(adapter);

        // Horizontal and not reversed, so robots run left to right in the order they were added.
        LinearLayoutManager robotsListLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        robotsList.setLayoutManager(robotsListLinearLayoutManager);

        // Padding is set once, when the view is created.
        centerRobotsListWithLeftPadding();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the presenter is told each time it enters home.
        boolean bluetoothLe = getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        presenter.enterHome(bluetoothLe);
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.leaveHome();
        // Clearing on pause means the list starts empty on the next resume.
        adapter.removeItems(adapter.getItems());
    }

    @Override
    public void requestBluetoothEnable() {
        HomeActivity activity = (HomeActivity) getActivity();
        // When the fragment is detached, getActivity is null and the request is dropped.
        if (activity != null) {
            activity.requestBluetoothEnable();
        }
    }

    @Override
    public void showSearchingRobots() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each view is checked separately because the post may run after unbind has set
                // the fields to null.
                if (powerButtonImageView != null) {
                    powerButtonImageView.setVisibility(View.VISIBLE);
                }

                if (powerButtonTextView != null) {
                    powerButtonTextView.setVisibility(View.VISIBLE);
                }

                if (searchTextView != null) {
                    searchTextView.setVisibility(View.VISIBLE);
                }

                if(progressBarView != null) {
                    progressBarView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideSearchingRobots() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (powerButtonImageView != null) {
                    powerButtonImageView.setVisibility(View.GONE);
                }

                if (powerButtonTextView != null) {
                    powerButtonTextView.setVisibility(View.GONE);
                }

                if (searchTextView != null) {
                    searchTextView.setVisibility(View.GONE);
                }

                if(progressBarView != null) {
                    progressBarView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Read only by the item click listener; disable and enable set it directly, without posting to
     * the handler.
     */
    private boolean isRobotSelectionEnabled = true;

    @Override
    public void disableRobotSelection() {
        isRobotSelectionEnabled = false;
    }

    @Override
    public void enableRobotSelection() {
        isRobotSelectionEnabled = true;
    }

    @Override
    public void showLoadingRobot() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // getActivity is read when the runnable runs, not when it is posted, so a fragment
                // detached in between skips the call.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    homeActivity.showLoadingRobot();
                }
            }
        });
    }

    @Override
    public void hideLoadingRobot() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    homeActivity.hideLoadingRobot();
                }
            }
        });
    }

    @Override
    public void addRobot(final DiscoveredRobot discoveredRobot) {
        DiscoveredRobot existingRobot = null;

        for (DiscoveredRobot robotInAdapter : adapter.getItems()) {
            if (robotInAdapter.getAddress().equals(discoveredRobot.getAddress())) {
                if (robotInAdapter.equals(discoveredRobot)) {
                    return;
                }
                existingRobot = robotInAdapter;
                // Stopping at the first match is enough because this method never leaves two
                // entries with the same address.
                break;
            }
        }

        if (existingRobot != null) {
            adapter.removeItem(existingRobot);
        }

        adapter.addItem(discoveredRobot);
    }

    @Override
    public void showRobotView(final DiscoveredRobot discoveredRobot) {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.showRobotDetails(discoveredRobot);
        }
    }

    @Override
    public void showBluetoothDisabled() {
        // Not posted and uses robotsList without a null check, so it depends on the view being
        // bound.
        Snackbar.make(
                this.robotsList,
                R.string.cannot_start_bluetooth,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showFailedConnect(DiscoveredRobot discoveredRobot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The post can run after unbind has cleared the bindings.
                if (robotsList != null) {
                    Snackbar.make(
                            HomeFragment.this.robotsList,
                            R.string.failed_connect_robot,
                            Snackbar.LENGTH_LONG).show();
                }

                // Runs even when the bindings are gone, because the adapter field is not cleared
                // by unbind.
                adapter.removeItems(adapter.getItems());
            }
        });
    }

    @Override
    public void reportRobotInitialized(final String uuid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the tracking call runs on the main thread.
                KamigamiApplication.getApp().getTracking().trackRobotInitialization(uuid);
            }
        });
    }

    @Override
    public void showUnsupportedRobot(DiscoveredRobot discoveredRobot) {
        // getContext must be non-null here, so the fragment has to be attached when this is
        // called.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.unsupported_robot_dialog_title)
                .setMessage(R.string.unsupported_robot_dialog_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.get_old_app, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                        // The URL comes from the resource manager and is opened by whichever app
                        // handles ACTION_VIEW for it.
                        launchBrowser.setData(Uri.parse(KamigamiApplication.getApp().getResourceManager().getUpdatedAppUrl()));
                        startActivity(launchBrowser);
                    }
                })
                .show();
    }

    /**
     * Called by HomeActivity when the system enable request returns RESULT_OK.
     */
    public void bluetoothEnabled() {
        presenter.setBluetoothEnablingDone();
    }

    /**
     * Called by HomeActivity for any other result, or when no activity can handle the enable
     * request.
     */
    public void bluetoothEnabledfailed() {
        presenter.setBluetoothEnablingFailed();
    }

    private void centerRobotsListWithLeftPadding() {
        Context context = getActivity().getApplicationContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidthInPixels = displayMetrics.widthPixels;
        int robotsListItemWidth = context.getResources().getDimensionPixelSize(R.dimen.list_item_home_robot_width);
        // Half of the width not taken by one item puts the first item in the middle of the screen;
        // e.g. 1080 px wide with 400 px items gives 340 px of left padding. The right padding
        // stays 0.
        int padding = (screenWidthInPixels - robotsListItemWidth ) / 2;
        robotsList.setPadding(padding, 0, 0, 0);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    protected void injectDependencies() {

    }

    @Override
    protected void onInitialCreate() {

    }
}
