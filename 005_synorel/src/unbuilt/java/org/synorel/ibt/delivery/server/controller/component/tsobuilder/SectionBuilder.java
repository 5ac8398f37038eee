/*
 * Builds the client test state for one section. It adds a non-response section start item, one
 * item per child item (including the members of item sets), and a non-response section end item,
 * and fills each with the client and server instructions the delivery client runs in order.
 * buildTestState drives the whole sequence. Helper builders for messages, directions and help are
 * loaded through the inherited component loader and return instruction bundles. The section's
 * instruction map, the shared component cache list and the item parameter map are filled as side
 * effects. Steps run in a fixed order because later steps read item and instruction indices that
 * earlier steps record on the TestStateExtension.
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
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayIMESelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMajorFieldSelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReview;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySelectedReviewItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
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
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ReviewGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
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
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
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
 * Section-level node builder. Its state is the inherited section data plus the section number
 * cached at the start of buildTestState, which every cache registration in the class is tagged
 * with.
 */
public class SectionBuilder extends NodeCompBuilderBase
{
	private static final Logger logger = LoggerFactory.getLogger(SectionBuilder.class);

	private static final long serialVersionUID = -5158752561552111091L;

	/**
	 * Handles test-mode events for this section. It is created in compInitialization only when the
	 * process is not a test session, so it stays null in a test session.
	 */
	private SectionTestMode testModeHandler;
	
	/**
	 * Section number from the process's section numbering, set at the start of buildTestState. It
	 * is passed to SectionStart, SectionEnd and every addComponentToCache call, so it must be set
	 * before any of those steps run.
	 */
	protected int sectionNum ;

	@Override
	public void compInitialization(CompIF parentComp, 
			CandidateManagerProcessIF candidateProcess, 
			CompDataBase compData)
	{
		// The parent initialization runs first so that the candidate process and component data
		// are in place before the test-mode handler is built.
		super.compInitialization(parentComp, candidateProcess, compData) ;
		// Test-mode handling is only wired up outside a real test session.
		if(!candidateProcess.getProcessData().isTestSession())
		{
			testModeHandler = new SectionTestMode(candidateProcess, this) ;
		}
	}

	@Override
	public void processTestModeEvent(DataBundleIF dataBundle, 
			TestStateExtension testExtension, 
			HashMap<String, ArrayList<CacheCompData>> compCacheList,
			HashMap<String, ItemParameters> itemParameters) 
	{
		logger.debug("processTestModeEvent()") ;
		// Delegates straight to the handler created during initialization. There is no null check,
		// so this relies on initialization having created it.
		testModeHandler.processTestModeEvent(dataBundle, testExtension, compCacheList, itemParameters) ;
	}
	
	@Override
	public void prepareTestState(HashMap<Integer, TestStateWrapper> testStateMap, PackageData packageData)
	{
		// TSO generation is handed to a generator object given the candidate manager and this
		// builder, so the generator can call back into this builder.
		SectionTSOGenerator tSOGenerator = new SectionTSOGenerator(getCandidateManager(), this) ;
		tSOGenerator.processGenerateTSO(testStateMap) ;
		
	}
	
	@Override
	public void generateTestState(TestStateWrapper testStateWrapper)
	{
		SectionData sectionData = (SectionData)super.getCompData();
		
		// A section without an item table list in this wrapper produces no test state; nothing is
		// built or changed for it.
		if(testStateWrapper.getItemTableList(sectionData.getCompId()) != null)
		{
			SectionAlgorithmBase algo = (SectionAlgorithmBase)sectionData.getAlgorithm();
			// The section algorithm turns the wrapper's item table list into the section's child
			// component list. The list must be stored on the section data before buildTestState,
			// which reads it from there.
			algo.buildCompList(testStateWrapper.getItemTableList(sectionData.getCompId()));
			
			sectionData.setCompList(algo.getCompList());
		
			// The extension, cache list and item parameter map all come from the same wrapper, so
			// the section writes into that wrapper's shared structures.
			buildTestState(testStateWrapper.getTestStateExtension(), testStateWrapper.getCacheList(), testStateWrapper.getItemParamList());
		}
	}

	@Override
	public boolean buildTestState(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, HashMap<String, ItemParameters> itemParameters)
	{
		// Resets per-section parameters on the extension before any group or item for this section
		// is added.
		testExtension.initialSectionParameter();

		SectionData sectionData = (SectionData) super.getCompData();
		// The flag is set at the start. Later builders can then see the section as built even
		// while its items are still being added.
		sectionData.setTestStateBuilt(true);

		// Must run before any cache registration below, because each of them tags entries with
		// sectionNum.
		sectionNum = getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumCache() ;
		NodeCompDataBase parentNodeCompData = (NodeCompDataBase)super.getParentComp().getCompData();
		
		// Takes the next process-wide component index and records the section data under it in the
		// parent's map. This lets an instruction index be resolved back to this section.
		int compIndex = getProcessData().getNextCompIndex();
		sectionData.setCompIndex(compIndex);
		parentNodeCompData.getInstCompMap().put(compIndex, sectionData);
		// This empty item becomes the section start item. buildSectionStartInstructions fills it
		// later through getItem, and the help, reference and review groups below record the item
		// index current at this point.
		testExtension.addItem(new Item(), false);
		
		// Child components of this section
		CompDataBase[] compList = sectionData.getCompList();
		
		// If Help Tool exists for Section
		if (sectionData.isHelpTool())
			buildHelpGroup(testExtension, compCacheList);
		// If Reference Tool exists for Section
		if (sectionData.isReferenceTool())
			buildReferenceGroup(testExtension);
		// If Review Tool exists for Section
		if (sectionData.isReviewTool()) {
			// A PRACTICE package gets an extra review group and a review mode review group
			String pkgType = getProcessData().getPackageAdminData().getPkgType();
			// A practice package first gets an empty review group, then the normal review group
			// from the review level id, then a review-mode group from the review parent id. The
			// order of these three calls fixes their group indices.
			if (pkgType != null && pkgType.equals("PRACTICE"))
			{
				testExtension.addReviewGroup(new ReviewGroup());
			}
			// The review groups must exist before buildSectionStartInstructions, which reads
			// getReviewGroup and getReviewGroupIndex to attach them to the start item. The same
			// holds for the help and reference groups.
			buildReviewGroup(testExtension,compCacheList,getCandidateManager().getComponentOverride().getReviewLevelId(),false);
			if (pkgType != null && pkgType.equals("PRACTICE"))
				buildReviewGroup(testExtension,compCacheList,getCandidateManager().getComponentOverride().getReviewParentId(),true);
		}
		

		
		// Create Client Instruction for Section start (or section intro)
		buildSectionStartInstructions(testExtension,compCacheList);

		// Create Client instruction overriding the item count token
		// with the number of items of the section
		buildTokenOverrideInstruction(testExtension);
		
		// buildClientEvent collects the message components it uses into this list. All of them are
		// then registered in the cache at the item and instruction index current right after the
		// event override is added.
		ArrayList<Object> clientEventCacheList = new ArrayList<Object>();
		// The ClientEventOverride is added as an instruction of the section start item.
		testExtension.addInstruction(buildClientEvent(clientEventCacheList), false);
		addComponentToCache(compCacheList, clientEventCacheList, testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);

		// Build Client Instruction directions that will be played at certain
		// point in the section
		UIData callbackUI = buildUIInstructionBeforeDirection(testExtension,compCacheList);

		// The returned timer data, which may be null, is carried to the section end step. There
		// its min-time and timeout instructions are set, because the end item index is only known
		// then.
		ClientTimerData sectionTimerData = buildSectionTimerDirections(testExtension,compCacheList);
				
		String pkgType = getProcessData().getPackageAdminData().getPkgType();
		
		// For a practice section with a review tool, a NoOp placeholder is added. A
		// ReplaceInstruction is registered to swap it for a DisplayReview that runs once at that
		// same item and instruction position.
		if (sectionData.isReviewTool() && pkgType != null && pkgType.equals("PRACTICE"))
		{
			int index = testExtension.addInstruction(new NoOp(), false);
			DisplayReview displayReview = new DisplayReview();
			displayReview.setToBeProcessedOnce(true);
			// Uses the index returned by addInstruction for the NoOp, so the replacement targets
			// exactly that placeholder.
			ReplaceInstruction replaceInstruction = new ReplaceInstruction(testExtension.getItemIndex(), index, displayReview);
			testExtension.addReviewReplaceInstruction(replaceInstruction);

			// Points the current item at the review group one below the index the extension now
			// reports. With three groups added in a practice package, this is one step back from
			// the last reported one.
			testExtension.getItem().setReviewGroupIndex(testExtension.getReviewGroupIndex() - 1);
		}
		
		CacheAccessIF cacheAccess = getCandidateManager().getCacheAccess();
		
		// compId and itemDirectionInst live across the whole loop, item sets included. Consecutive
		// items whose group direction has the same component id reuse one built direction. An item
		// without a group direction clears both, so the next directed item builds its direction
		// again even if the id repeats.
		String compId = null;
		InstructionData itemDirectionInst = null;
		
		// Loop through each array element for the Item or ItemSet
		for (CompDataBase childCompData : compList)
		{
			// If child component is ItemSet
			if (childCompData instanceof ItemSetData)
			{
				ItemSetData itemSetData = (ItemSetData) childCompData;
				// The set's selection algorithm is created before its member list is read.
				createSelAlg(itemSetData);
				// Replaces the stored set leader id with the latest component id the cache holds
				// for it in this package, before the set leader instruction is built from it.
				itemSetData.setSetLeaderID(cacheAccess.getLatestCompId(sectionData.getPkgId(), itemSetData.getSetLeaderID()));
				CompDataBase[] compListSet = itemSetData.getCompList();
				// Built once per set and handed to every member item, so each member item gets its
				// own copy of the set direction instructions.
				InstructionData setDirectionInst = buildDirectionInstruction(itemSetData, testExtension);
				InstructionData setLeaderInst = null;
				// A set with no leader id gets no set leader instruction.
				// buildSetLeaderInstruction can also return null when the leader is not displayed
				// alone.
				if (itemSetData.getSetLeaderID() != null)
					setLeaderInst = buildSetLeaderInstruction(itemSetData, testExtension);
				for (CompDataBase childCompData2 : compListSet)
				{
					// Set members are cast to ItemData without a type check, so an item set holds
					// only items here.
					ItemData itemData = (ItemData) childCompData2;
					if (hasItemGroupDirection(itemData))
					{
						// Example: members with group direction ids D1, D1, then D2. The first
						// builds D1, the second reuses it, and the third builds D2.
						if (compId==null || !itemData.getItemGroupData().getDirection().getCompId().equals(compId))
						{
							compId = itemData.getItemGroupData().getDirection().getCompId();
							itemDirectionInst = buildDirectionInstruction(itemData.getItemGroupData(), testExtension);
						}
					}
					else 
					{
						compId = null;
						itemDirectionInst = null;
					}
					// Returns the component index assigned to the item's display instruction.
					int itemCompIndex = buildItemInstructions(testExtension, compCacheList, itemParameters, itemData, itemSetData, setDirectionInst, itemDirectionInst, setLeaderInst);
					// The item is mapped in the set's own map under its component index, while the
					// section map (through setInstCompMap) maps the same index to the set.
					itemSetData.getInstCompMap().put(itemCompIndex, itemData);
					this.setInstCompMap(itemCompIndex, itemSetData);
				}
			}
			// If child component is Item
			else if (childCompData instanceof ItemData)
			{
				ItemData itemData = (ItemData) childCompData;
				if (hasItemGroupDirection(itemData))
				{
					if (compId==null || !itemData.getItemGroupData().getDirection().getCompId().equals(compId))
					{
						// Same reuse rule as inside item sets. The direction is built before
						// compId is updated, which gives the same result because the old compId is
						// not read by the build.
						itemDirectionInst = buildDirectionInstruction(itemData.getItemGroupData(), testExtension);
						compId = itemData.getItemGroupData().getDirection().getCompId();
					}
				}
				else 
				{
					compId = null;
					itemDirectionInst = null;
				}
				// A stand-alone item gets no set, set direction or set leader instruction.
				int itemCompIndex = buildItemInstructions(testExtension, compCacheList, itemParameters, itemData, null, null, itemDirectionInst, null);
				// For a stand-alone item the section map points the index at the item itself.
				this.setInstCompMap(itemCompIndex, itemData);
			}
		}

		// Build End instructions for a Section
		buildSectionEndInstructions(testExtension,compCacheList,sectionTimerData, callbackUI);
		
		// set AIDI data for MST
		if (getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST") && testExtension.isSetAIDIData())
		{
			String programSysCode = getProcessData().getPackageAdminData().getProgramSystemCode();
			// Get AIDI data by program
			AIDIData aidiData = ServerUtility.getCacheAccess().getAIDIData(programSysCode);
			if (aidiData != null)
				testExtension.setAIDIData(aidiData);
			else
			{
				TestAppointmentData testAppointmentData = getCandidateManager().getTestAppointmentData();
				logger.info("AIDI data is null, program = {}, [{}, {}]", new String[]{programSysCode, testAppointmentData.getCandidateId(), testAppointmentData.getRegistrationSystemId()});
			}
		}

		logger.debug("{}", sectionData.getInstMapPrint());
		// Marks this component completed only after all items and the end item are built. The
		// method then always returns true.
		super.compCompleted();

		return true;
	}
	
	/**
	 * Builds the instruction that displays the set leader by itself,
	 * or returns null when the set leader is not displayed alone
	 * @param itemSetData
	 * @param testExtension
	 * @return InstructionData
	 */
	private InstructionData buildSetLeaderInstruction(ItemSetData itemSetData, TestStateExtension testExtension)
	{
		// Looks up the set leader's item info in the cache. No instruction is built when that info
		// is missing or when the leader is not displayed alone.
		SectionData sectionData = (SectionData) super.getCompData();
		//check set leader item cache to see how setLeader will displayed
		ItemInfoCacheData setLeaderCacheData = getCandidateManager().getCacheAccess().getItemInfoCacheData(sectionData.getPkgId(),
				itemSetData.getSetLeaderID());
		InstructionData displaySetLeaderInst = null;
		if (setLeaderCacheData != null && setLeaderCacheData.isSetLeaderDisplayAlone())
		{
			// The set leader gets its own component index. The set's map stores a set leader data
			// record under it, and the section map points it at the set.
			int serverIndex = getProcessData().getNextCompIndex();
			displaySetLeaderInst = new InstructionData();
			DisplaySetLeader displaySetLeader = new DisplaySetLeader(itemSetData.getSetLeaderID(), serverIndex);
			displaySetLeader.setKeepTestingToolsVisible(true);
			UIData uiData = new UIData();
			uiData.setTitleRight("");
			// Takes the section's tools for a set with the third flag true. The review buttons are
			// registered under the set leader id before the test buttons go into the UI.
			SectionDataBase.ButtonData buttonData = sectionData.getToolsForSetUIStatus(false, false, true);
			testExtension.addReviewButton(itemSetData.getSetLeaderID(), buttonData.getReviewButtons());
			uiData.addAllToolbarButtons(buttonData.getTestButtons());
			for (ButtonAttributes baLoop : buttonData.getTestButtons()) 
			{
				// Each MARK button gets a hidden, disabled CHECK button added next to it in the UI
				// data.
				if (baLoop.getToolbarButtonID().equals(ToolbarButton.TOOL_MARK))
				{
					ButtonAttributes check = new ButtonAttributes(ToolbarButton.TOOL_CHECK);
					check.setVisible(false);
					check.setEnabled(false);
					uiData.addToolbarButton(check);
				}
			}
			displaySetLeader.setUIData(uiData);
			ItemSetLeaderData itemSetLeaderData = new ItemSetLeaderData();
			itemSetLeaderData.setPkgId(itemSetData.getPkgId());
			itemSetLeaderData.setParentCompId(itemSetData.getCompId());
			itemSetLeaderData.setCompId(itemSetData.getSetLeaderID());
			itemSetData.getInstCompMap().put(serverIndex, itemSetLeaderData);
			this.setInstCompMap(serverIndex, itemSetData);//used to set setLeader item index for item map uses
			ArrayList<Object> cacheComponent = new ArrayList<Object>();
			cacheComponent.add(itemSetData.getSetLeaderID());
			//if set leader button exist, we need show setLeader and set leader button
			if (itemSetData.getSetLeaderButton() != null)
			{
				displaySetLeader.setAutoDismiss(false);
				displaySetLeader.addSetLeaderButton(itemSetData.getSetLeaderButton());
				cacheComponent.add(itemSetData.getSetLeaderButton());
			}
			else
			{
				displaySetLeader.setAutoDismiss(true);
			}
			//Show the volume tool when the set leader has audio or video
			for (ButtonAttributes baLoop : buttonData.getTestButtons()) {
				// Only the first VOLUME button in the section's test button list is made visible
				// and enabled, and only when the leader has audio or video.
				if (baLoop.getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME)
						&& (setLeaderCacheData.hasAudio() || setLeaderCacheData.hasVideo()))
				{
					baLoop.setVisible(true);
					baLoop.setEnabled(true);
					break;
				}
			}
			// The cache list is attached to the DisplaySetLeader, holding the leader id and, when
			// present, the set leader button.
			displaySetLeaderInst.addInstruction(displaySetLeader, cacheComponent);
		}
		return displaySetLeaderInst;
	}
	
	/**
	 * Sets up the section start item: server callbacks notifying the
	 * beginning of the section, the section start instruction and the
	 * client handling tools
	 * @param testExtension TestStateExtension
	 */

	protected void buildSectionStartInstructions(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList)
	{
		// Fills the item added at the start of buildTestState, so it must run after that addItem
		// and after the groups are built.
		SectionData sectionData = (SectionData) super.getCompData();

		// If the Section title is "Speaking"
		if (sectionData.getTitle() != null && sectionData.getTitle().equalsIgnoreCase("SPEAKING"))
		{
			// Set the start index for the speaking items
			testExtension.setSpeakItemStartIndex(testExtension.getItemIndex());
		}

		Item item = testExtension.getItem();
		item.setComponentId("Section start instructions");
		// Attributes are the section component id, a colon, then the section's attribute string.
		item.setAttributes(sectionData.getCompId() + ":" + sectionData.getAttributeString());
		item.setNonResponseItem(true);

		// Set admin override group index to the package default
		item.setAdminOverrideGroupIndex(super.getProcessData().getPackageAdminOverrideIndex());
		
		// Each group index is attached only when that group exists on the extension, so a section
		// without a help tool leaves the help index unset.
		if (testExtension.getHelpGroup() != null)
			item.setHelpGroupIndex(testExtension.getHelpGroupIndex());
		if (testExtension.getReferenceGroup() != null)
			item.setReferenceGroupIndex(testExtension.getReferenceGroupIndex());
		if (testExtension.getReviewGroup() != null)
			item.setReviewGroupIndex(testExtension.getReviewGroupIndex());

		// A fresh component index mapped to NoOpData. setInstCompMap also forwards NoOpData to the
		// parent, so the GotoComponent callback below resolves to this section at both levels.
		int index = getProcessData().getNextCompIndex();
		setInstCompMap(index, new NoOpData());
		
		// Notify client the location of current section
		testExtension.addInstruction(new ServerCallback(new GotoComponent(index)), false);
		
		// Notify client for the beginning of the section
		testExtension.addInstruction(new ServerCallback(new ClientStatusAlert(StatusAlert.SECTION_STARTED, sectionData.getCompId())), false);
				
		// Create the client instruction
		SectionStart sectionStart = new SectionStart(sectionNum);
		// SectionStart comes after both server callbacks, so the client reports the location and
		// the start of the section before the section-start instruction.
		testExtension.addInstruction(sectionStart, false);
		
		//Add the ADA break tool when ADA break is enabled
		if(getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak())
		{
			// The ADA break tool is added only when an ADA process exists and has ADA break on. It
			// is the only instruction here added with the second argument true.
			testExtension.addInstruction(getCandidateManager().getADAProcess().makeADATool(true), true);
		}
		
		// Which client-handling tools are returned depends on whether this is a review launch.
		ButtonAttributes [] clientTools = sectionData.getClientHandlingTools(getProcessData().getIbtParam().isReviewLaunch());
		// An empty or null tool list adds no UIInstruction. Otherwise each tool button is cached
		// at the index of the UIInstruction just added.
		if (clientTools!= null && clientTools.length > 0)
		{
			UIData uiData = new UIData();
			uiData.addAllToolbarButtons(clientTools);
			testExtension.addInstruction(new UIInstruction(uiData), false);
			for (ButtonAttributes ba : clientTools) {
				addComponentToCache(compCacheList, ba ,testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
			}

		}
	}

	protected void buildSectionEndInstructions(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, ClientTimerData sectionTimer, UIData callbackUI)
	{
		// -----------------------------------------------------
		// Return To Test group
		// -----------------------------------------------------
		SectionData sectionData = (SectionData) super.getCompData();

		// Closes the review group range before the end-of-section groups and items are added.
		testExtension.setReviewGroupEndIndex();
		MessageInstruction returnMsgInstruction = null;
		MessageData messageData = null;

		// A min-time message group is built only when a section timer exists and has a minimum
		// time above zero.
		if (sectionTimer != null && sectionTimer.getMinTime() > 0)
		{
			MessageData popData = new MessageData(73);
			MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(popData);
			MessageInstruction popMsgInst = compBuilder.createMessageInstruction();
			
			// After the popup closes, the client either redisplays the current item or, when the
			// message is a popup, moves the state pointer to the current instruction index.
			ClientInstruction nextInstruction = new RedisplayCurrentItem();
			if(popMsgInst.getDisplayMessage().getMessageData().isUsePopup())
			{
				nextInstruction = new MoveStateInstructionPointer(testExtension.getInstructionIndex(), false);
			}
			
			// The return-to-where button and the timer instruction of the message are both pointed
			// at the chosen next instruction. The numeric arguments are passed through as they
			// stand.
			popMsgInst.replaceButtonInstruction(ToolbarButton.BTN_ID_RET_TO_WHERE, 1040, nextInstruction);
			popMsgInst.replaceTimerInstruction(1045, nextInstruction);
			
			ClientInstruction [] instructions = popMsgInst.getInstruction();
			//set section timer info comp map to instruction component mape for calling error recovery when exception happens
			setInstCompMap(getProcessData().getNextCompIndex(), popData);
			ArrayList<ClientInstruction> timerInstruction = new ArrayList<ClientInstruction>();//instructions run when the minimum time is reached
			for(int i = 0; i < instructions.length; i++){
				// Each message instruction is added to a group of type 9. The EnableInstruction
				// collected for its returned index (with false) becomes one of the timer's
				// min-time instructions rather than being added to the item.
				int index = testExtension.addGroupInstruction(instructions[i], 9, true);
				timerInstruction.add(new EnableInstruction(testExtension.getItemIndex(), testExtension.getItemIndex(), index, false));
				
				addComponentToCache(compCacheList, popMsgInst.getCacheComponent(i), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
			}
			
			// Every addGroupInstruction sequence in this class ends with groupInstructionFinalize
			// before the next group starts.
			testExtension.groupInstructionFinalize(true, false);
			//Exit tool for the section timer
			if(sectionData.isExitTool())
			{
				UIData uidata = new UIData();
				ButtonAttributes exitButton = new ButtonAttributes(ToolbarButton.TOOL_EXIT);
				
				// The exit message moves the state pointer to the item after the current one, with
				// item index plus one.
				MessageInstruction exitInstruction = buildExitMessageInstruction(testExtension.getItemIndex() + 1 );
				
				exitButton.setInstructions(exitInstruction.getInstruction());
				uidata.addToolbarButton(exitButton);
				
				timerInstruction.add(new UIInstruction(uidata));
				
				// The exit message components are cached at the section timer's item and
				// instruction index, not the current one.
				addComponentToCache(compCacheList, exitInstruction.getAllCacheComponent(), testExtension.getSectionTimerItemIndex(), testExtension.getSectionTimerInstIndex(), sectionNum);
			}

			//Set timer message
			instructions = new ClientInstruction[timerInstruction.size()];
			timerInstruction.toArray(instructions);
			// The min-time instructions run when the timer reaches its minimum. Here they are the
			// EnableInstructions and, with an exit tool, the UIInstruction that adds the rebuilt
			// exit button.
			sectionTimer.setMinTimeInstructions(instructions);
		}
		// If ReviewTool
		if (sectionData.isReviewTool())
		{
			// With a review tool the return message is message 4, and its first button only
			// redisplays the current item.
			messageData = new MessageData(4);

			UIData uiData = new UIData();
			uiData.setTitleRight("");
			MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(messageData);
			returnMsgInstruction = compBuilder.createMessageInstruction(uiData);
			if (returnMsgInstruction != null)
				returnMsgInstruction.setButtonInstruction(0, new RedisplayCurrentItem());
		}
		else
		{
			// Build the Return to Test message
			// Create a new UIData object
			SectionDataBase.ButtonData buttons = sectionData.getToolsForSetUIStatus(false, false, false);
			UIData uiData = new UIData();
			uiData.setTitleLeft("");
			uiData.setTitleRight("");
			if (buttons.getTestButtons() != null)
				uiData.addAllToolbarButtons(buttons.getTestButtons());
			
			// Create the client instruction
			messageData = new MessageData(3);
			MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(messageData);
			returnMsgInstruction = compBuilder.createMessageInstruction(uiData);
			if (returnMsgInstruction != null)
			{
				// Review buttons are registered under the display message's index. They are cached
				// as an array, or as null when there are none.
				testExtension.addReviewButton(String.valueOf(returnMsgInstruction.getDisplayMessage().getIndex()), buttons.getReviewButtons());
				ButtonAttributes[] reviewButtons = null;
				if (buttons.getReviewButtons().size() > 0)
				{
					reviewButtons = new ButtonAttributes[buttons.getReviewButtons().size()];
					buttons.getReviewButtons().toArray(reviewButtons);
				}
				this.addComponentToCache(compCacheList, reviewButtons, testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
				// CancelAllTimers is put first so timers are stopped before the return message
				// shows.
				returnMsgInstruction.addInstructionFirst(new CancelAllTimers());
			}
		}
		// The return message is added as a group of type 9, like the min-time group, and mapped
		// under a fresh component index. A builder that returns null skips this step.
		if (returnMsgInstruction != null)
		{
			setInstCompMap(getProcessData().getNextCompIndex(), messageData);  
			
			ClientInstruction[] clientInstruction = returnMsgInstruction.getInstruction();
			for (int i = 0; i < clientInstruction.length; i++)
			{
				testExtension.addGroupInstruction(clientInstruction[i], 9, true);
				addComponentToCache(compCacheList, returnMsgInstruction.getCacheComponent(i), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
			}
			testExtension.groupInstructionFinalize(true, false);
		}
		// The end item is added last, after all review-related groups of this section.
		addSectionEndItem(testExtension,compCacheList,sectionTimer, callbackUI);
	}
	
	private void addSectionEndItem(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, ClientTimerData sectionTimer, UIData callbackUI)
	{
		SectionData sectionData = (SectionData) super.getCompData();
		// A new item holds the end instructions. The speaking end index, when set, is this item's
		// index.
		testExtension.addItem(new Item(), false);
		if (sectionData.getTitle() != null && sectionData.getTitle().equalsIgnoreCase("SPEAKING"))
		{
			// Set the end index for the speaking items
			testExtension.setSpeakItemEndIndex(testExtension.getItemIndex());
		}

		Item item = testExtension.getItem();
		item.setComponentId("Section end instructions");
		item.setAttributes(sectionData.getCompId() + ":" + sectionData.getAttributeString());
		item.setNonResponseItem(true);

		// Set admin override group index to the package default
		item.setAdminOverrideGroupIndex(super.getProcessData().getPackageAdminOverrideIndex());
		
		// Group indices are attached in a different order than at the start item. Each is still
		// set only when the group exists.
		if (testExtension.getReviewGroup() != null)
			item.setReviewGroupIndex(testExtension.getReviewGroupIndex());
		if (testExtension.getHelpGroup() != null)
			item.setHelpGroupIndex(testExtension.getHelpGroupIndex());
		if (testExtension.getReferenceGroup() != null)
			item.setReferenceGroupIndex(testExtension.getReferenceGroupIndex()); 
		
		// cancel all existing timers except the session seat timer
		CancelAllTimers cancelTimers = new CancelAllTimers();
		// Every timer except the session seat timer is cancelled at the section end.
		cancelTimers.addExcludedTimer(getProcessData().getSessionSeatTimerId());
		testExtension.addInstruction(cancelTimers, false);

		UIData uiData = new UIData();
		uiData.setTitleRight("");
		// A fresh component index is used both as the UI data id and as the key for this UI's
		// review buttons.
		int index = getProcessData().getNextCompIndex();
		uiData.setUiDataId(index);
		
		SectionDataBase.ButtonData testButtons = sectionData.getToolsForSetUIStatus(false, false, false);
		testExtension.addReviewButton(String.valueOf(index), testButtons.getReviewButtons()); 
		if (testButtons.getTestButtons() != null)
		{
			uiData.addAllToolbarButtons(testButtons.getTestButtons());
			for (ButtonAttributes testButton : testButtons.getTestButtons())
			{
				// If the test buttons include a calculator, one DismissCalculator is added before
				// the UIInstruction. The loop stops at the first match.
				if (testButton.getToolbarButtonID().equals(ToolbarButton.TOOL_CALCULATOR))
				{
					DismissCalculator dismissCalculator = new DismissCalculator();
					testExtension.addInstruction(dismissCalculator, false);
					break;
				}
			}
		}
		testExtension.addInstruction(new UIInstruction(uiData), false);
		
		//---------Timer related------------
		if(sectionTimer != null){
			// Timeout of the section timer moves the state pointer to this end item. The pointer
			// is also stored on the section data for error recovery.
			MoveStateItemPointer pointer = new MoveStateItemPointer(testExtension.getItemIndex(), 1, false);
			sectionData.setMoveStateItemPointer(pointer);//used for calling in section timer for non anticipated error recovery
			ClientInstruction [] sectionTimerInstructions = sectionTimer.getTimeoutInstructions();
			MoveStateItemPointer[] timeInstruction = new MoveStateItemPointer[1];
			timeInstruction[0] = pointer;
			// The pointer is put in front of the existing timeout instructions. For example, [A,
			// B] becomes [pointer, A, B]. The two loops copy at offset 0 and at offset ind, which
			// is 1 after the first loop.
			ClientInstruction [] timerInstructions = new ClientInstruction[timeInstruction.length + sectionTimerInstructions.length];
			int ind = 0;
			for(ind=0; ind<timeInstruction.length; ind++){
				timerInstructions[ind] = timeInstruction[ind];
			}
			for(int i=0; i<sectionTimerInstructions.length; i++){
				timerInstructions[i+ind] = sectionTimerInstructions[i];
			}
			sectionTimer.setTimeoutInstructions(timerInstructions);
		}
		
		//build the instructions of the exit and quit tools
		if (callbackUI.getToolbarButtons() != null)
		{
			for (ButtonAttributes buttonAttributes : callbackUI.getToolbarButtons())
				if (buttonAttributes.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT) || 
						buttonAttributes.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT))
					buildToolInstruction(testExtension, compCacheList,buttonAttributes);
		}
		
		//END-OF-SECTION
		testExtension.addInstruction(new SectionEnd(sectionNum), false);
		
		// Notify client for the end of a section
		testExtension.addInstruction(new ServerCallback(new ClientStatusAlert(StatusAlert.SECTION_ENDED, sectionData.getCompId())), false);
		
	}
	// The item group exists and has a direction
	private boolean hasItemGroupDirection(ItemData itemData) 
	{
		// True only when the item belongs to an item group and that group has a direction.
		return itemData.getItemGroupData()!=null && itemData.getItemGroupData().hasDirection();
	}

	/**
	 * Overrides the item count token with the number of operational
	 * and pretest items of this section
	 * @param testExtension TestStateExtension
	 */
	protected void buildTokenOverrideInstruction(TestStateExtension testExtension)
	{
		// Get section from componentdata;
		SectionData oSectionData = (SectionData) super.getCompData();
		
		// Get the algorithm for the section
		SectionAlgorithmIF oAlgorithm = (SectionAlgorithmIF)oSectionData.getAlgorithm();
		
		// Get the number of operational items, add the pretest items
		ItemTokenOverride override = new ItemTokenOverride("number_of_items_placeholder",
				String.valueOf(oAlgorithm.getTotalOperational() + oAlgorithm.getTotalPretest()));
		// The token replaces number_of_items_placeholder with operational plus pretest counts. For
		// example, 20 operational and 5 pretest items give "25".
		testExtension.addInstruction(override, false);				
	}
	
	/**
	 * Add all Client Instruction for section direction to the extension
	 * and starts the section timer
	 * @param testExtension TestStateExtension
	 * @return the section timer data, or null when there is no timer
	 */
	
	protected ClientTimerData buildSectionTimerDirections(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList)
	{
		SectionData sectionData = (SectionData) super.getCompData();
		// Holds the group type for the direction being added: 2 for the section, 3 for playback, 4
		// for record. These numbers are passed through as they stand.
		int directionType = 0;
		
		DirectionBuilder directionHandler = null;
		
		// Builds the play order. Directions flagged "before" are inserted at the front, the rest
		// appended. Example: section direction, record before, playback after, timer before gives
		// [TIMER, RECORD_DIRECTION, SECTION_DIRECTION, PLAYBACK_DIRECTION].
		ArrayList<String> directionList = new ArrayList<String>();
		
		if (sectionData.hasDirection())
			directionList.add("SECTION_DIRECTION");
		if (sectionData.getRecordDirection() != null)
		{
			if (sectionData.isRecordDirBeforeSectionDir())
				directionList.add(0, "RECORD_DIRECTION");	
			else
				directionList.add("RECORD_DIRECTION");
		}
		if (sectionData.getPlaybackDirection() != null)
		{
			if (sectionData.isPlaybackDirBeforeSectionDir())
				directionList.add(0, "PLAYBACK_DIRECTION");
			else
				directionList.add("PLAYBACK_DIRECTION");
		}
		// Any non-zero time limit adds a TIMER entry. buildSectionTimer then builds the timer only
		// for a positive limit.
		if (sectionData.getTimerParam().getTimeLimit() != 0)
		{
			if (sectionData.getTimerParam().getStartTimeBeforeDirection() != null && sectionData.getTimerParam().getStartTimeBeforeDirection().booleanValue())
				directionList.add(0, "TIMER");
			else
				directionList.add("TIMER");
		}
		ClientTimerData sectionTimerData = null;
		for (String direction : directionList)
		{
			if (direction.equals("SECTION_DIRECTION"))
			{
				directionHandler = (DirectionBuilder)super.loadComponent(sectionData.getDirection());
				directionType = 2;
			}
			else if (direction.equals("PLAYBACK_DIRECTION"))
			{
				directionHandler = (DirectionBuilder)super.loadComponent(sectionData.getPlaybackDirection());
				directionType = 3;
			}
			else if (direction.equals("RECORD_DIRECTION"))
			{
				directionHandler = (DirectionBuilder)super.loadComponent(sectionData.getRecordDirection());
				directionType = 4;
			}
			else if (direction.equals("TIMER"))
			{
				// The timer id is the process timer id followed by " - Section Timer". The message
				// components it uses are cached at the index current after the StartTimer is
				// added.
				String sTimerId = String.valueOf(getProcessData().getTimerId()); 
				ArrayList<Object> cacheCompData = new ArrayList<Object>();
				sectionTimerData = buildSectionTimer(sTimerId + " - Section Timer", cacheCompData);
				testExtension.addSectionTimer(new StartTimer(sectionTimerData));
				addComponentToCache(compCacheList, cacheCompData, testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
				// Cleared so the TIMER entry adds no direction group below.
				directionHandler = null;
			}
			if (directionHandler != null)
			{
				InstructionData instData = directionHandler.createDirectionInstruction(sectionData);
				if (instData != null)
				{
					ClientInstruction[] clientInstruction = instData.getInstruction();
					// Record directions are always flagged as audio UI. For the others the flag
					// turns true at the first instruction carrying an ADA_BREAK toolbar button and
					// stays true for the rest of that group.
					boolean isAudioUI = direction.equals("RECORD_DIRECTION");
					for (int i = 0; i < clientInstruction.length; i++)
					{
						isAudioUI = isAudioUI || ServerUtility.isToolbarExist(clientInstruction[i], ToolbarButton.ADA_BREAK);//set to true if any instruction includes ADA
						testExtension.addGroupInstruction(clientInstruction[i], directionType, isAudioUI);
						// Each instruction's own cache components are registered at the
						// instruction index it was just added at.
						addComponentToCache(compCacheList, instData.getCacheComponent(i), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
					}
					testExtension.groupInstructionFinalize(true, false);
				}
			}
		}
		return sectionTimerData;
	}
	
	/**
	 * Sets up a display instruction as well as the UI to be displayed at the
	 * start of a section (eg Section 1 of 20)
	 * @param testExtension TestStateExtension
	 */
	protected UIData buildUIInstructionBeforeDirection(TestStateExtension testExtension,HashMap<String, ArrayList<CacheCompData>> compCacheList)
	{
		// The center title starts as the section title, or empty when there is none.
		String sTitleCenter = "";
		SectionData sectionData = (SectionData) super.getCompData();
		// Create a new UIData for the section introduction
		UIData uiData = new UIData();

		if (sectionData.getTitle() != null)
			sTitleCenter = sectionData.getTitle();
		
		SessionData firstSession = getProcessData().getPackageData().getFirstSessionData();
		// The section number suffix is added only for component type 103, and its shape comes from
		// the first session's display form. For title "Verbal", TSP number 2 and 5 sections: form
		// 0 gives "Verbal Section 2 of 5", form 1 gives "Verbal Section 2", and form 3 gives
		// "Verbal Sample". Other forms leave the title as is.
		if(ServerUtility.getCompType(sectionData.getCompId()) == 103)
		{
			int sectionDisplayForm = firstSession.getSectionDispForm();
			if(sectionDisplayForm == 0)
			{
				int sectionCount = 0;
				// The section count is read only when the parent is a TestBuilder. Otherwise form
				// 0 shows "of 0".
				if(super.getParentComp() instanceof TestBuilder)
				{
					sectionCount = ((TestData) ((TestBuilder) super.getParentComp()).getCompData()).getNumSection();
				}
				sTitleCenter += " Section " + getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumTSP() + " of " + sectionCount;
			}else if(sectionDisplayForm == 1){
				sTitleCenter += " Section " + getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumTSP();
			}else if(sectionDisplayForm == 3){
				sTitleCenter += " Sample";
			}
		}
		uiData.setTitleCenter(sTitleCenter);
		UIInstruction uiInstruction = new UIInstruction(uiData);
		// The UIInstruction is added before the server tools are put into the same UI data by
		// addServerHandlingTools.
		testExtension.addInstruction(uiInstruction,false);

		addServerHandlingTools(testExtension,compCacheList, uiData);
		
		if (sectionData.getTimerParam() != null)
		{
			// When a minimum time applies and exit is disabled during it, a cloned UI whose EXIT
			// button shows the exit message is registered to replace this UI instruction at its
			// item and instruction position.
			if (sectionData.getTimerParam().getMinTime() > 0 && sectionData.isDisableSectionExitMinTime())
			{
				//replace EXIT tool to show message for SectionTimerParam.MinTime

				ButtonAttributes exitButton = new ButtonAttributes(ToolbarButton.TOOL_EXIT);
				
				MessageInstruction exitInstruction = buildExitMessageInstruction(testExtension.getItemIndex() + 1 );
				
				exitButton.setInstructions(exitInstruction.getInstruction());
				//Clone the UI for the replacement instruction
				UIData clone = null;
				try
				{
					// The clone keeps the original UI data's buttons untouched while the copy's
					// EXIT entry is swapped. A failed clone is rethrown as a
					// CandidateProcessException.
					clone = (UIData) ReflectionUtil.clone(uiData);
				}
				catch (Exception e)
				{
					throw new CandidateProcessException("SectionBuilder.buildUIInstructionBeforeDirection()", e);
				}
				ButtonAttributes[] buttons = clone.getToolbarButtons();
				if (buttons != null)
					for (int i=0; i<buttons.length; i++)
						if (buttons[i].getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT))
							buttons[i] = exitButton;
				ReplaceInstruction replaceInstruction = new ReplaceInstruction(testExtension.getItemIndex(), testExtension.getInstructionIndex(), 
						new UIInstruction(clone));
				testExtension.addReviewReplaceInstruction(replaceInstruction);
			}
		}
		// Remember the item and instruction indices of the tools
		testExtension.setToolItemIndex(testExtension.getItemIndex());
		testExtension.setToolInstIndex(testExtension.getInstructionIndex());
		return uiData;
	}
	
	protected void buildReviewGroup(TestStateExtension testExtension,HashMap<String, ArrayList<CacheCompData>> compCacheList, String reviewLevelId, boolean fromReviewServerComp)
	{
		SectionData sectionData = (SectionData) super.getCompData();
		CacheAccessIF cacheAccess = getCandidateManager().getCacheAccess();
		// Nothing is added when the cache has no review parameter for this level id.
		ReviewParameter reviewParam = cacheAccess.getReviewParameter(sectionData.getPkgId(), reviewLevelId);
		
		if (reviewParam != null)
		{
			ButtonAttributes[] baList = reviewParam.getReviewButton();
			if (baList != null)
			{
				for (ButtonAttributes buttonAttributes : baList)
				{
					// Go-to-question buttons send termination code "2" to the server, then display
					// the selected review item. Return buttons get ReturnToWhereIWas. Other
					// buttons keep their instructions.
					if (buttonAttributes.getToolbarButtonID().equals(ToolbarButton.REVIEW_GOTO_QUESTION))
					{
						ClientInstruction[] clientInstruction = { new ServerCallback(new SetTerminationCode("2")), 
								new DisplaySelectedReviewItem() };
						buttonAttributes.setInstructions(clientInstruction);
					}
					else if (buttonAttributes.getToolbarButtonID().equals(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS))
					{
						buttonAttributes.setInstruction(new ReturnToWhereIWas());
					}
					// Review buttons and the review parameter id are cached at instruction index 0
					// of the current item.
					addComponentToCache(compCacheList, buttonAttributes, testExtension.getItemIndex(), 0, sectionNum);
				}
			}
			ReviewGroup reviewGroup = new ReviewGroup();
			
			reviewGroup.setComponentId(reviewParam.getCompId());
			reviewGroup.setReviewParam(reviewParam);
			
			int startIndex = testExtension.getItemIndex();
			// The group starts at the item after the current one, which is the first item built
			// after this call.
			reviewGroup.setItemStartIndex(startIndex +1);
			
			addComponentToCache(compCacheList, reviewParam.getCompId(), testExtension.getItemIndex(), 0, sectionNum);
			// The flag picks which list the group joins: the review-mode list or the normal review
			// list.
			if (fromReviewServerComp)
				testExtension.addReviewModeReviewGroup(reviewGroup);
			else
				testExtension.addReviewGroup(reviewGroup);
		}
	}
	
	protected void buildReferenceGroup(TestStateExtension testExtension)
	{
		SectionData sectionData = (SectionData) super.getCompData();
		CacheAccessIF cacheAccess = getCandidateManager().getCacheAccess();
		// The reference group comes straight from the cache, keyed by package and section id.
		testExtension.addReferenceGroup(cacheAccess.getReference(sectionData.getPkgId(), sectionData.getCompId()));
	}
	
	protected void buildHelpGroup(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList)
	{
		SectionData sectionData = (SectionData) super.getCompData();
		HelpData helpData = new HelpData();
		helpData.setPkgId(sectionData.getPkgId());
		// The help builder class is resolved by name and loaded reflectively. It is initialized
		// with this builder as parent before it builds the help group.
		String className = ServerUtility.getCompClassName(helpData, "BUILDER");
		HelpBuilder helpBuilder = (HelpBuilder)ServerUtility.loadClass(className);
		helpBuilder.compInitialization(this, super.getCandidateManager(), helpData);
		
		testExtension.addHelpGroup(helpBuilder.createHelpGroup(compCacheList, testExtension.getItemIndex(),sectionNum));
	}
	
	private InstructionData buildDirectionInstruction(NodeCompDataBase nodeCompData, TestStateExtension testExtension)
	{			
		// Returns null when the component carries no direction. Otherwise it builds the direction
		// with section tools, registering their review buttons under the direction's component id.
		if (nodeCompData instanceof DirectionIF)
		{
			DirectionIF directionIf = (DirectionIF)nodeCompData;
			if (directionIf.getDirection() != null)
			{
				DirectionData directionData = directionIf.getDirection();
				DirectionBuilder directionBuilder = (DirectionBuilder)super.loadComponent(directionData);
				UIData uiData = new UIData();
				uiData.setTitleRight("");
				SectionData sectionData = (SectionData)super.getCompData();
				SectionDataBase.ButtonData buttons = sectionData.getToolsForSetUIStatus(true, false, true);
				testExtension.addReviewButton(directionData.getCompId(), buttons.getReviewButtons()); 
				if (buttons.getTestButtons() != null)
				{
					for (ButtonAttributes ba : buttons.getTestButtons())
					{
						// Quit, help and volume are enabled on direction screens. Exit is enabled
						// unless a minimum time above zero applies and exit is disabled during it.
						if (ba.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT) ||
								ba.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP) ||
								ba.getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME))
						{
							ba.setEnabled(true);
						}
						else if (ba.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT))
						{
							if (sectionData.getTimerParam() == null || sectionData.getTimerParam().getMinTime() == 0 || !sectionData.isDisableSectionExitMinTime())
								ba.setEnabled(true);
						}
					}
					uiData.addAllToolbarButtons(buttons.getTestButtons());
				}	
				return directionBuilder.createDirectionInstruction(nodeCompData,uiData);
			}
			else return null;
		}
		else return null;
	}
	
	private int buildItemInstructions(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, HashMap<String, ItemParameters> itemParameters,
			ItemData itemData, ItemSetData setLeaderSet, InstructionData setDirectionInst, InstructionData directionInst, InstructionData displaySetLeaderInst)
	{
		SectionData oSectionData = (SectionData) super.getCompData();
		
		testExtension.addItem(new Item(), false);
		// The new item becomes current, and every getItem call below configures it.
		testExtension.getItem().setResponseRequired(oSectionData.isResponseRequired());
		testExtension.getItem().setCompleteResponseRequired(oSectionData.isExplicitPrompting());
		
		CacheAccessIF cacheAccess = getCandidateManager().getCacheAccess();
		// The item info is read from the cache and stored on the item data. When it is null,
		// paraphrase, help override and response class and type are skipped, and putItemParameters
		// adds nothing.
		itemData.setItemInfo(cacheAccess.getItemInfoCacheData(itemData.getPkgId(), itemData.getCompId()));
		itemData.setTestStateBuilt(true);
		if (itemData.getAttribute() != null) testExtension.getItem().setAttributes(itemData.getAttributeString());
		if (itemData.getItemInfo() != null)
		{
			testExtension.getItem().setItemParaphrase(itemData.getItemInfo().getParaphrase());
			HelpLookupData helpLookupData = cacheAccess.getRespHelp(itemData.getPkgId(), getCandidateManager().getComponentOverride().getHelpLevelId(), itemData.getItemInfo().getHelpId());
			if (helpLookupData != null)
			{
				// A how-to-answer help override is added only when the cache has response help for
				// the item and the extension has that help screen. A screen index of -1 means the
				// screen is absent.
				int index = testExtension.getHelpScreenIndex(ToolbarButton.DIRECTION_HOW_TO_ANSWER);
				if (index != -1)
				{
					testExtension.getItem().addHelpScreenOverride(index, helpLookupData.getCompId());
					addComponentToCache(compCacheList, helpLookupData.getCompId(), testExtension.getItemIndex(), 0, sectionNum);
				}
			}
			testExtension.getItem().setResponseClass(ServerUtility.transferResponseClass(itemData.getItemInfo().getItemClass()));
			testExtension.getItem().setResponseType(ServerUtility.transferResponseType(itemData.getItemInfo().getItemType()));
		}
		testExtension.getItem().setComponentId(itemData.getCompId());
		if (setLeaderSet != null && setLeaderSet.getSetLeaderID() != null)
			testExtension.getItem().setSetLeaderId(setLeaderSet.getSetLeaderID());//set leader of the item set
		testExtension.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());

		if (testExtension.getHelpGroup() != null)
			testExtension.getItem().setHelpGroupIndex(testExtension.getHelpGroupIndex());//inherit from section
		if (testExtension.getReferenceGroup() != null)
			testExtension.getItem().setReferenceGroupIndex(testExtension.getReferenceGroupIndex());//inherit from section
		if (testExtension.getReviewGroup() != null) 
			testExtension.getItem().setReviewGroupIndex(testExtension.getReviewGroupIndex());//inherit from section
		// An item count of zero puts a CommitAll first in the item.
		if (itemData.getItemCount() == 0)
			testExtension.addInstruction(new CommitAll(), false);
		// The item group direction is passed with its display flag. When the flag is false the
		// direction instructions are not added, but a DisplayDir still sets the help screen
		// override.
		if (directionInst != null)
			addDirectionInstructions(testExtension, compCacheList, directionInst, itemData.getItemGroupData().isDisplayDirection());
		if (setDirectionInst != null)
			addItemSetDirectionInstructions(testExtension, compCacheList, setDirectionInst);
		// For set members the tokens carry the position of the first set member and the set size.
		// For example, a set starting at item 3 with 4 members gives first_set_member_pos "3" and
		// total_set_count "4".
		if (itemData.getSetTotalNumber() > 0)
		{
			testExtension.addInstruction(new ItemTokenOverride("first_set_member_pos", String.valueOf(itemData.getFirstSetNumber())), false);
			testExtension.addInstruction(new ItemTokenOverride("total_set_count", String.valueOf(itemData.getSetTotalNumber())), false);
		}
		// The set leader display is added as group type 5 to every member item of a set that has
		// one.
		if (displaySetLeaderInst != null)
		{
			ClientInstruction[] clientInstruction = displaySetLeaderInst.getInstruction();
			for (int i = 0; i < clientInstruction.length; i++)
			{
				testExtension.addGroupInstruction(clientInstruction[i], 5,false);
				addComponentToCache(compCacheList, displaySetLeaderInst.getCacheComponent(i), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
			}
			testExtension.groupInstructionFinalize(true, true);
		}
		// An item timer is added only for a positive time limit.
		if (itemData.getTimeLimit() > 0)
			addItemTimer(testExtension, compCacheList, itemData);
		
		// This component index is used by the display instruction, stored on the item data and
		// returned to the caller for the instruction maps.
		int index = getProcessData().getNextCompIndex();
		SectionDataBase.ButtonData buttons = oSectionData.getToolsForSetUIStatus(true, true, true);
		testExtension.addReviewButton(itemData.getCompId(), buttons.getReviewButtons()); 
		buildItemDisplayInstruction(testExtension, itemData, index, buttons);
		// An item carrying the DI or DI2 attribute stores an EnableItem for its own item index,
		// with false, on the process data.
		if(itemData.isContainAttribute("DI") || itemData.isContainAttribute("DI2"))
			getProcessData().setDisableDIInstruction(new EnableItem(testExtension.getItemIndex() , testExtension.getItemIndex(), false));// create EnableItem instruction for DI
		
		testExtension.groupInstructionFinalize(true, false);
		
		ItemInfoCacheData isetLeaderCacheData = null;
		// A member of a set whose leader is not displayed alone is cached together with the leader
		// id, so both are tied to this item's position.
		if (setLeaderSet != null)
			isetLeaderCacheData = cacheAccess.getItemInfoCacheData(oSectionData.getPkgId(), setLeaderSet.getSetLeaderID());
		//addComponent to component index
		if(isetLeaderCacheData == null || isetLeaderCacheData.isSetLeaderDisplayAlone())
			addComponentToCache(compCacheList, itemData.getCompId(), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
		else
			addComponentToCache(compCacheList, itemData.getCompId(), setLeaderSet.getSetLeaderID(), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
		addComponentToCache(compCacheList,buttons.getAllButtons(), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);

		// The item data records the item and instruction index current after the display group is
		// finalized.
		itemData.setItemIndex(testExtension.getItemIndex());
		itemData.setInstructionIndex(testExtension.getInstructionIndex());
		itemData.setCompIndex(index);
		putItemParameters(itemData, itemParameters);
		return index;
	}
	
	protected void buildItemDisplayInstruction(TestStateExtension testExtension, ItemData itemData, int index, SectionDataBase.ButtonData buttons)
	{
		ClientInstruction displayCompInstruction = null;
		// The checks run in a fixed order and the first match wins, so AI2 is tested before AI and
		// DI2 before DI. Only the default DisplayItem branch gets UI data.
		if(itemData.isContainAttribute("IM"))
		{
			displayCompInstruction = new DisplayMajorFieldSelect(MajorTypeConstant.GRE_GRADUATE_MAJOR, index);
		}
		else if(itemData.isContainAttribute("PRXUM"))
		{
			displayCompInstruction = new DisplayMajorFieldSelect(MajorTypeConstant.PRAXIS_UNDERGRADUATE_MAJOR, index);
		}
		else if(itemData.isContainAttribute("PRXGM"))
		{
			displayCompInstruction = new DisplayMajorFieldSelect(MajorTypeConstant.PRAXIS_GRADUATE_MAJOR, index);
		}
		else if(itemData.isContainAttribute("PRXCA"))
		{
			displayCompInstruction = new DisplayMajorFieldSelect(MajorTypeConstant.PRAXIS_CERTIFICATION_AREA, index);
		}
		else if(itemData.isContainAttribute("AI2"))
		{
			displayCompInstruction = new DisplayAISelect(ProgramTypeConstant.GRE, 2, index);
		}
		else if(itemData.isContainAttribute("AI"))
		{
			displayCompInstruction = new DisplayAISelect(ProgramTypeConstant.GRE, 1, index);
		}
		else if(itemData.isContainAttribute("PRXAI"))
		{
			displayCompInstruction = new DisplayAISelect(ProgramTypeConstant.PRAXIS, 1, index);
		}
		else if(itemData.isContainAttribute("DI2"))//GRE CBT DI2
		{
			displayCompInstruction = new DisplayDISelect(ProgramTypeConstant.GRE, 2, index);
		}
		else if(itemData.isContainAttribute("DI"))//GRE CBT DI
		{
			displayCompInstruction = new DisplayDISelect(ProgramTypeConstant.GRE, 1, index);
		}
		else if(itemData.isContainAttribute("PRXDI"))
		{
			displayCompInstruction = new DisplayDISelect(ProgramTypeConstant.PRAXIS, 1, index);
		}
		else if(itemData.isContainAttribute("MNCHOICE"))// only applied to praxis
		{
			displayCompInstruction = new DisplayIMESelect(ProgramTypeConstant.PRAXIS, index);
		}
		else
		{
			displayCompInstruction = new DisplayItem(itemData.getCompId(), index);
			//set UIData
			UIData uIData = new UIData();
			//special setting for Education Status DI item
			if(itemData.isContainAttribute("ES"))
			{
				// An item with the ES attribute shows a question element instead of the item count
				// in the right title.
				ButtonAttributes btnAttr = new ButtonAttributes(ToolbarButton.ELEMENT_QUESTION);
				btnAttr.setText("Select Your Educational Status");
				btnAttr.setVisible(true);
				uIData.addToolbarButton(btnAttr);
			}
			else
			{
				//for normal item
				uIData.setTitleRight(itemData.getItemCountDisplayForm());//set item display form header
			}
			
			//enable or disable previous button based on itemCount
			for(ButtonAttributes buttonAttributes : buttons.getTestButtons())
				if (buttonAttributes.getToolbarButtonID().equals(ToolbarButton.TOOL_PREVIOUS))
					buttonAttributes.setEnabled(itemData.getItemCount() != 0);
			
			uIData.addAllToolbarButtons(buttons.getTestButtons());
			Displayable displayItem = (Displayable)displayCompInstruction;
			displayItem.setUIData(uIData);
		}
		
		// Every branch's instruction is cast to Displayable and registered for AIDI handling, then
		// added as a group instruction of type 10.
		testExtension.addAIDIInstruction((Displayable)displayCompInstruction);
		
		testExtension.addGroupInstruction((ClientInstruction) displayCompInstruction, 10, false);
	}
	
	private void putItemParameters(ItemData itemData, HashMap<String, ItemParameters> itemParameters)
	{
		// Does nothing without a parameter map or without item info.
		if (itemParameters == null || itemData.getItemInfo() == null) return;
		ItemInfoCacheData itemInfo = itemData.getItemInfo();
		ItemParameters param = new ItemParameters();
		param.setSectionId(getCompData().getCompId());
		param.setItemTableId(itemData.getParentCompId());
		param.setOperational(itemData.isOperational());
		
		ScoringData keyData = itemInfo.getItemScoreInfo();
		ArrayList<String> itemKeys = new ArrayList<String>();
		// Keys are recorded only when there is more than one key set. They are flattened set by
		// set; for example, sets with 1 and 2 keys give 3 keys. With one key set, no key is
		// stored.
		if (keyData != null && keyData.getKeysetCount() > 1) // more than one key
		{
			for (int h=0; h<keyData.getKeysetCount(); h++)
				for (int i=0; i<keyData.getKeyCount(h); i++)
					itemKeys.add(keyData.getKey(h, i));
		}
		
		if (itemKeys.size() > 0)
		{
			String[] keys = new String[itemKeys.size()];
			itemKeys.toArray(keys);
			param.setItemKey(keys);
		}

		itemParameters.put(itemData.getCompId(), param);
	}
	
	private void addItemTimer(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, ItemData itemData)
	{
		// Switches the current item to the empty admin override group while its timer runs. The
		// first timer instruction below restores the package default.
		testExtension.addGroupInstruction(new SetAOGroupInCurrentItem(getProcessData().getEmptyAdminOverrideIndex()), 10, false);
		int tLimit = itemData.getTimeLimit();
		
		if (getCandidateManager().getADAProcess() != null)
		{
			TimeMultiplierData multiplierData = getCandidateManager().getADAProcess().getTimeMultiplierData();
			// An ADA section multiplier above zero scales the limit, truncated to int. For
			// example, 61 at 1.25 gives 76.
			if (multiplierData != null && multiplierData.getSectionMultiplier() > 0)
				tLimit = (int) (tLimit * multiplierData.getSectionMultiplier());
		}
		
		MessageCacheData timeoutMsgCacheData = getCandidateManager().getCacheAccess().getMessage(itemData.getPkgId(), 
				getCandidateManager().getComponentOverride().getMessageLevelId(), 2);
		
		ArrayList<ClientInstruction> instructionList = new ArrayList<ClientInstruction>();
		instructionList.add(new SetAOGroupInCurrentItem(getProcessData().getPackageAdminOverrideIndex()));
		
		if(getCandidateManager().getADAProcess() != null && getCandidateManager().getADAProcess().isAdaBreak())
		{
			testExtension.addGroupInstruction(getCandidateManager().getADAProcess().makeADATool(false), 10, true);
			instructionList.add(getCandidateManager().getADAProcess().makeADATool(true));
		}
		
		Object [] msgCacheComponent = null;
		// Takes a fresh component index only to make the timer id unique. The same id is cancelled
		// inside the timer's own instructions.
		String timerID = getProcessData().getNextCompIndex() + " - Item Timer";
		instructionList.add(new CancelTimer(timerID));
		//message delivery type 19: no timeout message, move to the next item instead
		if(timeoutMsgCacheData != null && timeoutMsgCacheData.getMsgDeliveryType() != 19)
		{
			MessageData expire = new MessageData(2);
			
			MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(expire);
			MessageInstruction expireMsgInstruction = compBuilder.createMessageInstruction();

			instructionList.addAll(Arrays.asList(expireMsgInstruction.getInstruction()));
			msgCacheComponent = expireMsgInstruction.getAllCacheComponent();
		}
		else
		{
			instructionList.add(new MoveToNextItem());
		}
		ClientInstruction [] ins = new ClientInstruction[instructionList.size()];
		instructionList.toArray(ins);

		// The timer's instructions are, in order: restore the admin override group, the optional
		// ADA break tool, cancel this timer, then the message or the move.
		ClientTimerData timer = new ClientTimerData(timerID, 4, tLimit, ins, ToolbarButton.ELEMENT_TIME);
		testExtension.addGroupInstruction(new StartTimer(timer), 10, false);
		if(msgCacheComponent != null)
			addComponentToCache(compCacheList, msgCacheComponent, testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
	}
	
	/**
	 * @param testExtension TestStateExtension
	 * @param compCacheList - cache components of the test
	 * @param directionData - InstructionData - item group direction instructions
	 * @param addToGroup - whether the direction instructions are added to the item
	 */
	
	private void addDirectionInstructions(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, InstructionData directionData, boolean addToGroup)
	{
		ClientInstruction[] clientInstruction = directionData.getInstruction();
		for (int i = 0; i < clientInstruction.length; i++)
		{
			if (addToGroup)
			{
				// The group type is 7 and the display flag is passed on. Only added instructions
				// have their cache components registered.
				testExtension.addGroupInstruction(clientInstruction[i], 7,addToGroup);
				addComponentToCache(compCacheList, directionData.getCacheComponent(i), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
			}
			if (clientInstruction[i] instanceof DisplayDir)
			{
				DisplayDir displayDir = (DisplayDir) clientInstruction[i];
				int index = testExtension.getHelpScreenIndex(ToolbarButton.DIRECTION_QUESTION);
				if (index != -1)
				{
					// A DisplayDir makes its direction component the item's direction-question
					// help screen, when the extension has that screen.
					testExtension.getItem().addHelpScreenOverride(index, displayDir.getDirectionData().getComponentId());
					addComponentToCache(compCacheList, displayDir.getDirectionData().getComponentId(), testExtension.getItemIndex(), 0, sectionNum);
				}
			}
		}
		testExtension.groupInstructionFinalize(true, true);
	}
	
	private void addItemSetDirectionInstructions(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, InstructionData setDirectionData)
	{
		ClientInstruction[] clientInstruction = setDirectionData.getInstruction();
		for (int i = 0; i < clientInstruction.length; i++)
		{
			// Set directions always go in as group type 6. A DisplayDir also becomes the item's
			// item-set help screen override, when that screen exists.
			testExtension.addGroupInstruction(clientInstruction[i], 6,false);
			addComponentToCache(compCacheList, setDirectionData.getCacheComponent(i), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
			if (clientInstruction[i] instanceof DisplayDir)
			{
				DisplayDir displayDir = (DisplayDir) clientInstruction[i];
				int index = testExtension.getHelpScreenIndex(ToolbarButton.DIRECTION_ITEM_SET);
				if (index != -1)
				{
					testExtension.getItem().addHelpScreenOverride(index, displayDir.getDirectionData().getComponentId());
					addComponentToCache(compCacheList, displayDir.getDirectionData().getComponentId(), testExtension.getItemIndex(), 0, sectionNum);
				}
			}
		}
		testExtension.groupInstructionFinalize(true, true);
	}
	
	protected void buildToolInstruction(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, ButtonAttributes buttonAttributes)
	{
		MessageInstruction msgInstruction = null;
		SectionData sectionData = (SectionData)super.getCompData();
		if (buttonAttributes.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT))
		{
			//Quit tool: shut down on restart, otherwise go to the end of the test
			MessageData msgData = new MessageData(6);
			MessageBuilder compBuilder = (MessageBuilder)super.loadComponent(msgData);
			msgInstruction = compBuilder.createMessageInstruction();
			ClientInstruction[] instructions = new ClientInstruction[2];
			instructions[0] = new ServerCallback(new SetTerminationCode("5"));
			if (getProcessData().getPackageData().isRestart())
				instructions[1] = new Shutdown("Test Quit tool is invoked", false, false, false);
			else
				instructions[1] = new MoveStateItemPointer(-200, 1);
			msgInstruction.setButtonInstruction(1,instructions);
			
			buttonAttributes.setInstructions(msgInstruction.getInstruction());
			addComponentToCache(compCacheList, msgInstruction.getAllCacheComponent(), testExtension.getToolItemIndex(), testExtension.getToolInstIndex(), sectionNum);
		}
		else if (buttonAttributes.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT))
		{
			// With no minimum time the exit message targets the current item, which is the section
			// end item when called from addSectionEndItem. With a minimum time and exit allowed,
			// message 73 is used and its timer instruction returns where the candidate was.
			// Otherwise the button gets no instructions here.
			if (sectionData.getTimerParam() == null || sectionData.getTimerParam().getMinTime() == 0)
			{
				msgInstruction = buildExitMessageInstruction(testExtension.getItemIndex());
				buttonAttributes.setInstructions(msgInstruction.getInstruction());
				addComponentToCache(compCacheList, msgInstruction.getAllCacheComponent(), testExtension.getToolItemIndex(), testExtension.getToolInstIndex(), sectionNum);
			}
			else if(!sectionData.isDisableSectionExitMinTime())
			{
				MessageData msgData =  new MessageData(73);
				MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(msgData);
				msgInstruction = compBuilder.createMessageInstruction();
				msgInstruction.replaceTimerInstruction(1045, new ReturnToWhereIWas());
				buttonAttributes.setInstructions(msgInstruction.getInstruction());
				addComponentToCache(compCacheList, msgInstruction.getAllCacheComponent(), testExtension.getToolItemIndex(), testExtension.getToolInstIndex(), sectionNum);
			}
		}
	}
	
	private MessageInstruction buildExitMessageInstruction(int itemIndex)
	{
		MessageData msgData = new MessageData(5);
		MessageBuilder compBuilder = (MessageBuilder)super.loadComponent(msgData);
		MessageInstruction exitInstruction = compBuilder.createMessageInstruction();
		// Button 1 of message 5 sends termination code "4" and then moves the state pointer to the
		// given item index.
		exitInstruction.setButtonInstruction(1, 
				new ClientInstruction[]{
					new ServerCallback(new SetTerminationCode("4")), 
					new MoveStateItemPointer(itemIndex, 1)});
		return exitInstruction;
	}
	
	private ClientTimerData buildSectionTimer(String timerID, ArrayList<Object> cacheCompData)
	{
		SectionData sectionData = (SectionData) super.getCompData();
		ClientTimerData timerData= null;
		TimerParam tParam = sectionData.getTimerParam();
		
		// A time limit of zero or less returns null.
		if (tParam.getTimeLimit() > 0)
		{
			int tLimit = tParam.getTimeLimit();
			if (getCandidateManager().getADAProcess() != null)
			{
				TimeMultiplierData multiplierData = getCandidateManager().getADAProcess().getTimeMultiplierData();
				if (multiplierData != null && multiplierData.getSectionMultiplier() > 0)
					tLimit = (int) (tLimit * multiplierData.getSectionMultiplier());
			}
			
			MessageData msgData = null;
			// Message 2 is used when a timeout saves the response, and message 7 otherwise.
			if(tParam.getTimeoutSaveResponse())
				msgData = new MessageData(2);
			else
				msgData = new MessageData(7);
			
			
			MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(msgData);
			MessageInstruction returnMsgInstruction = compBuilder.createMessageInstruction();
			
			// The timeout message first cancels all timers, and its proceed button returns where
			// the candidate was.
			returnMsgInstruction.addInstructionFirst(new CancelAllTimers());
			returnMsgInstruction.replaceButtonInstruction(ToolbarButton.BTN_ID_PROCEED, 1028, new ReturnToWhereIWas());
			//Clear the right title of the message
			UIData msgUIData = new UIData();
			msgUIData.setTitleRight("");
			returnMsgInstruction.getDisplayMessage().setUIData(msgUIData);

			// The timer has type 2 and runs the timeout message on expiry. The minimum time is set
			// only when it is positive; callers test getMinTime on the result for the min-time
			// group.
			timerData = new ClientTimerData(timerID, 2, tLimit, returnMsgInstruction.getInstruction(), ToolbarButton.ELEMENT_TIME);
			timerData.setTimeoutSavesResponse(tParam.getTimeoutSaveResponse());
			timerData.setLastThresholdTime(sectionData.getTimerParam().getLastThresholdTime());
			if (tParam.getMinTime() > 0)
				timerData.setMinTime(tParam.getMinTime());
			// Store components to be added to component Index
			cacheCompData.addAll(Arrays.asList(returnMsgInstruction.getAllCacheComponent()));

		}
		return timerData;
	}
	
	private void addServerHandlingTools(TestStateExtension testExtension, HashMap<String, ArrayList<CacheCompData>> compCacheList, UIData uiData)
	{
		SectionData sectionData = (SectionData) getCompData();

		// Nothing is added when the section has no server-handling test buttons.
		SectionDataBase.ButtonData buttons = sectionData.getServerHandlingTools(true, false);
		if (buttons.getTestButtons() != null)
		{
			for (ButtonAttributes ba : buttons.getTestButtons())
			{
				if (ba.getToolbarButtonID().equals(ToolbarButton.TOOL_QUIT) || 
					ba.getToolbarButtonID().equals(ToolbarButton.TOOL_HELP) || 
					ba.getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME))
				{
					ba.setEnabled(true);	
				}
				else if (ba.getToolbarButtonID().equals(ToolbarButton.TOOL_EXIT))
				{
					// Same exit rule as on direction screens: exit stays disabled only when a
					// minimum time applies and exit is disabled during it.
					if (sectionData.getTimerParam() == null || sectionData.getTimerParam().getMinTime() == 0 || !sectionData.isDisableSectionExitMinTime())
						ba.setEnabled(true);
				}
			}

			addComponentToCache(compCacheList, buttons.getAllButtons(), testExtension.getItemIndex(), testExtension.getInstructionIndex(), sectionNum);
			// A fresh component index becomes the UI data id and the key for this UI's review
			// buttons.
			int index = getProcessData().getNextCompIndex();
			uiData.setUiDataId(index);
			uiData.addAllToolbarButtons(buttons.getTestButtons());
			testExtension.addReviewButton(String.valueOf(index), buttons.getReviewButtons());
		}
	}
	
	@Override
	public void setInstCompMap(int instCompIndex, CompDataBase compData)
	{
		SectionData sectionData = (SectionData) getCompData();
		// Every index is mapped in the section's own map first.
		sectionData.getInstCompMap().put(instCompIndex, compData);
		// Component type 109 sections forward every entry to the parent, with the section as the
		// value. Other sections forward only direction and NoOp data.
		if (ServerUtility.getCompType(sectionData.getCompId()) == 109 || 
				compData instanceof DirectionData || 
				compData instanceof NoOpData)
		{
			NodeCompBuilderIF compBuilder = (NodeCompBuilderIF) getParentComp();
			compBuilder.setInstCompMap(instCompIndex, sectionData);
		}	
	}
	
	/**
	 * Overriding buildClientEvent method from super class: the message buttons of
	 * response related events reset the item UI instead of redisplaying it and drop
	 * their server callbacks; item timer events are added
	 */
	@Override
	protected ClientEventOverride buildClientEvent(ArrayList<Object> cacheCompList)
	{
		// Starts from the parent class's event override and edits it in place.
		ClientEventOverride clientEventOverride = super.buildClientEvent(cacheCompList);
		for (ClientEvent clientEvent : clientEventOverride.getClientEvents())
		{
			if (clientEvent.getEventId().equals(ClientEvent.MUST_ANSWER) || 
					clientEvent.getEventId().equals(ClientEvent.MUST_ANSWER_COMPLETE) ||
					clientEvent.getEventId().equals(ClientEvent.USE_CHOICE_ONCE) ||
					clientEvent.getEventId().equals(ClientEvent.INCOMPLETE_ANSWER) ||
					clientEvent.getEventId().equals(ClientEvent.INCORRECT_NUM_CHOICES))
			{
				for (ClientInstruction clientInstruction : clientEvent.getInstructions())
				{
					if (clientInstruction instanceof DisplayMessage)
					{
						// Only the first DisplayMessage with buttons in each matching event is
						// edited. The break leaves the instruction loop for that event.
						ButtonAttributes[] buttons = ((DisplayMessage) clientInstruction).getMessageData().getMessageButtons();
						if (buttons != null)
						{
							ClientInstruction[] instructions = buttons[0].getInstructions();
							// The result is one shorter than the original so it holds the list
							// without a ServerCallback. For example, [ServerCallback,
							// RedisplayCurrentItem, X] becomes [ResetCurrentItemUI, X].
							int totalSizeOfInstruction  = instructions.length - 1; //for scraping ServerCallBack, 1 instruction will remove from total size
							ClientInstruction[] removedResponseInstructions = new ClientInstruction[totalSizeOfInstruction];
							totalSizeOfInstruction = 0;
							for(ClientInstruction inst : instructions)
							{
								if(inst instanceof RedisplayCurrentItem){
									removedResponseInstructions[totalSizeOfInstruction++] = new ResetCurrentItemUI();
								}else if(!( inst instanceof ServerCallback)){
									removedResponseInstructions[totalSizeOfInstruction++] = inst;
								}
							}
							buttons[0].setInstructions(removedResponseInstructions);
							break;
						}
					}
				}
			}
		}
		
		SectionData sectionData = (SectionData) getCompData();
		//Item Timer
		
		int earlyExitMsgID;
		int expiredMsgID ;
		// Sections with ESS items use messages 63 and 62 for early exit and expiry; others use 67
		// and 2.
		if(sectionData.isEssItems())
		{
			earlyExitMsgID = 63;
			expiredMsgID = 62;
		}
		else
		{
			earlyExitMsgID = 67;
			expiredMsgID = 2;
		}

		// The item time started event is added with no instructions.
		clientEventOverride.addClientEvent(new ClientEvent(ClientEvent.ITEM_TIME_STARTED));

		MessageCacheData msgCacheData = getCandidateManager().getCacheAccess().getMessage(sectionData.getPkgId(), getCandidateManager().getComponentOverride().getMessageLevelId(), earlyExitMsgID);
		//message delivery type 19: no message, move to the next item instead
		if(msgCacheData != null && msgCacheData.getMsgDeliveryType() != 19)
		{
			MessageData earlyExitMsg = new MessageData(earlyExitMsgID);
			earlyExitMsg.setPkgId(sectionData.getPkgId());
			MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(earlyExitMsg);
			MessageInstruction msgInstruction = compBuilder.createMessageInstruction(null);

			ClientEvent earlyExit = new ClientEvent(ClientEvent.ITEM_CONFIRM_EARLY_EXIT);
			earlyExit.addInstructions(msgInstruction.getInstruction());
			cacheCompList.addAll(Arrays.asList(msgInstruction.getAllCacheComponent()));
			clientEventOverride.addClientEvent(earlyExit);
		}
		else
		{
			ClientEvent earlyExit = new ClientEvent(ClientEvent.ITEM_CONFIRM_EARLY_EXIT);
			earlyExit.addInstruction(new MoveToNextItem());
			clientEventOverride.addClientEvent(earlyExit);
		}

		msgCacheData = getCandidateManager().getCacheAccess().getMessage(sectionData.getPkgId(), getCandidateManager().getComponentOverride().getMessageLevelId(), expiredMsgID);
		if(msgCacheData != null && msgCacheData.getMsgDeliveryType() != 19)
		{
			MessageData exipreMsg = new MessageData(expiredMsgID);
			exipreMsg.setPkgId(sectionData.getPkgId());
			MessageBuilder compBuilder = (MessageBuilder) super.loadComponent(exipreMsg);
			MessageInstruction msgInstruction = compBuilder.createMessageInstruction(null);

			ClientEvent expire = new ClientEvent(ClientEvent.ITEM_TIME_EXPIRED);
			expire.addInstructions(msgInstruction.getInstruction());
			cacheCompList.addAll(Arrays.asList(msgInstruction.getAllCacheComponent()));
			clientEventOverride.addClientEvent(expire);
		}
		else
		{
			ClientEvent expire = new ClientEvent(ClientEvent.ITEM_TIME_EXPIRED);
			expire.addInstruction(new MoveToNextItem());
			clientEventOverride.addClientEvent(expire);
		}

		
		return clientEventOverride;
	}
	
}
