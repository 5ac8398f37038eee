/*
 * Base handling for delivery components with no children to navigate to. A TestStateGoto copies
 * its termination code into the component's result data, when the data implements ResultIF. It
 * then completes the component if the instruction's index is positive. Type 5013 is ignored, and
 * everything else goes to CompDeliveryBase.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ResultIF;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;

public abstract class LeafCompDeliveryBase extends CompDeliveryBase {

	private static final long serialVersionUID = 4048429726432118907L;

	@Override
	public void compInitialization(CompIF node, CandidateManagerProcessIF manager, CompDataBase compData) {
		super.compInitialization(node, manager, compData);
	}

	@Override	
	public void processEvent(DataBundleIF dataBundle) {
		ServerInstruction inst = dataBundle.getProcessInstruction();

		switch (inst.getType()) {
			case 5003:
				TestStateGoto tsg = (TestStateGoto)inst;
				
				if (getCompData() instanceof ResultIF) {
					ResultDataBase data = ((ResultIF)getCompData()).getResultData();
					if ((data != null) && (tsg.getTermCode() != null)) {
						data.setTerminationCode(tsg.getTermCode());
						// The code is stored before the rewrite, so the result keeps "300". The
						// same instruction object, still inside the bundle that compCompleted
						// receives, carries "0".
						if (tsg.getTermCode().equals("300")) {
							tsg.setTermCode("0");
						}
					}
				}
				
				// An index of 0 or below leaves the component uncompleted.
				if (tsg.getIndex() > 0) {
					compCompleted(dataBundle);	
				}
				
				break;

			case 5013:
				// do nothing
				break;

			default:
				super.processEvent(dataBundle);
				break;
		}
	}

}
