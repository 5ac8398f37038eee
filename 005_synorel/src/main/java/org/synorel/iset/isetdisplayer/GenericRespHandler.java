/*
 * Handles responses for generic items, keeping a GenericItemResponse that is rebuilt from each
 * user change. It lazily creates and returns an InteractiveWithResponseDraw as the response area.
 * userResponseChanged turns a single value or an array into string responses. It then notifies
 * both the response listeners and the set listeners, while clearResponses pushes a fresh empty
 * response to the set listeners only.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BaseRespHandler for the GenericItemResponse. It uses the
 * InteractiveWithResponseDraw as the response area.
 */
public class GenericRespHandler extends BaseRespHandler {
	
	private GenericItemResponse response;
	// SL4J logger 
	private static final Logger logger = LoggerFactory.getLogger(GenericRespHandler.class); 

	/**
	 * The candidate response is marked sorted; userResponseChanged marks the current response
	 * unsorted for array input.
	 */
	public GenericRespHandler(ItemInfoData itemInfoData) {
		super(itemInfoData);
		
		((GenericItemResponse) getCandidateResponse()).setSorted(true);
	}

	/**
	 * This variant never builds a pane and always returns null.
	 */
	@Override
	public ItemDrawPanel getRespPane(boolean withResourcePool) {
		return null;
	}

	@Override
	public ItemDrawPanel getRespPane() {

		// The response area is created only for interactive items; otherwise whatever is already
		// stored, possibly null, is returned.
		boolean bInteractive = false;
		if ((getItemInfoData() != null) && (getItemInfoData().isbInteractive()))
		    bInteractive = true;
		
		ItemDrawPanel responsePane = null;
		
		// this will be used for the interactive 
		if (bInteractive) {
			if (getRespAreaDraw() == null) 
				setRespAreaDraw(new InteractiveWithResponseDraw(this));
		}
		
		return getRespAreaDraw();
	}

	public boolean isSingleSelection() {
		// Response class 1 is treated as single selection.
		return (getItemInfoData().getResponseClass() == 1);
	}

	@Override
	public void userResponseChanged(Object userResponse) {
		logger.info(" userResponse = " + userResponse);
		GenericItemResponse currentResp = (GenericItemResponse) getCurrentResponse();
		// Earlier responses are dropped first, so each change fully replaces the stored answers.
		currentResp.removeAllResponses();

		// the response is not sorted since it can be ambiguous which response has been selected
		if (userResponse != null && userResponse instanceof Object[]) {
			currentResp.setSorted(false);
			Object aObjects[] = (Object[])userResponse;
			logger.info(" Num of Responses: " +aObjects.length);
			for(int i=0 ; i < aObjects.length ; i++) {
				logger.info(i + " : " + aObjects[i]);

				// Null elements stay null, so ["A", null] stores "A" and null as two responses.
				currentResp.addResponse( aObjects[i] == null ? null : aObjects[i].toString());
			}
		}
		else {
			currentResp.addResponse(userResponse == null ? null :userResponse.toString());
		}
		
		// notify the response change                     
		notifyResponseListeners(currentResp);
		notifySetListeners(currentResp);
	}

	/** Clears the responses by notifying the set listeners with an empty response. 
	 * 
	 */
	@Override
	public void clearResponses() {
		
		logger.info("*** ENTERED clearResponse() in MultiChoiceRespHandler for review mode***");
		
		// A new response with the item's class and type is sent, so no current answers carry over.
		GenericItemResponse genericResponse = new GenericItemResponse(getItemInfoData().getResponseClass(), getItemInfoData().getResponseType(), false);
		
		logger.info("*** In clearResponse() in MultiChoiceRespHandler for review mode***:" + genericResponse);
					
		notifySetListeners(genericResponse);
		
	}

	/** 
	 *  Get the stored Response
	 */
	public GenericItemResponse getResponse() {
		return response;
	}

	@Override
	public void userResponseChanged(Object RespObj, String iid, int i) {}

	@Override
	public ItemDrawPanel getRespPane(String iid) {
		ItemDrawPanel responsePane = null;
		
		// Created once; the iid from later calls is ignored after the area exists, and no
		// interactive check is made here.
		if (getRespAreaDraw() == null) 
			setRespAreaDraw(new InteractiveWithResponseDraw(this, iid));
		
		return getRespAreaDraw();
	}
}
