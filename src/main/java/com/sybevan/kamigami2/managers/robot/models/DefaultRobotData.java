/*
 * Holds one robot sample tagged with a DataType and the wall-clock time in milliseconds at which
 * it was built. Each public constructor chains to the private one for the timestamp, fills one
 * payload field and sets the type. Each payload getter returns its field only when the type
 * matches, and null otherwise.
 */
package com.sybevan.kamigami2.managers.robot.models;

import android.support.annotation.Nullable;

import java.util.Date;

public class DefaultRobotData implements RobotData {

    private RobotData.DataType dataType;
    private Robot3DVector vector;
    private Infrared infrared;
    private LUX lux;
    private MotorState motorState;
    private boolean _filtered;

    private long timestamp;

    /**
     * Every public constructor calls this first through this(), so every instance gets its
     * timestamp here.
     */
    private DefaultRobotData(){
        this.timestamp = new Date().getTime();
    }

    public DefaultRobotData(Robot3DVector robot3DVector, DataType dataType, boolean filtered) {
        this();
        // Only this constructor sets the flag; the other constructors leave it false.
        this._filtered = filtered;

        // A null dataType makes this switch throw NullPointerException. For IR, LUX and
        // MOTOR_STATE the vector is dropped but the type is still stored, so the matching getter
        // returns null for such an instance.
        switch(dataType){
            case ACCELERATION:
            case ROTATION:
            case ANGULAR_RATE:
            case MOTOR_POWER:
                this.vector = robot3DVector;
                break;
            case IR:
            case LUX:
            case MOTOR_STATE:
                // Nothing should happen here.
                break;
        }

        this.dataType = dataType;
    }

    public DefaultRobotData(Infrared infrared){
        this();

        this.dataType = DataType.IR;
        this.infrared = infrared;
    }

    public DefaultRobotData(LUX lux){
        this();

        this.dataType = DataType.LUX;
        this.lux = lux;
    }

    public DefaultRobotData(MotorState motorState){
        this();

        this.dataType = DataType.MOTOR_STATE;
        this.motorState = motorState;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    @Nullable
    public Robot3DVector getAcceleration() {
        if (dataType == DataType.ACCELERATION)
        return vector;
        else return null;
    }

    @Override
    @Nullable
    public Robot3DVector getRotation() {
        if (dataType == DataType.ROTATION)
            return vector;
        else return null;
    }

    @Override
    @Nullable
    public Robot3DVector getAngularRate() {
        if (dataType == DataType.ANGULAR_RATE)
            return vector;
        else return null;
    }

    @Override
    @Nullable
    public LUX getLUX() {
        if (dataType == DataType.LUX)
            return lux;
        else return null;
    }

    @Override
    @Nullable
    public Infrared getInfrared() {
        if (dataType == DataType.IR)
            return infrared;
        else return null;
    }

    @Override
    public MotorState getMotorState() {
        if (this.dataType == DataType.MOTOR_STATE){
            return motorState;
        }
        else return null;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public boolean isFiltered() {
        return _filtered;
    }
}
