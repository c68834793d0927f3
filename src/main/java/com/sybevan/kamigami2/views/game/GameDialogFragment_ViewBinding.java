/*
 * Wires the game-over dialog's two buttons to its handlers. The constructor looks up
 * R.id.exit_button and R.id.restart_button in the given root and fails if either is missing. It
 * then attaches debouncing click listeners that call onClickExit and onClickRestart on the target.
 * unbind detaches both listeners and drops every reference. Calling it a second time throws
 * IllegalStateException, because target is already null.
 */
package com.sybevan.kamigami2.views.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;

public class GameDialogFragment_ViewBinding implements Unbinder {
  private GameDialogFragment target;

  private View view2131296361;

  private View view2131296482;

  @UiThread
  public GameDialogFragment_ViewBinding(final GameDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.exit_button, "method 'onClickExit'");
    view2131296361 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickExit();
      }
    });
    view = Utils.findRequiredView(source, R.id.restart_button, "method 'onClickRestart'");
    view2131296482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRestart();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296361.setOnClickListener(null);
    view2131296361 = null;
    view2131296482.setOnClickListener(null);
    view2131296482 = null;
  }
}
