/*
 * Connects the activity's exit button to clickedClose and removes that connection on unbind. The
 * one-argument constructor binds against the window's decor view.
 */
package com.sybevan.kamigami2.views.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class WebGameActivity_ViewBinding implements Unbinder {
  private WebGameActivity target;

  private View view2131296361;

  @UiThread
  public WebGameActivity_ViewBinding(WebGameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebGameActivity_ViewBinding(final WebGameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the view has no exit_button, and the description string names
    // the bound method in that error.
    view = Utils.findRequiredView(source, R.id.exit_button, "method 'clickedClose'");
    view2131296361 = view;
    // The debouncing listener filters out repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedClose(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebGameActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296361.setOnClickListener(null);
    view2131296361 = null;
  }
}
