/*
 * Holds one package's dependency records in a map keyed by component id, under the fixed cache
 * identifier DEPENDENCY. addDependencyData replaces an earlier record with the same id, while
 * setDependencyData keeps the existing one. Single lookups return a clone and throw
 * PackageCacheException when the id is absent.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.Collection;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DependencyCache extends CacheableImpl {
    private final static Logger Log = LoggerFactory.getLogger(DependencyCache.class);
    private static final long serialVersionUID = 7690529483610704017L;

    private String pkgId;
    /**
     * An empty map counts as not loaded, so isLoaded becomes true once one record is stored.
     */
    private HashMap<String, DependencyData> dependencyDataList = new HashMap<>();

    public DependencyCache(String pkgId) {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier() {
        return "DEPENDENCY";
    }

    @Override
    public boolean isLoaded() {
        return !dependencyDataList.isEmpty();
    }

    /**
     * Check if the dependency data list contains the given component id
     *
     * @param compId component id
     * @return true - exists, false- not exists
     */
    public boolean isDependencyDataExist(String compId) {
        return dependencyDataList.get(compId) != null;
    }

    public DependencyData getDependencyData(String compId) {
        DependencyData data = dependencyDataList.get(compId);
        if (data == null) {
            Log.info("The component can't be found: ID = {}", compId);
            throw new PackageCacheException("DependencyCache.getDependencyData(): The component can't be found, ID = " + compId);
        } else {
            try {
                // Returns the clone rather than the stored instance; a CloneNotSupportedException
                // is wrapped in PackageCacheException.
                return (DependencyData) data.clone();
            } catch (CloneNotSupportedException e) {
                Log.error("DependencyData clone error");
                throw new PackageCacheException("DependencyCache.getDependencyData()", e);
            }
        }
    }

    public DependencyData[] getAllDependencyData() {
        DependencyData[] dataList = null;
        Collection<DependencyData> collection = dependencyDataList.values();
        // An empty cache yields null, not a zero-length array, so callers must check for null.
        if (!collection.isEmpty()) {
            dataList = new DependencyData[collection.size()];
            collection.toArray(dataList);
        }
        return dataList;
    }

    public void addDependencyData(DependencyData dependencyData) {
        // check if a component belongs to multiple AUs, eg. an item belongs to multiple sections
        DependencyData data = dependencyDataList.get(dependencyData.getCompId());
        if (data != null && !data.getAuId().equals(dependencyData.getAuId())) {
            Log.info("Found item belong to multiple AUs. item = {}, au = {}, {}", dependencyData.getCompId(), data.getAuId(),
                    dependencyData.getAuId());
        }
        dependencyDataList.put(dependencyData.getCompId(), dependencyData);
    }

    public void setDependencyData(DependencyData[] dpList) {
        if (dpList != null) {
            for (DependencyData dpData : dpList) {
                // Keeps the first record seen, so an id already stored, or repeated later in
                // dpList, is skipped; a null array changes nothing.
                if (dependencyDataList.get(dpData.getCompId()) == null) {
                    dependencyDataList.put(dpData.getCompId(), dpData);
                }
            }
        }
    }
}
