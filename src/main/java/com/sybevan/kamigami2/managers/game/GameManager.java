/*
 * Contract for game managers: coordinator listener registration, driving distance and time, start
 * and stop, coordinator name, counter and interface state, the stored play count and the game
 * model.
 */
package com.sybevan.kamigami2.managers.game;

import com.sybevan.kamigami2.managers.game.coordinators.ExecutionCoordinator;
import com.sybevan.kamigami2.models.Game;

public interface GameManager {

	public void addExecutionCoordinatorListener(ExecutionCoordinator.ExecutionCoordinatorListener listener);

	public void removeExecutionCoordinatorListener(ExecutionCoordinator.ExecutionCoordinatorListener listener);

	public double getDrivingDistance();

	public double getDrivingTime();

	public void startGame();

	public void stopGame();

	public String getName();

	public int getCounter();

	public ExecutionCoordinator.ExecutorInterfaceState getInterfaceState();

	int numberOfTimesPlayed();

	Game getGame();
}
