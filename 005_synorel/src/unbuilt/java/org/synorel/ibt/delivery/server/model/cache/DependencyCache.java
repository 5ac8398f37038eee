/*
 * Holds one package's dependency records in memory, keyed by component id, and starts empty until
 * callers add them. addDependencyData overwrites an existing id, while setDependencyData keeps the
 * first record for each id. Reads can test whether a record exists, fetch a clone of one record,
 * or return all stored records.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.Collection;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DependencyCache
    extends CacheableImpl {
    private static final Logger logger =
        LoggerFactory.getLogger(DependencyCache.class);
    private static final long serialVersionUID = 7690529483610704017L;
    private String pkgId;

    /**
     * The loaded DependencyData
     */
    private HashMap<String, DependencyData> dependencyDataList =
        new HashMap<String, DependencyData> ();

    public DependencyCache(String pkgId1) {
        this.pkgId = pkgId1;
    }

    public String getIdentifier() {
        return TYPE_DEPENDENCY;
    }

    /**
     * Reports loaded once any record is stored, so a package with no dependency records always
     * reads as not loaded.
     */
    public boolean isLoaded() {
        return ! (dependencyDataList.isEmpty()); //not empty
    }

    public boolean isDependencyDataExist(String inputId) {
        DependencyData dependData = dependencyDataList.get(inputId);
        if (dependData == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Unlike isDependencyDataExist, a missing id is an error here: it is logged at info level and
     * thrown as PackageCacheException. A found record is returned through clone() rather than as
     * the stored object.
     */
    public DependencyData getDependencyData(String inputId) {
        DependencyData dependData = dependencyDataList.get(inputId);
        if (dependData == null) {
            logger.info(
                "The component can't be found: ID = {}", inputId);
            throw new PackageCacheException(
                "DependencyCache.getDependencyData(): The component can't be found, " +
                "ID = " + inputId);
        }
        else {
            //return cloned object.
            DependencyData result = null;
            try {
                result = (DependencyData) dependData.clone();
            }
            catch (CloneNotSupportedException ex) {
                logger.error("DependencyData clone error");
                throw new PackageCacheException("DependencyCache.getDependencyData()", ex);
            }
            return result;
        }
    }

    /**
     * Returns null, not an empty array, when nothing is stored, so callers must check for null.
     */
    public DependencyData[] getAllDependencyData() {
        DependencyData[] result = null;
        Collection<DependencyData> items = dependencyDataList.values();
        if (!items.isEmpty()) { //not empty
            result = new DependencyData[items.size()];
            items.toArray(result);
        }
        return result;
    }

    /**
     * Replaces any record already stored under the same component id.
     */
    public void addDependencyData(DependencyData dependData) {
        dependencyDataList.put(dependData.getCompId(), dependData);
    }

    /**
     * This method is used for preload.
     * @param input org.synorel.ibt.delivery.common.componentdata.DependencyData[]
     */
    public void setDependencyData(DependencyData[] input) {
        // A null input does nothing, and ids already present are skipped. With A stored, an input
        // of a second A and B keeps the original A and adds B; a duplicate within the input keeps
        // its first occurrence.
        if (input != null) {
            for (DependencyData dependData : input) {
                if (dependencyDataList.get(dependData.getCompId()) ==
                    null) {
                    dependencyDataList.put(dependData.getCompId(),
                                           dependData);
                }
            }
        }
    }
}
