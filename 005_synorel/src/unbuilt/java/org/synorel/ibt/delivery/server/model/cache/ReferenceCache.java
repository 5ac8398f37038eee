package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.state.ReferenceGroup;

/**
 * Holds reference groups by component id; counts as loaded once any group is stored.
 */
public class ReferenceCache extends CacheableImpl {
    private static final long serialVersionUID = -4748513885557879004L;

    private String pkgId;
    // A HashMap mapped component id to ReferenceGroup.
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

    /**
     * Get the ReferenceGroup of the specified Id.
     *
     * @param id The component id.
     * @return the ReferenceGroup.
     */
    public ReferenceGroup getReference(String id) {
        return referenceList.get(id);
    }

    /**
     * Set the reference into the cache list.
     */
    protected synchronized void setReference(String id, ReferenceGroup ref) {
        // The first group stored for an id wins; later calls for the same id and null ids are
        // ignored, and stored ids are never refreshed.
        if ((id == null) || (referenceList.get(id) != null)) return;

        // replace the stale component Id.
        LatestCompIdCache compIdCache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
        // Component ids are rewritten to their latest ids before storage, so lookups return
        // current components.
        for (ReferenceGroup.Content content : ref.getReferenceContent()) {
            content.setComponentId(compIdCache.getLatestCompId(content.getComponentId()));
        }

        referenceList.put(id, ref);
    }

}
