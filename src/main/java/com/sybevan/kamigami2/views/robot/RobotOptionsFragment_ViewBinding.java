/*
 * Looks up the options RecyclerView in the inflated layout and stores it in the fragment's field.
 * unbind clears it once, and a second call throws IllegalStateException.
 */
package com.sybevan.kamigami2.views.robot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class RobotOptionsFragment_ViewBinding implements Unbinder {
  private RobotOptionsFragment target;

  @UiThread
  public RobotOptionsFragment_ViewBinding(RobotOptionsFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.options_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RobotOptionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
