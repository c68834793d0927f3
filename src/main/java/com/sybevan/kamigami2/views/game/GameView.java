/*
 * MVP view contract for a game screen, covering disconnection and reconnection overlays and game
 * lifecycle state changes.
 */
package com.sybevan.kamigami2.views.game;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface GameView extends MvpView {
  /**
   * The view receives lifecycle stages, including separate success and failure game-over outcomes.
   */
  enum GameViewState {
    STARTED, PAUSED, RESUMED, STOPPED, GAMEOVER_SUCCESS, GAMEOVER_FAILURE
  }

  void showDisconnectionView();

  void hideDisconnectionView();

  void showReconnectionView();

  void hideReconnectionView();

  void updateGameViewState(GameViewState state);
}
