/*
 * Builds the client test state for one test section: its items and the ordered client instructions
 * that drive the delivery screens. buildTestState does the work. It opens a section-start item,
 * adds help, reference and review groups and the start instructions, then the client event
 * overrides, the pre-direction UI, and the directions and timer. It then adds one item per member
 * or standalone item, and finishes with the end messages and a section-end item. Many steps read
 * testState's current item and instruction index right after appending, so each registration lands
 * on the instruction just added and the order of calls matters. Every cache registration uses
 * sectionNum, which buildTestState sets before anything is cached, and each getNextCompIndex call
 * takes a fresh index from the shared process data.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientEventOverride;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CommitAll;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissCalculator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayAISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayFacetsItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayIMESelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMajorFieldSelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayNextFacetsItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReview;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySelectedReviewItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.RedisplayCurrentItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ResetCurrentItemUI;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SectionEnd;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SectionStart;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionIF;
import org.synorel.ibt.delivery.server.common.componentdata.HelpData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetLeaderData;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.NoOpData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.InstructionGroup;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.common.paramdata.TimerParam;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionAlgorithmBase;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionAlgorithmIF;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.plugin.client.MajorTypeConstant;
import org.synorel.ibt.plugin.client.ProgramTypeConstant;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Section-level node builder. It turns the SectionData held by the base class into items and
 * instructions inside a TestStateExtension, and keeps a per-section number used to tag cache
 * entries.
 */
public class SectionBuilder extends NodeCompBuilderBase
{
	private static final Logger Log = LoggerFactory.getLogger(SectionBuilder.class);
	private static final long serialVersionUID = -5158752561552111091L;
	/**
	 * Set only by compInitialization, and only when the process data is not a test session;
	 * otherwise it stays null.
	 */
	private SectionTestMode testModeHandler;
	
	/**
	 * Assigned in buildTestState from the cached section number. Every addComponentToCache call in
	 * this class passes it, so caching helpers must run after that assignment.
	 */
	protected int sectionNum;

 	/**
 	 * Runs the base initialisation first, so the candidate manager and component data are in place
 	 * before the test-mode handler is created.
 	 */
 	@Override
 	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase initSectionData)
 	{
 		super.compInitialization(parent, candidateManager, initSectionData);

 		// Live test sessions skip the handler; only non-test-session processes get a
 		// SectionTestMode bound to this builder.
 		if (!candidateManager.getProcessData().isTestSession())
 			testModeHandler = new SectionTestMode(candidateManager, this);
 	}
 	

	/**
	 * Delegates to the test-mode handler. It relies on compInitialization having created that
	 * handler, which happens only outside a test session.
	 */
	@Override
	public void processTestModeEvent(DataBundleIF dataBundle, TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList) 
	{
		Log.debug("processTestModeEvent()");
		
		testModeHandler.processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
	}


 	@Override
 	public void prepareTestState(HashMap<Integer, TestStateWrapper> tsoList, PackageData packageData, String testSetId)
 	{
 		// packageData and testSetId are not used here. The generator is bound to this builder and
 		// the candidate manager, and fills tsoList, keyed by integer, with test-state wrappers.
 		SectionTSOGenerator generator = new SectionTSOGenerator(getCandidateManager(), this);
 		generator.processGenerateTSO(tsoList);
 	}
 	

	@Override
	public void generateTestState(TestStateWrapper tsoWrapper)
	{
        // The base class's component data for this builder is always treated as a SectionData.
        SectionData sectionData = (SectionData) super.getCompData();
        // Only a wrapper that carries an item table list for this section's component id causes a
        // build. Otherwise nothing happens and the section's test state stays unbuilt.
        if (tsoWrapper.getItemTableList(sectionData.getCompId())!=null)	// delivered itemtable
	   	{
			// The section's selection algorithm turns the delivered item table list into the
			// component list. buildTestState later iterates that list in the same order.
			SectionAlgorithmBase sectionSelAlg = (SectionAlgorithmBase) sectionData.getAlgorithm();
			sectionSelAlg.buildCompList(tsoWrapper.getItemTableList(sectionData.getCompId()));
			sectionData.setCompList(sectionSelAlg.getCompList());
	   		
	   		// Builds with the wrapper's own test state, cache list and item parameter map, so
	   		// results land in that wrapper.
	   		buildTestState(tsoWrapper.getTestStateExtension(), tsoWrapper.getCacheList(), tsoWrapper.getItemParamList());
	   	}
	}


	/**
	 * Returns true on every path that completes; failures surface as exceptions such as
	 * CandidateProcessException from the item or UI steps.
	 */
	@Override
	public boolean buildTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList)
	{
		// Called first, so the section parameters are reset before any item or instruction of this
		// section is appended.
		testState.initialSectionParameter();
		
        SectionData sectionData = (SectionData) getCompData();
        // Marks the section as built before its content is added.
        sectionData.setTestStateBuilt(true);
        
        // use cache section number instead.
        sectionNum = getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumCache();

        // The section is registered in the parent's instruction-to-component map under a fresh
        // index, so the parent can resolve that index back to this section.
        NodeCompDataBase parentCompData = (NodeCompDataBase) getParentComp().getCompData();
        // The index counter lives in the shared process data; each call consumes one value, so
        // indexes stay unique across all builders of the candidate.
        int compIndex = getProcessData().getNextCompIndex();
		sectionData.setCompIndex(compIndex);
		parentCompData.getInstCompMap().put(compIndex, sectionData);
       
        // Opens the section-start item. Every instruction added before the next addItem call
        // belongs to it.
        testState.addItem(new Item(), false);
        
        // Help and reference groups are added before buildSectionStartInstructions, which reads
        // getHelpGroup and getReferenceGroup to stamp their indexes on the start item.
        if (sectionData.isHelpTool())
        	buildHelpGroup(testState, cacheList);
        
        if (sectionData.isReferenceTool())
        	buildReferenceGroup(testState);
        
        // With the review tool on, three package types first get an empty ReviewGroup. The
        // configured group for the review level is then built as a normal group, and for those
        // same types a second group for the review parent id is added in review mode.
        if (sectionData.isReviewTool())
        {

        	// A null package type matches none of the three literals, so only the review-level
        	// group is built.
        	String pkgType = getProcessData().getPackageAdminData().getPkgType();
        	if (pkgType != null && (pkgType.equals("PRACTICE") || 
        			pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE")))
        		testState.addReviewGroup(new ReviewGroup());
        	
        	// isReviewMode false adds the group through addReviewGroup rather than
        	// addReviewModeReviewGroup.
        	buildReviewGroup(testState, cacheList, super.getCandidateManager().getComponentOverride().getReviewLevelId(), false);

        	if (pkgType != null && (pkgType.equals("PRACTICE") || 
        			pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE")))
        		buildReviewGroup(testState, cacheList, getCandidateManager().getComponentOverride().getReviewParentId(), true);
        }
		
        // Filled earlier by the section algorithm in generateTestState; each entry is an
        // ItemSetData or an ItemData.
        CompDataBase[] compList = sectionData.getCompList();
        
        /*
         *		Section Start Instrcutions
         */
		buildSectionStartInstructions(testState, cacheList);
		
		/*
		 *		Token Override value
		 */
		buildTokenOverrideInstruction(testState);
		
		/*
		 *		Configure client handling 
		 */
		ArrayList<Object> cacheCompList = new ArrayList<Object>();
		// The client event override is appended first and only then cached, so getInstructionIndex
		// points at this instruction when its message components are registered.
		testState.addInstruction(buildClientEvent(cacheCompList), false);
		// cacheCompList was filled by buildClientEvent with the components of the messages it
		// built.
		addComponentToCache(cacheList, cacheCompList, testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		
		/*
		 *		Build Direction instruction, tools before direction
		 */
		UIData beforeDirectionUI = buildUIInstructionBeforeDirection(testState, cacheList);		
		
		/*
		 *		Configure section timer and section directions
		 */
        ClientTimerData sectionTimer = buildSectionTimerDirections(testState, cacheList);
		
        /*
         * Display review group index in the first item
         * right after the section directions.
         */
        String pkgType = getProcessData().getPackageAdminData().getPkgType();
        // For the three package types with the review tool, a NoOp placeholder is appended and a
        // ReplaceInstruction is recorded to swap it, at the same item and instruction position,
        // for a DisplayReview processed once. The item then points at the review group index one
        // below the current one.
        if (sectionData.isReviewTool() && pkgType != null && (pkgType.equals("PRACTICE") || 
				pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE")))
        {
        	// addInstruction returns the position of the NoOp, which the ReplaceInstruction needs.
        	int instIndex = testState.addInstruction(new NoOp(), false);
        	DisplayReview reviewInst = new DisplayReview();
        	reviewInst.setToBeProcessedOnce(true);
        	testState.addReviewReplaceInstruction(new ReplaceInstruction(testState.getItemIndex(), instIndex, reviewInst));
        	testState.getItem().setReviewGroupIndex(testState.getReviewGroupIndex() - 1);
        }
		/*
		 *		Section Items, Item Sets
		 */
		
		
		CacheAccessIF cache = getCandidateManager().getCacheAccess();
		// groupDirId and groupDirInst carry the last built group direction across items. For
		// example, if items A and B share group G and C has none, G's direction is built at A and
		// reused at B. It is cleared at C, so a later item D in G builds it again.
		String groupDirId = null;
		InstructionData groupDirInst = null;
		// Entries that are neither ItemSetData nor ItemData are passed over without any
		// instruction.
		for (CompDataBase compData : compList)
		{
			if (compData instanceof ItemSetData)
			{
				ItemSetData itemSetData = (ItemSetData) compData;
				// The set's selection algorithm is created before its component list is read
				// below.
				createSelAlg(itemSetData);
				// The set leader id is replaced by the latest component id the cache holds for
				// this package.
				itemSetData.setSetLeaderID(cache.getLatestCompId(sectionData.getPkgId(), itemSetData.getSetLeaderID()));
				
				CompDataBase[] itemList = itemSetData.getCompList();

	            // Build ItemSet Direction
	            InstructionData itemSetDirInst = buildDirection(itemSetData, testState);
	            
	            // Add Set Leader
	            InstructionData setLeaderInst = null;
	            // Stays null when the set has no leader id, and also when buildDisplaySetLeader
	            // finds the leader is not shown on its own screen.
	            if (itemSetData.getSetLeaderID()!=null)
	            	setLeaderInst = buildDisplaySetLeader(itemSetData, testState);

	            
				for (CompDataBase data : itemList)
				{
					// Each member of an item set is cast to ItemData.
					ItemData itemData = (ItemData) data;

	                if (hasGroupDirection(itemData))
	                {
	                    // A direction is rebuilt only when none is held or the component id of
	                    // this item's group direction differs from the last one.
	                    if (groupDirId==null || (!itemData.getItemGroupData().getDirection().getCompId().equals(groupDirId)))
	                    {
	    					groupDirId = itemData.getItemGroupData().getDirection().getCompId();
	    					groupDirInst = buildDirection(itemData.getItemGroupData(), testState);
	                    }
	                }
	                else
	                {
	                	groupDirId = null;
	                	groupDirInst = null;
	                }
	                
	                // Build item instruction
					int index = buildItem(testState, cacheList, itemParamList, itemData, itemSetData, itemSetDirInst, groupDirInst, setLeaderInst);	
					
					// The item index returned by buildItem is recorded in the set's own map.
					// setInstCompMap then maps the same index at section level to the set rather
					// than to the item.
					itemSetData.getInstCompMap().put(index, itemData);
					setInstCompMap(index, itemSetData);
					
				}
				
				
			}
			else if (compData instanceof ItemData)
			{
				// Standalone item: same group-direction tracking as inside a set, but with no set
				// direction and no set leader.
				ItemData itemData = (ItemData) compData;
                
				if (hasGroupDirection(itemData))
                {
                    if (groupDirId==null || !itemData.getItemGroupData().getDirection().getCompId().equals(groupDirId))
                    {
    					groupDirInst = buildDirection(itemData.getItemGroupData(), testState);
    					groupDirId = itemData.getItemGroupData().getDirection().getCompId();
                    }
                }
                else
                {
                	groupDirId = null;
                	groupDirInst = null;
                }

				// Standalone items pass null for the set, its direction and its leader; buildItem
				// skips those steps when they are null.
				int idx = buildItem(testState, cacheList, itemParamList, itemData, null, null, groupDirInst, null);
				
				// Unlike set members, a standalone item's index is mapped at section level to the
				// item itself.
				setInstCompMap(idx, itemData);
			}
		}
		
		/*
		 *		Section End Instructions
		 */
		buildSectionEndInstructions(testState, cacheList, sectionTimer, beforeDirectionUI);
		
		// attach AIDI data for MST delivery
		if (getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST") && testState.isSetAIDIData())
		{
			// AIDI data is looked up by the package's program system code, and only when the
			// delivery method is MST and the test state asks for it.
			String programCode = getProcessData().getPackageAdminData().getProgramSystemCode();
			AIDIData aidiData = ServerUtility.getCacheAccess().getAIDIData(programCode);
			
			// When the cache has no entry, the build goes on without AIDI data and only logs the
			// candidate id and registration system id with the program code.
			if (aidiData != null)
				testState.setAIDIData(aidiData);
			else
			{
				TestAppointmentData appData = super.getCandidateManager().getTestAppointmentData();
				Log.info("AIDI data is null, program = {}, [{}, {}]", new String[] {programCode, appData.getCandidateId(), appData.getRegistrationSystemId()});
			}
		}

		// Debug dump of the section's index-to-component map after all items and end instructions
		// are registered.
		Log.debug("{}", sectionData.getInstMapPrint());
		
		// Reports completion to the base class once the whole section, end item included, has been
		// built.
		compCompleted();
			
		return true;
	}
	
	
    
    /**
     * 	Build the display instruction of an item set leader shown on its own screen.
     * @param itemSetData
     * @param testState
     * @return set leader instructions, or null if the set leader is not displayed alone
     */
    private InstructionData buildDisplaySetLeader(ItemSetData itemSetData, TestStateExtension testState)
    {
		// Reads the leader's item info from the section's package, using the set leader id already
		// refreshed in buildTestState.
		SectionData sectionData = (SectionData) super.getCompData();
		CacheAccessIF cache = getCandidateManager().getCacheAccess();
        ItemInfoCacheData itemInfoData = cache.getItemInfoCacheData(sectionData.getPkgId(), itemSetData.getSetLeaderID());
		
    	InstructionData setLeaderInst = null;
    	// With no item info, or a leader not flagged to display alone, the method returns null and
    	// the leader is cached with each member in buildItem instead.
    	if (itemInfoData!=null && itemInfoData.isSetLeaderDisplayAlone())
    	{
    		// A fresh component index identifies this set leader screen in the DisplaySetLeader
    		// instruction and as the key in the set's map.
    		int index = getProcessData().getNextCompIndex();
    		setLeaderInst = new InstructionData();
    		
    		DisplaySetLeader inst = new DisplaySetLeader(itemSetData.getSetLeaderID(), index);
    		
    		// The display gets the set's member list.
    		inst.setSetMemberList(itemSetData.getMemberSet());
    		    		
    		// Testing tools stay visible while the set leader screen is shown.
    		inst.setKeepTestingToolsVisible(true);
    		UIData uiData = new UIData();
    		uiData.setTitleRight("");	// set set leader item count to empty
    		
    		// Review buttons for this UI status are stored under the set leader id; the test
    		// buttons go into the toolbar.
    		SectionDataBase.ButtonData buttonData = sectionData.getToolsForSetUIStatus(false, false, true);
    		testState.addReviewButton(itemSetData.getSetLeaderID(), buttonData.getReviewButtons());
    		uiData.addAllToolbarButtons(buttonData.getTestButtons());
    
    		// add a hidden, disabled check tool along with the mark tool
    		for (ButtonAttributes tool : buttonData.getTestButtons())
    		{
    			// Each MARK tool in the list gets one hidden, disabled CHECK button added after
    			// the toolbar buttons.
    			if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_MARK))
    			{
    				ButtonAttributes checkButton = new ButtonAttributes(ToolbarButton.TOOL_CHECK);
    				checkButton.setVisible(false);
    				checkButton.setEnabled(false);
    				uiData.addToolbarButton(checkButton);
    			}
    		}
    		
    		inst.setUIData(uiData);

    		
    		// A synthetic ItemSetLeaderData, with the set as parent, lets the reserved index
    		// resolve to the set leader inside the set. At section level the same index resolves
    		// to the set.
    		ItemSetLeaderData setLeaderData = new ItemSetLeaderData();
			setLeaderData.setPkgId(itemSetData.getPkgId());
			setLeaderData.setParentCompId(itemSetData.getCompId());
			setLeaderData.setCompId(itemSetData.getSetLeaderID());
		
			itemSetData.getInstCompMap().put(index, setLeaderData);
			setInstCompMap(index, itemSetData);
    		
			// The leader id, and the leader button when there is one, are cached with this
			// instruction when buildItem later appends it.
			ArrayList<Object> cacheCompList = new ArrayList<Object>();
    		cacheCompList.add(itemSetData.getSetLeaderID());	// cache set leader
    		// With a set leader button the screen stays until the button is used (autoDismiss
    		// false); without one it is dismissed automatically.
    		if (itemSetData.getSetLeaderButton()!=null)
    		{
    			inst.setAutoDismiss(false);
    			inst.addSetLeaderButton(itemSetData.getSetLeaderButton());
    			cacheCompList.add(itemSetData.getSetLeaderButton());
    		}
    		else
    			inst.setAutoDismiss(true);
    		
    		// The first VOLUME tool is made visible and enabled only when the leader item has
    		// audio or video; the loop stops there.
    		for (ButtonAttributes tool : buttonData.getTestButtons())
    		{
    			if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME) && 
    					(itemInfoData.hasAudio() || itemInfoData.hasVideo()))
    			{
    				tool.setVisible(true);
    				tool.setEnabled(true);
    				break;
    			}
    		}
    		
    		// The InstructionData pairs the instruction with its cache list; buildItem appends
    		// both to the first member of the set.
    		setLeaderInst.addInstruction(inst, cacheCompList);
    		
    	}
    	
    	return setLeaderInst;
    }


	
	
	/**
	 * Fills the section-start item opened in buildTestState. It must run after the help, reference
	 * and review groups are added, because it reads their indexes.
	 */
	protected void buildSectionStartInstructions(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList)
	{
        SectionData sectionData = (SectionData) super.getCompData();
        
        // A section titled SPEAKING, in any case, records the item index where its speaking items
        // start; the end index is set in buildSectionEndItem.
        if (sectionData.getTitle()!=null && sectionData.getTitle().equalsIgnoreCase("SPEAKING"))
        {
        	 // Example: if the start item has index 4 here and the end item gets index 20, the
        	 // speaking range is 4 to 20.
        	 testState.setSpeakItemStartIndex(testState.getItemIndex());
        }

		// The start item is labelled with a fixed component id and the attributes
		// "compId:attributeString", and is marked as a non-response item.
		testState.getItem().setComponentId("Section start instructions");
		testState.getItem().setAttributes(sectionData.getCompId() + ":" + sectionData.getAttributeString());
		testState.getItem().setNonResponseItem(true);
		// Every item this class builds, start, end and each test item, gets the package admin
		// override group index.
		testState.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());
       
        // Group indexes are stamped only for groups that exist; with no help group the item keeps
        // its default help index.
        if (testState.getHelpGroup()!=null)
        	testState.getItem().setHelpGroupIndex(testState.getHelpGroupIndex());
        
        if (testState.getReferenceGroup()!=null)
        	testState.getItem().setReferenceGroupIndex(testState.getReferenceGroupIndex());
        
        if (testState.getReviewGroup()!=null)
        	testState.getItem().setReviewGroupIndex(testState.getReviewGroupIndex());
        
        // A NoOpData is registered under a fresh index, and the client calls back to GotoComponent
        // for that index. Because it is a NoOpData, setInstCompMap also maps the index to this
        // section in the parent.
        int compIndex = getProcessData().getNextCompIndex();
        setInstCompMap(compIndex, new NoOpData());
        testState.addInstruction(new ServerCallback(new GotoComponent(compIndex)), false);
        
        // Display "Section Started" banner
        testState.addInstruction(new ServerCallback(new ClientStatusAlert(StatusAlert.SECTION_STARTED, sectionData.getCompId())), false);  
        
        // Section Start instruction  
		testState.addInstruction(new SectionStart(sectionNum), false);
		
		// ADA Breakoff tool
		if (super.getCandidateManager().getADAProcess()!=null && super.getCandidateManager().getADAProcess().isAdaBreak())
			testState.addInstruction(super.getCandidateManager().getADAProcess().makeADATool(true), true);
			
		// Client handling tools
        ButtonAttributes[] toolList = sectionData.getClientHandlingTools(getProcessData().getIbtParam().isReviewLaunch());
		// A null or empty tool list adds no UI instruction. Otherwise each tool is cached at the
		// position of the UIInstruction just appended.
		if (toolList!=null && toolList.length>0)
		{
			UIData uiData = new UIData();
			uiData.addAllToolbarButtons(toolList);
			testState.addInstruction(new UIInstruction(uiData), false);
			
			for (ButtonAttributes tool : toolList)
				addComponentToCache(cacheList, tool, testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		}

	}

	
	/**
	 * Appends the minimum-time and end-of-section messages to the last test item, then calls
	 * buildSectionEndItem. It needs the section timer and the pre-direction UI that buildTestState
	 * obtained earlier.
	 */
	protected void buildSectionEndInstructions(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheList,
			ClientTimerData sectionTimer,
			UIData beforeDirectionUI)
	{
        SectionData sectionData = (SectionData) super.getCompData();
        // Closes the review group at the current position, before any end message is appended.
        testState.setReviewGroupEndIndex();
        
        MessageBuilder msgComp;
        MessageData msgData;
        MessageInstruction msgInst;
        
        /*
         *		Section timer minimum message
         */
        if (sectionTimer != null && sectionTimer.getMinTime() > 0)
        {
            // Only a section timer with a positive minimum time gets this message, and its
            // instructions are appended to the current last item.
            msgData = new MessageData(MessageID.MSG_SECTION_EXIT_BEFORE_MIN_TIME);
            msgComp = (MessageBuilder) super.loadComponent(msgData);
            msgInst = msgComp.createMessageInstruction();
            
            // The return action defaults to redisplaying the current item. A popup-style message
            // instead moves the instruction pointer to the current instruction index, captured
            // before the message is appended.
            ClientInstruction retInst = new RedisplayCurrentItem();
            if (msgInst.getDisplayMessage().getMessageData().isUsePopup())
            	retInst = new MoveStateInstructionPointer(testState.getInstructionIndex(), false);
            
			// The button instruction and timer instruction identified by the ids passed are
			// replaced with the chosen return action, so both ways out of the message return the
			// same way.
			msgInst.replaceButtonInstruction(ToolbarButton.BTN_ID_RET_TO_WHERE, 1040, retInst);
			msgInst.replaceTimerInstruction(1045, retInst);
        	ClientInstruction[] minTimeMessage = msgInst.getInstruction();
        	
        	// The message data is registered under a fresh index so the server can resolve it.
        	int compIndex = getProcessData().getNextCompIndex();
        	setInstCompMap(compIndex, msgData);
        	
         	// Each message instruction is appended as a message-group instruction. For each one an
         	// EnableInstruction with false at its position is collected for the timer's
         	// minimum-time list.
         	ArrayList<ClientInstruction> minTimeInstList = new ArrayList<ClientInstruction>();
        	for (int i=0; i<minTimeMessage.length; i++)
        	{
        		int instIndex = testState.addGroupInstruction(minTimeMessage[i], InstructionGroup.GROUP_TYPE_MESSAGE, true);
        		minTimeInstList.add(new EnableInstruction(testState.getItemIndex(), testState.getItemIndex(), instIndex, false));
        		addComponentToCache(cacheList, msgInst.getCacheComponent(i), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
        	}
        	// Closes the message group opened by the addGroupInstruction calls above.
        	testState.groupInstructionFinalize(true, false);
        	
            // With the exit tool on, the minimum-time list also gets a UI instruction carrying an
            // exit button whose message jumps to the item after the current one.
            if (sectionData.isExitTool())
            {
            	UIData uiData = new UIData();
            	ButtonAttributes exitButton = new ButtonAttributes(ToolbarButton.TOOL_EXIT);
            	// The exit message targets the item after the current one, which is the section
            	// end item added later in buildSectionEndItem.
            	MessageInstruction insts = buildSectionExitMessage(testState.getItemIndex()+1);
        		exitButton.setInstructions(insts.getInstruction());
        		uiData.addToolbarButton(exitButton);
        		minTimeInstList.add(new UIInstruction(uiData));
        		
        		// The exit message components are cached at the section timer's item and
        		// instruction position, not at the current item.
        		addComponentToCache(cacheList, insts.getAllCacheComponent(), testState.getSectionTimerItemIndex(), testState.getSectionTimerInstIndex(), sectionNum);
            }

        	// The collected list becomes the timer's minimum-time instructions.
        	ClientInstruction[] minTimeInst = new ClientInstruction[minTimeInstList.size()];
        	minTimeInstList.toArray(minTimeInst);
        	sectionTimer.setMinTimeInstructions(minTimeInst);
        }


        /*
         *		Build section ending message
         */
        MessageData msgData1;
        MessageInstruction msgInst1;
        // With the review tool, the end-of-questions message is used with blank right title, and
        // its first button redisplays the current item.
        if (sectionData.isReviewTool())
        {
         	msgData1 = new MessageData(MessageID.MSG_END_OF_QUESTS);
        	UIData ui = new UIData();
        	ui.setTitleRight("");
        	msgComp = (MessageBuilder) super.loadComponent(msgData1);
        	msgInst1 = msgComp.createMessageInstruction(ui);
        	if (msgInst1!=null)
        		msgInst1.setButtonInstruction(0, new RedisplayCurrentItem());
        }
        else
        {
        	// Without the review tool, the end-of-section message carries the section's test
        	// buttons and blank left and right titles, and its review buttons are stored under the
        	// message's display index.
        	SectionDataBase.ButtonData buttonData = sectionData.getToolsForSetUIStatus(false, false, false);
        	
        	UIData ui = new UIData();
        	ui.setTitleLeft("");
        	ui.setTitleRight("");
        	if (buttonData.getTestButtons()!=null)
        	{
        		ui.addAllToolbarButtons(buttonData.getTestButtons());
        	}
        	
        	msgData1 = new MessageData(MessageID.MSG_END_OF_SECTION);
        	msgComp = (MessageBuilder) super.loadComponent(msgData1);
        	msgInst1 = msgComp.createMessageInstruction(ui);
        	if (msgInst1!=null)
        	{
	        	testState.addReviewButton(String.valueOf(msgInst1.getDisplayMessage().getIndex()), buttonData.getReviewButtons());
				ButtonAttributes[] buttons = null;
				// buttons stays null when there are no review buttons, and that null is what gets
				// cached.
				if (buttonData.getReviewButtons().size()>0)
				{
		        	buttons = new ButtonAttributes[buttonData.getReviewButtons().size()];
					buttonData.getReviewButtons().toArray(buttons);
				}
				addComponentToCache(cacheList, buttons, testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		        // CancelAllTimers is put in front of the message instructions, so timers stop
		        // before the end-of-section message shows.
		        msgInst1.addInstructionFirst(new CancelAllTimers());
        	}
        }
        // A message builder that returns null adds nothing; otherwise the message is registered
        // under a fresh index and appended as a message group.
        if (msgInst1!=null)
        {
        	int compIndex = getProcessData().getNextCompIndex();
        	setInstCompMap(compIndex, msgData1);
    		ClientInstruction[] inst = msgInst1.getInstruction();
        	for (int i=0; i<inst.length; i++)
        	{
        		testState.addGroupInstruction(inst[i], InstructionGroup.GROUP_TYPE_MESSAGE, true);
        		addComponentToCache(cacheList, msgInst1.getCacheComponent(i), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
        	}
        	testState.groupInstructionFinalize(true, false);
        }
        
        // The end item is always built last, even when no end message was created.
        buildSectionEndItem(testState, cacheList, sectionTimer, beforeDirectionUI);
	}

	/**
	 * Opens the section-end item, sets its UI and timers, attaches the exit and quit tool actions,
	 * and closes the section.
	 */
	private void buildSectionEndItem(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList,
			ClientTimerData sectionTimer, UIData beforeDirectionUI)
	{
        SectionData sectionData = (SectionData) super.getCompData();
        
		// Every instruction below lands in this new item, so its index is the target of the timer
		// and exit jumps.
		testState.addItem(new Item(), false);

        if (sectionData.getTitle()!=null && sectionData.getTitle().equalsIgnoreCase("SPEAKING"))
        {
        	 testState.setSpeakItemEndIndex(testState.getItemIndex());
        }

		testState.getItem().setComponentId("Section end instructions");
		testState.getItem().setAttributes(sectionData.getCompId() + ":" + sectionData.getAttributeString());
		testState.getItem().setNonResponseItem(true);
		testState.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());
        if (testState.getReviewGroup()!=null)
        	testState.getItem().setReviewGroupIndex(testState.getReviewGroupIndex());
        if (testState.getHelpGroup()!=null)
        	testState.getItem().setHelpGroupIndex(testState.getHelpGroupIndex());
        if (testState.getReferenceGroup()!=null)
        	testState.getItem().setReferenceGroupIndex(testState.getReferenceGroupIndex());
        
        // cancel all timers except the session seat timer
	    CancelAllTimers cancelTimerInst = new CancelAllTimers();
        // The session seat timer id is excluded, so only that timer survives into the next
        // section.
        cancelTimerInst.addExcludedTimer(getProcessData().getSessionSeatTimerId());
        testState.addInstruction(cancelTimerInst, false);
        
        UIData ui = new UIData();
        ui.setTitleRight("");
        // A fresh index identifies this UI, and its review buttons are stored under that index as
        // a string.
        int index = getProcessData().getNextCompIndex();
        ui.setUiDataId(index);
        
        SectionDataBase.ButtonData buttonData = sectionData.getToolsForSetUIStatus(false, false, false);
        
        testState.addReviewButton(String.valueOf(index), buttonData.getReviewButtons());
        if (buttonData.getTestButtons()!=null)
        {   
        	ui.addAllToolbarButtons(buttonData.getTestButtons());
        	
        	// When the tool set contains a calculator, one DismissCalculator is added ahead of the
        	// UI instruction.
        	for (ButtonAttributes tool : buttonData.getTestButtons())
        	{
        		if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_CALCULATOR))
        		{
        			DismissCalculator dismissInst= new DismissCalculator();
    				testState.addInstruction(dismissInst, false);
        			break;
        		}
        	}
        }
        
        testState.addInstruction(new UIInstruction(ui), false);
        
        // add move state item pointer instruction to section timer timeout inst list
        if (sectionTimer != null)
        {
        	// A pointer move to this end item is stored in the section data and placed first in
        	// the section timer's timeout list. For example, a timeout list [a, b] becomes [move,
        	// a, b], so a timeout first jumps here.
        	MoveStateItemPointer moveInst = new MoveStateItemPointer(testState.getItemIndex(), 1, false);
        	sectionData.setMoveStateItemPointer(moveInst);
            
	        ClientInstruction[] timeoutInst = sectionTimer.getTimeoutInstructions();	
	        ClientInstruction[] newTimeoutInst = new ClientInstruction[timeoutInst.length + 1];
	        
	        newTimeoutInst[0] = moveInst;
	        
	        System.arraycopy(timeoutInst, 0, newTimeoutInst, 1, timeoutInst.length);

	        sectionTimer.setTimeoutInstructions(newTimeoutInst);
        }
        
        // tool instructions
        if (beforeDirectionUI.getToolbarButtons()!=null)
        {
	        // Exit and quit tools from the pre-direction UI get their actions now.
	        // buildToolInstruction uses the current item index, this end item, as the target of
	        // the exit message.
	        for (ButtonAttributes button : beforeDirectionUI.getToolbarButtons())
	        {
	        	if (button.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT) || 
	        			button.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT))
	        	{
	        		buildToolInstruction(testState, cacheList, button);
	        	}
	        }
        }
        
        // section end instruction
        testState.addInstruction(new SectionEnd(sectionNum), false);
        	  
        // display message 
        testState.addInstruction(new ServerCallback(new ClientStatusAlert(StatusAlert.SECTION_ENDED,sectionData.getCompId())), false);
	}
	
	
	/**
	 * True only when the item belongs to a group and that group has a direction.
	 */
	private boolean hasGroupDirection(ItemData itemData)
	{
        return (itemData.getItemGroupData()!=null &&
                itemData.getItemGroupData().hasDirection());
	}	
	
	
	/** 
	 * 	Build section level token override instruction
	 * @param testState
	 */
	protected void buildTokenOverrideInstruction(TestStateExtension testState)
	{
        // The token value is the sum of the algorithm's operational and pretest counts; for
        // example 20 operational and 5 pretest give "25".
        SectionData sectionData = (SectionData) super.getCompData();
        SectionAlgorithmIF sectionAlg = (SectionAlgorithmIF) sectionData.getAlgorithm();
        
		ItemTokenOverride tokenInst = new ItemTokenOverride(new ItemTokenKey("number_of_items_placeholder"), String.valueOf(sectionAlg.getTotalOperational()+ sectionAlg.getTotalPretest()));
		testState.addInstruction(tokenInst, false);
	}
	
	
	/**
	 * Build section timer and direction instructions
	 * @param testState
	 * @param cacheList
	 * @return section timer, or null if the section has no timer
	 */
	protected ClientTimerData buildSectionTimerDirections(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheList)
	{
        // Builds the delivery order of the section direction, the record and playback directions
        // and the timer, then adds each in that order. Returns null when no timer is built.
        SectionData sectionData = (SectionData) super.getCompData();
        
        ArrayList<String> deliveryOrder = new ArrayList<String>();	//section has up to 3 directions and a timer
		// Entries are inserted at the front or appended. Example: with all four present, record
		// before, playback after and timer start before, the list grows [SECTION] → [RECORD,
		// SECTION] → [RECORD, SECTION, PLAYBACK] → [TIMER, RECORD, SECTION, PLAYBACK].
		if (sectionData.hasDirection())
		{
			deliveryOrder.add("SECTION_DIRECTION");
		}
		if (sectionData.getRecordDirection()!=null)
		{
			if (sectionData.isRecordDirBeforeSectionDir())
				deliveryOrder.add(0, "RECORD_DIRECTION");
			else
				deliveryOrder.add("RECORD_DIRECTION");
		}
		if (sectionData.getPlaybackDirection()!=null)
		{
			if (sectionData.isPlaybackDirBeforeSectionDir())
				deliveryOrder.add(0, "PLAYBACK_DIRECTION");
			else
				deliveryOrder.add("PLAYBACK_DIRECTION");
		}
		// The timer is added to the order only when the time limit is nonzero; getTimerParam is
		// read without a null check here.
		if (sectionData.getTimerParam().getTimeLimit()!=0)
		{
			// A null Boolean counts as false, so the timer is appended after the directions.
			if (sectionData.getTimerParam().getStartTimeBeforeDirection()!=null && sectionData.getTimerParam().getStartTimeBeforeDirection())
				deliveryOrder.add(0, "TIMER");
			else
				deliveryOrder.add("TIMER");
		}

		ClientTimerData sectionTimer = null;
		// groupType is used only when a direction builder was loaded in the same pass.
		int groupType = 0;
		for (String order : deliveryOrder)
		{
	        DirectionBuilder dirComp = null;
	        
			if (order.equals("SECTION_DIRECTION"))
			{
				dirComp = (DirectionBuilder) loadComponent(sectionData.getDirection());
				groupType = InstructionGroup.GROUP_TYPE_SECTION_DIRECTION;
			}
			else if (order.equals("PLAYBACK_DIRECTION"))
			{
				dirComp = (DirectionBuilder) loadComponent(sectionData.getPlaybackDirection());
				groupType = InstructionGroup.GROUP_TYPE_PLAYBACK_DIRECTION;
			}
			else if (order.equals("RECORD_DIRECTION"))
			{
				dirComp = (DirectionBuilder) loadComponent(sectionData.getRecordDirection());
				groupType = InstructionGroup.GROUP_TYPE_RECORD_DIRECTION;
			}
			else if (order.equals("TIMER"))
			{
				// The timer id is the process's unique id followed by " - Section Timer".
				String sectionTimerId = String.valueOf(getProcessData().getUniqueId());
				sectionTimerId = sectionTimerId + " - Section Timer";

				ArrayList<Object> cacheCompList = new ArrayList<Object>();
				// buildTimer adds its timeout message components to cacheCompList, and they are
				// cached at the current position once the timer is registered.
				sectionTimer = buildTimer(sectionTimerId, cacheCompList);
				StartTimer timer = new StartTimer(sectionTimer);
				testState.addSectionTimer(timer);
				addComponentToCache(cacheList, cacheCompList, testState.getItemIndex(), 
						testState.getInstructionIndex(), sectionNum);
			}
	
			if (dirComp!=null)
			{
				InstructionData dirInst = dirComp.createDirectionInstruction(sectionData);
				if (dirInst!=null)
				{
					ClientInstruction[] instList = dirInst.getInstruction();
					// Record direction instructions are always review-disabled. For other
					// directions the flag turns on at the first instruction whose toolbar has the
					// ADA break button, and stays on for the rest of that direction.
					boolean isReviewDisabled = order.equals("RECORD_DIRECTION");
					for (int j=0; j<instList.length; j++)
					{
						isReviewDisabled = isReviewDisabled || ServerUtility.isToolbarExist(instList[j], ToolbarButton.ADA_BREAK);
						testState.addGroupInstruction(instList[j], groupType, isReviewDisabled);
						addComponentToCache(cacheList, dirInst.getCacheComponent(j), testState.getItemIndex(), testState.getInstructionIndex(),
								sectionNum);
					}
					// Each direction is closed as its own group.
					testState.groupInstructionFinalize(true, false);
				}
			}
		}
		
		return sectionTimer;
	}
  

	/**
	 * Build UI where screen title, header item count and tools are defined
	 * @param testState
	 * @param cacheList
	 * @return UI data shown before the section directions
	 */
	protected UIData buildUIInstructionBeforeDirection(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheList)
	{
        // Builds the UI shown before the directions: the center title plus the server-handling
        // tools. It records the tool item and instruction position that buildToolInstruction later
        // uses for caching.
        SectionData sectionData = (SectionData) super.getCompData();
        
        UIData beforeDirectionUI = new UIData();
		// The title starts as the section title, or empty when it is null.
		String title = "";
		
		if (sectionData.getTitle() != null)
			title = sectionData.getTitle();
		
		SessionData sessionData = getProcessData().getPackageData().getFirstSessionData();
		// Only components with type code 103 get a numbered title. Example for display form 0:
		// title "Reading", sample label "Section", number 2, number label "of", count 3 gives
		// "Reading Section 2 of 3". Form 1 gives "Reading Section 2", form 3 gives "Reading
		// Sample", and other forms leave the title unchanged.
		if (ServerUtility.getCompType(sectionData.getCompId())==103)
		{
			if (sessionData.getSectionDispForm() == 0)
			{
				int sectionCount = 0;
				// The section count stays 0 unless the parent builder is a TestBuilder.
				if (getParentComp() instanceof TestBuilder)
				{
					TestBuilder testBuilder = (TestBuilder) getParentComp();
					sectionCount = ((TestData) testBuilder.getCompData()).getNumSection();
				}
				title += " " + sessionData.getSectionSampleLabel() + " " + 
						 getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumTSP() + " " +  
						 sessionData.getSectionNumberLabel() + " " + sectionCount;
			}
			else if (sessionData.getSectionDispForm() == 1)
				title += " " + sessionData.getSectionSampleLabel() + " " + 
						 getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumTSP();
			else if (sessionData.getSectionDispForm() == 3)
				title += " Sample";	
		}
		
		beforeDirectionUI.setTitleCenter(title);
	
		// The UI instruction is appended before buildToolOnDirection adds the tools to
		// beforeDirectionUI.
		testState.addInstruction(new UIInstruction(beforeDirectionUI), false);
	
		// before direction tools
		buildToolOnDirection(testState, cacheList, beforeDirectionUI);
		
		// With a minimum time in which exiting is disabled, a cloned UI whose exit button shows
		// the exit message (jumping to the next item) is recorded as a review replacement for the
		// UI instruction at the current position.
		if (sectionData.getTimerParam()!=null && (sectionData.getTimerParam().getMinTime() > 0) && 
				sectionData.isDisableSectionExitMinTime())
		{
			ButtonAttributes exitButton = new ButtonAttributes(ToolbarButton.TOOL_EXIT);
        	MessageInstruction insts = buildSectionExitMessage(testState.getItemIndex()+1);
    		exitButton.setInstructions(insts.getInstruction());
    		
    		UIData uiData;
			try {
				// The clone keeps the returned beforeDirectionUI unchanged; a clone failure is
				// rethrown as CandidateProcessException.
				uiData = (UIData) ReflectionUtil.clone(beforeDirectionUI);
			} catch (Exception e) {
				throw new CandidateProcessException("buildUIInstructionBeforeDirection()", e);
			}
			ButtonAttributes[] buttonList = uiData.getToolbarButtons();
	        if (buttonList!=null)
	        {
	        	for (int i=0; i<buttonList.length; i++)
	        	{
	        		// Every EXIT button in the cloned list is replaced by the new exit button.
	        		if (buttonList[i].getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT))
	        		{
	        			buttonList[i] = exitButton;
	        		}
	        	}
	        }
			testState.addReviewReplaceInstruction(new ReplaceInstruction(testState.getItemIndex(), testState.getInstructionIndex(), new UIInstruction(uiData)));		
		}
		// Later calls to buildToolInstruction cache their message components at this item and
		// instruction position.
		testState.setToolItemIndex(testState.getItemIndex());
		testState.setToolInstIndex(testState.getInstructionIndex());
	
		return beforeDirectionUI;
	}

	
	
	
	/**
	 * Builds one review group from the review parameters that the cache holds for reviewCompId. It
	 * does nothing when there are none.
	 */
	protected void buildReviewGroup(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, String reviewCompId, boolean isReviewMode)
	{
		SectionData sectionData = (SectionData) getCompData();
		CandidateManagerProcessIF cm = getCandidateManager();
		ReviewParameter reviewParam = cm.getCacheAccess().getReviewParameter(sectionData.getPkgId(), reviewCompId);
		
        if (reviewParam!=null)
        {
            ButtonAttributes[] toolList;
        	toolList = reviewParam.getReviewButton();
        	if (toolList!=null)
        	{
        		for (ButtonAttributes tool : toolList)
        		{
                	/*
                	 * 		Override the actions of the Go To Question
                	 * 		and Return To Where I Was review tools
                	 */
        			
        			if (tool.getToolbarButtonID().equals(ToolbarButton.REVIEW_GOTO_QUESTION))
        			{
        				// Go To Question first calls the server with termination code "2", then
        				// displays the selected review item.
        				ClientInstruction[] inst = {new ServerCallback(new SetTerminationCode("2")), new DisplaySelectedReviewItem()};
        				tool.setInstructions(inst);
        			}
        			else if (tool.getToolbarButtonID().equals(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS))
        			{
        				tool.setInstruction(new ReturnToWhereIWas());
        			}
        			// Each review tool is cached at instruction 0 of the current item.
        			addComponentToCache(cacheList, tool, testState.getItemIndex(), 0, sectionNum);
        		}
        	}
        	
			ReviewGroup reviewGroup = new ReviewGroup();
			reviewGroup.setComponentId(reviewParam.getCompId());
			reviewGroup.setReviewParam(reviewParam);
			// The group starts at the item after the current one, the first item added after this
			// call.
			reviewGroup.setItemStartIndex(testState.getItemIndex() + 1);
			
			addComponentToCache(cacheList, reviewParam.getCompId(), testState.getItemIndex(), 0, sectionNum);
			// isReviewMode chooses which list of the test state receives the group.
			if (isReviewMode)
				testState.addReviewModeReviewGroup(reviewGroup);
			else
				testState.addReviewGroup(reviewGroup);
        }
	}

	
	protected void buildReferenceGroup(TestStateExtension testState)
	{
        SectionData sectionData = (SectionData) super.getCompData();

        // The cache lookup result is added as returned, keyed by the section's package and
        // component id.
        ReferenceGroup referenceContext = getCandidateManager().getCacheAccess().getReference(sectionData.getPkgId(), sectionData.getCompId());
        testState.addReferenceGroup(referenceContext);
	}
 

	protected void buildHelpGroup(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList)
	{
        SectionData sectionData = (SectionData) super.getCompData();
        
		HelpData help = new HelpData();
        help.setPkgId(sectionData.getPkgId());
        // The help builder class is found by name from the help data with the "BUILDER" suffix,
        // and initialised with this section as its parent.
        HelpBuilder comp = (HelpBuilder) ServerUtility.loadClass(ServerUtility.getCompClassName(help, "BUILDER"));
		comp.compInitialization(this, super.getCandidateManager(), help);

        // The help group is built against the current item index and this section's number.
        HelpGroup helpGroup = comp.createHelpGroup(cacheList, testState.getItemIndex(), sectionNum);
		testState.addHelpGroup(helpGroup);
	}
	
	
	/**
	 * Builds the direction screen of an item set or item group with the section's tools. Returns
	 * null when the data has no direction.
	 */
	private InstructionData buildDirection(NodeCompDataBase parentCompData, TestStateExtension testState)
	{
        if (parentCompData instanceof DirectionIF && ((DirectionIF)parentCompData).getDirection()!=null)
        {
			DirectionData direction = ((DirectionIF)parentCompData).getDirection();
			DirectionBuilder dirComp = (DirectionBuilder) super.loadComponent(direction);
			
        	UIData uiData = new UIData();
        	uiData.setTitleRight("");	// set item count to empty

        	SectionData sectionData = (SectionData) super.getCompData();
        	// Review buttons for this screen are stored under the direction's component id.
        	SectionDataBase.ButtonData buttonData = sectionData.getToolsForSetUIStatus(true, false, true);
			testState.addReviewButton(direction.getCompId(), buttonData.getReviewButtons());
        	
        	if (buttonData.getTestButtons()!=null)
        	{
        		for (ButtonAttributes tool : buttonData.getTestButtons())
        		{
        			// Quit, help and volume are always enabled on direction screens. Exit is
        			// enabled unless the section has a nonzero minimum time during which exiting
        			// is disabled.
        			if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT) || 
        					tool.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP) || tool.getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME))
        				tool.setEnabled(true);
        			else if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT) && 
        					(sectionData.getTimerParam()==null || (sectionData.getTimerParam().getMinTime() == 0) || !sectionData.isDisableSectionExitMinTime()))
        				tool.setEnabled(true);
        		}
        		uiData.addAllToolbarButtons(buttonData.getTestButtons());
        	}

			// The direction builder receives the prepared UI so that the direction screen shows
			// these tools.
			return dirComp.createDirectionInstruction(parentCompData, uiData);
        }
        
		return null;
	}
	
	
	/**
	 * 		Builds the instructions of an item in this order:
	 * 		group direction, set direction, set leader,
	 * 		item timer and the item display.
	 * 
	 * @return component index of the item
	 */
	protected int buildItem(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList, ItemData itemData,
			ItemSetData itemSetData, InstructionData itemSetDirInst, InstructionData groupDirInst, InstructionData setLeaderInst)
	{
        // Appends one test item and its instructions in this order: commit, group direction, set
        // direction, set tokens, set leader, item timer and item display. It then registers the
        // item's cache entries, positions and parameters.
        SectionData sectionData = (SectionData) super.getCompData();
	      
        testState.addItem(new Item(), false);
		
        // Response-required and complete-response flags come from the section, not from the item.
        testState.getItem().setResponseRequired(sectionData.isResponseRequired());
		testState.getItem().setCompleteResponseRequired(sectionData.isExplicitPrompting());
		
		CacheAccessIF cache = getCandidateManager().getCacheAccess();
        // The item info may be null; then the paraphrase, help override, response attributes and
        // audio or speaking flags are all skipped.
        itemData.setItemInfo(cache.getItemInfoCacheData(itemData.getPkgId(), itemData.getCompId()));
        itemData.setTestStateBuilt(true);
        
        if (itemData.getAttribute()!=null)
        	testState.getItem().setAttributes(itemData.getAttributeString());
        
        
        if (itemData.getItemInfo()!=null)
        {
	        ItemInfoCacheData itemInfo = itemData.getItemInfo();
	
	        testState.getItem().setItemParaphrase(itemInfo.getParaphrase());
	        testState.getItem().setItemDifficultyLevel(itemData.getItemInfo().getItemDifficultyLevel());
	
	        
	        // Override "How To Answer" help screen 
	        HelpLookupData helpData = cache.getRespHelp(itemData.getPkgId(), 
				getCandidateManager().getComponentOverride().getHelpLevelId(), itemInfo.getHelpId());
	        // A "How To Answer" override is set only when the cache has a response help for the
	        // item's help id and the help group has that screen; -1 means it does not.
	        if (helpData!=null)
	        {
				int helpScreenIndex = testState.getHelpScreenIndex(ToolbarButton.DIRECTION_HOW_TO_ANSWER);
				if (helpScreenIndex!=-1)
				{
					testState.getItem().addHelpScreenOverride(helpScreenIndex, helpData.getCompId());
					addComponentToCache(cacheList, helpData.getCompId(), testState.getItemIndex(), 0, sectionNum);
				}
	        }
	        
	        // item response attribute
	        testState.getItem().setResponseClass(ServerUtility.transferResponseClass(itemInfo.getItemClass()));
	        testState.getItem().setResponseType(ServerUtility.transferResponseType(itemInfo.getItemType()));
	        testState.getItem().setItemName(itemInfo.getItemName());
	        // Classroom assignment applies only when the test set has comb-assign data, the item
	        // type is 39 and the test measure type is E, L or IW. Each such item asks the
	        // comb-assign data for its next avatar.
	        if (getProcessData().getCombAssignData(sectionData.getTestSetCompId())!=null && itemInfo.getItemType()==39 &&
	        		(sectionData.getIBISTestMeasureType().equals("E") || 
		        	 sectionData.getIBISTestMeasureType().equals("L") ||
		        	 sectionData.getIBISTestMeasureType().equals("IW")
		        	))
	        {
	        	CombAssignData combAssignData =  getProcessData().getCombAssignData(sectionData.getTestSetCompId()); 
	        	String assignAvatar = combAssignData.getNextAssignAvatar(sectionData.getIBISTestMeasureType());
	        	// A missing avatar is logged with the measure type and item id, and stops the
	        	// build with CandidateProcessException.
	        	if (assignAvatar==null)
	        	{
		        	Log.info("buildItem(): unable to get the classroom assignment for testMeasure = {}, item = {}",
		        		sectionData.getIBISTestMeasureType(), itemData.getCompId()); 	        		
	        		throw new CandidateProcessException("buildItem(): unable to find the classroom assignment. IBIS test measure = " + sectionData.getIBISTestMeasureType()
	        			);
	        	}
	        	
	        	testState.getItem().setAssignAvatar(assignAvatar);
	        }
	        
	        // The speaking and audio flags on the test state are only ever switched on here, never
	        // back off, so one qualifying item sets them for the whole test.
	        if (!testState.getTestState().isHasSpeaking() && itemInfo.getItemClass()==3 && itemInfo.getItemType()==21)
	        	testState.getTestState().setHasSpeaking(true);
	
	        if (!testState.getTestState().isHasAudio() && itemInfo.hasAudio())
	        	testState.getTestState().setHasAudio(true);
        }
	        
        testState.getItem().setComponentId(itemData.getCompId());
        // The set leader id is stamped only for set members whose set has a leader.
        if (itemSetData!=null && itemSetData.getSetLeaderID()!=null)
        	testState.getItem().setSetLeaderId(itemSetData.getSetLeaderID());
        
		testState.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());
       
        if (testState.getHelpGroup()!=null)
        	testState.getItem().setHelpGroupIndex(testState.getHelpGroupIndex());
        
        if (testState.getReferenceGroup()!=null)
        	testState.getItem().setReferenceGroupIndex(testState.getReferenceGroupIndex());
        
        if (testState.getReviewGroup()!=null)
        	testState.getItem().setReviewGroupIndex(testState.getReviewGroupIndex());

        
		// An item count of 0 puts a CommitAll first; the same count disables the PREVIOUS tool in
		// buildItemDisplayInstruction.
		if (itemData.getItemCount()==0)
			testState.addInstruction(new CommitAll(), false);
   
         // group direction
        if (groupDirInst!=null)
			setItemGroupDirection(testState, cacheList, groupDirInst, itemData.getItemGroupData().isDisplayDirection());
        
        // set direction
        if (itemSetDirInst!=null)
        	setItemSetDirection(testState, cacheList, itemSetDirInst);
 
        // Set set number for complex sets
        if (itemData.getSetTotalNumber()>0)
        {
        	// Complex sets get two token overrides, the first member's position and the total set
        	// count, both as strings.
        	testState.addInstruction(new ItemTokenOverride(new ItemTokenKey("first_set_member_pos"), String.valueOf(itemData.getFirstSetNumber())), false);
        	testState.addInstruction(new ItemTokenOverride(new ItemTokenKey("total_set_count"), String.valueOf(itemData.getSetTotalNumber())), false);
        }
        
        // Display set leader
        if (setLeaderInst!=null)
        {
        	// The set leader instructions go into their own group, closed with finalize(true,
        	// true), before the item timer and item display.
        	ClientInstruction[] instList = setLeaderInst.getInstruction();
        	for (int i=0; i<instList.length; i++)
        	{
        		testState.addGroupInstruction(instList[i], InstructionGroup.GROUP_TYPE_SET_LEADER, false);
        		addComponentToCache(cacheList, setLeaderInst.getCacheComponent(i), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
        	}
        	testState.groupInstructionFinalize(true, true);
        }
   
        // Item timer
        if (itemData.getTimeLimit()>0)
			buildItemTimer(testState, cacheList, itemData);
        
        // Display Current Item Instruction 
        int index = getProcessData().getNextCompIndex();
        
        // Review buttons for the item screen are stored under the item's component id.
        SectionDataBase.ButtonData buttonData = sectionData.getToolsForSetUIStatus(true, true, true);
        testState.addReviewButton(itemData.getCompId(), buttonData.getReviewButtons());
  
		buildItemDisplayInstruction(testState, itemData, index, buttonData);
	    
        // An item with attribute DI or DI2 stores in the process data an EnableItem with false for
        // this item; a later such item replaces it.
        if (itemData.isContainAttribute("DI") || itemData.isContainAttribute("DI2"))
        {
        	int itemIndex =  testState.getItemIndex();
        	getProcessData().setDisableDIInstruction(new EnableItem(itemIndex, itemIndex, false));
        }
	
        // Closes the item group that buildItemTimer and buildItemDisplayInstruction appended to.
        testState.groupInstructionFinalize(true, false);
        
        // cache the item with its set leader when the set leader is not displayed alone
        ItemInfoCacheData itemInfoData = null;
        if (itemSetData!=null)
        {
        	itemInfoData = cache.getItemInfoCacheData(sectionData.getPkgId(), itemSetData.getSetLeaderID());
        }
        
        // When the set leader is not shown alone, the item is cached together with its leader id;
        // otherwise, including standalone items, it is cached alone.
        if (itemInfoData!=null && !itemInfoData.isSetLeaderDisplayAlone())
			addComponentToCache(cacheList, itemData.getCompId(), itemSetData.getSetLeaderID(), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
		else
			addComponentToCache(cacheList, itemData.getCompId(), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
        
		addComponentToCache(cacheList, buttonData.getAllButtons(), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);

		// record item and instruction indexes
        itemData.setItemIndex(testState.getItemIndex());
        itemData.setInstructionIndex(testState.getInstructionIndex());
        
        itemData.setCompIndex(index);
        
        // Runs last, after the item info has been set at the top of this method.
        setItemParam(itemData, itemParamList);
        
        return index;
	}


	/**
	 * Build item display message based on item type and item attributes
	 * @param testState
	 * @param itemData
	 * @param index
	 * @param buttonData
	 */
	protected void buildItemDisplayInstruction(TestStateExtension testState,
			ItemData itemData, int index,  SectionDataBase.ButtonData buttonData)
	{
    	// Chooses the display instruction from the item's attributes in a fixed order, and the
    	// first match wins, so AI2 is checked before AI and DI2 before DI. The select screens
    	// built in this chain get no UIData.
    	Displayable displayInst = null;
        if (itemData.isContainAttribute("IM"))
     		displayInst = new DisplayMajorFieldSelect(MajorTypeConstant.GRE_GRADUATE_MAJOR, index);
        else if (itemData.isContainAttribute("PRXUM"))
        		displayInst = new DisplayMajorFieldSelect(MajorTypeConstant.PRAXIS_UNDERGRADUATE_MAJOR, index);
        else if (itemData.isContainAttribute("PRXGM"))
    		displayInst = new DisplayMajorFieldSelect(MajorTypeConstant.PRAXIS_GRADUATE_MAJOR, index);
        else if (itemData.isContainAttribute("PRXCA"))
    		displayInst = new DisplayMajorFieldSelect(MajorTypeConstant.PRAXIS_CERTIFICATION_AREA, index);
        else if (itemData.isContainAttribute("AI2"))
         	displayInst = new DisplayAISelect(ProgramTypeConstant.GRE, 2, index); 
        else if (itemData.isContainAttribute("AI"))
        	displayInst = new DisplayAISelect(ProgramTypeConstant.GRE, 1, index);
        else if (itemData.isContainAttribute("PRXAI"))
        	displayInst = new DisplayAISelect(ProgramTypeConstant.PRAXIS, 1, index);
        else if (itemData.isContainAttribute("DI2"))
        	displayInst = new DisplayDISelect(ProgramTypeConstant.GRE, 2, index);
        else if (itemData.isContainAttribute("DI"))
         	displayInst = new DisplayDISelect(ProgramTypeConstant.GRE, 1, index);
        else if (itemData.isContainAttribute("PRXDI"))
          	displayInst = new DisplayDISelect(ProgramTypeConstant.PRAXIS, 1, index);
        else if (itemData.isContainAttribute("MNCHOICE"))
           	displayInst = new DisplayIMESelect(ProgramTypeConstant.PRAXIS, index);
    	else
        {
        	// Ordinary items use DisplayItem, or DisplayFacetsItem when they carry BRANCHFACET;
        	// only this branch builds a toolbar UI.
        	if (itemData.isContainAttribute("BRANCHFACET"))
            	displayInst = new DisplayFacetsItem(itemData.getCompId(), index);
        	else
        		displayInst = new DisplayItem(itemData.getCompId(), index);
        	
        	/*
        	 *		Item UI: header item count and testing tools
        	 */
        	UIData ui = new UIData();
        	// Attribute ES replaces the item count in the header with a visible question element.
        	if (itemData.isContainAttribute("ES"))
        	{
        		ButtonAttributes text = new ButtonAttributes(ToolbarButton.ELEMENT_QUESTION);
        		text.setText("Select Your Educational Status");
        		text.setVisible(true);
        		ui.addToolbarButton(text);
        	}
        	else
        		ui.setTitleRight(itemData.getItemCountDisplayForm());
        	
        	for (ButtonAttributes tool : buttonData.getTestButtons())
        	{
        		// PREVIOUS is enabled for every item except one with item count 0.
        		if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_PREVIOUS))
        			tool.setEnabled(itemData.getItemCount()!=0);
        		
                else if(itemData.isContainAttribute("BRANCHFACET"))
                {
                	// For BRANCHFACET items, the NEXT tool first calls the server with the NEXT
                	// client action and then shows the next facets item.
                	if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_NEXT))
                	{
	                	ClientInstruction[] newInst = new ClientInstruction[2];
	                	newInst[0] = new ServerCallback(new ClientAction(ToolbarButton.TOOL_NEXT.getText()));
	                	newInst[1] = new DisplayNextFacetsItem();
	                	tool.replaceInstructions(newInst);
                	}
                }
        	}
        	ui.addAllToolbarButtons(buttonData.getTestButtons());
        	
        	displayInst.setUIData(ui);
			
        }
        
        // Every display instruction, select screens included, is registered for AIDI and added to
        // the item group.
        testState.addAIDIInstruction(displayInst);
        testState.addGroupInstruction((ClientInstruction) displayInst, InstructionGroup.GROUP_TYPE_ITEM, false);
	}
	
	
	private void setItemParam(ItemData itemData, HashMap<String, ItemParameters> itemParamList)
	{
		// Nothing is recorded when the parameter map is null or the item has no item info.
		if ((itemParamList != null) && (itemData.getItemInfo() != null))
		{
			ItemInfoCacheData itemInfo = itemData.getItemInfo();
			
			ItemParameters itemParam = new ItemParameters();
			itemParam.setSectionId(getCompData().getCompId());
			itemParam.setItemTableId(itemData.getParentCompId());
			itemParam.setOperational(itemData.isOperational());
			
			ScoringData scoreData = itemInfo.getItemScoreInfo();
			ArrayList<String> keyList = new ArrayList<String>();
			// Keys are collected only when there is more than one keyset. For example, keysets
			// with 1 and 2 keys give three keys in keyset order, while a single keyset gives none
			// and no item key is set.
			if (scoreData != null && scoreData.getKeysetCount() > 1) 
			{
				for (int i = 0; i < scoreData.getKeysetCount(); i++) 
				{
					for (int j = 0; j < scoreData.getKeyCount(i); j++) 
					{
						keyList.add(scoreData.getKey(i, j));
					}
				}
			}
			
			if (keyList.size()>0)
			{
		        String[] keys = new String[keyList.size()];
		        keyList.toArray(keys);
		        itemParam.setItemKey(keys);
			}
			
			// Entries are keyed by item component id, so a repeated item overwrites the earlier
			// entry.
			itemParamList.put(itemData.getCompId(), itemParam);
		}
	}

	
	/**
	 * Adds an item timer to the current item's group. While it runs the item uses the empty admin
	 * override group, and its timeout restores the package admin override group.
	 */
	private void buildItemTimer(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, ItemData itemData)
	{
		testState.addGroupInstruction(new SetAOGroupInCurrentItem(getProcessData().getEmptyAdminOverrideIndex()), InstructionGroup.GROUP_TYPE_ITEM, false);

		int timeLimit = itemData.getTimeLimit();
	
        // ADA Time multiplier
        if (getCandidateManager().getADAProcess()!=null)
        {
        	TimeMultiplierData data = getCandidateManager().getADAProcess().getTimeMultiplierData();
        	// A positive ADA section multiplier scales the limit and the int cast drops the
        	// fraction; for example 45 × 1.5 = 67.5 becomes 67.
        	if (data!=null && data.getSectionMultiplier()>0)
        		timeLimit = (int) (timeLimit * data.getSectionMultiplier());
        }

        // Message id 2 is looked up only to decide between the time-expired message and a plain
        // move to the next item.
        MessageCacheData msgCacheData = getCandidateManager().getCacheAccess().getMessage(itemData.getPkgId(), 
					super.getCandidateManager().getComponentOverride().getMessageLevelId(), 2);

		ArrayList<ClientInstruction> timeoutInstList = new ArrayList<ClientInstruction>();
		timeoutInstList.add(new SetAOGroupInCurrentItem(getProcessData().getPackageAdminOverrideIndex()));
		
		// Item Timer BreakOff Tool
		if (super.getCandidateManager().getADAProcess()!=null && super.getCandidateManager().getADAProcess().isAdaBreak())
		{
			// With an ADA break, the break-off tool is added with false before the timer starts,
			// and with true to the timeout list.
			testState.addGroupInstruction(super.getCandidateManager().getADAProcess().makeADATool(false), InstructionGroup.GROUP_TYPE_ITEM, true);
			timeoutInstList.add(super.getCandidateManager().getADAProcess().makeADATool(true));
		}
		
		// The timer id takes a fresh component index, and the timeout cancels this timer by that
		// id.
		String itemTimerId = getProcessData().getNextCompIndex() + " - Item Timer";
		timeoutInstList.add(new CancelTimer(itemTimerId));
		Object[] cacheCompData = null;
		// The timeout list ends with the time-expired message unless the message is missing or set
		// to suppress; then it ends with MoveToNextItem.
		if (msgCacheData!=null && msgCacheData.getMsgDeliveryType()!=MessageCacheData.MSG_DELIVERY_SUPPRESS)
		{
			MessageData msgData = new MessageData(MessageID.MSG_TIME_EXPIRED);
			MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
			MessageInstruction msgInst = msgComp.createMessageInstruction();
			timeoutInstList.addAll(Arrays.asList(msgInst.getInstruction()));	
			cacheCompData = msgInst.getAllCacheComponent();
		}
		else
			timeoutInstList.add(new MoveToNextItem());

		ClientInstruction[] timeoutInst = new ClientInstruction[timeoutInstList.size()];
		timeoutInstList.toArray(timeoutInst);
		ClientTimerData itemTimer = new ClientTimerData(itemTimerId, ClientTimerData.ITEM_TIMER, timeLimit, timeoutInst, ToolbarButton.ELEMENT_TIME);
		testState.addGroupInstruction(new StartTimer(itemTimer), InstructionGroup.GROUP_TYPE_ITEM, false);
	
		// Message components are cached only when a message was built, at the position of the
		// StartTimer just appended.
		if (cacheCompData != null)
			addComponentToCache(cacheList, cacheCompData, testState.getItemIndex(), testState.getInstructionIndex(),sectionNum);
	}
	
	
	/**
	 * Adds a group direction to the current item. Its instructions are appended only when
	 * isDisplayDirection is true, but the help screen override is set either way.
	 */
	private void setItemGroupDirection(TestStateExtension testState, 
			HashMap<String, ArrayList<CacheCompData>> cacheList, 
			InstructionData groupDirInst, boolean isDisplayDirection)
	{
        ClientInstruction[] instList = groupDirInst.getInstruction();
        for (int i=0; i<instList.length; i++)
        {
        	if (isDisplayDirection)
        	{
        		testState.addGroupInstruction(instList[i], InstructionGroup.GROUP_TYPE_GROUP_DIRECTION, isDisplayDirection);
        		addComponentToCache(cacheList, groupDirInst.getCacheComponent(i), testState.getItemIndex(), testState.getInstructionIndex(),sectionNum);
        	}
        	
        	if (instList[i] instanceof DisplayDir)
        	{
        		DisplayDir inst = (DisplayDir) instList[i];
    			// A DisplayDir sets the question-direction help screen to this direction when the
    			// help group has that screen.
    			int helpScreenIndex = testState.getHelpScreenIndex(ToolbarButton.DIRECTION_QUESTION);
    			if (helpScreenIndex!=-1)
    			{
    				testState.getItem().addHelpScreenOverride(helpScreenIndex, inst.getDirectionData().getComponentId());
    	        	addComponentToCache(cacheList, inst.getDirectionData().getComponentId(), testState.getItemIndex(), 0, sectionNum);
    			}
        	}
        }
        testState.groupInstructionFinalize(true, true);
	}
	
	
	/**
	 * Always appends every set direction instruction with its cache entry. Each DisplayDir sets
	 * the item-set help screen to this direction.
	 */
	private void setItemSetDirection(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, InstructionData itemSetDirInst)
	{
        ClientInstruction[] instList = itemSetDirInst.getInstruction();
        
        for (int i=0; i<instList.length; i++)
        {
            testState.addGroupInstruction(instList[i], InstructionGroup.GROUP_TYPE_SET_DIRECTION, false);    
        	addComponentToCache(cacheList, itemSetDirInst.getCacheComponent(i), testState.getItemIndex(), testState.getInstructionIndex(),sectionNum);
            
        	if (instList[i] instanceof DisplayDir)
        	{
        		DisplayDir inst = (DisplayDir) instList[i];
    			int helpScreenIndex = testState.getHelpScreenIndex(ToolbarButton.DIRECTION_ITEM_SET);
    			if (helpScreenIndex!=-1)
    			{
    				testState.getItem().addHelpScreenOverride(helpScreenIndex, inst.getDirectionData().getComponentId());
        			addComponentToCache(cacheList, inst.getDirectionData().getComponentId(), testState.getItemIndex(), 0, sectionNum);
    			}
        	}
        	
        }
        testState.groupInstructionFinalize(true, true);
	}
	
	
	
	/**
	 * Gives an exit or quit tool its message instructions and caches the message at the tool
	 * position recorded by buildUIInstructionBeforeDirection. Other tools are left unchanged.
	 */
	protected void buildToolInstruction(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, ButtonAttributes tool)
	{
		SectionData sectionData = (SectionData) super.getCompData();

		if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT))
		{
			MessageData msgData = new MessageData(MessageID.MSG_QUIT_TEST);
			MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
			MessageInstruction msgInst = msgComp.createMessageInstruction();
			
			// The quit confirmation's yes button calls the server with termination code "5". It
			// then shuts down for restart packages, or moves the item pointer with the fixed
			// arguments otherwise.
			ClientInstruction[] inst = new ClientInstruction[2];
			inst[0] = new ServerCallback(new SetTerminationCode("5"));
            if (getProcessData().getPackageData().isRestart())
                 inst[1] = new Shutdown("Test Quit tool is invoked", false, false, false);
            else
			     inst[1] = new MoveStateItemPointer(-200, 1);
			msgInst.setButtonInstruction(1, inst);	// yes button
			tool.setInstructions(msgInst.getInstruction());
		
			addComponentToCache(cacheList, msgInst.getAllCacheComponent(), testState.getToolItemIndex(), testState.getToolInstIndex(), sectionNum);
		}
		else if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT))
		{
	        /*
	         *		Section with a minimum time
	         */
			if (sectionData.getTimerParam()!=null && sectionData.getTimerParam().getMinTime() != 0)
			{
				// With a nonzero minimum time and exit allowed during it, exit shows the
				// minimum-time message whose timer instruction returns to where the candidate was.
				// If exit is disabled, nothing is attached here.
				if (!sectionData.isDisableSectionExitMinTime())
				{
					MessageData msgData = new MessageData(MessageID.MSG_SECTION_EXIT_BEFORE_MIN_TIME);
					MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
					MessageInstruction msgInst = msgComp.createMessageInstruction();
					msgInst.replaceTimerInstruction(1045, new ReturnToWhereIWas());
					tool.setInstructions(msgInst.getInstruction());
					
					addComponentToCache(cacheList, msgInst.getAllCacheComponent(), testState.getToolItemIndex(), testState.getToolInstIndex(), sectionNum);

				}
			}
			else
			{
				// With no minimum time, exit shows the exit message that jumps to the current
				// item; called from buildSectionEndItem, that is the section-end item.
				MessageInstruction msgInst = buildSectionExitMessage(testState.getItemIndex());
    			tool.setInstructions(msgInst.getInstruction());

				addComponentToCache(cacheList, msgInst.getAllCacheComponent(), testState.getToolItemIndex(), testState.getToolInstIndex(), sectionNum);				
			}
		}
	}
	
	/**
	 * The yes button (index 1) calls the server with termination code "4" and then moves the item
	 * pointer to itemIndex.
	 */
	private MessageInstruction buildSectionExitMessage(int itemIndex)
	{
		MessageData msgData = new MessageData(MessageID.MSG_EXIT_SECTION);
		MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
		MessageInstruction msgInst = msgComp.createMessageInstruction();
		
		ClientInstruction[] inst = {new ServerCallback(new SetTerminationCode("4")), new MoveStateItemPointer(itemIndex, 1)};
		msgInst.setButtonInstruction(1, inst);
		
		return msgInst;
	}
	
    /**
     * Builds the section timer from the section's timer parameters; returns null when the time
     * limit is not positive.
     */
    private ClientTimerData buildTimer (String sectionTimerId, ArrayList<Object> cacheCompList)
    {
    	
        SectionData sectionData = (SectionData) getCompData();
        
    	ClientTimerData timer = null;
    	TimerParam timerParam = sectionData.getTimerParam();
    	
		if (timerParam.getTimeLimit()>0)
		{
			int timeDuration = timerParam.getTimeLimit();
	        // ADA Time multiplier
	        if (getCandidateManager().getADAProcess()!=null)
	        {
	        	TimeMultiplierData data = getCandidateManager().getADAProcess().getTimeMultiplierData();
	        	if (data!=null && data.getSectionMultiplier()>0)
	        		timeDuration = (int) (timeDuration * data.getSectionMultiplier());
	        }
	        
	        MessageData msgData;
	        // Timeouts that save the response show the time-expired message; other timeouts show
	        // message 7.
	        if (timerParam.getTimeoutSaveResponse())
				msgData = new MessageData(MessageID.MSG_TIME_EXPIRED);
	        else
	        	msgData = new MessageData(7);

	        MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
			MessageInstruction timeoutInst = msgComp.createMessageInstruction();
			// The timeout first cancels all timers, and the PROCEED button instruction identified
			// by the id passed is replaced so that it returns to where the candidate was.
			timeoutInst.addInstructionFirst(new CancelAllTimers());
			timeoutInst.replaceButtonInstruction(ToolbarButton.BTN_ID_PROCEED, 1028, new ReturnToWhereIWas());
			
			// clear UI data in the timeout message
			UIData ui = new UIData();
			ui.setTitleRight("");
			timeoutInst.getDisplayMessage().setUIData(ui);
			
			timer = new ClientTimerData(sectionTimerId, ClientTimerData.SECTION_TIMER, 
					timeDuration, timeoutInst.getInstruction(), ToolbarButton.ELEMENT_TIME);
			timer.setTimeoutSavesResponse(timerParam.getTimeoutSaveResponse());
			timer.setLastThresholdTime(sectionData.getTimerParam().getLastThresholdTime());
       		
			// A minimum time is set only when positive; buildSectionEndInstructions checks it to
			// add the minimum-time messages.
			if (timerParam.getMinTime() > 0)
				timer.setMinTime(timerParam.getMinTime());
			
			cacheCompList.addAll(Arrays.asList(timeoutInst.getAllCacheComponent()));
		}
		
		return timer;
    }

	/**
	 * 		Adds the server handling tools to the UI shown before the directions.
	 * 
	 * @param testState
	 * @param cacheList
	 * @param uiData
	 */
	private void buildToolOnDirection(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, UIData uiData)
	{
		// Adds the server-handling tools to the UI shown before the directions. With no test
		// buttons, uiData gets no id, no tools and no review buttons.
		SectionData sectionData = (SectionData) getCompData();
    		
		SectionDataBase.ButtonData buttonData = sectionData.getServerHandlingTools(true, false);
    	if (buttonData.getTestButtons()!=null)
    	{
    		for (ButtonAttributes tool : buttonData.getTestButtons())
    		{
    			// Same enabling rule as buildDirection: quit, help and volume on; exit on unless
    			// exiting is disabled during a nonzero minimum time.
    			if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT) || 
    					tool.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP) || tool.getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME))
    				tool.setEnabled(true);
    			else if (tool.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT) && 
    					(sectionData.getTimerParam()==null || (sectionData.getTimerParam().getMinTime() == 0) || !sectionData.isDisableSectionExitMinTime()))
    				tool.setEnabled(true);
    		}
    		addComponentToCache(cacheList, buttonData.getAllButtons(), testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
    		// A fresh index identifies this UI, and its review buttons are stored under that index
    		// as a string.
    		int index = getProcessData().getNextCompIndex();
    		uiData.setUiDataId(index);
    		uiData.addAllToolbarButtons(buttonData.getTestButtons());
    		
    		testState.addReviewButton(String.valueOf(index), buttonData.getReviewButtons());
    	}
	}

	@Override
	public void setInstCompMap(int compIndex, CompDataBase compData)
	{
        // Every index goes into the section's map. The parent also maps it to this section when
        // the section has type code 109, or when the data is a DirectionData or NoOpData.
        SectionData sectionData = (SectionData) getCompData();
        sectionData.getInstCompMap().put(compIndex, compData);

		if ((ServerUtility.getCompType(sectionData.getCompId())==109 ||  
			compData instanceof DirectionData || compData instanceof NoOpData))
        	((NodeCompBuilderIF) getParentComp()).setInstCompMap(compIndex, sectionData);
	}

	@Override
	protected ClientEventOverride buildClientEvent(ArrayList<Object> cacheCompList)
	{
		// Starts from the base event overrides and rewrites the buttons of some of their messages.
		// It then adds item time-started, early-exit and time-expired events, putting message
		// components into cacheCompList.
		ClientEventOverride clientEvent = super.buildClientEvent(cacheCompList);
		
		MessageData messageData;
		MessageBuilder msgComp;
    	MessageInstruction msgInst;
    	ClientEvent event;

		ClientEvent[] clientEventList = clientEvent.getClientEvents();
		for (ClientEvent event1 : clientEventList)
		{
      		// For the must-answer family, the first message with buttons has its first button
      		// rebuilt: RedisplayCurrentItem becomes ResetCurrentItemUI and ServerCallbacks are
      		// dropped. For example, [ServerCallback, RedisplayCurrentItem] becomes
      		// [ResetCurrentItemUI].
      		if (event1.getEventId().equals(ClientEvent.MUST_ANSWER) || event1.getEventId().equals(ClientEvent.MUST_ANSWER_COMPLETE) ||
      			event1.getEventId().equals(ClientEvent.USE_CHOICE_ONCE) || event1.getEventId().equals(ClientEvent.INCOMPLETE_ANSWER)
      		  || event1.getEventId().equals(ClientEvent.INCORRECT_NUM_CHOICES))
    		{
	        	ClientInstruction[] instList = event1.getInstructions();
	        	for (ClientInstruction inst : instList)
	        	{
			        if (inst instanceof DisplayMessage)
		    		{
		    			DisplayMessage msgInst1 = (DisplayMessage) inst;
         	        	ButtonAttributes[] buttonList = msgInst1.getMessageData().getMessageButtons();
		    			if (buttonList!=null && buttonList.length>0)
		    			{
		    				ClientInstruction[] buttonInstList = buttonList[0].getInstructions();
		    				ClientInstruction[] newButtonIInst = new ClientInstruction[buttonInstList.length-1];
		    				int index = 0;
		    				for (ClientInstruction buttonInst : buttonInstList)
		    				{
		    					if (buttonInst instanceof RedisplayCurrentItem)
		    						newButtonIInst[index++] = new ResetCurrentItemUI();
		    					else if (!(buttonInst instanceof ServerCallback))
		    						newButtonIInst[index++] = buttonInst;
		    				}
		    				buttonList[0].setInstructions(newButtonIInst);
		    				break;
		    			}
		    		}	    			
	        	}
    		}
      		else if (event1.getEventId().equals(ClientEvent.STOP_TALKING))
    		{
	        	// For STOP_TALKING, the first button keeps its length, but each MoveToNextItem
	        	// becomes MoveToNextItemWait.
	        	ClientInstruction[] instList = event1.getInstructions();
	        	for (ClientInstruction inst : instList)
	        	{
    		        if (inst instanceof DisplayMessage)
		    		{
		    			DisplayMessage msgInst1 = (DisplayMessage) inst;
         	        	ButtonAttributes[] buttonList = msgInst1.getMessageData().getMessageButtons();
		    			if (buttonList!=null && buttonList.length>0)
		    			{
		    				ClientInstruction[] buttonInstList = buttonList[0].getInstructions();
		    				ClientInstruction[] newButtonIInst = new ClientInstruction[buttonInstList.length];
		    				int index = 0;
		    				for (ClientInstruction buttonInst : buttonInstList)
		    				{
		    					if (buttonInst instanceof MoveToNextItem)
		    						newButtonIInst[index++] = new MoveToNextItemWait();
		    					else
		    						newButtonIInst[index++] = buttonInst;
		    				}
		    				buttonList[0].setInstructions(newButtonIInst);
		    				break;
		    			}
	        	
		    		}	    			
	        	}
    		}
		}
		
    	SectionData sectionData = (SectionData) getCompData();
        
        // Sections with ESS items use their own early-exit and time-expired message ids in place
        // of the defaults.
        int earlyExitMsgId = 67;
    	int timeExpMsgId = 2;
        if (sectionData.isEssItems())
    	{
            earlyExitMsgId = 63;
            timeExpMsgId = 62;
    	}
  		
   		// Early Exit Message and Time Expired Message
        event = new ClientEvent(ClientEvent.ITEM_TIME_STARTED);
		clientEvent.addClientEvent(event);
		
		// The early-exit event shows its message unless the message is missing or set to suppress;
		// then it simply moves to the next item.
		MessageCacheData msgCacheData = getCandidateManager().getCacheAccess().getMessage(sectionData.getPkgId(), super.getCandidateManager().getComponentOverride().getMessageLevelId(), earlyExitMsgId);
		if (msgCacheData!=null && msgCacheData.getMsgDeliveryType()!=MessageCacheData.MSG_DELIVERY_SUPPRESS)
		{
			messageData = new MessageData(earlyExitMsgId);
			messageData.setPkgId(sectionData.getPkgId());
			msgComp = (MessageBuilder) super.loadComponent(messageData);
			msgInst = msgComp.createMessageInstruction(null);
			
			event = new ClientEvent(ClientEvent.ITEM_CONFIRM_EARLY_EXIT);
			event.addInstructions(msgInst.getInstruction());
			cacheCompList.addAll(Arrays.asList(msgInst.getAllCacheComponent()));
			clientEvent.addClientEvent(event);
		}
		else
		{
			event = new ClientEvent(ClientEvent.ITEM_CONFIRM_EARLY_EXIT);
			event.addInstruction(new MoveToNextItem());
			clientEvent.addClientEvent(event);
		}
			
		// The time-expired event follows the same rule with its own message id.
		msgCacheData = getCandidateManager().getCacheAccess().getMessage(sectionData.getPkgId(), super.getCandidateManager().getComponentOverride().getMessageLevelId(), timeExpMsgId);
		if (msgCacheData!=null && msgCacheData.getMsgDeliveryType()!=MessageCacheData.MSG_DELIVERY_SUPPRESS)
		{
			messageData = new MessageData(timeExpMsgId);
			messageData.setPkgId(sectionData.getPkgId());
			msgComp = (MessageBuilder) super.loadComponent(messageData);
			msgInst = msgComp.createMessageInstruction(null);
			
			event = new ClientEvent(ClientEvent.ITEM_TIME_EXPIRED);
			event.addInstructions(msgInst.getInstruction());
			cacheCompList.addAll(Arrays.asList(msgInst.getAllCacheComponent()));
			clientEvent.addClientEvent(event);
		}
		else
		{
			event = new ClientEvent(ClientEvent.ITEM_TIME_EXPIRED);
			event.addInstruction(new MoveToNextItem());
			clientEvent.addClientEvent(event);
		}
	
		return clientEvent;
	}

}
