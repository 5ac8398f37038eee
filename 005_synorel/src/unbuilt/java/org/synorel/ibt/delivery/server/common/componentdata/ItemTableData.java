/*
 * Keeps a table's item sets and item groups in two hash maps under keys chosen by the caller,
 * along with operational and MST flags, and sets Linear as the default selection algorithm for its
 * children. A lookup by item id scans the stored sets or groups and returns the first one whose
 * member set contains the id. When an id belongs to several, which one is returned depends on hash
 * iteration order.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ItemTableData contains information about the list of items available in the
 * ITB system.
 *
 */
public class ItemTableData extends NodeCompDataBase {

	private static final long serialVersionUID = 2405339894971985423L;

	// is operational and isMST
	private boolean isOperational;

	private boolean isMST;

	// map from key to itemSetData
	private Map<String, ItemSetData> itemSetMap;

	// map from key to itemGroupData
	private Map<String, ItemGroupData> itemGroupMap;

	/**
	 * Constructor.
	 */
	public ItemTableData() {

		this.itemSetMap = new HashMap<String, ItemSetData>();
		this.itemGroupMap = new HashMap<String, ItemGroupData>();
		// This default holds unless NodeCompDataBase.setAttribute later finds a RANDOM or ROUND
		// ROBIN flag.
		super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
	}

	public boolean isOperational() {
		return this.isOperational;
	}

	public void setOperational(boolean operational) {
		this.isOperational = operational;
	}

	public boolean isMST() {
		return this.isMST;
	}

	public void setMST(boolean isMST) {
		this.isMST = isMST;
	}

	public void addItemSetData(String key, ItemSetData itemSetData) {
		// A repeated key replaces the earlier set.
		this.itemSetMap.put(key, itemSetData);
	}

	/**
	 * Returns null when no stored set lists the item.
	 */
	public ItemSetData getItemSetData(String itemId) {
		for (ItemSetData itemSetData : this.itemSetMap.values()) {
			if (itemSetData.isMember(itemId)) {
				return itemSetData;
			}
		}
		return null;
	}

	public List<ItemSetData> getItemSetDataList() {
		if (this.itemSetMap.size() > 0) {
			// Both branches return a new list that the caller may change without touching the map;
			// its order follows hash iteration, not insertion.
			return new ArrayList<ItemSetData>(this.itemSetMap.values());
		} else {
			return new ArrayList<ItemSetData>();
		}
	}

	public void addItemGroupData(String key, ItemGroupData itemGroupData) {
		this.itemGroupMap.put(key, itemGroupData);
	}

	public ItemGroupData getItemGroupData(String itemId) {
		for (ItemGroupData itemGroupData : this.itemGroupMap.values()) {
			if (itemGroupData.isMember(itemId)) {
				return itemGroupData;
			}
		}
		return null;
	}

	public List<ItemGroupData> getItemGroupDataList() {
		if (this.itemGroupMap.size() > 0) {
			return new ArrayList<ItemGroupData>(this.itemGroupMap.values());
		} else {
			return new ArrayList<ItemGroupData>();
		}
	}

	

}
