package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.instruction.BuildComponentList;
import org.synorel.ibt.utilities.common.instruction.SelectedComponent;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

/**
 * 
 * The LeafCompBuilderBase class represent a component that exist on a leaf of
 * the tree.
 * 
 * 
 */
public abstract class LeafCompBuilderBase extends CompBuilderBase {

	private static final long serialVersionUID = -2487910323740934906L;

	public LeafCompBuilderBase() {
		super();
	}

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase compData) {

		// push item group leader as a direction segment
		if (compData instanceof ItemData && ((ItemData) compData).getItemGroupData() != null) {
			// This push must come before the base initialization so that lookups during setup see
			// the group level; compCompleted pops it again.
			candidateManager.getComponentOverride()
					.pushDirectionLevel(((ItemData) compData).getItemGroupData().getCompId());
		}

		// initialize the component
		super.compInitialization(parent, candidateManager, compData);
	}

	@Override
	public void compCompleted() {

		// handle the direction level
		if (this.getCompData() instanceof ItemData
				&& ((ItemData) this.getCompData()).getItemGroupData() != null) {
			// This pop matches the push in compInitialization; the same ItemData test must hold on
			// both sides, or the level stack gets out of step.
			getCandidateManager().getComponentOverride().popDirectionLevel();
		}
	}

	@Override
	public void compCompleted(DataBundleIF dataBundle, TestStateExtension testState,
			HashMap cacheList, HashMap itemParamList) {
		// The bundle and lists are ignored; completion only restores the direction level.
		compCompleted();

	}

	/**
	 * This method provides the necessary modification to the test state object
	 * during a test mode event.
	 * 
	 * @param testState
	 *            a TestStateExtension object.
	 * @param cacheList
	 *            reference to cache list
	 */
	@Override
	public void processTestModeEvent(DataBundleIF dataBundle, TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheList,
			HashMap<String, ItemParameters> itemParamList) {

		// build the component test state if this component supports it
		if (this instanceof ComponentTestStateIF) {
			// The test state is built before the instruction is handled, so the parent sees this
			// component's updates.
			ComponentTestStateIF compTestState = (ComponentTestStateIF) this;
			compTestState.buildCompTestState(testState, cacheList);
		}

		// handle the instruction type accordingly
		ServerInstruction inst = dataBundle.getProcessInstruction();
		// Only instruction type 7002 is handled; every other type is ignored here.
		switch (inst.getType()) {

			// a component has been selected
			case 7002:
				
				// handle the selected component
				SelectedComponent selectedCompInst = (SelectedComponent) inst;
	
				//  change the process instruction into a build component list
				dataBundle.setProcessInstruction(new BuildComponentList(selectedCompInst.getSelectedComp()));
	
				// pop the event up to the parent for processing
				if (this.getParentComp() != null) {
	
					// get the parent object
					CompBuilderIF compBuilder = (CompBuilderIF) this.getParentComp();
	
					// allow parent to process the event
					compBuilder.processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
				}
	
				// With no parent, the rewritten instruction stays in the bundle and nothing more
				// is done.
				break;
		}
	}

	@Override
	public void prepareTestState(HashMap<Integer, TestStateWrapper> tsoList, PackageData packageData, String testSetId) {
		// Preparing a leaf only completes it, which pops any pushed direction level.
		this.compCompleted();
	}

	@Override
	public void generateTestState(TestStateWrapper tsoWrapper) {

		// build the component test state if this component supports it
		if (this instanceof ComponentTestStateIF) {
			ComponentTestStateIF compTestState = (ComponentTestStateIF) this;
			// Completion must follow the build, since the build may still depend on the pushed
			// direction level.
			compTestState.buildCompTestState(tsoWrapper.getTestStateExtension(),
					tsoWrapper.getCacheList());
		}

		// complete this component
		this.compCompleted();
	}
}
