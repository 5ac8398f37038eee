/*
 * Turns the serialized response carried by a SetItemResponse into an ItemResponse and applies it
 * to the test state's current item. A generic response is stored only when its component ID
 * matches the item's. An essay response is always stored, and any other kind is only logged. Each
 * path that does not throw ends by queuing one log entry on the candidate manager's event log.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;

/**
 * <B>Description:</B> SetItemResponseCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetItemResponseCommand extends TestStateProcessCommand
{

	private static final long serialVersionUID = 9104414452635462588L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            SetItemResponse
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public SetItemResponseCommand(SetItemResponse instruction,
			DataBundleIF dbif, TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);

	}

	@Override
	protected void commandSpecificExecute()
	{
		// Save response to test state current item
		byte[] binResponse = ((SetItemResponse) getInstruction())
				.getResponse();
		// The deserialized object is cast straight to ItemResponse, so an object of any other type
		// raises ClassCastException here, before any log entry is made.
		ItemResponse response = (ItemResponse) ServerUtility
				.convertByteToObject(binResponse);
		Item ibtItem = getTestStateProcess().getTestState().getCurrentItem();
		LogData ld = getTestStateProcess().createLogData(getInstruction());
		// Whatever component ID createLogData put on the entry is replaced with the current item's
		// ID, so the log names the item even when the response names another component.
		ld.setCompId(ibtItem.getComponentId());
		ld.setEventType("97");
		ld.setEventStatus("11");
		if (response instanceof GenericItemResponse)
		{
			if (ibtItem.getComponentId().equals(
					((GenericItemResponse) response).getComponentID()))
			{
				ibtItem.setResponse(response);
			} else
			// data mismatch
			{
				// A mismatch throws only when results are written to XML. Otherwise the response
				// is dropped, and the log entry below still records its description.
				if (getTestStateProcess().getCandidateManager()
						.isWriteResultToXML())
				{
					throw new CandidateProcessException(
							"Item / Response are mis-matched:<br>\n"
									+ "\tItem Component ID = "
									+ ibtItem.getComponentId()
									+ "<br>\n"
									+ "\tResponse Component ID = "
									+ ((GenericItemResponse) response)
											.getComponentID() + "<br>\n"
									+ "\tResponse = \"" + response + "\"");
				}
			}
			ld.setCompDesc("Generic Item Response: "
					+ ((GenericItemResponse) response).getDescription());
		} else if (response instanceof EssayItemResponse)
		{
			ibtItem.setResponse(response);
			ld.setCompDesc("Essay Item Response: "
					+ response.getDescription());
		} else
		// speech capture responses are only logged
		{
			ld.setCompDesc("Speech Capture Item Response");
		}

		// Mismatched and speech capture responses still reach this line, so the event log records
		// them even though the item is unchanged.
		getTestStateProcess().getCandidateManager().getEventLog()
				.addEventLogQueue(ld);

	}
}
