/*
 * Wraps a single package id, fixed at construction, as a serializable request with no other state.
 */
package org.synorel.ibt.utilities.common.request;

public class GetObjectId extends RequestBase {
    private static final long serialVersionUID = 2161627383083195886L;
    private String pkgId;

    public GetObjectId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgId() {
        return pkgId;
    }
}
