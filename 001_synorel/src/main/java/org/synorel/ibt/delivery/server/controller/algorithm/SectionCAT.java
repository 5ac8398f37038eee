/*
 * Delivers a computer-adaptive section one item per request. The items of the ITB with comp type
 * 112 form a pool, keyed by an eight-character slice of each comp id. An SKM item-selection object
 * picks each next CAT item, while a PretestSpiraling helper interleaves pretest items. initialize
 * creates that helper before the superclass initialization runs buildCompList, which fills the
 * pool, records ctbCompId and sizes a placeholder item list; setItemSelection then reads that
 * ctbCompId. getNextComp and the helper's callbacks share previousItemIndex, so positions advance
 * across both CAT and pretest items.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CatItemData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.event.SKMTestEvent;
import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.scoring.InterfaceSKMItemSet;
import org.synorel.skm.scoring.InterfaceSkmItemSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the CAT algorithm for Section component. 
 */
public class SectionCAT extends SectionLinear implements SectionCATIF {
	
	private static final Logger Log = LoggerFactory.getLogger(SectionCAT.class);
	private static final long serialVersionUID = -4807568593073183739L;
	
	
	/**
	 * ITEM_TYPE_OPERATIONAL and ITEM_TYPE_PRETEST are set on items in buildCompList, and CAT is
	 * the selection mode passed to getItemSelection.
	 */
	public static final int ITEM_TYPE_OPERATIONAL = 1;
	public static final int ITEM_TYPE_PRETEST = 2;
	public static final int CAT = 3;
	public static final int PRETEST = 4;
	

	/**
	 * Comp id of the ITB whose comp type is 112, set in buildCompList; if several ITBs match, the
	 * last one wins. setItemSelection reads it, so buildCompList must run first.
	 */
	private String 							ctbCompId;
	/**
	 * Last operational item reported through the spiraling callback; it is only used to log its
	 * score.
	 */
	private ItemData 						previousCATItem;
	private ArrayList						completedItemList = new ArrayList();
	/**
	 * Count of CAT items fully delivered, where an item set counts once, when its last member goes
	 * out; compared with getMaxItemsToDeliver to stop CAT selection.
	 */
	private int								totalCATItemDeliveied;
	/**
	 * One-based position of the last delivered item, counting CAT and pretest items together;
	 * advanced in getNextComp, in setItemDataContent and by the helper's increaseItemIndex
	 * callback.
	 */
	private int								previousItemIndex;
	private InterfaceSkmItemSelection 		itemSelection;
	private PretestSpiraling				pretestSpiraling;
	/**
	 * Keys are characters 6 to 13 of each CTB item's comp id; values are CatItemData wrappers of
	 * those items.
	 */
	private	HashMap							catItemPool; // use a hashmap instead for searching
	private double							seed; 
	
	public void initialize(CandidateManagerProcessIF candidateManager, NodeCompDataBase compData) {
		SectionData sectionData = (SectionData) compData;
		// Built before super.initialize because that call runs buildCompList, which hands pretest
		// items to this helper; its callbacks let the helper move previousItemIndex and report the
		// last item.
		pretestSpiraling = new PretestSpiraling(sectionData.getNonOperationDisData()) {
			public void increaseItemIndex(int inc) {
				previousItemIndex += inc;
			}

			public void setPreviousItem(ItemData itemData) {
				SectionCAT.this.setPreviousItem(itemData);
			}
		};
		super.initialize(candidateManager, compData);
		Log.debug("Package: {}", sectionData.getPkgId());
		Log.debug("Section: {}", sectionData.getCompId());
	}
	
	
	public void setItemSelection() {
		// Depends on ctbCompId from buildCompList; the seed is read once here and later returned
		// by getSeed.
		itemSelection = getCandidateManager().getSKMScore().getItemSelection(ctbCompId, CAT);
		seed = itemSelection.getRandomnSeed();
	}
	
	public void buildCompList(SectionTreeData[] itemTableData) {
		
		// The CAT section contains a CTB whose items form the CAT item pool.
		// Each ITB might be a CAT or pretest ITB.
		Log.debug("buildCompList() - starting building item list");
		ArrayList catItemList = new ArrayList();
		ArrayList preItemList = new ArrayList();
		CompDataBase[] itemInITB = null;
		ItemData item = null;
		for (int i = 0; i < itemTableData.length; i++) {
			itemInITB = ((NodeCompDataBase)itemTableData[i].getCompData()).getCompList();
			// assign item type
			for (int j = 0; j < itemInITB.length; j++) {
				item = (ItemData) itemInITB[j];
				// Attribute checks run in a fixed order: PRETEST first, then SAMPLE or WARMUP,
				// then the ITB's operational flag.
				if (itemTableData[i].getCompData().isContainAttribute("PRETEST")) {
					item.setItemType(ITEM_TYPE_OPERATIONAL);
				}
				else {
					if (itemTableData[i].getCompData().isContainAttribute("SAMPLE") || itemTableData[i].getCompData().isContainAttribute("WARMUP")) {
						item.setItemType(ITEM_TYPE_PRETEST);
					}
					else {
						if (itemTableData[i].isOperational()) {
							item.setItemType(0);
						}
						else {
							item.setItemType(1);
						}
					}
				}
				item.setTotalItemInITB(itemInITB.length);
			}
			
			// Items of an ITB with comp type 112 become the CAT pool; every other ITB feeds the
			// pretest list.
			if (ServerUtility.getCompType(itemTableData[i].getCompData().getCompId()) == 112) {
				ctbCompId = itemTableData[i].getCompData().getCompId();
				catItemList.addAll(Arrays.asList(itemInITB));
			}
			else 
				preItemList.addAll(Arrays.asList(itemInITB));
		}
		
		catItemPool = new HashMap();
		CatItemData itemData;
		for (int i = 0; i < catItemList.size(); i++) {
			
			// store cat items in the pool, keyed by the short item id
			itemData = new CatItemData((ItemData) catItemList.get(i));
			// substring(6, 14) yields an eight-character key and throws
			// StringIndexOutOfBoundsException for ids shorter than 14 characters. getNextComp
			// looks items up by getItemId8 and convertComponentId by SKM ids, so both must match
			// this form. A repeated key replaces the earlier item.
			catItemPool.put(itemData.getCompId().substring(6, 14), itemData);
		}
		
		Log.debug("CAT item pool size = {}", catItemPool.size());
		
		// calcualte total items in the section if no display has been set
		if (getSectionData().getItemDisp() == 0) {
			setTotalItems(getCandidateManager().getSKMScore().getMaxItemsToDeliver() 
					+ getSectionData().getNonOperationDisData().getDeliveryNonOpNum());
		}

		// The spiraling helper is given items only when some non-CTB ITB supplied them.
		if (preItemList.size() > 0) {
			ItemData[] pretestItemList = new ItemData[preItemList.size()];
			preItemList.toArray(pretestItemList);		
			pretestSpiraling.buildCompList(pretestItemList);
		}
		
		setTotalOperational(getCandidateManager().getSKMScore().getMaxItemsToDeliver());
		setTotalPretest(getSectionData().getNonOperationDisData().getDeliveryNonOpNum());		
		// The section's comp list holds one placeholder per CAT and pretest slot; getNextComp
		// chooses the real items one at a time and numbers them itself.
		ItemData[] itemList = new ItemData[getCandidateManager().getSKMScore().getMaxItemsToDeliver() 
				+ getSectionData().getNonOperationDisData().getDeliveryNonOpNum()];
		for (int i = 0; i < itemList.length; i++) {
			itemList[i] = new ItemData();
			itemList[i].setPkgId(getSectionData().getPkgId());
			itemList[i].setCompId("CAT item - parameters to be set during delivery");
		}
		getSectionData().setCompList(itemList);		
		
		Log.debug("Total items to be deliveried: {}", getTotalItemNum());
		Log.debug("  Total CAT items to be deliveried: {}", getTotalOperational());
		Log.debug("  Total pretest items to be deliveried: {}", getTotalPretest());		
		
		Log.debug("buildCompList() - the item list building is completed");
	}
	
	
	/**
	 * Handles only instruction type 5200; any other type is logged and returns null. It also
	 * returns null once CAT items are used up and the helper offers no pretest item.
	 */
	public CompDataBase getNextComp(ServerInstruction inst) {
		Log.debug("getNextComp() - instruction: {}", inst.toString());
		CompDataBase compDeliver = null;
		switch(inst.getType()) {
			case 5200 :
			
				// take out previous item from item pool first
				pretestSpiraling.removePreviousItemFromPool();
                
				// After the CAT quota is met, a pretest item is requested regardless of position;
				// before that, the helper uses the number of CAT items so far to decide whether a
				// pretest item comes next.
				if (totalCATItemDeliveied >= getCandidateManager().getSKMScore().getMaxItemsToDeliver()) {
                	// get a pretest item. no more CAT items
                	compDeliver = pretestSpiraling.getNextPretestItem();
                }
                else {
    				compDeliver = pretestSpiraling.getNextPretestItem(totalCATItemDeliveied);
                }
				
				if (compDeliver != null || 
						totalCATItemDeliveied < getCandidateManager().getSKMScore().getMaxItemsToDeliver()) {
					
					// deliver the next item (pretest or CAT)
					int currentItemIndex = ++ previousItemIndex;					
					if (compDeliver != null) {
						setItemDataContent(compDeliver, currentItemIndex);
						Log.debug("  Item count (CAT and pretest): {}", currentItemIndex);
					}
					else {
					
						// deliver a CAT ITB item
                        CatItemData catItemData = null;
						try {
                            // The look-ahead list is read before getNextItem. It and the cleanup
                            // list come back as pool keys and are mapped to full comp ids, so
                            // every id SKM returns has to be in the pool.
                            String[] itemLookList = convertComponentId(itemSelection.getItemLookAheadList());
                            InterfaceSKMItemSet item = itemSelection.getNextItem();
							compDeliver = (CatItemData) catItemPool.get(item.getItemId8());
                            catItemData = (CatItemData) compDeliver;
							catItemData.setItemInSet(item.isItemInSet());

                            catItemData.setItemCache(itemLookList);
                            catItemData.setItemCacheClean(convertComponentId(itemSelection.getItemCleanupList(new SKMTestEvent(catItemData.getCompId()))));
						}
						catch (SKM90Exception e) {
							Log.info("{}: Unable to retrieve the next component from SKM", getCandidateManager().getProcessData().getCandidateId());
							throw new CandidateProcessException("SectionCAT.getNextComp()", e);
						}
						
						if (catItemData != null) {
							Log.debug("Deliveried next CAT item (" + currentItemIndex + "): {}, previous item score: {}", catItemData.getCompId(), previousCATItem == null ? null : previousCATItem.getScore());
							Log.debug("  Is ItemSet: {}", catItemData.isItemInSet());
							// An item-set member is delivered alone but wrapped in its cached set.
							// The CAT count and the spiraling frequency move only on the set's
							// last member, so a three-item set counts as one CAT item.
							if (catItemData.isItemInSet()) {
								Log.debug(" Total SetItem: {}", catItemData.getSetTotalNumber());
								Log.debug(" SetItem index: {}", catItemData.getSetNumber());
								compDeliver = constructCATItemSet(catItemData);
								if (catItemData.isLastItemInSet()) {
									totalCATItemDeliveied ++;
									pretestSpiraling.decreaseFrequency();
								}
							}
							else {
								totalCATItemDeliveied ++;
								pretestSpiraling.decreaseFrequency();
								setItemDataContent(catItemData, currentItemIndex);
							}
							Log.debug("  Total CAT item deliveried: {}", totalCATItemDeliveied);
						}
					}
														
					printCompletedItemList();
				}
				
				break;
			default: 
				Log.debug("Invalid instruction: CAT can only handle the instruction GET_NEXT_COMP");
		}
		return compDeliver;
	}


	public double getTheta() {
		return 0;
	}
	
	/**
	 * The instanceof test is false only for null, so null leaves previousCATItem unchanged;
	 * non-operational items are ignored.
	 */
	private void setPreviousItem(ItemData itemData) {
		if (itemData instanceof ItemData) {
			if (itemData.isOperational()) 
				previousCATItem = itemData;
		}
	}


	public double getSeed() {
		return seed;
	}
	
	/**
	 * Numbers the item at previousItemIndex, already advanced by getNextComp, then appends it to
	 * the set taken from the cache for the package and the item's set id; any failure becomes a
	 * CandidateProcessException.
	 */
	private ItemSetData constructCATItemSet(CatItemData itemData) {
		
		try {
			CandidateManagerProcessIF cm = getCandidateManager();

			setItemDataContent(itemData, previousItemIndex);
			
			ItemSetData itemSetData = getCandidateManager().getCacheAccess().getItemSetCacheData(cm.getIbtStartParameter().getPackageId(), itemData.getSetCompId());
			itemSetData.addCompList(itemData);
			return itemSetData;
		}
		catch (Exception e) {
			Log.info("constructCATItemSet() Exception", e);
			throw new CandidateProcessException("constructCATItemSet()", e);
		}

	}
	
	
	private void printCATPool() {
		Collection coll = catItemPool.values();
		
		if (!coll.isEmpty()) {
			int i = 0;
			Iterator it = coll.iterator();
			ItemData item = null;
			
			Log.debug("CAT item pool:");
			while (it.hasNext()) {
				item = (ItemData) it.next();
				Log.debug("  Item ID ({}): {}", i++, item.getCompId());
			}
		}
	}
	
	
	private void printCompletedItemList() {
		Log.debug("Completed item list:");
		for (int i = 0; i < completedItemList.size(); i++) {
			ItemData itemData = (ItemData) completedItemList.get(i);
			Log.debug("  Item ID ({}): {} - {}", new Object[]{i + 1, 
					itemData.getCompId(), itemData.isOperational() ? "CAT Item" : "Pretest Item"});
		}
	}

	
	/**
	 * Set members get consecutive display positions from index, with itemCount one lower.
	 * previousItemIndex then moves past all but the first member, which the caller already
	 * counted; e.g. index 5 and three members gives displays 5, 6, 7, counts 4, 5, 6 and
	 * previousItemIndex raised by 2.
	 */
	private void setItemDataContent(CompDataBase item, int index) {
		ItemData itemData = null;		
		if (item instanceof ItemSetData) {
			CompDataBase[] list = ((ItemSetData) item).getCompList();		
			for (int i = 0; i < list.length; i++) {
				itemData = (ItemData)list[i];						
				itemData.setItemCountDisplayForm(getItemCountString(i + index));
				itemData.setItemCount(i + index - 1);
				itemData.setSectionCompId(getSectionData().getCompId());
				itemData.setCompleted(true);
			}				
			previousItemIndex += list.length - 1;
		}
		else {
			itemData = (ItemData)item;						
			itemData.setItemCountDisplayForm(getItemCountString(index));
			itemData.setItemCount(index - 1);
			itemData.setSectionCompId(getSectionData().getCompId());
			itemData.setCompleted(true);
		}	
	}
	
	
	/**
	 * Maps SKM pool keys to full comp ids in the same order; a null array gives null.
	 */
	private String[] convertComponentId(String[] accId) {
        if(accId == null)
            return null;

		String[] compIdList = new String[accId.length];
        CatItemData itemData;
		for(int i = 0; i < accId.length; i++) {
			itemData = (CatItemData) catItemPool.get(accId[i]);
			compIdList[i] = itemData.getCompId();
		}
				
		return compIdList;
	}
	
}
