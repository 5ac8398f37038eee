/*
 * Delivery component that owns a timer. A server-side expiry always completes it, and if the
 * expired timer is its own, the instruction is first replaced by a SetCompCurrent carrying the
 * expiry timestamp. Remaining-time saves for its timer are written to its GisData and saves for
 * other timers go to the parent. All remaining instructions fall through to the inherited
 * processEvent after preProcessEvent.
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
    public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData) {
        // Set up parent component and candidate manager
        super.compInitialization(parentComp, candidateManager, compData);
        
    }
    
    @Override
    public void processEvent(DataBundleIF dataBundle) {
        
        // preprocess the instruction
        super.preProcessEvent(dataBundle);
        
        // retrieve the instruction and the item data
        Instruction instruction = dataBundle.getProcessInstruction();
        // Cast to GisData on every event, so the data passed at initialization must be of that
        // type.
        GisData compData    = (GisData)super.getCompData();
   
        // process instructions according to their type
        switch (instruction.getType()) {
            case 5001: {
                TimeExpiredServer server = (TimeExpiredServer)instruction;
                // timer type 6: GIS timer
               if (server.getTimerData().getType()== 6) {
                    SetCompCurrent current = new SetCompCurrent();
                    current.setTimestamp(server.getTimestamp());
                    current.setEventAction("Time Expired");
                    dataBundle.setProcessInstruction(current);
               }
               
               // Called whether or not the timer matched; only the instruction left in the bundle
               // differs between the two cases.
               compCompleted(dataBundle);
               break;
            }
            case 5002: {
                ClientTimerData ttd = ((SaveRemainingTime)instruction).getTimerData();
                // Example: a save with timer type 6 stores its remaining time, narrowed to int, in
                // GisData, while any other type is forwarded unchanged to the parent.
                if (ttd.getType() == 6) {
                    compData.setRemainingTime((int)ttd.getRemainingTime());
                }
                else {
                    ((CompDeliveryIF)getParentComp()).processEvent(dataBundle);
                }
                break;
            }
            default:
                super.processEvent(dataBundle);
        }
    }

}
