/*
 * Holds reference groups for one package, keyed by component id, and reports itself loaded once
 * any group is stored. setReference keeps only the first group stored for an id. Before storing,
 * it rewrites each content's component id in the given data to the latest id from the package's
 * LatestCompIdCache.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.state.ReferenceGroup;

public class ReferenceCache extends CacheableImpl {
	private static final long serialVersionUID = -4748513885557879004L;
	private String pkgId;
	private HashMap<String, ReferenceGroup> referenceList = new HashMap<String, ReferenceGroup>();

	public ReferenceCache(String pkgId) {
		this.pkgId = pkgId;
	}
	
	@Override
	public String getIdentifier() {
		return "REFERENCE";
	}

	@Override
	public boolean isLoaded() {
		return !referenceList.isEmpty();
	}

	public ReferenceGroup getReference(String compId) {
		return referenceList.get(compId);
	}

	protected synchronized void setReference(String compId, ReferenceGroup data) {
		if (compId != null && referenceList.get(compId) == null) {
			LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
			
			ReferenceGroup.Content[] contentList = data.getReferenceContent();
			for (ReferenceGroup.Content content : contentList) {
				content.setComponentId(cache.getLatestCompId(content.getComponentId()));
			}
			
			referenceList.put(compId, data);
		}
	}

}
