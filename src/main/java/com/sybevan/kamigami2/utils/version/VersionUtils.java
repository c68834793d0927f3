package com.sybevan.kamigami2.utils.version;

public class VersionUtils {
    /**
     * Compares two versions numbers, returning -1, 0, or 1 if the first version number is less than, equal to,
     * or greater than the second version number (respectively).
     *
     * Version numbers are compared on a piecewise basis, from most significant (leftmost) to least significant (rightmost).
     *    so "1.40.1" < "1.42.0".  When all shared pieces are equal, the version with more pieces is greater.
     *
     * @return -1, 0, or 1
     */
    private static Integer versionCompare(String goal, String comparison) {
        String[] goalSplit = goal.split("\\.");
        String[] comparisonSplit = comparison.split("\\.");
        int i = 0;
        // Skips the leading pieces that are textually equal; only the first differing piece is
        // parsed as a number.
        while (i < goalSplit.length && i < comparisonSplit.length && goalSplit[i].equals(comparisonSplit[i])) {
            i++;
        }
        // Both versions still have a piece here, so the numeric comparison decides; "1.40.1" vs
        // "1.42.0" stops at 40 vs 42.
        if (i < goalSplit.length && i < comparisonSplit.length) {
            return Integer.signum(Integer.valueOf(goalSplit[i]).compareTo(Integer.valueOf(comparisonSplit[i])));
        } else {
            // One version is a prefix of the other, so the longer one is greater: "1.2" < "1.2.0".
            return Integer.signum(goalSplit.length - comparisonSplit.length);
        }
    }

    public static boolean versionStrictlyBefore(String goal, String comparison){
        return versionCompare(goal, comparison) < 0;
    }
}
