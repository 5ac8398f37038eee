/*
 * Drives a computer-adaptive section. On each request for the next component (type 2015) it asks
 * the section's SectionCAT algorithm what comes next. It then feeds that item to the current
 * adaptive item set child, loads a new child, or itself builds and sends the cache, property and
 * display instructions for a single CAT item. The adaptive seed is stored in the section result at
 * initialization and the final theta just before completion. The itemSetComp and itemGroupId
 * fields carry state between events. Type 5003 looks up a component by index and completes the
 * section when none is mapped.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.ArrayList;
import java.util.Vector;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheFetchList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CachePurgeList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemProperties;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.CatItemData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionIF;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.instruction.AddItemInSet;
import org.synorel.ibt.delivery.server.common.instruction.GetNextComp;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.MessageBuilder;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implement CAT algorithm based section component.
 */
public class SectionCATDelivery extends SectionDelivery {
	private static final Logger Log = LoggerFactory.getLogger(SectionCATDelivery.class);
	private static final long serialVersionUID = -4368386102004030267L;

	/**
	 * Current item set child; reset to null whenever the algorithm returns anything other than an
	 * item set, so a later set is loaded afresh.
	 */
	private ItemSetCATDelivery itemSetComp;
	/**
	 * Set only in buildItemInstruction, so it persists across successive items handled by this
	 * component.
	 */
	private String itemGroupId; // item group id of the last item whose group direction was built

	/**
	 * The constructor of SectionCATDelivery class
	 */
	public SectionCATDelivery() {
		super();
	}

	public void compInitialization(CompIF compParent,
			CandidateManagerProcessIF candidateManager,
			CompDataBase inSessionData) {
		// Runs the parent initialization before the section data, its result data and its
		// algorithm are read from the component data.
		super.compInitialization(compParent, candidateManager, inSessionData);
		SectionData sectionData = (SectionData) super.getCompData();
		SectionResultData sesultData = (SectionResultData)sectionData.getResultData();
		SectionCAT catAlgorithm = (SectionCAT) sectionData.getAlgorithm();
		sesultData.setAdaptiveSeed((int)catAlgorithm.getSeed());

	}

	public void initializeResultData() {
		super.initializeResultData();
		SectionData sectionData = (SectionData) super.getCompData();
		SectionResultData sectionResultData = (SectionResultData) sectionData.getResultData();
		// The parent resets the result data first; the adaptive standard error then starts at
		// zero.
		sectionResultData.setAdaptiveStandardError(0);
	}

	/**
	 * Process event
	 * @param dataBundle bundle
	 */
	public void processEvent(DataBundleIF dataBundle) {
		super.preProcessEvent(dataBundle);
		Instruction inst = dataBundle.getProcessInstruction();
		SectionData sectionData = (SectionData)super.getCompData();
		switch (inst.getType()) {
		// The instruction is cast to GetNextComponent; its timestamp and item index are used
		// below.
		case 2015:
			GetNextComponent processInst = (GetNextComponent)inst;

			GetNextComp getNextInst = new GetNextComp();
			// The algorithm picks the next component from a fresh GetNextComp; the result is
			// handled as an ItemSetData, a CatItemData, or any other component data.
			CompDataBase compData= sectionData.getAlgorithm().getNextComp(getNextInst);

			if (compData instanceof ItemSetData) {
				ItemSetData itemSetData = (ItemSetData)compData;
				// When the set is the one already loaded, the existing child keeps its state and
				// receives the event instead of a new load.
				if (itemSetComp != null && itemSetData.getCompId().equals(itemSetComp.getCompData().getCompId()) ) {
					// For an operational CAT item, the first entry of the set's component list is
					// added to the child through a separate AddItemInSet bundle before the
					// original bundle is passed on.
					if (itemSetData.isCatItemOperational()) {
						itemSetComp.processEvent(new DataBundle(new AddItemInSet((CatItemData)itemSetData.getCompList()[0])));
						itemSetComp.processEvent(dataBundle);
					} else {
						itemSetComp.processEvent(dataBundle);
					}
				} else {
					// A new or different set is loaded as the child, logged with status "1" when
					// results go to XML, and kept in itemSetComp for later items.
					postSKMITBEvent(compData);
					loadChildComponent(compData);
					if (getCandidateManager().isWriteResultToXML())
						getCandidateManager().getEventLog().addEventLog(compData, processInst.getTimestamp(), "1", null);
					itemSetComp = (ItemSetCATDelivery)getChildComp();
				}
			} else if (compData instanceof CatItemData) {
				// A standalone CAT item ends any current set, so the next set is loaded afresh.
				itemSetComp = null;
				CatItemData catItemData = (CatItemData)compData;
				ItemData itemData = catItemData.getItemData();
				CacheAccessIF cache = getCandidateManager().getCacheAccess();
				Vector cachePurgeList = new Vector();
				String[] itemCacheCleanList = catItemData.getItemCacheClean();
				// Each purge id and each cache id is resolved to dependency data under the item's
				// package id.
				for (int i=0; i<itemCacheCleanList.length; i++) {
					cachePurgeList.add(cache.getDependencyData(itemData.getPkgId(), itemCacheCleanList[i]));
				}
				Vector cacheList = new Vector();
				String[] itemCacheList = ((CatItemData)compData).getItemCache();
				for (int i=0; i<itemCacheList.length; i++) {
					cacheList.add(cache.getDependencyData(itemData.getPkgId(), itemCacheList[i]));
				}
				ArrayList instList = new ArrayList();
				SetItemProperties itemProperties = new SetItemProperties();
				// Must run before the fetch list is added, because it fills instList and
				// itemProperties and may append direction and set leader dependencies to
				// cacheList.
				buildItemInstruction(instList, cacheList, itemData, itemProperties, null);
				dataBundle.addInstruction(new CacheFetchList(1, cacheList));
				dataBundle.addInstruction(new CachePurgeList(cachePurgeList));
				dataBundle.addInstruction(itemProperties);
				ClientInstruction[] itemInst = new ClientInstruction[instList.size()];
				instList.toArray(itemInst);
				// All built client instructions are wrapped in one AddInstruction at the item
				// index from the request.
				dataBundle.addInstruction(new AddInstruction(processInst.getItemIndex(), itemInst));

				// everything is done for CAT item
				postSKMITBEvent(itemData);
				loadChildComponent(itemData);
				// The bundle's instruction is replaced with SetCompCurrent so the newly loaded
				// child handles it as its current-component event.
				dataBundle.setProcessInstruction(new SetCompCurrent());
				((CompDeliveryIF) getChildComp()).processEvent(dataBundle);
			} else {
				itemSetComp = null;
				postSKMITBEvent(compData);
				loadChildComponent(compData);
				dataBundle.setProcessInstruction(new SetCompCurrent());
				((CompDeliveryIF) getChildComp()).processEvent(dataBundle);
			}
			break;
		case 5003:
			// Only an unmapped index has an effect here: the section completes with no exception;
			// a found component is only logged.
			TestStateGoto gotoInst = (TestStateGoto) inst;
			int compIndex = gotoInst.getIndex();
			Log.debug("Test state: compIndex = {}", compIndex);
			CompDataBase selectedCompData = sectionData.getInstCompMap().get(new Integer(compIndex));
			if (selectedCompData == null) {
				compCompleted(dataBundle, null);
			} else {
				Log.debug("The component is found - {}", selectedCompData.getClass().getName());
			}
			break;
		default :
			super.processEvent(dataBundle);
			break;
		}
	}

	/**
	 * Records the adaptive final theta before completing the section.
	 * @param dataBundle Data bundle that comp result data.
	 * @param  exception an occurred Exception if the test is terminated by an error.
	 */
	public void compCompleted(DataBundleIF dataBundle, Exception exception) {
		// The theta is read before the parent call, so the final theta is already in the result
		// data when the parent completes the section.
		SectionData sectionData = (SectionData)super.getCompData();
		SectionResultData sectionResult = (SectionResultData)sectionData.getResultData();
		sectionResult.setAdaptiveFinalTheta( ((SectionCAT)sectionData.getAlgorithm()).getTheta());
		super.compCompleted(dataBundle, exception);
	}

	/**
	 * Appends to instList in order: group direction, set direction, set leader, item timer, then
	 * the DisplayItem. Item paraphrase, help id and direction ids go into itemProperties, and
	 * dependencies go into cacheList.
	 */
	public void buildItemInstruction(ArrayList instList, Vector cacheList, ItemData itemData, SetItemProperties itemProperties, String setLeaderId) {
		SectionData sectionData = (SectionData)super.getCompData();
		CacheAccessIF cache = getCandidateManager().getCacheAccess();
		if (itemData.getItemInfo() != null) {
			itemProperties.setItemParaphrase(itemData.getItemInfo().getParaphrase());
			// Help is looked up by package, the candidate's help level override and the item's
			// help id; no help id is set when the lookup returns null.
			HelpLookupData helpData = cache.getRespHelp(itemData.getPkgId(), getCandidateManager().getComponentOverride().getHelpLevelId(), itemData.getItemInfo().getHelpId());
			if (helpData != null) {
				itemProperties.setItemResponseHelpId(helpData.getCompId());
			}
		}
		itemProperties.setItemCompId(itemData.getCompId());

		//Add direction for item group if ItemGroup is changed.
		if ( itemData.getItemGroupData() != null &&  (itemGroupId == null || !itemGroupId.equals(itemData.getItemGroupData().getCompId()))  ) {
			// Example: items in groups G1, G1, G2 register the G1 direction on the first item
			// only, then G2 on the third; an item with no group leaves itemGroupId unchanged.
			instList.add(buildDirection(cacheList, itemProperties, itemData.getItemGroupData()));
			itemGroupId = itemData.getItemGroupData().getCompId();
		}
		if (itemData.getSetCompId() != null) {
			ItemSetData itemSetData = cache.getItemSetCacheData(itemData.getPkgId(), itemData.getSetCompId());
			// The set direction is registered only when the item's set number is 0.
			if (itemData.getSetNumber() == 0) {
				instList.add(buildDirection(cacheList, itemProperties, itemSetData));
			}
		}
		if (setLeaderId != null) {
			instList.add(buildDisplaySetLeader(cacheList, itemProperties, setLeaderId));
		}

		// A positive time limit starts an item timer whose expiry runs the time-expired message
		// instruction; zero or less leaves the item untimed.
		if (itemData.getTimeLimit() > 0) {
			int timeLimit = itemData.getTimeLimit();
			MessageData msgData = new MessageData(MessageID.MSG_TIME_EXPIRED);
			MessageBuilder msgComp = (MessageBuilder)super.loadComponent(msgData);
			MessageInstruction timeoutInst = msgComp.createMessageInstruction();
			// The id combines the next component index with a fixed suffix, so index 12 gives "12
			// - Item Timer".
			String timerId = getProcessData().getNextCompIndex() + " - " + "Item Timer";
			ClientTimerData itemTimer = new ClientTimerData(timerId, ClientTimerData.ITEM_TIMER, timeLimit, timeoutInst.getInstruction(), ToolbarButton.GROUP_TIME);
			instList.add(new StartTimer(itemTimer));
		}
		DisplayItem displayInst = new DisplayItem(itemData.getCompId(), 0);
		UIData ui = new UIData();
		ui.setTitleRight(itemData.getItemCountDisplayForm());

		// buttons
		ButtonAttributes tools[] = null;
		tools = sectionData.getToolsForSetUIStatus(true, true, true).getTestButtons();
		ui.addAllToolbarButtons(tools);
		// The Previous button is disabled only when the item count is 0; the loop stops at the
		// first Previous button found.
		for (int i=0; i< tools.length; i++) {
			if (tools[i].getToolbarButtonID().equals(ToolbarButton.TOOL_PREVIOUS)) {
				tools[i].setEnabled(itemData.getItemCount() !=0);
				break;
			}
		}
		displayInst.setUIData(ui);
		instList.add(displayInst);
	}

	// Registers the direction in the cache list and item properties; no client instruction is built.
	private ClientInstruction[] buildDirection(Vector cacheList, SetItemProperties itemProperties, NodeCompDataBase parentCompData) {
		// Nothing is registered when the parent lacks DirectionIF or its direction is null.
		if (!(parentCompData instanceof DirectionIF)) {
				return null;
		}  else if (((DirectionIF)parentCompData).getDirection() == null) {
			return null;
		} else {
			CacheAccessIF cache = getCandidateManager().getCacheAccess();
			DirectionData direction = ((DirectionIF)parentCompData).getDirection();
			UIData uiData = new UIData();
			uiData.setTitleRight("");
			ButtonAttributes tools[] = buildToolOnDirection();
			if (tools != null) {
				uiData.addAllToolbarButtons(tools);
			}
			cacheList.add(cache.getDependencyData(parentCompData.getPkgId(), direction.getCompId()));
			// A parent that is neither an item set nor an item group adds the dependency but sets
			// no direction id.
			if (parentCompData instanceof ItemSetData)
				itemProperties.setItemSetDirId(direction.getCompId());
			else if (parentCompData instanceof ItemGroupData)
				itemProperties.setGroupDirId(direction.getCompId());
			return null;
		}
	}

	private ButtonAttributes[] buildToolOnDirection() {
		SectionData sectionData = (SectionData) super.getCompData();
		return sectionData.getToolsForSetUIStatus(true, true, true).getTestButtons();
	}

	private DisplaySetLeader buildDisplaySetLeader(Vector cacheList, SetItemProperties itemProperties, String setLeaderId) {
		// Returns null unless the set leader's item info exists and marks it to display alone;
		// only then is its dependency fetched and its id stored in itemProperties.
		SectionData sectionData = (SectionData) getCompData();
		DisplaySetLeader setLeaderInst = null;
		CacheAccessIF cache = getCandidateManager().getCacheAccess();
		ItemInfoCacheData itemInfoData = cache.getItemInfoCacheData(sectionData.getPkgId(), setLeaderId);
		if (itemInfoData != null && itemInfoData.isSetLeaderDisplayAlone()) {
			// The set leader display takes the next component index.
			int index = getProcessData().getNextCompIndex();
			setLeaderInst = new DisplaySetLeader(setLeaderId, index);
			cacheList.add(cache.getDependencyData(sectionData.getPkgId(), setLeaderId));
			itemProperties.setSetLeaderCompId(setLeaderId);
			UIData ui = new UIData();
			ui.setTitleRight("");
			ButtonAttributes tools[] = null;
			// Tool status is requested with the second flag false, unlike the item display, and
			// the volume button is then forced enabled.
			tools = sectionData.getToolsForSetUIStatus(true, false, true).getTestButtons();
			for (int i=0; i< tools.length; i++) {
				if (tools[i].getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME)) {
					tools[i].setEnabled(true);
					break;
				}
			}
			ui.addAllToolbarButtons(tools);
			setLeaderInst.setUIData(ui);
		}
		return setLeaderInst;
   }
}
