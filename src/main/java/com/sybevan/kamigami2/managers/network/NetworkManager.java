/*
 * Interface with a single operation that receives a game log update.
 */
package com.sybevan.kamigami2.managers.network;

import com.sybevan.kamigami2.models.GameLog;

public interface NetworkManager {

    void updateGameLog(GameLog gamelog);

}
