/*
 * Handles a SetRollbackPoint instruction with no commandSpecificExecute override, so all of its
 * behavior comes from TestStateProcessCommand.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetRollbackPointCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 7359065643159325258L;

	public SetRollbackPointCommand(SetRollbackPoint instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}
}
