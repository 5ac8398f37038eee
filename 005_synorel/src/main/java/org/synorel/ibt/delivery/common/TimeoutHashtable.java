package org.synorel.ibt.delivery.common;

/**
 * A map whose entries are removed once they have not been used for their timeout: the
 * communication framework's {@link org.synorel.ibt.cf.common.util.TimeoutHashtable}, for the
 * delivery code.
 */
public class TimeoutHashtable<K, V> extends org.synorel.ibt.cf.common.util.TimeoutHashtable<K, V> {

    /**
     * @param timeout milliseconds an unused entry is kept
     */
    public TimeoutHashtable(long timeout) {
        super(timeout);
    }

    /**
     * @param timeout   milliseconds an unused entry is kept
     * @param frequency milliseconds between checks for timed out entries
     */
    public TimeoutHashtable(long timeout, long frequency) {
        super(timeout, frequency);
    }
}
