package com.sybevan.kamigami2.utils.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;

import butterknife.ButterKnife;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * MVP counterpart of BaseActivity without full-screen support: it injects dependencies, sets the
 * layout from getLayoutRes(), binds views, and can block touches.
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P>
{
    private boolean bAllowTouchEvents = true;

    /**
     * onCreate will inject the dependencies, set the content view, bind all view fields and call
     * the initial create callback - onInitialCreate. If the view is recreated due to a
     * configuration change, the initial creation will be skipped.
     *
     * @param savedInstanceState any saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so injected fields are ready when views are bound and when
        // onInitialCreate() runs.
        injectDependencies();

        int layoutRes = getLayoutRes();
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }

        // Initial setup is skipped when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            onInitialCreate();
        }

        // Volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume()
    {
        super.onResume();  // MUST BE FIRST
        // Registers this activity as the application's top context each time it comes to the
        // foreground.
        KamigamiApplication.getApp().setTopContext(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState); // MUST be the first call in this method!
    }


    /**
     * When a new content view has been set, we bind all views via Butterknife.
     *
     * Note: This method will be called when {@link android.app.Activity#setContentView(int)} was called.
     */
    @Override
    public void onContentChanged()
    {
        super.onContentChanged(); // MUST be the first call in this method!

        // Rebinds on every content change, so views are bound again after each setContentView.
        ButterKnife.bind(this);
    }

    public void setAllowTouchEvents(boolean bAllowTouchEvents)
    {
        this.bAllowTouchEvents = bAllowTouchEvents;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning false drops the whole event, so no child view receives it.
        return bAllowTouchEvents ? super.dispatchTouchEvent( ev ) : false;
    }



    /**
     * Override to return a valid layout resource. Returning 0 is used to indicate that we should
     * not call {@link #setContentView( int )}
     *
     * @return a valid layout resource for this view.
     */
    @LayoutRes
    protected int getLayoutRes()
    {
        return 0;
    }

    /**
     * Here you should perform any setup of the views contained in the layout or see the view
     * configuration changes.
     *
     * Note: This method will only be called if the view was initially created (and not recreated
     * due to, for example, a configuration change).
     */
    protected abstract void onInitialCreate();


    /**
     * This method will inject any dependencies needed in the class that extends this base.
     *
     * Note: This method will be called in {@link #onCreate( Bundle )} before the content view is set.
     */
    protected abstract void injectDependencies();
}
