/*
 * Applies a candidate's item response to the current item. The response arrives as bytes and is
 * turned back into an ItemResponse. In XML-result mode, essay text is cleaned of a configured
 * pattern and serialized back into the instruction. The command then checks that the response
 * belongs to the current item, stores generic and essay responses on that item, and queues an
 * event log entry describing the response.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetItemResponseCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 9104414452635462588L;

	private final static Logger Log = LoggerFactory.getLogger(SetItemResponseCommand.class);


	public SetItemResponseCommand(SetItemResponse instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetItemResponse setItemResponse = (SetItemResponse)getInstruction();
		// The cast assumes the bytes hold an ItemResponse; any other content fails here.
		ItemResponse itemResponse = 
			(ItemResponse)ServerUtility.convertByteToObject(setItemResponse.getResponse());
		
		// remove invalid character for essay item response
		String invalidChar = ServerProperties.getEssayInvalidChar();
		
		// Cleanup runs only in XML-result mode, only for essays, and only when the configured
		// value is not blank.
		if (getTestStateProcess().getCandidateManager().isWriteResultToXML() 
			&& itemResponse instanceof EssayItemResponse
			&& invalidChar != null && !invalidChar.trim().isEmpty())
		{
			EssayItemResponse essayResponse = (EssayItemResponse)itemResponse;
			// replaceAll treats the trimmed setting as a regular expression and removes every
			// match. For example, a setting of " [#] " strips every '#' from the text.
			essayResponse.setCompleteText(essayResponse.getCompleteText().replaceAll(invalidChar.trim(), ""));
			// The cleaned essay is written back into the instruction, so later readers of the
			// instruction get the cleaned text.
			byte[] bytes = ServerUtility.convertObjectToByte(essayResponse);
			setItemResponse.setResponse(bytes);
		}
		
		
		
		// check that the response belongs to the current item
		
		String compId = itemResponse.getComponentID();
		Item currItem = getTestStateProcess().getTestState().getCurrentItem();
		
		// this log goes into the event log queue
		LogData logData = getTestStateProcess().createLogData(getInstruction());
		logData.setCompId(currItem.getComponentId());// set comp id with item id
		logData.setEventType("97");
		logData.setEventStatus("11");
		
		// The mismatch check applies only in XML-result mode and only to response IDs exactly 23
		// characters long; a null ID or one of any other length is accepted without comparison.
		if (getTestStateProcess().getCandidateManager().isWriteResultToXML()
				&& compId != null
				&& compId.length() == 23
				&& !currItem.getComponentId().equals(compId)) {

			// Throwing here stops the command before the response is stored or the log entry is
			// queued.
			throw new CandidateProcessException("TSO Item / Response are mis-matched:"
				+ "<br>\n\tItem Component ID = " + currItem.getComponentId()
				+ "<br>\n\tResponse Component ID = " + itemResponse.getComponentID()
				+ "<br>\n\tResponse = \"" + itemResponse + "\"");
		}
		
		
        // Generic and essay responses are set on the item. Any other type, described as speech
        // capture, leaves the item unchanged and is only logged.
        if(itemResponse instanceof GenericItemResponse)
        {
        	GenericItemResponse response = (GenericItemResponse)itemResponse;
        	currItem.setResponse(response);	
        	logData.setCompDesc("Generic Item Response: " + response.getDescription());
        }	
        else if (itemResponse instanceof EssayItemResponse)
        {
        	currItem.setResponse(itemResponse);
        	logData.setCompDesc("Essay Item Response: " + itemResponse.getDescription());
        }
        else
        {
        	logData.setCompDesc("Speech Capture Item Response");
        }
        
		getTestStateProcess().getCandidateManager().getEventLog().addEventLogQueue(logData);
	}
}
