package org.synorel.ibt.rest.testmgmt.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A hashtable that has a timeout/expiration per item.
 */
public class TimeoutHashtable<K,V> implements Map<K,V> {
    private static Logger log = LoggerFactory.getLogger(TimeoutHashtable.class);
    private Hashtable<K, V> table = new Hashtable<K, V>();
    private Hashtable<K, LastUseTimeStruct> timestamps = new Hashtable<K, LastUseTimeStruct>();
    private long defaultTimeout;

    /**
     * This struct keeps track of the last time a particular key is used to
     * access the table. It is used to determine if the entry has timed out.
     */
    public static class LastUseTimeStruct {
        private long lastUse;
        private long timeout;
        private Object key;

        public LastUseTimeStruct(Object key_, long lastUse_, long timeout_) {
           this.key = key_;
           this.lastUse = lastUse_;
           this.timeout = timeout_;
        }

        public long getLastUse() {
            return lastUse;
        }

        public void setLastUse(long lastUse_) {
            this.lastUse = lastUse_;
        }

        public long getTimeout() {
            return timeout;
        }

        public Object getKey() {
            return key;
        }
    }

    /**
     * Creates a timeout hashtable with the default timeout
     */
    public TimeoutHashtable(long defaultTimeout_) {
        this(defaultTimeout_, defaultTimeout_);
    }

    /**
     * Creates a hashtable with the specified default timeout and
     * cleanup interval.
     * @param defaultTimeout_ the default timeout in milliseconds
     * @param cleanupPeriod the period for checking expired items, in milliseconds
     */
    public TimeoutHashtable(
        long defaultTimeout_, long cleanupPeriod) 
    {
        this.defaultTimeout = defaultTimeout_;

        // Create a timer that just checks for timed out entries
        Timer timer = new Timer(true /* daemon */);
        // The daemon timer does not keep the JVM alive. Each table owns its own timer thread,
        // which is never cancelled.
        timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        evictExpired();
                    } catch(RuntimeException e) {
                        log.warn("Exception:\n", e);
                    }
                }
            }, cleanupPeriod, cleanupPeriod);
    }

    public void clear()
    {
        table.clear();
        timestamps.clear();
    }

    public boolean containsKey(Object key)
    {
        // Only a key found to be expired is removed; unlike get, the last-use time is not
        // refreshed.
        checkExpiry(key, false);
        return table.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return table.containsValue(value);
    }

    public java.util.Set<java.util.Map.Entry<K,V>> entrySet()
    {
        return table.entrySet();
    }

    /**
     * Accesses the table with the specified key. Also updates the last
     * used time of the key.
     * 
     * @param key the key of the item to retrieve
     */
    public synchronized V get(Object key) 
    {
        checkExpiry(key, true);
        return table.get(key);
    }

    /**
     * Checks if the specified key has expired.
     * @param key the key to check for
     * @param updateUseTime if true, and not expired, it also updates
     * the last time the key is used.
     */
    private synchronized void checkExpiry(Object key, boolean updateUseTime) 
    {
        LastUseTimeStruct t = 
            timestamps.get(key);
        long now = System.currentTimeMillis();
        if(t != null) {
            // check if it has timed out
            if((now - t.lastUse) < t.timeout) { // not expired
                // if necessary, update last-use time
                if(updateUseTime) t.lastUse = now;
            }
            else {
                // expired, remove immediately
                removeImpl(key, true);
            }
        }
    }

    public boolean isEmpty()
    {
        return table.isEmpty();
    }

    public java.util.Set<K> keySet()
    {
        return table.keySet();
    }

    /**
     * Puts the data in the table using the default timeout set in
     * the constructor.
     */
    public V put(K key, V data) 
    {
        return put(key, data, defaultTimeout);
    }

    /**
     * Puts an object into the table. Timeout is set to the one specified
     * here.
     */
    public synchronized V put(
        K key, V data, long timeout_) 
    {
        V result = table.put(key, data);
        // A put always resets both the last-use time and the timeout, even for an existing key.
        timestamps.put(key, new LastUseTimeStruct(key, System.currentTimeMillis(), timeout_));
        return result;
    }

    public void putAll(Map<? extends K,? extends V> values)
    {
        for(Object key : values.keySet()) {
            put((K) key, values.get(key));
        }
    }

    public V remove(Object obj)
    {
        return removeImpl(obj, false);
    }

    /**
     * forceNotify is true only for expiry, so onEvicted fires for timed-out entries and not for
     * explicit removes.
     */
    public V removeImpl(
        Object key, boolean forceNotify) 
    {
        V removedItem = table.remove(key);
        timestamps.remove(key);
        if(forceNotify && removedItem != null)    {
            onEvicted((K) key, removedItem);
        }
        return removedItem;
    }

    /**
     * Callback so inheriting classes can override to know when an object
     * was expired and evicted.
     * @param key the key of the evicted object
     * @param value the value/object that was evicted/expired
     */
    protected void onEvicted(K key, V value) {}

    public int size() 
    {
        return table.size();
    }

    public java.util.Collection<V> values()
    {
        return table.values();
    }

    /**
     * Sets a custom timeout value for this item
     */
    public void setTimeout(K key, long newTimeoutValue) {
        // Throws NullPointerException if the key is absent.
        timestamps.get(key).timeout = newTimeoutValue;
    }

    private synchronized void evictExpired() {
        // remove any expired items, iterate thru all keys
        ArrayList keyArray = new ArrayList(table.keySet());
        LastUseTimeStruct t;
        long now = System.currentTimeMillis();
        for(Object key : keyArray) {
            t = timestamps.get((K) key);
            if(t != null) {
                // Uses > here but >= in checkExpiry, so at exactly the timeout an entry counts as
                // expired on access but not in the sweep.
                if((now - t.lastUse) > t.timeout) {
                    // Remove it. This is where the items will be
                    // forcibly notified (onEvicted())
                    removeImpl(key, true);
                }
            }
        }
    }

    /**
     * Reads the value without checking expiry or updating the last-use time.
     */
    public synchronized V rawGet(K key) {
        return table.get(key);
    }
}
