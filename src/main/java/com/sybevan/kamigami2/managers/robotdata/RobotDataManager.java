package com.sybevan.kamigami2.managers.robotdata;

import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LUX;
import com.sybevan.kamigami2.managers.robot.models.MotorState;
import com.sybevan.kamigami2.managers.robot.models.RobotData;

import java.util.List;

/**
 * A RobotDataManager is responsible for managing and exposing data associated with the robot's sensors.
 * Implementers of the interface can either choose to store the most recent data points for different
 * processing functions or store only the most recent data point.
 */
public interface RobotDataManager {

    /**
     * Only MEAN, MEAN_NORMAL, STANDARD_DEVIATION and the two MAGNITUDE variants are handled by the
     * default manager. The rest yield null or 0.
     */
    enum StatType {
        SUM,
        MEAN,
        MEAN_MAGNITUDE,
        MEAN_NORMAL,
        MEDIAN,
        STANDARD_DEVIATION,
        STANDARD_DEVIATION_MAGNITUDE
    };

    void setMaxTimeInterval (long maxTimeInterval);
    long getMaxTimeInterval();
    void addIMUData(IMU imu);
    void addLUXData(LUX lux);
    void addInfraredData(Infrared infrared);
    void addMotorData(MotorState motorState);
    /**
     * Returns Float for motor power and RobotData for vector types. It may return null.
     */
    Object dataForStatistic(RobotData.DataType dataType, StatType statType, long startTime, final boolean majorTick);
    /**
     * Collapses a statistic to one number. For vector types, use the MAGNITUDE variants.
     */
    float floatForStatistic(RobotData.DataType dataType, StatType statType, long startTime, final boolean majorTick);
    List dataForType(RobotData.DataType dataType, long startTime, final boolean majorTick);

}
