/*
 * Loads a draft package into the database and the in-memory cache, first pulling its MST data from
 * IBIS through MSTLoader when asked. One shared instance keeps a list of package ids being loaded.
 * loadPackage adds the id under that list's lock, refuses a second concurrent load of the same id,
 * and removes the id again in its finally block. After the optional MST step the package rows are
 * rewritten in a fixed order: package list entry, package mapping, load data, admin list entry and
 * key password. Last, the cache entry is reloaded from the stored admin data.
 */
package org.synorel.ibt.internal.services.ibis.draftpkg;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPackageLoadData;
import org.synorel.ibt.delivery.server.common.paramdata.TestPkgList;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.internal.services.ibis.draftpkg.mst.MSTLoader;
import org.synorel.ibt.registration.PackageMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftPackageLoadService {

    private static final Logger LOG = LoggerFactory.getLogger(DraftPackageLoadService.class);
    /**
     * Ids of packages whose load is running. The list is also the lock that guards it, so the
     * check-and-add and the removal each happen atomically.
     */
    private List<String> packagesInProgress = new ArrayList<String>();
    private static DraftPackageLoadService instance = null;
    private Result1AccessUtilitiesIF dbAccess = ServerUtility.getResult1AccessUtilities();

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards. The
     * in-progress list only catches duplicate loads that go through this instance.
     */
    public static DraftPackageLoadService getInstance() {
        if (instance == null) {
            instance = new DraftPackageLoadService();
        }
        return instance;
    }

    /**
     * Throws if the same id is already loading, and rethrows any failure after logging it. envType
     * is passed to MSTLoader as its prodIbis flag.
     */
    public void loadPackage(String pkgId, boolean mstRequired,
            String statusUrl, String mstUrl, String adminCode,
            boolean envType) throws Exception {
        // Set only once this call owns the id in packagesInProgress, so a call rejected as a
        // duplicate does not remove the running call's marker in finally.
        boolean markedInProgress = false;
        try {
            // Read before deletePkgData runs, so the key password captured is the one stored by
            // any earlier load of this package.
            String prevKeyPasswd = dbAccess.getKeyPassword(pkgId);
            MSTLoader util = new MSTLoader();

            synchronized (packagesInProgress) {
                if (isPackageLoadingInProgress(pkgId)) {
                    throw new Exception("Draft package loading is already in progress");
                }
                packagesInProgress.add(pkgId);
                markedInProgress = true;
            }
            if (mstRequired) {
                LOG.info("MST data load is needed for the package:{}", pkgId);
                boolean isCompositePkg = ServerUtility.getPackageReader().isCompositePackage(pkgId);
                LOG.info("Is Composite Package:{},{}", pkgId, isCompositePkg);
                List<String> tssComponentList = ServerUtility.getPackageReader().getTestSetIdList(pkgId, isCompositePkg);
                LOG.info("Package:{},TestComponentList", pkgId, tssComponentList.size());
                LOG.info("Package:{}:Loading MST data", pkgId);
                // Runs before the package rows are written, because the admin window length that
                // the loader measures (getAcdDiffTime) sets the expiry date further down.
                util.loadMstData(mstUrl, pkgId, tssComponentList, adminCode, envType);
            }
            //Insert into TEST PKG LST entry
            dbAccess.deletePkgData(pkgId);
            LOG.info("Begin insert entry into the TEST_PKG_LST:{}", pkgId);
            TestPkgList pkgList = new TestPkgList(pkgId, "INFO", "IGNORE");
            pkgList.setPkgTypeCode("DRAFT");
            dbAccess.insertTestList(pkgList);
            LOG.info("Successfully inserted into TEST_PKG_LST:{}", pkgId);
            Calendar load = Calendar.getInstance();
            Calendar exp = Calendar.getInstance();
            int expDays = ServerProperties.getDraftPkgExpDays();
            // Calendar.add with DAY_OF_WEEK moves the date by whole days. With expDays of 7, the
            // mapping expires exactly one week from now, to the millisecond.
            exp.add(Calendar.DAY_OF_WEEK, expDays);
            //Insert draft package mapping

            PackageMapping mapping = new PackageMapping(pkgId, pkgId, load.getTimeInMillis(), exp.getTimeInMillis());
            mapping.setConditionCode("STD");
            dbAccess.insertPackageMapping(mapping);

            Timestamp loadDate = new Timestamp(load.getTimeInMillis());
            // The load date is cut back to the start of its day and is used as the load, start and
            // effective date of the admin rows.
            loadDate = TestPackageAdminData.convertTimestampToStartOfDay(loadDate);

            Calendar expAdmin = Calendar.getInstance();
            Timestamp expDate = null;
            // Without MST data, expiry is now plus expDays, cut to the start of that day. With MST
            // data, expiry is the load date plus the admin window that MSTLoader measured, so a
            // ten-day start-to-end window gives an expiry ten days after midnight of the load day.
            if (!mstRequired) {
                expAdmin.add(Calendar.DAY_OF_WEEK, expDays);
                expDate = new Timestamp(expAdmin.getTimeInMillis());
                expDate = TestPackageAdminData.convertTimestampToStartOfDay(expDate);
            } else {
                expDate = new Timestamp(loadDate.getTime() + util.getAcdDiffTime());
            }
            //Insert package load data
            TestPackageLoadData testPackageLoadData = new TestPackageLoadData(loadDate, pkgId,
                    loadDate, expDate, 2, "N", "M3", 999, 0, mstRequired, null, 96);
            dbAccess.insertTestPackageAdmin(testPackageLoadData);
            //Insert admin list entry
            TestPackageAdminData admData = new TestPackageAdminData(pkgId, loadDate, 0L, loadDate, expDate, adminCode, "N");
            dbAccess.insertAdmList(admData);
            // Re-reads the admin data for the package. If it has no non-blank key password, the
            // previous one is reused or a new one is generated, and the key is written both to
            // this object and to the database.
            PackageAdminData pad = ServerProperties.getPackageAdminData(pkgId, 0);
            if (pad.getKeyPassword() == null || pad.getKeyPassword().trim().isEmpty()) {
                String key = null;
                if (prevKeyPasswd != null && !prevKeyPasswd.trim().equals("")) {
                    LOG.info("Draft Pkg:Previous keypasasoword not null, updating DB with previous key");
                    key = prevKeyPasswd;
                } else {
                    LOG.info("Draft Pkg:Previous keypasasoword null, generating new one");
                    key = ServerProperties.generateKeyPassword(21, 40);
                }
                pad.setKeyPassword(key);
                ServerUtility.getResult1AccessUtilities().updateKeyPassword(pkgId, pad.getLoadDate(), key);
            }
            // Unloads first so that the cache is rebuilt from the admin data just written rather
            // than from an earlier copy.
            CacheLoader.getInstance().unloadPackage(pkgId);
            CacheLoader.getInstance().loadPackage(pad, true);
        } catch (Exception e) {
            LOG.error("Draft package loading error for package:" + pkgId, e);
            throw e;
        } finally {
            if (markedInProgress) {
                synchronized (packagesInProgress) {
                    packagesInProgress.remove(pkgId);
                }
            }
        }
    }

    /**
     * The lookup holds the list's monitor, and loadPackage can still call it from inside its own
     * synchronized block because Java monitors are reentrant. The id is trimmed before the lookup.
     */
    public boolean isPackageLoadingInProgress(String pkgId) {
        synchronized (packagesInProgress) {
            if (packagesInProgress.contains(pkgId.trim())) {
                return true;
            }
        }
        return false;
    }
}
