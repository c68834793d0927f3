/*
 * Wires the help dialog's four buttons to the fragment's click methods. The constructor looks up
 * each button by id in the inflated view, using findRequiredView, which throws if the id is
 * absent. It then keeps the view in a field and attaches a listener that calls the matching
 * handler on the target. unbind detaches all four listeners and drops the references, and it may
 * run only once.
 */
package com.sybevan.kamigami2.views.robot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class HelpDialogFragment_ViewBinding implements Unbinder {
  private HelpDialogFragment target;

  /**
   * Each looked-up view is kept so that unbind can remove its listener later.
   */
  private View view2131296405;

  private View view2131296580;

  private View view2131296469;

  private View view2131296265;

  @UiThread
  public HelpDialogFragment_ViewBinding(final HelpDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.how_to_build_button, "method 'onHowToBuildClick'");
    view2131296405 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap cannot start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHowToBuildClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.troubleshooting_button, "method 'onTroubleshootClick'");
    view2131296580 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTroubleshootClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_intro_button, "method 'onPlayIntroVideo'");
    view2131296469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayIntroVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_button, "method 'onAboutClick'");
    view2131296265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target doubles as the bound flag: null means unbind has already run, so a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners releases the anonymous classes that capture the fragment, so the
    // views no longer keep it reachable.
    view2131296405.setOnClickListener(null);
    view2131296405 = null;
    view2131296580.setOnClickListener(null);
    view2131296580 = null;
    view2131296469.setOnClickListener(null);
    view2131296469 = null;
    view2131296265.setOnClickListener(null);
    view2131296265 = null;
  }
}
