/*
 * Lets the user pick a robot name from a spinner and save it through EditRobotDetailsPresenter.
 * onViewCreated builds the spinner list from the robot_names string array, sorted
 * case-insensitively, with the avatar's default name placed first and the robot's current name
 * moved to the top for a registered robot. Each spinner selection is pushed to the presenter
 * through setRobotName, and the save button only calls triedCloseEditDetails. The presenter then
 * calls back into the view methods for progress, error dialogs and navigation, and progressDialog
 * holds at most one saving dialog between showSaving and hideSaving.
 */
package com.sybevan.kamigami2.views.robot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.presenters.EditRobotDetailsPresenter;
import com.sybevan.kamigami2.utils.base.BaseExtendedMvpActivity;
import com.sybevan.kamigami2.utils.base.BaseMvpFragment;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@FragmentWithArgs
public class EditRobotDetailsFragment extends BaseMvpFragment<EditRobotDetailsView, EditRobotDetailsPresenter> implements EditRobotDetailsView {
    public static final String TAG = EditRobotDetailsFragment.class.getCanonicalName();
    @Arg
    String robotUUID;

    @BindView(R.id.name_spinner)
    AppCompatSpinner spinner;

    @BindView(R.id.robot_image)
    ImageView robotImage;

    /**
     * Non-null only between a showSaving that created a dialog and the hideSaving that dismisses
     * it.
     */
    private ILQProgressDialog progressDialog;

    @Override
    public EditRobotDetailsPresenter createPresenter() {
        return EditRobotDetailsPresenter.getInstance();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_edit_robot_details;
    }

    @OnClick(R.id.edit_robot_details_save)
    void clickedSave() {
        // The spinner is not read here, because every selection has already reached the presenter
        // through setRobotName.
        presenter.triedCloseEditDetails();
    }

    @Override
    public void clickedBack() {
        goBack();
    }

    /**
     * Intentionally empty here; only the image screen acts on a chosen option.
     */
    @Override
    public void choseOption() {
    }

    @Override
    protected void onInitialCreate() {

    }

    @Override
    protected void injectDependencies() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is registered before the adapter is set, so the initial selection at
        // position 0 also reaches the presenter when the spinner lays it out.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                getPresenter().setRobotName(spinner.getItemAtPosition(position).toString());
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, so the
        // add and remove calls below would throw UnsupportedOperationException.
        List<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.robot_names)));
        String aIconNameToCompare = presenter.getRobotIconName();

        // Sorting happens before the default name is inserted, so the default stays at index 0
        // instead of being sorted in.
        Collections.sort(items, String.CASE_INSENSITIVE_ORDER);

        String defaultName = KamigamiApplication.getApp().getResourceManager().getRobotAvatarDefaultName(aIconNameToCompare);
        items.add(0, defaultName);

        String name = presenter.getRobotName();

        // Example: names [Ace, Bolt], default Zed, current Bolt gives [Zed, Ace, Bolt], then [Zed,
        // Ace] after removal, then [Bolt, Zed, Ace] if registered; indexOf removes only the first
        // match, so a current name equal to the default removes the default.
        int index = items.indexOf(name);

        if (index != -1) {
            items.remove(index);
        }

        // Only a registered robot gets its current name back as the first, preselected option; an
        // unregistered one starts on the default name.
        if(getPresenter().isRobotRegistered()) {
            items.add(0, name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_robot_name_with_arrow, items);
        adapter.setDropDownViewResource(R.layout.list_item_robot_name);

        spinner.setAdapter(adapter);
        // Position 0 is therefore the current name for a registered robot and the default name
        // otherwise.
        spinner.setSelection(0);

        // set robot image icon
        robotImage.setImageResource(KamigamiApplication.getApp().getResourceManager().getImageResourceId(presenter.getRobotIconName()));

        // set the analytics screen name
        KamigamiApplication.getApp().getTracking().setScreenName("profile/config");
    }

    @Override
    public void showMustNameRobot() {
        // show dialog that robot must be renamed
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.robot_must_be_renamed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showSaving() {
        // Guards against opening a second dialog when showSaving is called again before
        // hideSaving.
        if (progressDialog == null) {
            progressDialog = ILQDialogUtils.showSaving(getActivity());
        }
    }

    @Override
    public void showFailedSave() {
        // show dialog that saving the robot failed
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.failed_save_robot)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void hideSaving() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showSaving create a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void goBack() {
        // The host must extend BaseExtendedMvpActivity for this cast; when the fragment is
        // detached, getActivity is null and nothing happens.
        BaseExtendedMvpActivity activity = (BaseExtendedMvpActivity) getActivity();

        if (activity != null) {
            activity.goBack();
        }
    }

    @Override
    public void goForward() {
        // After a save, the host is asked to go back to the top of its stack rather than to a next
        // screen.
        BaseExtendedMvpActivity activity = (BaseExtendedMvpActivity) getActivity();

        if (activity != null) {
            activity.goBackToTop();
        }
    }
}
