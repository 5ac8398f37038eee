/*
 * Delivers an item set leader as a leaf component. Every event first passes through
 * preProcessEvent and then through LeafCompDeliveryBase. The one exception is a
 * save-remaining-time instruction (5002) for an item timer, which is consumed here with no further
 * action.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ItemSetLeaderDelivery extends LeafCompDeliveryBase
{
  private static final long serialVersionUID = 4707981900538146828L;
  
  /**
   * Adds nothing to the inherited initialization; it only passes the leader data through.
   */
  public void compInitialization( CompIF parent,
                                  CandidateManagerProcessIF candidateManager,
                                  CompDataBase itemSetLeaderData )
  {
    super.compInitialization( parent, candidateManager, itemSetLeaderData );

  }
  
  /**
   * Process the event (current instruction type) and send an instruction to the
   * input/output queue
   *
   * @param dataBundle
   *          object contains InputEvent
   */
  public void processEvent( DataBundleIF dataBundle )
  {
    super.preProcessEvent( dataBundle );
    
    ServerInstruction inst = dataBundle.getProcessInstruction();

    switch ( inst.getType() )
    {
      case 5002:
      {
        SaveRemainingTime timerInst = ( SaveRemainingTime ) inst;
        ClientTimerData timer = timerInst.getTimerData();
        
        // An ITEM_TIMER save stops here, so it reaches neither the leaf base nor any parent; every
        // other timer type goes to the inherited handling.
        if ( timer.getType() != ClientTimerData.ITEM_TIMER )
          super.processEvent( dataBundle );
        
        break;
      }

      default:
      {
        super.processEvent( dataBundle );
        break;
      }
    } // end of switch stmt
  } // end of processEvent method
}
