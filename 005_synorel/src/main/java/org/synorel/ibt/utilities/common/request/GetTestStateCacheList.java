package org.synorel.ibt.utilities.common.request;

/**
 * Request for the test state cache list of one object within a package.
 */
public class GetTestStateCacheList extends RequestBase {

    private String pkgId;
    private int objectId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -1261408416077262819L;

    /**
     * Creates a new GetTestStateCacheList instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     * @param objectId - the unique identifier of the test object
     */
    public GetTestStateCacheList(String pkgId, int objectId) {
        this.pkgId = pkgId;
        // The object id is a primitive int, so it can never be null. Any value is accepted
        // unchanged.
        this.objectId = objectId;
    }

    /**
     * Returns the original identifier of the package being queried.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Returns the test object id.
     * 
     * @return object id
     */
    public int getObjectId() {
        return objectId;
    }
}
