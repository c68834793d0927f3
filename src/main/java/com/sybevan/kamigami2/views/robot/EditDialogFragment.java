/*
 * Shows a titled list of three edit choices and passes the tapped index on to the hosting activity
 * as one of three RobotDetailsView calls. The activity is cast on each tap, so the dialog works
 * only in an activity that implements RobotDetailsView.
 */
package com.sybevan.kamigami2.views.robot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.sybevan.kamigami2.R;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * The robot's edit choices: avatar, name and game orientation. Each choice closes the dialog and
 * opens the matching screen of the hosting RobotDetailsView.
 */
@FragmentWithArgs
public class EditDialogFragment extends DialogFragment {
    public static final String TAG = EditDialogFragment.class.getName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of the choices is the order of the cases below.
        final String[] choices = new String[] {
                getString(R.string.edit_robot_image),
                getString(R.string.edit_robot_name),
                getString(R.string.edit_game_orientation)
        };

        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                .setTitle(R.string.edit_robot)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cast on each tap rather than once, so it uses whichever activity hosts
                        // the fragment at that moment, for example after a rotation has recreated
                        // it.
                        RobotDetailsView robotDetailsView = (RobotDetailsView) getActivity();
                        // which is the index into choices: 0 avatar, 1 name, 2 orientation. A
                        // choice added to the array without a matching case does nothing when
                        // tapped.
                        switch (which) {
                            case 0:
                                robotDetailsView.showEditRobotImage();
                                break;
                            case 1:
                                robotDetailsView.showEditRobotDetails();
                                break;
                            case 2:
                                robotDetailsView.showEditGameOrientation();
                                break;
                        }
                    }
                })
                .create();
    }
}
