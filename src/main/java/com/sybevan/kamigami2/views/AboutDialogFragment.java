/*
 * Builds the About dialog: onCreateDialog inflates the layout from getLayoutRes, binds the four
 * view fields to it, and fills in the app version. When the application session has a current
 * robot, it also fills in the robot identifier and firmware version. It then wraps the view in an
 * AlertDialog whose OK button dismisses the fragment. onStart later sizes the dialog window to
 * wrap its content. The bound fields are null until onCreateDialog binds them.
 */
package com.sybevan.kamigami2.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class AboutDialogFragment extends DialogFragment {

    @BindView(R.id.version) TextView versionText;
    /**
     * Holds the robot identifier and firmware rows; it is made visible only when a current robot
     * exists.
     */
    @BindView(R.id.robot_info_group) View robotInfoGroup;
    @BindView(R.id.firmware_version) TextView firmwareVersionText;
    @BindView(R.id.robot_id) TextView robotIdText;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentArgs.inject(this);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        final View content =
            getActivity().getLayoutInflater().inflate(getLayoutRes(), null, false);
        ButterKnife.bind(this, content);

        // Formats the version label from a string resource, using the literal version name and
        // build number 143.
        final String version = getString(R.string.ABOUT_version_string, "1.4.0", Integer.valueOf(143));
        versionText.setText(version);

        RobotSession session = KamigamiApplication.getApp().getSession();
        // With no session or no current robot, the robot group keeps whatever visibility the
        // layout gives it.
        if ((session != null) && (session.getCurrentRobot() != null)) {
            robotInfoGroup.setVisibility(View.VISIBLE);
            robotIdText.setText(getString(R.string.ABOUT_robot_identifier_string, session.getCurrentRobot().getUuid()));
            firmwareVersionText.setText(getString(R.string.ABOUT_firmware_version_string, session.getFirmwareVersion()));
        }

        // The OK button dismisses through the fragment rather than only the dialog, so the
        // fragment is removed along with it.
        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog).setView(content)
                .setTitle(R.string.ABOUT_title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                AboutDialogFragment.this.dismiss();
                            }
                        })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = getDialog().getWindow();

        // If the dialog has no window, no size is set.
        if (window != null) {
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }



    /**
     * Can be overridden to supply another layout, but that layout must still contain every bound
     * id, since each binding is required.
     */
    protected int getLayoutRes() {
        return R.layout.fragment_about;
    }
}
