package org.synorel.ibt.cf.common.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A Hashtable implementation where items in the table time out after a certain
 *  period of inactivity.
 */
public class TimeoutHashtable<K, V> implements Map<K, V> {
    private static Logger logger = LoggerFactory.getLogger(TimeoutHashtable.class);
	private Hashtable<K, V> valueTable = new Hashtable<K, V>();
	private Hashtable<K, LastUseTimeStruct> timeoutTable =
			new Hashtable<K, LastUseTimeStruct>();
	private long defaultTimeout;
	
	public static class LastUseTimeStruct {
		private long lastUse;
		private long timeout;
		private Object key;
		
		public LastUseTimeStruct(Object key, long lu, long timeout) {
			this.key = key;
			this.lastUse = lu;
			this.timeout = timeout;
		}
		
		public long getLastUse() {
			return lastUse;
		}
		
		public void setLastUse(long lastUse) {
			this.lastUse = lastUse;
		}
		
		public long getTimeout() {
			return timeout;
		}
		
		public Object getKey() {
			return key;
		}
	}
	
	public TimeoutHashtable(long timeout) {
		// The sweep period equals the timeout, so an untouched entry may linger up to about twice
		// the timeout before the sweep drops it.
		this(timeout, timeout);
	}
	
	public TimeoutHashtable(long defaultTimeout, long frequency) {
		this.defaultTimeout = defaultTimeout;
		// start a new thread that will keep iterating through the list and
		// removing expired items
		Timer t = new Timer(true);
		// This is a daemon timer, so it never keeps the JVM alive. The first sweep runs after
		// frequency ms and repeats every frequency ms.
		t.schedule(sweep(new WeakReference<TimeoutHashtable<?, ?>>(this), t), frequency, frequency);
	}

	/** The sweep holds the table weakly, so a table no longer used is freed and its timer then
	 *  cancelled. Catching RuntimeException keeps one failed sweep from cancelling the Timer for
	 *  good.
	 */
	private static TimerTask sweep(final WeakReference<TimeoutHashtable<?, ?>> table, final Timer t) {
		return new TimerTask() {
			@Override
            public void run() {
				TimeoutHashtable<?, ?> live = table.get();
				if (live == null) {
					t.cancel();
					return;
				}
				try {
					live.removeExpired();
				} catch (RuntimeException e) {
					logger.warn("Exception:\n", e);
				}
			}
		};
	}

	@Override
	public void clear() {
		valueTable.clear();
		timeoutTable.clear();
	}

	@Override
	public boolean containsKey(Object arg0) {
		// This expires a stale key but does not refresh its last-use time.
		checkTimeout(arg0, false);
		return valueTable.containsKey(arg0);
	}

	@Override
	public boolean containsValue(Object arg0) {
		return valueTable.containsValue(arg0);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return valueTable.entrySet();
	}

	@Override
	public synchronized V get(Object arg0) {
		// A live key gets its last-use time reset to now, so each get extends its life.
		checkTimeout(arg0, true);
		return valueTable.get(arg0);
	}
	
	/** Returns the value stored at the specified key index without refreshing
	 *  its timeout value.  Note that you are
	 *  unlikely to want to do this - this method is for cases where the
	 *  internals of the table must be accessed.
	 *  @return the value stored at the key
	 */
	public synchronized V rawGet(K key) {
		return valueTable.get(key);
	}
	
	private synchronized void checkTimeout(Object key, boolean updateTime) {
		LastUseTimeStruct lut = timeoutTable.get(key);
		long currentTime = System.currentTimeMillis();
		if (lut != null) {
			// An entry stays live while the elapsed time is below its timeout. For example, with
			// lastUse 1000 and timeout 500, a lookup at 1499 keeps it and one at 1500 removes it
			// and fires notifyItemTimeout.
			if (currentTime - lut.lastUse < lut.timeout) {
				if (updateTime)
					lut.lastUse = currentTime;
			} else {
				removeImpl(key, true);
			}
		}
	}

	@Override
	public boolean isEmpty() {
		return valueTable.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		return valueTable.keySet();
	}

	@Override
	public V put(K arg0, V arg1) {
		return put(arg0, arg1, defaultTimeout);
	}
	
	/** Puts the key, value mapping into the table with a specific timeout
	 *  to override the default table timeout.
	 */
	public synchronized V put(K key, V value, long timeout) {
		V result = valueTable.put(key, value);
		// Re-putting a key resets its clock and replaces any custom timeout.
		timeoutTable.put(key,
				new LastUseTimeStruct(key, System.currentTimeMillis(), timeout));
		return result;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> arg0) {
		// Every copied entry gets the default timeout.
		for (Object o : arg0.keySet()) {
			put((K)o, arg0.get(o));
		}
	}

	@Override
	public V remove(Object arg0) {
		return removeImpl(arg0, false);
	}
	
	public V removeImpl(Object key, boolean notify) {
		V result = valueTable.remove(key);
		timeoutTable.remove(key);
		// Only the expiry path notifies, and only when a value was actually removed.
		if (notify && result != null)
			notifyItemTimeout((K)key, result);
		return result;
	}
	
	/** This method is called if an item times out.  This method will not be
	 *  called if an item is specifically removed via remove.  Note that this
	 *  method will be called after the item's entry is removed from the table.
	 *  By default, this method does nothing; subclasses may override it if
	 *  they want to do something specific when items time out.
	 *  @param k the key from the location where the item timed out
	 *  @param v the value from the location where the item timed out
	 */
	protected void notifyItemTimeout(K k, V v) {
		// does nothing
	}

	@Override
	public int size() {
		return valueTable.size();
	}

	@Override
	public Collection<V> values() {
		return valueTable.values();
	}
	
	public void setTimeout(K k, long timeout) {
		LastUseTimeStruct time = timeoutTable.get(k);
		// The key must already be present. The new timeout counts from the existing last-use time.
		time.timeout = timeout;
	}
	
	private synchronized void removeExpired() {
		// Keys are copied first so that removeImpl can delete entries while the loop walks a fixed
		// list.
		ArrayList<Object> keysCopy =
				new ArrayList<Object>(valueTable.keySet());
		long currentTime = System.currentTimeMillis();
		for (Object t : keysCopy) {
			LastUseTimeStruct c = timeoutTable.get(t);
			if (c != null) {
				// The sweep removes only when elapsed time is strictly greater than the timeout.
				// An entry at exactly its timeout survives the sweep but is dropped by the next
				// containsKey or get.
				if (currentTime - c.lastUse > c.timeout) {
					removeImpl(t, true);
				}
			}
		}
	}
	
	protected synchronized Hashtable<K, LastUseTimeStruct> getLastUseTable() {
		return timeoutTable;
	}
}
