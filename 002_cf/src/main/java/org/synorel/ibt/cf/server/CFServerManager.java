/*
 * Resets the stateful, stateless and service handler maps together, and keeps a static list of
 * CFRequestEventListener objects that is called in registration order on session start and end and
 * before and after service invocations.
 */
package org.synorel.ibt.cf.server;

import java.util.Vector;

import org.synorel.ibt.cf.server.service.CFServiceServerManager;

public class CFServerManager {
	public static void resetServer() {
		CFStatefulRequestManager.resetHandlerMap();
		CFStatelessRequestManager.resetHandlerMap();
		CFServiceServerManager.resetServiceMap();
	}

	/**
	 * Duplicates are allowed, so a listener registered twice is called twice; unregister removes
	 * one occurrence.
	 */
	private static final Vector<CFRequestEventListener> listeners = new Vector<CFRequestEventListener>();

	public static void registerRequestListener(CFRequestEventListener l) {
		listeners.add(l);
	}

	public static void unregisterRequestListener(CFRequestEventListener l) {
		listeners.remove(l);
	}

	protected static void notifySessionStarted(String sessionId, String remoteAddr, boolean creating) {
		// Holding the vector's lock makes register and unregister calls from other threads wait
		// until the loop ends.
		synchronized (listeners) {
			for (CFRequestEventListener l : listeners) {
				l.sessionStarted(sessionId, remoteAddr, creating);
			}
		}
	}

	protected static void notifySessionEnded(String sessionId) {
		synchronized (listeners) {
			for (CFRequestEventListener l : listeners) {
				l.sessionEnded(sessionId);
			}
		}
	}

	protected static void notifyPreInvoke(String serviceName, Object request) {
		synchronized (listeners) {
			for (CFRequestEventListener l : listeners) {
				l.preInvoke(serviceName, request);
			}
		}
	}

	protected static void notifyPostInvoke(String serviceName, Object request) {
		synchronized (listeners) {
			for (CFRequestEventListener l : listeners) {
				l.postInvoke(serviceName, request);
			}
		}
	}

}
