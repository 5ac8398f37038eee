package org.synorel.ibt.cacheserver.common;

import java.io.Serializable;
import java.util.UUID;

/**
 * Parameters of a package's content cache, stored in the component table beside the components:
 * the package checksum and iSet version the cache was built with, the test component, the item
 * count and an id of this build of the content.
 */
public class ContentParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String packageChecksum;
    private String iSetVersion;
    private String testCompId;
    private int itemCount;
    private UUID contentId;
    private boolean useAUEncryption;

    public String getPackageChecksum() {
        return packageChecksum;
    }

    public void setPackageChecksum(String packageChecksum) {
        this.packageChecksum = packageChecksum;
    }

    public String getISetVersion() {
        return iSetVersion;
    }

    public void setISetVersion(String iSetVersion) {
        this.iSetVersion = iSetVersion;
    }

    public String getTestCompId() {
        return testCompId;
    }

    public void setTestCompId(String testCompId) {
        this.testCompId = testCompId;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setContentId(UUID contentId) {
        this.contentId = contentId;
    }

    public void setUseAUEncryption(boolean useAUEncryption) {
        this.useAUEncryption = useAUEncryption;
    }

    @Override
    public String toString() {
        return "packageChecksum=" + packageChecksum + "\niSetVersion=" + iSetVersion + "\ntestCompId=" + testCompId
                + "\nitemCount=" + itemCount + "\ncontentId=" + contentId + "\nuseAUEncryption=" + useAUEncryption;
    }
}
