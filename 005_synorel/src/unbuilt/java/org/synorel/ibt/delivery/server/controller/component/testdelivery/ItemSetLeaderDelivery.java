/*
 * Leaf delivery that discards SaveRemainingTime instructions whose timer type is 4. Every other
 * instruction, including SaveRemainingTime of other timer types, goes to the LeafCompDeliveryBase
 * handling. Initialization only delegates to the base class.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ItemSetLeaderDelivery extends LeafCompDeliveryBase {

	private static final long serialVersionUID = 4707981900538146828L;
	
	@Override
	public void compInitialization(CompIF node, CandidateManagerProcessIF manager, CompDataBase compData) {
		super.compInitialization(node, manager, compData);
	}
	
	@Override	
	public void processEvent(DataBundleIF dataBundle) {		
		super.preProcessEvent(dataBundle);
		ServerInstruction inst = (ServerInstruction) dataBundle.getProcessInstruction();
		switch(inst.getType()){
			case 5002:
				SaveRemainingTime srt = (SaveRemainingTime) inst;
				ClientTimerData ctd = srt.getTimerData();
				// A type-4 timer is dropped without reaching the parent or the base handling. For
				// example, a type-3 timer still goes to super.processEvent.
				if(ctd.getType() != 4){
					super.processEvent(dataBundle);
				}
			    break;
			    
			default:
				super.processEvent(dataBundle);
				break; 
		}
	}
}
