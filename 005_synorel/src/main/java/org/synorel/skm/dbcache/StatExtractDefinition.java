package org.synorel.skm.dbcache;

import org.synorel.skm.exception.SKM90Exception;

/**
 * Source of a component's stat extract definition in serialized byte form.
 */
public interface StatExtractDefinition 
{
    
    
    /**
     * Create byte array representing the stat extract definition
     *
     *
     */

	public byte[] getStatExtractDefinition() throws SKM90Exception ;
	public String getComponentName(); 

}
