/*
 * Keeps recent robot sensor readings in one newest-first queue and computes means, normalised
 * means and standard deviations over part of it. Each add method first drops entries older than
 * the time window, then pushes new entries to the front while holding the object's lock.
 * dataForType holds the same lock while it picks entries by filtered flag, start time and stored
 * type, and pulls one field from each. dataForStatistic turns those lists into a Float for motor
 * power or a RobotData for the three vector types. floatForStatistic calls it and reduces the
 * result to a single float, taking a vector's norm for the magnitude stat types.
 */
package com.sybevan.kamigami2.managers.robotdata;

import android.support.annotation.Nullable;

import com.sybevan.kamigami2.managers.robot.models.BleRobot3DVector;
import com.sybevan.kamigami2.managers.robot.models.DefaultRobotData;
import com.sybevan.kamigami2.managers.robot.models.IMU;
import com.sybevan.kamigami2.managers.robot.models.Infrared;
import com.sybevan.kamigami2.managers.robot.models.LUX;
import com.sybevan.kamigami2.managers.robot.models.MotorState;
import com.sybevan.kamigami2.managers.robot.models.Robot3DVector;
import com.sybevan.kamigami2.managers.robot.models.RobotData;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * DefaultRobotDataManager is responsible for recording all the data from the robot and caching it during
 * a provided time interval. It provides helper methods that allow client objects to request
 * different aggregations of the data such as the average or standard deviation.
 */
public class DefaultRobotDataManager implements RobotDataManager {
    private static final String TAG = "DefaultRobotDataManager";

    /**
     * The default window is 5000 ms, set by the constructor.
     */
    private final int DATA_EXPIRY_DURATION = 1000 * 5;

    /**
     * Add methods use addFirst, so iteration runs from newest to oldest. Every read and write of
     * the queue holds the lock on this.
     */
    private LinkedList<RobotData> dataQueue;
    /**
     * Window length in milliseconds. With 5000 at a current time of 12000, entries stamped at or
     * before 7000 are removed.
     */
    private long maxTimeInterval;

    public DefaultRobotDataManager(){
        dataQueue = new LinkedList<>();
        maxTimeInterval = DATA_EXPIRY_DURATION;
    }

    /**
     * Not synchronized, and it prunes nothing itself; the new window only takes effect on the next
     * add.
     */
    public void setMaxTimeInterval (long maxTimeInterval){
        this.maxTimeInterval = maxTimeInterval;
    }

    public long getMaxTimeInterval(){
        return this.maxTimeInterval;
    }

    /**
     * One IMU sample becomes three entries that share its filtered flag. They are pushed in the
     * order acceleration, rotation, angular rate, so angular rate ends up at the head.
     */
    public void addIMUData(IMU imu){
        // Pruning runs only here and in the other add methods. If no new data arrives, reads can
        // still see entries older than the window.
        removeOldData();
        RobotData acceleration = new DefaultRobotData(imu.getAcceleration(), RobotData.DataType.ACCELERATION, imu.isFiltered());
        RobotData rotation = new DefaultRobotData(imu.getRotation(), RobotData.DataType.ROTATION, imu.isFiltered());
        RobotData rotationalRate = new DefaultRobotData(imu.getAngularRate(), RobotData.DataType.ANGULAR_RATE, imu.isFiltered());
        // All three entries are pushed under one lock, so a reader sees either all three or none.
        synchronized (this) {
            dataQueue.addFirst(acceleration);
            dataQueue.addFirst(rotation);
            dataQueue.addFirst(rotationalRate);

        }
    }

    public void addLUXData (LUX lux){
        removeOldData();
        RobotData robotData = new DefaultRobotData(lux);
        synchronized (this) {
            dataQueue.addFirst(robotData);
        }
    }

    public void addInfraredData (Infrared infrared){
        removeOldData();
        RobotData robotData = new DefaultRobotData(infrared);
        synchronized (this) {
            dataQueue.addFirst(robotData);
        }
    }

    public void addMotorData (MotorState motorState){
        removeOldData();
        RobotData robotData = new DefaultRobotData(motorState);
        synchronized (this) {
            dataQueue.addFirst(robotData);
        }
    }

    /**
     * Checks every entry rather than stopping at the first expired one, so no part of the queue is
     * left unchecked.
     */
    private void removeOldData (){
        long currentTime = System.currentTimeMillis();
        synchronized (this) {
            Iterator itr = dataQueue.iterator();
            while (itr.hasNext()){
                RobotData data = (RobotData)itr.next();
                // The bound is inclusive: an entry exactly maxTimeInterval old is removed.
                if (currentTime - this.maxTimeInterval >= data.getTimestamp()){
                    itr.remove();
                }
            }
        }
    }

    /**
     * Returns a Float for MOTOR_POWER, a RobotData for acceleration, rotation and angular rate,
     * and null for MEAN_NORMAL on other types. It also returns null for SUM, MEDIAN and the two
     * magnitude stat types.
     */
    @Nullable
    public Object dataForStatistic(RobotData.DataType dataType, StatType statType, long startTime, final boolean majorTick){
        List data = null;
        RobotData meanRobotData = null;
        // Stays 0.0f and is returned at the end of STANDARD_DEVIATION when the type is neither
        // motor power nor a vector type.
        Float meanMotorPower = 0.0f;
        switch (statType){
            case MEAN:
                switch (dataType) {
                    case MOTOR_POWER:
                        // Motor power is not stored as its own type: it is read from MOTOR_STATE
                        // entries through getMotorState().getAbsolutePower().
                        data = dataForType(RobotData.DataType.MOTOR_STATE, RobotData.DataType.MOTOR_POWER, startTime, majorTick);
                        meanMotorPower = calculateMean(data);
                        return meanMotorPower;
                    case ACCELERATION:
                    case ROTATION:
                    case ANGULAR_RATE:
                        data = dataForType(dataType, startTime, majorTick);
                        // An empty list gives a default-constructed vector rather than dividing by
                        // zero.
                        Robot3DVector dataVector = calculateMean3DVector(data);
                        // majorTick is passed as the result's filtered flag, matching the entries
                        // it was averaged from.
                        RobotData meanData = new DefaultRobotData(dataVector, dataType, majorTick);
                        return meanData;
                    default:
                        // Unsupported types yield zero
                        return 0.0f;
                }
            case MEAN_NORMAL:
                switch (dataType){
                    case ACCELERATION:
                    case ROTATION:
                    case ANGULAR_RATE:
                        // Recurses into MEAN, so the mean is built from the same start time and
                        // flag.
                        meanRobotData = (RobotData) dataForStatistic(dataType, StatType.MEAN, startTime, majorTick);
                        break;
                }
                if (meanRobotData != null) {
                    // Placeholder only; the switch below always replaces it, since meanRobotData
                    // is set only for the three vector types.
                    Robot3DVector meanVector = new BleRobot3DVector();
                    switch (dataType) {
                        case ACCELERATION:
                            meanVector = meanRobotData.getAcceleration();
                            break;
                        case ROTATION:
                            meanVector = meanRobotData.getRotation();
                            break;
                        case ANGULAR_RATE:
                            meanVector = meanRobotData.getAngularRate();
                            break;
                    }
                    // The magnitude is the norm of the mean vector, computed again from the same
                    // window. Dividing by it gives a unit vector: a mean of (3,0,4) has magnitude
                    // 5 and becomes (0.6,0,0.8). A zero mean gives the zero vector.
                    float mean = floatForStatistic(dataType, StatType.MEAN_MAGNITUDE, startTime, majorTick);
                    meanVector = calculateNormal3DVector(meanVector, mean);
                    meanRobotData = new DefaultRobotData(meanVector, dataType, majorTick);
                    return meanRobotData;
                }
                return null;
            // The data list and the mean are built from two separate queue scans, each under its
            // own lock.
            case STANDARD_DEVIATION:
                switch (dataType){
                    case MOTOR_POWER:
                        data = dataForType(RobotData.DataType.MOTOR_STATE, RobotData.DataType.MOTOR_POWER, startTime, majorTick);
                        // The cast is needed because the MEAN branch returns a Float for motor
                        // power.
                        meanMotorPower = (Float)dataForStatistic(dataType, StatType.MEAN, startTime, majorTick);
                        break;
                    case ACCELERATION:
                    case ROTATION:
                    case ANGULAR_RATE:
                        data = dataForType(dataType, startTime, majorTick);
                        meanRobotData = (RobotData) dataForStatistic(dataType, StatType.MEAN, startTime, majorTick);
                        break;
                }

                Object statValue = null;

                switch (dataType) {
                    case MOTOR_POWER:
                        // The float result is autoboxed, so motor power returns a Float here as in
                        // MEAN.
                        return calculateStandardVariation(data, meanMotorPower);
                    case ACCELERATION:
                        if (meanRobotData != null) {
                            statValue = calculateStandardVariationVector(data, meanRobotData.getAcceleration());
                        }
                        break;
                    case ROTATION:
                        if (meanRobotData != null) {
                            statValue = calculateStandardVariationVector(data, meanRobotData.getRotation());
                        }
                        break;
                    case ANGULAR_RATE:
                        if (meanRobotData != null) {
                            statValue = calculateStandardVariationVector(data, meanRobotData.getAngularRate());
                        }
                        break;
                }

                if (statValue != null){
                    // The per-axis deviation is wrapped in a RobotData so callers read it through
                    // the matching getter.
                    return new DefaultRobotData((Robot3DVector)statValue, dataType, majorTick);
                }
                return meanMotorPower;
        }
        return null;
    }

    /**
     * Maps each float stat onto an object stat. MEAN and STANDARD_DEVIATION are accepted only for
     * MOTOR_POWER and are returned unchanged. The two magnitude types ask for the vector MEAN or
     * STANDARD_DEVIATION and return its norm. For example, a deviation of (1,2,2) gives 3. Every
     * other combination logs an error and returns 0.
     */
    public float floatForStatistic(RobotData.DataType dataType, StatType statType, long startTime, final boolean majorTick){
        StatType type = StatType.MEAN;

        switch (statType) {
            case MEAN:
            case STANDARD_DEVIATION:
                switch (dataType){
                    case MOTOR_POWER:
                        type = statType;
                        break;
                    default:
                        LoggerProvider.getInstance().logUnexpectedError(TAG, "Unknown case");
                        return 0.0f;
                }
                break;
            case MEAN_MAGNITUDE:
                type = StatType.MEAN;
                break;
            case STANDARD_DEVIATION_MAGNITUDE:
                type = StatType.STANDARD_DEVIATION;
                break;
            default:
                LoggerProvider.getInstance().logUnexpectedError(TAG, "Unknown case");
                return 0.0f;
        }

        Float meanMotorPower = null;
        RobotData robotData = null;
        // Exactly one statistic call; the cast below depends on the data type.
        Object stat = dataForStatistic(dataType, type, startTime, majorTick);
        switch (dataType){
            case MOTOR_POWER:
                meanMotorPower = (Float)stat;
                break;
            case ACCELERATION:
            case ROTATION:
            case ANGULAR_RATE:
                robotData = (RobotData)stat;
                break;
        }

        // Used as is when the stat is not a RobotData, for example a magnitude type asked for
        // MOTOR_POWER. In that case the norm of this default vector is returned.
        Robot3DVector vector = new BleRobot3DVector();
        if (robotData!=null){
            switch (dataType){
                case ACCELERATION:
                    vector = robotData.getAcceleration();
                    break;
                case ROTATION:
                    vector = robotData.getRotation();
                    break;
                case ANGULAR_RATE:
                    vector = robotData.getAngularRate();
                    break;
            }
        }
        switch (statType){
            case MEAN_MAGNITUDE:
            case STANDARD_DEVIATION_MAGNITUDE:
                return calculateMagnitude3DVector(vector);
            case MEAN:
            case STANDARD_DEVIATION:
                // If this is null, control falls out of the switch to the error log below.
                if (meanMotorPower != null) {
                    return meanMotorPower;
                }
        }
        LoggerProvider.getInstance().logUnexpectedError(TAG, "Unknown case");
        return 0.0f;
    }

    /**
     * Filters and extracts by the same type, which suits the vector types. Motor power needs the
     * four-argument form, because it is stored under MOTOR_STATE.
     */
    public List dataForType(RobotData.DataType dataType, long startTime, final boolean majorTick){
        return dataForType(dataType, dataType, startTime, majorTick);
    }

    /**
     * Retrieves a subset of data for the given DataType from within the set time interval.
     * @param dataType The type of data to retrieve
     * @param startTime The absolute start time to use
     * @return A list of all relevant data
     */
    public synchronized List dataForType(RobotData.DataType dataType, RobotData.DataType statDataType, long startTime, final boolean majorTick){
        // Results come out newest first. Elements are Robot3DVector values or motor power values,
        // depending on statDataType.
        List<Object> data = new ArrayList<Object>();

        // Holds the same lock as the add and remove methods, so the list cannot change mid-scan.
        for (RobotData robotData : dataQueue){
            // The stored filtered flag must equal majorTick, startTime is inclusive, and dataType
            // matches the stored type. statDataType only chooses which field to extract; for any
            // other value nothing is added.
            if (robotData.isFiltered() == majorTick && startTime <= robotData.getTimestamp() && robotData.getDataType() == dataType) {
                switch (statDataType) {
                    case ACCELERATION:
                        data.add(robotData.getAcceleration());
                        break;
                    case ROTATION:
                        data.add(robotData.getRotation());
                        break;
                    case ANGULAR_RATE:
                        data.add(robotData.getAngularRate());
                        break;
                    case MOTOR_POWER:
                        data.add(robotData.getMotorState().getAbsolutePower());
                        break;
                }
            }
        }

        return data;
    }

    /*
     *
     *
     * Private methods for stat methods.
     *
     */

    private Robot3DVector calculateMean3DVector(List<Robot3DVector> data){

        float xTotal = 0;
        float yTotal = 0;
        float zTotal = 0;

        // Null entries are skipped in the sums but still counted in the divisor below. For
        // example, (2,0,0) and null give a mean of (1,0,0).
        for (Robot3DVector d : data){
            if (d != null) {
                xTotal += d.getX();
                yTotal += d.getY();
                zTotal += d.getZ();
            }
        }

        int numDataPoints = data.size();

        if (numDataPoints > 0) {
            return new BleRobot3DVector(xTotal / numDataPoints, yTotal / numDataPoints, zTotal / numDataPoints);
        } else {
            return new BleRobot3DVector();
        }
    }

    /**
     * Unboxes each element, so a null entry would throw a NullPointerException. For example, [0.2,
     * 0.4, 0.6] gives 0.4, and an empty list gives 0.
     */
    private float calculateMean(List<Float> data){
        float mean= 0.0f;
        float totalMotorPower = 0.0f;

        for (float d : data){
            totalMotorPower += d;
        }

        if (data.size() != 0) {
            mean = totalMotorPower / data.size();
        }

        return mean;
    }

    private float calculateMagnitude3DVector (Robot3DVector vector){
        return vector.norm();
    }

    /**
     * Divides each component by the given magnitude. A null vector or zero magnitude returns a
     * default-constructed vector.
     */
    private Robot3DVector calculateNormal3DVector (@Nullable Robot3DVector vector, float magnitude){

        if (vector == null || magnitude == 0){
            return new BleRobot3DVector();
        }

        float x = vector.getX() / magnitude;
        float y = vector.getY() / magnitude;
        float z = vector.getZ() / magnitude;

        Robot3DVector resultVector = new BleRobot3DVector(x, y, z);
        return resultVector;
    }

    /**
     * For example, [1,3] with mean 2 gives squares 1+1=2; divided by 2 that is 1, and its square
     * root is 1.
     */
    private float calculateStandardVariation(List<Float> data, float mean){
        float totalDiffSquares = 0.0f;
        for (float d : data){
            // Math.pow returns a double; the compound += narrows it back to float.
            totalDiffSquares += Math.pow(d - mean, 2.0f);
        }
        // This is the population deviation, divided by n and not n−1. An empty list yields 0, as
        // the mean does.
        if (data.size() != 0) {
            totalDiffSquares = (totalDiffSquares / data.size());
        }
        return (float) Math.sqrt(totalDiffSquares);
    }

    /**
     * Returns the deviation of each axis on its own, not of the vector's length. Empty data or a
     * null mean gives a default-constructed vector.
     */
    private Robot3DVector calculateStandardVariationVector(List<Robot3DVector> data, @Nullable Robot3DVector mean){

        if (mean == null || data.isEmpty()){
            return new BleRobot3DVector();
        }

        float xTotal = 0.0f;
        float yTotal = 0.0f;
        float zTotal = 0.0f;

        for (Robot3DVector d : data){
            if (d != null) {
                xTotal += Math.pow(d.getX() - mean.getX(), 2.0f);
                yTotal += Math.pow(d.getY() - mean.getY(), 2.0f);
                zTotal += Math.pow(d.getZ() - mean.getZ(), 2.0f);
            }
        }

        // Null entries are counted here too.
        int dataPoints = data.size();
        // For example, (2,0,0) and null with mean (1,0,0) give an x total of 1, divided by 2 that
        // is 0.5, and after the root about 0.707.
        xTotal = xTotal / dataPoints;
        yTotal = yTotal / dataPoints;
        zTotal = zTotal / dataPoints;

        xTotal = (float)Math.sqrt(xTotal);
        yTotal = (float)Math.sqrt(yTotal);
        zTotal = (float)Math.sqrt(zTotal);

        return new BleRobot3DVector(xTotal, yTotal, zTotal);
    }

}
