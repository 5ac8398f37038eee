/*
 * Replicated map kept in step across the members of a self-electing channel group. Reads come
 * straight from the local ConcurrentHashMap, while put, remove and clear go as requests to the
 * primary, which changes its own map and then broadcasts the change stamped with a sequence
 * number. A secondary applies an update only when its number equals the secondary's own counter,
 * and otherwise pulls a full copy of the table from the primary. A member that becomes primary
 * while peers exist first asks them for their counters and copies the table from the one furthest
 * ahead.
 */
package org.synorel.ibt.cf.common.channel;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFGroupHashTable<P, Q> extends CFSelfElectChannel implements Map<P, Q> {

	private static Logger LOG = LoggerFactory.getLogger(CFGroupHashTable.class);

	private ConcurrentHashMap<P, Q> map;
	private String tableName;
	/**
	 * Sequence counter: on the primary, the number the next broadcast update will carry; on a
	 * secondary, the number of the next update it expects.
	 */
	private int seq;

	public CFGroupHashTable(String tableName) throws IOException {
		super("CFChannel.CFGroupHashTable." + tableName);
		// Keeps a map that setPrimary may already have created, since that method also fills the
		// field when it is null.
		if (map == null) {
			map = new ConcurrentHashMap<P, Q>();
		}
		this.tableName = tableName;
		// A secondary starts by copying the whole table and counter from the primary; a failure
		// throws RuntimeException out of the constructor.
		if (!isPrimary()) {
			syncWithPrimary();
		}
		LOG.debug("'{}'-{} Created primary is '{}' with {} peers found.", myID(), tableName, isPrimary(), getPeers().size());
	}

	protected void handleMessageFromPrimary(Object o) {
		if (o instanceof MapUpdateCommand) {
			MapUpdateCommand cmd = (MapUpdateCommand) o;
			if (o instanceof SyncTableResponse) {
				SyncTableResponse<P, Q> st = (SyncTableResponse<P, Q>) o;
				seq = st.getSeq();
				synchronized (map) {
					map.clear();
					map.putAll(st.payload);
				}
				return;
			}

			// Example: a secondary at seq 5 accepts an update numbered 5 and moves to 6; an update
			// numbered 7 means one was missed, so it resyncs.
			if (cmd.getSeq() == seq) {
				seq = cmd.getSeq() + 1;
				if (o instanceof SetItem) {
					SetItem<P, Q> si = (SetItem<P, Q>) o;
					map.put(si.key, si.value);
				} else if (o instanceof RemoveItem) {
					RemoveItem<P> ri = (RemoveItem<P>) o;
					map.remove(ri.key);
				} else if (o instanceof RemoveAll) {
					LOG.trace("'{}' RemoveAll started", myID());
					map.clear();
					LOG.trace("'{}' RemoveAll successful.", myID());
				} else if (o instanceof CurrentHashValue) {
					CurrentHashValue curHV = (CurrentHashValue) o;
					if (curHV.mapHashCode != map.hashCode()) {
						syncWithPrimary();
					}
				}
			} else {
				LOG.error("'{}' Sequence problem:local={} primary={}.", myID(), seq, cmd.getSeq());
				syncWithPrimary();
			}
		}
	}

	private void syncWithPrimary() {
		if (!isPrimary()) {
			try {
				SyncTable st = new SyncTable();
				LOG.debug("'{}' Requesting to sync with primary.", myID());
				SyncTableResponse<P, Q> response = (SyncTableResponse<P, Q>) syncRequestToPrimary(st);
				LOG.trace("'{}' Response from primary received.", myID());
				// Contents and counter are replaced together while holding the map's monitor.
				synchronized (map) {
					map.clear();
					map.putAll(response.payload);
					seq = response.getSeq();
				}
				LOG.info("'{}' Sync successful.", myID());
			} catch (IOException e) {
				LOG.error("'{}' Failed to sync with primary", myID(), e);
				throw new RuntimeException("Failed to sync table with primary", e);
			}
		}
	}

	public synchronized void send(Object o) throws IOException {
		// On the primary each update takes the current counter and advances it, e.g. seq 5 stamps
		// the update 5 and leaves 6; other commands are stamped without changing the counter.
		if (isPrimary() && o instanceof MapUpdateCommand) {
			((MapUpdateCommand) o).setSeq(seq++);
		} else if (o instanceof MapCommand) {
			((MapCommand) o).setSeq(seq);
		}
		super.send(o);
	}

	protected void handleMessageToPrimary(Object o) {
		try {
			// The primary only logs such messages, naming the sender when it is known; no state
			// changes.
			if (isPrimary()) {
				String ids = "";
				if (o instanceof CFSelfElectChannelMessageBase) {
					CFSelfElectChannelMessageBase me = (CFSelfElectChannelMessageBase) o;
					ids = " from " + me.getSender();
				}
				LOG.debug("'{}' Unexpected message {}:", myID(), ids, o);
			}
		} catch (Exception e) {
			LOG.error("'{}' Exception sending to secondary:\n", myID(), e);
		}
	}

	public void clear() {
		try {
			LOG.trace("'{}' Clear started.", myID());
			// Like every write, clearing is delegated to the primary; I/O failure becomes an
			// unchecked exception because Map.clear cannot throw checked ones.
			syncRequestToPrimary(new RemoveAll());
			LOG.trace("'{}' Clear ended.", myID());
		} catch (IOException e) {
			LOG.error("'{}' Exception calling primary:\n", myID(), e);
			throw new RuntimeException("CFGroupHashTable.clear:Exception calling primary " + e, e);
		}
	}

	public boolean containsKey(Object arg0) {
		return map.containsKey(arg0);
	}

	public boolean containsValue(Object arg0) {
		return map.containsValue(arg0);
	}

	public Set<java.util.Map.Entry<P, Q>> entrySet() {
		return map.entrySet();
	}

	public Q get(Object arg0) {
		return map.get(arg0);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public Set<P> keySet() {
		return map.keySet();
	}

	public Q put(P arg0, Q arg1) {
		try {
			// The value returned is what the primary's putOnPrimary gave back, the key's previous
			// value; this method never touches the local map itself.
			return (Q) syncRequestToPrimary(new SetItem<P, Q>(arg0, arg1));
		} catch (IOException e) {
			throw new RuntimeException("IOException setting value to primary:" + e, e);
		}
		
	}

	public Q putOnPrimary(P key, Q value) {
		// Only the primary may apply writes directly to its map.
		if (!isPrimary()) {
			throw new RuntimeException("Unexpected primary call.");
		}
		Q o = map.put(key, value); // put the item into the map before sending
		// Broadcast failures are only logged, so a peer that misses one resyncs when the next
		// update shows a sequence gap.
		sendToAll(new SetItem<P, Q>(key, value));
		return o;
	}


	public void putAll(Map<? extends P, ? extends Q> arg0) {
		// Each entry is its own round trip to the primary, so a failure part way leaves the
		// earlier entries applied.
		for (Object key : arg0.keySet()) {
			put((P) key, arg0.get(key));
		}
	}

	public Q remove(Object arg0) {
		try {
			return (Q) syncRequestToPrimary(new RemoveItem<P>((P) arg0));
		} catch (IOException e) {
			throw new RuntimeException("IOException setting value to primary:" + e, e);
		}
	}

	public Q removeOnPrimary(Object key) {
		if (!isPrimary()) {
			throw new RuntimeException("Unexpected primary call.");
		}
		Q o = map.remove(key);
		sendToAll(new RemoveItem<P>((P) key));
		return o;
	}

	/**
	 * Logs and swallows IOException, so callers such as putOnPrimary still return their result.
	 */
	private void sendToAll(Object o) {
		try {
			send(o);
		} catch (IOException e) {
			LOG.error("'{}' Failed to send {} to all.", myID(), o.toString(), e);
		}
	}

	public int size() {
		return map.size();
	}

	public Collection<Q> values() {
		return map.values();
	}

	public static class MapUpdateCommand extends MapCommand {
	}

	public static class MapCommand extends CFSelfElectChannelMessageBase {
		/**
		 * Stamped by send just before transmission, not by whoever creates the command.
		 */
		private int seq;

		public int getSeq() {
			return seq;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

	}

	public static class SetItem<P, Q> extends MapUpdateCommand {
		private P key;
		private Q value;

		public SetItem(P key, Q value) {
			this.key = key;
			this.value = value;
		}

		protected P getKey() {
			return key;
		}

		protected Q getValue() {
			return value;
		}
	}

	public static class RemoveItem<P> extends MapUpdateCommand {
		private P key;

		public RemoveItem(P key) {
			this.key = key;
		}

		protected P getKey() {
			return key;
		}
	}

	public static class RemoveAll extends MapUpdateCommand {
	}

	public static class GetItem<P> extends MapCommand {
		private P key;

		public GetItem(P key) {
			this.key = key;
		}
	}

	public static class CurrentHashValue extends MapCommand {
		private int mapHashCode;

		public CurrentHashValue(int mapHashCode) {
			this.mapHashCode = mapHashCode;
		}

	}

	public static class VersionCheck extends MapCommand {
	}

	public static class SyncTable extends MapCommand {
		// just a marker class
	}

	public static class SyncTableResponse<P, Q> extends MapCommand {
		private ConcurrentHashMap<P, Q> payload;

		public SyncTableResponse(ConcurrentHashMap<P, Q> payload) {
			this.payload = payload;
		}
	}

	/**
	 * Overridden to check for the latest version when becoming primary
	 */
	public void setPrimary(boolean primary) {
		// Runs only on the transition to primary and before super.setPrimary, so isPrimary is
		// still false throughout this check.
		if (!isPrimary() && primary) {
			Set keys = getPeers().keySet();
			if (keys.size() > 0) {
				LOG.debug("'{}' Newly elected primary, checking for latest data from {} peers", myID(), keys.size());
				try {
					// Asks every known peer for its counter; each reply is cast to
					// CurrentHashValue.
					Object[] svs = makeRequest(new VersionCheck(), (String[]) keys.toArray(new String[] {}));
					int localSeq = seq;
					String updateFrom = null;
					LOG.debug("'{}' Got responses from {} peers", myID(), svs.length);
					if (map == null) {
						map = new ConcurrentHashMap<P, Q>();
					}
					for (Object o : svs) {
						CurrentHashValue chv = (CurrentHashValue) o;
						// Strictly greater, so ties keep the earlier peer or the local copy.
						// Example: local 7 with replies 7 and 9 picks the peer at 9.
						if (chv.getSeq() > localSeq) {
							updateFrom = chv.getSender();
							localSeq = chv.getSeq();
						}
					}
					if (updateFrom != null) {
						LOG.debug("'{}'-{} has the latest.", myID(), updateFrom);
						Object[] sts = makeRequest(new SyncTable(), new String[] { updateFrom });
						if (map == null) {
							map = new ConcurrentHashMap<P, Q>();
						}
						synchronized (map) {
							map.clear();
							map.putAll(((SyncTableResponse<P, Q>)sts[0]).payload);
							seq = ((SyncTableResponse<P, Q>)sts[0]).getSeq();
						}						
					} else {
						LOG.debug("'{}' Current version is GOOD.", myID());
					}
				} catch (IOException e) {
					// On I/O failure the election still completes, keeping the local data.
					LOG.error("'{}' Exception while trying to set primary:\n", e);
				}
			}
		}
		super.setPrimary(primary);
	}

	/**
	 * Answers requests sent to this member; errors come back as RuntimeException values rather
	 * than being thrown.
	 */
	protected Object handleSyncRequest(Object object) {
		if (object instanceof SetItem) {
			SetItem si = (SetItem) object;
			LOG.trace("put({},{})", si.getKey(), si.getValue());
			return putOnPrimary((P) si.getKey(), (Q) si.getValue());
		} else if (object instanceof GetItem) {
			GetItem gi = (GetItem) object;
			return map.get(gi.key);
		} else if (object instanceof RemoveItem) {
			return removeOnPrimary((P) ((RemoveItem) object).key);
		} else if (object instanceof RemoveAll) {
			if (!isPrimary()) {
				return new RuntimeException("CFGroupHashTable:unexpected RemoveAll request to secondary");
			}
			LOG.debug("'{}' Removing all data.", myID());
			map.clear();
			sendToAll(new RemoveAll());
			LOG.debug("'{}' RemoveAll command to all.", myID());
			return Boolean.TRUE;
		} else if (object instanceof SyncTable) {
			// The response wraps the live map and the current counter, so the requester's next
			// expected update matches the primary's next broadcast.
			SyncTableResponse<P, Q> st = new SyncTableResponse<P, Q>(this.map);
			st.setSender(getInstanceID());
			st.setSeq(seq);
			return st;
		} else if (object instanceof VersionCheck) {
			// Reports both the hash of the contents and the counter; setPrimary compares only the
			// counter.
			CurrentHashValue chv = new CurrentHashValue(map.hashCode());
			chv.setSender(getInstanceID());
			chv.setSeq(seq);
			return chv;
		}
		LOG.warn("'{}' Unhandled Request: {}", myID(), object);
		return new RuntimeException("CFGroupHashTable:Unhandled Request:" + object);
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Log prefix of the form [table;instance].
	 */
	protected String myID() {
		return "[" + tableName + ";" + getInstanceID() + "]";
	}

}
