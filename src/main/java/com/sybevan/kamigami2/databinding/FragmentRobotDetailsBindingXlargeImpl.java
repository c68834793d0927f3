/*
 * Binds the extra-large screen variant of fragment_robot_details to the six view fields that
 * FragmentRobotDetailsBinding declares. mapBindings walks the root view into a seven-slot array,
 * with slot 0 as the root and slots 1 to 6 taken from sViewsWithIds. The private constructor casts
 * each slot and hands it to the parent. The layout has no variables or observed fields, so the
 * dirty flag is the only binding state.
 */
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

public class FragmentRobotDetailsBindingXlargeImpl extends FragmentRobotDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Maps each view resource id to its slot in the bindings array; these slot numbers must
        // match the indexes the private constructor casts.
        sViewsWithIds.put(R.id.robot_image, 1);
        sViewsWithIds.put(R.id.robot_name, 2);
        sViewsWithIds.put(R.id.robot_distance, 3);
        sViewsWithIds.put(R.id.edit_button, 4);
        sViewsWithIds.put(R.id.disconnect_button, 5);
        sViewsWithIds.put(R.id.help_button, 6);
    }
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentRobotDetailsBindingXlargeImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the root plus the six mapped ids; adding a view means raising this count and adding
        // a map entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                                                    7, sIncludes, sViewsWithIds));
    }

    private FragmentRobotDetailsBindingXlargeImpl(
        DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order: slot 5 is the
        // disconnect button, slot 4 edit, slot 6 help. The 0 declares no observable local fields.
        super(bindingComponent, root, 0
                , ((ImageButton) bindings[5])
                , ((ImageButton) bindings[4])
                , ((ImageButton) bindings[6])
                , ((TextView) bindings[3])
                , ((ImageView) bindings[1])
                , ((TextView) bindings[2])
            );
        this.mboundView0 = ((ConstraintLayout) bindings[0]);
        // Clears the tag mapBindings read, then setRootTag marks the root with this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; the initial -1 is also nonzero, so hasPendingBindings
                // reports true before the first rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and resets the flag under the same lock invalidateAll uses.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
