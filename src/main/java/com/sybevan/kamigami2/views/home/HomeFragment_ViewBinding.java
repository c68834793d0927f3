/*
 * Links HomeFragment's five view fields to views found by id under the given root view, and clears
 * them again. The constructor looks up each id through Butter Knife's Utils, which throws if a
 * required view is missing, and keeps the fragment as target. unbind sets every field and the
 * target to null, so a second unbind throws IllegalStateException. After unbind the fragment's
 * view fields are null, which its posted runnables check for.
 */
package com.sybevan.kamigami2.views.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.robotsList = Utils.findRequiredViewAsType(source, R.id.home_robots_list, "field 'robotsList'", RecyclerView.class);
    target.powerButtonImageView = Utils.findRequiredViewAsType(source, R.id.power_button_illustration, "field 'powerButtonImageView'", ImageView.class);
    target.powerButtonTextView = Utils.findRequiredViewAsType(source, R.id.power_button_description, "field 'powerButtonTextView'", TextView.class);
    // These two are bound as plain View, with no cast to a narrower type.
    target.progressBarView = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBarView'");
    target.searchTextView = Utils.findRequiredView(source, R.id.search_text, "field 'searchTextView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as used, so a repeat call reaches the throw above.
    this.target = null;

    target.robotsList = null;
    target.powerButtonImageView = null;
    target.powerButtonTextView = null;
    target.progressBarView = null;
    target.searchTextView = null;
  }
}
