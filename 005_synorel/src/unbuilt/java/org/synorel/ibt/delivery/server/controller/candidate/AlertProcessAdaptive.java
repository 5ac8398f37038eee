package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * Alert handling that does nothing for adaptive delivery, so callers can run through
 * AlertProcessIF without special cases.
 */
public class AlertProcessAdaptive implements Serializable, AlertProcessIF {

	private static final long serialVersionUID = 6106165222642618530L;

	/**
	 * @see AlertProcessIF#processAdminAlert(ServerInstruction)
	 */
	@Override
	public void processAdminAlert(ServerInstruction instruction) {
	// nothing to do 
	}

	/**
	 * @see AlertProcessIF#processStatusAlert(ServerInstruction)
	 */
	@Override
	public void processStatusAlert(ServerInstruction instruction) {
	// nothing to do 
	}

	/**
	 * @see AlertProcessIF#sendStatusMsg()
	 */
	@Override
	public void sendStatusMsg() {
	// nothing to do 
	}

}
