/*
 * Callbacks that CFSocketServer relays to registered listeners on session start, session end and
 * each invocation.
 */
package org.synorel.ibt.cf.server.socket;

public interface CFSocketSessionEventListener {

    void sessionStarted(String sessionID, String start);

    void sessionEnded(String sessionID, String end);

    void preInvoke(String signature, Object session);

    void postInvoke(String signature, Object session);
}
