/*
 * Shows a robot's connection status and relays user and lifecycle events to a ConnectionPresenter
 * built for the robotUUID argument. Connect clicks and the resume, pause and destroy events call
 * the presenter. The presenter reports back through notifyConnectionStateChange and
 * retireConnection, and both post to the main thread through one handler before touching views.
 * Each state other than CONNECTING hides every child of the root view and then shows the one for
 * that state, while CONNECTING shows a reconnecting progress dialog over the current content.
 */
package com.sybevan.kamigami2.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.presenters.ConnectionPresenter;
import com.sybevan.kamigami2.utils.base.BaseMvpFragment;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class ConnectionFragment extends BaseMvpFragment<ConnectionView, ConnectionPresenter> implements ConnectionView {

    /**
     * Shared-settings key recording that the unexpected-disconnection warning has been shown, so
     * it is not shown again while the flag stays set.
     */
    private static String PREF_DISCONNECTION_ERROR_POPUP = "PREF_DISCONNECTION_ERROR_POPUP";
    /**
     * Filled from the arguments bundle under the key "robotUUID"; it must be set before
     * createPresenter runs.
     */
    @Arg String robotUUID;

    /**
     * Created on the first CONNECTING state, reused afterwards, and dismissed on CONNECTED.
     */
    private ILQProgressDialog progressDialog;
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    @OnClick(R.id.connect_button) public void clickedConnect() {
        getPresenter().connect();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_connection;
    }

    @Override
    protected void injectDependencies() {
    }

    @Override
    protected void onInitialCreate() {
    }

    @Override
    public ConnectionPresenter createPresenter() {
        KamigamiApplication app = KamigamiApplication.getApp();
        return new ConnectionPresenter(robotUUID, app.getRobotManager(), app.getFirmwareManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued posts are removed after the presenter is finished, so none of them run against a
        // destroyed fragment.
        getPresenter().finish();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes true on pause and false on resume; resume then asks for the current state so the
        // view catches up on changes made while paused.
        getPresenter().retireConnection(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().retireConnection(false);
        getPresenter().updateState();
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the current state once the view exists, so its children can be shown for that
        // state.
        getPresenter().updateState();
    }

    @Override
    public void notifyConnectionStateChange(final ConnectionState state, final BatteryState batteryLevel, final ErrorCode errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A post that arrives after the view is gone is dropped; the presenter sends the
                // state again when the view is made again.
                if (getView() == null) {
                    return;
                }

                // CONNECTING leaves the children as they are and only shows the dialog on top;
                // every other state starts with all children hidden.
                if (state != ConnectionState.CONNECTING) {
                    ViewGroup viewGroup = (ViewGroup) getView();
                    for (int i = 0 ; i < viewGroup.getChildCount() ; i++) {
                        viewGroup.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                switch (state) {
                    case CONNECTED :
                        // The dialog is null if no CONNECTING state came first.
                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Battery NONE is shown like NORMAL; LOW shows the low-battery view
                        // instead.
                        switch (batteryLevel) {
                            case NORMAL:
                            case NONE:
                                getView().findViewById(R.id.connected).setVisibility(View.VISIBLE);
                                break;
                            case LOW:
                                getView().findViewById(R.id.low_battery).setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                    case CONNECTING:
                        if (progressDialog == null) {
                            progressDialog = ILQDialogUtils.showReconnecting(getActivity());
                        }

                        // Shows again a dialog that an earlier CONNECTED dismissed.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case DISCONNECTED:
                        getView().findViewById(R.id.disconnected).setVisibility(View.VISIBLE);

                        switch (errorCode) {
                            case UNEXPECTED_DISCONNECTION:
                                // The warning appears only while resumed; otherwise the flag stays
                                // unset, so a later unexpected disconnection can still show it.
                                if (isResumed()) {
                                    SharedPreferences sp = KamigamiApplication.getApp().getSharedSettings();
                                    if (!sp.getBoolean(PREF_DISCONNECTION_ERROR_POPUP, false)) {
                                        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity())
                                                .setMessage(getString(R.string.robot_disconnect_warning))
                                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        builder.show();

                                        // The flag is set only after the dialog is shown, so the
                                        // warning appears once.
                                        sp.edit().putBoolean(PREF_DISCONNECTION_ERROR_POPUP, true).apply();
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void retireConnection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Disconnects only while the fragment is attached and its activity is the
                // application's top context.
                if (!isDetached() && KamigamiApplication.getApp().getTopContext() == getActivity()) {
                    getPresenter().disconnect();
                }
            }
        });
    }
}
