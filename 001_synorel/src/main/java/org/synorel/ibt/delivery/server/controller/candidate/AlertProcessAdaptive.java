package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * Alert process that ignores all alerts.
 */
public class AlertProcessAdaptive implements AlertProcessIF, Serializable {

	private static final long serialVersionUID = 6106165222642618530L;

	/**
     * Ignores the admin alert instruction.
     * 
     * @param inst
     *            The server instruction.
     */
    @Override
    public void processAdminAlert(ServerInstruction inst) {
    }

    /**
     * Ignores the status alert instruction.
     * 
     * @param inst
     *            The server instruction.
     */
    @Override
    public void processStatusAlert(ServerInstruction inst) {
    }

    /**
     * Sends nothing.
     */
    @Override
    public void sendStatusMsg() {
    }
}
