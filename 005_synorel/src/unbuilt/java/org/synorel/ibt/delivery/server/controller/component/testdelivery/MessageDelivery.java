/*
 * Leaf delivery for a message component backed by MessageData. Every TimeExpiredServer completes
 * the component. For timer type 5, the bundle's instruction is first replaced by a SetCompCurrent
 * with the same timestamp and the event action "Time Expired", and completion sees that
 * instruction. A SaveRemainingTime of timer type 5 is stored locally, and other types go to the
 * parent.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.instruction.EventActionIF;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class MessageDelivery extends LeafCompDeliveryBase {

	private static final long serialVersionUID = -1946270678317260939L;

	/**
	 * Accepts only MessageData and calls compInitialization directly, since this class does not
	 * override compInitialization.
	 */
	public void initialize(CompIF node, CandidateManagerProcessIF manager, MessageData compData) {
		super.compInitialization(node, manager, compData);
	}

	@Override	
	public void processEvent(DataBundleIF dataBundle) {	
		super.preProcessEvent(dataBundle);
		Instruction inst = dataBundle.getProcessInstruction();
		Instruction tmpInst = null;
		MessageData data = (MessageData) super.getCompData();		
		switch (inst.getType()) {
			case 5001:
				TimeExpiredServer tes = (TimeExpiredServer) inst;
				ClientTimerData ctdtes = tes.getTimerData();

				if(ctdtes.getType() == 5){
					tmpInst = new SetCompCurrent();
					((SetCompCurrent)tmpInst).setTimestamp(tes.getTimestamp());
					((EventActionIF)tmpInst).setEventAction("Time Expired");
					dataBundle.setProcessInstruction(tmpInst);
				}
				// complete this component
				compCompleted(dataBundle);
				break;
			case 5002:
				SaveRemainingTime srt = (SaveRemainingTime) inst;
				ClientTimerData ctd = srt.getTimerData();
				if(ctd.getType() == 5){
					data.setRemainingTime((int)ctd.getRemainingTime());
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
