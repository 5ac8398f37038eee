/*
 * Item-set delivery that hands out its items one at a time in list order. A next-component request
 * takes the item at currDeliveryIndex and gathers its cache fetch and purge entries. The parent
 * builds the item's client instructions, and all of these are added to the bundle. The item is
 * then loaded as the child and sent a SetCompCurrent, and the index advances. Items can be
 * appended while delivery runs, and a 5003 falls through to inherited handling only once every
 * listed item has been delivered.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.ArrayList;
import java.util.Vector;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheFetchList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CachePurgeList;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemProperties;
import org.synorel.ibt.delivery.server.common.componentdata.CatItemData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.instruction.AddItemInSet;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;

public class ItemSetCATDelivery extends ItemSetDelivery {

    private static final long serialVersionUID = -478122954822502168L;
    
    /**
     * Index of the next item to deliver in the set's component list; it starts at 0 and rises by
     * one per delivered item, so it also counts the items delivered so far.
     */
    private int currDeliveryIndex;
    
	public ItemSetCATDelivery() {
		super();
		
	}
	
    @Override
    public void processEvent(DataBundleIF dataBundle) {     
        // preprocess the instruction       
        super.preProcessEvent(dataBundle);      
        Instruction instruction = dataBundle.getProcessInstruction();
        ItemSetData itemSetData    = (ItemSetData)super.getCompData();
        
        switch (instruction.getType()) {
 
            case 2015: {
                // The position given to AddInstruction comes from the request, while the item
                // chosen comes from currDeliveryIndex; nothing here ties the two together.
                int nextIndex = ((GetNextComponent)instruction).getItemIndex();
                CompDataBase currentItemData = itemSetData.getCompList()[currDeliveryIndex];
                ItemData tempItemData = null;
                CacheAccessIF cacheData = getCandidateManager().getCacheAccess();
                Vector cacheCleanList = new Vector();
                Vector cacheFetchList = new Vector();
                
                // A CatItemData wraps the actual ItemData plus two arrays of cache keys, each
                // resolved against the item's package; plain ItemData adds no cache entries, so
                // both lists start empty.
                if (currentItemData instanceof CatItemData) {
                    tempItemData = ((CatItemData)currentItemData).getItemData();
                    String[] cacheToClean = ((CatItemData)currentItemData).getItemCacheClean();
                    for (int i=0; i<cacheToClean.length;i++) {
                        cacheCleanList.add(cacheData.getDependencyData(tempItemData.getPkgId(),cacheToClean[i]));
                    }
                    
                    String[] cacheToFetch = ((CatItemData)currentItemData).getItemCache();
                    for (int i=0; i<cacheToFetch.length;i++) {
                        cacheFetchList.add(cacheData.getDependencyData(tempItemData.getPkgId(),cacheToFetch[i]));
                    }
                    
                }
                else {
                    tempItemData = (ItemData)currentItemData;
                }
                // flatten all item instructions
                ArrayList instructionList = new ArrayList();
                // The parent must be a SectionCATDelivery; it receives instructionList,
                // cacheFetchList and setItemProp, along with the latest component id the cache
                // holds for this set's leader.
                SetItemProperties setItemProp = new SetItemProperties();
                ((SectionCATDelivery)getParentComp()).buildItemInstruction(instructionList, cacheFetchList, tempItemData, setItemProp,
                        cacheData.getLatestCompId(itemSetData.getPkgId(),itemSetData.getSetLeaderID()));

                // Add the cache instructions
                CacheFetchList cfl = new CacheFetchList(1, cacheFetchList);
                // The fetch list is wrapped only after buildItemInstruction has had it, so any
                // entries added there are sent; the bundle gets the fetch list, the purge list,
                // the item properties, then the item instructions.
                dataBundle.addInstruction(cfl);
                CachePurgeList cpl = new CachePurgeList(cacheCleanList);
                dataBundle.addInstruction(cpl);
                // set current item
                dataBundle.addInstruction(setItemProp);
                ClientInstruction[] cia = new ClientInstruction[instructionList.size()];
                instructionList.toArray(cia);
                
                AddInstruction addInstruction = new AddInstruction(nextIndex,cia);
                dataBundle.addInstruction(addInstruction);
                
                // call next component
                loadChildComponent(tempItemData);
                dataBundle.setProcessInstruction(new SetCompCurrent());
                ((CompDeliveryIF)getChildComp()).processEvent(dataBundle);
                // Advanced only after the child has processed its event, so during that call the
                // index still points at the item being delivered.
                currDeliveryIndex++;
                
                break;
            }      
            case 5009:
                // Appends to the list, which raises the length that the 5003 check compares
                // against.
                itemSetData.addCompList(((AddItemInSet)instruction).getCatItemData());
                break;
            // Example: with three items, three 2015 requests move the index to 3, so a 5003 then
            // goes to the inherited handling; at index 2 it would go to the parent instead.
            case 5003:
                // The index has already moved past the last delivered item, so the set is
                // finished when it equals the list length.
                if (currDeliveryIndex == itemSetData.getCompList().length) {
                    super.processEvent(dataBundle);
                }
                else {
                    ((CompDeliveryIF)getParentComp()).processEvent(dataBundle);
                }
                break;
            // Instructions not listed here are handled by the base.
            default:
                super.processEvent(dataBundle);
                break;
        }

    }


}
