/*
 * Wraps a client-failed instruction as a test-state command. It overrides nothing, so its
 * behaviour is whatever TestStateProcessCommand provides.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientFailedCommand extends TestStateProcessCommand{

	private static final long serialVersionUID = -4707702422699605961L;

	public ClientFailedCommand(final ClientFailed instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

}
