/*
 * Builds the session part of a candidate's test state: it sets the target locale, creates the
 * admin override groups, adds ADA and program-specific toolbar instructions to the start item,
 * then adds a non-response "Session instructions" item. That item starts with a SessionStart
 * server callback, followed by a NoOp and the client event instruction, and can end with a hidden
 * seat timer. Each group of cache components is recorded through addComponentToCache with the item
 * index, instruction index and section number that are current at that point. buildAdminOverride
 * must run before the session item is created, because the item reads the package admin override
 * index that buildAdminOverride stores in the process data.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissUnscheduledBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayUnscheduledBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SessionStart;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

/**
 * Builds the session part of the test state.
 * Most functionality implemented in parent class.
 */
public class SessionBuilder extends NodeCompBuilderBase implements ComponentTestStateIF{

	private static final long serialVersionUID = -338333524720222961L;

	public SessionBuilder() {
		super();
	}

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase initSessionData) {
		super.compInitialization(parent, candidateManager, initSessionData);
	}

	/**
	 * Builds the admin overrides, the start item instructions and the session instructions item,
	 * including the optional seat timer.
	 */
	@Override
	public void buildCompTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList) {
		// The component data must be a SessionData, otherwise this cast throws ClassCastException.
		SessionData sessionData = (SessionData) super.getCompData();
		sessionData.setTestStateBuilt(true);
		testState.getTestState().setTargetLocale(sessionData.getTargetLocale());
		// Cache entries use the process section number plus one, so a section number of 0 is
		// recorded as 1.
		int sectionNum = this.getProcessData().getSectionNumber() + 1;
		ArrayList<Object> cacheCompList = new ArrayList<Object>();
		buildAdminOverride(testState, cacheCompList);
		// These admin override message components are cached against the item index as it is
		// before the session item is added, at instruction 0.
		addComponentToCache(cacheList, cacheCompList, testState.getItemIndex(), 0, sectionNum);

		// ADA break and ADA options instructions are added to the start item only when an ADA
		// process exists and it returns a non-null instruction.
		if (getCandidateManager().getADAProcess() != null) {
			UIInstruction uiInst = getCandidateManager().getADAProcess().createADABreak(this, cacheList);
			if (uiInst != null) {
				testState.getTestState().getStartItem().addInstruction(uiInst);
			}
			uiInst = getCandidateManager().getADAProcess().createADAOptions(this, cacheList);
			if (uiInst != null) {
				testState.getTestState().getStartItem().addInstruction(uiInst);				
			}
		}
		if (sessionData.getProgramSpecificButton() != null) {
			UIData uiData = new UIData();
			uiData.addAllToolbarButtons(sessionData.getProgramSpecificButton());
			testState.getTestState().getStartItem().addInstruction(new UIInstruction(uiData));
			// Unlike the other cache calls, the program buttons are cached at fixed item 1,
			// instruction 0 and section 1.
			addComponentToCache(cacheList, sessionData.getProgramSpecificButton(), 1, 0, 1);
		}
		// From here on, getItem() refers to this new session item, so every later instruction and
		// setting applies to it.
		testState.addItem(new Item(), false);
		testState.getItem().setComponentId("Session instructions");
		testState.getItem().setNonResponseItem(true);
		SessionStart inst = new SessionStart(sessionData.getSessionId(), sessionData.getCompId());
		testState.getItem().addInstruction(new ServerCallback(inst));
		// This index is set in buildAdminOverride: it is the no-break group for "NOT" programs and
		// the break-start group for all others.
		testState.getItem().setAdminOverrideGroupIndex(this.getProcessData().getPackageAdminOverrideIndex());
		testState.addInstruction(new NoOp(), false);
		cacheCompList = new ArrayList<Object>();
		testState.addInstruction(buildClientEvent(cacheCompList), false);
		// The client event components are cached at the instruction index reached after the NoOp
		// and the client event have been added.
		addComponentToCache(cacheList, cacheCompList, testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		
		// A seat time of zero or below means no seat timer is added.
		if (sessionData.getSeatTime() > 0) {
			int timeLimit = sessionData.getSeatTime();
			MessageData msgData = new MessageData(MessageID.MSG_SESSIONSEATTIME_EXPIRED);
			MessageBuilder msgComp = (MessageBuilder)super.loadComponent(msgData);
			MessageInstruction timeoutInst = msgComp.createMessageInstruction();
			// Button 0 of the expiry message first reports the action to the server and then shuts
			// the client down.
			timeoutInst.setButtonInstruction(0, new ClientInstruction[]{new ServerCallback(new ClientAction("Session Seat Time Expired")),new Shutdown("Session Seat Time Expired", false, false, false)});
			int compIndex = getProcessData().getNextCompIndex();
			// The next component index is reserved and mapped to the expiry message data so that
			// later lookups can resolve it.
			setInstCompMap(compIndex, msgData);
			// The timer id is the process unique id plus a fixed suffix, for example 42 becomes
			// "42 - Session Seat Timer". It is stored in the process data so other code can refer
			// to this timer.
			String timerId = String.valueOf(getProcessData().getUniqueId()) + " - Session Seat Timer";
			getProcessData().setSessionSeatTimerId(timerId);
			ClientTimerData timer = new ClientTimerData(timerId, ClientTimerData.SESSION_SEAT_TIMER, timeLimit, timeoutInst.getInstruction(),ToolbarButton.ELEMENT_TIME);
			// The seat timer runs hidden: it is neither shown nor initially displayable, and only
			// its expiry instruction is visible to the candidate.
			timer.setTimerDisplayed(false); // do not display the timer
			timer.setTimeInitialyDisplayable(false);
			testState.getItem().addInstruction(new StartTimer(timer));
			addComponentToCache(cacheList, timeoutInst.getAllCacheComponent(), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		}
	}
	
	/**
	 * Create all Administration override
	 * @param testState
	 * @param cacheCompList
	 */
	private void buildAdminOverride(TestStateExtension testState,ArrayList<Object> cacheCompList) {
		// first initialize two empty admin override index 
		// which will be used later
		AdminOverrideGroup emptyAO = new AdminOverrideGroup();
		// The empty group is added first and its index is kept in the process data for later use.
		getProcessData().setEmptyAdminOverrideIndex(testState.addAdminOverrideGroup(emptyAO));
		AdminOverrideGroup aoNoUSB = new AdminOverrideGroup();
		// The no-break group offers only the stop-session option. It is always created and is
		// reused while a break is ending.
		int aoNoUSBIndex = testState.addAdminOverrideGroup(aoNoUSB);
		getProcessData().setAdminOverrideNoUSBIndex(aoNoUSBIndex);
		// The shutdown sequence tells the server to stop the test and logs event 28 before the
		// client shuts down. The same array is shared by every group's stop option.
		ClientInstruction[] shutdownInst = new ClientInstruction[]{
				new ServerCallback(new AOStopTest()),
				new ServerCallback(new LogEvent(28, "Admin Override")),
				new Shutdown("AO Shutdown", false, false, true)	
		};	
		aoNoUSB.addOptions("Stop the Current Testing Session", shutdownInst);					
		// For "NOT" programs, the package group is the no-break group, so no break groups are
		// built.
		if (getProcessData().getPackageAdminData().getProgramSystemCode().equals("NOT")) {
			// if this is NOT package, then there is no
			// Admin Override for beginning a unscheduled break
			getProcessData().setPackageAdminOverrideIndex(aoNoUSBIndex);
		} else {
			// The start group is active while no break is running. The end group is swapped in
			// while a break is running.
			AdminOverrideGroup aoStart = new AdminOverrideGroup();
			int aoStartIndex = testState.addAdminOverrideGroup(aoStart);
			getProcessData().setPackageAdminOverrideIndex(aoStartIndex);
			AdminOverrideGroup aoEnd = new AdminOverrideGroup();
			int aoEndIndex = testState.addAdminOverrideGroup(aoEnd);
			ArrayList<ClientInstruction> breakInstList = new ArrayList<ClientInstruction>();
			// Switching the current item to the end group comes first, so the admin's options
			// change to "stop break" as soon as the break begins.
			breakInstList.add(new SetAOGroupInCurrentItem(aoEndIndex));
			if (getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak()) {
				breakInstList.add(getCandidateManager().getADAProcess().makeADATool(false));
			}
			// DisplayMessage instructions are replaced by DisplayUnscheduledBreak instructions
			MessageData msgData = new MessageData(MessageID.MSG_UNSBREAK);
			MessageBuilder msgComp = (MessageBuilder)super.loadComponent(msgData);
			MessageInstruction msgInst = msgComp.createMessageInstruction();
			ClientInstruction[] instList = msgInst.getInstruction();
			// DisplayMessage instructions are rewrapped as DisplayUnscheduledBreak with the same
			// message data and index. All other instructions are kept unchanged and in order.
			for (ClientInstruction inst:instList) {
				if (inst instanceof DisplayMessage) {
					DisplayMessage displayMsgInst = (DisplayMessage)inst;
					DisplayUnscheduledBreak breakInst = new DisplayUnscheduledBreak(displayMsgInst.getMessageData(),
							displayMsgInst.getIndex());
					breakInstList.add(breakInst);
				} else{
					breakInstList.add(inst);
				}
			}
			// The break message's cache components go into the list that buildCompTestState caches
			// against the current item.
			cacheCompList.addAll(Arrays.asList(msgInst.getAllCacheComponent()));
			breakInstList.add(new ServerCallback(new ClientAction("Initiate an Unscheduled Break")));
			breakInstList.add(new ServerCallback(new LogEvent(28, "Admin Override")));
			ClientInstruction[] breakInst = new ClientInstruction[breakInstList.size()];
			breakInstList.toArray(breakInst);
			// The start group lists the break option before the stop-session option.
			aoStart.addOptions("Initiate an Unscheduled Break", breakInst);
			aoStart.addOptions("Stop the Current Testing Session", shutdownInst);
			// Build end unscheduled break admin override here
			breakInstList = new ArrayList<ClientInstruction>();
			// Ending a break first falls back to the no-break group, so only stop-session is
			// available while the post-break message is shown.
			breakInstList.add(new SetAOGroupInCurrentItem(getProcessData().getAdminOverrideNoUSBIndex()));
			breakInstList.add(new ServerCallback(new ClientAction("Stop the Unscheduled Break")));
			breakInstList.add(new ServerCallback(new LogEvent(28, "Admin Override")));
			
			msgData = new MessageData(MessageID.MSG_POSTBREAK);
			msgComp = (MessageBuilder)super.loadComponent(msgData);
			msgInst = msgComp.createMessageInstruction();
			// Button 0 of the post-break message restores the start group and dismisses the break.
			// When ADA breaks apply, it also rebuilds the ADA tool with true, before confirming to
			// the server.
			if (getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak()) {
				ClientInstruction[] inst = new ClientInstruction[]{
						new SetAOGroupInCurrentItem(aoStartIndex),
						new DismissUnscheduledBreak(),
						getCandidateManager().getADAProcess().makeADATool(true),
						new ServerCallback(new ClientAction("Information is Correct"))};
				msgInst.setButtonInstruction(0, inst);
			} else {
				ClientInstruction[] inst = new ClientInstruction[]{
						new SetAOGroupInCurrentItem(aoStartIndex),
						new DismissUnscheduledBreak(),
						new ServerCallback(new ClientAction("Information is Correct"))};
				msgInst.setButtonInstruction(0, inst);
			}
			cacheCompList.addAll(Arrays.asList(msgInst.getAllCacheComponent()));
			// The post-break message instructions run after the end-of-break callbacks and the log
			// event.
			breakInstList.addAll(Arrays.asList(msgInst.getInstruction()));
			breakInst = new ClientInstruction[breakInstList.size()];
			breakInstList.toArray(breakInst);
			aoEnd.addOptions("Stop the Unscheduled Break", breakInst);
			aoEnd.addOptions("Stop the Current Testing Session", shutdownInst);
		}
	}
	
}
