package com.sybevan.kamigami2.utils.text;

public class DateUtils {

    /**
     * Converts a int number of seconds into a formatted string "M:SS".
     */
    public static String formatSeconds(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        String formatString = "%d:%d";
        // Pads seconds to two digits, so 125 gives "2:05" while 130 gives "2:10"; minutes are
        // never padded.
        if (seconds < 10) {
            formatString = "%d:0%d";
        }
        return String.format(formatString, minutes, seconds);
    }
}
