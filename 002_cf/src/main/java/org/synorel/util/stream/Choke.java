package org.synorel.util.stream;

import java.io.InterruptedIOException;

/**
 * Rate keeping shared by the choked streams: after each transfer, sleeps as long as the bytes
 * moved since the rate was set are ahead of the allowed rate.
 */
class Choke implements ChokedStream {

    private int rate;
    private long start;
    private long bytes;

    Choke(int bytesPerSecond) {
        setTransferRate(bytesPerSecond);
    }

    public synchronized void setTransferRate(int bytesPerSecond) {
        rate = bytesPerSecond;
        start = System.currentTimeMillis();
        bytes = 0;
    }

    /** Largest piece to move at once: about a tenth of a second's worth. */
    synchronized int piece(int len) {
        return rate == Integer.MAX_VALUE ? len : Math.max(1, Math.min(len, rate / 10));
    }

    void transferred(int n) throws InterruptedIOException {
        long wait;
        synchronized (this) {
            if (rate == Integer.MAX_VALUE || n <= 0) {
                return;
            }
            bytes += n;
            wait = bytes * 1000L / rate - (System.currentTimeMillis() - start);
        }
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new InterruptedIOException("Interrupted while choking transfer");
            }
        }
    }
}
