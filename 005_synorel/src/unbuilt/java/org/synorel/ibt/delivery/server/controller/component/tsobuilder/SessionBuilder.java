/*
 * Builds the test-state part for a session node: the admin override groups, the session item and
 * an optional hidden seat timer. buildCompTestState calls buildAdminOverrideGroups first. That
 * method appends four groups and stores their indices in the shared process data, and the session
 * item later reads the package index from there. Instructions are added to the test state in
 * order. After each batch, its cacheable component data is recorded in the cache list against the
 * item, instruction and section indices current at that point. ADA and program-specific button
 * instructions are attached to the start item, not to the new session item.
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
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

public class SessionBuilder extends NodeCompBuilderBase implements ComponentTestStateIF {

	/**
	 * serial version
	 */
	private static final long serialVersionUID = -338333524720222961L;
	
	/**
	 * Only delegates to the base initialization; no session-specific setup happens here.
	 */
	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF cmp, CompDataBase data) {
		super.compInitialization(parent, cmp, data);

	}
	@Override
	public void buildCompTestState(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheComponentList) {
		SessionData  sessionData =  (SessionData)super.getCompData();
		ArrayList<Object> dataToAdd;
		sessionData.setTestStateBuilt(true);
		// The cache section is one more than the stored section number, so section number 2 is
		// cached as section 3.
		int sectionIndex=getProcessData().getSectionNumber()+1;
		dataToAdd = new ArrayList<Object>();
		
		// The groups must be built before the session item because they set the package admin
		// override index that item uses. Their message cache data is recorded against the current
		// item and instruction 0.
		buildAdminOverrideGroups(testState,dataToAdd);
		addComponentToCache(cacheComponentList,dataToAdd,testState.getItemIndex(),0,sectionIndex);
		
		// ADA instructions go onto the start item, and each one is added only when the ADA process
		// returns a non-null instruction.
		if (getCandidateManager().getADAProcess()!=null){
			UIInstruction adaBreakInstr = getCandidateManager().getADAProcess().createADABreak(this,cacheComponentList);
		    if (adaBreakInstr!=null){
				testState.getTestState().getStartItem().addInstruction(adaBreakInstr);	
			}
			UIInstruction adaOptions =getCandidateManager().getADAProcess().createADAOptions(this,cacheComponentList);
			if (adaOptions!=null)
				testState.getTestState().getStartItem().addInstruction(adaOptions);
		}
		
		// Program-specific buttons reach the start item as a toolbar update. Their cache data is
		// recorded at fixed item 1, instruction 0, section 1, not at the current indices.
		if(sessionData.getProgramSpecificButton()!=null){
			UIData forAdaOptionData = new UIData();
			forAdaOptionData.addAllToolbarButtons(sessionData.getProgramSpecificButton());	
			testState.getTestState().getStartItem().addInstruction(new UIInstruction
					(forAdaOptionData));	
			addComponentToCache(cacheComponentList,sessionData.getProgramSpecificButton(),1,0,1);
		}
		
		
		// Opens the non-response session item; its first instruction sends SessionStart with this
		// session and component id to the server.
		testState.addItem(new Item(),false);
		testState.getItem().setComponentId("Session instructions");
		testState.getItem().setNonResponseItem(true);
		SessionStart sessionStart = new SessionStart(sessionData.getSessionId(),sessionData.getCompId());
		testState.getItem().addInstruction(new ServerCallback(sessionStart));	
		// This is the break-not-started group, so the admin menu for this item offers both
		// initiating a break and stopping the session.
		testState.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());
		
		testState.addInstruction(new NoOp(),false);

		// A fresh list ensures only the client event's cache data is recorded, against the item
		// and instruction index of the event just added.
		dataToAdd = new ArrayList<Object>();
		testState.addInstruction( buildClientEvent(dataToAdd),false);
		addComponentToCache(cacheComponentList, dataToAdd, testState.getItemIndex(),testState.getInstructionIndex(),
				sectionIndex);
		
		
		// The seat timer is built only for a positive seat time; zero or less skips it and leaves
		// the session seat timer id unset.
		if (sessionData.getSeatTime()>0){
			int seatTime = sessionData.getSeatTime();
			MessageData seatTimerCompData = new MessageData(52);
			MessageBuilder seatTimeMessage = (MessageBuilder)super.loadComponent(seatTimerCompData);
			MessageInstruction timeOutMessage= seatTimeMessage.createMessageInstruction();	
			
			
			// Button 0 of the timeout message first reports the expiry to the server, then shuts
			// the client down.
			timeOutMessage.setButtonInstruction(0, new ClientInstruction[]{
					new ServerCallback(new  ClientAction("Session Seat Time Expired")),
					new Shutdown("Session Seat Time Expired",false,false,false)});
					
				
			// Registers the timeout message's component data under the next component index.
			setInstCompMap(getProcessData().getNextCompIndex(), seatTimerCompData);
						
			// For a timer id T the result is "T - Session Seat Timer", and it is stored in the
			// process data.
			String seatTimerId = getProcessData().getTimerId() + " - Session Seat Timer" ;
			getProcessData().setSessionSeatTimerId(seatTimerId);	
			ClientTimerData clientTimer = new ClientTimerData(seatTimerId,
					1,
					seatTime,
					timeOutMessage.getInstruction(),
					ToolbarButton.ELEMENT_TIME);
			// The timer runs hidden: it is neither displayed nor displayable at start.
			clientTimer.setTimerDisplayed(false);
			clientTimer.setTimeInitialyDisplayable(false);
			testState.getItem().addInstruction(
					new StartTimer(clientTimer));
			
			addComponentToCache(cacheComponentList,timeOutMessage.getAllCacheComponent(),testState.getItemIndex(),
					testState.getInstructionIndex(),
					sectionIndex);
		}
		
	}
	
	// Creates the admin override groups: empty, stop-only, break not started and break started.
	private  void buildAdminOverrideGroups(TestStateExtension testState,
			ArrayList<Object> dataToAdd){
		// Group indices come from insertion order and are stored in the process data or in locals.
		// Later instructions switch the current item to a group by that index.
		AdminOverrideGroup aoGroupNone = new AdminOverrideGroup();
		getProcessData().setEmptyAdminOverrideIndex(testState.addAdminOverrideGroup(aoGroupNone));
		
		AdminOverrideGroup  aoGroupNoUSB= new AdminOverrideGroup();
		int groupNoUSB =testState.addAdminOverrideGroup(aoGroupNoUSB);
		getProcessData().setAdminOverrideNoUSBIndex(groupNoUSB);
		
		// This single array is the stop option for three groups: a server stop, an admin override
		// log event, then a shutdown.
		ClientInstruction[] stopTestInstructions ={new ServerCallback(new AOStopTest()), 	
				new ServerCallback(new LogEvent(28, "Admin Override")),
				new Shutdown("AO Shutdown",false,false,true)};
		
		aoGroupNoUSB.addOptions("Stop the Current Testing Session",stopTestInstructions);
			

		AdminOverrideGroup aoBreakNotStarted = new AdminOverrideGroup();
		int scheduleBreakIndex = testState.addAdminOverrideGroup(aoBreakNotStarted);
		getProcessData().setPackageAdminOverrideIndex(scheduleBreakIndex);
		
		AdminOverrideGroup aoBreakStarted= new AdminOverrideGroup();
		int stopBreakIndex = testState.addAdminOverrideGroup(aoBreakStarted);
		// Initiating a break first switches the current item to the break-started group, so the
		// admin menu then offers stopping the break.
		ArrayList<ClientInstruction> chooseBreakinstArray =
			 new ArrayList<ClientInstruction>();
		chooseBreakinstArray.add(new SetAOGroupInCurrentItem(stopBreakIndex));
		// The ADA tool is added only when an ADA process exists and reports an ADA break.
		if (getCandidateManager().getADAProcess()!=null){
			if (getCandidateManager().getADAProcess().isAdaBreak()){
				chooseBreakinstArray.add(getCandidateManager().
						getADAProcess().makeADATool(false));
			}
		
		}
		
		MessageBuilder unscheduledBreak = (MessageBuilder)super.loadComponent(new MessageData(19));
		MessageInstruction unscheduledBreakMessage= unscheduledBreak.createMessageInstruction();
		// Each DisplayMessage from the break message is rewrapped as DisplayUnscheduledBreak with
		// the same message data and index; other instructions pass through unchanged and in order.
		for (ClientInstruction ci :unscheduledBreakMessage.getInstruction()){
			if (ci instanceof DisplayMessage){
				DisplayMessage dm = (DisplayMessage)ci;
				chooseBreakinstArray.add(new DisplayUnscheduledBreak(dm.getMessageData(),dm.getIndex()));
			}else{
				chooseBreakinstArray.add(ci);
			}
		}
		dataToAdd.addAll(Arrays.asList(unscheduledBreakMessage.getAllCacheComponent()));
		
		
		chooseBreakinstArray.add(new ServerCallback 
		(new ClientAction("Initiate an Unscheduled Break")));
		
		chooseBreakinstArray.add(new ServerCallback
		(new LogEvent(28, "Admin Override")));
		
	
		
		// Copies the list into an exactly sized array for addOptions.
		ClientInstruction[] chooseBreakInst = new ClientInstruction[chooseBreakinstArray.size()];
		chooseBreakinstArray.toArray(chooseBreakInst);
		
		// The menu order for this group is: initiate break, then stop session.
		aoBreakNotStarted.addOptions("Initiate an Unscheduled Break" ,chooseBreakInst);
		
		aoBreakNotStarted.addOptions("Stop the Current Testing Session",stopTestInstructions);
		

		ArrayList<ClientInstruction> stopBreaktinstArray =
			 new ArrayList<ClientInstruction>();
		
		// Stopping the break switches to the stop-only group, whose index was stored above. Button
		// 0 of the stop-break message later returns the item to the break-not-started group. The
		// cycle is not started, started, stop-only, then not started again.
		stopBreaktinstArray.add(new SetAOGroupInCurrentItem(getProcessData().getAdminOverrideNoUSBIndex()));
		
		stopBreaktinstArray.add(new ServerCallback(new ClientAction("Stop the Unscheduled Break")));
		
		stopBreaktinstArray.add(new ServerCallback(new LogEvent(28, "Admin Override")));
		
		

		MessageBuilder stopBreak = (MessageBuilder)super.loadComponent(new MessageData(17));
		MessageInstruction stopBreakMessage= stopBreak.createMessageInstruction();
		

		
		// Without an ADA process or ADA break, button 0 restores the group, dismisses the break
		// and reports; otherwise the ADA tool instruction comes before the report.
		if (getCandidateManager().getADAProcess()==null || 
				getCandidateManager().getADAProcess().isAdaBreak()==false)
		{
			stopBreakMessage.setButtonInstruction(0, 
				new ClientInstruction[]{new SetAOGroupInCurrentItem(scheduleBreakIndex),
					new DismissUnscheduledBreak(),
					new ServerCallback(new ClientAction("Information is Correct"))});
		}
		else
		{
			stopBreakMessage.setButtonInstruction(0, 
					new ClientInstruction[]{new SetAOGroupInCurrentItem(scheduleBreakIndex),
						new DismissUnscheduledBreak(),
						getCandidateManager().getADAProcess().makeADATool(true),
						new ServerCallback(new ClientAction("Information is Correct"))});							
				
		}

		
		dataToAdd.addAll(Arrays.asList(stopBreakMessage.getAllCacheComponent()));
		
		// The stop-break message's instructions follow the group switch and the two callbacks.
		// They are read after button 0 has been set.
		stopBreaktinstArray.addAll(Arrays.asList(stopBreakMessage.getInstruction()));
		
		
		ClientInstruction[] stopBreakInst = new ClientInstruction[stopBreaktinstArray.size()];
		stopBreaktinstArray.toArray(stopBreakInst);
		
		aoBreakStarted.addOptions("Stop the Unscheduled Break" ,stopBreakInst);
	
		aoBreakStarted.addOptions("Stop the Current Testing Session",stopTestInstructions);
		
	}


}
