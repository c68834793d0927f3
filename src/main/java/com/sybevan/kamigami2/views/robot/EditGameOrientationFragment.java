/*
 * Reports the tapped orientation to the hosting RobotDetailsView as one boolean. The activity is
 * cast at tap time, so only an activity that implements RobotDetailsView can host this dialog.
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
 * Lets the player choose landscape or portrait for the games; the choice goes to the hosting
 * RobotDetailsView.
 */
@FragmentWithArgs
public class EditGameOrientationFragment extends DialogFragment {
    public static final String TAG = EditGameOrientationFragment.class.getName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Landscape comes first, so choice 0 means landscape.
        final String[] choices = new String[] {
                getString(R.string.game_orientation_landscape),
                getString(R.string.game_orientation_portrait)
        };

        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                .setTitle(R.string.edit_game_orientation)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    // Any index other than 0 counts as portrait; with the two entries shown,
                    // tapping index 1 passes false.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((RobotDetailsView) getActivity()).setIsGameOrientationLandscape(which == 0);
                    }
                })
                .create();
    }
}
