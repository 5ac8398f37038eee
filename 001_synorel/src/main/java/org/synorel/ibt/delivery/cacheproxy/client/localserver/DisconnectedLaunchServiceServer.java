package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.LocalServerManager;
import org.synorel.ibt.delivery.cacheproxy.client.STNLoginBas;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData.DLAdaParameter;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.RegData;
import org.synorel.util.io.FileUtil;

/**
 * The cache proxy's local server end of DisconnectedLaunchService: the disconnected launcher of a
 * test station (the client's password screen, the image capture launcher) logs in with the cache
 * proxy's password (its access override password), and gets the cache proxy's roster to launch a
 * candidate from, or to take the candidate's photo.
 */
public class DisconnectedLaunchServiceServer extends CFServiceServerBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(DisconnectedLaunchServiceServer.class);

    private static final String STATUS_FILE_NAME = "status.txt";

    private boolean loggedIn;

    public Boolean login(String password) {
        loggedIn = password != null && password.equals(CacheProxyConfiguration.getAOPassword());
        LOGGER.info("Disconnected launcher login: {}", loggedIn ? "accepted" : "refused");
        return loggedIn;
    }

    /** The appointments of the cache proxy's roster and those launched on it. */
    public DisconnectedLaunchCandData[] getRoster() throws DisconnectedLaunchException {
        checkLogin();
        try {
            return toCandData(Arrays.asList(new Result1AccessRegistrationLocalServer().findRegistrations(null)));
        } catch (Exception e) {
            throw new DisconnectedLaunchException("Failed to read the roster: " + e, e);
        }
    }

    public DisconnectedLaunchCandData[] getLaunchedCandidates() throws DisconnectedLaunchException {
        checkLogin();
        return toCandData(new Result1AccessRegistrationLocalServer().getLaunchedCandidates().values());
    }

    /** The packages the cache proxy has. */
    public String[] cachedList() throws DisconnectedLaunchException {
        checkLogin();
        List<String> pkgIds = new ArrayList<String>();
        for (PackageAdminData pad : CacheManager.getInstance().getLoadedPackages()) {
            pkgIds.add(pad.getPkgId());
        }
        return pkgIds.toArray(new String[pkgIds.size()]);
    }

    /** Keeps the photo the image capture launcher took of a candidate. */
    public Boolean postCandidateImage(String regSysId, String candId, byte[] image) throws DisconnectedLaunchException {
        checkLogin();
        try {
            new Result1AccessRegistrationLocalServer().savePhoto(candId, regSysId, image);
            return Boolean.TRUE;
        } catch (Exception e) {
            throw new DisconnectedLaunchException("Failed to save the photo of " + regSysId + "-" + candId + ": " + e, e);
        }
    }

    /** The disconnected password of the site from the cache proxy's BAS (password server). */
    public String[] getPasswordAkamai(String username, String password, String siteCode) throws Exception {
        CacheProxy cp = CacheProxy.getInstance();
        return STNLoginBas.getPasswordBas(username, password, siteCode, cp.getBasURL(),
                Integer.parseInt(cp.getBasTimeout()), true);
    }

    private void checkLogin() throws DisconnectedLaunchException {
        if (!loggedIn) {
            throw new DisconnectedLaunchException("Not logged in");
        }
    }

    private static DisconnectedLaunchCandData[] toCandData(Collection<CompleteRegistrationData> registrations) {
        List<DisconnectedLaunchCandData> roster = new ArrayList<DisconnectedLaunchCandData>();
        for (CompleteRegistrationData registration : registrations) {
            RegData regData = registration.getRegData();
            String firstName = regData.getTestTakerName() == null ? null : regData.getTestTakerName().getFirstName();
            String lastName = regData.getTestTakerName() == null ? null : regData.getTestTakerName().getLastName();
            DLAdaParameter[] ada = null;
            if (regData.getAdaParameters() != null) {
                ada = new DLAdaParameter[regData.getAdaParameters().length];
                for (int i = 0; i < ada.length; i++) {
                    RegData.ADAParameter p = regData.getAdaParameters()[i];
                    ada[i] = new DLAdaParameter(p.getCode(), p.getDescription(), p.getTimeMultiplier());
                }
            }
            roster.add(new DisconnectedLaunchCandData(regData.getAppointmentId(), regData.getRegistrationSystemId(),
                    firstName, lastName, regData.getTestPackageCode(),
                    regData.getTestPackageCode() != null && CacheManager.getInstance().getLoadedPackage(regData.getTestPackageCode()) != null,
                    readStatusCode(regData.getRegistrationSystemId(), regData.getAppointmentId()),
                    regData.getTestCenter() == null ? null : regData.getTestCenter().getTestCenterCode(), registration.getDateOfBirthString(),
                    regData.getAdministrationId(), regData.getAdminDate() == null ? null : regData.getAdminDate().getTime(),
                    null, ada));
        }
        LOGGER.info("Disconnected launcher roster: {} appointments", roster.size());
        return roster.toArray(new DisconnectedLaunchCandData[roster.size()]);
    }

    /** The candidate's status as the client last wrote it in the candidate directory; 0 if none. */
    private static int readStatusCode(String regSysId, String apptId) {
        File statusFile = new File(LocalServerManager.getCandDir(regSysId, apptId), STATUS_FILE_NAME);
        try {
            return statusFile.exists() ? Integer.parseInt(FileUtil.readAllToString(statusFile).trim()) : 0;
        } catch (Exception e) {
            LOGGER.warn("Cannot read {}", statusFile, e);
            return 0;
        }
    }
}
