/*
 * Shows the selectable robot avatar images in a horizontal staggered grid and saves the chosen one
 * as the robot's icon name through the shared presenter. onCreate loads the image resource ids
 * once, and the instance is retained across rotation. onViewCreated finds the selected index from
 * the presenter's icon name, lets a selection saved in SharedPreferences override it, and builds
 * the adapter with that item marked. robotSelected moves the mark and enables save, while
 * choseOption schedules clickedSave after a delay. currentSelectedImageResource is the adapter
 * index these paths share; the preference entry is written in onSaveInstanceState and removed on
 * navigation.
 */
package com.sybevan.kamigami2.views.robot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.adapters.viewHolders.RobotImageRecyclerAdapter;
import com.sybevan.kamigami2.adapters.viewHolders.models.SelectedImageResource;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.presenters.EditRobotDetailsPresenter;
import com.sybevan.kamigami2.utils.base.BaseExtendedMvpActivity;
import com.sybevan.kamigami2.utils.base.BaseMvpFragment;
import com.sybevan.kamigami2.utils.dialog.ILQDialogUtils;
import com.sybevan.kamigami2.utils.dialog.ILQProgressDialog;
import com.sybevan.kamigami2.utils.tracking.Tracking;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.ArrayList;
import java.util.List;

@FragmentWithArgs
public class EditRobotImageFragment extends BaseMvpFragment<EditRobotDetailsView, EditRobotDetailsPresenter> implements EditRobotDetailsView, RobotImageRecyclerAdapter.RobotClickListener {
    public static final String TAG = EditRobotImageFragment.class.getCanonicalName();

    // saving data
    public static final String SELECTION_KEY = "SELECTION";

    /**
     * Written by goForward just before clearSavedSelection removes the same key.
     */
    public static final int DEFAULT_SELECTION = 0;

    @Arg
    String robotUUID;

    /**
     * Index into the adapter's list, with -1 meaning nothing is selected; in that case
     * onViewCreated disables the save button, and clickedSave reads this value as the list index.
     */
    public Integer currentSelectedImageResource = -1;
    private RobotImageRecyclerAdapter adapter;

    /**
     * Drawable ids from CHARACTER_AVATAR_SELECTABLE in array order. They are filled in onCreate,
     * which a retained instance does not rerun on rotation, so the list is not filled twice.
     */
    private List<Integer> resources = new ArrayList<>();

    @BindView(R.id.edit_robot_details_image_list)
    RecyclerView listImages;

    @BindView(R.id.edit_robot_details_save)
    ImageButton saveButton;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private ILQProgressDialog progressDialog;

    @Override
    public EditRobotDetailsPresenter createPresenter() {
        return EditRobotDetailsPresenter.getInstance();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_edit_robot_image;
    }

    @OnClick(R.id.edit_robot_details_save)
    void clickedSave() {
        // The selected index is mapped back to its drawable id and then to an icon name. The name
        // is set on the presenter before triedSaveImage, so the save uses this choice.
        int imageResource = adapter.getImageResources().get(currentSelectedImageResource).getImageResource();

        presenter.setRobotIconName(KamigamiApplication.getApp().getResourceManager().getIconName(imageResource));

        getPresenter().triedSaveImage();
    }

    @Override
    public void clickedBack() {
        goBack();
    }

    @Override
    public void choseOption() {
        // Cancelling pending posts means several quick choices lead to a single save,
        // ROBOT_SELECTED_NAV_DELAY ms after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                clickedSave();
            }
        }, ROBOT_SELECTED_NAV_DELAY);
    }

    @Override
    protected void onInitialCreate() {

    }

    @Override
    protected void injectDependencies() {

    }

    @Override
    public void showMustNameRobot() {

    }

    @Override
    public void showSaving() {
        // The progress dialog is shown only for a registered robot; a new robot is saved with no
        // dialog.
        if (getPresenter().isRobotRegistered()) {
            if (progressDialog == null) {
                progressDialog = ILQDialogUtils.showSaving(getActivity());
            }

            // show is called every time because hideSaving dismisses the dialog but keeps it, so
            // later saves reuse the same instance.
            progressDialog.show();
        }
    }

    @Override
    public void showFailedSave() {

    }

    @Override
    public void hideSaving() {
        if (getPresenter().isRobotRegistered()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void goBack() {
        BaseExtendedMvpActivity activity = (BaseExtendedMvpActivity) getActivity();

        if (activity != null) {
            activity.goBack();
        }

        // The saved selection is dropped on leaving, so the next visit starts from the presenter's
        // icon name.
        clearSavedSelection();
    }

    @Override
    public void goForward() {
        // reset the state info on completion
        SharedPreferences settings = KamigamiApplication.getApp().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        settings.edit().putInt(SELECTION_KEY, DEFAULT_SELECTION).apply();

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // A registered robot returns to the top of the stack. Otherwise the host must be a
            // NewRobotActivity, or the cast throws ClassCastException, and it moves on to the name
            // screen for robotUUID.
            if(getPresenter().isRobotRegistered()) {
                ((BaseExtendedMvpActivity)activity).goBackToTop();
            } else {
                ((NewRobotActivity) activity).showEditRobotDetails(robotUUID);
            }
        }

        clearSavedSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // save the fragment after rotating
        setRetainInstance(true);

        // getResourceId yields -1 for an entry that is not a resource, and recycle below releases
        // the TypedArray once the ids are copied.
        TypedArray imageResources = getResources().obtainTypedArray(R.array.CHARACTER_AVATAR_SELECTABLE);

        for (int i = 0; i < imageResources.length(); i++) {
            resources.add(imageResources.getResourceId(i, -1));
        }

        imageResources.recycle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored in both the bundle and the preferences, but onViewCreated reads back only the
        // preferences copy.
        outState.putInt(SELECTION_KEY, currentSelectedImageResource);

        // save state
        SharedPreferences settings = KamigamiApplication.getApp().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        settings.edit().putInt(SELECTION_KEY, currentSelectedImageResource).apply();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loop leaves currentSelectedImageResource unchanged when no selectable id matches the
        // presenter's icon.
        int matchingResource = KamigamiApplication.getApp().getResourceManager().getImageResourceId(presenter.getRobotIconName());

        int selectableIndex = 0;

        for(Integer selectableImageId : resources) {
            if(matchingResource == selectableImageId) {
                currentSelectedImageResource = selectableIndex;
                break;
            }
            selectableIndex++;
        }

        // restore a previously saved selection, if any
        SharedPreferences settings = KamigamiApplication.getApp().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // A saved value overrides the match; for example, if the icon matches index 3 but 5 was
        // saved, 5 is selected. Without the key, the matched index is kept.
        currentSelectedImageResource = settings.getInt(SELECTION_KEY, currentSelectedImageResource);

        List<SelectedImageResource> selectedImageResource = new ArrayList<>();

        for(Integer selectableImageId : resources) {
            selectedImageResource.add(new SelectedImageResource(selectableImageId, false));
        }

        // An index past the end of the list, such as one saved while the list was longer, is reset
        // to -1 so that get below stays in range.
        if(currentSelectedImageResource >= selectedImageResource.size()) {
            currentSelectedImageResource = -1;
        }

        if(currentSelectedImageResource != -1) {
            // highlight the selected item
            selectedImageResource.get(currentSelectedImageResource).setSelected(true);
        } else {
            // disable save button
            saveButton.setEnabled(false);
        }

        // Passing this as the listener routes taps on grid items to robotSelected.
        adapter = new RobotImageRecyclerAdapter(selectedImageResource, this);
        listImages.setAdapter(adapter);

        // The row count comes from an integer resource; with HORIZONTAL orientation the grid
        // scrolls sideways across that many rows.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.edit_robot_details_num_rows), StaggeredGridLayoutManager.HORIZONTAL);
        listImages.setLayoutManager(staggeredGridLayoutManager);

        // set the analytics screen name
        Tracking.getDefaultTracker().setScreenName("profile/config");

        // Must run after the adapter is set, because the padding depends on its item count.
        centerRobotsListWithLeftPadding();
    }

    private static final long ROBOT_SELECTED_NAV_DELAY = 250; // delay before saving a chosen robot image
    /**
     * Bound to the main looper, so the delayed clickedSave runs on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());

    @Override
    public void robotSelected(SelectedImageResource selectedImageResource) {
        Log.d(TAG, "robot image selected");

        // update the presenter with the selection
        presenter.setRobotIconName(KamigamiApplication.getApp().getResourceManager().getIconName(selectedImageResource.getImageResource()));

        int selectedIndex = 0;
        int deselectionIndex = -1;

        List<SelectedImageResource> sirList = adapter.getImageResources();

        for (int i = 0; i < adapter.getItemCount(); ++i) {
            SelectedImageResource curSelected = sirList.get(i);

            if (curSelected.getImageResource().equals(selectedImageResource.getImageResource())) {
                if (selectedImageResource.isSelected()) {
                    return; // already selected
                }

                selectedIndex = i;
            } else {
                if (curSelected.isSelected()) {
                    deselectionIndex = i;
                }
            }
        }

        if (selectedIndex >= 0) {
            sirList.get(selectedIndex).setSelected(true);
            currentSelectedImageResource = selectedIndex;

            if (deselectionIndex != -1) {
                sirList.get(deselectionIndex).setSelected(false);
            }

            saveButton.setEnabled(true);
            getPresenter().validRobotSelected();
        }

        // Redraws every item so both the newly marked and the unmarked item update.
        adapter.notifyDataSetChanged();
    }

    private void clearSavedSelection() {
        // clear state info on completion
        SharedPreferences settings = KamigamiApplication.getApp().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // With the key removed, the next getInt in onViewCreated falls back to the index matched
        // from the presenter.
        settings.edit().remove(SELECTION_KEY).apply();
    }

    /**
     * Example with itemCount 6, item width 100 and spacing 8: iconSpace becomes 16 and listSize
     * becomes 3, which is odd, so it is rounded to 4 and scaleChange is 4. The desired width is
     * 100*4 + 16*4 = 464, and on a 1080 px screen the left padding is (1080-464)/2 = 308. For
     * itemCount 8, listSize 4 is even, so scaleChange is 6.0. Math.max keeps the padding at 0 on
     * narrow screens, and only left padding is set.
     */
    private void centerRobotsListWithLeftPadding() {
        Context context = getActivity().getApplicationContext();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.robot_image_list_item_parent_width);
        int iconSpace = context.getResources().getDimensionPixelSize(R.dimen.robot_image_list_item_inner_spacing);
        int iconSpaceFactor = 2;
        iconSpace *= iconSpaceFactor;

        int listSize = adapter.getItemCount();
        listSize /= iconSpaceFactor;
        float scaleChange = 1.0f;

        if (listSize % 2 == 0) {
            scaleChange = listSize * 1.5f;
        }
        else { // round up to nearest even number
            ++listSize;
            scaleChange = listSize;
        }

        int paddingDesired = (int) (iconWidth * scaleChange + iconSpace * Math.round(scaleChange));
        int screenWidth = displayMetrics.widthPixels;
        int remainingSpace = screenWidth - paddingDesired;

        int padding = Math.max(0, remainingSpace / 2);
        listImages.setPadding(padding, 0, 0, 0);
    }

    /**
     * Applies the same offset to all four sides of each item; the second constructor converts a
     * dimension resource into pixels first.
     */
    public class StaggeredGridItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int offset;

        public StaggeredGridItemOffsetDecoration(int offset) {
            this.offset = offset;
        }

        public StaggeredGridItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.set(offset, offset, offset, offset);
        }
    }
}
