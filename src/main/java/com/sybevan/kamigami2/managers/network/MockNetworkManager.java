/*
 * A NetworkManager whose updateGameLog ignores the log it receives; nothing is sent or stored.
 */
package com.sybevan.kamigami2.managers.network;

import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.GameLog;

import java.util.HashMap;

public class MockNetworkManager implements NetworkManager {
    private HashMap<String, DiscoveredRobot> robots = new HashMap<>();
    private boolean bFirst = true;

    public MockNetworkManager() {}

    @Override
    public void updateGameLog(GameLog gamelog) {}

}
