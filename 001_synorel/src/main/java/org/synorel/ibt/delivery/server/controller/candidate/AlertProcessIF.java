package org.synorel.ibt.delivery.server.controller.candidate;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * Handles the alerts raised during a candidate session.
 */
public interface AlertProcessIF {

    /**
     * This method processes the admin alert instruction.
     * 
     * @param inst
     *            The server instruction.
     */
    void processAdminAlert(ServerInstruction inst);

    /**
     * This method processes the status alert instruction.
     * 
     * @param inst
     *            The server instruction.
     */
    void processStatusAlert(ServerInstruction inst);

    /**
     * This method sends status messages.
     */
    void sendStatusMsg();
}
