/*
 * Binds the robot detail screen's name text, distance text and image to the fragment's fields, and
 * wires the edit, disconnect and help buttons to the fragment's edit, disconnect and goToHelpPage
 * methods. It keeps each button so that unbind can detach its listener later. The constructor
 * needs the inflated layout as source. unbind may run only once, because a second call throws
 * IllegalStateException.
 */
package com.sybevan.kamigami2.views.robot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class RobotDetailsFragment_ViewBinding implements Unbinder {
  private RobotDetailsFragment target;

  /**
   * Holds the edit button so unbind can remove its click listener; the two fields below do the
   * same for the disconnect and help buttons.
   */
  private View view2131296351;

  private View view2131296343;

  private View view2131296398;

  @UiThread
  public RobotDetailsFragment_ViewBinding(final RobotDetailsFragment target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in that error.
    target.robotName = Utils.findRequiredViewAsType(source, R.id.robot_name, "field 'robotName'", TextView.class);
    target.robotDistance = Utils.findRequiredViewAsType(source, R.id.robot_distance, "field 'robotDistance'", TextView.class);
    target.robotImage = Utils.findRequiredViewAsType(source, R.id.robot_image, "field 'robotImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.edit_button, "method 'edit'");
    view2131296351 = view;
    // The debouncing listener drops a repeat click that arrives while an earlier one is still
    // being handled, so a quick double tap calls edit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.edit();
      }
    });
    view = Utils.findRequiredView(source, R.id.disconnect_button, "method 'disconnect'");
    view2131296343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.disconnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_button, "method 'goToHelpPage'");
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToHelpPage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RobotDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call fails at the guard above instead of
    // touching views that were already released.
    this.target = null;

    target.robotName = null;
    target.robotDistance = null;
    target.robotImage = null;

    // Removing the listener drops the anonymous listener's hold on the fragment before the view
    // reference is released.
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131296343.setOnClickListener(null);
    view2131296343 = null;
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
  }
}
