/*
 * Records special response codes for TEL items after the normal response processing has run. Both
 * codes are taken from the item's first response. The score report cancel code is stored on the
 * package's first session data, and the research permission code on that session's result data.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class ItemTELDelivery extends ItemDelivery
{
  private static final long serialVersionUID = 6450952738514943892L;
  
  protected void processSetItemResponse( ServerInstruction inst )
  {
    // The inherited response handling runs first, so the response list checked below already
    // reflects this instruction.
    super.processSetItemResponse( inst );

    ItemData itemData = ( ItemData ) super.getCompData();
    SessionData sessionData = getProcessData().getPackageData()
      .getFirstSessionData();

    SessionResultData sessionResultData = ( SessionResultData ) sessionData
      .getResultData();

    //  Application item rule 1:
    //  This is a special item that must contain a response that provides a
    //  score report cancellation code.
    if ( itemData.getCompId().indexOf( "TELXMLVC052977000CTL" ) >= 0 )
    {
      if ( itemData.getItemRespData().size() > 0 )
      {
        ItemResponseData response = 
          itemData.getItemRespData().get( 0 );

        // Only an exact "1" gives 1; "0", "01" or "yes" all give 0, and an item with no response
        // gets 2 below.
        int code = ( 0 == response.getRespData().compareTo(
          "1" ) ? 1 : 0 );

        sessionData.setScoreReportCancelCode( code );
      }
      else
        sessionData.setScoreReportCancelCode( 2 );
    }
    //  Application item rule 2:
    //  This is a special item that must contain a response that provides a
    //  research permission code.
    else if ( itemData.isContainAttribute( "RP" ) ||
    		itemData.getCompId().indexOf( "TELXMLVC054123000CTL" ) >= 0 )
    {
      if ( itemData.getItemRespData().size() > 0 )
      {
        ItemResponseData response = 
          itemData.getItemRespData().get( 0 );

        // As above, "1" maps to 1, any other first response to 0, and no response to 2.
        int code = ( 0 == response.getRespData().compareTo(
          "1" ) ? 1 : 0 );

        sessionResultData.setResearchPermissionCode( code );
      }
      else
        sessionResultData.setResearchPermissionCode( 2 );
    }
  }
}
