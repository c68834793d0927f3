/*
 * Adds button and joystick input forwarding to the GameManager contract.
 */
package com.sybevan.kamigami2.managers.game;

import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;

public interface ExtendedGameManager extends GameManager {

    void fireButtonAtIndex(int index);

    void fireJoystick(JoystickCoordinates coords, int throttle);

}
