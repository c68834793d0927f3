package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.sybevan.kamigami2.models.Game;

/**
 * A builder class, which is completely type safe, for constructing a new
 * {@link GameFragment}.
 */
public final class GameFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Both arguments are stored under the keys "game" and "robotUUID", and injectArguments reads
   * them back under the same keys, so the two must stay in step.
   */
  public GameFragmentBuilder(@NonNull Game game, @NonNull String robotUUID) {
    mArguments.putParcelable("game", game);
    mArguments.putString("robotUUID", robotUUID);
  }

  /**
   * Create a new {@link GameFragment} with the given parameters inserted in the Fragment
   * arguments.
   *
   * @param game a {@link Game} instance.
   * @see GameFragment#game
   * @param robotUUID a {@link String} instance.
   * @see GameFragment#robotUUID
   * @return A new instance of a {@link GameFragment} with <code>Bundle</code> arguments set
   * @see #mArguments
   */
  @NonNull
  public static GameFragment newGameFragment(@NonNull Game game, @NonNull String robotUUID) {
    return new GameFragmentBuilder(game, robotUUID).build();
  }

  @NonNull
  public GameFragment build() {
    GameFragment fragment = new GameFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  @NonNull
  public <F extends GameFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Fills the fragment's fields from its arguments. It throws IllegalStateException when there is
   * no arguments Bundle or when either required key is missing.
   */
  public static final void injectArguments(@NonNull GameFragment fragment) {
    final Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("game")) {
      throw new IllegalStateException("required argument game is not set");
    }
    // The presence of the key is checked, not the value, so a null stored under "game" would still
    // pass.
    fragment.game = args.getParcelable("game");
    if (!args.containsKey("robotUUID")) {
      throw new IllegalStateException("required argument robotUUID is not set");
    }
    fragment.robotUUID = args.getString("robotUUID");
  }
}
