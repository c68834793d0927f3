/*
 * Receives the index of each program entity as it starts and stops executing.
 */
package com.sybevan.kamigami2.presenters;

public interface GameProgramAdapter {
    void startExecutingProgramEntity(int index);
    void stopExecutingProgramEntity(int index);
}
