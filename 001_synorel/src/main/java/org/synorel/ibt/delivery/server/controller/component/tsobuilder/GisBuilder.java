/*
 * Adds a GIS component to a test state that is being assembled. buildCompTestState marks the data
 * as built, then returns early if the GIS is restricted to ADA or accessibility candidates and
 * this candidate does not qualify, or if it is an ADA-code GIS with no matching code. Otherwise it
 * opens a new item when needed and adds timer, time token and DisplayGIS instructions to the GIS
 * instruction group. It also records the component in the cache list at the current item and
 * instruction indexes, then finalizes the group. The review-disabled flag passed with each
 * instruction is true for PRACTICE, GPOPAID and GPOFREE packages.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayGIS;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.paramdata.InstructionGroup;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

public class GisBuilder extends LeafCompBuilderBase implements ComponentTestStateIF {

	private static final long serialVersionUID = -5765615897708385338L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase gisData) {
		super.compInitialization(parent, candidateManager, gisData);
	}

	@Override
	public void buildCompTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList) {
		CandidateManagerProcessIF cm = getCandidateManager();
		GisData gisData = 
				(GisData)super.getCompData();
		// The flag is set before any early return, so a GIS that is filtered out is still marked
		// as built.
		gisData.setTestStateBuilt(true);
		
		String pkgType = getProcessData().getPackageAdminData().getPkgType();
		
		// ADAGIS requires an ADA candidate and ACCGIS requires accessibility; a missing ADA
		// process skips the GIS in both cases.
		if (gisData.isContainAttribute("ADAGIS")) {
			if ((cm.getADAProcess() == null) || (!cm.getADAProcess().isADACandidate())) return;
		}
		if (gisData.isContainAttribute("ACCGIS")) {
			if ((cm.getADAProcess() == null) || (!cm.getADAProcess().isAccessibility())) return;
		}
		// A GIS whose data contains "ADA" but has no ADAGIS attribute is treated as tied to
		// specific ADA codes.
		boolean isADACodeGIS = (gisData.isContainString("ADA")) && (!gisData.isContainAttribute("ADAGIS"));
		
		if (isADACodeGIS) {
			if ((cm.getADAProcess() == null) || (!cm.getADAProcess().isADACandidate())) return;
		}
		
		
		/* an ADA code GIS is shown only when one of the candidate's ADA codes matches its attributes */
		boolean isADACodeMatch = false;
		
		if (isADACodeGIS) {
			if ((cm.getADAProcess() != null) && (cm.getADAProcess().isADACandidate())) {
				// For candidate codes 3 and 7 the attributes "ADA3" and then "ADA7" are tested,
				// and the first hit ends the loop.
				for (Object adaCode : cm.getADAProcess().getAllADACode()) {
					if (gisData.isContainAttribute("ADA" + adaCode)) {
						isADACodeMatch = true;
						break;
					}
				}
			}
		}
		
		if ((isADACodeGIS == true) && (isADACodeMatch == false)) {
			return;
		}
		
		String itemCompId = testState.getItem().getComponentId();
		// A fresh "GIS Item Instructions" item is started when the item index is 0 or the current
		// item is a break-instruction or score-unit item, so the GIS does not attach to those.
		if ((testState.getItemIndex() ==0) || (itemCompId.indexOf("Break Item Instructions") >= 0) || (itemCompId.indexOf("Score Unit") >= 0)) {
			testState.addItem(new Item(), false);
			testState.getItem().setComponentId("GIS Item Instructions");
			testState.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());
		}
				
		/* create timer instruction and floating text */
		String timerId = null;
		// The limit is scaled by the GIS multiplier when it is positive; for example, 120 × 1.25
		// gives 150, and the int cast truncates any fraction.
		if (gisData.getTimeLimit() > 0) {
			timerId = getProcessData().getUniqueId() + " - GIS Timer";
			int timeLimit = gisData.getTimeLimit();
			if ((cm.getADAProcess() != null) && (cm.getADAProcess().getTimeMultiplierData() !=  null)) {
				TimeMultiplierData data = cm.getADAProcess().getTimeMultiplierData();
				if (data.getGisMultiplier() > 0) {
					timeLimit = (int)(timeLimit * data.getGisMultiplier());
				}
			}
			ArrayList<ClientInstruction> instList = buildTimerInstruction(timeLimit, timerId, 6);
			
			boolean isReviewDisabled = false;
			if ((pkgType != null) && ((pkgType.equals("PRACTICE")) || (pkgType.equals("GPOPAID")) || (pkgType.equals("GPOFREE")))) {
				isReviewDisabled = true;
			}
			
			for (ClientInstruction  inst: instList) {
				// The flag is only ever ORed, so once one timer instruction carries an ADA_BREAK
				// toolbar button, review stays disabled for it and for every later instruction in
				// the list.
				isReviewDisabled = isReviewDisabled || ServerUtility.isToolbarExist(inst, ToolbarButton.ADA_BREAK);
				testState.addGroupInstruction(inst, InstructionGroup.GROUP_TYPE_GIS, isReviewDisabled);
			}
		}
		if (gisData.getFloatTime() > 0) {
			int floatTime = gisData.getFloatTime();
			if ((cm.getADAProcess() != null) && (cm.getADAProcess().getTimeMultiplierData() !=  null)) {
				TimeMultiplierData data = cm.getADAProcess().getTimeMultiplierData();
				if (data.getGisMultiplier() > 0) {
					floatTime = (int)(floatTime * data.getGisMultiplier());
				}
			}
			ItemTokenOverride tokenInst = new ItemTokenOverride(new ItemTokenKey("time_placeholder"),"" + floatTime);
			// The token override fills time_placeholder with the scaled float time and uses the
			// same package-type review rule.
			testState.addGroupInstruction(tokenInst, InstructionGroup.GROUP_TYPE_GIS, (pkgType != null) && ((pkgType.equals("PRACTICE")) || (pkgType.equals("GPOPAID")) || (pkgType.equals("GPOFREE"))));
		}

		// The display content is read from cache access by package id and component id.
		GISData gisInstData = getCandidateManager()
				.getCacheAccess().getGIS(gisData.getPkgId(), gisData.getCompId());

		UIData ui = new UIData();
		ui.setTitleLeft("");
		ui.setTitleCenter("");
		ui.setTitleRight("");
		
		// The index is taken after the timer and token instructions are added but before
		// DisplayGIS, which is built from it.
		int compIndex = this.getProcessData().getNextCompIndex();
		gisData.setCompIndex(compIndex);
		((NodeCompBuilderBase)getParentComp()).setInstCompMap(compIndex, gisData);

		DisplayGIS gisInst = new DisplayGIS(gisInstData, gisData.getCompIndex());
		gisInst.setUIData(ui);
		testState.addGroupInstruction(gisInst, InstructionGroup.GROUP_TYPE_GIS, (pkgType != null) && ((pkgType.equals("PRACTICE")) || (pkgType.equals("GPOPAID")) || (pkgType.equals("GPOFREE"))));

		// The section number passed to the cache is the process data's section number plus one.
		int sectionNum = getCandidateManager().getProcessData().getSectionNumber() + 1;
		// The item and instruction indexes are read after DisplayGIS has been added to the group.
		addComponentToCache(cacheList, gisData.getCompId(),  testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		
		if (gisData.getDismissButton() != null) {
			addComponentToCache(cacheList, gisData.getDismissButton(),  testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		}
		
		gisData.setItemIndex(testState.getItemIndex());
		gisData.setInstructionIndex(testState.getInstructionIndex());

		// The cancel-timer instructions are put first on the GIS button; timerId is non-null here
		// because the same time-limit test set it.
		if (gisData.getTimeLimit() > 0) {
			if (gisInstData.getButton() != null) {
				ButtonAttributes button = gisInstData.getButton();
				ArrayList<ClientInstruction> instList = buildCancelTimerInstruction(timerId);
				for (ClientInstruction inst: instList) {
					button.addInstructionFirst(inst);
				}
			}
		}

		// The group is finalized last, after the display instruction's button has been given its
		// cancel instructions.
		testState.groupInstructionFinalize(true, true);
	}
}
