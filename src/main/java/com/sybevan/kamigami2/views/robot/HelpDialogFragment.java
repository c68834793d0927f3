/*
 * A help menu dialog offering four actions: open the build instructions, open the troubleshooting
 * link in a browser, replay the intro through the splash screen, or show the About dialog. Each
 * click handler dismisses the dialog after starting its action. onCreateView inflates the layout
 * and binds it, which routes each button's click to its @OnClick method through
 * HelpDialogFragment_ViewBinding. onCreateDialog injects robotUUID from the arguments Bundle and
 * removes the title bar. onStart then sizes the window to a fraction of the screen width.
 */
package com.sybevan.kamigami2.views.robot;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.views.AboutDialogFragment;
import com.sybevan.kamigami2.views.AboutDialogFragmentBuilder;
import com.sybevan.kamigami2.views.BuildInstructionsActivity;
import com.sybevan.kamigami2.views.SplashScreenActivity;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class HelpDialogFragment extends DialogFragment {
    /**
     * Read from resources when the class is first loaded, so the application instance must already
     * exist by then. It is used as an integer divisor in onStart: a ratio of 2 on a
     * 1080-pixel-wide screen gives a 540-pixel dialog, and a ratio of 0 would throw
     * ArithmeticException.
     */
    public static final int DIALOG_TO_WINDOW_RATIO = KamigamiApplication.getApp().getResources().getInteger(R.integer.dialog_to_window_ratio);
    public static final String TAG = HelpDialogFragment.class.getName();

    @Arg
    String robotUUID;

    /**
     * Handles "how to build" button click from the popup dialog.
     */
    @OnClick(R.id.how_to_build_button) public void onHowToBuildClick() {
        Log.d(TAG, "How to Build button clicked");
        startActivity(new Intent(getActivity(), BuildInstructionsActivity.class));
        getDialog().dismiss();
    }

    /**
     * Handles "troubleshooting" button click from the popup dialog.
     */
    @OnClick(R.id.troubleshooting_button) public void onTroubleshootClick() {
        Log.d(TAG, "Troubleshooting button clicked");
        launchUrl(getString(R.string.support_troubleshooting_link));
        getDialog().dismiss();
    }

    /**
     * Handles "play intro" button from the popup dialog.
     */
    @OnClick(R.id.play_intro_button) public void onPlayIntroVideo() {
        Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
        // The flag is passed under a literal key, so the receiving activity must read it with
        // exactly the same string.
        intent.putExtra("PLAY_INTRO_VIDEO", true);
        startActivity(intent);
        getDialog().dismiss();
    }

    /**
     * Handles "about" button click from the popup dialog.
     */
    @OnClick(R.id.about_button) public void onAboutClick() {
        Log.d(TAG, "About button clicked");
        // The About dialog is shown through the activity's fragment manager rather than this
        // fragment's child manager, so it is not tied to this dialog, which is dismissed on the
        // next line.
        new AboutDialogFragmentBuilder().build().show(getActivity().getSupportFragmentManager(), AboutDialogFragment.class.getName());
        getDialog().dismiss();
    }

    /**
     * Launch the url in the web browser
     *
     * @param url the address to open
     */
    private void launchUrl(String url) {
        // If no installed app can handle ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_help, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fills robotUUID from the Bundle set by HelpDialogFragmentBuilder, and throws
        // IllegalStateException if the arguments or the key are missing.
        FragmentArgs.inject(this);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content view is set, which
        // happens after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are filled with the current display size in pixels, and only widthPixels is
        // used.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = getDialog().getWindow();
        // getWindow can return null, for example when the dialog is not backed by a window, so
        // sizing is skipped in that case.
        if (window != null) {
            // Width is a fixed fraction of the screen width, height wraps content
            window.setLayout(metrics.widthPixels / DIALOG_TO_WINDOW_RATIO, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
