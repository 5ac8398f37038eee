package org.synorel.ibt.delivery.common;

/**
 * Looks up the attributes of a test site by its site code, from the site code prefixes of the
 * program details loaded by the server.
 */
public final class SitePropertiesUtil {

    private SitePropertiesUtil() {
    }

    /**
     * @return the attributes of the longest prefix of the site code; those of Prometric sites
     *         when none matches; null for a null site code
     */
    public static SiteAttributes getSiteAttributes(String siteCode) {
        return org.synorel.ibt.delivery.server.utility.SitePropertiesUtil.getSiteTypeAttributes(siteCode);
    }
}
