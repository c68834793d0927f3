package com.sybevan.kamigami2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kamigami2.R;

/**
 * Provides view binding for fragment_edit_robot_details.xml
 */
@SuppressWarnings({"unchecked", "deprecation"})
public abstract class FragmentEditRobotDetailsBinding extends ViewDataBinding {
    /**
     * Button to save the robot details.
     */
    @NonNull
    public final ImageButton editRobotDetailsSave;

    /**
     * A guideline used for alignment to the center of the screen.
     */
    @NonNull
    public final View guidelineToCenter;

    /**
     * Spinner (dropdown) for choosing the robot name.
     */
    @NonNull
    public final AppCompatSpinner nameSpinner;

    /**
     * The containing layout around the robot image.
     */
    @NonNull
    public final ConstraintLayout relativeLayout;

    /**
     * Picture of the robot.
     */
    @NonNull
    public final ImageView robotImage;

    /**
     * Text describing the current screen.
     */
    @NonNull
    public final TextView title;

    // localFieldCount is passed on to ViewDataBinding; the view arguments become the public fields
    // in the same order.
    protected FragmentEditRobotDetailsBinding(DataBindingComponent bindingComponent,
                                              View root,
                                              int localFieldCount,
                                              ImageButton editRobotDetailsSave,
                                              View guidelineToCenter,
                                              AppCompatSpinner nameSpinner,
                                              ConstraintLayout relativeLayout,
                                              ImageView robotImage,
                                              TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.editRobotDetailsSave = editRobotDetailsSave;
        this.guidelineToCenter = guidelineToCenter;
        this.nameSpinner = nameSpinner;
        this.relativeLayout = relativeLayout;
        this.robotImage = robotImage;
        this.title = title;
    }

    /**
     * Inflator for this view binding.
     *
     * @param inflater      The layout inflator.
     * @param root          The root view.
     * @param attachToRoot  Whether or not the view will be attached to the root view.
     * @return              Layout containing the inflated views corresponding to this layout.
     */
    @NonNull
    public static FragmentEditRobotDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup root,
                                                          boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflator for this view binding.
     *
     * @param inflater          The layout inflator.
     * @param root              The root view.
     * @param attachToRoot      Whether or not the view will be attached to the root view.
     * @param bindingComponent  The data binding component.
     * @return                  Layout containing the inflated views corresponding to this layout.
     */
    @NonNull
    public static FragmentEditRobotDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup root,
                                                          boolean attachToRoot,
                                                          @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only while fragment_edit_robot_details is declared as a data binding
        // layout that produces this class.
        return (FragmentEditRobotDetailsBinding) DataBindingUtil
                .inflate(inflater, R.layout.fragment_edit_robot_details,
                        root, attachToRoot, bindingComponent);
    }

    /**
     * Inflator for this view binding.
     *
     * @param inflater The layout inflator.
     * @return The binding for the inflated layout.
     */
    @NonNull
    public static FragmentEditRobotDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so layout parameters from a parent are not applied.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflator for this view binding.
     *
     * @param inflater          The layout inflator.
     * @param bindingComponent  The data binding component.
     * @return                  The binding for the inflated layout.
     */
    @NonNull
    public static FragmentEditRobotDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable DataBindingComponent bindingComponent) {
        // A null root with attachToRoot false returns a detached view for the caller to add.
        return (FragmentEditRobotDetailsBinding) DataBindingUtil
                .inflate(inflater, R.layout.fragment_edit_robot_details,
                        null, false, bindingComponent);
    }

    /**
     * Binds the views under a root.
     *
     * @param root  The root view to bind with.
     * @return      The binding for the root view.
     */
    public static FragmentEditRobotDetailsBinding bind(@NonNull View root) {
        // Same as the two-argument bind with the default component.
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds the views under a root.
     *
     * @param root              The root view to bind with.
     * @param bindingComponent  The data binding component.
     * @return                  The binding for the root view.
     */
    public static FragmentEditRobotDetailsBinding bind(@NonNull View root,
                                                       @Nullable DataBindingComponent bindingComponent) {
        // Binds an already inflated view; the view must come from fragment_edit_robot_details for
        // the cast to hold.
        return (FragmentEditRobotDetailsBinding) bind(bindingComponent, root,
                R.layout.fragment_edit_robot_details);
    }
}
