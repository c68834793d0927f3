/*
 * Turns three fragment arguments into an alert dialog. The image name is looked up as a drawable
 * at run time, the text fills a TextView, and hasMore sets both the positive button's label and
 * whether a second button exists. The arguments must be injected before any of them is read. The
 * hosting activity must implement OnClickListener, because it is cast while the dialog is built.
 */
package com.sybevan.kamigami2.views.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kamigami2.R;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Shows one newly earned achievement. Next and skip go to the hosting activity's OnClickListener;
 * skip is only offered while more achievements follow.
 */
@FragmentWithArgs
public class AchievementDialogFragment extends DialogFragment {

    /**
     * The hosting activity implements this; the cast in onCreateDialog throws ClassCastException
     * when it does not.
     */
    public interface OnClickListener {
        void nextAchievement();

        void skipAchievements();
    }

    /**
     * The name of the achievement's drawable, as given in games/achievements.json.
     */
    @Arg
    String image;

    /**
     * True when more achievements come after this one; it turns the positive label into next and
     * adds the skip button.
     */
    @Arg
    boolean hasMore;

    @Arg
    String text;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fills image, hasMore and text from the arguments bundle and throws IllegalStateException
        // if any is missing, so the fragment must be made with AchievementDialogFragmentBuilder.
        FragmentArgs.inject(this);
        final View content =
            getActivity().getLayoutInflater().inflate(R.layout.fragment_achievement_dialog, null, false);

        ImageView imageView = (ImageView) content.findViewById(R.id.achievement_image);
        // getIdentifier returns 0 when the name matches no drawable in this package.
        imageView.setImageResource(getResources().getIdentifier(image, "drawable", getActivity().getPackageName()));
        TextView textView = (TextView) content.findViewById(R.id.achievement_text);
        textView.setText(text);

        // Read once, then captured by both button handlers below.
        final OnClickListener listener = (OnClickListener) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                .setView(content)
                .setTitle(R.string.achievement_title)
                .setPositiveButton(hasMore ? R.string.achievement_next : android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                // The same call is made whether the label reads next or OK; the
                                // activity alone decides what follows.
                                listener.nextAchievement();
                            }
                        });

        // On the last achievement there is nothing left to skip, so only the positive button is
        // added.
        if (hasMore) {
            builder.setNegativeButton(R.string.achievement_skip,
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            listener.skipAchievements();
                        }
                    });
        }

        return builder.create();
    }
}
