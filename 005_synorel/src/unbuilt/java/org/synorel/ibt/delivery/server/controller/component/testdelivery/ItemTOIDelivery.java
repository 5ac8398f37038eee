/*
 * Extends item response handling so that an item with the RP attribute writes its answer into the
 * first session's research-permission code, after the base class has stored the response.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class ItemTOIDelivery extends ItemDelivery {

	private static final long serialVersionUID = 5844026289496568439L;

	@Override
	protected void processSetItemResponse(ServerInstruction inst) {
		super.processSetItemResponse(inst);

		ItemData itemData = (ItemData)super.getCompData();
		SessionResultData resultData = (SessionResultData)super.getProcessData().getPackageData().getFirstSessionData().getResultData();
		
		// Research Permission
		if(itemData.isContainAttribute("RP")) {
			if(itemData.getItemRespData().size() > 0) {
				// The code is 1 when the first response's data is exactly "1", 0 for any other
				// value, and 2 when the item has no responses.
				resultData.setResearchPermissionCode(("1".compareTo(((ItemResponseData)itemData.getItemRespData().get(0)).getRespData())==0)?1:0);
			}
			else {
				resultData.setResearchPermissionCode(2);
			}
		}
	}	
}
