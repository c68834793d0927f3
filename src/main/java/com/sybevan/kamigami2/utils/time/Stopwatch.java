package com.sybevan.kamigami2.utils.time;

/**
 * A stopwatch is what you'd expect; pressing start resumes the timer (so you can stop it in between
 * and keep summing the total time).
 */
public class Stopwatch {
    private double startTime; // milliseconds
    private double totalTimeSeconds = 0;


    public Stopwatch() {
    }

    public void start() {
        // Zero means not running, so a second start() keeps the original start time instead of
        // restarting it.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }
    public void stop() {
        if(startTime != 0){
            // Elapsed milliseconds are converted to seconds and added, so repeated start/stop
            // pairs accumulate.
            final float timeDiff = (float) (System.currentTimeMillis() - startTime) / 1000f;
            totalTimeSeconds += timeDiff;
            startTime = 0;
        }
    }

    public double getTotalTimeSeconds() {
        return totalTimeSeconds;
    }
}
