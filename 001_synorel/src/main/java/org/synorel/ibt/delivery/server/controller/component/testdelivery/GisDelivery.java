/*
 * GIS component that handles its own timer. After validation, a server-side expiry completes the
 * component; if the GIS timer is the one that expired, the instruction is first replaced with a
 * "Time Expired" SetCompCurrent. A save-remaining-time instruction for the GIS timer stores the
 * remaining time in GisData. Time saves for other timers go to the parent, and every other
 * instruction falls through to the inherited processEvent.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class GisDelivery extends LeafCompDeliveryBase {
  
  private static final long serialVersionUID = -3125540810686289625L;

  public GisDelivery() {
    super();
  }

  @Override
  public void compInitialization(CompIF parent,
                                 CandidateManagerProcessIF candidateManager,
                                 CompDataBase gisData) {
    super.compInitialization(parent, candidateManager, gisData);
  }

  @Override
  public void processEvent(DataBundleIF dataBundle) {
    super.preProcessEvent(dataBundle);

    Instruction inst = dataBundle.getProcessInstruction();
    // The cast assumes this component was initialized with GisData; it runs for every instruction,
    // before the switch.
    GisData gisData = (GisData) super.getCompData();

    ClientTimerData timer = null;

    switch(inst.getType()) {

      // time expired on the server
      case 5001:
        TimeExpiredServer expiredTimeInst = (TimeExpiredServer) inst;
        timer = expiredTimeInst.getTimerData();

        // Only a GIS timer expiry swaps the instruction. For other timer types the original
        // TimeExpiredServer stays in the bundle, and the component completes either way.
        if (timer.getType() == ClientTimerData.GIS_TIMER) {
           SetCompCurrent setCompInst = new SetCompCurrent();
           setCompInst.setTimestamp(expiredTimeInst.getTimestamp());
           setCompInst.setEventAction("Time Expired");
           dataBundle.setProcessInstruction(setCompInst);
        }

        // The parent receives the bundle with whichever instruction it now holds.
        compCompleted(dataBundle, null);
        
        break;

      // save remaining time
      case 5002:  
        SaveRemainingTime timerInst = (SaveRemainingTime) inst;
        timer = timerInst.getTimerData();

        if (timer.getType() == ClientTimerData.GIS_TIMER) {
           // The (int) cast narrows the timer value before it is stored.
           gisData.setRemainingTime((int) timer.getRemainingTime());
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
