package org.synorel.ibt.utilities.common.request;

/**
 * Request for a single prebuilt object, addressed by package id, object id and instance name.
 */
public class GetPrebuiltObject extends RequestBase {

    private String pkgId;
    private int objectId;
    private String instance;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 6881650586441955286L;

    /**
     * Creates a new GetPrebuiltObject instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     * @param objectId - the unique identifier of the test object
     * @param instance - the instance name in which the query will be performed
     */
    public GetPrebuiltObject(String pkgId, int objectId, String instance) {
        this.pkgId = pkgId;
        // The object id is a primitive int, so it can never be null. Any int, including zero or a
        // negative value, is accepted unchanged.
        this.objectId = objectId;
        this.instance = instance;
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

    /**
     * Returns the instance name in which the query will be performed.
     * 
     * @return instance
     */
    public String getInstanceName() {
        return instance;
    }

}
