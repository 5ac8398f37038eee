/*
 * Adds routing-score logging to section delivery. After the standard result data is set up, and
 * only when results are written to XML, it queues an untimestamped event-log entry of type 97 and
 * status 6 for each delivered assembler unit. It walks the result's delivery steps in order and
 * the units delivered in each.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.mst.componentdata.AssemblerUnitData;

public class SectionMSTDelivery extends SectionDelivery {

    /** Version UID for serializing and de-serializing */
    private static final long serialVersionUID = -3554042114786083477L;

    @Override
    public void initializeResultData() {
       // The superclass runs first so that the section result data read below is already created
       // or reused.
       super.initializeResultData();
       if(getCandidateManager().isWriteResultToXML()) {
           SectionData sectionData = (SectionData)super.getCompData();
          SectionResultData sectionResultData = (SectionResultData) sectionData.getResultData();
          // log the routing score of each delivered assembler unit per delivery step
          if(sectionResultData!=null){
              for (int ds: sectionResultData.getDeliverySteps()) {
                  for (AssemblerUnitData au: sectionResultData.getAssemblerUnitDeliveried(ds)) {
                      // Units with a null or empty routing score are skipped; each logged entry
                      // names the score and the unit id.
                      if(au.getRoutingScore()!=null && au.getRoutingScore().length()>0){
                          LogData logData = new LogData();
                          logData.setEventType("97");
                          logData.setEventStatus("6");
                          logData.setCompDesc("Routing score = " + au.getRoutingScore()   + ", AU = " + au.getAUId());
                          getCandidateManager().getEventLog().addEventLogQueueUntimestamp(logData);
                      }
                  }
              }
          }
       }
    }
    

}
