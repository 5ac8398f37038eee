package org.synorel.skm.dbcache;

import org.synorel.skm.exception.SKM90Exception;

//
// Any consumer which needs to access a scoring rule and its filter definitions
// should use this interface.
//
public interface CRScoringRule {

	public String getComponentName();

	public byte[] getScoringRule() throws SKM90Exception;

	/**
	 * One FilterDefinition for each filter attached to the rule.
	 */
	public FilterDefinition[] getFilterDefinitions();
	
}
