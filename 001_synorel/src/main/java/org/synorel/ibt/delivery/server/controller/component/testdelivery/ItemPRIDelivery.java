/*
 * Item delivery built on ItemTELDelivery. For items with attribute "PRXBIQ", it rewrites each
 * response to three digits with leading zeros and stores it back through saveResponse. Items also
 * marked "MORERACE" map "11" to "12". Items marked "RESPCODE" map 2 to 3, 3 to 4, 4 to 5 and 5 to
 * 2, before padding. The rewrite only happens when the item response is a GenericItemResponse.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;

public class ItemPRIDelivery extends ItemTELDelivery {

  private static final long serialVersionUID = -1595248497646611094L;

  @Override
  protected void processSetItemResponse(ServerInstruction inst) {
    String resp;

    super.processSetItemResponse(inst);
    ItemData itemData = (ItemData) super.getCompData();
 
    // pad all responses with leading zeros to make them 3 digits
    if (itemData.isContainAttribute("PRXBIQ")) {
       // The loop bound is re-read each pass. Each pass clears and re-saves the response data, so
       // later passes see whatever saveResponse produced.
       for (int i=0; i<itemData.getItemRespData().size(); i++) {
          // The response at index i is read before rewriting; for example "7" is stored as "007",
          // and under MORERACE "11" becomes "012".
          resp = itemData.getItemRespData().get(i).getRespData();
          if (itemData.isContainAttribute("MORERACE")) {
             ItemResponse itemResponse = itemData.getItemResponse();
             if (itemResponse instanceof GenericItemResponse) {
                // Calling equals on resp assumes the stored response string is not null.
                if (resp.equals("11")) {
                  resp = "12";
                }
                 ((GenericItemResponse) itemResponse).setResponse(i, addPrefix(resp));
                // Save the updated item response.
                itemData.clearItemRespData();
                saveResponse(null, 0, (GenericItemResponse) itemResponse);
             }
          }
          else if (itemData.isContainAttribute("RESPCODE")) {
             ItemResponse itemResponse = itemData.getItemResponse();
             if (itemResponse instanceof GenericItemResponse) {
                // The else-if chain maps each value once, so "2" becomes "3" and does not go on to
                // "4", while "5" wraps to "2", giving "002" after padding.
                if (resp.equals("2")) {
                  resp = "3";
                }
                else if (resp.equals("3")) {
                  resp = "4";
                }
                else if (resp.equals("4")) {
                  resp = "5";
                } 
                else if (resp.equals("5")) {
                  resp = "2";
                } 
                 ((GenericItemResponse) itemResponse).setResponse(i, addPrefix(resp));
                // Save the updated item response.
                itemData.clearItemRespData();
                saveResponse(null, 0, (GenericItemResponse) itemResponse);            
             }
          }
          else {
             ItemResponse itemResponse = itemData.getItemResponse();
             if (itemResponse instanceof GenericItemResponse) {
                 ((GenericItemResponse) itemResponse).setResponse(i, addPrefix(resp));
                // Save the updated item response.
                itemData.clearItemRespData();
                saveResponse(null, 0, (GenericItemResponse) itemResponse);
             }
          }
       }
    }
  }

  /**
   * Left-pads to three characters: one character gets "00" and two get "0". Null returns null, and
   * any other length comes back as is, so "1234" is not cut.
   */
  private String addPrefix(String s) {
     if (s == null) return null;
     switch (s.length()) {
       case 1: return "00" + s;
       case 2: return "0" + s;
       default: return s;
     }
  }
}
