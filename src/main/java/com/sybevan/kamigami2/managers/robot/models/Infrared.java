/*
 * Declares an infrared reading with a direction byte and string, a command and a settable id, plus
 * a Position enum of direction codes.
 */
package com.sybevan.kamigami2.managers.robot.models;

public interface Infrared {
    byte getDirection();
    String getDirectionStr();
    int getCommand();

    int getId();
    void setId(int id);

    enum Position {
        ANY ((byte) -1, "**"),
        NONE ((byte) 0, "??"),
        FRONT ((byte) 1, "FRONT"),
        BACK ((byte) 2, "REAR");

        private final byte code;
        private final String name;

        Position(byte code, String name) {
            this.code = code;
            this.name = name;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Returns the display string, which for BACK is "REAR" and differs from name(), which
         * returns "BACK".
         */
        public String getName() {
            return name;
        }
    }
}
