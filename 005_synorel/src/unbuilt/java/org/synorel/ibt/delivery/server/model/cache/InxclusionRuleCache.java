/*
 * Loads inclusion and exclusion rules for one package once, at construction, from the package
 * reader. It groups the rules into lists keyed by each rule's attribute. Callers then fetch the
 * rules for one field, all rules flattened into one list, or a printable summary.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;

public class InxclusionRuleCache extends CacheableImpl {
    private static final long serialVersionUID = -1972511085513249255L;
    private String pkgId;
    /**
     * The key is the rule's attribute exactly as read; the list keeps the reader's order.
     */
    private HashMap<String, List<InxclusionCacheData>> ruleList = new HashMap<String, List<InxclusionCacheData>>();

    public InxclusionRuleCache(String pkgId, PackageReaderIF packageReader) {
        super();
        this.pkgId = pkgId;
        setPackageReader(packageReader);
        
        // The reader must be set first, because getPackageReader supplies the data. A null result
        // leaves the map empty.
        InxclusionCacheData[] temp = getPackageReader().getInxclusionCacheData(pkgId);

        if (temp != null) {
            for (int i = 0; i < temp.length; i++) {
                List<InxclusionCacheData> rules = ruleList.get(temp[i].getAttribute());
                if (rules == null) {
                    rules = new ArrayList<InxclusionCacheData>();
                    ruleList.put(temp[i].getAttribute(),rules);                   
                }
                
                rules.add(temp[i]);
            }
        }
    }

    @Override
    public String getIdentifier() {
        return "INXCLUSION_RULE";
    }

    @Override
    public boolean isLoaded() {
        // Always reports loaded, even with no rules; getStatusMessage tells the two cases apart.
        return true;
    }
    
    @Override
    public String getStatusMessage() {
    	if (ruleList.isEmpty())
    	{
    		return "Loaded/No Data";
    	}
    	else
    	{
    		return "Loaded";
    	}
    }

    /**
     * The field name is upper-cased before lookup, so only rules whose attribute is stored in
     * upper case can match. A null fieldName throws; an unknown field returns null.
     */
    public List<InxclusionCacheData> getRule(String fieldName) {
       return ruleList.get(fieldName.toUpperCase());
    }
    
    /**
     * Builds a new list on each call, in HashMap value order.
     */
    public List<InxclusionCacheData> getAllRule() {
        List<InxclusionCacheData> list = new ArrayList<InxclusionCacheData>();
        for(List<InxclusionCacheData> data : ruleList.values()) {
            list.addAll(data);
        }
        return list;
     }
    public String getPrintText() {
        if(ruleList.keySet().isEmpty()) {
            return "There is no inclusion/exclusion rules defined";
        }
        String printText = "";
        Iterator<String> iter = ruleList.keySet().iterator();
        // Numbering runs across all attributes, starting at 1.
        int cnt =1;
        while(iter.hasNext())  {
            String key = iter.next();
            List<InxclusionCacheData> data = ruleList.get(key);
            for(InxclusionCacheData cacheData:data) {
                printText = printText +
                        "  Rule "+(cnt++)+": Attribute1 - "+cacheData.getAttribute()+"; Attribute2 - "+cacheData.getRule()+"; "+(cacheData.isExclusion()?"Exclude":"Include")+"; "+
                        (cacheData.isAcrossSection()?"Across Section":"Within Section")+"\n";
            }
        }
        
        return printText;
    }

}
