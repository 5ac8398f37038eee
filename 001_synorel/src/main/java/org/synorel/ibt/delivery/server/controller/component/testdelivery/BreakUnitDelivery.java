/*
 * Timed break unit. Each event is validated, then two timer instructions are handled here. On a
 * server-side expiry the component completes, and if the break timer is the one that expired, the
 * instruction is first replaced with a "Time Expired" SetCompCurrent. On a save-remaining-time
 * instruction, the break timer's remaining time goes into BreakUnitData. Any other instruction
 * falls through to the inherited processEvent.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class BreakUnitDelivery extends LeafCompDeliveryBase {

  private static final long serialVersionUID = -3393039848791257955L;

  public BreakUnitDelivery() {
    super();
  }

  @Override
  public void compInitialization(CompIF parent, 
                                 CandidateManagerProcessIF candidateManager, 
                                 CompDataBase breakData) {
    super.compInitialization(parent, candidateManager, breakData);
  }

  @Override
  public void processEvent(DataBundleIF dataBundle) {
    super.preProcessEvent(dataBundle);

    Instruction inst = dataBundle.getProcessInstruction();
    // The cast assumes this component was initialized with BreakUnitData; it runs for every
    // instruction, before the switch.
    BreakUnitData breakData = (BreakUnitData) super.getCompData();

    ClientTimerData timer = null;

    switch(inst.getType()) {

      // time expired on the server
      case 5001:
        TimeExpiredServer expiredTimeInst = (TimeExpiredServer) inst;
        timer = expiredTimeInst.getTimerData();

        // break timer
        if (timer.getType() == ClientTimerData.BREAK_TIMER) {
           SetCompCurrent setCompInst = new SetCompCurrent();
           setCompInst.setTimestamp(expiredTimeInst.getTimestamp());
           setCompInst.setEventAction("Time Expired");
           dataBundle.setProcessInstruction(setCompInst);
        }

        // The bundle goes on with whichever instruction it now holds, so the parent sees
        // SetCompCurrent for a break timer expiry.
        compCompleted(dataBundle, null);
        
        break;

      // save remaining time
      case 5002:  
        SaveRemainingTime timerInst = (SaveRemainingTime) inst;
        timer = timerInst.getTimerData();

        if (timer.getType() == ClientTimerData.BREAK_TIMER) {
           // The (int) cast narrows the timer value before it is stored in the break data.
           breakData.setRemainingTime((int) timer.getRemainingTime());
        } 
        else {
           ((CompDeliveryIF)this.getParentComp()).processEvent(dataBundle);
        }
        break;

      default:
        super.processEvent(dataBundle);
        break;
    }
  }
}
