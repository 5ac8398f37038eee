/*
 * Builds a section's item list for straight-through delivery. initialize runs buildCompList(),
 * which in a test session applies the inclusion and exclusion rules through SectionTestMode and
 * passes the chosen ITBs on; subclasses override either step. The ItemTableData variant tags each
 * item with its type and the section with a type code, and can reduce an ITB to one randomly
 * chosen item. When pretest spiraling is on, it sets non-operational ITB items apart and
 * processPretestSpiraling interleaves them among the rest. The finished list is stored both on the
 * section data and through setCompList.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.SectionTestMode;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.instruction.BuildItemList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the linear algorithm for Section component. 
 */
public class SectionLinear extends SectionAlgorithmBase {
	
	private static final Logger Log = LoggerFactory.getLogger(SectionLinear.class);
	private static final long serialVersionUID = -5988561583682053207L;

    /**
     * Order matters: the base initialization must finish before buildCompList reads the section
     * data and the candidate manager.
     */
    public void initialize(CandidateManagerProcessIF candidateManager, NodeCompDataBase sectionData) {
        super.initialize(candidateManager, sectionData);
        buildCompList();
    }

    /**
     * Build the component list based on the section ITB parameter.
     *
     */
    protected void buildCompList() {

    	// Outside a test session nothing is built here.
    	if (getProcessData().isTestSession()) {
    		InxclusionIF inxclusion = getCandidateManager().getInxclusion();
    		
    		Log.debug("Selection Algorithm - Component Selection Details:");
    		Log.debug("Package: {}", super.getSectionData().getPkgId());
    		Log.debug("Section: {}", super.getSectionData().getCompId());
    		Log.debug("Section Component Structure:");
    		Log.debug(super.getSectionTree().getPrintText());
    		if (inxclusion != null) {
    			Log.debug("Exclusion/Inclusion Rules:");
    			Log.debug("{}", getCandidateManager().getCacheAccess().getInxclusionPrintText(getSectionData().getPkgId()));
    		}
    		
        	SectionTestMode testModeEventHandler = new SectionTestMode(getCandidateManager(), getSectionData());
        	// Processing a BuildItemList event applies the inclusion and exclusion rules; the
        	// handler then holds the resulting leaf ITBs.
        	testModeEventHandler.processTestModeEvent(new DataBundle(new BuildItemList()));
    		
    		// get a leaf node list after going through all inclusion/exclusion rules
    		SectionTreeData[] itbList	= testModeEventHandler.getITBList();
    	
    		logBlockedComp(itbList);
    		// Wrapped in assert, so the ITB listing runs only when assertions are enabled; it
    		// always returns true, so it never fails the assertion.
    		assert logSelectedITB(itbList);
    	
    		// create the final selected item list
    		buildCompList(itbList);
    	}
    }

    private boolean logSelectedITB(SectionTreeData[] itbList) {
    	Log.debug("Selected ITBs:");
    	for (SectionTreeData data : itbList) {
    		Log.debug("  {}; Attributes: {}", data.getCompData().getCompId(), createAttributePrintList(data.getCompData().getAttribute()));
    	}
    	return true;
    }
    
    /**
     * Create component structure for sub-algorithms.
     * 
     */
    public void buildCompList(SectionTreeData[] itemTableData) {
        // Each tree node's comp data must be an ItemTableData, or the cast throws
        // ClassCastException.
        ItemTableData[] itemTableList = new ItemTableData[itemTableData.length];
        for (int i = 0; i < itemTableData.length; i++) {
            itemTableList[i] = (ItemTableData) itemTableData[i].getCompData();
        }

        buildCompList(itemTableList);
    }

    public void buildCompList(ItemTableData[] itemTableData) {
        ItemTableData pretestITB = null;
        ArrayList<CompDataBase> pretestCompList = new ArrayList<CompDataBase>();
        ArrayList<CompDataBase> itemCompList = new ArrayList<CompDataBase>();
        for (ItemTableData ibtData : itemTableData) {
            CompDataBase[] itemInITB = ibtData.getCompList();

            // assign item type
            for (CompDataBase data : itemInITB) {
                ItemData item = (ItemData) data;
                
                if (item.getItemGroupData() != null) {
                    try {
                    	// Replaces the item's group data with the cached copy for the same package
                    	// and group id; a cache failure aborts the build.
                    	item.setItemGroupData(getCandidateManager().getCacheAccess().getItemGroupData(item.getPkgId(), item.getItemGroupData().getCompId()));
				    }
				    catch (Exception e) {
					    throw new CandidateProcessException("buildCompList()", e);
				    }
				}

                if (getProcessData().getPackageAdminData() != null) {
                	// Items are marked as ECP in MST only for eSKM packages in a section of comp
                	// type 109.
                	if (getProcessData().getPackageAdminData().getScoreModule().equals("eSKM") &&
                			ServerUtility.getCompType(getSectionData().getCompId()) == 109) {
                		item.setECPInMST(true);
                	}
                }

                // The section type is rewritten for every item, so the last item of the last ITB
                // decides it, unless the comp type 109 rule below sets it to 1.
                if (ibtData.isContainAttribute("PRETEST")) {
                    item.setItemType(ItemData.ITEM_TYPE_PRETEST);
                    getSectionData().setSectionType(3);
                }
                else {
                    if (ibtData.isContainAttribute("SAMPLE") || ibtData.isContainAttribute("WARMUP")) {
                        item.setItemType(ItemData.ITEM_TYPE_SAMPLE);
                        getSectionData().setSectionType(4);
                    }
                    else {
                        if (ibtData.isOperational()) {
                            item.setItemType(ItemData.ITEM_TYPE_OPERATIONAL);
                            getSectionData().setSectionType(2);
                        }
                        else {
                            item.setItemType(ItemData.ITEM_TYPE_PRETEST);
                            getSectionData().setSectionType(3);
                        }
                    }
                }
                item.setTotalItemInITB(itemInITB.length);
            }

            if (ServerUtility.getCompType(getSectionData().getCompId()) == 109) {
                getSectionData().setSectionType(1);
            }
            
            
            // Selection algorithm 3 keeps a single item, whose index RandomMethods.getElement
            // draws from the items' weights; the other items of that ITB stay out of the main
            // list.
            if (ibtData.getSelAlg() == 3) {
            	// select only one item from the ITB
                double[] weight = new double[itemInITB.length];
                for (int j = 0; j < weight.length; j++) {
                	weight[j] = itemInITB[j].getWeight();
				}
                int index = RandomMethods.getElement(weight);
                CompDataBase data = itemInITB[index];
            	itemInITB = new CompDataBase[1];
            	itemInITB[0] = data;
            }

            // delivering section with linear delivery
            if (getSectionData().isPretestSpiraling()){
                // spiraling pretest and operation items in linear section
                if (ibtData.isContainAttribute("PRETEST") || ibtData.isOperational()) {
                    itemCompList.addAll(Arrays.asList(itemInITB));
                    continue;
                }
                pretestITB = ibtData;
                pretestCompList.addAll(Arrays.asList(pretestITB.getCompList()));
            }
            else {
                itemCompList.addAll(Arrays.asList(itemInITB));
            }
        }

        ItemData[] data = new ItemData[itemCompList.size()];
        itemCompList.toArray(data);
        // The total counts only main-list items, before any pretest items are spiraled in.
        setTotalItems(data.length);
        
        CompDataBase[] compList = createItemList(data);

        if (getSectionData().isPretestSpiraling() && pretestITB != null) {        
            // Items of every non-operational ITB found above are spiraled in; if none was found,
            // the list is left as it is.
            CompDataBase[] dataList = pretestCompList.toArray(new CompDataBase[pretestCompList.size()]);
            
            ItemData[] itemList = new ItemData[dataList.length];
            for (int i = 0; i < itemList.length; i++) {
                itemList[i] = (ItemData) dataList[i];
            }
            compList = processPretestSpiraling(compList, itemList);
        }
        
        super.getSectionData().setCompList(compList);
        super.setCompList(compList);
    }
    
    private CompDataBase[] processPretestSpiraling(CompDataBase[] operationCompList, ItemData[] pretestItemList) {
        // No-op callbacks are enough here because positions are numbered after spiraling, further
        // down.
        PretestSpiraling pretestSpiraling =  new PretestSpiraling(getSectionData().getNonOperationDisData()) {
            public void increaseItemIndex(int inc) {}
            public void setPreviousItem(ItemData itemData) {}
        };
        pretestSpiraling.buildCompList(pretestItemList);
        
        int totalOperationalDelivered = 0;
        ArrayList<CompDataBase> list = new ArrayList<CompDataBase>();
        // Before each operational entry, the helper may yield a pretest item based on how many
        // operational entries precede it; that item is removed from the pool at once so it cannot
        // come back.
        for (CompDataBase data : operationCompList) {
            CompDataBase pretestItem = pretestSpiraling.getNextPretestItem(totalOperationalDelivered);
            if (pretestItem != null) {
                pretestSpiraling.removePreviousItemFromPool();
                list.add(pretestItem);
            }
            pretestSpiraling.decreaseFrequency();
            list.add(data);
            totalOperationalDelivered ++;
        }
        
        // Pretest items still left after the last operational entry are appended until the helper
        // returns null.
        for (CompDataBase pretestItem = pretestSpiraling.getNextPretestItem(); pretestItem != null; pretestItem = pretestSpiraling.getNextPretestItem()) {
            pretestSpiraling.removePreviousItemFromPool();
            list.add(pretestItem);
        }
        
        CompDataBase[] itemList = new CompDataBase[list.size()];
        int itemIndex = 0;
        // Positions are zero-based and each set member takes its own slot, e.g. operational A, a
        // two-item pretest set P and operational B are numbered A 0, P's members 1 and 2, B 3.
        for (int i = 0; i < itemList.length; i++) {
            itemList[i] = list.get(i);
            ItemData data;
            if (itemList[i] instanceof ItemSetData) {
                CompDataBase[] compList = ((ItemSetData)itemList[i]).getCompList();
                for (CompDataBase compData : compList) {
                    data = (ItemData)compData;
                    setItemData(data, itemIndex++);
                }
            }
            else {
                setItemData((ItemData)itemList[i], itemIndex++);
            }
        }
        list.toArray(itemList);
        return itemList;
    }
}
