package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;

/**
 * Item set node that keeps its own remaining time for timers of type 3 and posts SKM events 11 on
 * start and 12 on completion.
 */
public class ItemSetDelivery extends NodeCompDeliveryBase
{
  private static final long serialVersionUID = 3333456736748460520L;

  //**************************************************************************
  //  Overriding superclass methods
  //**************************************************************************

  /**
   * This method set the defines relationship among the component and its parent
   * and child components.
   *
   * @param parent
   *          parent's component
   * @param candidateManager
   *          candidate manager component
   */
  public void compInitialization( CompIF parent,
                                  CandidateManagerProcessIF candidateManager,
                                  CompDataBase initItemSetData )
  {
    super.compInitialization( parent, candidateManager, initItemSetData );
    
    // With null as the instruction, whether SKM event 11 is posted depends only on isProcessSKM.
    if ( isProcessSKM( null ) )
      candidateManager.getSKMScore().postSKM90Event(
        new SKMData( 11, 
        getCompData().getCompId() ) );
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

    Instruction inst = dataBundle.getProcessInstruction();
    ItemSetData itemSetData = ( ItemSetData ) super.getCompData();
    ClientTimerData timer = null;

    switch ( inst.getType() )
    {
      // On expiry of a type 3 timer the stored remaining time is zeroed; the expiry always goes on
      // to the parent as well.
      case 5001:
      {
        TimeExpiredServer expiredTimeInst = ( TimeExpiredServer ) inst;
        timer = expiredTimeInst.getTimerData();

        if ( timer.getType() == ClientTimerData.ITEMSET_TIMER )
          itemSetData.setRemainingTime( 0L );

        ( ( CompDeliveryIF ) getParentComp() ).processEvent( dataBundle );

        break;
      }

      case 5002:
      {
        SaveRemainingTime timerInst = ( SaveRemainingTime ) inst;
        timer = timerInst.getTimerData();

        // Only type 3 timers are saved at this level, and the cast to int truncates the long
        // value. Every other timer type is passed to the parent.
        if ( timer.getType() == ClientTimerData.ITEMSET_TIMER )
          itemSetData.setRemainingTime( ( int ) timer.getRemainingTime() );
        else
          ( ( CompDeliveryIF ) getParentComp() ).processEvent( dataBundle );

        break;
      }

      default:
      {
        super.processEvent( dataBundle );
        break;
      }
    } // end of switch stmt
  } // end of processEvent method

  /**
   * This method initilaizes component and its children to their start postion
   *
   * @param dataBundle
   *          object contains the generated list of response and clinet
   *          instructions
   *
   * @param exception
   *          object that represents the error occurred during event processing
   */
  public void compCompleted( DataBundleIF dataBundle, Exception exception )
  {
    ServerInstruction inst = dataBundle.getProcessInstruction();
    
    if ( isProcessSKM( inst ) )
      super.getCandidateManager().getSKMScore().postSKM90Event(
        new SKMData( 12, 
        getCompData().getCompId() ) );
    
    // The incoming exception is not passed on; super always receives null.
    super.compCompleted( dataBundle, null );
  }
}
