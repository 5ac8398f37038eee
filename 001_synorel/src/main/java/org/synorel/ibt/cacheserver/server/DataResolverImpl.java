package org.synorel.ibt.cacheserver.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.synorel.businessdata.component.IBTComponentAccess;
import org.synorel.ibt.delivery.server.model.cache.LatestCompIdCache;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.isetviewer.ibt.ComponentID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the files an item refers to (its media and other children) while the cache server
 * builds the item: a file name becomes the child's component id (the item's id with the file's
 * type and sequence, version 000 turned into the package's latest version), whose bytes come from
 * the shared byte cache or else from the package database.
 */
public class DataResolverImpl implements DataResolver {

    private static final Logger Log = LoggerFactory.getLogger(DataResolverImpl.class);

    private final String pkgId;
    private final String compId;
    private final IBTComponentAccess dbAccess;
    private final Map<String, byte[]> cache;
    private final LatestCompIdCache compIdCache;
    private int dbAccessNum;
    private int cacheAccessNum;

    public DataResolverImpl(String pkgId, String compId, IBTComponentAccess dbAccess, Map<String, byte[]> cache,
            LatestCompIdCache compIdCache) {
        this.pkgId = pkgId;
        this.compId = compId;
        this.dbAccess = dbAccess;
        this.cache = cache;
        this.compIdCache = compIdCache;
    }

    @Override
    public InputStream getData(String fileName) {
        try {
            ComponentID childId = new ComponentID(compId);
            if (!childId.setCompFileName(fileName)) {
                Log.info("No component type for file {} of {}", fileName, compId);
            }
            childId.setVersion(0);
            String id = compIdCache == null ? childId.getID() : compIdCache.getLatestCompId(childId.getID());
            byte[] data = cache.get(id);
            if (data == null) {
                data = dbAccess.getComponentValue(pkgId, id);
                if (data != null) {
                    cache.put(id, data);
                }
                dbAccessNum++;
            } else {
                cacheAccessNum++;
            }
            if (data == null) {
                Log.info("Component {} of package {} (file {}) not found", id, pkgId, fileName);
                return null;
            }
            return new ByteArrayInputStream(data);
        } catch (Exception e) {
            Log.error("Cannot resolve {} for {}.{}", fileName, pkgId, compId, e);
            return null;
        }
    }

    /** @return number of files this resolver read from the database */
    public int getDbAccessNum() {
        return dbAccessNum;
    }

    /** @return number of files this resolver found in the shared cache */
    public int getCacheAccessNum() {
        return cacheAccessNum;
    }
}
