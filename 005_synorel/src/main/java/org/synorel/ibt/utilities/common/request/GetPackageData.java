package org.synorel.ibt.utilities.common.request;

/**
 * Request for the data of one package within a named instance. Both values are stored exactly as
 * given, and nothing here checks them for null or empty.
 */
public class GetPackageData extends RequestBase {

    private String pkgId;
    private String instance;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -1612712114993096440L;

    /**
     * Creates a new GetPackageData instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     * @param instance - the instance name in which the query will be performed
     */
    public GetPackageData(String pkgId, String instance) {
        // The instance has no setter, so it is fixed once the request is built.
        this.pkgId = pkgId;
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
     * Returns the instance name in which the request will be performed.
     * 
     * @return instance
     */
    public String getInstanceName() {
        return instance;
    }

}
