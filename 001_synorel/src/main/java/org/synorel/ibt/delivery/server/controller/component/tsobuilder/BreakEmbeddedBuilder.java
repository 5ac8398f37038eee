/*
 * Builds the client instructions for a timed break inside a section, but only when the break data
 * gives a positive time into section. buildBreak creates one timer id and hands it to both
 * buildAdminOverride and the timer it starts, so that either way of ending the break cancels the
 * same timer. createPostBreakInstruction is called twice: once for the admin "Stop the Break"
 * option, which adds server callbacks, and once for timer expiry, which does not. The admin
 * override group is registered before the timer is built, and its index is set on the current
 * test-state item.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.BreakEmbeddedData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class BreakEmbeddedBuilder
	extends LeafCompBuilderBase
{
	private static final long serialVersionUID = -2727360139446483325L;

	@Override
	public void compInitialization( CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase breakData ) {
		super.compInitialization(parent, candidateManager, breakData);	
	}
	
	/**
	 * Marks the data as built and maps a component index to it in the parent, which must be a
	 * NodeCompBuilderBase or the cast throws. A time into section of zero or less stops here, so
	 * no timer and no admin override are added.
	 */
	public void buildBreak( TestStateExtension testState, HashMap cacheList ) {
		BreakEmbeddedData breakData = (BreakEmbeddedData) super.getCompData();
		breakData.setTestStateBuilt(true);

		final int compIndex = this.getProcessData().getNextCompIndex();
		((NodeCompBuilderBase)this.getParentComp()).setInstCompMap(compIndex,breakData);
		if (breakData.getTimeIntoSection() > 0) {
			int timeDuration = breakData.getTimeIntoSection();
			// The unique id plus a suffix gives the timer id, e.g. 42 becomes "42 - Embedded Break
			// Timer". The CancelTimer in both post-break paths is built from this same string.
			String breakTimerId = String.valueOf(this.getProcessData().getUniqueId());
			breakTimerId+=" - Embedded Break Timer";
			
			int aoIndex = buildAdminOverride(testState, cacheList, breakTimerId);
			// The group index returned by buildAdminOverride becomes the current item's admin
			// override group while the break runs.
			testState.getItem().setAdminOverrideGroupIndex(aoIndex);


			// Type 11 with the post-break instructions run on expiry on the client.
			ClientTimerData timer = new ClientTimerData(breakTimerId,
					11,
					timeDuration,
					createPostBreakInstruction(testState, breakTimerId, false).getInstruction() );
			// Expiry is handled on the client by the post-break instructions passed above, and no
			// time-expired message is requested from the server.
			timer.setSaveRecoveryInterval(-1);
			timer.setSendServerTimeExpiredMessage(false);
			testState.addInstruction(new StartTimer(timer), false);
		}
	}
		
	/**
	 * Registers an empty group in the test state first to get its index, then adds two options:
	 * stop the break, or stop the whole session.
	 */
	private int buildAdminOverride(TestStateExtension testState, HashMap cacheList, String breakTimerId ) {

		AdminOverrideGroup aoStart;
		int aoStartIndex;
		ClientInstruction[] instList;
		InstructionData instData;
		ClientInstruction[] shutdownInst;
		int sectionNum;

		aoStart = new AdminOverrideGroup();
		aoStartIndex = testState.addAdminOverrideGroup(aoStart);

		instData = createPostBreakInstruction(testState, breakTimerId, true);
		instList = instData.getInstruction();
		aoStart.addOptions("Stop the Break", instList);

		sectionNum = this.getProcessData().getSectionNumber();
		// Records the cache component of each stop-the-break instruction against the current item,
		// with instruction index 0 and the current section number.
		for ( int i=0; i < instList.length; i++ ) {
			this.addComponentToCache(cacheList,instData.getCacheComponent(i),testState.getItemIndex(),0,sectionNum);
		}

		// The session-stop option sends the stop-test callback and the log event before the client
		// Shutdown, so the server is told before the client closes.
		shutdownInst = new ClientInstruction[3];
		shutdownInst[0] = new ServerCallback( new AOStopTest() );
		shutdownInst[1] = new ServerCallback(new LogEvent(28,"Admin Override"));
		shutdownInst[2] = new Shutdown("AO Shutdown",false,false,true);
		aoStart.addOptions("Stop the Current Testing Session",shutdownInst);

		return aoStartIndex;
	}

	// Builds the instructions run when the break ends
	private InstructionData createPostBreakInstruction(TestStateExtension testState, String breakTimerId, boolean byAdmin ) {
		// The order is: cancel the timer, hide the time toolbar, switch to the no-USB admin
		// override group, add the optional admin callbacks, then show the post-break message.
		InstructionData breakInstList = new InstructionData();

		breakInstList.addInstruction(new CancelTimer(breakTimerId) );

		// Hides the time display by enabling TIME_HIDE and making GROUP_TIME invisible.
		UIData uiData = new UIData();
		ButtonAttributes timeAttr = new ButtonAttributes(ToolbarButton.TIME_HIDE);
		timeAttr.setEnabled(true);
		uiData.addToolbarButton(timeAttr);
		ButtonAttributes groupAttr = new ButtonAttributes(ToolbarButton.GROUP_TIME);
		groupAttr.setVisible(false);
		uiData.addToolbarButton(groupAttr);
		UIInstruction hideTimerInstruction = new UIInstruction(uiData);
		breakInstList.addInstruction(hideTimerInstruction);
		breakInstList.addInstruction(new SetAOGroupInCurrentItem(this.getProcessData().getAdminOverrideNoUSBIndex()));
		// Stopping the break is reported to the server and logged only when an admin stops it, not
		// when the timer expires.
		if ( byAdmin ) {
			breakInstList.addInstruction(new ServerCallback(new ClientAction("Stop the Break")));
			breakInstList.addInstruction(new ServerCallback(new LogEvent(28,"Admin Override")));
		}

		// Button 0 of the post-break message restores the package admin override group, dismisses
		// the break and moves the state pointer one item on; for example, from item index 5 it
		// points to 6.
		MessageData msgData = new MessageData(MessageID.MSG_POSTBREAK);
		MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
		MessageInstruction msgInst = msgComp.createMessageInstruction();
		ClientInstruction[] inst = new ClientInstruction[3];
		inst[0] = new SetAOGroupInCurrentItem( this.getProcessData().getPackageAdminOverrideIndex() );
		inst[1] = new DismissBreak();
		inst[2] = new MoveStateItemPointer( testState.getItemIndex()+1, 1);
		msgInst.setButtonInstruction( 0, inst);
		// When the ADA process reports an ADA break, its tool instruction is put in front of the
		// button instructions; the null check comes first because the process may be absent.
		if ( this.getCandidateManager().getADAProcess() != null && this.getCandidateManager().getADAProcess().isAdaBreak() ) {
			msgInst.addButtonInstructionFirst( this.getCandidateManager().getADAProcess().makeADATool(true) );
		}
		
		breakInstList.addInstruction(msgInst);

		return breakInstList;
	}
	
	private ClientTimerData buildBreakTimer(TestStateExtension tsu) {
		return null;
	}

}
