/*
 * Defines the core contract of a program coordinator: start and stop, a user-facing interface
 * state, and listeners told about state changes and program entities.
 */
package com.sybevan.kamigami2.managers.game.coordinators;

import com.sybevan.kamigami2.managers.game.ProgramEntity;

public interface ExecutionCoordinator {
    /**
     * BaseExecutionCoordinator uses this interval as an int for the scheduler tick and as a byte
     * in the robot update-frequency config.
     */
    public static final double COORDINATOR_EXECUTION_INTERVAL_MS = 20.0;

    /**
     * BaseExecutionCoordinator enables signalers only in RESUMED and disables them in the other
     * four states.
     */
    public enum ExecutorInterfaceState {
        STOPPED,
        STOPPED_SUCCESS,
        PAUSED_DISABLED,
        PAUSED_MOVING,
        RESUMED,
    }

    public interface ExecutionCoordinatorListener {
        void executorInterfaceChanged(ExecutorInterfaceState state);

        /**
         * The Coordinator executed a program respectively the next subprogram.
         */
        void executorStartExecutingProgramEntity(
            ProgramEntity programEntity);

        /**
         * The Coordinator has finished the execution of a ProgramEntity.
         */
        void executorStopExecutingProgramEntity(
            ProgramEntity programEntity);
    }

    public void addExecutionListener(ExecutionCoordinatorListener listener);

    public void removeExecutionListener(ExecutionCoordinatorListener listener);

    public void start();

    public ExecutorInterfaceState getInterfaceState();

    public void changeInterfaceState(ExecutorInterfaceState state);

    public void stop();
}
