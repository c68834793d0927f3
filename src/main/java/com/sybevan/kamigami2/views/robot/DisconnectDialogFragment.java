package com.sybevan.kamigami2.views.robot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.sybevan.kamigami2.R;

/**
 * The choices for ending the robot session: disconnect, reset the robot, or power it down. Each
 * closes the dialog and runs the matching RobotActivity action.
 */
public class DisconnectDialogFragment extends DialogFragment {
    /**
     * Tag under which the fragment manager stores this dialog.
     */
    public static final String TAG = DisconnectDialogFragment.class.getName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of the choices is the order of the cases below.
        final String[] choices = new String[] {
                getString(R.string.disconnect_robot),
                getString(R.string.reset_robot),
                getString(R.string.power_down_robot)
        };

        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                .setTitle(R.string.disconnect_dialog_title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The hosting activity must be a RobotActivity, or this cast throws when
                        // an item is tapped.
                        RobotActivity robotActivity = (RobotActivity) getActivity();
                        // which is the tapped item's position in choices. Changing the array's
                        // order changes which action runs.
                        switch (which) {
                            case 0:
                                robotActivity.clickedDisconnect();
                                break;
                            case 1:
                                robotActivity.handleRobotReset();
                                break;
                            case 2:
                                robotActivity.handleRobotPowerDown();
                                break;
                        }
                    }
                })
                .create();
    }
}
