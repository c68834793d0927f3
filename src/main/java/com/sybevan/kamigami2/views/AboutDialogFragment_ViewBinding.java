/*
 * Connects AboutDialogFragment's four view fields to views in an inflated layout by id, and clears
 * them again on unbind. Each lookup is a required one, so a layout missing any of the ids fails
 * when this object is constructed.
 */
package com.sybevan.kamigami2.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class AboutDialogFragment_ViewBinding implements Unbinder {
  private AboutDialogFragment target;

  @UiThread
  public AboutDialogFragment_ViewBinding(AboutDialogFragment target, View source) {
    this.target = target;

    target.versionText = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionText'", TextView.class);
    target.robotInfoGroup = Utils.findRequiredView(source, R.id.robot_info_group, "field 'robotInfoGroup'");
    target.firmwareVersionText = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'firmwareVersionText'", TextView.class);
    target.robotIdText = Utils.findRequiredViewAsType(source, R.id.robot_id, "field 'robotIdText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutDialogFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionText = null;
    target.robotInfoGroup = null;
    target.firmwareVersionText = null;
    target.robotIdText = null;
  }
}
