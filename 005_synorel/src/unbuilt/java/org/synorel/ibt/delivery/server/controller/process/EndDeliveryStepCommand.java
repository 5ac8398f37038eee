/*
 * Ends a delivery step for a candidate manager of type CandidateManagerProcessMST. If the current
 * delivery component implements CompDeliveryIF, it is sent a new ScoreItem instruction in a fresh
 * data bundle. In every case, the ESKM score session is then told that the step is finished.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.EndDeliveryStep;
import org.synorel.ibt.delivery.server.common.instruction.ScoreItem;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessMST;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryIF;

public class EndDeliveryStepCommand extends TestStateProcessCommand
{
   private static final long serialVersionUID = 7763068144698120335L;

   public EndDeliveryStepCommand(EndDeliveryStep endDeliveryStep, DataBundleIF dataBundle, TestStateProcess process)
   {
      super(endDeliveryStep, dataBundle, process);
   }

   @Override
   protected void commandSpecificExecute()
   {
      // The cast requires a CandidateManagerProcessMST; any other candidate manager type throws
      // ClassCastException before anything is scored.
      CandidateManagerProcessMST cm = (CandidateManagerProcessMST) getTestStateProcess().getCandidateManager();
      if (cm.getCurrentDeliveryComponent() != null
         && cm.getCurrentDeliveryComponent() instanceof CompDeliveryIF)
      {
         // Score the current Item to its completion
         DataBundle bundle = new DataBundle();
         // The ScoreItem is processed synchronously before finishDeliveringTestStep, so scoring of
         // the current item comes first.
         ScoreItem scoreItem = new ScoreItem();
         bundle.setProcessInstruction(scoreItem);
         ((CompDeliveryIF) cm.getCurrentDeliveryComponent()).processEvent(bundle);
      }
      // Tell the ESKM scoring session that the delivery step is finished.
      cm.getESKMScoreSession().finishDeliveringTestStep();
   }

}
