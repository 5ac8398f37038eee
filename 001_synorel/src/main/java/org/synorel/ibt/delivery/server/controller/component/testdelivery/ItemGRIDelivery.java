/*
 * Item delivery that, after the inherited response handling, stores the first response of an item
 * carrying attribute "ES" as the candidate's education status in process data.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;

public class ItemGRIDelivery extends ItemDelivery {

  private static final long serialVersionUID = 8012492035440606234L;

  @Override
  protected void processSetItemResponse(ServerInstruction inst) {
    super.processSetItemResponse(inst);

    ItemData itemData = (ItemData) super.getCompData();
    if (itemData.isContainAttribute("ES")) {
      // Only index 0 is used, and an empty list leaves the education status unchanged.
      if (itemData.getItemRespData().size() > 0) {
        getProcessData().setEducationStatus(itemData.getItemRespData().get(0).getRespData());
      }
    }
  }
}
