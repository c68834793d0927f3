/*
 * Finds the fragment's name spinner, robot image and save button in the inflated layout, assigns
 * the first two to the fragment's fields, and sends save clicks to clickedSave through a
 * debouncing listener. unbind undoes all of this and drops the fragment reference, so a second
 * unbind throws IllegalStateException.
 */
package com.sybevan.kamigami2.views.robot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class EditRobotDetailsFragment_ViewBinding implements Unbinder {
  private EditRobotDetailsFragment target;

  private View view2131296354;

  @UiThread
  public EditRobotDetailsFragment_ViewBinding(final EditRobotDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.name_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.robotImage = Utils.findRequiredViewAsType(source, R.id.robot_image, "field 'robotImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.edit_robot_details_save, "method 'clickedSave'");
    // Kept so unbind can detach the click listener from the same view.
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
    EditRobotDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.robotImage = null;

    view2131296354.setOnClickListener(null);
    view2131296354 = null;
  }
}
