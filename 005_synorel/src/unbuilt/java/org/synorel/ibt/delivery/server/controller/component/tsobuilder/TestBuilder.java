/*
 * Builds the test-state item for a test node: a non-response item holding the client event and,
 * when the test has a direction, the direction's grouped instructions. It reads the package admin
 * override index that SessionBuilder stores in the process data. Cache data is recorded against
 * the current item, with the section number plus one as the section.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

public class TestBuilder extends NodeCompBuilderBase implements ComponentTestStateIF {

	/**
	 * serial version
	 */
	private static final long serialVersionUID = 7642988187726993819L;
		
	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF cmp, CompDataBase data) {
		super.compInitialization(parent, cmp, data);
		

	}


	@Override
	public void buildCompTestState(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheComponentList) {
		ArrayList<Object> dataToAdd;
		TestData td = (TestData) getCompData();
		UIInstruction uiInstruction;
		td.setTestStateBuilt(true);
		testState.addItem(new Item(),false);
		testState.getItem().setComponentId("Test instructions");
		testState.getItem().setNonResponseItem(true);
		// Uses the break-not-started group index stored by the session's admin override setup.
		testState.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());
		dataToAdd = new ArrayList<Object>();
		testState.addInstruction( buildClientEvent(dataToAdd),false);
		addComponentToCache(cacheComponentList, dataToAdd, testState.getItemIndex(),testState.getInstructionIndex(),
				getProcessData().getSectionNumber()+1);

		if (td.hasDirection()){
			UIData uiData = new UIData();
			// An empty centre title is sent before the direction instructions.
			uiData.setTitleCenter("");
			uiInstruction = new UIInstruction(uiData);
			testState.addInstruction(uiInstruction,false);
			DirectionBuilder db = (DirectionBuilder)super.loadComponent(td.getDirection());
			InstructionData instData = db.createDirectionInstruction(td);
			if (instData!=null){
				int sectionIndex= getCandidateManager().getProcessData().getSectionNumber()+1;
				ClientInstruction[] dirInstruction = instData.getInstruction();
				for (int i=0;i<dirInstruction.length;i++){
					String packageType = getProcessData().getPackageAdminData().getPkgType();
					// Each direction instruction joins group 1. The flag is true only for a
					// non-null package type equal to PRACTICE.
					testState.addGroupInstruction(dirInstruction[i], 1,
							((packageType != null) &&
							(packageType.equals("PRACTICE")))); 
					// Cache data for direction instruction i is recorded at the current item with
					// instruction index 0.
					addComponentToCache(cacheComponentList,instData.getCacheComponent(i),
							testState.getItemIndex(),0,sectionIndex);
				}	
				// Closes the group once after all direction instructions; this is skipped when the
				// direction yields no instruction data.
				testState.groupInstructionFinalize(true, false);				
			}
			
		}
		

	}
	

}
