/*
 * Item delivery that, after the normal response handling, copies the first saved response into the
 * candidate's education status when the item carries the ES attribute.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;

public class ItemGRIDelivery extends ItemDelivery {

	private static final long serialVersionUID = 8012492035440606234L;

	public ItemGRIDelivery() {
		super();
		
	}

    // Add education status data
    @Override
    protected void processSetItemResponse(ServerInstruction instruction) {

        super.processSetItemResponse(instruction);
        ItemData itemData = (ItemData)super.getCompData();
        
        if (itemData.isContainAttribute("ES")) {
           // Items with ES but no saved response leave the education status unchanged; when there
           // are several responses, only element 0 is used.
           if (itemData.getItemRespData().size()>0) {
               // update candidate profile data
               getProcessData().setEducationStatus(((ItemResponseData)itemData.getItemRespData().get(0)).getRespData());
           }
        }
    }
	
}
