/*
 * Serializable request carrying one package id, set at construction and never changed afterwards.
 */
package org.synorel.ibt.utilities.common.request;

public class GetResultProcessStatus extends RequestBase {
    private static final long serialVersionUID = -6948759901373675879L;
    private String pkgId;

    public GetResultProcessStatus(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgId() {
        return pkgId;
    }
}
