/*
 * Binds ConnectionFragment's connect button to clickedConnect through a debouncing click listener,
 * which ignores taps in quick succession, and removes that listener on unbind.
 */
package com.sybevan.kamigami2.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class ConnectionFragment_ViewBinding implements Unbinder {
  private ConnectionFragment target;

  private View connectButton;

  @UiThread
  public ConnectionFragment_ViewBinding(final ConnectionFragment target, View source) {
    this.target = target;

    connectButton = Utils.findRequiredView(source, R.id.connect_button, "method 'clickedConnect'");
    connectButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedConnect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws because target is already null; removing the listener stops the
    // button from calling the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    connectButton.setOnClickListener(null);
    connectButton = null;
  }
}
