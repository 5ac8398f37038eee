/*
 * Reports a made-up exception to the communication layer, which drives the same failover handling
 * a real communication failure would. The test state pointer is left where it is.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ForceLRCFailover;

public class ForceLRCFailoverCommand extends ClientCommand {

	public ForceLRCFailoverCommand(ForceLRCFailover instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// No final move.
	}

	@Override
	protected void commandSpecificExecute() {
		AppCentral.getCommunicationCentral().notifyCommunicationFailure(new Exception("ForceLRCFailoverCommand forcing fail over to LRC."));
	}
}
