/*
 * Models one infrared message as an id, a command and a direction byte. compareTo and equals look
 * only at direction and command, treat -1 in either one as a wildcard, and ignore the id.
 */
package com.sybevan.kamigami2.managers.robot.models;

public class BleInfrared implements Infrared, Comparable<BleInfrared> {
    private int id;
    private int cmd;
    private byte direction;

    public BleInfrared() {
    }

    public BleInfrared(int cmd, int id) {
        this.cmd = cmd;
        this.id = id;
    }

    public BleInfrared(byte direction, int id, int cmd) {
        this.direction = direction;
        this.id = id;
        this.cmd = cmd;
    }

    @Override
    public int getCommand() {
        return this.cmd;
    }

    public void setCommand(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public byte getDirection() {
        return direction;
    }

    public void setDirection(Integer direc) {
        direction = direc.byteValue();
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getDirectionStr() {
        // -1 reads as any direction, 1 as front and 2 as back; 0 and every other value read as
        // none.
        switch (direction) {
            case -1:
                return Position.ANY.getName();
            case 1:
                return Position.FRONT.getName();
            case 2:
                return Position.BACK.getName();
            default:
                return Position.NONE.getName();
        }
    }

    @Override
    public String toString() {
        return "BleInfrared{" +
                "command=" + this.cmd +
                ", id=" + id +
                '}';
    }

    /**
     * Returns only 0 or 1, so it tells equal from not equal but gives no ordering. Example:
     * direction -1 with command 5 against direction 2 with command 5 gives 0. Commands 5 and 6
     * with direction 1 on both sides give 1.
     */
    @Override
    public int compareTo(BleInfrared other) {
        if ((this.getDirection() != -1) && (other.getDirection() != -1)) {
            if (this.getDirection() != other.getDirection()) {
                return 1;
            }
        }

        if ((this.getCommand() != -1) && (other.getCommand() != -1)) {
            if (this.getCommand() != other.getCommand()) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return compareTo((BleInfrared) o) == 0;
    }

    @Override
    public int hashCode() {
        // The -1 wildcards can make any two messages equal, so only a constant hash agrees with
        // equals.
        return 0;
    }
}
