package com.sybevan.kamigami2.views.game;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sybevan.kamigami2.R;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * The game-over dialog. It is shown by the game fragment through its child fragment manager, and
 * exit and restart go to that parent fragment's OnClickListener.
 */
@FragmentWithArgs
public class GameDialogFragment extends DialogFragment {

    public interface OnClickListener {
        void onExit();

        void onRestart();
    }

    @OnClick(R.id.exit_button) void onClickExit() {
        // The parent fragment must implement OnClickListener. If the dialog is shown by an
        // activity, there is no parent fragment and the call on the listener fails.
        OnClickListener listener = (OnClickListener) getParentFragment();
        // The dialog closes before the parent acts on the choice.
        dismiss();
        listener.onExit();
    }

    @OnClick(R.id.restart_button) void onClickRestart() {
        OnClickListener listener = (OnClickListener) getParentFragment();
        dismiss();
        listener.onRestart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_dialog, container, false);
        // Binding connects the @OnClick methods to the buttons in this layout.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is removed so that only the exit and restart layout shows.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
