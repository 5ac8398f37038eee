package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> ReplaceInstructionCommand
 * 
 * 
 *         represents command objects used to handle communication of events
 * 
 *         from the front end client to the server.
 */
public class ReplaceInstructionCommand extends TestStateProcessCommand
{

	private static final long serialVersionUID = -879755678036225036L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            ReplaceInstruction
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public ReplaceInstructionCommand(ReplaceInstruction instruction,
			DataBundleIF dbif, TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);

	}

	@Override
	protected void commandSpecificExecute()
	{

		// The constructor only takes a ReplaceInstruction, and this cast relies on getInstruction
		// handing that same type back.
		ReplaceInstruction ri = (ReplaceInstruction) getInstruction();
		// The item number and position are used without any range check, so valid values are
		// whatever getItem and replaceInstruction accept.
		int item = ri.getItemNumber();
		int pos = ri.getInstructionPosition();
		ClientInstruction instr = ri.getInstruction();

		// replace the instruction in the item at the specified position
		getTestStateProcess().getTestState().getItem(item)
				.replaceInstruction(pos, instr);

	}

}
