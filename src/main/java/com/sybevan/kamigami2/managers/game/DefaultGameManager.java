/*
 * Picks a coordinator by the game's name and forwards button and joystick input to that
 * coordinator's signalers. Most generators lazily load a RobotProgram from a JSON game file,
 * initialise it with the shared robot manager and action scheduler, cache it in a field and wrap
 * it in a RobotProgramExecutionCoordinator. generateAfraidDark instead assembles actions, triggers
 * and a light signaler by hand. Name checks compare, ignoring case, against names supplied by the
 * ResourceManager, and stopGame adds an eye colour reset after the base stop.
 */
package com.sybevan.kamigami2.managers.game;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.action.ActionGroup;
import com.sybevan.kamigami2.managers.game.action.DefaultLEDAction;
import com.sybevan.kamigami2.managers.game.action.DefaultMotorAction;
import com.sybevan.kamigami2.managers.game.coordinators.DefaultExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.RobotProgramExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.signaler.JoystickSignaler;
import com.sybevan.kamigami2.managers.game.signaler.LuxSignaler;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.trigger.ActionTrigger;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.programming.RobotProgram;
import com.sybevan.kamigami2.managers.programming.RobotProgramException;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.models.BleLEDColor;
import com.sybevan.kamigami2.managers.robot.models.BleLUX;
import com.sybevan.kamigami2.managers.sound.SoundPlayer;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.utils.joystick.JoystickCoordinates;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

public class DefaultGameManager extends BaseGameManager implements ExtendedGameManager {

    private static final String TAG = "DefaultGameManager";

    /**
     * Per-instance program caches; each generator fills its own field on first use and reuses it
     * afterwards, but only within this manager.
     */
    private RobotProgram _samplerRobotProgram;
    private RobotProgram _freezeTagRobotProgram;
    private RobotProgram _driveRobotProgram;
    private RobotProgram _sumoRobotProgram;
    private RobotProgram _infiniteRunRobotProgram;
    private RobotProgram _tableRunRobotProgram;
    private RobotProgram _racerRobotProgram;
    private RobotProgram _speedRobotProgram;
    private RobotProgram _battleRobotProgram;

    public DefaultGameManager(Game game, RobotManager robotManager, SoundPlayer soundPlayer, ResourceManager resourceManager) {
        super(game, robotManager, soundPlayer, resourceManager);
        // _samplerRobotProgram is not assigned here, but as a field with no initialiser it is
        // already null, so every cache starts empty.
        _freezeTagRobotProgram = null;
        _driveRobotProgram = null;
        _sumoRobotProgram = null;
        _infiniteRunRobotProgram = null;
        _tableRunRobotProgram = null;
        _racerRobotProgram = null;
        _speedRobotProgram = null;
        _battleRobotProgram = null;

        String gameName = game.getName();
        // Checked in the order freeze tag, sampler, table run, battle; the first configured name
        // equal to the game's name ignoring case wins, so a game named "FreezeTag" matches a
        // configured "freezetag".
        if (resourceManager.getFreezeGameName().equalsIgnoreCase(gameName)) {
            coordinator = generateFreezeTag();
        }
        else if (resourceManager.getSamplerGameName().equalsIgnoreCase(gameName)) {
            coordinator = generateSamplerPack();
        }
        else if (resourceManager.getTableRunGameName().equalsIgnoreCase(gameName)) {
            coordinator = generateTableRunCoordinator();
        }
        else if (resourceManager.getBattleGameName().equalsIgnoreCase(gameName)) {
            coordinator = generateBattleCoordinator();
        }
        else {
            // Any name not matched above falls back to the drive program.
            coordinator = generateDriveCoordinator();
        }

    }

    /**
     * Builds a coordinator directly rather than from a JSON program: a dark light reading runs an
     * exclusive action group, and a second trigger carries the blue-eye action.
     */
    private DefaultExecutionCoordinator generateAfraidDark() {
        DefaultExecutionCoordinator afraidDark = new DefaultExecutionCoordinator(game.getName(), robotManager, actionScheduler);
        afraidDark.setSummary("Turn out the lights and your robot will panic!");

        DefaultLEDAction blueEyeAction = new DefaultLEDAction(BleLEDColor.blueLEDColor());
        blueEyeAction.setDuration(0x0);
        blueEyeAction.setName("");
        // Performed immediately while the coordinator is being built, with a null second argument,
        // so the eyes are blue before any trigger fires; the same object is reused as the group's
        // last step and as the action of the "Always" trigger.
        actionScheduler.performAction(blueEyeAction, null);


        DefaultLEDAction redEyesAction = new DefaultLEDAction(BleLEDColor.redLEDColor());
        redEyesAction.setDuration(0x0);
        redEyesAction.setName("Set eyes red.");

        DefaultMotorAction leftAction1 = new DefaultMotorAction(0.75f, -1000);
        leftAction1.setDuration(250);
        leftAction1.setEndDelay(10);
        leftAction1.setName("Turn left 30\u02da.");

        DefaultMotorAction leftAction2 = new DefaultMotorAction(0.75f, 1000);
        leftAction2.setDuration(400);
        leftAction2.setEndDelay(10);
        leftAction2.setName("Turn left 60\u02da.");

        DefaultMotorAction forwardAction = new DefaultMotorAction(0.6f, 0);
        forwardAction.setDuration(500);
        forwardAction.setName("Run at 60% power for 0.5 seconds.");


        // leftAction1 appears twice, so the same turn instance runs before and after leftAction2;
        // the robot then runs off.
        ActionGroup actionGroup = new ActionGroup(new Action[]{redEyesAction, leftAction1, leftAction2, leftAction1, forwardAction, blueEyeAction});



        // Registered with the scheduler as a listener and added to the coordinator; the lux
        // signaler below is what feeds it readings.
        ActionTrigger<BleLUX> compareTrigger = new ActionTrigger<>(actionGroup, actionScheduler);
        actionScheduler.addListener(compareTrigger);
        compareTrigger.setTriggerComparison(Trigger.TriggerComparison.LessThanOrEqual);
        // The threshold rounds 204.6 to 205, so with LessThanOrEqual a lux reading of 205 fires
        // the group and 206 does not.
        compareTrigger.setValue(new BleLUX((short) Math.round(204.6f)));
        compareTrigger.setName("Environment is dark");
        compareTrigger.setExclusive(true);
        afraidDark.addTrigger(compareTrigger);

        LuxSignaler luxSignaler = new LuxSignaler();
        // The signaler listens to the robot manager and forwards its readings to compareTrigger;
        // it is also handed to the coordinator.
        robotManager.addRobotListener(luxSignaler);
        luxSignaler.addListener(compareTrigger);
        afraidDark.addSignaler(luxSignaler);

        // No comparison or value is set on this trigger; it only carries blueEyeAction and is
        // registered with the scheduler like compareTrigger.
        ActionTrigger<BleLUX> alwaysOnTrigger = new ActionTrigger<>(blueEyeAction, actionScheduler);
        alwaysOnTrigger.setName("Always");
        actionScheduler.addListener(alwaysOnTrigger);
        afraidDark.addTrigger(alwaysOnTrigger);

        return afraidDark;
    }

    private DefaultExecutionCoordinator generateSamplerPack() {

        // Loads and initialises the program on the first call only; later calls wrap the cached
        // program in a new coordinator.
        if (_samplerRobotProgram == null) {
            // Timing starts inside the branch, so a load time is logged only when the file is
            // actually read and initialised.
            long startTime = System.currentTimeMillis();
            _samplerRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/dance.json");
            try {
                // init receives the shared robot manager and scheduler; on RobotProgramException
                // the stack trace is printed and the program object is still cached and wrapped.
                _samplerRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }
            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for sampler: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_samplerRobotProgram, actionScheduler);
    }

    private DefaultExecutionCoordinator generateFreezeTag()
    {
        // Here the start time is taken before the cache check, but the duration is logged only
        // inside the branch, so a cached call logs nothing.
        long startTime = System.currentTimeMillis();

        if (_freezeTagRobotProgram == null) {
            _freezeTagRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/freezetag.json");
            try {
                _freezeTagRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }

            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for freezetag: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_freezeTagRobotProgram, actionScheduler);
    }

    /**
     * Used for every game name the constructor does not match; it follows the same lazy load
     * pattern, reading games/drive.json.
     */
    private DefaultExecutionCoordinator generateDriveCoordinator() {
        long startTime = System.currentTimeMillis();

        if (_driveRobotProgram == null) {
            _driveRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/drive.json");
            try {
                _driveRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }

            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for drive: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_driveRobotProgram, actionScheduler);
    }

    /**
     * The sumo, infinite run, table run, racer, speed and battle generators all follow the
     * sampler's pattern, each with its own JSON file and its own cache field.
     */
    private DefaultExecutionCoordinator generateSumoCoordinator()
    {
        if (_sumoRobotProgram == null) {
            long startTime = System.currentTimeMillis();
            _sumoRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/sumo.json");
            try {
                _sumoRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }
            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for sumo: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_sumoRobotProgram, actionScheduler);
    }

    private DefaultExecutionCoordinator generateInfiniteRunCoordinator()
    {
        if (_infiniteRunRobotProgram == null) {
            long startTime = System.currentTimeMillis();
            _infiniteRunRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/infinite.json");
            try {
                _infiniteRunRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }
            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for infinite run: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_infiniteRunRobotProgram, actionScheduler);
    }

    private DefaultExecutionCoordinator generateTableRunCoordinator()
    {
        if (_tableRunRobotProgram == null) {
            long startTime = System.currentTimeMillis();
            _tableRunRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/table.json");
            try {
                _tableRunRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }
            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for table run: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_tableRunRobotProgram, actionScheduler);
    }

    private DefaultExecutionCoordinator generateRacerCoordinator()
    {
        if (_racerRobotProgram == null) {
            long startTime = System.currentTimeMillis();
            _racerRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/racer.json");
            try {
                _racerRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }
            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for racer: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_racerRobotProgram, actionScheduler);
    }

    private DefaultExecutionCoordinator generateSpeedCoordinator()
    {
        if (_speedRobotProgram == null) {
            long startTime = System.currentTimeMillis();
            _speedRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/speed.json");
            try {
                _speedRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }
            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for speed: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_speedRobotProgram, actionScheduler);
    }

    private DefaultExecutionCoordinator generateBattleCoordinator()
    {
        if (_battleRobotProgram == null) {
            long startTime = System.currentTimeMillis();
            _battleRobotProgram = new RobotProgram();
            String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/battle.json");
            try {
                _battleRobotProgram.init(fileData, robotManager, actionScheduler);
            } catch (RobotProgramException e) {
                e.printStackTrace();
            }
            long finishTime = System.currentTimeMillis();
            LoggerProvider.getInstance().logDebugging(TAG, "Load time for battle: " + (finishTime - startTime));
        }

        return new RobotProgramExecutionCoordinator(_battleRobotProgram, actionScheduler);
    }

    /**
     * Routes a button press to the current coordinator's button signaler, if it has one.
     */
    @Override
    public void fireButtonAtIndex(int index) {
        // In freeze tag only button 2 is used; it maps to button 0.
        if (game.getName().equalsIgnoreCase(resourceManager.getFreezeGameName())) {
            // In freeze tag, any index other than 2 returns without signalling; in every other
            // game the index passes through unchanged, so index 1 reaches triggerValue as 1.
            switch (index) {
                case 2:
                    index = 0;
                    break;
                default:
                    return;
            }
        }
        Signaler buttonSignaler = coordinator.getButtonSignaler();
        // A coordinator without a button signaler silently ignores presses.
        if (buttonSignaler != null) {
            buttonSignaler.triggerValue(index);
        }
    }

    @Override
    public void fireJoystick(JoystickCoordinates coords, int throttle) {
        // Same null guard as the button path: coordinates and throttle go straight to the joystick
        // signaler when the coordinator has one.
        JoystickSignaler joystickSignaler = coordinator.getJoystickSignaler();
        if (joystickSignaler != null) {
            joystickSignaler.receiveJoystickSignal(coords, throttle);
        }
    }

    /**
     * Stops the coordinator through the base class first, then sets the robot's eyes to a fixed
     * colour.
     */
    @Override
    public void stopGame() {
        super.stopGame();
        robotManager.setRobotEyeColor(new BleLEDColor((byte) 0x0, (byte) 0xFF, (byte) 0x00));
    }
}
