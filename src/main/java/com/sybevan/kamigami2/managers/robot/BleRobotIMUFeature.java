/*
 * Decodes one IMU feature notification into an immutable event object. The constructor reads the
 * feature type from the packet and fills only the fields that type carries: sign and axis flags
 * for motion, tap and high-g events, the two orientation values for orientation events, and the
 * position for flat events. All other fields keep their Undefined or false defaults. The getters
 * return what the constructor stored.
 */
package com.sybevan.kamigami2.managers.robot;

import com.sybevan.kamigami2.bluetooth.RobotControllerManager;

public class BleRobotIMUFeature implements RobotIMUFeature {

    private RobotControllerManager.IMUFeatureType type;

    private FlatPosition position;

    private Orientation orientation;
    private OrientationZ orientationZ;

    private Sign sign;
    private boolean triggeredX;
    private boolean triggeredY;
    private boolean triggeredZ;

    /**
     * The packet is passed whole, with its leading code byte at index 0, so the type byte is at
     * index 1 and the fields start at index 2.
     */
    public BleRobotIMUFeature(byte[] payload) {
        triggeredX = false;
        triggeredY = false;
        triggeredZ = false;

        orientationZ = OrientationZ.Undefined;
        orientation = Orientation.Undefined;
        position = FlatPosition.Undefined;
        sign = Sign.Undefined;

        type = RobotControllerManager.IMUFeatureType.valueOf(payload[1]);
        switch (type) {
            case AnyMotion:
            case SingleTap:
            case DoubleTap:
            case HighG:
                // The wire byte is shifted by one before it indexes the enum constants, so a byte
                // of -1 selects the first constant and 0 the second. A byte outside the range
                // throws ArrayIndexOutOfBoundsException.
                sign = Sign.values()[payload[2] + 1];
                triggeredX = payload[3] != 0;
                triggeredY = payload[4] != 0;
                triggeredZ = payload[5] != 0;
                break;
            case Orientation:
                orientationZ = OrientationZ.values()[payload[2] + 1 ];
                orientation = Orientation.values()[payload[3] + 1];
                break;
            case Flat:
                position = FlatPosition.values()[payload[2] + 1];
                break;
            default:
                break;
        }
    }

    @Override
    public FlatPosition getFlatPosition() {
        return position;
    }

    @Override
    public RobotControllerManager.IMUFeatureType getFeatureType() {
        return type;
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public OrientationZ getOrientationZ() {
        return orientationZ;
    }

    @Override
    public Sign getSign() {
        return sign;
    }

    @Override
    public boolean triggeredX() {
        return triggeredX;
    }

    @Override
    public boolean triggeredY() {
        return triggeredY;
    }

    @Override
    public boolean triggeredZ() {
        return triggeredZ;
    }
}
