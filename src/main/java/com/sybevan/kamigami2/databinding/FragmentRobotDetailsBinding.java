package com.sybevan.kamigami2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kamigami2.R;

/**
 * The view binding for the fragment_robot_details.xml.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public abstract class FragmentRobotDetailsBinding extends ViewDataBinding {

    /**
     * Button to disconnect from a robot.
     */
    @NonNull
    public final ImageButton disconnectButton;

    /**
     * Button to edit the details for a robot.
     */
    @NonNull
    public final ImageButton editButton;

    /**
     * Button to display the help screen.
     */
    @NonNull
    public final ImageButton helpButton;

    /**
     * Text showing the distance to a robot.
     */
    @NonNull
    public final TextView robotDistance;

    /**
     * Picture of the robot.
     */
    @NonNull
    public final ImageView robotImage;

    /**
     * Name of a robot.
     */
    @NonNull
    public final TextView robotName;

    // The button, text and image views become the public fields in this order.
    protected FragmentRobotDetailsBinding(DataBindingComponent bindingComponent,
                                          View root,
                                          int localFieldCount,
                                          ImageButton disconnectButton,
                                          ImageButton editButton,
                                          ImageButton helpButton,
                                          TextView robotDistance,
                                          ImageView robotImage,
                                          TextView robotName
    ) {
        super(bindingComponent, root, localFieldCount);
        this.disconnectButton = disconnectButton;
        this.editButton = editButton;
        this.helpButton = helpButton;
        this.robotDistance = robotDistance;
        this.robotImage = robotImage;
        this.robotName = robotName;
    }

    /**
     * Inflates the view bindings for fragment_robot_details.xml.
     *
     * @param inflater      The layout inflater.
     * @param root          The root view.
     * @param attachToRoot  If True, attach the layout to the root view.
     * @return              The root view with the binded views.
     */
    @NonNull
    public static FragmentRobotDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup root,
                                                      boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view bindings for fragment_robot_details.xml.
     *
     * @param inflater          The layout inflater.
     * @param root              The root view.
     * @param attachToRoot      If True, attach the layout to the root view.
     * @param bindingComponent  The data binding component.
     * @return                  The root view with the binded views.
     */
    @NonNull
    public static FragmentRobotDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup root,
                                                      boolean attachToRoot,
                                                      @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only while fragment_robot_details produces a subclass of this binding.
        return (FragmentRobotDetailsBinding) DataBindingUtil
                .inflate(inflater,
                            R.layout.fragment_robot_details,
                            root,
                            attachToRoot,
                            bindingComponent);
    }

    /**
     * Inflates the view bindings for fragment_robot_details.xml.
     *
     * @param inflater The layout inflater.
     * @return The view with the binded views.
     */
    @NonNull
    public static FragmentRobotDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so parent layout parameters are not applied.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view bindings for fragment_robot_details.xml.
     *
     * @param inflater          The layout inflater.
     * @param bindingComponent  The data binding component.
     * @return The view with the binded views.
     */
    @NonNull
    public static FragmentRobotDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable DataBindingComponent bindingComponent) {
        // A null root with attachToRoot false returns a detached view.
        return (FragmentRobotDetailsBinding) DataBindingUtil
                .inflate(inflater,
                        R.layout.fragment_robot_details,
                        null,
                        false,
                        bindingComponent);
    }

    /**
     * Binds the view.
     *
     * @param view  The view to bind.
     * @return      The newly binded view.
     */
    public static FragmentRobotDetailsBinding bind(@NonNull View view) {
        // Same as the two-argument bind with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds the view.
     *
     * @param view              The view to bind.
     * @param bindingComponent  The data binding component.
     * @return                  The newly binded view.
     */
    public static FragmentRobotDetailsBinding bind(@NonNull View view,
                                                   @Nullable DataBindingComponent bindingComponent) {
        // Which implementation is returned depends on the layout variant that was inflated.
        return (FragmentRobotDetailsBinding) bind(bindingComponent,
                                                    view,
                                                    R.layout.fragment_robot_details);
    }
}
