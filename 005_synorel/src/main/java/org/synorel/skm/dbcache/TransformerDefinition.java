package org.synorel.skm.dbcache;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

/***
 * Implements: Transformer Interface
 *  
 * Functional Overview: provides access to the transformer for the scoring event.
 *
 */
public interface TransformerDefinition {
    
    // gets the transformer for the scoring event for the given empId23. 
    public String transformId23(String empId23) 
    throws SKM90DataFormatException, SKM90DataNotFoundException;

    /**
     * Compares the given 23-character component id with this definition's id.
     */
    public boolean isComponentIdEqual(String componentId23);

    public String getEventTriggerId();

}
