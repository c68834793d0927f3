package com.sybevan.kamigami2.managers.game.coordinators;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.signaler.ButtonSignaler;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.programming.RobotProgram;
import com.sybevan.kamigami2.managers.programming.RobotProgramException;
import com.sybevan.kamigami2.managers.programming.VariableScope;

/**
 * Runs a RobotProgram under the base coordinator: wires the program's signalers, triggers and
 * variables in on start, relays action start and completion to coordinator listeners, and maps
 * program termination to interface states.
 */
public class RobotProgramExecutionCoordinator extends DefaultExecutionCoordinator implements ActionScheduler.ActionSchedulerListener {

    private RobotProgram _robotProgram;

    private RobotProgram.TerminationListener _terminationListener = new RobotProgram.TerminationListener() {
        @Override
        public void onTerminate(RobotProgram program, RobotProgram.TerminationListener.TerminationState state) {
            // Only the two game-over states change the interface; any other termination state
            // leaves it as it is.
            switch (state) {
                case TerminateGameOverFailure:
                    changeInterfaceState(ExecutorInterfaceState.STOPPED);
                    break;
                case TerminateGameOverSuccess:
                    changeInterfaceState(ExecutorInterfaceState.STOPPED_SUCCESS);
                    break;
            }
        }
    };

    private VariableScope.Listener _variableListener = new VariableScope.Listener() {
        @Override
        public void variableUpdated(VariableScope scope, String name, Object value, Object oldValue) {
            // Only numeric values reach the display, and both "counter" and "shield" go to the
            // counter display under their own name; a non-numeric value or another name is
            // ignored.
            if ((name.equals(COUNTER_VARIABLE) || name.equals(SHIELD_VARIABLE)) && value instanceof Number) {
                // Fractions are truncated toward zero, so 2.9 shows as 2.
                updateCounter(name, ((Number)value).intValue());
            } else if (name.equals(TIMER_VARIABLE) && value instanceof Number) {
                updateTimer(((Number)value).intValue());
            } else if (name.equals(DISTANCE_VARIABLE) && value instanceof Number) {
                updateDistance(((Number)value).floatValue());
            }
        }
    };

    public RobotProgramExecutionCoordinator(RobotProgram robotProgram, ActionScheduler actionScheduler) {
        super(robotProgram.getDescription(), robotProgram.getRobotManager(), actionScheduler);

        _robotProgram = robotProgram;
    }

    @Override
    public void start() {
        // Guards against a second start, which would prepare and execute the program again and
        // register every listener twice.
        if (!started) {
            super.start();

            // Signalers, triggers and variable listeners must be in place before execute() so the
            // first variable updates and signals are not missed. A program that cannot be prepared
            // is not run.
            if (!prepareProgram()) return;

            //Register as a listener for the Scheduler to deliver start and stop events of actions inside the robot program.
            _robotProgram.addActionSchedulerListener(this);
            //Register to get notified about the possible termination of the game.
            _robotProgram.addTerminationListener(_terminationListener);

            // A failed execute is told to the listeners as STOPPED, as a program ending in failure
            // is; the coordinator stays started and keeps its listeners until stop() is called.
            try {
                _robotProgram.execute();
            } catch (RobotProgramException e) {
                e.printStackTrace();
                changeInterfaceState(ExecutorInterfaceState.STOPPED);
            }
        }
    }

    @Override
    public void stop() {
        // Listeners are removed after the base stop, so action or termination events raised during
        // the base stop still reach this coordinator.
        super.stop();

        //We are no longer interested in the events that occur after the execution of the robot program.
        _robotProgram.removeActionSchedulerListener(this);
        _robotProgram.removeTerminationListener(_terminationListener);
        // The joystick signaler goes too, as each start makes a new one; the button signalers stay
        // in the scope but their listeners were cleared by the base stop.
        _robotProgram.getVariables().removeVariableScopeListener(_variableListener);
        _robotProgram.getVariables().removeVariableScopeListener(getJoystickSignaler());
    }

    @Override
    public ButtonSignaler getButtonSignaler() {
        // Returns the first ButtonSignaler in program order, or null when the program has none.
        for(Signaler signaler : _robotProgram.getSignalers()) {
            if (signaler instanceof ButtonSignaler) {
                return (ButtonSignaler) signaler;
            }
        }
        return null;
    }

    /**
     * Returns false, having told the listeners STOPPED as for a program ending in failure, when the
     * program cannot be prepared; nothing is wired then.
     */
    private boolean prepareProgram() {
        try {
            _robotProgram.prepare();
        } catch (RobotProgramException e) {
            e.printStackTrace();
            changeInterfaceState(ExecutorInterfaceState.STOPPED);
            return false;
        }

        //Register to get notified about the possible termination of the game.
        _robotProgram.addTerminationListener(_terminationListener);

        _robotProgram.getVariables().addVariableScopeListener(_variableListener);

        for (Signaler signaler : _robotProgram.getSignalers()) {
            addSignaler(signaler);
        }

        for (Trigger trigger : _robotProgram.getTriggers()) {
            addTrigger(trigger);
        }

        // Runs after addSignaler so the joystick and button signalers are already known to the
        // base coordinator.
        postInitializeJoystick();
        postInitializeButtons();
        return true;
    }

    /**
     * Connects the joystick signaler to the program's variable scope.
     */
    private void postInitializeJoystick() {
        _robotProgram.getVariables().addVariableScopeListener(getJoystickSignaler());
    }

    /**
     * Registers the button signalers with the variable scope and forwards their state changes.
     */
    private void postInitializeButtons() {
        // Register buttons with variable scope
        for (Signaler signaler : _robotProgram.getSignalers()) {
            if (signaler instanceof  ButtonSignaler) {
                _robotProgram.getVariables().addVariableScopeListener((ButtonSignaler)signaler);
                // Each button's enable state is forwarded with index -1, not a position in the
                // button list.
                signaler.addListener(new ButtonSignaler.ButtonStateChangedSignalerListener() {
                    @Override
                    public void onSignalTriggered(Signaler signaler, Object value) {

                    }
                    @Override
                    public void buttonStateChanged(ButtonSignaler buttonSignaler) {
                        changeButtonState(BUTTON_ALL, buttonSignaler.isEnabled());
                    }
                });
            }
        }
    }

    @Override
    public void actionStatusChanged(Action action, ActionScheduler.ActionStatus actionStatus, ActionScheduler actionScheduler) {
        // The status switch is evaluated for each listener; None and any other status notify no
        // one.
        for (ExecutionCoordinatorListener listener: getListeners()) {
            switch (actionStatus) {
                case Started:
                    listener.executorStartExecutingProgramEntity(action);
                    break;
                case Completed:
                    listener.executorStopExecutingProgramEntity(action);
                    break;
            }
        }
    }
}
