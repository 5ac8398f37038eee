/*
 * Holds item info data for one package in a map keyed by item component Id. Callers add entries
 * one at a time, and each add refreshes the load timestamp. The cache reports loaded only after
 * its first entry, even though the status message is always "Loaded".
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;

/**
 * An ItemInfo cache class.
 */
public class ItemInfoCache extends CacheableImpl
{

    private static final long serialVersionUID = 36311136995567617L;
    private String pkgId;
    private Map<String, ItemInfoCacheData> itemInfoList = new HashMap<String, ItemInfoCacheData>();

    public ItemInfoCache(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier()
    {
        return "ITEM_INFO";
    }

    @Override
    public boolean isLoaded()
    {
        return !(itemInfoList.isEmpty());
    }

    @Override
    public String getStatusMessage()
    {
        return "Loaded";
    }

    public ItemInfoCacheData getItemInfoCacheData(String itemCompId)
    {
        if(itemCompId == null)
        {
            return null;
        }
        else
        {
            return itemInfoList.get(itemCompId);
        }
    }

    public void addItemInfoCacheData(String itemCompId, ItemInfoCacheData itemInfoData)
    {
        // A null Id or null data is ignored. An existing Id is overwritten, and the timestamp is
        // updated on every accepted add.
        if(itemCompId == null || itemInfoData == null)
        {
            return;
        }
        itemInfoList.put(itemCompId, itemInfoData);
        setLoadTimestamp(System.currentTimeMillis());
    }

    public Map<String, ItemInfoCacheData> getItemInfoCacheDataList()
    {
        // Returns the live map, so changes made by the caller affect the cache.
        return itemInfoList;
    }
}
