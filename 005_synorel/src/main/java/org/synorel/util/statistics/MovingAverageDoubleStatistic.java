package org.synorel.util.statistics;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Statistics over the values added during the last window of time (e.g. request durations over
 * the last 30 seconds).
 */
public class MovingAverageDoubleStatistic {

    private final long windowLength;
    private final Deque<Long> times = new ArrayDeque<Long>();
    private final Deque<Double> values = new ArrayDeque<Double>();

    /**
     * @param windowLength length of the moving window in milliseconds
     */
    public MovingAverageDoubleStatistic(long windowLength) {
        this.windowLength = windowLength;
    }

    public synchronized void addEntry(double value) {
        long now = System.currentTimeMillis();
        expire(now);
        times.addLast(now);
        values.addLast(value);
    }

    /**
     * @return { rate (entries per second over the window), min, avg, max }; zeros when the window
     *         holds no entry
     */
    public synchronized double[] getStats() {
        expire(System.currentTimeMillis());
        int count = values.size();
        if (count == 0) {
            return new double[] { 0, 0, 0, 0 };
        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double sum = 0;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
            sum += v;
        }
        return new double[] { count * 1000.0 / windowLength, min, sum / count, max };
    }

    private void expire(long now) {
        while (!times.isEmpty() && now - times.peekFirst() > windowLength) {
            times.removeFirst();
            values.removeFirst();
        }
    }
}
