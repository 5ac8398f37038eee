package org.synorel.skm.dbcache;

import org.synorel.skm.exception.SKM90Exception;

//
// Any consumer which needs to access data from a CAT blob should use this interface
// to get access to the information in this blob.
//

public interface CATBlob {

	public String getCatBlobComponentName();

	public boolean isComponentIdEqual(String componentId);

	public AISAlgorithmStaticData getStaticData() throws SKM90Exception;

	/**
	 * Callers that change the returned state should work on a getCopy result so other sessions
	 * keep the original.
	 */
	public AISAlgorithmStateData getInitialStateData() throws SKM90Exception;

}
