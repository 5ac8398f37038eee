/*
 * Holds, for one package, MST item tables keyed by a caller-chosen string and item data keyed by
 * component id, both in plain HashMaps with no locking. The cache counts as loaded once at least
 * one table has been added; item data has no effect on that.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;

public class MSTCompCache extends CacheableImpl
{

	private static final long serialVersionUID = -8303790135664436349L;

	private String                   pkgId;

	private Map<String, ItemTableData> mstCompList;

	private Map<String, ItemData>     itemDataList;

	public MSTCompCache(String pkgId)
	{
		mstCompList = new HashMap<String, ItemTableData>();
		itemDataList = new HashMap<String, ItemData>();
		this.pkgId = pkgId;

	}

	@Override
	public String getIdentifier()
	{
		return "MST COMPONENT";
	}

	@Override
	public boolean isLoaded()
	{
		return !(mstCompList.isEmpty());
	}

	public void addMSTComponent(String key, ItemTableData itemTableData)
	{
		mstCompList.put(key, itemTableData);
	}

	public Map<String, ItemTableData> getMSTComponent()
	{
		return mstCompList;
	}

	public void setMSTComponent(Map<String, ItemTableData> mstCompList)
	{
		// Replaces the table map wholesale; passing null makes isLoaded and every table lookup
		// throw NullPointerException.
		this.mstCompList = mstCompList;
	}

	public ItemTableData getItemTableData(String mstId)
	{

		return mstCompList.get(mstId);
	}

	public void addItemData(ItemData itemData)
	{
		// Keeps the first ItemData stored for a component id and ignores later ones with the same
		// id, whereas addMSTComponent replaces an existing entry.
		if (itemDataList.get(itemData.getCompId()) == null)
			itemDataList.put(itemData.getCompId(), itemData);
	}

	public ItemData getItemData(String itemId)
	{
		return itemDataList.get(itemId);
	}

	public int getTotalItemDataSize()
	{
		return itemDataList.size();
	}

}
