/*
 * Inherits all of GameActivity unchanged under a separate activity class.
 */
package com.sybevan.kamigami2.views.game;

public class GameActivityPortrait extends GameActivity {
}
