package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 *
 * This is the response handler class.
 * The response handler optimally interacts with the draw class by means of interfaces.
 * It provides an response panel of the type JPanel and hence owns the panel, but does
 * not have the force to carry out operations.
 *
 * </pre>
 *
 *
 */
public class MultipleNumericRespHandler extends BaseRespHandler {
    private static final Logger logger = LoggerFactory.getLogger(MultipleNumericRespHandler.class);

    /**
     * Constructs an MultipleNumericRespHandler with item info data object.
     * @param itemInfoData
     */
    public MultipleNumericRespHandler(org.synorel.iset.instructionset.ItemInfoData itemInfoData) {
        super(itemInfoData);
    }
    /**
     * Provides an ItemResponseAreaDraw
     * @return the Item Response area draw object.
     */
    @Override
    public ItemDrawPanel getRespPane() {

        // A new draw area is built and registered on every call, replacing any earlier one.
        MultipleNumericRespDraw respPaneDraw = new MultipleNumericRespDraw(this);

        setRespAreaDraw(respPaneDraw);

        return respPaneDraw;
    }

    /**
     * If the Response changes for an entity, based on user interaction the object is modified and passed onto this class to notify the
     * change.
     *
     * @param userResponse
     *            User Response
     */
    @Override
    public void userResponseChanged(Object userResponse) {
        // no modifications are allowed to a response since it is locked
        if (isResponseLocked())
            return;

        Object[] respObj = (Object[]) userResponse;

        // Element 0 of the array is the zero-based field index and element 1 is the field text, as
        // sent by NumericEntryDraw.dataModified.
        int responseIdentifier = ((Integer) respObj[0]).intValue();

        String response = (String) respObj[1];

        Vector responseListeners = getSetResponseListeners();

        boolean isEmpty = false;
        GenericItemResponse itemResponse = (GenericItemResponse) getCandidateResponse();
        // Missing slots are padded up to one per registered field, so setting index j never goes
        // out of range.
        for (int j = 0; j < responseListeners.size(); j++) {
            if(!(itemResponse.isValidResponseIndex(j))) { // if the response object is empty
                itemResponse.addResponse(""); // add the first response element
            }
            itemResponse.setSummative(true);
            if (responseIdentifier == j) {
                itemResponse.setResponse(responseIdentifier, response); // responseIdentifier is also the index of ItemResponse
            } else if (itemResponse.getResponse(j) == "") {
                itemResponse.setResponse(j, "");
            }
        }
        // After this loop, isEmpty is true only if every field is blank after trimming; one
        // non-blank field makes it false.
        for (int j = 0; j < responseListeners.size(); j++) {
            if (itemResponse.getResponse(j).toString().trim().equals("")) {
                isEmpty = true;
            } else {
                isEmpty = false;
                break;
            }
        }

        // Set listeners see the padded response before it is cleared, while response listeners see
        // it after.
        notifySetListeners(itemResponse);
        if (isEmpty) {
            // all text fields are blank: clear the response
            itemResponse.removeAllResponses();
        }

        notifyResponseListeners(itemResponse);
        for (int i = 0; i < (itemResponse).getResponseCount(); i++) {
            String responseVal = itemResponse.getResponse(i);
            System.err.println("==================Multiple Numeric Println getResponse \t" + responseVal);

        }
    }

    /**
     * clears user responses.
     */
    public void clearResponses() {
        Vector responseListeners = getSetResponseListeners();
        // A fresh response is built rather than reusing the candidate, so every field is sent an
        // empty response.
        GenericItemResponse itemResponse = new GenericItemResponse(getItemInfoData().getResponseClass(), getItemInfoData().getResponseType(), false);
        for (int j = 0; j < responseListeners.size(); j++) {
            if(!(itemResponse.isValidResponseIndex(j))) { // if the response object is empty
                itemResponse.removeAllResponses();
            }
        }
        notifySetListeners(itemResponse);
    }

    /**
     * @param getEntireInteractionState
     * @return always null
     */
    public ItemDrawPanel getRespPane(boolean getEntireInteractionState) {
        return null;
    }

    /**
     * If the Response changes for an entity, based on user interaction the object is modified and passed onto this class to notify the
     * change.
     *
     * @param userResponse
     *            User Response
     * @param partID
     *            id of the object that was changed
     * @param xmlObjectOrdinal
     *            ordinal position of the xml object
     */
    @Override
    public void userResponseChanged(Object userResponse, String partID, int xmlObjectOrdinal) {
        logger.info("User Response changed in MultipleNumericRespHandler");
        boolean isEmpty = false;

        // no modifications are allowed to a response since it is locked
        if (isResponseLocked())
            return;

        Object[] respObj = (Object[]) userResponse;

        // The index is zero-based; NumericEntryDraw sends its numeric ID minus one.
        int responseIdentifier = ((Integer) respObj[0]).intValue();

        String response = (String) respObj[1];

        Vector responseListeners = getSetResponseListeners();

        GenericItemResponse itemResponse = (GenericItemResponse) getCandidateResponse();
        for (int j = 0; j < responseListeners.size(); j++) {
            if(!(itemResponse.isValidResponseIndex(j))) { // if the response object is empty
                itemResponse.addResponse(""); // add the first response element
            }
            itemResponse.setSummative(true);

            if (responseIdentifier == j) {
                itemResponse.setResponse(responseIdentifier, response); // responseIdentifier is also the index of ItemResponse
            } else if (itemResponse.getResponse(j) == "") {
                itemResponse.setResponse(j, "");
            }

        }
        for (int j = 0; j < responseListeners.size(); j++) {
            if (itemResponse.getResponse(j).toString().trim().equals("")) {
                isEmpty = true;
            } else {
                isEmpty = false;
                break;
            }
        }

        // Same order as the single-argument form: set listeners get the full response, and
        // response listeners get it after any clearing.
        notifySetListeners(itemResponse);
        if (isEmpty) {
            // all text fields are blank: clear the response
            itemResponse.removeAllResponses();
        }

        notifyResponseListeners(itemResponse);
    }

    @Override
    public ItemDrawPanel getRespPane(String partID) {

        MultipleNumericRespDraw respPaneDraw = new MultipleNumericRespDraw(this, partID);

        setRespAreaDraw(respPaneDraw);

        return respPaneDraw;
    }

}
