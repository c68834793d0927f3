package com.sybevan.kamigami2.managers.game;

import static org.junit.Assert.*;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.coordinators.ExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.coordinators.ExtendedExecutionCoordinator;
import com.sybevan.kamigami2.managers.game.signaler.InfraredSignaler;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.programming.RobotProgram;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.MockRobotManager;
import com.sybevan.kamigami2.managers.robot.models.BleInfrared;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.models.GameLog;
import com.sybevan.kamigami2.models.better.RobotAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class TmpGameDataCheck {

    static class Rec implements ExtendedExecutionCoordinator.ExtendedExecutionCoordinatorListener {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        public void executorInterfaceChanged(ExecutionCoordinator.ExecutorInterfaceState s) { log.add("state " + s); }
        public void executorStartExecutingProgramEntity(ProgramEntity p) { log.add("start " + p.getName()); }
        public void executorStopExecutingProgramEntity(ProgramEntity p) { log.add("stop " + p.getName()); }
        public void executorJoystickChanged(boolean e, float t) { log.add("joystick " + e); }
        public void executorButtonChanged(int b, boolean p) { log.add("buttons " + b + " " + p); }
        public void executorUpdatedDistance(float d) { }
        public void executorUpdatedCounter(ExtendedExecutionCoordinator.Counter c, int v) { log.add(c + " " + v); }
        public void executorUpdatedTimer(int t) { }
        public void executorStartExecutingTrigger(Trigger t) { log.add("trigger " + t.getName()); }
        public void executorStopExecutingTrigger(Trigger t) { log.add("trigger done " + t.getName()); }
    }

    RobotProgram program(DefaultGameManager m, String field) throws Exception {
        Field f = DefaultGameManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return (RobotProgram) f.get(m);
    }

    DefaultGameManager start(String name, Rec rec) throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        DefaultGameManager m = new DefaultGameManager(new Game("x", name), new MockRobotManager("AA"), app.getSoundPlayer(), app.getResourceManager());
        m.addExecutionCoordinatorListener(rec);
        m.startGame();
        Thread.sleep(400);
        return m;
    }

    @Test
    public void games() throws Exception {
        KamigamiApplication app = KamigamiApplication.getApp();
        ResourceManager res = app.getResourceManager();

        Rec d = new Rec();
        DefaultGameManager drive = start(app.getString(R.string.drive), d);
        RobotProgram dp = program(drive, "_driveRobotProgram");
        assertEquals(1, dp.getVariables().get("_joystick_"));
        drive.fireButtonAtIndex(0); Thread.sleep(2600);
        drive.fireButtonAtIndex(1); Thread.sleep(1500);
        drive.fireButtonAtIndex(2); Thread.sleep(200);
        System.out.println("DRIVE " + d.log);

        Rec f = new Rec();
        DefaultGameManager freeze = start(res.getFreezeGameName(), f);
        RobotProgram fp = program(freeze, "_freezeTagRobotProgram");
        freeze.fireButtonAtIndex(2); Thread.sleep(600);
        for (Signaler s : fp.getSignalers()) {
            if (s instanceof InfraredSignaler) s.triggerValue(new BleInfrared((byte) 1, 7, 1));
        }
        Thread.sleep(400);
        assertEquals(0, fp.getVariables().get("_joystick_"));
        System.out.println("FREEZE " + f.log);

        Rec b = new Rec();
        DefaultGameManager battle = start(res.getBattleGameName(), b);
        RobotProgram bp = program(battle, "_battleRobotProgram");
        battle.fireButtonAtIndex(0); Thread.sleep(600);
        battle.fireButtonAtIndex(1); Thread.sleep(3600);
        for (int i = 0; i < 12; i++) { battle.fireButtonAtIndex(2); Thread.sleep(500); }
        Thread.sleep(300);
        System.out.println("BATTLE " + b.log + " end=" + bp.getVariables().get("_end_"));
        assertTrue(b.log.contains("state STOPPED"));

        Rec s = new Rec();
        DefaultGameManager dance = start(res.getSamplerGameName(), s);
        dance.fireButtonAtIndex(2); Thread.sleep(2500);
        dance.fireButtonAtIndex(0); Thread.sleep(5500);
        System.out.println("DANCE " + s.log);

        Rec p = new Rec();
        GameProgramManager pm = new GameProgramManager(new Game("programming", "programming"), new MockRobotManager("AB"), app.getSoundPlayer(), res);
        String[] tokens = {"forward", "backward", "turn_left", "turn_right", "wait", "eyes_red", "eyes_green", "eyes_blue", "tada"};
        assertNotNull(pm.parseProgram(tokens));
        assertNull(pm.parseProgram(new String[]{"nope"}));
        pm.addExecutionCoordinatorListener(p);
        pm.loadProgram(new String[]{"forward", "eyes_red", "tada"});
        pm.startGame();
        Thread.sleep(1600);
        System.out.println("PROG " + p.log);
        assertTrue(p.log.contains("state STOPPED"));

        AchievementManager am = new AchievementManager();
        RobotAttributes robot = new RobotAttributes();
        robot.setDrivingDistance(150.0);
        robot.setDrivingTime(10.0);
        Vector<AchievementTrigger> got = am.evaluate(robot, new GameLog("u", "drive", 12.0, 3.0, 4.0));
        for (AchievementTrigger t : got) System.out.println("ACH " + t.getName() + " | " + t.getText() + " | " + t.getImage());
        assertEquals(2, got.size());
    }
}
