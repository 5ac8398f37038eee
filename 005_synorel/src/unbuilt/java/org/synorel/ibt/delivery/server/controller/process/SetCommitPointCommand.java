package org.synorel.ibt.delivery.server.controller.process;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SetCommitPointCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetCommitPointCommand extends TestStateProcessCommand
{

	private static final long serialVersionUID = 5702725384513809620L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            SetCommitPoint
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public SetCommitPointCommand(SetCommitPoint instruction, DataBundleIF dbif,
			TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void commandSpecificExecute()
	{
		// Any instructions that groupInstructionRollbackCommit puts into this list are processed
		// here in list order, all with the same data bundle. Its return value is not used.
		ArrayList<ServerInstruction> extraInstructions = new ArrayList<ServerInstruction>();
		getTestStateProcess().groupInstructionRollbackCommit(
				getInstruction(), extraInstructions);
		// An empty list means nothing beyond the commit point itself is processed.
		if (extraInstructions.size() > 0)
		{
			for (ServerInstruction serverInstruction : extraInstructions)
			{
				getTestStateProcess().processEvent(serverInstruction,
						getDataBundle());
			}
		}

	}
}
