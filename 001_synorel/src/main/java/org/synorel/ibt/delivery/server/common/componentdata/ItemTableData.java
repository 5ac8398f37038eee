/*
 * Describes an item table node that selects its children linearly, flags operational and MST
 * tables, carries the test measure and measure type, and indexes its item sets and item groups by
 * component id. Finding the set or group for an item scans the registered entries and asks each
 * one whether the item id is a member.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemTableData extends NodeCompDataBase {
    private static final long serialVersionUID = 2405339894971985423L;
    private boolean isOperational;
    private boolean isMST; // used to indicate if the test is MST
    private String testMeasure;
    private String testMeasureType; 
    private Map<String, ItemSetData> itemSetMap = new HashMap<String, ItemSetData>();
    private Map<String, ItemGroupData> itemGroupMap = new HashMap<String, ItemGroupData>();

    public ItemTableData() {
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }

    public boolean isOperational() {
        return isOperational;
    }

    public void setOperational(final boolean operational) {
        this.isOperational = operational;
    }

    public boolean isMST() {
        return isMST;
    }

    public void setMST(final boolean isMST) {
        this.isMST = isMST;
    }

    public void addItemSetData(final String compId, final ItemSetData data) {
        // A second entry with the same compId replaces the first.
        itemSetMap.put(compId, data);
    }

    public ItemSetData getItemSetData(final String itemCompId) {        
        // A linear scan returns the first set containing the item, or null if none does; if an
        // item belonged to several sets, which one is found depends on HashMap order.
        for(ItemSetData data : itemSetMap.values()) {
            if(data.isMember(itemCompId)) {
                return data;
            }
        }
        return null;
    }

    public List<ItemSetData> getItemSetDataList() {
        // Always returns a new list, empty rather than null when no sets are registered; changes
        // to it do not affect the map.
        if (itemSetMap.size()>0){
            return new ArrayList<ItemSetData>(itemSetMap.values());
        }
        return new ArrayList<ItemSetData>();
    }

    public void addItemGroupData(final String compId, final ItemGroupData data) {
        itemGroupMap.put(compId, data);
    }

    public ItemGroupData getItemGroupData(final String itemCompId) {        
        // Same scan as for item sets: the first matching group, or null.
        for(ItemGroupData data : itemGroupMap.values()) {
            if(data.isMember(itemCompId)) {
                return data;
            }
        }
        return null;
    }

    public List<ItemGroupData> getItemGroupDataList() {
        if (itemGroupMap.size()>0){
            return new ArrayList<ItemGroupData>(itemGroupMap.values());
        }
        return new ArrayList<ItemGroupData>();
    }
    
    public String getTestMeasure() {
		return testMeasure;
	}

	public void setTestMeasure(String testMeasure) {
		this.testMeasure = testMeasure;
	}

	public String getTestMeasureType() {
		return testMeasureType;
	}

	public void setTestMeasureType(String testMeasureType) {
		this.testMeasureType = testMeasureType;
	}

}
