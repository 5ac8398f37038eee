/*
 * Finishes building a section's test state according to the package's delivery method. When that
 * method is "MST", each section ends its delivery step and, unless it is the last step, asks the
 * server for the next delivery block. For any other method it ends the step and, when more steps
 * remain, queues a test-state save. It also moves instructions held in the test state's pending
 * list ahead of the section-start instructions, replaces the Quit tool with a confirmation
 * message, and otherwise defers to SectionBuilder.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

public class SectionMSTBuilder extends SectionBuilder
{

	private static final long	serialVersionUID	= 4372752526350098460L;

	public SectionMSTBuilder()
	{
	}

	@Override
	public boolean buildTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList,
			HashMap<String, ItemParameters> itemParamList)
	{
		// The base class builds its instructions first, so the step-end instructions added below
		// follow them.
		super.buildTestState(testState, cacheList, itemParamList);
		SectionData sectionData = (SectionData) getCompData();
		// Returns true when the MST step is the last one, and false once the request for the next
		// block has been queued; the non-MST branch always returns true.
		if (getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST"))
		{
			testState.addInstruction(new ServerCallback(new EndDeliveryStep(sectionData.getTestSetCompId())), true);
			// No request for another block is queued after the last step, so the instruction list
			// stops at the step end.
			if (getCandidateManager().getDeliveryTemplateProcess(sectionData.getTestSetCompId())
					.isLastDeliveryStep())
				return true;

			GetNextComponent inst1 = new GetNextComponent();
			// The next block index comes from the delivery template process for this section's
			// test set, the same one that was checked for being the last step.
			inst1.setNextDBIndex(getCandidateManager().getDeliveryTemplateProcess(sectionData.getTestSetCompId())
					.getNextDeliveryBlockIndex());
			testState.addInstruction(new AskServer(inst1), true);
			return false;
		} else
		{
			testState.addInstruction(new ServerCallback(new EndDeliveryStep(sectionData.getTestSetCompId())), true);
			// A save is queued only between steps; after the last step only the step end is sent.
			if (!getCandidateManager().getDeliveryTemplateProcess(sectionData.getTestSetCompId())
					.isLastDeliveryStep())
				testState.addInstruction(new ServerCallback(new SaveTestState()), true);
			return true;
		}
	}

	@Override
	protected void buildSectionStartInstructions(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList)
	{
		ClientInstruction inst;
		// The loop adds each pending instruction in the for-update clause, just after the body has
		// read it, so they keep their order and none is skipped or repeated.
		for (Iterator<ClientInstruction> iterator = testState.geteSKMInstructions().iterator(); iterator.hasNext(); testState.addInstruction(inst, true))
			inst = iterator.next();

		// The pending list is cleared after copying so a later section does not replay the same
		// instructions.
		testState.geteSKMInstructions().clear();
		super.buildSectionStartInstructions(testState, cacheList);
	}

	@Override
	protected void buildToolInstruction(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, ButtonAttributes tool)
	{
		SectionData sectionData = (SectionData) getCompData();
		// Only the Quit button is rebuilt here; every other tool keeps the base-class behavior.
		if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT))
		{
			MessageData msgData = new MessageData(MessageID.MSG_QUIT_TEST);
			MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
			MessageInstruction msgInst = msgComp.createMessageInstruction();
			List<ClientInstruction> instList = new ArrayList<ClientInstruction>();

			// The termination code callback is the first action of the confirm button in both
			// branches.
			instList.add(new ServerCallback(new SetTerminationCode("5")));

			// On a restart package, confirming shuts the client down; otherwise it ends the
			// delivery step and moves the state item pointer instead.
			if (getProcessData().getPackageData().isRestart())
				instList.add(new Shutdown("Test Quit tool is invoked", false, false, false));
			else
			{
				instList.add(new ServerCallback(new EndDeliveryStep(sectionData.getTestSetCompId())));
				instList.add(new MoveStateItemPointer(-200, 1));
			}

			// The list is copied into an array sized to its count, because setButtonInstruction
			// takes an array for button 1.
			ClientInstruction inst[] = new ClientInstruction[instList.size()];
			instList.toArray(inst);
			msgInst.setButtonInstruction(1, inst);
			tool.setInstructions(msgInst.getInstruction());
			// The message's cache components are stored under the current tool item and
			// instruction indexes so the client can show the confirmation.
			addComponentToCache(cacheList, msgInst.getAllCacheComponent(), testState.getToolItemIndex(),
					testState.getToolInstIndex(), sectionNum);

		} else
		{
			super.buildToolInstruction(testState, cacheList, tool);
		}
	}

	@Override
	protected int buildItem(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList,
			HashMap<String, ItemParameters> itemParamList, ItemData itemData, ItemSetData itemSetData,
			InstructionData itemSetDirInst, InstructionData groupDirInst, InstructionData setLeaderInst)
	{
		int index = super.buildItem(testState, cacheList, itemParamList, itemData, itemSetData, itemSetDirInst,
				groupDirInst, setLeaderInst);
		if(getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST") && itemData.getItemInfo() != null)
		{
			ItemInfoCacheData itemInfo = itemData.getItemInfo();
			if(itemInfo.getItemClass() == 3 && itemInfo.getItemType() == 21)
			{
			}
			if(itemInfo.hasAudio())
			{
			}
		}
		return index;
	}
}
