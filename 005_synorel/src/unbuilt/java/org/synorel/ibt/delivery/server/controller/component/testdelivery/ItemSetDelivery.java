/*
 * Delivers a node component backed by ItemSetData, posting SKM events 11 and 12 at initialization
 * and at completion when isProcessSKM allows. Two timer instructions are intercepted. A
 * TimeExpiredServer of timer type 3 zeros the stored remaining time, and every TimeExpiredServer
 * is forwarded to the parent. A SaveRemainingTime of timer type 3 is stored locally, and any other
 * timer type goes to the parent instead. All other instructions go to the NodeCompDeliveryBase
 * handling.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;

public class ItemSetDelivery extends NodeCompDeliveryBase {

	private static final long serialVersionUID = 3333456736748460520L;

	@Override
	public void compInitialization(CompIF node, CandidateManagerProcessIF manager, CompDataBase compData) {
		super.compInitialization(node, manager, compData);
		
		// isProcessSKM receives null here, while compCompleted passes it the completing
		// instruction.
		if (isProcessSKM(null)) {
			manager.getSKMScore().postSKM90Event(new SKMData(11,getCompData().getCompId()));
		}			
	}
	
	@Override	
	public void processEvent(DataBundleIF dataBundle) {
		super.preProcessEvent(dataBundle);
		Instruction inst = dataBundle.getProcessInstruction();
		ItemSetData data = (ItemSetData)super.getCompData();
		Instruction tmpInst = null;
		switch (inst.getType()) {
			case 5001:
				TimeExpiredServer tes = (TimeExpiredServer)inst;
				ClientTimerData ctdtes = tes.getTimerData();
				if(ctdtes.getType() == 3){
					data.setRemainingTime(0L);
				}
				((CompDeliveryIF)super.getParentComp()).processEvent(dataBundle);
				break;
			
			case 5002:
				SaveRemainingTime srt = (SaveRemainingTime)inst;
				ClientTimerData ctd = srt.getTimerData();
				if(ctd.getType() == 3){
					// The remaining time is narrowed to int before it is stored. A type-3
					// SaveRemainingTime stops here and is not forwarded.
					data.setRemainingTime((int)ctd.getRemainingTime());
				}
				else{
					((CompDeliveryIF)super.getParentComp()).processEvent(dataBundle);
				}
				break;
				
			default:
				super.processEvent(dataBundle);
				break;
		}
	}

	@Override
	public void compCompleted(DataBundleIF dataBundle){
		if (isProcessSKM(dataBundle.getProcessInstruction())) {
			// Posted before super.compCompleted, so the event precedes the section cleanup and
			// event logging done in NodeCompDeliveryBase.
			super.getCandidateManager().getSKMScore().postSKM90Event(new SKMData(12,getCompData().getCompId()));			
		}
		super.compCompleted(dataBundle);
	}

}
