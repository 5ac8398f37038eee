/*
 * Callbacks that CFServerManager delivers to each registered listener for session and invocation
 * events.
 */
package org.synorel.ibt.cf.server;

public interface CFRequestEventListener {
	public void sessionStarted(String sessionId, String remoteAddr, boolean newSession);
	public void sessionEnded(String sessionId);
	public void preInvoke(String serviceName, Object request);
	public void postInvoke(String serviceName, Object request);
}
