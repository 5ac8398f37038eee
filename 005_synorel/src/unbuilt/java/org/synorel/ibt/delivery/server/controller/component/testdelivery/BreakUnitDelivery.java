/*
 * Delivery component driven by its own timer. It reacts to server-side timer expiry and to saved
 * remaining time, and passes every other instruction to the inherited processEvent once
 * preProcessEvent has validated it. An expiry of any timer completes the component; only when the
 * timer is its own is the instruction first swapped for a SetCompCurrent. Saved times for its
 * timer go into its BreakUnitData, while saves for other timers are forwarded to the parent.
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
        // The cast runs on every event, not only on timer ones, so the component data supplied at
        // initialization must be a BreakUnitData.
        BreakUnitData compData    = (BreakUnitData)super.getCompData();
   
        // process instructions according to their type
        switch (instruction.getType()) {
            case 5001: {
                TimeExpiredServer server = (TimeExpiredServer)instruction;
                // timer type 7: break unit timer
                if (server.getTimerData().getType() == 7) {
                    // The replacement instruction, stamped with the expiry time, is what
                    // compCompleted passes on, so the parent receives a SetCompCurrent rather than
                    // the raw expiry.
                    SetCompCurrent current = new SetCompCurrent();
                    current.setTimestamp(server.getTimestamp());
                    current.setEventAction("Time Expired");
                    dataBundle.setProcessInstruction(current);
                }
                
                compCompleted(dataBundle);
                break;
            }
            case 5002: {
                ClientTimerData ttd = ((SaveRemainingTime)instruction).getTimerData();
                // Saves for any other timer type are not stored here but handed unchanged to the
                // parent's processEvent.
                if (ttd.getType() == 7) {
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
