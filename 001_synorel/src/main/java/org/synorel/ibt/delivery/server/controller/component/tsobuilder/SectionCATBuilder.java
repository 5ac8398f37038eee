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

/**
 * <p>Title: eTS Java Delivery Project</p>.
 *
 * <p>Description: Builds the TSO Test State items for a CAT Section.
 */
public class SectionCATBuilder extends SectionBuilder  {

	private static final Logger Log = LoggerFactory.getLogger(SectionCATBuilder.class);
	
    private static final long serialVersionUID = -54171431466662457L;

    /**
     * Build the test state items for the CAT section.
     * @param testState TestStateExtension Test State
     * @param cacheList HashMap&lt;String, ArrayList&lt;CacheCompData&gt;&gt; cache component list
     * @param itemParamList HashMap&lt;String, ItemParameters&gt; item parameter list for generating static test state
     * @return false The item parameter list will be null in the case of static test state
     */
    public boolean buildTestState(TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList,
            HashMap<String, ItemParameters> itemParamList) {

        // Assumes section data and a node parent; other types fail with ClassCastException.
        SectionData sectionData = (SectionData) super.getCompData();
        NodeCompDataBase parentCompData = (NodeCompDataBase) getParentComp().getCompData();

        //Add Test Setcion Index
        int compIndex = getProcessData().getNextCompIndex();
        sectionData.setCompIndex(compIndex);
        // Registers the section under its index so server requests can find it.
        parentCompData.getInstCompMap().put(new Integer(compIndex), sectionData);

        //Add Help Group if defined as a Tool
        if (sectionData.isHelpTool()) {
            // The help and reference groups must exist before items are added, since each item
            // records their indexes.
            buildHelpGroup(testState, cacheList);
        }

        //Add Reference Group if defined as a Tool
        if (sectionData.isReferenceTool()) {
            buildReferenceGroup(testState);
        }

        //Add an Item
        testState.addItem(new Item(), false);

        //Section instruction list for the first item
        buildSectionStartInstructions(testState, cacheList);

        //Add Token for the Section
        buildTokenOverrideInstruction(testState);

        //Build Client Events
        ArrayList<Object> cacheCompList = new ArrayList<Object>();
        testState.addInstruction(buildClientEvent(cacheCompList), false);

        //Build UI Data for before everything displays
        UIData beforeDirectionUI = buildUIInstructionBeforeDirection(testState, cacheList);

        // Section timer and UI state are built before the component items and passed to the end
        // instructions.
        ClientTimerData sectionTimer = buildSectionTimerDirections(testState, cacheList);

        //Add each of the Components into the TSO
        CompDataBase[] compList = sectionData.getCompList();
        // One placeholder item per component; the actual CAT item is chosen by the server at run
        // time.
        for (int i = 0; i < compList.length; i++) {

        	//Add Item
            testState.addItem(new Item(), false);
            testState.getItem().setResponseRequired(sectionData.isResponseRequired());
            testState.getItem().setCompleteResponseRequired(sectionData.isExplicitPrompting());

            if (testState.getHelpGroup() != null) {
                testState.getItem().setHelpGroupIndex(
                    testState.getHelpGroupIndex());
            }

            if (testState.getReferenceGroup() != null) {
                testState.getItem().setReferenceGroupIndex(
                    testState.getReferenceGroupIndex());
            }

            //Add Ask Server Command for Next Item Info from the CAT
            int index = getProcessData().getNextCompIndex();
            // The item and instruction indexes are set after addInstruction, so they point at this
            // AskServer instruction.
            GetNextComponent nextCompInst = new GetNextComponent();
            testState.addInstruction(new AskServer(
                nextCompInst, index), false);
            nextCompInst.setItemIndex(testState.getItemIndex());
            nextCompInst.setInstructionIndex(testState.getInstructionIndex());

            //Add Component data info which will be replaced at learn time
            compList[i].setItemIndex(testState.getItemIndex());
            compList[i].setInstructionIndex(testState.getInstructionIndex());
            compList[i].setCompIndex(index);
        }

        //Add Section Timer
        buildSectionEndInstructions(testState, cacheList, sectionTimer, beforeDirectionUI);

        Log.debug("{}",sectionData.getInstMapPrint());

        //Fire event
        compCompleted();

        // Always false, since a CAT section has no static item parameters.
        return false;
    }
}
