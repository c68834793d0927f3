package com.sybevan.kamigami2.managers.game;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.action.ActionGroup;
import com.sybevan.kamigami2.managers.game.action.DefaultVariableAction;
import com.sybevan.kamigami2.managers.game.coordinators.RobotProgramExecutionCoordinator;
import com.sybevan.kamigami2.managers.programming.RobotProgram;
import com.sybevan.kamigami2.managers.programming.RobotProgramException;
import com.sybevan.kamigami2.managers.programming.RobotProgramModel;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.sound.SoundPlayer;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.List;

/** Class used to execute a sequence of actions picked from the action catalogue. */

public class GameProgramManager extends BaseGameManager implements GameManager {

    /** Used for logging information. */
    private static final String TAG = "GameProgramManager";
    /** Program containing all of the supported actions. */
    private RobotProgram actionCatalogue;
    /** Object containing the actions to be performed. */
    private ActionGroup actionGroup;
    /** Default program running the action group. */
    private RobotProgram loadedProgram;

    /** Constructor */
    public GameProgramManager(
            final Game game,
            final RobotManager robotManager,
            final SoundPlayer soundPlayer,
            final ResourceManager resourceManager
    ) {
        super(game, robotManager, soundPlayer, resourceManager);

        // create default program
        final RobotProgram program = new RobotProgram();
        // The model gets an empty description so the default program starts with no objects of its
        // own; the action group is added just below.
        RobotProgramModel model = new RobotProgramModel();
        model.setDesc("");
        try {
            // A failed init is ignored here, so construction continues with whatever state the
            // program reached.
            program.init(model, robotManager, actionScheduler);
        } catch (RobotProgramException e) {
        }
        actionGroup = new ActionGroup();
        program.addObject(actionGroup);
        program.setInitialAction(actionGroup);

        // set up the coordinator with the default program
        coordinator = new RobotProgramExecutionCoordinator(program, actionScheduler);
        loadedProgram = program;
        this.initialize();
    }

    /**
     * Loads the catalogue once, then leaves the group with a null action list, which ActionGroup
     * treats as an empty run that completes at once.
     */
    private void initialize() {
        // load all the actions
        this.loadCatalogue();
        // clear the actions of actionGroup
        actionGroup.setActions(null);
    }

    /** Loads the catalogue of actions from programming/catalogue.json. */
    private RobotProgram loadCatalogue() {
        long t1 = System.currentTimeMillis();
        this.actionCatalogue = new RobotProgram();
        // get the JSON description
        String programDesc = KamigamiApplication
                .getApp()
                .getResourceManager()
                .loadFile("programming/catalogue.json");

        // If the catalogue fails to parse, the error is only printed and later lookups run against
        // a partly initialised catalogue.
        try {
            // init the catalogue
            actionCatalogue.init(programDesc, null, null);
        } catch (RobotProgramException e) {
            e.printStackTrace();
        }

        long t2 = System.currentTimeMillis();
        LoggerProvider.getInstance().logDebugging(TAG, "Load time: " + (t2 - t1));
        return actionCatalogue;
    }

    /** Returns a list containing the actions that will be scheduled. */
    public List<Action> parseProgram(String[] actionNames) {
        List<Action> actions = new ArrayList<>();
        Action action = null;
        // A null array gives an empty list, so loadProgram still appends its termination action.
        if (actionNames != null) {
            try {
                // Each catalogue entry is cloned so repeated names give separate instances with
                // their own state and callbacks.
                for (String name : actionNames) {
                    // get a clone of the action
                    action = (Action) actionCatalogue.getActionById(name).clone();
                    // update its name

                    action.setName(name);
                    actions.add(action);
                }
            } catch (Exception e) {
               e.printStackTrace();
               // Any lookup, cast or clone failure discards the whole list.
               return null;
            }
        }

        return actions;
    }

    /** Updates the queue of actions and the termination action. */
    public boolean loadProgram(String[] actionNames) {
        List<Action> actions = this.parseProgram(actionNames);
        // A name missing from the catalogue, or a failed clone, loads an empty run (it just ends)
        // and returns false, rather than leaving the last program to run again.
        boolean parsed = actions != null;
        if (!parsed) actions = new ArrayList<>();

        // The previous run's state is reset before the new action list is installed.
        loadedProgram.reset();

        // terminate the program after the last action
        DefaultVariableAction forceTermination = new DefaultVariableAction(
                RobotProgram.PROGRAM_TERMINATE,
                true,
                DefaultVariableAction.Operation.SET
        );

        // The termination flag must be written into the loaded program's own variables, or the
        // program would not see it and keep running.
        forceTermination.setVariableScope(loadedProgram.getVariables());

        // Always last, so the program stops only after every requested action has completed.
        actions.add(forceTermination);

        // update array for action group
        actionGroup.setActions(actions);
        return parsed;
    }

    /**
     * Position of an action in the current run, or -1 if the item is not an Action or is not in
     * the list.
     */
    public int indexOf(ProgramEntity actionItem) {
        if (actionItem instanceof Action) {
            return actionGroup.getActions().indexOf(actionItem);
        }

        return -1;
    }
}
