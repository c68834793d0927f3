/*
 * Describes one motion feature reported by the IMU: its type, flat or tilted position,
 * orientation, which axes triggered, a sign and an up or down face. Each nested enum pairs its
 * constants with a byte code, with Undefined as -1 and the rest counted from 0. The codes sit in
 * private fields that the enums expose through no getter.
 */
package com.sybevan.kamigami2.managers.robot;

import com.sybevan.kamigami2.bluetooth.RobotControllerManager;

public interface RobotIMUFeature {
    RobotControllerManager.IMUFeatureType getFeatureType();

    FlatPosition getFlatPosition();

    Orientation getOrientation();

    boolean triggeredX();

    boolean triggeredY();

    boolean triggeredZ();

    Sign getSign();

    OrientationZ getOrientationZ();

    enum Sign {
        Undefined(-1),
        Positive(0),
        Negative(1);

        Sign(int sign) {
            this.sign = (byte) sign;
        }

        private byte sign;
    }

    enum Orientation {
        Undefined(-1),
        PortraitUp(0),
        PortraitDown(1),
        LandscapeLeft(2),
        LandscapeRight(3);

        Orientation(int orientation) {
            this.orientation = (byte) orientation;
        }

        private byte orientation;
    }

    enum OrientationZ {
        Undefined(-1),
        Upside(0),
        Downside(1);

        OrientationZ(int orientation) {
            this.orientation = (byte) orientation;
        }

        private byte orientation;
    }

    enum FlatPosition {
        Undefined(-1),
        NotFlat(0),
        Flat(1);

        FlatPosition(int position) {
            this.position = (byte) position;
        }

        private byte position;
    }
}
