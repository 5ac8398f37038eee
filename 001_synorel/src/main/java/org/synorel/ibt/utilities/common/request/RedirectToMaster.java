/*
 * Serializable request carrying one master URL string, set at construction and returned unchanged
 * by getMasterURL.
 */
package org.synorel.ibt.utilities.common.request;

public class RedirectToMaster extends RequestBase {
    private static final long serialVersionUID = 6002751890831184373L;
    private String masterURL;

    public RedirectToMaster(String masterURL) {
        this.masterURL = masterURL;
    }

    public String getMasterURL() {
        return masterURL;
    }

}
