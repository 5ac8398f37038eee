/*
 * Builds the fixed item sequence for a linear section. initialize calls the no-argument
 * buildCompList, which only in a test session runs SectionTestMode to pick item tables and passes
 * them to the array overloads; subclasses replace one step or the other. The item-table overload
 * types each item, sets the section type, and can keep one weighted-random item per table. It then
 * orders items through createItemList and, with pretest spiraling on, merges one pretest table's
 * items in between. The result is stored both on the section data and as this algorithm's
 * component list.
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
 * This is a algorithm related class that used with ITB only.
 */
public class SectionLinear extends SectionAlgorithmBase {

    private static final Logger logger =
            LoggerFactory.getLogger(SectionLinear.class);

    private static final long serialVersionUID = -5988561583682053207L;

    public void initialize(CandidateManagerProcessIF candidateProcessIns,
            NodeCompDataBase compNodeDataBaseIns) {

        super.initialize(candidateProcessIns, compNodeDataBaseIns);

        // Dispatched dynamically, so a subclass override of either buildCompList overload decides
        // what is built.
        buildCompList();
    }
    
    protected void buildCompList() {
        SectionTreeData[] itbList;

        // Outside a test session nothing is built here.
        if (getProcessData().isTestSession()) {
            InxclusionIF exInRules = getCandidateManager().getInxclusion();

            logger.debug("Selection Algorithm - Component Selection Details:");
            logger.debug("Package: {}", super.getSectionData().getPkgId());
            logger.debug("Section: {}", super.getSectionData().getCompId());
            logger.debug("Section Component Structure:");
            logger.debug(super.getSectionTree().getPrintText());
            if (exInRules != null) {
	            logger.debug("Exclusion/Inclusion Rules:");
	            logger.debug("{}", getCandidateManager().getCacheAccess().getInxclusionPrintText(getSectionData().getPkgId()));
            }
            SectionTestMode selAlg =
                    new SectionTestMode(getCandidateManager(),
                            getSectionData());
            DataBundle tsoData = new DataBundle(new BuildItemList());

            selAlg.processTestModeEvent(tsoData);

            itbList = selAlg.getITBList();
            logBlockedComp(itbList);
            // Inside assert, so the selected tables are logged only when assertions are enabled;
            // the method returns true so the assertion never fails.
            assert logSelectedItbs(itbList);

            buildCompList(itbList);
        }
    }
    
    /**
     * @param itbList
     * @return always return true so it will not affect production 
     * when asserts are enabled. 
     */
    private boolean logSelectedItbs(SectionTreeData[] itbList) {
    	logger.debug("Selected ITBs:");
    	for (SectionTreeData stData : itbList) {
			logger.debug("  {}; Attributes: {}",
					new Object[] {stData.getCompData().getCompId(),
					createAttributePrintList(stData.getCompData().getAttribute())});
		}
		return true;
	}

	/**
	 * Every tree node's component data must be an ItemTableData, or the cast throws
	 * ClassCastException.
	 */
	public void buildCompList(SectionTreeData[] itbList) {
        ItemTableData[] itbTreeList = new ItemTableData[itbList.length];
        for (int i = 0; i < itbList.length; i++) {
            itbTreeList[i] = (ItemTableData) itbList[i].getCompData();
        }
        buildCompList(itbTreeList);
    }

    public void buildCompList(ItemTableData[] itbList) {
        CompDataBase[] itemList;
        ItemData item;

        ArrayList catItemList = new ArrayList();
        ItemTableData pretestItbItemList = null;

        for (int j = 0; j < itbList.length; j++) {
            itemList = itbList[j].getCompList();

            for (int i = 0; i < itemList.length; i++) {
                item = (ItemData) itemList[i];
                // An item's group reference is replaced by the cached group for its package and
                // group id; cache failures become CandidateProcessException.
                if (item.getItemGroupData() != null) {
                    try {
                        item.setItemGroupData(getCandidateManager().getCacheAccess().getItemGroupData(item.getPkgId(), item.getItemGroupData().getCompId()));
                    } catch (Exception exp) {
                        throw new CandidateProcessException("buildCompList()", exp);
                    }
                }
                // ECP items in an MST section are selected by eSKM
                if (getProcessData().getPackageAdminData() != null && getProcessData().getPackageAdminData().getScoreModule().equals("eSKM") &&
                	  ServerUtility.getCompType(getSectionData().getCompId()) == 109) {
                	item.setECPInMST(true);
                }
                // The section type follows the last item processed, so with mixed tables the final
                // table decides it. A section of component type 109 is reset to 1 after each
                // table.
                if (itbList[j].isContainAttribute("PRETEST")) {
                    item.setItemType(1);
                    getSectionData().setSectionType(3);
                } else if (itbList[j].isContainAttribute("SAMPLE")) {
                    item.setItemType(2);
                    getSectionData().setSectionType(4);
                } else if (itbList[j].isOperational()) {
                    item.setItemType(0);
                    getSectionData().setSectionType(2);
                } else {
                    item.setItemType(1);
                    getSectionData().setSectionType(3);
                }
                item.setTotalItemInITB(itemList.length);
            }
            
            if (ServerUtility.getCompType(getSectionData().getCompId()) == 109) {
            	getSectionData().setSectionType(1);
            }
            // Selection algorithm 3 keeps a single item per table, drawn by RandomMethods from the
            // items' weights. Item types were already set for every item in the table above.
            if (itbList[j].getSelAlg() == 3) {
            	double[] weights = new double[itemList.length];
            	for (int i = 0; i  < weights.length; i++) {
            		weights[i] = itemList[i].getWeight();
            	}
            	int element = RandomMethods.getElement(weights);
            	CompDataBase[] eligible = new CompDataBase[1];
            	eligible[0] = itemList[element];
            	itemList = eligible;
            }
            
            // With spiraling on, a table that is neither PRETEST nor operational is held back as
            // the pretest source instead of joining the main list; if several qualify, only the
            // last is kept.
            if (getSectionData().isPretestSpiraling()) {
            	if (!itbList[j].isContainAttribute("PRETEST") && !itbList[j].isOperational()) {
            		pretestItbItemList = itbList[j];
            	} else {
            		catItemList.addAll(Arrays.asList(itemList));
            	}
            } else {
            	catItemList.addAll(Arrays.asList(itemList));
            }
        }

        ItemData[] items = new ItemData[catItemList.size()];

        catItemList.toArray(items);

        // The total counts only the main list, before pretest items are merged in.
        setTotalItems(items.length);
        CompDataBase[] selectedComps = createItemList(items);

        if (getSectionData().isPretestSpiraling()) {
        	CompDataBase[] pretestItemList = pretestItbItemList.getCompList();
        	ItemData[] pretestItems = new ItemData[pretestItemList.length];
        	for (int i = 0; i < pretestItems.length; i++) {
        		pretestItems[i] = (ItemData) pretestItemList[i];
        	}
        	selectedComps = interleavePretestItems(selectedComps, pretestItems);
        }

        super.getSectionData().setCompList(selectedComps);
        super.setCompList(selectedComps);
    }
    
    /**
     * Merges pretest items into an already ordered list; the helper's callbacks do nothing because
     * positions are assigned at the end of this method. Before each main component, the helper is
     * asked with the count of components already placed whether a pretest item is due. If so, that
     * item goes first and leaves the pool. For main list A, B, C and a pretest item P returned at
     * count 1, the order becomes A, P, B, C, and leftover pretest items are appended.
     */
    private CompDataBase[] interleavePretestItems(CompDataBase[] comps, ItemData[] pretestItems) {
    	PretestSpiraling ps = new PretestSpiraling(getSectionData().getNonOperationDisData()) {
            public void increaseItemIndex(int index) {}

            public void setPreviousItem(ItemData itemData) {}
        };
        
        CompDataBase nextComp;
        ps.buildCompList(pretestItems);
        ArrayList comboList = new ArrayList();
        int compCount = 0;
        for (CompDataBase comDataBase : comps) {
        	nextComp = ps.getNextPretestItem(compCount); 
        	if (nextComp != null) {
        		ps.removePreviousItemFromPool();
        		comboList.add(nextComp);
        	}
        	ps.decreaseFrequency();
        	comboList.add(comDataBase);
        	compCount++;
        }
        nextComp = ps.getNextPretestItem(); 
        while (nextComp != null) { 
    		ps.removePreviousItemFromPool();
    		comboList.add(nextComp);
    		nextComp = ps.getNextPretestItem(); 
    	}
        // Numbers the merged list from 0 and gives every member of an item set its own number: a
        // two-item set at the start takes 0 and 1, and the next component takes 2.
        CompDataBase[] comboItems = new CompDataBase[comboList.size()];
        int itemCount = 0;
        for (int i = 0; i < comboItems.length; i++) {
        	comboItems[i] = (CompDataBase) comboList.get(i);
        	if (comboItems[i] instanceof ItemSetData) {
        		CompDataBase[] set = ((ItemSetData) comboItems[i]).getCompList();
        		for (CompDataBase itemData : set) {
        			setItemData((ItemData) itemData, itemCount++);
        		}
        	} else {
        		setItemData((ItemData) comboItems[i], itemCount++);
        	} 
        }
        comboList.toArray(comboItems);
        return comboItems;
    }
}
