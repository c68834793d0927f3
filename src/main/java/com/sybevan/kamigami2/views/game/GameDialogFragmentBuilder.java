/*
 * Builds a GameDialogFragment carrying an empty argument Bundle, either a new fragment or one
 * passed in; injectArguments reads nothing back. Every fragment built from one builder receives
 * the same Bundle instance.
 */
package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class GameDialogFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  @NonNull
  public GameDialogFragment build() {
    GameDialogFragment fragment = new GameDialogFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  public static final void injectArguments(@NonNull GameDialogFragment fragment) {
  }

  @NonNull
  public <F extends GameDialogFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
