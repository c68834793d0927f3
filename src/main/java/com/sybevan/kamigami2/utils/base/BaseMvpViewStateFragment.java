package com.sybevan.kamigami2.utils.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.viewstate.MvpViewStateFragment;

/**
 * View-state variant of BaseMvpFragment. It has the same argument filling, layout inflation,
 * injection and binding sequence, built on MvpViewStateFragment.
 */
public abstract class BaseMvpViewStateFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpViewStateFragment<V, P>
{
    private Unbinder _binder;

    /**
     * onCreate will inject the arguments for the fragment.  The dependencies will be injected
     * once the views have been created.
     *
     * @param savedInstanceState any saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so argument fields are filled before the view is created.
        FragmentArgs.inject( this );
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState); // MUST be the first call in this method!
    }


    /**
     * This method inflates the layout from getLayoutRes() and ensures that an exception is
     * thrown if it returns 0 and the derived class does not inflate its own view.
     *
     * @param inflater           the layout inflater
     * @param container          the containing ViewGroup to put this view into
     * @param savedInstanceState any saved instance state
     * @return the inflated layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layoutRes = getLayoutRes();
        // Zero is only valid when a subclass overrides onCreateView().
        if( layoutRes == 0 ) {
            throw new IllegalArgumentException( "getLayoutRes() returned 0, which is not allowed. If you don't want to use getLayoutRes() but implement your own view for this fragment manually, then you have to override onCreateView();" );
        }

        // Passing false leaves attaching the view to the fragment manager; attaching here as well
        // would add it to the container twice.
        View view = inflater.inflate( layoutRes, container, false );
        return view;
    }


    /**
     * onViewCreated will inject the dependencies, bind all views and call the initial create
     * callback - onInitialCreate - that can be used to setup the views. If the fragment is
     * recreated, the initial creation will be skipped.
     *
     * @param view               the created view
     * @param savedInstanceState any saved instance state
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );

        // This runs on every view creation, not once per fragment, so injection can happen more
        // than once.
        injectDependencies();

        // Each new view replaces the binder; only the latest one is unbound in onDestroy().
        _binder = ButterKnife.bind( this, view );

        // We should only fire the initial create callback if this is not a configuration change
        if (savedInstanceState == null) {
            onInitialCreate();
        }
    }


    /**
     * When the fragment is destroyed, we should unbind all fields.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Null if onViewCreated() never ran.
        if( null != _binder ) {
            // Unbinding happens in onDestroy(), not onDestroyView(), so bound fields keep
            // referring to the last view until the fragment itself is destroyed.
            _binder.unbind();
        }
    }


    /**
     * Override to return a valid layout resource. Returning 0 is only allowed if
     * onCreateView is overridden.
     *
     * @return a valid layout resource for this view.
     */
    @LayoutRes
    protected int getLayoutRes()
    {
        return 0;
    }


    /**
     * After the initial view creation and binding, this method is called to give you the
     * opportunity to setup your fields. Note: This method will only be called if the view was
     * initially created (and not recreated due to, for example, a configuration change).
     */
    protected abstract void onInitialCreate();


    /**
     * This method will inject any dependencies needed in the class that extends this base. It will
     * be called before the views are bound.
     */
    protected abstract void injectDependencies();
}
