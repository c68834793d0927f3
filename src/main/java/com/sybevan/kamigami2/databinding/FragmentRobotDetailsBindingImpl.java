package com.sybevan.kamigami2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kamigami2.R;

/**
 * Implementation of {@link FragmentRobotDetailsBinding}
 */
public class FragmentRobotDetailsBindingImpl extends FragmentRobotDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        // Slots 1 to 6 hold the views, slot 0 the root, giving 7 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.robot_image, 1);
        sViewsWithIds.put(R.id.robot_name, 2);
        sViewsWithIds.put(R.id.robot_distance, 3);
        sViewsWithIds.put(R.id.edit_button, 4);
        sViewsWithIds.put(R.id.disconnect_button, 5);
        sViewsWithIds.put(R.id.help_button, 6);
    }
    /**
     * Starts with all bits set so bindings count as pending before invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentRobotDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 must stay one above the highest slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                7, sIncludes, sViewsWithIds));
    }

    private FragmentRobotDetailsBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor order, not slot order: disconnect is 5, edit 4,
        // help 6.
        super(bindingComponent, root, 0
                , ((ImageButton) bindings[5])
                , ((ImageButton) bindings[4])
                , ((ImageButton) bindings[6])
                , ((TextView) bindings[3])
                , ((ImageView) bindings[1])
                , ((TextView) bindings[2])
            );
        this.mboundView0 = ((ConstraintLayout) bindings[0]);
        // Clears the root tag used by mapBindings.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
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
     * Variable setter; this layout has no variables.
     *
     * @param variableId  The variable ID.
     * @param variable    The value to set.
     * @return            Always True.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and reports success though nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Clears the dirty flags; this layout has nothing else to bind.
     */
    @Override
    protected void executeBindings() {
        // Reads and clears the flags under the lock; the copied value is not used.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
