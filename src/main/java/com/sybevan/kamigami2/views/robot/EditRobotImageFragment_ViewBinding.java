/*
 * Finds the image grid and the save button in the inflated layout, stores both on the fragment,
 * and sends debounced clicks on the button to clickedSave. unbind nulls both fields, removes the
 * listener and drops the fragment reference, so a second call throws IllegalStateException.
 */
package com.sybevan.kamigami2.views.robot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class EditRobotImageFragment_ViewBinding implements Unbinder {
  private EditRobotImageFragment target;

  private View view2131296354;

  @UiThread
  public EditRobotImageFragment_ViewBinding(final EditRobotImageFragment target, View source) {
    this.target = target;

    View view;
    target.listImages = Utils.findRequiredViewAsType(source, R.id.edit_robot_details_image_list, "field 'listImages'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.edit_robot_details_save, "field 'saveButton' and method 'clickedSave'");
    // The same view serves as both the saveButton field and the click source; castView throws if
    // it is not an ImageButton.
    target.saveButton = Utils.castView(view, R.id.edit_robot_details_save, "field 'saveButton'", ImageButton.class);
    // Kept so unbind can remove the listener it set.
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRobotImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listImages = null;
    target.saveButton = null;

    view2131296354.setOnClickListener(null);
    view2131296354 = null;
  }
}
