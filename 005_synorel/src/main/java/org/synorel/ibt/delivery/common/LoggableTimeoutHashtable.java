package org.synorel.ibt.delivery.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link TimeoutHashtable} that logs, under its name, each entry that times out.
 */
public class LoggableTimeoutHashtable<K, V> extends TimeoutHashtable<K, V> {

    private static final Logger LOG = LoggerFactory.getLogger(LoggableTimeoutHashtable.class);

    private final String name;

    /**
     * @param timeout   milliseconds an unused entry is kept
     * @param frequency milliseconds between checks for timed out entries
     * @param name      the name the timeouts are logged under
     */
    public LoggableTimeoutHashtable(long timeout, long frequency, String name) {
        super(timeout, frequency);
        this.name = name;
    }

    @Override
    protected void notifyItemTimeout(K key, V value) {
        super.notifyItemTimeout(key, value);
        LOG.info("{}: entry [{}] timed out", name, SystemUtils.obfuscateString(String.valueOf(key)));
    }
}
