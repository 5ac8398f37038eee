package org.synorel.util.stream;

/**
 * A stream whose transfer rate is held under a limit.
 */
public interface ChokedStream {

    /** @param bytesPerSecond the limit; Integer.MAX_VALUE for none */
    void setTransferRate(int bytesPerSecond);
}
