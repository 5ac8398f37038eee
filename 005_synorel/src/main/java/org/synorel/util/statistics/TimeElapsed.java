package org.synorel.util.statistics;

/**
 * Measures elapsed time from its creation, and formats times for timer displays.
 */
public class TimeElapsed {

    private final long start = System.currentTimeMillis();
    private long end = start;

    /** Takes the current time as the end of the measured span. */
    public void updateTime() {
        end = System.currentTimeMillis();
    }

    /** Milliseconds from creation to the last updateTime(). */
    public long getDuration() {
        return end - start;
    }

    /**
     * Formats a time span as "HH:MM:SS", or "HH:MM" without seconds; negative spans show as zero.
     *
     * @param millis the span in milliseconds
     */
    public static String getTimeForDisplay(long millis, boolean showSeconds) {
        long seconds = Math.max(0, millis) / 1000;
        String hoursMinutes = String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60);
        return showSeconds ? hoursMinutes + String.format(":%02d", seconds % 60) : hoursMinutes;
    }

    /**
     * @param remainingMillis the time left on a count-down timer
     * @return the clock time (as System.currentTimeMillis) at which the timer's display, as
     *         formatted by getTimeForDisplay, next changes
     */
    public static long getNextTimerDisplayTime(long remainingMillis, boolean showSeconds) {
        long unit = showSeconds ? 1000 : 60000;
        long untilChange = remainingMillis % unit;
        return System.currentTimeMillis() + untilChange + 1;
    }
}
