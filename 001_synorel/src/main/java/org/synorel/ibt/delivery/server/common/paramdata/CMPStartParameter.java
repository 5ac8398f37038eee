/*
 * Carries the start-up inputs for a package across serialization: the package ID, fixed when the
 * object is built, plus admin data, item scoring/blocking data and a PIN version code that callers
 * attach afterwards through setters.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScoringBlocking;

public class CMPStartParameter implements Serializable {
    private static final long serialVersionUID = 3984180305709496939L;
    private String pkgId;
    private PackageAdminData pkgAdminData;
    private ItemScoringBlocking itemScoreBlockingData;
    private String pinVersionCode;

    /**
     * pkgId has no setter, so it stays as given here; the other three fields stay null until their
     * setters are called.
     */
    public CMPStartParameter(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgId() {
        return pkgId;
    }

    public PackageAdminData getPkgAdminData() {
        return pkgAdminData;
    }

    public void setPkgAdminData(PackageAdminData pkgAdminData) {
        this.pkgAdminData = pkgAdminData;
    }

    public ItemScoringBlocking getItemScoreBlockingData() {
        return itemScoreBlockingData;
    }

    public void setItemScoreBlockingData(ItemScoringBlocking itemScoreBlockingData) {
        this.itemScoreBlockingData = itemScoreBlockingData;
    }

    public String getPinVersionCode() {
        return pinVersionCode;
    }

    public void setPinVersionCode(String pinVersionCode) {
        this.pinVersionCode = pinVersionCode;
    }

}
