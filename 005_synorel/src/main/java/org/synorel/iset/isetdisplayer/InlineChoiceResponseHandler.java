/*
 * Turns inline choice clicks into a response with one string entry per choice column, and picks
 * the draw area for the item. Each click arrives as an int array {column index, numeric choice
 * ID}. The response is padded to the column count that InlineChoiceListDraw sets, the entry
 * toggles between the ID and "0", and an all-"0" response is emptied. Listeners are then notified:
 * the overloads without a doNotDeselect flag notify both response and set listeners, while the
 * flagged ones notify only response listeners.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InlineChoiceResponseHandler extends BaseRespHandler {
	/**
	 * Number of choice columns, set by InlineChoiceListDraw; while it is 0 no padding happens, and
	 * the click index must already lie within the response.
	 */
	private int choiceCount;
    private static final Logger logger =
        LoggerFactory.getLogger(InlineChoiceResponseHandler.class);

	public InlineChoiceResponseHandler(ItemInfoData itemInfoData){
		super(itemInfoData);
	}
	/**
	 * Interactive items get an InteractiveWithResponseDraw and all others an InlineChoiceRespDraw
	 * without a part id; missing item info counts as not interactive.
	 */
	public ItemDrawPanel getRespPane()
	{
		ItemRespAreaDraw respPane;
		boolean interactive = false;
		if(getItemInfoData() != null)
			interactive = getItemInfoData().isbInteractive();
		if (interactive)
		{
			// Interactive Draw
			InteractiveWithResponseDraw interactivePanel = null;
			interactivePanel = new InteractiveWithResponseDraw(this);
			setRespAreaDraw(interactivePanel);
			respPane = interactivePanel;
		}
		else
		{	
		    respPane = 
		    	new InlineChoiceRespDraw(this);
		    setRespAreaDraw(respPane);
		}
	    return respPane;

	}
	public void userResponseChanged(Object userResponseData)
	{	
		
		if(isResponseLocked())
			return;
		
		int resp[] = (int[])userResponseData;
		int index = resp[0]; 
		int choiceid = resp[1];
		GenericItemResponse candResponse = 
			  ((GenericItemResponse)getCandidateResponse());
		// Example with a choice count of 3 and an empty response: padding gives ["0","0","0"], and
		// a click {1, 7} then gives ["0","7","0"].
		if(candResponse.getResponseCount() < getChoiceCount()){
			int pad = candResponse.getResponseCount();
			for(int i = 0; i < getChoiceCount() - pad; i++){
				candResponse.addResponse("0");
			}
		}
		// Clicking the ID already chosen deselects it by writing "0"; any other ID replaces the
		// previous choice for that column. Repeating {1, 7} restores all "0" entries.
		if(Integer.parseInt(candResponse.getResponse(index)) == choiceid){
			candResponse.setResponse(index, "0");
		}else{
			candResponse.setResponse(index, String.valueOf(choiceid));
		}
		//check to see if all the responses are 0
		int numZeroResp = 0; 
		for(int i=0; i < candResponse.getResponseCount(); i++){
			if(candResponse.getResponse(i).equals("0"))
				numZeroResp++;
		}
		// A response made only of "0" entries is emptied, so having no selection is reported as a
		// response with no entries.
		if(numZeroResp == candResponse.getResponseCount())
			candResponse.removeAllResponses();

			
		notifyResponseListeners(candResponse);
		notifySetListeners(candResponse);
	}
	public int getChoiceCount() {
		return choiceCount;
	}
	public void setChoiceCount(int choiceCount) {
		this.choiceCount = choiceCount;
	}
	
	/**
	 * Sends a fresh empty response, built from the item's response class and type, to set
	 * listeners only, and leaves the candidate response as it is.
	 */
	public void clearResponses()
	{
		
        logger.info("*** ENTERED clearResponse() in InlineChoiceResponseHandler for review mode***");

		GenericItemResponse itemResponse =
		    new GenericItemResponse(  getItemInfoData().getResponseClass(), getItemInfoData().getResponseType(), false);
        logger.info("*** In clearResponse() in InlineChoiceResponseHandler for review mode***:"+itemResponse);

		notifySetListeners(itemResponse);
	}	
	public ItemDrawPanel getRespPane(boolean addGenericResponse) {
		return null;
	}
	/**
	 * Applies the same padding, toggling and emptying steps as the single-argument form, and
	 * notifies both kinds of listener.
	 */
	public void userResponseChanged(Object userResponseData, String partId, int count) {
		if(isResponseLocked())
			return;
		
		int resp[] = (int[])userResponseData;
		int index = resp[0]; 
		int choiceid = resp[1];
		GenericItemResponse candResponse = 
			  ((GenericItemResponse)getCandidateResponse());
		if(candResponse.getResponseCount() < getChoiceCount()){
			int pad = candResponse.getResponseCount();
			for(int i = 0; i < getChoiceCount() - pad; i++){
				candResponse.addResponse("0");
			}
		}
		if(Integer.parseInt(candResponse.getResponse(index)) == choiceid)
		{
			candResponse.setResponse(index, "0");
		}
		else
		{
			candResponse.setResponse(index, String.valueOf(choiceid));
		}
		//check to see if all the responses are 0
		int numZeroResp = 0; 
		for(int i=0; i < candResponse.getResponseCount(); i++){
			if(candResponse.getResponse(i).equals("0"))
				numZeroResp++;
		}
		if(numZeroResp == candResponse.getResponseCount())
			candResponse.removeAllResponses();

			
		notifyResponseListeners(candResponse);
		notifySetListeners(candResponse);
	}
	/**
	 * Builds a part-specific InlineChoiceRespDraw, whose list registers under that part id, and
	 * records it as the response area.
	 */
	public ItemDrawPanel getRespPane(String partId) 
	{
		InlineChoiceRespDraw inlineChoiceRespDraw = new InlineChoiceRespDraw(this, partId);
	    setRespAreaDraw(inlineChoiceRespDraw);
	    return inlineChoiceRespDraw;
	}
	/**
	 * Summative items are marked summative and padded with empty strings instead of "0", and an
	 * empty entry compares as 0. An empty entry is not "0", so the response is emptied only when
	 * no padding is left: ["5",""] clicked again with {0,5} becomes ["0",""] and is kept.
	 */
	public void userResponseChanged(Object userResponseData, String partId,	int count, boolean doNotDeselect) 
	{
		if(isResponseLocked())
			return;
		
		int resp[] = (int[])userResponseData;
		int index = resp[0]; 
		int choiceid = resp[1];
		GenericItemResponse candResponse = 
			  ((GenericItemResponse)getCandidateResponse());
		if(getItemInfoData().isSummativeItem())
		{
			candResponse.setSummative(true);
			if(candResponse.getResponseCount() < getChoiceCount())
			{
				int pad = candResponse.getResponseCount();
				for(int i = 0; i < getChoiceCount() - pad; i++)
				{
					candResponse.addResponse("");
				}
			}
		}
		else
		{
			System.err.println(":::Resp count is "+candResponse.getResponseCount()+"::"+getChoiceCount());
			if(candResponse.getResponseCount() < getChoiceCount())
			{
				int pad = candResponse.getResponseCount();
				for(int i = 0; i < getChoiceCount() - pad; i++)
				{
					if(getItemInfoData().isSummativeItem())
						candResponse.addResponse(""); 
					else
						candResponse.addResponse("0");
		
				}
			}			
		}
		String res = candResponse.getResponse(index);
		if(res.equals(""))
			res = "0";
		
		if(Integer.parseInt(res) == choiceid)
		{
			candResponse.setResponse(index, "0");
		}
		else
		{
			candResponse.setResponse(index, String.valueOf(choiceid));
		}

		//check to see if all the responses are 0
		int numZeroResp = 0; 
		for(int i=0; i < candResponse.getResponseCount(); i++)
		{
			if(candResponse.getResponse(i).equals("0"))
				numZeroResp++;
		}
		if(numZeroResp == candResponse.getResponseCount())
			candResponse.removeAllResponses();

			
		notifyResponseListeners(candResponse);
	}
	/**
	 * Same steps as the four-argument form, without a part id or count.
	 */
	public void userResponseChanged(Object userResponseData,
			boolean doNotDeselect) {
		if(isResponseLocked())
			return;
		
		int resp[] = (int[])userResponseData;
		int index = resp[0]; 
		int choiceid = resp[1];
		GenericItemResponse candResponse = 
			  ((GenericItemResponse)getCandidateResponse());
		if(getItemInfoData().isSummativeItem())
		{
			candResponse.setSummative(true);
			if(candResponse.getResponseCount() < getChoiceCount())
			{
				int pad = candResponse.getResponseCount();
				for(int i = 0; i < getChoiceCount() - pad; i++)
				{
					candResponse.addResponse("");
				}
			}
		}
		else
		{
			if(candResponse.getResponseCount() < getChoiceCount())
			{
				int pad = candResponse.getResponseCount();
				for(int i = 0; i < getChoiceCount() - pad; i++)
				{
					if(getItemInfoData().isSummativeItem())
						candResponse.addResponse(""); 
					else
						candResponse.addResponse("0");
		
				}
			}			
		}
		String res = candResponse.getResponse(index);
		if(res.equals(""))
			res = "0";
		
		if(Integer.parseInt(res) == choiceid)
		{
			candResponse.setResponse(index, "0");
		}
		else
		{
			candResponse.setResponse(index, String.valueOf(choiceid));
		}

		//check to see if all the responses are 0
		int numZeroResp = 0; 
		for(int i=0; i < candResponse.getResponseCount(); i++)
		{
			if(candResponse.getResponse(i).equals("0"))
				numZeroResp++;
		}
		if(numZeroResp == candResponse.getResponseCount())
			candResponse.removeAllResponses();

			
		notifyResponseListeners(candResponse);
	}
}
