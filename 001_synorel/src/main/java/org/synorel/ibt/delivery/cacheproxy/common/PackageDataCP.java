package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;

/**
 * A package the server tells a cache proxy to hold: its id, when it expires, its components and
 * their MD5 checksums, and whether to download it at once or lazily.
 */
public class PackageDataCP implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Download type of a package needed at once. */
    public static final int DOWNLOAD_IMMEDIATE = 0;
    /** Download type of a package that can be downloaded when the proxy is idle. */
    public static final int DOWNLOAD_LAZY = 1;

    private final String id;
    private final Date expiryDate;
    private final List<DependencyData> dependencies;
    private final int downloadType;
    private final Map<String, byte[]> md5Sums;
    /** Size of the package's content file on the server; 0 when the server did not send it. */
    private long contentFileSize;
    private String friendlyName;
    private transient boolean prioritizedForDownloading;

    public PackageDataCP(String id, Date expiryDate, List<DependencyData> dependencies, int downloadType,
            Map<String, byte[]> md5Sums) {
        this.id = id;
        this.expiryDate = expiryDate;
        this.dependencies = dependencies;
        this.downloadType = downloadType;
        this.md5Sums = md5Sums;
    }

    public String getId() {
        return id;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    /** The package's items (dependency data), which the cache proxy loads from the server. */
    public List<DependencyData> getDependencies() {
        return dependencies;
    }

    public int getItemCount() {
        return dependencies == null ? 0 : dependencies.size();
    }

    public Map<String, byte[]> getMd5Sums() {
        return md5Sums;
    }

    /** The server sends no checksums for a package it has not loaded. */
    public boolean isDataAvailableOnServer() {
        return md5Sums != null && !md5Sums.isEmpty();
    }

    public int getDownloadType() {
        return downloadType;
    }

    public boolean isDownloadImmediate() {
        return downloadType == DOWNLOAD_IMMEDIATE;
    }

    public boolean isDownloadLazy() {
        return downloadType == DOWNLOAD_LAZY;
    }

    public long getContentFileSize() {
        return contentFileSize;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isPrioritizedForDownloading() {
        return prioritizedForDownloading;
    }

    public void setPrioritizedForDownloading(boolean prioritizedForDownloading) {
        this.prioritizedForDownloading = prioritizedForDownloading;
    }

    @Override
    public String toString() {
        return "PackageDataCP[id=" + id + ", expiryDate=" + expiryDate + ", items=" + getItemCount()
                + ", downloadType=" + downloadType + ", availableOnServer=" + isDataAvailableOnServer() + "]";
    }
}
