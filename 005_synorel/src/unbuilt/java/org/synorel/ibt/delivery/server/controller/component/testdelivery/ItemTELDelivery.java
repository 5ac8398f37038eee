/*
 * Extends item response handling to copy a one-or-other answer into the result data of the
 * package's first session. After the base class has stored the response, an item whose comp id
 * contains the first fixed marker sets the score-report cancel code. Failing that, an item with
 * the RP attribute or the second marker sets the research-permission code.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class ItemTELDelivery extends ItemDelivery {

	private static final long serialVersionUID = 6450952738514943892L;
	

	@Override
	protected void processSetItemResponse(ServerInstruction inst) {
		super.processSetItemResponse(inst);

		ItemData itemData = (ItemData)super.getCompData();
		SessionResultData resultData = (SessionResultData)super.getProcessData().getPackageData().getFirstSessionData().getResultData();
		
		// Score Report
		if (itemData.getCompId().indexOf("TELXMLVC052977000CTL") >= 0) {
			if(itemData.getItemRespData().size() > 0) {
				// The code is 1 only when the first response's data equals "1" (compareTo returns
				// 0), 0 for any other string, and 2 when there are no responses. For example, "10"
				// gives 0.
				resultData.setScoreReportCancelCode(("1".compareTo(((ItemResponseData)itemData.getItemRespData().get(0)).getRespData())==0)?1:0);
			}
			else {
				resultData.setScoreReportCancelCode(2);
			}
		}
		// Research Permission
		else if(itemData.isContainAttribute("RP") || (itemData.getCompId().indexOf("TELXMLVC054123000CTL") >= 0)) {
			if(itemData.getItemRespData().size() > 0) {
				resultData.setResearchPermissionCode(("1".compareTo(((ItemResponseData)itemData.getItemRespData().get(0)).getRespData())==0)?1:0);
			}
			else {
				resultData.setResearchPermissionCode(2);
			}
		}
	}	
}
