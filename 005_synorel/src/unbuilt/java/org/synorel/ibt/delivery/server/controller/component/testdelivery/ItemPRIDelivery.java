/*
 * Item delivery that, after the inherited response handling, rewrites the saved responses of items
 * tagged PRXBIQ. For each saved response it derives a post-hoc code, remapped for MORERACE items,
 * recoded for RESPCODE items and unchanged otherwise. It zero-pads that code to three characters,
 * writes it into the same slot of the item's GenericItemResponse, then clears the stored response
 * data and saves the updated response again. Items whose response is not a GenericItemResponse are
 * left as they are.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;

public class ItemPRIDelivery extends ItemTELDelivery {

    private static final long serialVersionUID = -1595248497646611094L;
    
	public ItemPRIDelivery() {
		super();
		
	}
	
    /**
     * Set item side effects
     */
    @Override
    protected void processSetItemResponse(ServerInstruction instruction) {

        // Runs first; the loop below reads the response data this call leaves behind.
        super.processSetItemResponse(instruction);
        
        String postHocResponse = null;
        GenericItemResponse gir = null;
        ItemData itemData = (ItemData)super.getCompData();
        
        // only items with "PRXBIQ" attribute should be processed
        if (itemData.isContainAttribute("PRXBIQ")) {
        
            // The bound is re-read on every pass, after the previous pass has cleared and re-saved
            // the response data.
            for (int i=0; i< itemData.getItemRespData().size(); i++) {
                postHocResponse = ((ItemResponseData)itemData.getItemRespData().get(i)).getRespData();
        
                // set the post-hoc response for MORERACE field
                if (itemData.isContainAttribute("MORERACE")) {
                    ItemResponse ir = (ItemResponse)itemData.getItemResponse();
                    if (ir instanceof GenericItemResponse) {
                        gir = (GenericItemResponse)ir;
                        // Example: "11" becomes "12" and is stored as "012"; any other value is
                        // only padded.
                        if (postHocResponse.equals("11"))
                            postHocResponse="12";
                        gir.setResponse(i, padResponse(postHocResponse));
                        // clear item response state to update the response
                        itemData.clearItemRespData();
                        saveResponse(null, 0, gir);
                    }
                }
                else {
                    if (itemData.isContainAttribute("RESPCODE")) {
                        ItemResponse ir = (ItemResponse)itemData.getItemResponse();
                        if (ir instanceof GenericItemResponse) {
                            // The else-if chain applies one step only: "2" ends as "3" (stored
                            // "003") rather than carrying on to "4", "5" wraps to "2", and values
                            // outside 2 to 5 pass through.
                            gir = (GenericItemResponse)ir;
                            // recode the response: 2->3, 3->4, 4->5, 5->2
                            if (postHocResponse.equals("2"))
                                postHocResponse="3";
                            else if (postHocResponse.equals("3"))
                                postHocResponse="4";
                            else if (postHocResponse.equals("4"))
                                postHocResponse="5";
                            else if (postHocResponse.equals("5"))
                                postHocResponse="2";
                            gir.setResponse(i, padResponse(postHocResponse));
                            // clear item response state to update the response
                            itemData.clearItemRespData();
                            saveResponse(null, 0, gir);
                        }
                    }
                    else {
                        // update the response without recoding
                        ItemResponse ir = (ItemResponse)itemData.getItemResponse();
                        if (ir instanceof GenericItemResponse) {
                            gir = (GenericItemResponse)ir;
                            // Other PRXBIQ items keep their value; for example, "7" is stored as
                            // "007".
                            gir.setResponse(i, padResponse(postHocResponse));
                            // clear item response state to update the response
                            itemData.clearItemRespData();
                            saveResponse(null, 0, gir);
                        }
                    }
                }

            }
        }
    }
    
    // left-pad the response with zeros to three characters
    private String padResponse(String s) {
        if (s==null)
            return null;
        
        // Only lengths 1 and 2 are padded: "4" gives "004", "12" gives "012", and "123" or longer
        // strings come back as they are; case 2 needs no break because it is last.
        switch (s.length()) {
            case 1: s = "00"+s;
            break;
            case 2: s = "0"+s;
        }
        return s;
    }
	

}
