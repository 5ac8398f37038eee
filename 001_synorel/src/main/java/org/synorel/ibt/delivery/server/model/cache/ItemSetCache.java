package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the ItemSet data of the package, keyed by component Id.
 */
public class ItemSetCache extends CacheableImpl
{
    private final static Logger Log = LoggerFactory.getLogger(ItemSetCache.class);
    private static final long serialVersionUID = -5448703178385290320L;
    private String pkgId;
    /**
     * Keys are full component Ids with the version included.
     */
    private Map<String, ItemSetData> itemSetMap = new HashMap<String, ItemSetData>();

    public ItemSetCache(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier()
    {
        return "ITEM_SET";
    }

    @Override
    public boolean isLoaded()
    {
        return !(itemSetMap.isEmpty());
    }

    /**
     * Check if the ItemSetCacheData that associates with the input Item Set Component Id exists in the cache or not.
     * 
     * @param itemSetCompId The Component Id of an Item Set
     * @return True if exist and false if not.
     */
    public boolean isItemSetCacheDataExist(String itemSetCompId)
    {
        // A null or unknown Id gives false, because null Ids and null data are never stored.
        return itemSetMap.get(itemSetCompId) != null;
    }

    /**
     * Get the ItemSetCacheData that associates with the input Item Set Component Id.
     * 
     * @param itemSetCompId The Component Id of an Item Set.
     * @return A copy of the ItemSetCacheData that associates with the input id or null if the data doesn't exist.
     */
    public ItemSetData getItemSetCacheData(String itemSetCompId)
    {
        if(itemSetCompId == null)
        {
            return null;
        }
        else
        {
            ItemSetData itemSetData = itemSetMap.get(itemSetCompId);
            if(itemSetData != null)
            {
                try
                {
                    // A copy is returned, so callers cannot alter the cached set. A failed copy is
                    // logged and rethrown as PackageCacheException.
                    return (ItemSetData) ReflectionUtil.clone(itemSetData);
                }
                catch(Exception e)
                {
                    Log.error("ItemSetData clone error", e);
                    throw new PackageCacheException("ItemSetCache.getItemSetCacheData()", e);
                }
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Get the Map of ItemSetCacheData.
     * 
     * @return The Map of the ItemSetCacheData.
     */
    public Map<String, ItemSetData> getItemSetCacheData()
    {
        // The live map is returned. Changes made through it change the cache.
        return itemSetMap;
    }

    /**
     * Add an Item Set to cache.
     * 
     * @param itemSetCompId The Component Id of the given Item Set.
     * 
     * @param itemSetData The Item Set to be added to cache.
     */
    public void setItemSetCacheData(String itemSetCompId, ItemSetData itemSetData)
    {
        // A null Id or null data is ignored. Otherwise any existing entry for the same Id is
        // replaced.
        if(itemSetCompId == null || itemSetData == null)
        {
            return;
        }
        itemSetMap.put(itemSetCompId, itemSetData);
    }

    /**
     * Load a list of Item Set data into cache. Entries already cached are kept.
     * 
     * @param itemSetData The Map of Item Set Data.
     */
    public void setItemSetCacheData(Map<String, ItemSetData> itemSetData)
    {
        if(itemSetData == null)
        {
            return;
        }
        // Only Ids not yet cached are added, so data loaded first wins over later loads.
        for(String id : itemSetData.keySet())
        {
            if(itemSetMap.get(id) == null)
            {
                itemSetMap.put(id, itemSetData.get(id));
            }
        }
    }
}
