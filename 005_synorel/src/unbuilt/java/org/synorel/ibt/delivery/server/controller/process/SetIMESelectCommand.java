package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetIMESelect;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> SetIMESelectCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetIMESelectCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = -1193406666204292096L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            SetIMESelect
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public SetIMESelectCommand(SetIMESelect instruction, DataBundleIF dbif,
			TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);

	}

	/**
	 * The IME selection is stored on the test state itself, not on the current item.
	 */
	@Override
	protected void commandSpecificExecute()
	{
		SetIMESelect sis = (SetIMESelect) getInstruction();
		getTestStateProcess().getTestState().setIMESelection(
				sis.getIMESelection());
	}
}
