/*
 * Keeps a package's component bytes in memory by component id, but only when no content file
 * exists for the package. That check is made once, in the constructor, through CacheDataManager.
 * The map is transient, so it is left out when the cache is serialized.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component cache class.
 */
public class ComponentCache extends CacheableImpl
{
    private static final long serialVersionUID = 6675286056198751298L;
    private final static Logger Log = LoggerFactory.getLogger(ComponentCache.class);

    private String pkgId;
    private boolean isContentFileExist;
    private transient Map<String, byte[]> compMap = new HashMap<>();

    public ComponentCache(String pkgId)
    {
        this.pkgId = pkgId;
        this.isContentFileExist = CacheDataManager.getInstance().getContentFileForRead(pkgId) != null;
        Log.info("ComponentCache(): isContentFileExist = {}, package = {}", isContentFileExist, pkgId);
    }

    /**
     * Reset the cache
     */
    public void resetComponentMap()
    {
        // Replaces the map rather than clearing it, so a map already returned by getComponents
        // keeps its entries.
        this.compMap = new HashMap<>();
        Log.info("ComponentCache(): cache is reset, package = {}", pkgId);
    }

    public Map<String, byte[]> getComponents()
    {
        // Returns the live map, so changes made by callers affect the cache.
        return compMap;
    }

    /**
     * Add the component if the content file is not exist.
     * 
     * @param compId
     * @param data
     */
    public void addComponent(String compId, byte[] data)
    {
        // When a content file exists, adds are silently dropped, so the map stays empty and the
        // cache reports not loaded.
        if (!this.isContentFileExist)
        {
            this.compMap.put(compId, data);
        }
    }

    @Override
    public String getIdentifier()
    {
        return Cacheable.TYPE_COMPONENT;
    }

    @Override
    public boolean isLoaded()
    {
        // Unlike the other caches here, loaded means at least one component is stored.
        return !compMap.isEmpty();
    }

    @Override
    public String getStatusMessage()
    {
        if (compMap.isEmpty())
        {
            return "Loaded/No Data";
        }

        return "Loaded";
    }

}
