/*
 * Extends section building for delivery steps: after the base section is built, it ends the
 * delivery step and then asks for the next delivery block, stops, or saves the test state. The
 * choice depends on the package's delivery method and on whether this is the last step. Queued
 * eSKM instructions are emitted before the standard section start. The Quit tool gets a
 * confirmation message whose button 1 sets termination code 5 and then either shuts down or ends
 * the step.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AskServer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.EndDeliveryStep;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SaveTestState;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

public class SectionMSTBuilder extends SectionBuilder {

	private static final long serialVersionUID = 4372752526350098460L;

	@Override
	public boolean buildTestState(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheComp,
			HashMap<String, ItemParameters> renderPara) {
		// The base section is always built first; the delivery-step instructions below are
		// appended after it.
		super.buildTestState(testState, cacheComp, renderPara);			
		// For delivery method MST, the last delivery step returns true. Otherwise a
		// GetNextComponent request carrying the next delivery block index is added and false is
		// returned.
		if(this.getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST")){
			testState.addInstruction(new ServerCallback(new EndDeliveryStep()), true);
			if (this.getCandidateManager().getDeliveryTemplateProcess().isLastDeliveryStep()){
				return true;
			}
			else {			
				GetNextComponent gnb = new GetNextComponent();
				gnb.setNextDBIndex(this.getCandidateManager().getDeliveryTemplateProcess().getNextDeliveryBlockIndex());
				testState.addInstruction(new AskServer(gnb), true);
				return false;
			}
		}
		else{
			// Any other delivery method always returns true, adding a SaveTestState callback only
			// when this is not the last delivery step.
			testState.addInstruction(new ServerCallback(new EndDeliveryStep()), true);		
			if (!this.getCandidateManager().getDeliveryTemplateProcess().isLastDeliveryStep()){
				testState.addInstruction(new ServerCallback(new SaveTestState()), true);
			}
			return true;
		}
	}
	
	@Override
	protected void buildSectionStartInstructions(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheComp) {
		
		// The raw-type cast lets the eSKM list be read as client instructions; an element of
		// another type would throw ClassCastException. The list is cleared once its entries are
		// added.
		for (ClientInstruction ci : (List<ClientInstruction>) (List) testState.geteSKMInstructions()) {
			testState.addInstruction(ci, true);
		}		
		testState.geteSKMInstructions().clear();
		
		super.buildSectionStartInstructions(testState, cacheComp);
	}
	
	@Override
	protected void buildToolInstruction(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheComp, ButtonAttributes ba) {
		if (ba.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT)){
			MessageData md1 = new MessageData(6);		
			MessageInstruction message_a = ((MessageBuilder) super.loadComponent(md1)).createMessageInstruction();				
			ClientInstruction[] ci;
			// A restartable package shuts the client down after setting the code. Otherwise the
			// step is ended and the item pointer is moved with -200 and 1.
			if (getProcessData().getPackageData().isRestart()){
				ci = new ClientInstruction[2];				
				ci[0] = new ServerCallback(new SetTerminationCode("5"));
				ci[1] = new Shutdown("Test Quit tool is invoked", false, false, false);
			}
			else{
				ci = new ClientInstruction[3];				
				ci[0] = new ServerCallback(new SetTerminationCode("5"));			
				ci[1] = new ServerCallback(new EndDeliveryStep());			
				ci[2] = new MoveStateItemPointer(-200,1);
			}
			message_a.setButtonInstruction(1, ci);
			ba.setInstructions(message_a.getInstruction());	
			addComponentToCache(cacheComp, message_a.getAllCacheComponent(), testState.getToolItemIndex(), 
					testState.getToolInstIndex(), sectionNum);					
		}
		else {
			super.buildToolInstruction(testState, cacheComp, ba);
		}
	}	
}
