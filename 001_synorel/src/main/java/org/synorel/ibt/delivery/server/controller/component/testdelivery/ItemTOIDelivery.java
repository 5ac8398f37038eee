/*
 * Records the research permission code for TOI items whose data carries the RP attribute, after
 * the inherited response processing has run. The code is written to the result data of the
 * package's first session.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class ItemTOIDelivery extends ItemDelivery
{
  private static final long serialVersionUID = 5844026289496568439L;

  protected void processSetItemResponse( ServerInstruction inst )
  {
    super.processSetItemResponse( inst );

    ItemData itemData = ( ItemData ) super.getCompData();
    SessionData sessionData = getProcessData().getPackageData()
        .getFirstSessionData();

    SessionResultData sessionResultData = ( SessionResultData ) sessionData
        .getResultData();

    //  Application item rule 2:
    //  This is a special item that must contain a response that provides a
    //  research permission code.
    if ( itemData.isContainAttribute( "RP" ))
    {
      if ( itemData.getItemRespData().size() > 0 )
      {
        ItemResponseData response = itemData.getItemRespData().get( 0 );

        // compareTo returns 0 only for an exact "1", giving code 1; any other first response gives
        // 0, and an empty response list gives 2 below.
        int code = ( 0 == response.getRespData().compareTo(
            "1" ) ? 1 : 0 );

        sessionResultData.setResearchPermissionCode( code );
      }
      else
        sessionResultData.setResearchPermissionCode( 2 );
    }
  }
}
