/*
 * Serializable request naming an instance, a cache type and a package id, all fixed at
 * construction. It implements both the remote and the package request interfaces, so code that
 * handles either one can read its remote URL or its package id.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;
import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetPackage extends RequestBase implements RemoteRequestIF, PackageRequestIF {
    private static final long serialVersionUID = 4831460755157354379L;
    private String instance;
    private String cacheType;
    private String pkgId;
    /**
     * Null until setRemoteURL is called; getRemoteURL returns it as it is.
     */
    private URLData remoteURL;

    public GetPackage(String instance, String cacheType, String pkgId) {
        this.instance = instance;
        this.cacheType = cacheType;
        this.pkgId = pkgId;
    }

    public String getInstance() {
        return instance;
    }

    public String getCacheType() {
        return cacheType;
    }

    @Override
    public String getPkgId() {
        return pkgId;
    }

    @Override
    public URLData getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(URLData remoteURL) {
        this.remoteURL = remoteURL;
    }

}
