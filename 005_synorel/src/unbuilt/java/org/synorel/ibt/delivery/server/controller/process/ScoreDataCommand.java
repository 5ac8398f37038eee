package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * <B>Description:</B> ScoreDataCommand represents command objects used to handle
 * communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class ScoreDataCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = -1469350289492112696L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            ScoreData
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public ScoreDataCommand(ScoreData instruction, DataBundleIF dbif,
			TestStateProcess tsp)
	{
		// There is no commandSpecificExecute override here, so running this command does only what
		// TestStateProcessCommand does.
		super(instruction, dbif, tsp);
	}
}
