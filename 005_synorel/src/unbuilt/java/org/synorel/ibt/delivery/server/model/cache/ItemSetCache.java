/*
 * Caches item-set data for one package under full component ids. The single-id getter returns a
 * copy made by ReflectionUtil.clone, while the map getter exposes the stored objects directly.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemSetCache extends CacheableImpl {
    private static final Logger logger = LoggerFactory.getLogger(ItemSetCache.class);
    private static final long serialVersionUID = -5448703178385290320L;
    private String pkgId;
    private Map<String, ItemSetData> itemSetMap = new HashMap<String, ItemSetData>();

    public ItemSetCache(String pkgId) {
        super();
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier() {
        return "ITEM_SET";
    }

    @Override
    public boolean isLoaded() {
        return !itemSetMap.isEmpty();
    }

    /**
     * Unlike getItemSetCacheData, a null compId is passed to the HashMap lookup and simply returns
     * false.
     */
    public boolean isItemSetCacheDataExist(String compId) {
        ItemSetData data = itemSetMap.get(compId);

        return data != null;
    }

    public ItemSetData getItemSetCacheData(String compId) {
        if (compId == null) {
            return null;
        }
        ItemSetData data = itemSetMap.get(compId);

        if (data != null) {
            try {
                // A clone failure is logged and rethrown as PackageCacheException.
                return (ItemSetData) ReflectionUtil.clone(data);
            } catch (Exception e) {
                logger.error("ItemSetData clone error", e);
                throw new PackageCacheException("ItemSetCache.getItemSetCacheData()", e);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the live internal map, not copies.
     */
    public Map<String, ItemSetData> getItemSetCacheData() {
        return itemSetMap;
    }

    /**
     * Ignores null ids or values and replaces any existing entry.
     */
    public void setItemSetCacheData(String compId, ItemSetData val) {
        if (compId != null && val != null) {
            itemSetMap.put(compId, val);
        }
    }

    /**
     * Merges, keeping entries already present.
     */
    public void setItemSetCacheData(Map<String, ItemSetData> map) {
        if (map != null) {
            Iterator<String> iterator = map.keySet().iterator();
            String key;

            while (iterator.hasNext()) {
                key = iterator.next();

                if (itemSetMap.get(key) == null) {
                    itemSetMap.put(key, map.get(key));
                }
            }
        }
    }
}
