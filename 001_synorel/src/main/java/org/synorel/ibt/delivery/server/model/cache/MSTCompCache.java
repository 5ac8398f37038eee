/*
 * Keeps one package's item table data keyed by an AU string, and builds the item list for an
 * administration. It first gathers every assembler unit reachable from the package's test sets and
 * admin codes through the admin cache manager. It then keeps only the cached tables whose
 * accession name matches one of those units, and stamps each item with that unit's measure and
 * type. Entries arrive either one at a time or by replacing the whole map.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AssemblerUnit;
import org.synorel.mst.cache.AssemblerUnitGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MSTCompCache extends CacheableImpl
{
    private final static Logger Log = LoggerFactory.getLogger(MSTCompCache.class);
    private static final long serialVersionUID = -8303790135664436349L;
    private String pkgId;
    private Map<String, ItemTableData> mstCompMap = new HashMap<String, ItemTableData>();

    public MSTCompCache(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier()
    {
        return "MST COMPONENT";
    }

    @Override
    public boolean isLoaded()
    {
        return !(mstCompMap.isEmpty());
    }

    public void addMSTComponent(String au, ItemTableData itbData)
    {
        // A repeated key replaces the earlier table.
        mstCompMap.put(au, itbData);
    }

    public Map<String, ItemTableData> getMSTComponent()
    {
        return mstCompMap;
    }

    public void setMSTComponent(Map<String, ItemTableData> mstLookup)
    {
        // Swaps in the given map as the backing store rather than merging it, so the caller's map
        // becomes the cache's map. A null argument makes later lookups fail.
        mstCompMap = mstLookup;
    }

    public ItemTableData getItemTableData(String au)
    {
        return mstCompMap.get(au);
    }

    public List<String> getAUList()
    {
        return new ArrayList<String>(mstCompMap.keySet());
    }

    public List<ItemData> getItemList(PackageAdminData pkgAdminData)
    {
        //retrieve all AU from pkgAdminData
        Map<String, AssemblerUnit> auMap = new HashMap<String, AssemblerUnit>();
        // Every test set and admin code pair is visited, and each control definition's groups are
        // flattened into one map keyed by AU Id. If several pairs share an AU Id, the last one
        // visited wins.
        for(String testSetId : pkgAdminData.getTestSetIdList(false))
        {
            for(String adminCode : pkgAdminData.getAdminCodeList())
            {
                AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId, adminCode);
                Map<String, AssemblerUnitGroup> augMap = acd.getAUGList();
                for(AssemblerUnitGroup aug : augMap.values())
                {
                    for(AssemblerUnit au : aug.getAUList())
                    {
                        auMap.put(au.getAUId(), au);
                    }
                }
            }
        }
        //create item list and filter them through auMap
        Map<String, ItemData> map = new HashMap<String, ItemData>();
        for(String itbId : mstCompMap.keySet())
        {
            // A table is included only when its accession name equals an AU Id gathered above.
            // Tables with no matching unit are skipped entirely.
            String accId = ServerUtility.getAccessionName(itbId);
            AssemblerUnit au = auMap.get(accId);
            if(au != null)
            {
                ItemTableData itbData = mstCompMap.get(itbId);
                for(CompDataBase data : itbData.getCompList())
                {
                    // Each component is cast to ItemData, so every table's component list must
                    // hold only items. The measure and type are set on the objects returned by
                    // getCompList.
                    ItemData itemData = (ItemData) data;
                    itemData.setTestMeasure(au.getMeasure());
                    itemData.setTestMeasureType(au.getType());
                    // Keying by component Id merges duplicates across tables, and the last one
                    // seen is kept. The returned list therefore has no repeated Ids, in map
                    // iteration order.
                    map.put(itemData.getCompId(), itemData);
                }
            }
        }
        return new ArrayList<ItemData>(map.values());
    }
}
