/*
 * Adds a non-response "Test instructions" item that uses the package admin override group and
 * starts with the client event instruction. When the test has a direction, it then adds an
 * empty-title UI instruction and the direction instructions as a test-direction group. Unless the
 * component type is 108, it also registers the test set's score report message in the process
 * data.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.paramdata.InstructionGroup;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

/**
 * Builds the test instructions item of the test state.
 * Most functionality implemented in parent class.
 */
public class TestBuilder extends NodeCompBuilderBase implements ComponentTestStateIF{

	private static final long serialVersionUID = 7642988187726993819L;
		public TestBuilder() {
		super();
	}

	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF candidateManager, CompDataBase initTestData) {
		super.compInitialization(parent, candidateManager, initTestData);
	}
	
	/**
	 * Reads getPackageAdminOverrideIndex, so the session builder's admin overrides must already be
	 * built for the index to be set.
	 */
	@Override
	public void buildCompTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList) {
		TestData testData = (TestData)this.getCompData();
		testData.setTestStateBuilt(true);
		testState.addItem(new Item(), false);
		testState.getItem().setComponentId("Test instructions");
		testState.getItem().setNonResponseItem(true);
		testState.getItem().setAdminOverrideGroupIndex(this.getProcessData().getPackageAdminOverrideIndex());
		ArrayList<Object> cacheCompList = new ArrayList<Object>();
		testState.addInstruction(buildClientEvent(cacheCompList), false);
		addComponentToCache(cacheList, cacheCompList, testState.getItemIndex(), testState.getInstructionIndex(), getProcessData().getSectionNumber() + 1);
		if (testData.hasDirection()) {
			UIData uiData = new UIData();
			// The centre title is cleared before the direction instructions are added.
			uiData.setTitleCenter("");
			testState.addInstruction(new UIInstruction(uiData), false);
			DirectionData dirData = testData.getDirection();
			DirectionBuilder dirComp = (DirectionBuilder)super.loadComponent(dirData);
			InstructionData dirInst = dirComp.createDirectionInstruction(testData);
			if (dirInst != null) {
				int sectionNum = getCandidateManager().getProcessData().getSectionNumber() + 1;
				ClientInstruction[] instList = dirInst.getInstruction();
				String pkgType;
				for (int i=0; i<instList.length; i++) {
					// The group flag is true only for PRACTICE, GPOPAID or GPOFREE packages. A
					// null package type gives false.
					pkgType = getProcessData().getPackageAdminData().getPkgType();		
					testState.addGroupInstruction(
							instList[i], 
							InstructionGroup.GROUP_TYPE_TEST_DIRECTION,
							pkgType !=null && (pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE")));
					// Each direction instruction's cache components are registered at instruction
					// 0 of the current item, using the section number from the candidate manager's
					// process data plus one.
					addComponentToCache(cacheList, dirInst.getCacheComponent(i), testState.getItemIndex(), 0, sectionNum);
				}
				// Finalizes the group only when createDirectionInstruction returned non-null
				// instructions.
				testState.groupInstructionFinalize(true, false);			
			}
		}
		if (ServerUtility.getCompType(testData.getCompId())!=108) {
			// register the score report message for this test set
			String msgOverrideCompId = getCandidateManager().getComponentOverride().getMessageLevelId();
			// Message 26 is looked up by package id and the override message level id, and stored
			// under the test set component id.
			MessageCacheData msgCacheData = getCandidateManager().getCacheAccess().getMessage(testData.getPkgId(), msgOverrideCompId, 26);
			getProcessData().addScoreReportMsgMap(testData.getTestSetCompId(), msgCacheData);
		}		
	}
}
