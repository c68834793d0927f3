/*
 * A game view that can also load a program given as a list of strings.
 */
package com.sybevan.kamigami2.views.game;

import java.util.List;

public interface ProgrammingGameView extends GameView {
  void loadProgram(List<String> program);
}
