/*
 * Stores item-group data for one package under the first 20 characters of a 23-character component
 * id. Ids of any other length are ignored or yield nothing. Callers that read through
 * getItemGroupData receive a copy made with ReflectionUtil.clone.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemGroupCache extends CacheableImpl {
    private static final Logger logger = LoggerFactory.getLogger(ItemGroupCache.class);
    private static final long serialVersionUID = -116976200550341756L;
    private String pkgId;
    /**
     * Keys are 20-character prefixes, so two 23-character ids that differ only in their last three
     * characters share one entry.
     */
    private Map<String, ItemGroupData> itemGroupList = new HashMap<String, ItemGroupData>();

    public ItemGroupCache(String pkgId) {
        super();
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier() {
        return "ITEM_GROUP";
    }

    @Override
    public boolean isLoaded() {
        return !itemGroupList.isEmpty();
    }

    public boolean isItemGroupDataExist(String compId) {
        // The lookup ignores the last three characters, so "…XYZ" and "…000" with the same
        // 20-character prefix both match.
        if (compId == null || compId.length() != 23) {
            return false;
        }
        String tempCompId = compId.substring(0, 20);
        ItemGroupData itemGroupData = itemGroupList.get(tempCompId);

        return itemGroupData != null;
    }

    public ItemGroupData getItemGroupData(String compId) {
        if (compId == null || compId.length() != 23) {
            return null;
        }
        String tempCompId = compId.substring(0, 20);
        ItemGroupData itemGroupData = itemGroupList.get(tempCompId);

        if (itemGroupData != null) {
            try {
                // A clone failure is logged and rethrown as PackageCacheException rather than
                // returning the stored object.
                return (ItemGroupData) ReflectionUtil.clone(itemGroupData);
            } catch (Exception e) {
                logger.error("ItemGroupData clone error", e);
                throw new PackageCacheException("ItemGroupCache.getItemGroupData()", e);
            }
        } else {
            return null;
        }
    }

    public void addItemGroupData(ItemGroupData itemGroupData) {
        if (itemGroupData.getCompId() == null
                || itemGroupData.getCompId().length() != 23) {
            return;
        }
        String tempCompId = itemGroupData.getCompId().substring(0, 20);

        // Unlike the bulk setter, this overwrites an existing entry with the same prefix.
        itemGroupList.put(tempCompId, itemGroupData);
    }

    /**
     * Returns the live internal map, keyed by 20-character prefixes.
     */
    public Map<String, ItemGroupData> getItemGroupDataList() {
        return itemGroupList;
    }

    /**
     * Adds only keys not already present, and uses keys as given without trimming to 20
     * characters.
     */
    public void setItemGroupDataList(Map<String, ItemGroupData> itemGroupDataList) {
        if (itemGroupDataList != null) {
            Iterator<String> iterator = itemGroupDataList.keySet().iterator();
            String key;

            while (iterator.hasNext()) {
                key = iterator.next();

                if (itemGroupList.get(key) == null) {
                    itemGroupList.put(key, itemGroupDataList.get(key));
                }
            }
        }
    }
}
