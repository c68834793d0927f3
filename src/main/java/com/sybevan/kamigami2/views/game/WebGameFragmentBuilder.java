/*
 * Holds a game and a robot UUID in an argument Bundle and attaches that Bundle to a
 * WebGameFragment. injectArguments reads both values back into the fragment's fields and throws
 * IllegalStateException when the Bundle or either key is missing.
 */
package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.sybevan.kamigami2.models.Game;

public final class WebGameFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public WebGameFragmentBuilder(@NonNull Game game, @NonNull String robotUUID) {
    mArguments.putParcelable("game", game);
    mArguments.putString("robotUUID", robotUUID);
  }

  /**
   * The checks use containsKey, not null tests, so a key stored with a null value passes.
   */
  public static final void injectArguments(@NonNull WebGameFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }

    if (!args.containsKey("game")) {
      throw new IllegalStateException("required argument game is not set");
    }
    fragment.game = args.getParcelable("game");

    if (!args.containsKey("robotUUID")) {
      throw new IllegalStateException("required argument robotUUID is not set");
    }
    fragment.robotUUID = args.getString("robotUUID");
  }

  @NonNull
  public static WebGameFragment newWebGameFragment(@NonNull Game game, @NonNull String robotUUID) {
    return new WebGameFragmentBuilder(game,robotUUID).build();
  }

  @NonNull
  public WebGameFragment build() {
    WebGameFragment fragment = new WebGameFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  @NonNull
  public <F extends WebGameFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
