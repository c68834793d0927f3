/*
 * Exercises DefaultRobotDataManager and two BLE model types directly, with no Android runtime. One
 * test reads the motor-power mean on the test thread while a second thread appends 5000 samples.
 * One checks that statistics over an empty window come out as exactly zero. One checks that
 * value-equal BleInfrared and BleLEDColor instances are found in a HashSet.
 */
package com.sybevan.kamigami2.managers.robot;

import static com.sybevan.kamigami2.managers.robot.models.RobotData.DataType.ACCELERATION;
import static com.sybevan.kamigami2.managers.robot.models.RobotData.DataType.MOTOR_POWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybevan.kamigami2.managers.robot.models.BleInfrared;
import com.sybevan.kamigami2.managers.robot.models.BleLEDColor;
import com.sybevan.kamigami2.managers.robot.models.BleMotorState;
import com.sybevan.kamigami2.managers.robot.models.RobotData;
import com.sybevan.kamigami2.managers.robotdata.DefaultRobotDataManager;
import com.sybevan.kamigami2.managers.robotdata.RobotDataManager.StatType;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The robot's data models and the statistics the robot data manager gives over them.
 */
public class RobotDataTest {

    @Test
    public void meanMotorPowerIsReadWhileSamplesArrive() throws Exception {
        DefaultRobotDataManager manager = new DefaultRobotDataManager();
        // The same BleMotorState instance is added every time, so only concurrent access is under
        // test, not the values.
        BleMotorState motor = new BleMotorState(new byte[13]);
        // As MotorPowerSignaler reads it while the radio thread adds samples.
        Thread radio = new Thread(() -> { for (int i = 0; i < 5000; i++) manager.addMotorData(motor); });
        radio.start();
        // The loop spins until the writer thread ends; an exception thrown here fails the test,
        // while one on the radio thread would not, and nothing else is asserted.
        while (radio.isAlive()) {
            manager.floatForStatistic(MOTOR_POWER, StatType.MEAN, 0, false);
        }
    }

    @Test
    public void emptyWindowStatisticsAreZeroLikeTheMean() {
        DefaultRobotDataManager manager = new DefaultRobotDataManager();
        // No samples were added, so each statistic runs over an empty window and must be exactly
        // zero, with zero tolerance, so NaN fails.
        assertEquals(0f, manager.floatForStatistic(MOTOR_POWER, StatType.STANDARD_DEVIATION, 0, false), 0f);
        assertEquals(0f, manager.floatForStatistic(ACCELERATION, StatType.STANDARD_DEVIATION_MAGNITUDE, 0, true), 0f);
        // dataForStatistic returns an Object, cast here to RobotData; the mean normal over no
        // acceleration samples must be the zero vector.
        RobotData normal = (RobotData) manager.dataForStatistic(ACCELERATION, StatType.MEAN_NORMAL, 0, true);
        assertEquals(0f, normal.getAcceleration().norm(), 0f);
    }

    @Test
    public void equalInfraredAndColorsAreFoundInHashSets() {
        // The lookup uses a separate instance from the one stored, so this holds only if equals
        // and hashCode both compare field values.
        assertTrue(new HashSet<>(Arrays.asList(new BleInfrared((byte) 1, 7, 1))).contains(new BleInfrared((byte) 1, 7, 1)));
        // (byte) -1 has all bits set, and redLEDColor must equal the color built from it with the
        // other two channels zero.
        assertTrue(new HashSet<>(Arrays.asList(BleLEDColor.redLEDColor())).contains(new BleLEDColor((byte) -1, (byte) 0, (byte) 0)));
    }
}
