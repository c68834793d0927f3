/*
 * Checked exception for failures while building, wiring or running a robot program, optionally
 * with a cause.
 */
package com.sybevan.kamigami2.managers.programming;

public class RobotProgramException extends Exception {
    public RobotProgramException(String detailMessage) {
        super(detailMessage);
    }

    public RobotProgramException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }
}
