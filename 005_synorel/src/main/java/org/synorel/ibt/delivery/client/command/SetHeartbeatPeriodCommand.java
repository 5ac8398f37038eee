/*
 * Passes the heartbeat interval carried by the instruction to the test state synchronizer, logging
 * it at debug level first, then moves on to and executes the next instruction. The value goes
 * through unchanged, so zero or negative values reach setHeartbeatInterval as they are.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetHeartbeatPeriod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetHeartbeatPeriodCommand extends ClientCommand {

	private static final Logger logger = LoggerFactory.getLogger(SetHeartbeatPeriodCommand.class);
	
	public SetHeartbeatPeriodCommand(SetHeartbeatPeriod instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		SetHeartbeatPeriod shp = (SetHeartbeatPeriod) getInstruction();
		logger.debug("Setting heartbeat interval: " + shp.getHeartbeatInterval());
		AppCentral.getTestStateSynchronizer().setHeartbeatInterval(shp.getHeartbeatInterval());

	}

}
