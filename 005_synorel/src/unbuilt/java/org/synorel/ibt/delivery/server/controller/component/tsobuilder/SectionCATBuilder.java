package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AskServer;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionCATBuilder extends SectionBuilder {

	private static final long serialVersionUID = -54171431466662457L;

	private static final Logger logger = LoggerFactory.getLogger(SectionCATBuilder.class);

	/**
	 * builds a adaptive section, the accomplishes the following steps: Adds help
	 * group and reference group if possible Adds a new item Initializes test state
	 * for a new section Adds programmable overrides for the section Adds client
	 * event Adds directions for a section Creates a instructions before direction
	 * screen For each item: Adds a new item Sets response required flag, explicit
	 * prompting flag, help group index and reference group index Gets next
	 * component (block) Adds instructions ends section
	 * 
	 * @param testState - to fill the items and client instructions
	 * @param cacheComp - to fill the cache component
	 * @param renderPara - map keyed by component ID
	 */
	@Override
	public boolean buildTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheComp, HashMap<String, ItemParameters> renderPara) {

		SectionData sc = (SectionData) super.getCompData();
		NodeCompDataBase npcd = (NodeCompDataBase) this.getParentComp().getCompData();

		// The section takes the next component index and registers itself in the parent's map
		// under that index before any item index is taken, so the item indices taken below always
		// come after it.
		int compIndex = this.getProcessData().getNextCompIndex();
		sc.setCompIndex(compIndex);
		npcd.getInstCompMap().put(new Integer(compIndex), sc);

		if (sc.isHelpTool()) {
			buildHelpGroup(testState, cacheComp);
		}

		// reference group
		if (sc.isReferenceTool())
			buildReferenceGroup(testState);

		testState.addItem(new Item(), false);
		buildSectionStartInstructions(testState, cacheComp);
		buildTokenOverrideInstruction(testState);

		// The client event is built from an empty list, so no event entries are passed in for this
		// section.
		testState.addInstruction(buildClientEvent(new ArrayList<>()), false);

		UIData uia = buildUIInstructionBeforeDirection(testState, cacheComp);

		ClientTimerData timerData = buildSectionTimerDirections(testState, cacheComp);

		CompDataBase[] cdbs = sc.getCompList();
		for (int i = 0; i < cdbs.length; i++) {

			testState.addItem(new Item(), false);

			testState.getItem().setResponseRequired(sc.isResponseRequired());
			testState.getItem().setCompleteResponseRequired(sc.isExplicitPrompting());

			// Each item is linked to a help or reference group only when that group exists, which
			// is only when buildHelpGroup or buildReferenceGroup ran above.
			if (testState.getHelpGroup() != null) {
				testState.getItem().setHelpGroupIndex(testState.getHelpGroupIndex());
			}

			if (testState.getReferenceGroup() != null) {
				testState.getItem().setReferenceGroupIndex(testState.getReferenceGroupIndex());
			}

			// Each item is filled at delivery time: the AskServer call fetches the next block
			// under its own component index, and the item and instruction positions are recorded
			// on both the request and the component data so the response can be placed back in
			// that slot.
			int compinx_item = this.getProcessData().getNextCompIndex();

			GetNextComponent gnb = new GetNextComponent();
			testState.addInstruction(new AskServer(gnb, compinx_item), false);
			gnb.setItemIndex(testState.getItemIndex());
			gnb.setInstructionIndex(testState.getInstructionIndex());
			cdbs[i].setItemIndex(testState.getItemIndex());
			cdbs[i].setInstructionIndex(testState.getInstructionIndex());
			cdbs[i].setCompIndex(compinx_item);
			sc.getInstCompMap().put(new Integer(compinx_item), cdbs[i]);

		}

		buildSectionEndInstructions(testState, cacheComp, timerData, uia);

		logger.debug("{}", sc.getInstMapPrint());
		this.compCompleted();

		// This always returns false.
		return false;
	}

}
