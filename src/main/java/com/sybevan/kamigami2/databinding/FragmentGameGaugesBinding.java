package com.sybevan.kamigami2.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.views.game.GameGaugesView;

/**
 * The view binding for the fragment_game_gauges.xml.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public abstract class FragmentGameGaugesBinding extends ViewDataBinding {

    /**
     * The view showing the game gauges.
     */
    @NonNull
    public final GameGaugesView gameGaugesView;

    // The single gauges view is passed from slot 1 of the bindings array.
    protected FragmentGameGaugesBinding(DataBindingComponent bindingComponent,
                                        View root,
                                        int localFieldCount,
                                        GameGaugesView gameGaugesView
                                        ) {
        super(bindingComponent, root, localFieldCount);
        this.gameGaugesView = gameGaugesView;
    }

    /**
     * Inflates the view bindings for fragment_game_gauges.xml.
     *
     * @param inflater      The layout inflater.
     * @param root          The root view.
     * @param attachToRoot  If True, attach the layout to the root view.
     * @return              The root view with the binded views.
     */
    @NonNull
    public static FragmentGameGaugesBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root,
                                                boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view bindings for fragment_game_gauges.xml.
     *
     * @param inflater          The layout inflater.
     * @param root              The root view.
     * @param attachToRoot      If True, attach the layout to the root view.
     * @param bindingComponent  The data binding component.
     * @return                  The root view with the binded views.
     */
    @NonNull
    public static FragmentGameGaugesBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root,
                                                    boolean attachToRoot,
                                                    @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only while fragment_game_gauges produces this binding class.
        return (FragmentGameGaugesBinding) DataBindingUtil
                .inflate(inflater,
                            R.layout.fragment_game_gauges,
                            root,
                            attachToRoot,
                            bindingComponent);
    }

    /**
     * Inflates the view bindings for fragment_game_gauges.xml.
     *
     * @param inflater The layout inflater.
     * @return The view with the binded views.
     */
    @NonNull
    public static FragmentGameGaugesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so parent layout parameters are not applied.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the view bindings for fragment_game_gauges.xml.
     *
     * @param inflater          The layout inflater.
     * @param bindingComponent  The data binding component.
     * @return The view with the binded views.
     */
    @NonNull
    public static FragmentGameGaugesBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable DataBindingComponent bindingComponent) {
        // A null root with attachToRoot false returns a detached view.
        return (FragmentGameGaugesBinding) DataBindingUtil
                .inflate(inflater,
                        R.layout.fragment_game_gauges,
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
    public static FragmentGameGaugesBinding bind(@NonNull View view) {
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
    public static FragmentGameGaugesBinding bind(@NonNull View view,
                                             @Nullable DataBindingComponent bindingComponent) {
        // The view must come from fragment_game_gauges for the cast to hold.
        return (FragmentGameGaugesBinding) bind(bindingComponent, view,
                                                    R.layout.fragment_game_gauges);
    }
}
