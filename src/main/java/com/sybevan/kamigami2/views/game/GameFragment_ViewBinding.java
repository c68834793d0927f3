/*
 * Binds the inflated game layout to GameFragment: it puts looked-up views into the fragment's
 * fields and routes clicks on five views to fragment methods through listeners. The constructor
 * does all lookups and listener setup at once, and unbind undoes both exactly once. The fragment
 * fields and this class's own View references are separate sets, so unbind clears each. It can
 * clear listeners even on views the fragment never holds.
 */
package com.sybevan.kamigami2.views.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybevan.kamigami2.R;
import com.velderel.bugstick.Joystick;

public class GameFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, where it becomes null so a second unbind can be
   * detected.
   */
  private GameFragment target;

  /**
   * Kept only so unbind can detach the click listener; the fragment may hold the same view under
   * its own field.
   */
  private View thirdButtonWrapperView;

  private View exitButtonView;

  private View firstButtonWrapperView;

  private View secondButtonWrapperView;

  private View infoButtonView;

  @UiThread
  public GameFragment_ViewBinding(final GameFragment target, View source) {
    this.target = target;

    View view;
    // The only optional lookup: if the layout has no game_fragment_wrapper, mainView is left null
    // instead of throwing as the required lookups do.
    target.mainView = Utils.findOptionalViewAsType(source, R.id.game_fragment_wrapper, "field 'mainView'", ConstraintLayout.class);
    target.firstButton = Utils.findRequiredViewAsType(source, R.id.game_first_button, "field 'firstButton'", Button.class);
    target.firstImageButton = Utils.findRequiredViewAsType(source, R.id.game_first_image_button, "field 'firstImageButton'", ImageButton.class);
    target.secondButton = Utils.findRequiredViewAsType(source, R.id.game_second_button, "field 'secondButton'", Button.class);
    target.secondImageButton = Utils.findRequiredViewAsType(source, R.id.game_second_image_button, "field 'secondImageButton'", ImageButton.class);
    // One lookup serves both the field and the click handler, and the description names both so a
    // missing-view error points at both bindings.
    view = Utils.findRequiredView(source, R.id.game_third_button_wrapper, "field 'thirdButtonWrapper' and method 'clickedThirdButton'");
    target.thirdButtonWrapper = Utils.castView(view, R.id.game_third_button_wrapper, "field 'thirdButtonWrapper'", ViewGroup.class);
    thirdButtonWrapperView = view;
    // The debouncing listener filters rapid repeat clicks before calling the fragment. The
    // anonymous class captures target, so the view keeps the fragment reachable until unbind
    // removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedThirdButton();
      }
    });
    target.thirdButton = Utils.findRequiredViewAsType(source, R.id.game_third_button, "field 'thirdButton'", Button.class);
    target.thirdImageButton = Utils.findRequiredViewAsType(source, R.id.game_third_image_button, "field 'thirdImageButton'", ImageButton.class);
    target.joystick = Utils.findRequiredViewAsType(source, R.id.game_joystick, "field 'joystick'", Joystick.class);
    target.joystickHandle = Utils.findRequiredViewAsType(source, R.id.game_joystick_handle, "field 'joystickHandle'", Button.class);
    target.gameJoystickContainer = Utils.findRequiredViewAsType(source, R.id.game_joystick_container, "field 'gameJoystickContainer'", ViewGroup.class);
    target.disabledText = Utils.findRequiredViewAsType(source, R.id.game_joystick_disabled, "field 'disabledText'", TextView.class);
    target.gaugePlaceholder = Utils.findRequiredViewAsType(source, R.id.gauge_placeholder, "field 'gaugePlaceholder'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.exit_button, "field 'exitButton' and method 'exitActivity'");
    target.exitButton = Utils.castView(view, R.id.exit_button, "field 'exitButton'", ImageButton.class);
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitActivity();
      }
    });
    // The first and second wrappers carry only a click method and no fragment field, so this
    // class's reference is the only way to reach them in unbind.
    view = Utils.findRequiredView(source, R.id.game_first_button_wrapper, "method 'clickedFirstButton'");
    firstButtonWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedFirstButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.game_second_button_wrapper, "method 'clickedSecondButton'");
    secondButtonWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSecondButton();
      }
    });
    // The info button is click-only as well; its clicks go to clickedInfo.
    view = Utils.findRequiredView(source, R.id.info_button, "method 'clickedInfo'");
    infoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFragment target = this.target;
    // A second unbind, or one after clearing, fails fast instead of silently nulling an
    // already-detached fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the guard above trips even if a later step
    // throws.
    this.target = null;

    target.mainView = null;
    target.firstButton = null;
    target.firstImageButton = null;
    target.secondButton = null;
    target.secondImageButton = null;
    target.thirdButtonWrapper = null;
    target.thirdButton = null;
    target.thirdImageButton = null;
    target.joystick = null;
    target.joystickHandle = null;
    target.gameJoystickContainer = null;
    target.disabledText = null;
    target.gaugePlaceholder = null;
    target.exitButton = null;

    // Removing each listener drops the captured fragment from the view, and the View references
    // are nulled after.
    thirdButtonWrapperView.setOnClickListener(null);
    thirdButtonWrapperView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
    firstButtonWrapperView.setOnClickListener(null);
    firstButtonWrapperView = null;
    secondButtonWrapperView.setOnClickListener(null);
    secondButtonWrapperView = null;
    infoButtonView.setOnClickListener(null);
    infoButtonView = null;
  }
}
