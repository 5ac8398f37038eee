/*
 * Builds the test-state items for a score report: a non-response item that calls back to the
 * server for this component, requests and shows the score, and, when cancelling is allowed, chains
 * cancel prompts that can run on a timeout timer. buildCompTestState sets up the item and orders
 * the score and cancel parts by the cancel option. The two build helpers emit grouped
 * instructions, while buildTimeoutInstructions and findTimerId supply each timer and the id its
 * buttons cancel.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AskServer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

/**
 * This class is used to build score and cancellation message
 */
public class ScoreReportBuilder  extends LeafCompBuilderBase implements ComponentTestStateIF {

	private static final long serialVersionUID = -5793450376846723204L;

	@Override
	public void compInitialization(CompIF comp, CandidateManagerProcessIF aCandidateManager, CompDataBase aCompData) {
		super.compInitialization(comp, aCandidateManager, aCompData);	
	}

	
	/**
	 * Builds the test state for score and cancellation screen
	 * @param testState builds a test state
	 * @param cacheComp builds a cache component
	 */
	@Override
	public void buildCompTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheComp) {
		ScoreReportData srd = (ScoreReportData)super.getCompData();

		// Opens the score item as a non-response item with the package admin-override group. The
		// timeout instructions later switch the current item to the empty group and back again.
		testState.addItem(new Item(), false);
		testState.getItem().setComponentId("Score Unit");		
		testState.getItem().setNonResponseItem(true);
		testState.getItem().setAdminOverrideGroupIndex(this.getProcessData().getPackageAdminOverrideIndex());
		
		// A fresh component index is drawn and registered in the parent's instruction-component
		// map; the parent builder must be a NodeCompBuilderBase or the cast throws. The same index
		// feeds the GotoComponent callback here and the AskServer score request later.
		int compIndex = this.getProcessData().getNextCompIndex();
		srd.setCompIndex(compIndex);
		srd.setTestStateBuilt(true);
		((NodeCompBuilderBase)this.getParentComp()).setInstCompMap(compIndex, srd);

		
		testState.addInstruction(new ServerCallback(new GotoComponent(compIndex)), false);

		UIData uia = new UIData();
		uia.setTitleCenter("");
		testState.addInstruction(new UIInstruction(uia), false);	

		// Order follows the cancel option: 0 or 1 put the cancel prompts before the score, 2 puts
		// the score first, and without cancel permission only the score is built.
		if (srd.isAllowCancel()) {
			if (srd.getCancelOption() == 0 || srd.getCancelOption() ==1){
				buildCancelMessages(testState, cacheComp);
				buildScoreInstructions(testState, cacheComp);
			}else if (srd.getCancelOption() == 2) {
				buildScoreInstructions(testState, cacheComp);
				buildCancelMessages(testState, cacheComp);
			}
		}else {
			buildScoreInstructions(testState, cacheComp);
		}

		// A closing Score Unit item holding only a NoOp is appended after the score and cancel
		// parts.
		testState.addItem(new Item(), false);
		testState.getItem().setComponentId("Score Unit");		
		testState.getItem().setNonResponseItem(true);

		testState.addInstruction(new NoOp(), false);
		
	}
		
	/**
	 * Builds cancellation messages,
	 * starts the cancellation timer and moves to next item
	 * @param testState builds a test state
	 * @param cacheComp builds a cache component
	 */
	private void buildCancelMessages(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheComp) {
		MessageInstruction message_o;
		MessageInstruction message_c;
		MessageInstruction message_d;
		ArrayList<ClientInstruction> tim;
		
		ScoreReportData srd = (ScoreReportData)super.getCompData();

		// Cache entries use a one-based section number, e.g. section number 2 is recorded as 3.
		int sectionNum = this.getProcessData().getSectionNumber() + 1;
				
		// message_o is the first cancel prompt; it takes this component's index and the score
		// report timeout as its float time.
		MessageData md = new MessageData(27);
		md.setCompIndex(srd.getCompIndex());
		md.setFloatTime(srd.getTimeout());
		MessageBuilder mb0 = (MessageBuilder) super.loadComponent(md);

		message_o = mb0.createMessageInstruction();

		tim = buildTimeoutInstructions();

		// With a positive timeout, the first timer set-up goes into the group ahead of the prompt,
		// and both prompt buttons cancel that timer by the id findTimerId extracts.
		if (tim != null) {
			for(ClientInstruction clientInstruction : tim)	
			{
				testState.addGroupInstruction(clientInstruction, 9, true);
			}
			
			message_o.setButtonInstruction(0, new CancelTimer(findTimerId(tim)));
			message_o.setButtonInstruction(1, new CancelTimer(findTimerId(tim)));
		}

		
		md = new MessageData(29);
		MessageBuilder mb = (MessageBuilder) super.loadComponent(md);
		message_c = mb.createMessageInstruction();
		tim = buildTimeoutInstructions();
		if (tim != null) {
			message_c.setButtonInstruction(0, new CancelTimer(findTimerId(tim)));
			message_c.setButtonInstruction(1, new CancelTimer(findTimerId(tim)));
		}
		// Option 0 sends button 0 of a follow-up message to the next item. Other options move the
		// item pointer to the item after the current one, e.g. current item 5 gives
		// MoveStateItemPointer(6, 1). Button 1 always moves to the next item.
		if (srd.getCancelOption() == 0){
			message_c.addButtonInstruction(0, new MoveToNextItem());
		}else{
			message_c.addButtonInstruction(0, new MoveStateItemPointer((testState.getItemIndex() + 1), 1));
		}
		message_c.addButtonInstruction(1, new MoveToNextItem());
		
		// Each button of message_o gets the timeout set-up built alongside the follow-up message
		// it leads to, and then that message's display instructions: button 0 leads to message_c,
		// button 1 to message_d.
		if (tim != null){
			message_o.addButtonInstruction(0, tim);
		}

		md = new MessageData(28);
		MessageBuilder mb1 = (MessageBuilder) super.loadComponent(md);
		message_d = mb1.createMessageInstruction();
		tim = buildTimeoutInstructions();
		if (tim != null) {
			message_d.setButtonInstruction(0, new CancelTimer(findTimerId(tim)));
			message_d.setButtonInstruction(1, new CancelTimer(findTimerId(tim)));
		}
		if (srd.getCancelOption() == 0){
			message_d.addButtonInstruction(0, new MoveToNextItem());
		}else{
			message_d.addButtonInstruction(0, new MoveStateItemPointer((testState.getItemIndex() + 1), 1));
		}

		message_d.addButtonInstruction(1, new MoveToNextItem());

		if (tim != null){
			message_o.addButtonInstruction(1, tim);
		}

		message_o.addButtonInstruction(0, message_c.getDisplayMessage());
		message_o.addButtonInstruction(1, message_d.getDisplayMessage());

		// All of message_o's instructions join the group, which is then finalized. All three
		// messages' cache components are recorded at the item and instruction index reached after
		// finalizing.
		for (int i = 0; i < message_o.getInstruction().length; i++)	
		{
			testState.addGroupInstruction(message_o.getInstruction()[i], 9, true);;
		}
		testState.groupInstructionFinalize(true, false);

		addComponentToCache(cacheComp, message_c.getAllCacheComponent(), testState.getItemIndex(),
				testState.getInstructionIndex(), sectionNum);

		addComponentToCache(cacheComp, message_d.getAllCacheComponent(), testState.getItemIndex(),
				testState.getInstructionIndex(), sectionNum);

		addComponentToCache(cacheComp, message_o.getAllCacheComponent(), testState.getItemIndex(),
				testState.getInstructionIndex(), sectionNum);
	}
	
	
	/**
	 * Returns the timer id of the first StartTimer in the list, or null if there is none. Lists
	 * from buildTimeoutInstructions always contain one.
	 */
	private String findTimerId(ArrayList<ClientInstruction> instructions) {
		for (ClientInstruction ci : instructions)
		{
			if (ci instanceof StartTimer)
			{				
				return ((StartTimer)ci).getClientTimer().getTimerId();
			}
		}
		return null;
	}
	
	
	/**
	 * Sets cancellation timer and defines a timer data prior section level
	 * @return an array of instruction containing timer data
	 */
	private ArrayList<ClientInstruction> buildTimeoutInstructions() {
		ScoreReportData srd = (ScoreReportData)super.getCompData();
		// No timer is built unless the timeout is positive. Callers then get null and add no timer
		// or cancel-timer instructions.
		if (srd.getTimeout() > 0) {
			ArrayList<ClientInstruction> ial = new ArrayList<ClientInstruction>();

			// Before the timer starts, the current item switches to the empty admin-override
			// group. The timer's actions switch it back to the package group.
			ial.add(new SetAOGroupInCurrentItem(this.getProcessData().getEmptyAdminOverrideIndex()));

		    /*prepare instructions to do after timeout*/
		    ClientInstruction [] cis;
		    ArrayList<ClientInstruction> tial = new ArrayList<ClientInstruction>();
		       		    
		    String tid = String.valueOf(this.getProcessData().getTimerId());
		    // The timer id joins the process data's timer id with a fixed suffix, e.g. 4 becomes
		    // "4 - Score Cancellation Timer". The message buttons and the timer's own CancelTimer
		    // use this id.
		    String originalTimerId = tid + " - Score Cancellation Timer";
		    tial.add(new SetAOGroupInCurrentItem(this.getProcessData().getPackageAdminOverrideIndex())); 
		    // When an ADA break is active, an ADA tool instruction made with false runs at start,
		    // and one made with true runs when the timer fires.
		    if (getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak()){
		    	ial.add(getCandidateManager().getADAProcess().makeADATool(false));
		    	tial.add(getCandidateManager().getADAProcess().makeADATool(true));		    	
		    }		    

		    tial.add(new CancelTimer(originalTimerId));		   
	    	// On expiry the timer cancels itself, then moves to the next item for options 0 and 1,
	    	// or uses MoveToNextItemWait for any other option.
	    	if (srd.getCancelOption() == 0 || srd.getCancelOption() == 1) {
	    		tial.add(new MoveToNextItem());
	    	}else {
	    		tial.add(new MoveToNextItemWait());
	    	}
		    cis = new ClientInstruction[tial.size()];
		    tial.toArray(cis);

		    ClientTimerData ctd = new ClientTimerData(originalTimerId, 
	    			10, srd.getTimeout(), cis);

		    ctd.setTimeInitialyDisplayable(false);
		    ctd.setTimerDisplayed(false);
		    ctd.setSaveRecoveryInterval(-1);
		    
			ial.add(new StartTimer(ctd));

		    return ial;
		}
		else
		{
				return null;
		}
	}	
	
	/**
	 * Builds instructions and messages to be displayed to candidates
	 * @param testState builds a test state
	 * @param cacheComp builds a cache component
	 */
	private void buildScoreInstructions(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheComp) {
		MessageInstruction message_b;
		MessageInstruction message_f;

		ScoreReportData srd = (ScoreReportData) super.getCompData();
		
		int sectionNum = this.getProcessData().getSectionNumber() + 1;
		
		// The AskServer score request for this component's index is grouped ahead of the first
		// score message's instructions, and then the group is finalized.
		ScoreData sd = new ScoreData();
		AskServer as = new AskServer(sd, srd.getCompIndex());
		testState.addGroupInstruction(as, 9, false);

		MessageData md1 = new MessageData(26);
		
		MessageBuilder mb1 = (MessageBuilder) super.loadComponent(md1);
		message_f = mb1.createMessageInstruction();
		for (int i = 0; i < message_f.getInstruction().length; i++) {
			testState.addGroupInstruction(message_f.getInstruction()[i], 9, false);;
		}
		testState.groupInstructionFinalize(true, false);

		addComponentToCache(cacheComp, message_f.getAllCacheComponent(), testState.getItemIndex(),
				testState.getInstructionIndex(), sectionNum);
		
		// Only this second message's cache components are recorded, at the same indices; none of
		// its instructions are added to the test state here.
		md1 = new MessageData(47);

		mb1 = (MessageBuilder) super.loadComponent(md1);
		message_b = mb1.createMessageInstruction();
		addComponentToCache(cacheComp, message_b.getAllCacheComponent(), testState.getItemIndex(),
				testState.getInstructionIndex(), sectionNum);
	}
}
