package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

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
public class NumericRespHandler extends BaseRespHandler {
   /**
    * Constructs an NumericRespHandler with item info data object.
    * @param itemInfoData
    */
   public NumericRespHandler(org.synorel.iset.instructionset.ItemInfoData itemInfoData) {
      super(itemInfoData);
   }

   /**
    * Provides an ItemResponseAreaDraw
    * @return the Item Response area draw object.
    */
   public ItemDrawPanel getRespPane() {

      NumericRespDraw respPaneDraw = new NumericRespDraw(this);

      setRespAreaDraw(respPaneDraw);

      return respPaneDraw;
   }

   /**
    * If the Response changes for an entity, based on user interaction the object is modified and passed onto this class
    * to notify the change.
    *
    * @param userResponse
    *                  User Response
    */
   public void userResponseChanged(Object userResponse) {
      // no modifications are allowed to a response since it is locked
      if (isResponseLocked())
         return;

      Object[] respObj = (Object[]) userResponse;

      int responseIdentifier = ((Integer) respObj[0]).intValue();

      String response = (String) respObj[1];

      Vector responseListeners = getSetResponseListeners();

      GenericItemResponse itemResponse = (GenericItemResponse) getCandidateResponse();
      for (int j = 0; j < responseListeners.size(); j++) {
         if(!(itemResponse.isValidResponseIndex(j))) { // if the response object is empty
            itemResponse.addResponse(""); // add the first response element
         }
      }

      // Unlike the multiple numeric handler, the response is stored even when every field is
      // blank, and response listeners are notified before set listeners.
      itemResponse.setResponse(responseIdentifier, response); // responseIdentifier is also the index of ItemResponse
      notifyResponseListeners(itemResponse);

      notifySetListeners(itemResponse);

   }

   /**
    * clears user responses.
    */
   public void clearResponses() {
      Vector responseListeners = getSetResponseListeners();
      // Padding the fresh response with empty strings gives every registered field an empty slot.
      GenericItemResponse itemResponse = new GenericItemResponse(getItemInfoData().getResponseClass(), getItemInfoData().getResponseType(), false);
      for (int j = 0; j < responseListeners.size(); j++) {
         if(!(itemResponse.isValidResponseIndex(j))) { // if the response object is empty
            itemResponse.addResponse(""); // add the first response element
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
    * If the Response changes for an entity, based on user interaction the object is modified and passed onto this class
    * to notify the change.
    *
    * @param userResponse
    *                  User Response
    * @param partID
    *                  id of the object that was changed
    * @param xmlObjectOrdinal
    *                   ordinal position of the xml object
    */
   public void userResponseChanged(Object userResponse, String partID, int xmlObjectOrdinal) {
      // no modifications are allowed to a response since it is locked
      if (isResponseLocked())
         return;

      Object[] respObj = (Object[]) userResponse;

      int responseIdentifier = ((Integer) respObj[0]).intValue();

      String response = (String) respObj[1];

      Vector responseListeners = getSetResponseListeners();

      GenericItemResponse itemResponse = (GenericItemResponse) getCandidateResponse();
      for (int j = 0; j < responseListeners.size(); j++) {
         if(!(itemResponse.isValidResponseIndex(j))) { // if the response object is empty
            itemResponse.addResponse(""); // add the first response element
         }
      }

      itemResponse.setResponse(responseIdentifier, response); // responseIdentifier is also the index of ItemResponse
      notifyResponseListeners(itemResponse);

      notifySetListeners(itemResponse);
   }

   @Override
   public ItemDrawPanel getRespPane(String partID) {

      // Each call builds and registers a new draw area for the given part.
      NumericRespDraw respPaneDraw = new NumericRespDraw(this, partID);

      setRespAreaDraw(respPaneDraw);

      return respPaneDraw;
   }

}
