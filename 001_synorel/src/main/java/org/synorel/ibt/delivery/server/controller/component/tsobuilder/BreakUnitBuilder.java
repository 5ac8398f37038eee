/*
 * Builds the test-state item for a standalone break unit. The item holds, in order: an optional
 * entry message, the break title, an empty admin override group for mandatory breaks, a hidden
 * pre-break timer that starts the main break timer, the break message shown as a DisplayBreak, and
 * hiding of the timer. compInitialization must run before buildCompTestState, because it may reset
 * the flags that buildBreakTimer and createPostBreakInstruction read. When the timer expires, the
 * break either ends directly through the post-break instructions, or only switches to an admin
 * override group whose "Stop the Break" option ends it. An optional break lock timer, started on
 * expiry, shuts down the test unless the post-break instructions cancel it first.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.paramdata.InstructionGroup;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

public class BreakUnitBuilder
	extends LeafCompBuilderBase
	implements ComponentTestStateIF
{	
	private static final long serialVersionUID = -7645776918070684017L;

	@Override
	public void compInitialization( CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase breakData ) {
		// For program codes 1 and 2, the break is always ended without an admin override and shows
		// an exit confirmation, whatever the break data says. Other codes keep the flags from the
		// data.
		super.compInitialization(parent, candidateManager, breakData);
		
		int programCode = this.getProcessData().getPackageData().getFirstSessionData().getProgramCode();
		BreakUnitData data = (BreakUnitData) breakData; 
		
		if(programCode == 1 || programCode == 2){
			data.setBreakDismissedAO(false);
			data.setDisplayExitBreakConfirm(true);
		}
		
	}
	
	@Override
	public void buildCompTestState( TestStateExtension testState,HashMap<String,ArrayList<CacheCompData>> cacheList ) {
		UIInstruction uiInst;

		final BreakUnitData breakData = (BreakUnitData) super.getCompData();
		breakData.setTestStateBuilt(true);
		final int sectionNum = this.getProcessData().getSectionNumber();
		final int compIndex = this.getProcessData().getNextCompIndex();
		((NodeCompBuilderBase)this.getParentComp()).setInstCompMap(compIndex,breakData);


// Pre Break Message

		testState.addItem(new Item(), true);
		// The component id carries the mandatory flag, e.g. "Break Item Instructions:true".
		testState.getItem().setComponentId("Break Item Instructions:" + breakData.isMandatory());
		// Starts with the package admin override group; mandatory breaks replace it below with the
		// empty group.
		testState.getItem().setAdminOverrideGroupIndex(this.getProcessData().getPackageAdminOverrideIndex());

		// If the Break is not mandatory, display the "entering break" message first
		if ( !breakData.isMandatory() ) {
			MessageData msgData = new MessageData(breakData.getBreakEntryMsgId());
			MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);				
			MessageInstruction msgInst = msgComp.createMessageInstruction();
			// Button 0 moves the client to the next item, and button 1 moves the state pointer to
			// itemIndex + 1; for example, at item 7 it points to 8.
			msgInst.addButtonInstruction(0, new MoveToNextItem());
			msgInst.addButtonInstruction(1,new MoveStateItemPointer(testState.getItemIndex() + 1,1));
			ClientInstruction[] instList = msgInst.getInstruction();
			// Each message instruction joins a message group, and its cache component is recorded
			// with the current item and instruction index; the group is closed after the loop.
			for (int i=0;i < instList.length;++i) {
				testState.addGroupInstruction(instList[i],InstructionGroup.GROUP_TYPE_MESSAGE,false);
				super.addComponentToCache(cacheList,msgInst.getCacheComponent(i),testState.getItemIndex(),testState.getInstructionIndex(),sectionNum);
			}
			testState.groupInstructionFinalize(true,true);
		}
		if ( this.getCandidateManager().getADAProcess() != null && this.getCandidateManager().getADAProcess().isAdaBreak() ) {
			UIInstruction uiInst1 = this.getCandidateManager().getADAProcess().makeADATool(false);
			testState.addInstruction(uiInst1, true);
		}

		UIData ui = new UIData();
		ui.setTitleCenter("Break");
		ui.setTitleRight("");
		uiInst = new UIInstruction( ui );
		testState.addInstruction(uiInst,false);

// Mandatory Break: no AO
		if ( breakData.isMandatory() ) {
			// Mandatory breaks switch to the empty admin override group, so no override options
			// are offered while the break runs.
			SetAOGroupInCurrentItem setAOInst = new SetAOGroupInCurrentItem(this.getProcessData().getEmptyAdminOverrideIndex());
			testState.addInstruction(setAOInst,false);
		}


// Break Timer

		buildBreakTimer(testState,cacheList);

// Break Message

		MessageData msgData = new MessageData(breakData.getBreakMsgId());
		MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
		MessageInstruction msgInst = msgComp.createMessageInstruction();
		ClientInstruction[] instList = msgInst.getInstruction();
		for (int i=0;i < instList.length;++i) {
			// A DisplayMessage is replaced by a DisplayBreak carrying the same message data and
			// this break's component index; all other instructions pass through unchanged.
			if ( instList[i] instanceof DisplayMessage ) {
				DisplayMessage displayMsgInst = (DisplayMessage) instList[i];
				DisplayBreak breakInst = new DisplayBreak( displayMsgInst.getMessageData(), compIndex );
				testState.addGroupInstruction(breakInst, InstructionGroup.GROUP_TYPE_MESSAGE, false);
			}
			else {
				testState.addGroupInstruction(instList[i],InstructionGroup.GROUP_TYPE_MESSAGE,false);
			}
			super.addComponentToCache(cacheList,msgInst.getCacheComponent(i),testState.getItemIndex(),testState.getInstructionIndex(),sectionNum);
		}
		testState.groupInstructionFinalize(true,true);

		// Uses the same positive-time-limit condition as buildBreakTimer, so the timer display is
		// changed only when a timer exists.
		if ( breakData.getTimeLimit() > 0 ) {
			// hide the break timer
			UIData uiData = new UIData();
			ButtonAttributes buttonAttributes = new ButtonAttributes(ToolbarButton.TIME_HIDE);
			buttonAttributes.setEnabled(true);
			uiData.addToolbarButton( buttonAttributes );

			buttonAttributes = new ButtonAttributes( ToolbarButton.GROUP_TIME );
			buttonAttributes.setVisible(false);

			uiData.addToolbarButton(buttonAttributes);
			UIInstruction hideTimerInstruction = new UIInstruction(uiData);
			testState.addInstruction(hideTimerInstruction,false);
		}

	}

	/**
	 * Does nothing when the time limit is zero or negative. Otherwise it appends a hidden
	 * pre-break timer whose expiry starts the main break timer.
	 */
	private void buildBreakTimer(TestStateExtension testState, HashMap<String,ArrayList<CacheCompData>> cacheList) {

		ArrayList<ClientInstruction> timeoutInstList;
		InstructionData instData;
		String timerId;
		StartTimer timerInst;
		ClientTimerData timer;
		UIInstruction uiInst;
		UIData ui;
		ClientInstruction[] timeoutInst;
		int sectionNum;

		BreakUnitData breakData = (BreakUnitData) super.getCompData();
		if ( breakData.getTimeLimit() > 0 ) {
			// Build Break timer
			int timeDuration = breakData.getTimeLimit();
			if ( this.getCandidateManager().getADAProcess() != null ) {
				TimeMultiplierData timeMultiplierData = this.getCandidateManager().getADAProcess().getTimeMultiplierData();
				if ( timeMultiplierData != null ) {
					if ( timeMultiplierData.getBreakMultiplier() > 0 ) {
						// An ADA break multiplier above zero scales the limit, and the cast drops
						// any fraction; for example, 600 × 1.5 = 900 and 100 × 1.25 = 125. A null
						// multiplier or one of zero or less leaves the limit unchanged.
						timeDuration = (int) (timeDuration * timeMultiplierData.getBreakMultiplier());
					}
				}
			}


			timeoutInstList = new ArrayList<ClientInstruction>();
			Map<String, Integer> map;
			map = ServerProperties.getBreakLockTime();
			String breakLockTimerId = null;

			// The break lock time is looked up by program system code. A lock timer id is made
			// only for a positive value; otherwise the id stays null, which tells
			// createPostBreakInstruction to skip cancelling it.
			Integer breakLockTime = map.get(this.getProcessData().getPackageAdminData().getProgramSystemCode());

			if ( breakLockTime != null && breakLockTime.intValue() > 0 ) {
				breakLockTimerId = String.valueOf(this.getProcessData().getUniqueId());
				breakLockTimerId += " - Break Lock Timer";
			}

			String breakTimerId = String.valueOf(this.getProcessData().getUniqueId());
			breakTimerId += " - Break Timer";
			// Timeout instructions
			
			//dismiss with ao 
			if ( breakData.isBreakDismissedAO() ) {
				// With admin dismissal, timer expiry only switches the item to the break admin
				// override group, so the break ends when an admin picks "Stop the Break".
				// Non-mandatory breaks get that group at once, while mandatory ones keep the empty
				// group until expiry.
				int breakAOIndex = buildAdminOverride( testState, cacheList, breakTimerId,breakLockTimerId );
				timeoutInstList.add(new SetAOGroupInCurrentItem(breakAOIndex));
				
				if ( !breakData.isMandatory() ) {
					SetAOGroupInCurrentItem setAOInst = new SetAOGroupInCurrentItem(breakAOIndex);
					testState.addInstruction(setAOInst,false);
				}
			}
			else {  //dismiss without ao
				// Without admin dismissal, timer expiry runs the post-break instructions directly.
				instData = createPostBreakInstruction(breakTimerId,breakLockTimerId);
				timeoutInstList.addAll(Arrays.asList(instData.getInstruction()));

				//add instructions to cache
				sectionNum = this.getProcessData().getSectionNumber();
				// The list was empty before addAll, so its size equals the number of post-break
				// instructions and every index matches a cache component.
				for (int i = 0; i < timeoutInstList.size();++i) {
					this.addComponentToCache(cacheList,instData.getCacheComponent(i),testState.getItemIndex(),0,sectionNum);
				}
			}

			// fail safe for break lock time expired
			if ( breakLockTime != null && breakLockTime.intValue() > 0 ) {
				// Runs when the lock timer expires: the BreakLockTimeExpired callback is set to
				// run before the shutdown, and 120 seconds is set as the shutdown message time.
				Shutdown inst = new Shutdown("This test did not continue within a secured time after the break.\nThe test will now be shut down and cannot be restarted.  If the test\nshould be restarted, the administrator is required to call the Help Desk.", true, false,false);
				inst.setTimeShutdownMessageSeconds(120); // 2 minute timer
				inst.setCallbackBeforeShutdown( new BreakLockTimeExpired() );

				// The lock time is multiplied by 60, e.g. 15 becomes 900. The lock timer is
				// started from the timeout instructions, so it starts only when the main break
				// timer expires, and the post-break CancelTimer stops it.
				timer = new ClientTimerData(breakLockTimerId, ClientTimerData.BREAK_TIMER, breakLockTime.intValue() * 60, new ClientInstruction[] { inst} );
				timer.setTimeInitialyDisplayable(false);
				timer.setTimerDisplayed(false);
				timeoutInstList.add(new StartTimer(timer));
			}


			// main Break timer
			timeoutInst = new ClientInstruction[timeoutInstList.size()];
			timeoutInstList.toArray(timeoutInst);

			// The main timer carries the timeout instructions; expiry is handled on the client,
			// with no time-expired message requested from the server.
			timer = new ClientTimerData(breakTimerId, ClientTimerData.BREAK_TIMER, timeDuration, timeoutInst);
			timer.setSaveRecoveryInterval( -1 );
			timer.setSendServerTimeExpiredMessage( false );


			// Pre-Break timer, hidden; starts the main break timer when it expires
			ClientInstruction[] preBreakTimeoutInst = new ClientInstruction[1];
			// The main timer is not started directly. It is wrapped in a hidden timer lasting the
			// pre-break time, and that timer's only expiry instruction starts it.
			preBreakTimeoutInst[0] = new StartTimer(timer);
			timerId = String.valueOf(this.getProcessData().getUniqueId());
			timerId += " - Break Timer";
			timer = new ClientTimerData(timerId,ClientTimerData.TIMER_NO_PROCESS,breakData.getPreBreakTime(),preBreakTimeoutInst);
			timer.setTimeInitialyDisplayable(false);
			timer.setTimerDisplayed(false);
			timer.setSaveRecoveryInterval( -1 );
			timer.setSendServerTimeExpiredMessage( false );
			timerInst = new StartTimer(timer);

			// Only the pre-break timer is added to the test state here; the main timer and the
			// lock timer start later on the client.
			testState.addInstruction(timerInst,true);

			ui = new UIData();

			ButtonAttributes buttonAttributes = new ButtonAttributes( ToolbarButton.TIME_HIDE );
			// TIME_HIDE is disabled while the break runs; the post-break instructions enable it
			// again.
			buttonAttributes.setEnabled(false);
			ui.addToolbarButton(buttonAttributes);
			uiInst = new UIInstruction(ui);
			testState.addInstruction(uiInst,false);
		}
	}

	/**
	 * Registers the group before filling it. The stop-the-break option is left out only when a
	 * registration process exists and its data is a multi-day test; a null registration process
	 * keeps the option. The session-stop option is added in every case.
	 */
	private int buildAdminOverride(TestStateExtension testState, HashMap<String,ArrayList<CacheCompData>> cacheList, String breakTimerId, String breakLockTimerId) {

		AdminOverrideGroup aoStart;
		int aoStartIndex;
		ClientInstruction[] instList;
		InstructionData instData;
		ClientInstruction[] shutdownInst;
		int sectionNum;

		aoStart = new AdminOverrideGroup();
		aoStartIndex = testState.addAdminOverrideGroup(aoStart);

		// Multi-day tests do not offer the option to stop the break.
		if ( this.getCandidateManager().getRegistrationProcess() == null || !ServerUtility.isMultiDayTest(this.getCandidateManager().getRegistrationProcess().getRegistrationData()) ) {
			instData = createPostBreakInstruction(breakTimerId, breakLockTimerId);
			instList = instData.getInstruction();
			aoStart.addOptions("Stop the Break", instList);

			sectionNum = this.getProcessData().getSectionNumber();
			for ( int i=0; i < instList.length; i++ ) {
				this.addComponentToCache(cacheList,instData.getCacheComponent(i),testState.getItemIndex(),0,sectionNum);
			}
		}
		// The session-stop option sends its callbacks before the client Shutdown, so the server is
		// told first.
		shutdownInst = new ClientInstruction[3];
		shutdownInst[0] = new ServerCallback( new AOStopTest() );
		shutdownInst[1] = new ServerCallback(new LogEvent(28,"Admin Override"));
		shutdownInst[2] = new Shutdown("AO Shutdown",false,false,true);
		aoStart.addOptions("Stop the Current Testing Session",shutdownInst);

		return aoStartIndex;
	}

	// Builds the instructions run when the break ends
	private InstructionData createPostBreakInstruction(String breakTimerId, String breakLockTimerId) {
		BreakUnitData breakData;
		ArrayList<ClientInstruction> btnInstList;
		ClientInstruction[] inst;

		breakData = (BreakUnitData) super.getCompData();

		InstructionData breakInstList = new InstructionData();


		// Cancels the main break timer and, when one was created, the lock timer, so neither fires
		// after the break ends.
		breakInstList.addInstruction(new CancelTimer(breakTimerId) );
		if ( breakLockTimerId != null )
			breakInstList.addInstruction(new CancelTimer(breakLockTimerId) );

		// switch to the no-USB admin override group
		breakInstList.addInstruction(new SetAOGroupInCurrentItem(this.getProcessData().getAdminOverrideNoUSBIndex()));
		
		// With admin dismissal, this method runs only from the admin option, and timer expiry does
		// not call it. The ClientAction and the log event are therefore sent only when an admin
		// stops the break.
		if ( breakData.isBreakDismissedAO() ) {
			breakInstList.addInstruction(new ServerCallback(new ClientAction("Stop the Break")));
			breakInstList.addInstruction(new ServerCallback(new LogEvent(28,"Admin Override")));
		}
		
		MessageData postBreakMsgData = new MessageData(breakData.getPostBreakMsgId());
		MessageBuilder postBreakMsgComp = (MessageBuilder) super.loadComponent(postBreakMsgData);
		MessageInstruction postBreakMsgInst = postBreakMsgComp.createMessageInstruction();
		
		// show the exit-break confirmation message
		if(breakData.isDisplayExitBreakConfirm()){
						
			MessageData msgData = new MessageData(breakData.getBreakConfirmMsgId());
			MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);				
			MessageInstruction msgInst = msgComp.createMessageInstruction();
		
			btnInstList = new ArrayList<ClientInstruction>();
			if ( this.getCandidateManager().getADAProcess() != null && this.getCandidateManager().getADAProcess().isAdaBreak() )
				btnInstList.add(this.getCandidateManager().getADAProcess().makeADATool(true));

			btnInstList.add(new SetAOGroupInCurrentItem( this.getProcessData().getPackageAdminOverrideIndex() ));
			btnInstList.add(new DismissBreak());
			btnInstList.add(new MoveToNextItem());
			msgInst.setButtonInstruction(0, btnInstList);
			
			postBreakMsgInst.addButtonInstruction(0,new DismissBreak());
			postBreakMsgInst.addButtonInstruction(0,msgInst.getInstruction());			
			postBreakMsgInst.addCacheComponent(msgInst.getAllCacheComponent());
		}else{
			// Without confirmation, button 0 of the post-break message restores the package admin
			// override group, dismisses the break and moves straight to the next item.
			inst = new ClientInstruction[3];

			inst[0] = new SetAOGroupInCurrentItem( this.getProcessData().getPackageAdminOverrideIndex() );
			inst[1] = new DismissBreak();
			inst[2] = new MoveToNextItem();
			postBreakMsgInst.setButtonInstruction( 0, inst);
		}

		breakInstList.addInstruction(postBreakMsgInst);

		return breakInstList;
	}

}
