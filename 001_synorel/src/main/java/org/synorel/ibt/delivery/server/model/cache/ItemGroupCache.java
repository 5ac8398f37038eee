package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache of Item Group. This class contains the Item Group data of given package, keyed by the component Id without its version. <br>
 */
public class ItemGroupCache extends CacheableImpl
{
    private final static Logger Log = LoggerFactory.getLogger(ItemGroupCache.class);
    private static final long serialVersionUID = -116976200550341756L;
    private String pkgId;
    private Map<String, ItemGroupData> itemGroupList = new HashMap<String, ItemGroupData>();

    public ItemGroupCache(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier()
    {
        return "ITEM_GROUP";
    }

    @Override
    public boolean isLoaded()
    {
        return !(itemGroupList.isEmpty());
    }

    /**
     * Check if the ItemGroupData that associates with the input Item Group Component Id exists in the cache or not.
     * 
     * @param itemGroupId The Component Id of an Item Group
     * @return True if exist and false if not.
     */
    public boolean isItemGroupDataExist(String itemGroupId)
    {
        // Only 23-character component Ids are looked up. The key is the first 20 characters, so
        // every version of one group shares one entry. Null or any other length gives false.
        if(itemGroupId != null && itemGroupId.length() == 23)
        {
            itemGroupId = itemGroupId.substring(0, 20);//Remove the version increment
            return itemGroupList.get(itemGroupId) != null;
        }
        else
        {
            return false;
        }

    }

    /**
     * Get the ItemGroup that associates with the input Item Group Component Id.
     * 
     * @param itemGroupId The Component Id of an Item Group.
     * @return ItemGroup A copy of the ItemGroup that associates with the input component Id or null if cache of the group doesn't exist.
     */
    public ItemGroupData getItemGroupData(String itemGroupId)
    {
        if(itemGroupId != null && itemGroupId.length() == 23)
        {
            itemGroupId = itemGroupId.substring(0, 20);//Remove the version increment
            ItemGroupData itemgroupData = itemGroupList.get(itemGroupId);
            if(itemgroupData != null)
            {
                try
                {
                    // A copy is returned, so callers can change it without altering the cached
                    // group. A failed copy is logged and rethrown as PackageCacheException.
                    return (ItemGroupData) ReflectionUtil.clone(itemgroupData);
                }
                catch(Exception e)
                {
                    Log.error("ItemGroupData clone error", e);
                    throw new PackageCacheException("ItemGroupCache.getItemGroupData()", e);
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Add an item group to the cache.
     * 
     * @param itemGroupData The item group to be added.
     */
    public void addItemGroupData(ItemGroupData itemGroupData)
    {
        // A group whose component Id is not 23 characters long is dropped without notice. A later
        // version of the same group replaces the earlier one.
        if(itemGroupData.getCompId() != null && itemGroupData.getCompId().length() == 23)
        {
            String itemGroupId = itemGroupData.getCompId().substring(0, 20);
            itemGroupList.put(itemGroupId, itemGroupData);
        }
    }

    /**
     * This is the live map, keyed by the 20-character Id. Changes made through it change the
     * cache.
     */
    public Map<String, ItemGroupData> getItemGroupDataList()
    {
        return itemGroupList;
    }

    /**
     * Entries already cached are kept. The given keys are stored as they are, so they must already
     * be in the 20-character form for the getters to find them.
     */
    public void setItemGroupDataList(Map<String, ItemGroupData> dataList)
    {
        if(dataList != null)
        {
            for(String id : dataList.keySet())
            {
                if(itemGroupList.get(id) == null)
                {
                    itemGroupList.put(id, dataList.get(id));
                }
            }
        }
    }

}
