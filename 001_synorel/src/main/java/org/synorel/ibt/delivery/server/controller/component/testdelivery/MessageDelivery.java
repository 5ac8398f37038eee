package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Responsible for handling Message component
 *
 */
public class MessageDelivery extends LeafCompDeliveryBase
{
  private static final long serialVersionUID = -1946270678317260939L;

  /**
   * This is a separate entry point from compInitialization and takes MessageData specifically.
   */
  public void initialize( CompIF parent,
                          CandidateManagerProcessIF candidateManager,
                          MessageData msgData )
  {
    super.compInitialization( parent,  candidateManager, msgData );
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
    MessageData messageData = ( MessageData ) super.getCompData();
    ClientTimerData timer = null;

    switch ( inst.getType() )
    {
      // A message completes on any timer expiry; only its own type 5 timer swaps in a
      // SetCompCurrent carrying the "Time Expired" action.
      case 5001:
      {
        TimeExpiredServer expiredTimeInst = ( TimeExpiredServer ) inst;
        timer = expiredTimeInst.getTimerData();

        if ( timer.getType() == ClientTimerData.MESSAGE_TIMER )
        {
          // Time expired for the message.
          // Set the Event Action so the reason the message ended is recorded
          SetCompCurrent setCompInst = new SetCompCurrent();
          setCompInst.setTimestamp( expiredTimeInst.getTimestamp() );
          setCompInst.setEventAction( "Time Expired" );
          // Replacing the instruction before compCompleted lets the completion logging read the
          // event action from it.
          dataBundle.setProcessInstruction( setCompInst );
        }

        compCompleted( dataBundle, null );

        break;
      } // end of TimeExpiredServer

      case 5002:
      {
        SaveRemainingTime timerInst = ( SaveRemainingTime ) inst;
        timer = timerInst.getTimerData();

        // Only type 5 timers are stored on the message, truncated to int; other timer types go to
        // the parent.
        if ( timer.getType() == ClientTimerData.MESSAGE_TIMER )
          messageData.setRemainingTime( ( int ) timer.getRemainingTime() );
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
}
