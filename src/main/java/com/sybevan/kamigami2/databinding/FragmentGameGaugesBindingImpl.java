package com.sybevan.kamigami2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.views.game.GameGaugesView;

/**
 * Implementation of {@link FragmentGameGaugesBinding}
 */
public class FragmentGameGaugesBindingImpl extends FragmentGameGaugesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        // Slot 0 is the root FrameLayout and slot 1 the gauges view, giving 2 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.game_gauges_view, 1);
    }
    /**
     * Starts with all bits set so bindings count as pending before invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout mboundView0;

    public FragmentGameGaugesBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 2 must stay one above the highest slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                2, sIncludes, sViewsWithIds));
    }

    private FragmentGameGaugesBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , ((GameGaugesView) bindings[1])
            );
        // The root of this layout must be a FrameLayout or the cast throws.
        this.mboundView0 = ((FrameLayout) bindings[0]);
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
