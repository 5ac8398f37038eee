package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemRemainingTime;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SetItemRemainingTimeCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetItemRemainingTimeCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 8924722290086361417L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            SetItemRemainingTime
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public SetItemRemainingTimeCommand(SetItemRemainingTime instruction,
			DataBundleIF dbif, TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);

	}

	@Override
	protected void commandSpecificExecute()
	{
		SetItemRemainingTime sirt = (SetItemRemainingTime) getInstruction();
		// The time is cast to int before it is stored. It always goes to the current item, since
		// the instruction names no item.
		getTestStateProcess().getTestState().getCurrentItem().setTimeRemaining(
				(int) sirt.getTimeRemaining());

	}
}
