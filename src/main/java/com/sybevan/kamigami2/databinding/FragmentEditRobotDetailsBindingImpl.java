package com.sybevan.kamigami2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kamigami2.R;

/**
 * Implementation of {@link FragmentEditRobotDetailsBinding}
 */
public class FragmentEditRobotDetailsBindingImpl
                                    extends FragmentEditRobotDetailsBinding {

    /**
     * No included layouts, so nothing is passed to mapBindings for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        // Maps each view id to its slot in the bindings array; slot 0 is reserved for the root,
        // giving 7 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayout, 2);
        sViewsWithIds.put(R.id.robot_image, 6);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.guideline_to_center, 1);
        sViewsWithIds.put(R.id.edit_robot_details_save, 4);
        sViewsWithIds.put(R.id.name_spinner, 5);
    }
    /**
     * Starts with every bit set so the first check sees pending work before invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentEditRobotDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 7 here must cover the highest slot in sViewsWithIds plus the root; a smaller count
        // would overflow the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                7, sIncludes, sViewsWithIds));
    }

    private FragmentEditRobotDetailsBindingImpl(
        DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // The casts index the slots from sViewsWithIds, so ids and slots must change together;
            // 0 local fields means nothing is observed.
            super(bindingComponent, root, 0
                    , ((ImageButton) bindings[4])
                    , ((View) bindings[1])
                    , ((AppCompatSpinner) bindings[5])
                    , ((ConstraintLayout) bindings[2])
                    , ((ImageView) bindings[6])
                    , ((TextView) bindings[3])
        );
        this.mboundView0 = ((ConstraintLayout) bindings[0]);
        // Clears the root tag used by mapBindings so later lookups do not match it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass right after construction.
        invalidateAll();
    }

    /**
     * Marks all bindings as dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only one flag bit is used since the layout has no variables.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Checks if there are bindings waiting to be executed.
     *
     * @return Whether or not any dirty flags are set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable setter; this layout has no variables.
     *
     * @param variableId  The variable ID.
     * @param variable    The value to set.
     * @return            Always True.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and reports success even though nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Field change handler (not currently in use).
     *
     * @param localFieldId  The specified local field ID.
     * @param object        The object to check.
     * @param fieldId       The specified field ID.
     * @return              Currently always False.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the dirty flags; this layout has nothing else to bind.
     */
    @Override
    protected void executeBindings() {
        // Reads and clears the flags under the lock so a concurrent invalidateAll is not lost; the
        // copy itself is not used.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
