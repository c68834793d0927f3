package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A builder class, which is completely type safe, for constructing a new
 * {@link GameGaugesFragment} without arguments.
 */
public final class GameGaugesFragmentBuilder {
  /**
   * This Bundle is always empty, but it is still set so that getArguments() is non-null on the
   * built fragment.
   */
  private final Bundle mArguments = new Bundle();

  @NonNull
  public GameGaugesFragment build() {
    GameGaugesFragment fragment = new GameGaugesFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  @NonNull
  public <F extends GameGaugesFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Does nothing because this fragment has no declared arguments. It is kept so the builder offers
   * the same calls as the other builders.
   */
  public static final void injectArguments(@NonNull GameGaugesFragment fragment) {
  }
}
