/*
 * Delivers a computer-adaptive section, one item per request. The item list is built once into a
 * pool of operational items keyed by an eight-character id, plus a pretest pool handed to
 * PretestSpiraling. Each instruction of type 5200 then returns either a pretest item chosen by the
 * spiraling helper or the next operational item chosen by the SKM item selection. initialize must
 * create the spiraling helper before the superclass call, because that call can reach
 * buildCompList. setItemSelection needs the ctbCompId that buildCompList sets. previousItemIndex
 * and totalCATItemDeliveied carry position and operational count between requests, and the helper
 * writes back through its callbacks.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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
 * This is a algorithm related class that used with CTB only.
 */
public class SectionCAT extends SectionLinear implements SectionCATIF {

    private static final Logger logger =
            LoggerFactory.getLogger(SectionCAT.class);

    private static final long serialVersionUID = -4807568593073183739L;

    public static final int ITEM_TYPE_OPERATIONAL = 1;
    public static final int ITEM_TYPE_PRETEST = 2;

    public static final int CAT = 3;
    public static final int PRETEST = 4;

    /**
     * Last operational item passed back through the spiraling callback; read only for the
     * previous-score debug output.
     */
    private ItemData previousCATItem;

    private ArrayList completedItemList = new ArrayList();

    /**
     * Count of operational CAT items delivered so far, compared with the SKM maximum to decide
     * whether adaptive selection continues; an item set counts once, when its last member is
     * returned.
     */
    private int totalCATItemDeliveied;
    /**
     * Running 1-based position of the last delivered item across CAT and pretest items. It is
     * incremented per request, advanced past the extra members of an item set, and also moved by
     * the spiraling callback.
     */
    private int previousItemIndex;

    private InterfaceSkmItemSelection itemSelection;

    private PretestSpiraling pretestSpiraling;

    /**
     * Operational items wrapped as CatItemData, keyed by characters 6 to 13 of the component id,
     * the id form SKM returns through getItemId8 and the look-ahead lists.
     */
    private HashMap catItemPool;

    /**
     * Component id of the last tree node whose component type is 112; passed to SKM to obtain the
     * item selection.
     */
    private String ctbCompId;
    private double seed;

    public void initialize(CandidateManagerProcessIF candidateProcessIns,
            NodeCompDataBase compNodeDataBaseIns) {

        SectionData sectionData = (SectionData) compNodeDataBaseIns;

        // The helper must exist before super.initialize, which can reach buildCompList and hand it
        // the pretest items; its callbacks let it advance this section's item position and record
        // the last operational item.
        pretestSpiraling = new PretestSpiraling(
                sectionData.getNonOperationDisData()) {
            public void increaseItemIndex(int index) {
                previousItemIndex += index;
            }

            public void setPreviousItem(ItemData itemData) {
                setPreviousCatItem(itemData);
            }
        };

        super.initialize(candidateProcessIns, compNodeDataBaseIns);

        logger.debug("Package: {}", sectionData.getPkgId());
        logger.debug("Section: {}", sectionData.getCompId());
    }

    /**
     * Must run after buildCompList has set ctbCompId; the seed is copied once from the selection
     * object.
     */
    public void setItemSelection() {
        itemSelection = getCandidateManager().getSKMScore()
                .getItemSelection(ctbCompId, CAT);
        seed = itemSelection.getRandomnSeed();
    }

    public void buildCompList(SectionTreeData[] sectionTree) {
        logger.debug("buildCompList() - starting building item list");
        CompDataBase[] itbList;

        ArrayList catItemList = new ArrayList();
        ArrayList pretestItemList = new ArrayList();
        ItemData item = null;

        // Each tree node is an item table. Every item gets an item type (1 for a PRETEST
        // attribute, 2 for SAMPLE, 0 for an operational node, 1 otherwise) and its table's size.
        // The whole table then joins the CAT list when the node's component type is 112, and the
        // pretest list otherwise.
        for (int i = 0; i < sectionTree.length; i++) {
            itbList = ((NodeCompDataBase) sectionTree[i].getCompData())
                    .getCompList();

            for (int j = 0; j < itbList.length; j++) {
                item = (ItemData) itbList[j];

                if (sectionTree[i].getCompData().isContainAttribute("PRETEST")) {
                    item.setItemType(1);
                } else if (sectionTree[i].getCompData()
                        .isContainAttribute("SAMPLE")) {
                    item.setItemType(2);
                } else if (sectionTree[i].isOperational()) {
                    item.setItemType(0);
                } else {
                    item.setItemType(1);
                }
                item.setTotalItemInITB(itbList.length);
            }

            if (ServerUtility.getCompType(sectionTree[i].getCompData()
                    .getCompId()) == 112) {
                ctbCompId = sectionTree[i].getCompData().getCompId();
                catItemList.addAll(Arrays.asList(itbList));
            } else {
                pretestItemList.addAll(Arrays.asList(itbList));
            }
        }

        catItemPool = new HashMap();
        String compId = "", subId = "";
        for (int i = 0; i < catItemList.size(); i++) {
            CatItemData itemData = new CatItemData((ItemData) catItemList.get(i));
            compId = itemData.getCompId();
            // Characters 6 to 13 form the key, so each id needs at least 14 characters or
            // substring throws; two items sharing those characters leave only the later one in the
            // pool.
            subId = compId.substring(6, 14);
            catItemPool.put(subId, itemData);
        }
        logger.debug("CAT item pool size = {}", catItemPool.size());

        // Set the total items to be deliveried
        int totalItemInSection = getSectionData().getItemDisp();
        // A zero item display count means the section size comes from SKM: for example, a maximum
        // of 30 operational items plus 5 non-operational deliveries gives 35.
        if (totalItemInSection == 0) {
            totalItemInSection =
                    getCandidateManager().getSKMScore().getMaxItemsToDeliver()
                            + getSectionData().getNonOperationDisData()
                                    .getDeliveryNonOpNum();
            setTotalItems(totalItemInSection);
        }


        // With no pretest tables the spiraling helper is never given a list.
        if (pretestItemList.size() > 0) {
            ItemData[] pretestItbList = new ItemData[pretestItemList.size()];
            pretestItemList.toArray(pretestItbList);
            pretestSpiraling.buildCompList(pretestItbList);
        }

        setTotalOperational(getCandidateManager().getSKMScore().getMaxItemsToDeliver());
        setTotalPretest(getSectionData().getNonOperationDisData().getDeliveryNonOpNum());
        
        // The section's component list holds placeholders, one per expected delivery (operational
        // maximum plus pretest count), because real items are chosen only as each request arrives.
        ItemData[] catList = new ItemData[getCandidateManager().getSKMScore().getMaxItemsToDeliver()
                + getSectionData().getNonOperationDisData().getDeliveryNonOpNum()];

        ItemData itemData;
        for (int i = 0; i < catList.length; i++) {
            itemData = catList[i] = new ItemData();
            itemData.setPkgId(getSectionData().getPkgId());
            itemData.setCompId("CAT item - parameters to be set during delivery");
        }

        getSectionData().setCompList(catList);

        logger.debug("Total items to be deliveried: {}", getTotalItemNum());
        logger.debug("  Total CAT items to be deliveried: {}", getTotalOperational());
        logger.debug("  Total pretest items to be deliveried: {}", getTotalPretest());
        
        logger.debug("buildCompList() - the item list building is completed");
    }

    public CompDataBase getNextComp(ServerInstruction instruction) {
        logger.debug("getNextComp() - instruction: {}",
                instruction.toString());

        CompDataBase nextComp = null;
        CatItemData catItem = null;
        // Only type 5200 is handled; any other instruction is logged and null is returned.
        switch (instruction.getType()) {
        case 5200:
        {
            // remove the previously delivered item from the pool
            pretestSpiraling.removePreviousItemFromPool();

            // Once the operational quota is met, the position-free lookup drains the remaining
            // pretest items. Before that, the helper decides from the number of operational items
            // already delivered whether a pretest item is due.
            if (totalCATItemDeliveied >= getCandidateManager()
                    .getSKMScore().getMaxItemsToDeliver()) {
                nextComp = pretestSpiraling.getNextPretestItem();
            } else {
                nextComp = pretestSpiraling
                        .getNextPretestItem(totalCATItemDeliveied);
            }

            // A null pretest result with the quota met means nothing is left, so null is returned
            // and the position is not advanced. Otherwise the request takes one position: with
            // previousItemIndex at 6, this request becomes item 7.
            if (nextComp != null
                    || totalCATItemDeliveied < getCandidateManager()
                            .getSKMScore().getMaxItemsToDeliver()) {
                int itemCount = ++previousItemIndex;
                if (nextComp != null) {
                    markItemDelivered(nextComp, itemCount);
                    logger.debug("  Item count (CAT and pretest): {}",
                            itemCount);
                } else {
                    SKMTestEvent prevTestEvent = null;
                    try {
                        // The look-ahead list is read before getNextItem advances the selection.
                        // Both it and the cleanup list are translated from SKM ids to full
                        // component ids for the item to carry.
                        String[] cache =
                                mapToCompIds(itemSelection.getItemLookAheadList());
                        InterfaceSKMItemSet item =
                                itemSelection.getNextItem();
                        catItem = (CatItemData) catItemPool.get(item
                                .getItemId8());
                        nextComp = catItem;
                        catItem.setItemInSet(item.isItemInSet());
                        catItem.setItemCache(cache);
                        catItem.setItemCacheClean(mapToCompIds(itemSelection
                                .getItemCleanupList(new SKMTestEvent(catItem
                                        .getCompId()))));
                    } catch (SKM90Exception skeExp) {
                        // An SKM failure ends the request with CandidateProcessException after the
                        // candidate id is logged.
                        logger.info(
                                "{}: Unable to retrieve the next component from SKM",
                                getCandidateManager().getProcessData()
                                        .getCandidateId());
                        throw new CandidateProcessException(
                                "SectionCAT.getNextComp()", skeExp);
                    }

                    if (catItem != null) {
                        logger.debug(
                                "Deliveried next CAT item (" + itemCount
                                        + "): {}, previous item score: {}",
                                catItem.getCompId(), previousCATItem == null ? null : previousCATItem.getScore());
                        logger.debug("  Is ItemSet: {}", catItem.isItemInSet());

                        // A member of an item set is returned wrapped in its cached set. The
                        // operational count and spiraling frequency move only on the set's last
                        // member, so a three-item set counts as one operational delivery.
                        if (catItem.isItemInSet()) {
                            logger.debug(" Total SetItem: {}",
                                    catItem.getSetTotalNumber());
                            logger.debug(" SetItem index: {}",
                                    catItem.getSetNumber());
                            nextComp = constructCatItemSet(catItem);

                            if (catItem.isLastItemInSet()) {
                                // Only increase the item number when
                                // the last
                                // item in item set is returned.
                                totalCATItemDeliveied++;
                                pretestSpiraling.decreaseFrequency();
                            }
                        } else {
                            // A stand-alone item counts at once and lowers the spiraling
                            // frequency, so pretest spacing is measured in operational deliveries.
                            totalCATItemDeliveied++;
                            pretestSpiraling.decreaseFrequency();
                            markItemDelivered(catItem, itemCount);
                        }
                        logger.debug("  Total CAT item deliveried: {}",
                                totalCATItemDeliveied);
                    }
                }
                printCompletedItems();
            }
            break;
        }
        default:
            logger.debug("Invalid instruction: CAT can only handle the instruction GET_NEXT_COMP");
        }

        return nextComp;
    }

    /**
     * Always returns 0; no ability estimate is computed here.
     */
    public double getTheta() {
        double theta = 0;

        return theta;
    }

    private void setPreviousCatItem(ItemData itemData) {
        // The instanceof test also rejects null, and pretest items are ignored, so the field only
        // ever holds an operational item.
        if (itemData instanceof ItemData && itemData.isOperational()) {
            this.previousCATItem = itemData;
        }
    }

    public double getSeed() {
        return seed;
    }
    
    /**
     * Numbers the item at previousItemIndex, then looks up its item set in the candidate's cache
     * by package id and the item's set id. It adds the item to that set and returns the set. Any
     * failure, including a missing set, becomes CandidateProcessException.
     */
    private ItemSetData constructCatItemSet(CatItemData catItem) {
        try {
            CandidateManagerProcessIF candidateManager =
                    getCandidateManager();

            markItemDelivered(catItem, previousItemIndex);
            ItemSetData catItemSet =
                    getCandidateManager().getCacheAccess().getItemSetCacheData(
                            candidateManager.getIbtStartParameter()
                                    .getPackageId(), catItem.getSetCompId());
            
            catItemSet.addCompList(catItem);
            
            return catItemSet;
        } catch (Exception exp) {
            logger.info("constructCATItemSet() Exception", exp);
            throw new CandidateProcessException(
                    "constructCATItemSet()", exp);
        }
    }
    
    /**
     * Debug listing with 1-based positions, labelling each entry by isOperational.
     */
    private void printCompletedItems() {
        logger.debug("Completed item list:");
        ItemData itemData;
        
        for (int i = 0; i < completedItemList.size(); i++) {
            itemData = (ItemData) completedItemList.get(i);
            logger.debug("  Item ID ({}): {} - {}", new Object[] {
                    i + 1, itemData.getCompId(),
                    itemData.isOperational() ? "CAT Item" : "Pretest Item" });
        }
    }
    
    /**
     * Writes the delivery position onto an item, or onto every member of an item set. The display
     * form uses the 1-based count and setItemCount the 0-based one. For a set starting at count 7
     * with three members, displays are 7, 8, 9 and stored counts 6, 7, 8. previousItemIndex moves
     * on by 2, so the next request gets 10.
     */
    private void markItemDelivered(CompDataBase catItem, int itemCount) {
        ItemData itemData = null;
        
        if (catItem instanceof ItemSetData) {
            CompDataBase[] list = ((ItemSetData) catItem).getCompList();
            for (int i = 0; i < list.length; i++) {
                itemData = (ItemData) list[i];
                itemData.setItemCountDisplayForm(getItemCountString(itemCount + i));
                itemData.setItemCount(itemCount + i - 1);
                itemData.setSectionCompId(getSectionData().getCompId());
                itemData.setCompleted(true);
            }
            previousItemIndex += list.length - 1;
        } else {
            itemData = (ItemData) catItem;
            itemData.setItemCountDisplayForm(getItemCountString(itemCount));
            itemData.setItemCount(itemCount - 1);
            itemData.setSectionCompId(getSectionData().getCompId());
            itemData.setCompleted(true);
        }
    }
    
    /**
     * Translates SKM 8-character ids into full component ids through the pool, keeping their
     * order; a null list yields null, and an id missing from the pool raises NullPointerException.
     */
    private String[] mapToCompIds(String[] itemList) {
        
        String[] compList = null;
        
        if (itemList != null) {
            compList = new String[itemList.length];
            for (int i = 0; i < itemList.length; i++) {
                CatItemData ci = ((CatItemData) catItemPool.get(itemList[i]));
                compList[i] = ci.getCompId(); 
            }
        }
        
        return compList;
    }
}
