/*
 * Builds the instruction bundle that shows a direction component to the candidate.
 * createDirectionInstruction takes the DirectionData held by this builder and registers it with
 * the parent node builder under a fresh component index. It then adds, in order, an optional
 * time_placeholder token override, optional timer instructions, the DisplayDir instruction with
 * its cache list, and an optional auto-dismiss server callback. Float time and time limit are both
 * scaled by the candidate's direction multiplier when one is set, and the bundle is marked to be
 * processed once.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class DirectionBuilder extends LeafCompBuilderBase {

	private static final long serialVersionUID = -8690134164368829703L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase dirData) {
		super.compInitialization(parent, candidateManager, dirData);
	}

	public InstructionData createDirectionInstruction(NodeCompDataBase parentCompData) {
		// Delegates with no UI data, so the DisplayDir is given a null UIData.
		return createDirectionInstruction(parentCompData, null);
	}
	
	public InstructionData createDirectionInstruction(NodeCompDataBase parentCompData, UIData uiData) {
		DirectionData dirData = 
				(DirectionData)super.getCompData();
		String timerId = null;
		CandidateManagerProcessIF cm = super.getCandidateManager();
		InstructionData instData = new InstructionData();
		
		// The index is stored on dirData before DisplayDir is built, because the display
		// instruction is constructed from getCompIndex, and the parent builder's map ties this
		// index to the same data.
		int compIndex = this.getProcessData().getNextCompIndex();
		dirData.setCompIndex(compIndex);
		((NodeCompBuilderBase)getParentComp()).setInstCompMap(compIndex, dirData);
		
		if (dirData.getFloatTime() > 0) {
			int floatTime = dirData.getFloatTime();
			if ((cm.getADAProcess() != null) && (cm.getADAProcess().getTimeMultiplierData() !=  null)) {
				TimeMultiplierData data = cm.getADAProcess().getTimeMultiplierData();
				if (data.getDirectionMultiplier() > 0) {
					// The product is truncated by the int cast, so 25 seconds with a multiplier of
					// 1.5 gives 37; a multiplier of zero or less leaves the value unscaled.
					floatTime = (int)(floatTime * data.getDirectionMultiplier());
				}
			}
			ItemTokenOverride tokenInst = new ItemTokenOverride(new ItemTokenKey("time_placeholder"),"" + floatTime);
			instData.addInstruction(tokenInst);
		}

		// timerId stays null without a time limit; it is read again only under the same time-limit
		// test further down.
		if (dirData.getTimeLimit() > 0) {
			/* create timer instruction and floating text */
			timerId = getProcessData().getUniqueId() + " - Direction Timer";
			int timeLimit = dirData.getTimeLimit();
			if ((cm.getADAProcess() != null) && (cm.getADAProcess().getTimeMultiplierData() !=  null)) {
				TimeMultiplierData data = cm.getADAProcess().getTimeMultiplierData();
				if (data.getDirectionMultiplier() > 0) {
					timeLimit = (int)(timeLimit * data.getDirectionMultiplier());
				}
			}
			ArrayList<ClientInstruction> instList = buildTimerInstruction(timeLimit, timerId, 8);
			
			for (ClientInstruction  inst: instList) {
				instData.addInstruction(inst);
			}
		}

		/* create direction display instruction */
		org.synorel.ibt.delivery.common.componentdata.DirectionData data = dirData.getDirectionData();
		DisplayDir displayInst = new DisplayDir(data, dirData.getCompIndex());
		displayInst.setUIData(uiData);

		// When the dismiss button is hidden its attributes are cleared, which also skips the
		// cancel-timer step below.
		if (dirData.isShowDismissButton() == false) {
			data.setButtonAttributes(null);
		} 
		if (dirData.getTimeLimit() > 0) {
			if (data.getButtonAttributes() != null) {
				ButtonAttributes button = data.getButtonAttributes();
				// The cancel instructions go onto the button through addInstructionFirst, so
				// pressing it stops the timer; timerId is non-null here because the same
				// time-limit test set it.
				ArrayList<ClientInstruction> instList = buildCancelTimerInstruction(timerId);
				for (ClientInstruction inst: instList) {
					button.addInstructionFirst(inst);
				}
			}
		}
		
		// The cache list holds the component id and, when present, the dismiss button, and it is
		// passed alongside the display instruction.
		ArrayList<Object> cacheCompList = new ArrayList<Object>();
		cacheCompList.add(dirData.getCompId());
		if (dirData.getDismissButton() != null) {
			cacheCompList.add(dirData.getDismissButton());
		}
		
		instData.addInstruction(displayInst, cacheCompList);

		// Auto dismiss applies only when no dismiss button is shown, and it sends an "Auto
		// Dismiss" client action to the server.
		if ((dirData.isAutoDismiss()) && (!dirData.isShowDismissButton())) {
			instData.addInstruction(new ServerCallback(new ClientAction("Auto Dismiss")));
		}
		instData.setToBeProcessedOnce(true);
		return instData;
	}

}
