/*
 * Delivers an adaptive section by asking the section's algorithm for the next component on each
 * next-component request and routing the request by what comes back. A repeated item set goes to
 * the item-set child that is already loaded, a different one is loaded as a new child, a single
 * CAT item gets cache lists, item properties and client display instructions built into the bundle
 * before it is made current, and anything else is loaded and made current directly. Two fields
 * carry state between requests: the current item-set child and the id of the last item group whose
 * direction was built. The result data receives the algorithm's seed at initialization, a standard
 * error reset to 0, and the final theta on completion.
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
 * Delivers an adaptive (CAT) section.
 * 
 */
public class SectionCATDelivery extends SectionDelivery
{
	private static final long serialVersionUID = -4368386102004030267L;
	private static final Logger logger = LoggerFactory.getLogger( SectionCATDelivery.class );
	
	/**
	 * Item-set child currently delivering. It is set to null whenever the algorithm returns
	 * anything other than an item set, so a later set with the same id is loaded again rather than
	 * reused.
	 */
	private ItemSetCATDelivery itemSetComp;
	/**
	 * Comp id of the last item group whose direction was built. For items in groups G1, G1, G2, a
	 * direction is built for the first and third only. Nothing in this class resets it.
	 */
	private String				 itemGroupId;
	
	@Override
	public void compInitialization(
		CompIF controller, CandidateManagerProcessIF processManager, CompDataBase compData)
	{
		// The base call runs first so that getCompData returns the data passed in here before it
		// is cast. The algorithm's seed goes through an int cast before it is stored.
		super.compInitialization(controller, processManager, compData);
		SectionData sectionData = (SectionData)super.getCompData();
		((SectionResultData)sectionData.getResultData()).
			setAdaptiveSeed((int)((SectionCAT)sectionData.getAlgorithm()).getSeed());
	}
	
	@Override
	public void initializeResultData()
	{
		super.initializeResultData();
		// The adaptive standard error starts at 0 once the base result data exists.
		SectionData sectionData = (SectionData)super.getCompData();
		((SectionResultData)sectionData.getResultData()).
			setAdaptiveStandardError(0);
	}
	
	@Override
	public void processEvent(DataBundleIF dataBundle)
	{
		super.preProcessEvent(dataBundle);
		Instruction processData = dataBundle.getProcessInstruction();
		SectionData sectionData = (SectionData)super.getCompData();
		switch (processData.getType()) {
			// Under this type the bundle's instruction is cast to GetNextComponent.
			case 2015:
			{
				GetNextComponent getNextComponent = (GetNextComponent)processData;
				// A new GetNextComp is passed to the algorithm on every request, and the algorithm
				// decides which component comes next.
				CompDataBase nextCompData = 
					sectionData.getAlgorithm().getNextComp(new GetNextComp());
				
				if (nextCompData instanceof ItemSetData) {
					ItemSetData nextItemSetData = (ItemSetData)nextCompData;
					// The set has the same id as the loaded child, so the existing child keeps
					// handling the request instead of being reloaded.
					if (this.itemSetComp != null && nextItemSetData.getCompId().equals(this.itemSetComp.getCompData().getCompId())) {
						// For a CAT-item operational set, the first entry of the set's comp list
						// is added to the running set before the original bundle is forwarded.
						if (nextItemSetData.isCatItemOperational() == true) {
							this.itemSetComp.processEvent(new DataBundle(
								new AddItemInSet((CatItemData)nextItemSetData.getCompList()[0])
							));
							this.itemSetComp.processEvent(dataBundle);
						}
						else {
							this.itemSetComp.processEvent(dataBundle);
						}
					}
					else {
						// The set is new, or none is loaded, so it is logged and loaded as the
						// child. An event log entry is written when XML result writing is on. The
						// cast below expects the loaded child to be an ItemSetCATDelivery.
						this.postSKMITBEvent(nextCompData);
						this.loadChildComponent(nextCompData);
						if (super.getCandidateManager().isWriteResultToXML() == true) {
							super.getCandidateManager().getEventLog().
								addEventLog(nextCompData, getNextComponent.getTimestamp(), "1", null);
						}
						this.itemSetComp = (ItemSetCATDelivery)this.getChildComp();
					}
				}
				else if (nextCompData instanceof CatItemData) {
					// A lone CAT item leaves set mode.
					this.itemSetComp = null;
					CatItemData catItemData = (CatItemData)nextCompData;
					ItemData item = catItemData.getItemData();
					CacheAccessIF cacheAccess =
						super.getCandidateManager().getCacheAccess();
					// Purge list: one dependency entry per id from getItemCacheClean, each
					// resolved against the item's package id.
					Vector cachePurgeList = new Vector();
					String[] purgePkgIds = catItemData.getItemCacheClean();
					for (int i = 0; i < purgePkgIds.length; i++) {
						cachePurgeList.add(cacheAccess.getDependencyData(
							item.getPkgId(), purgePkgIds[i]));
					}
					// buildItemInstruction can append direction and set-leader dependencies to
					// this vector, so CacheFetchList is created only after that call.
					Vector fetchPkgIds = new Vector();
					String[] pkgIds = catItemData.getItemCache();
					for (int i = 0; i < pkgIds.length; i++) {
						fetchPkgIds.add(cacheAccess.getDependencyData(
							item.getPkgId(), pkgIds[i]));
					}
					ArrayList instructionList = new ArrayList();
					SetItemProperties setItemProperties = new SetItemProperties();
					this.buildItemInstruction(instructionList, fetchPkgIds, item,
						setItemProperties, null);
					// Instructions go into the bundle in this order: cache fetch, cache purge,
					// item properties, then the client instructions in the order they were built.
					dataBundle.addInstruction(new CacheFetchList(
						1, fetchPkgIds));
					dataBundle.addInstruction(new CachePurgeList(cachePurgeList));
					dataBundle.addInstruction(setItemProperties);
					ClientInstruction[] clientInstructions = 
						new ClientInstruction[instructionList.size()];
					instructionList.toArray(clientInstructions);
					// Client instructions are attached under the item index carried by the
					// original request.
					dataBundle.addInstruction(new AddInstruction(
						getNextComponent.getItemIndex(), clientInstructions
					));
					this.postSKMITBEvent(item);
					this.loadChildComponent(item);
					// The process instruction is replaced, so the new child receives
					// SetCompCurrent rather than the next-component request.
					dataBundle.setProcessInstruction(new SetCompCurrent());
					((CompDeliveryIF)this.getChildComp()).processEvent(dataBundle);
				}
				else {
					// Any other component type also leaves set mode and is loaded and made current
					// without cache lists or item instructions.
					this.itemSetComp = null;
					this.postSKMITBEvent(nextCompData);
					this.loadChildComponent(nextCompData);
					dataBundle.setProcessInstruction(new SetCompCurrent());
					((CompDeliveryIF)this.getChildComp()).processEvent(dataBundle);
				}
				break;
			}
			case 5003:
			{
				// The index is looked up in the section's index-to-component map. A missing entry
				// completes the section, and a found entry is only logged.
				int compIndex = ((TestStateGoto)processData).getIndex();
				logger.debug("Test state: compIndex = {}", compIndex);
				CompDataBase nextCompData = (CompDataBase)
					sectionData.getInstCompMap().get(new Integer(compIndex));
				if (nextCompData == null) {
					this.compCompleted(dataBundle);
				}
				else {
					logger.debug("The component is found - {}", nextCompData.getClass().getName());
				}
				break;
			}
			default: super.processEvent(dataBundle); break;
		}
	}
	
	@Override
	public void compCompleted(DataBundleIF dataBundle)
	{
		// Final theta is stored before the base completion runs, so it is already in the result
		// data when completion proceeds.
		SectionData sectionData = (SectionData)super.getCompData();
		((SectionResultData)sectionData.getResultData()).
			setAdaptiveFinalTheta(((SectionCAT)sectionData.getAlgorithm()).getTheta());
		super.compCompleted(dataBundle);
	}
	
	/**
	 * Appends client instructions to instructionList in this order: group direction, set
	 * direction, set leader, item timer, display item. It fills setItemProperties and can add
	 * dependencies to cachePkgIds. Within this class it is called with a null setLeaderCompId, so
	 * no set leader is built.
	 */
	public void buildItemInstruction(
		ArrayList instructionList, Vector cachePkgIds, ItemData itemData,
		SetItemProperties setItemProperties, String setLeaderCompId)
	{
		SectionData sectionData = (SectionData)super.getCompData();
		CacheAccessIF cacheAccess = super.getCandidateManager().getCacheAccess();
		
		/**
		 * Build ItemProperty for SetItemProperties
		 */
		if (itemData.getItemInfo() != null) {
			setItemProperties.setItemParaphrase(itemData.getItemInfo().getParaphrase());
			HelpLookupData responseHelp = cacheAccess.getRespHelp(itemData.getPkgId(),
				this.getCandidateManager().getComponentOverride().getHelpLevelId(),
				itemData.getItemInfo().getHelpId());
			if (responseHelp != null) {
				setItemProperties.setItemResponseHelpId(responseHelp.getCompId());
			}
		}
		setItemProperties.setItemCompId(itemData.getCompId());
		
		/**
		 * Build GroupDirection Instruction
		 */
		if (itemData.getItemGroupData() != null &&
			(this.itemGroupId == null ||
			!this.itemGroupId.equals(itemData.getItemGroupData().getCompId()))) {
			ClientInstruction[] groupDirectionInstructions =
				this.buildDirectionInstructions(cachePkgIds, setItemProperties,
				itemData.getItemGroupData());
			instructionList.add(groupDirectionInstructions);
			this.itemGroupId = itemData.getItemGroupData().getCompId();
		}
		
		/**
		 * Build DisplaySetDirection Instruction
		 */
		if (itemData.getSetCompId() != null) {
			// The set's cached data is fetched, and its direction is built only when the item's
			// set number is 0.
			ItemSetData itemSetData = cacheAccess.getItemSetCacheData(
				itemData.getPkgId(), itemData.getSetCompId());
			if (itemData.getSetNumber() == 0) {
				ClientInstruction[] setDirectionInstructions = 
					this.buildDirectionInstructions(
						cachePkgIds, setItemProperties, itemSetData);
				instructionList.add(setDirectionInstructions);
			}
		}
		
		/**
		 * Build DisplaySetLeader
		 */
		if (setLeaderCompId != null) {
			DisplaySetLeader setLeaderInstruction = this.buildSetLeaderInstruction(
				cachePkgIds, setItemProperties, setLeaderCompId);
			instructionList.add(setLeaderInstruction);
		}

		/**
		 * Item Timer
		 */
		if (itemData.getTimeLimit() > 0) {
			// A timer is started only for a positive limit. Its name uses the next component
			// index, for example index 7 gives "7 - Item Timer", and its expiry instruction comes
			// from the message builder loaded for MessageData(2).
			int timeLimitMin = itemData.getTimeLimit();
			MessageBuilder itemTimerExpired = (MessageBuilder)super.
				loadComponent(new MessageData(2));
			MessageInstruction itemTimerExpiredMsg =
				itemTimerExpired.createMessageInstruction();
			int nextItemIndex = this.getProcessData().getNextCompIndex();
			ClientTimerData itemTimer = new ClientTimerData(
				nextItemIndex + " - Item Timer", 4, timeLimitMin,
				itemTimerExpiredMsg.getInstruction(), ToolbarButton.GROUP_TIME);
			instructionList.add(new StartTimer(itemTimer));
		}

		// The item is displayed under its comp id, and its status bar shows the item's count
		// display form on the right.
		DisplayItem itemInstruction = 
			new DisplayItem(itemData.getCompId(), 0);
		UIData statusBar = new UIData();
		statusBar.setTitleRight(itemData.getItemCountDisplayForm());
		ButtonAttributes[] deliveryButtons = sectionData.getToolsForSetUIStatus(
			true, true, true).getTestButtons();
		statusBar.addAllToolbarButtons(deliveryButtons);
		// The first Previous button found is disabled when the item count is 0 and enabled
		// otherwise. The loop stops at that match.
		for (int i = 0; i < deliveryButtons.length; i++) {
			if (deliveryButtons[i].getToolbarButtonID().equals(ToolbarButton.TOOL_PREVIOUS)) {
				deliveryButtons[i].setEnabled(
					itemData.getItemCount() == 0 ? false : true);
				break;
			}
		}
		itemInstruction.setUIData(statusBar);
		instructionList.add(itemInstruction);
	}
	
	/**
	 * Registers the direction of an item group or item set for caching and
	 * in the item properties.
	 */
	private ClientInstruction[] buildDirectionInstructions(Vector cachePkgIds,
		SetItemProperties setItemProperties, NodeCompDataBase nodeData)
	{
		// A node that is not a DirectionIF, or that has no direction, registers nothing.
		if (!(nodeData instanceof DirectionIF) ||
			((DirectionIF)nodeData).getDirection() == null) {
			return null;
		}
		CacheAccessIF cacheAccess = super.getCandidateManager().getCacheAccess();
		DirectionData directionData = ((DirectionIF)nodeData).getDirection();
		UIData statusBar = new UIData();
		statusBar.setTitleRight("");
		ButtonAttributes[] logEventHeader = this.logEventHeader();
		if (logEventHeader != null) {
			statusBar.addAllToolbarButtons(logEventHeader);
		}
		// The direction's dependency is resolved against the node's package and added to the same
		// vector that later becomes the cache fetch list.
		cachePkgIds.add(cacheAccess.getDependencyData(
			nodeData.getPkgId(), directionData.getCompId()));
		// Item sets record the direction id as the set direction id, and item groups record it as
		// the group direction id.
		if (nodeData instanceof ItemSetData) {
			setItemProperties.setItemSetDirId(directionData.getCompId());
		}
		else if (nodeData instanceof ItemGroupData) {
			setItemProperties.setGroupDirId(directionData.getCompId());
		}
		return null;
	}
	
	/**
	 * Returns the section's test buttons with all three flags true, the same selection used for
	 * item display.
	 */
	private ButtonAttributes[] logEventHeader()
	{
		ButtonAttributes[] logEventHeader = null;
		SectionData sectionData = (SectionData)super.getCompData();
		logEventHeader = sectionData.getToolsForSetUIStatus(true, true, true).getTestButtons();
		return logEventHeader;
	}
	
	/**
	 * Builds a set-leader instruction only when cached item info exists for the leader and is
	 * flagged to display alone. Otherwise it returns null and registers nothing.
	 */
	private DisplaySetLeader buildSetLeaderInstruction(
		Vector cachePkgIds, SetItemProperties setItemProperties, String setLeaderCompId)
	{
		SectionData sectionData = (SectionData)this.getCompData();
		CacheAccessIF cacheAccess = super.getCandidateManager().getCacheAccess();
		DisplaySetLeader setLeaderInstruction = null;
		ItemInfoCacheData setLeader = cacheAccess.getItemInfoCacheData(
			sectionData.getPkgId(), setLeaderCompId);
		if (setLeader != null && setLeader.isSetLeaderDisplayAlone() == true) {	
			// The leader is shown at the next component index, and its dependency and comp id are
			// registered.
			int setLeaderIndex = this.getProcessData().getNextCompIndex();
			setLeaderInstruction = new DisplaySetLeader(setLeaderCompId, setLeaderIndex);
			cachePkgIds.add(cacheAccess.getDependencyData(
				sectionData.getPkgId(), setLeaderCompId));
			setItemProperties.setSetLeaderCompId(setLeaderCompId);
			UIData statusBar = new UIData();
			statusBar.setTitleRight("");
			// Buttons are selected with the second flag false, unlike item display, and the first
			// Volume button found is enabled.
			ButtonAttributes[] deliveryButtons = 
				sectionData.getToolsForSetUIStatus(true, false, true).getTestButtons();
			for (int i = 0; i < deliveryButtons.length; i++) {
				if (deliveryButtons[i].getToolbarButtonID().equals(ToolbarButton.TOOL_VOLUME)) {
					deliveryButtons[i].setEnabled(true);
					break;
				}
			}
			statusBar.addAllToolbarButtons(deliveryButtons);
			setLeaderInstruction.setUIData(statusBar);
		}
		return setLeaderInstruction;
	}
}
