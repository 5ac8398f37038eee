/*
 * Caches the inclusion and exclusion rules of one package, read once through the package reader
 * when the object is built and grouped by each rule's attribute. Because loading happens only in
 * the constructor, the cache counts as loaded right away, and the status message tells an empty
 * rule set apart from a filled one. Lookups return the stored lists by attribute. The flat list
 * and the printable summary both walk every group.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;

/**
 * This class contains cache data of Inclusion or Exclusion rules.
 */
public class InxclusionRuleCache extends CacheableImpl
{
    private static final long serialVersionUID = -1972511085513249255L;
    private String pkgId;
    /**
     * Maps each attribute to its rules in the order the reader returned them. Rules that share an
     * attribute go into the same list.
     */
    private HashMap<String, List<InxclusionCacheData>> ruleList = new HashMap<String, List<InxclusionCacheData>>();

    public InxclusionRuleCache(String pkgId, PackageReaderIF packageReader)
    {
        this.pkgId = pkgId;
        setPackageReader(packageReader);
        List<InxclusionCacheData> list = getPackageReader().getInxclusionCacheData(pkgId);
        for(InxclusionCacheData data : list)
        {
            // The first rule for an attribute creates its list. Later rules with that attribute
            // are appended to it.
            List<InxclusionCacheData> dataList = ruleList.get(data.getAttribute());
            if(dataList == null)
            {
                dataList = new ArrayList<InxclusionCacheData>();
                ruleList.put(data.getAttribute(), dataList);
            }
            dataList.add(data);
        }
    }

    @Override
    public String getIdentifier()
    {
        return "INXCLUSION_RULE";
    }

    @Override
    public boolean isLoaded()
    {
        return true;
    }

    @Override
    public String getStatusMessage()
    {
        if(ruleList.isEmpty())
        {
            return "Loaded/No Data";
        }
        else
        {
            return "Loaded";
        }
    }

    public List<InxclusionCacheData> getRule(String attribute)
    {
        // The argument is upper-cased before the lookup, so only keys stored in upper case can
        // match. An unknown attribute returns null, and a hit returns the stored list itself.
        return ruleList.get(attribute.toUpperCase());
    }

    public List<InxclusionCacheData> getAllRule()
    {
        // Builds a new list on each call. Groups follow the map's iteration order, and each group
        // keeps its own order.
        List<InxclusionCacheData> list = new ArrayList<InxclusionCacheData>();
        for(List<InxclusionCacheData> data : ruleList.values())
        {
            list.addAll(data);
        }
        return list;
    }

    public String getPrintText()
    {
        if(ruleList.keySet().isEmpty())
        {
            return "There is no inclusion/exclusion rules defined";
        }
        String printText = "";
        // The rule number keeps counting across all attribute groups, so the first line reads "
        // Rule 1: Attribute1 - X; Attribute2 - Y; Exclude; ..." and numbering continues into the
        // next group.
        int count = 1;
        for(String key : ruleList.keySet())
        {
            List<InxclusionCacheData> list = ruleList.get(key);
            for(InxclusionCacheData data : list)
            {
                printText = printText + "  Rule " + count++ + ": " + "Attribute1 - " + data.getAttribute() + "; ";
                printText = printText + "Attribute2 - " + data.getRule() + "; ";
                printText = printText + (data.isExclusion() ? "Exclude" : "Include") + "; ";
                printText = printText + (data.isAcrossSection() ? "Across Section" : "Within Section\n");
            }
        }
        return printText;
    }

}
