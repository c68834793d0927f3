package com.sybevan.kamigami2.views.game;

import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;

import java.util.List;

/**
 * The button and joystick game screen that ExtendedGamePresenter drives: game state overlays,
 * controls, counters and the end of the game. Calls may come off the main thread.
 */
public interface ExtendedGameView extends GameView {
  /**
   * Since calls may come off the main thread, implementations must move to the main thread before
   * touching views.
   */
  void showGameEnabled();

  void showGameDisabled();

  void showShootingDisabled();

  void showGameOverOverlay(String result);

  void showGameInstructions(String message);

  void updateThrottle(float throttle);

  void updateDistance(float distance);

  void reportDriving(int max_speed, double avg_speed, double duration);

  void updateCounter(ExtendedExecutionCoordinator.Counter counterName, int value);

  void updateTimer(int value);

  /**
   * @param buttonIndex 0 to 2 for one button, -1 for all three
   */
  void updateButtonState(int buttonIndex, boolean enabled);

  void showSavingStats();

  void hideSavingStats();

  /**
   * @param achievements the achievements newly earned in this game, or null when none were
   *                     evaluated
   */
  void endGame(List<AchievementTrigger> achievements);

  /**
   * @param orientation one of the ActivityInfo.SCREEN_ORIENTATION_* values
   */
  void setOrientation(int orientation);

  void highlightInstructionAt(String token);

  void stopHighlightInstructionAt(String token);
}
