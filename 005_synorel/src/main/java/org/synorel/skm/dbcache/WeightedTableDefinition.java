package org.synorel.skm.dbcache;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

/***
 * Implements: Skeleton for Weight Table Definition Interface
 *  
 * Functional Overview: provides access to the weight table definition
 * for scoring purposes.
 */
public interface WeightedTableDefinition {
    // Returns null if no item exists in a Weighted Table Definition for the given item id.
    public Double getItemWeight(int iTestItemIdentifier) 
        throws SKM90DataNotFoundException, SKM90DataFormatException;

    /**
     * Compares the given 23-character component id with this table's component id.
     */
    public boolean isComponentIdEqual(String componentId23);

    /**
     * Returns the 23-character component id this weight table belongs to.
     */
    public String getComponentId23();
}
