/*
 * Serializable request pairing a site code with a property name, both fixed at construction and
 * returned by plain getters. Either may be null, because the constructor checks nothing.
 */
package org.synorel.ibt.utilities.common.request;

public class GetPropertyOverrideData extends RequestBase {
    private static final long serialVersionUID = 4778452757684603510L;
    private String siteCode;
    private String propertyName;

    public GetPropertyOverrideData(String siteCode, String propertyName) {
        this.siteCode = siteCode;
        this.propertyName = propertyName;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
