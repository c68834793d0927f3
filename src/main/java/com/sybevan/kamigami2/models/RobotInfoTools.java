/*
 * Formats robot statistics for display. Distances get one decimal below 1000 and none from 1000
 * up. Durations in seconds become a comma-separated list of day, hour, minute and second amounts,
 * each with a localized unit name from the Context; getDurationString splits the total and passes
 * each amount to printUnit, which writes only nonzero ones.
 */
package com.sybevan.kamigami2.models;

import android.content.Context;

import com.sybevan.kamigami2.R;

public final class RobotInfoTools {
    private static final int MIN_FEET = 1000;

    private RobotInfoTools() {

    }

    /**
     * Values below MIN_FEET keep one decimal and larger ones are rounded to whole numbers, so
     * 12.34 gives "12.3" and 1234.4 gives "1234"; the default locale picks the decimal separator.
     */
    public static String getDistanceString(double value) {
        return (String.format(value < MIN_FEET ? "%.1f" : "%.0f", value));
    }

    public static String getDurationString(Context context, double durationInSeconds) {
        // Negative durations are clamped to zero and so come out as "0 seconds".
        durationInSeconds = Math.max(0, durationInSeconds);

        // The cast applies before the division, so fractional seconds are dropped; each unit is
        // the whole quotient and is subtracted before the next, e.g. 90061.7 gives 1 day, 1 hour,
        // 1 minute, 1 second.
        int days = (int)durationInSeconds / (60 * 60 * 24);
        durationInSeconds -= (days * 60 * 60 * 24);

        int hours = (int)durationInSeconds / (60 * 60);
        durationInSeconds -= hours * 60 * 60;

		int minutes = (int)durationInSeconds / 60;
		durationInSeconds -= minutes * 60;

        int seconds = (int)durationInSeconds;

        StringBuilder stringBuilder = new StringBuilder();
        printUnit(days, context, stringBuilder, R.string.TIME_UNIT_day, R.string.TIME_UNIT_days);
        printUnit(hours, context, stringBuilder, R.string.TIME_UNIT_hour, R.string.TIME_UNIT_hours);
        printUnit(minutes, context, stringBuilder, R.string.TIME_UNIT_minute, R.string.TIME_UNIT_minutes);
        printUnit(seconds, context, stringBuilder, R.string.TIME_UNIT_second, R.string.TIME_UNIT_seconds);

        // All four amounts being zero means printUnit wrote nothing, so an explicit zero with the
        // plural seconds name fills the string.
        if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
            stringBuilder.append("0 ").append(context.getResources().getString(R.string.TIME_UNIT_seconds));
        }

        return stringBuilder.toString();
    }

    /**
     * A separator goes in only after an earlier unit, and only values above 1 use the plural name,
     * so 1 gives "1 hour" and 2 gives "2 hours".
     */
    private static void printUnit(int value, Context context, StringBuilder stringBuilder, int singleUnit, int pluralUnit) {
        if (value > 0) {
            if (stringBuilder.length() > 0) stringBuilder.append(", ");

            stringBuilder
                    .append(String.valueOf(value))
                    .append(" ")
                    .append(context.getResources().getString(value > 1 ? pluralUnit : singleUnit));
        }
    }
}
