package org.synorel.ibt.delivery.admin.server.cache;

import java.util.Hashtable;

import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The test center administrators (TCAs) of sites whose administrations come from STN: which site a
 * TCA is certified for, and the TCA's profile. The certifications are read from the TCA tables of
 * the result database; the site a TCA was last certified for is kept, so that the profile can be
 * read for it.
 */
public final class STNCache {

    private static final Logger LOG = LoggerFactory.getLogger(STNCache.class);

    private static final STNCache INSTANCE = new STNCache();

    /** Site a TCA was last certified for, by user name (upper case). */
    private final Hashtable<String, String> siteByUser = new Hashtable<String, String>();

    private STNCache() {
    }

    public static STNCache getInstance() {
        return INSTANCE;
    }

    /**
     * @return the site code the user is certified for as a TCA of the site, or null if the user is not
     */
    public String checkTCARoleCertificationDB(String siteCode, String user) throws DatabaseAccessException {
        String site = ServerUtility.getResult1AccessAdmin().certifySiteAndTca(siteCode, user);
        if (site != null) {
            siteByUser.put(user.toUpperCase(), site);
        }
        LOG.info("STNCache: TCA [{}] of site [{}] certified: {}", user, siteCode, site != null);
        return site;
    }

    /**
     * @return the profile of a TCA, for the site the TCA was certified for
     */
    public TCAProfile getTCAProfileDB(String user) throws DatabaseAccessException {
        return ServerUtility.getResult1AccessAdmin().getTCAProfile(siteByUser.get(user.toUpperCase()), user);
    }
}
