package com.velderel.bugstick;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int force_square = 0x7f0400a3;
        public static final int motion_constraint = 0x7f040119;
        public static final int radius = 0x7f040138;
        public static final int start_on_first_touch = 0x7f040157;
    }

    public static final class id {
        private id() {
        }

        public static final int Horizontal = 0x7f090003;
        public static final int None = 0x7f090005;
        public static final int Vertical = 0x7f090008;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0f0064;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] Joystick = {0x7f0400a3, 0x7f040119, 0x7f040138, 0x7f040157};
        public static final int Joystick_force_square = 0;
        public static final int Joystick_motion_constraint = 1;
        public static final int Joystick_radius = 2;
        public static final int Joystick_start_on_first_touch = 3;
    }
}
