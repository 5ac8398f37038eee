package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

/**
 * This class is the responsible for keeping track of user responses for the
 * histogram item.
 */

public class HistogramChoiceRespHandler extends BaseRespHandler {

    /**
     * Number of bars, i.e. how many response slots setNoOfResponses created.
     */
    private int responseCount;

    public HistogramChoiceRespHandler(ItemInfoData info) {
        super(info);
    }

    public ItemDrawPanel getRespPane() {
        HistogramChoiceListRespDraw retPane = new HistogramChoiceListRespDraw(this);
        setRespAreaDraw(retPane);

        return retPane;
    }

    /**
     * method to set the number of responses this handler should be
     * awaiting
     *
     * @param responses int - the number of responses this handler should be
     *                      expecting
     */
    public void setNoOfResponses(int responses) {
        // Create the response as many times as valueCount in the candidate response object
        GenericItemResponse candidateResp = (GenericItemResponse)getCandidateResponse();
        // Existing responses are cleared first so repeated calls leave exactly the given number of
        // slots, each starting at "0".
        candidateResp.removeAllResponses();
        this.responseCount = responses;
        for(int nCount = 0; nCount < this.responseCount; nCount++) {
            candidateResp.addResponse("0");
        }
    }

    /**
     * method to set the initial value
     *
     */
    public void setInitialBarValue(int barNumber, int value) {
        GenericItemResponse candidateResp = (GenericItemResponse)getCandidateResponse();
        // barNumber indexes the slots created by setNoOfResponses; it must be below that count.
        candidateResp.setResponse(barNumber, String.valueOf(value));
    }

    public void userResponseChanged(Object newResponse) {
        GenericItemResponse candidateResp = (GenericItemResponse)getCandidateResponse();
        int[] intArray = new int[2];
        // The new response must be an int array of at least two entries: bar index, then the value
        // for that bar.
        intArray = (int[])newResponse;
        //intArray[0] - which bar
        //intArray[1] - what value to set on that bar
        candidateResp.setResponse(intArray[0], String.valueOf(intArray[1]));

        // For summative items every bar still at "0" is rewritten as "", which also turns bars the
        // user has not touched into empty responses.
        if(getItemInfoData().isSummativeItem()) {
            candidateResp.setSummative(true);
	        // set the non-valid response to "" since zeros in the histogram item is a valid answer.
	        for(int nCount = 0; nCount < candidateResp.getResponseCount(); nCount++) {
	            if(candidateResp.getResponse(nCount).equals("0")){
	                candidateResp.setResponse(nCount, "");
	            }
	        }
        }

        // notify related classes about the response changes
        notifyResponseListeners(candidateResp);
        notifySetListeners(candidateResp);
    }

    public void clearResponses() {
        // A fresh empty response is sent to the set listeners; the candidate response held by this
        // handler is reset so every bar slot starts at "0" again.
        setNoOfResponses(this.responseCount);
        GenericItemResponse clearedResp = new GenericItemResponse(getItemInfoData().getResponseClass(), getItemInfoData().getResponseType(), false);
        notifySetListeners(clearedResp);
    }

    /**
     * override a parent's method which returns null because we do not support
     * a single name response
     *
     * @param singleResp boolean - ignored
     * @return null since the new response handler class doesn't support a
     * single response at a time
     */
    public ItemDrawPanel getRespPane(boolean singleResp) {
        // Single response panes are not supported; callers get null.
        return null;
    }

    /**
     * method to create the indicated response
     *
     * @param newResponse java.lang.Object - the new response value
     * @param respName    java.lang.String - the name of the response to set
     * @param index       int - the index of the response
     */
    public void userResponseChanged(Object newResponse, String respName, int index) {
        // Same handling as the single-argument version; respName and index are ignored.
        GenericItemResponse candidateResp = (GenericItemResponse)getCandidateResponse();
        int[] intArray = new int[2];
        intArray = (int[])newResponse;
        //intArray[0] - which bar
        //intArray[1] - what value to set on that bar
        candidateResp.setResponse(intArray[0], String.valueOf(intArray[1]));

        if(getItemInfoData().isSummativeItem()) {
            candidateResp.setSummative(true);
	        // set the non-valid response to "" since zeros in the histogram item is a valid answer.
	        for(int nCount = 0; nCount < candidateResp.getResponseCount(); nCount++) {
	            if(candidateResp.getResponse(nCount).equals("0")){
	                candidateResp.setResponse(nCount, "");
	            }
	        }
        }

        // notify related classes about the response changes
        notifyResponseListeners(candidateResp);
        notifySetListeners(candidateResp);
    }

    /**
     * This method will get a Response pane for a named response.
     *
     * @param responseName the name of the response for which we need the pane
     * @return ItemDrawingPanel containing an item of this question type
     * @see ItemDrawPanel
     */
    public ItemDrawPanel getRespPane(java.lang.String responseName) {
        HistogramChoiceListRespDraw retPane = new HistogramChoiceListRespDraw(this, responseName);
        setRespAreaDraw(retPane);
        return retPane;
    }
}
