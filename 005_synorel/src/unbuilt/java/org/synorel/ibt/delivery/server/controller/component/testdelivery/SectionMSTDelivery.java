/*
 * Extends section delivery for MST sections. After the base result setup, and only when results
 * are written to XML, it walks the delivery steps of the section result in iterator order. For
 * each assembler unit delivered at a step that has a non-empty routing score, it queues an event
 * log entry without a timestamp.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.Iterator;

import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.mst.componentdata.AssemblerUnitData;

public class SectionMSTDelivery extends SectionDelivery {
   
   private static final long serialVersionUID = -3554042114786083477L;

   @Override
   public void initializeResultData() {
      super.initializeResultData();
      if (super.getCandidateManager().isWriteResultToXML()) {
         SectionData sectionData = (SectionData) super.getCompData();
         SectionResultData sectionResultData = (SectionResultData) sectionData
               .getResultData();
         if (sectionResultData != null) {
            // Each step number keys the list of assembler units delivered at that step.
            Iterator it = sectionResultData.getDeliverySteps().iterator();
            while (it.hasNext()) {
               Integer stepnum = (Integer) it.next();
               for (AssemblerUnitData au : sectionResultData
                     .getAssemblerUnitDeliveried(stepnum)) {
                  if ((au.getRoutingScore() != null)
                        && (au.getRoutingScore().length() > 0)) {
                     // Entries use event type "97" and status "6" and record both the routing
                     // score and the AU id.
                     LogData log = new LogData();
                     log.setEventType("97");
                     log.setEventStatus("6");
                     log
                           .setCompDesc("Routing score = "
                                 + au.getRoutingScore() + ", AU = "
                                 + au.getAUId());
                     super.getCandidateManager().getEventLog()
                           .addEventLogQueueUntimestamp(log);
                  }
               }
            }
         }
      }
   }
}
