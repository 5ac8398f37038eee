/*
 * Callback notified when a candidate starts or ends on a platform host.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

public interface ActiveCandidateListener {	
	public void candidateStarted(String platformHost, String candidateId);
	public void candidateEnded(String platformHost, String candidateId);
}
