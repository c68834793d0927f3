/*
 * Holds the score counter and the game-over text for a game view. It saves and restores them
 * through a Bundle and reapplies them to an extended view. Instances are immutable, so restoring
 * builds a new state.
 */
package com.sybevan.kamigami2.views.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class GameViewState implements RestorableViewState<GameView> {

  private static final String GAME_VIEW_STATE_COUNTER = "GAME_VIEW_STATE_COUNTER";
  private static final String GAME_VIEW_STATE_GAMEOVER = "GAME_VIEW_STATE_GAMEOVER";

  private final int counter;
  private final String gameOver;

  public GameViewState(int counter, String gameOver) {
    this.counter = counter;
    this.gameOver = gameOver;
  }

  @Override
  public void apply(GameView view, boolean retained) {
    // The state is applied to ExtendedGameView views, whether retained or restored from the
    // bundle. Other views get nothing.
    if (view instanceof ExtendedGameView) {
      ExtendedGameView extendedGameView = (ExtendedGameView) view;
      extendedGameView.updateCounter(ExtendedExecutionCoordinator.Counter.SCORE, counter);
      // Null or empty game-over text means the game is still running, so no overlay is shown.
      if (!TextUtils.isEmpty(gameOver)) {
        extendedGameView.showGameOverOverlay(gameOver);
      }
    }
  }

  @Override
  public void saveInstanceState(Bundle out) {
    out.putInt(GAME_VIEW_STATE_COUNTER, counter);
    // A null gameOver is stored as null; on restore, getString returns the "" default for both a
    // null value and a missing key.
    out.putString(GAME_VIEW_STATE_GAMEOVER, gameOver);
  }

  @Override
  public RestorableViewState<GameView> restoreInstanceState(Bundle in) {
    return new GameViewState(in.getInt(GAME_VIEW_STATE_COUNTER, 0),
      in.getString(GAME_VIEW_STATE_GAMEOVER, ""));
  }
}
