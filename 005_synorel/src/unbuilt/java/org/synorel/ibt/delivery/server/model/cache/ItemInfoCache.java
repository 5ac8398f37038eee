/*
 * Keeps item information for one package in a map keyed by the string callers supply. Entries are
 * added one at a time, which updates the load timestamp, or merged in bulk without replacing
 * existing keys.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;

public class ItemInfoCache extends CacheableImpl {
    private static final long serialVersionUID = 36311136995567617L;
    private String pkgId;
    private Map<String, ItemInfoCacheData> itemInfoList = new HashMap<String, ItemInfoCacheData>();

    public ItemInfoCache(String pkgId) {
        super();
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier() {
        return "ITEM_INFO";
    }

    @Override
    public boolean isLoaded() {
        // Reports not loaded until at least one entry exists, although getStatusMessage always
        // says "Loaded".
        return !itemInfoList.isEmpty();
    }

    @Override
    public String getStatusMessage() {
        return "Loaded";
    }

    public ItemInfoCacheData getItemInfoCacheData(String compId) {
        if (compId == null) {
            return null;
        }
        return itemInfoList.get(compId);
    }

    /**
     * Null keys or values are ignored. A repeated key replaces its entry, and each add refreshes
     * the load timestamp.
     */
    public void addItemInfoCacheData(String key, ItemInfoCacheData infoCache) {
        if (key != null && infoCache != null) {
            itemInfoList.put(key, infoCache);
            setLoadTimestamp(System.currentTimeMillis());
        }
    }

    public Map<String, ItemInfoCacheData> getItemInfoCacheDataList() {
        return itemInfoList;
    }

    /**
     * The merge keeps existing entries and does not touch the load timestamp.
     */
    public void setItemInfoCacheDataList(Map<String, ItemInfoCacheData> itemInfoCacheDataList) {
        if (itemInfoCacheDataList != null) {
            Iterator<String> iterator = itemInfoCacheDataList.keySet().iterator();
            String key;

            while (iterator.hasNext()) {
                key = iterator.next();

                if (itemInfoList.get(key) == null) {
                    itemInfoList.put(key, itemInfoCacheDataList.get(key));
                }
            }
        }
    }
}
