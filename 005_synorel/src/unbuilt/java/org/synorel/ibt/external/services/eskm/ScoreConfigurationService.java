package org.synorel.ibt.external.services.eskm;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.ESKMCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.utilities.common.request.GetAllLoadedPackages;
import org.synorel.ibt.utilities.common.request.GetDeliverableForm;
import org.synorel.ibt.utilities.common.request.UpdateScoreConfig;
import org.synorel.ibt.utilities.server.cfhandlers.GetAllLoadedPackagesCFHandler;
import org.synorel.ibt.ws.data.ScoreConfigUpdateType;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Score Configuration Deployment supporting class for Delivery Manager. This
 * will support a new SOAP operation setScoreConfig acceptingn request as a
 * string representing XML data
 */
@WebService
public class ScoreConfigurationService
{
    private static final Logger log = LoggerFactory.getLogger(ScoreConfigurationService.class);

    @Resource
    private WebServiceContext webServiceContext;

    /**
     * Service Entry for setting score configuration data on iBT side. This
     * method is resilient to any exceptions --> method does not throw
     * RemoteException normally, but instead InvalidServiceRequest
     * DatabaseErrorResp are used
     * 
     * @param requestXml
     *            request in XML
     * @return resposne xml
     * @throws RemoteException
     *             service remote exception - will not normally be thrown
     */
    @WebMethod
    public String setScoreConfig(@WebParam(name = "requestXML") String requestXml)
            throws RemoteException
    {
        // Declared outside the try so the admin check and the processing block below can use the
        // parsed request.
        ScoreConfigUpdateType updateRequest = null;
        // This stays 0 when the request carries no cfgData. The emptiness check is done only after
        // the ignore check, so an ignored posting with no data still gets a success response.
        int cfgDataSize = 0;
        try
        {
            // Any parse failure, or a request without a score config update node, lands in the
            // catch below and is reported as a data validation error carrying the exception
            // message.
            updateRequest = IbtWSHelpers.getIBTRootNode(requestXml).getScoreConfigUpdateRequest();
            HttpServletRequest servletRequest =
                    (HttpServletRequest) webServiceContext.getMessageContext().get(
                            MessageContext.SERVLET_REQUEST);
            String remoteAddr = servletRequest.getRemoteAddr();
            if (updateRequest.getCfgData() != null)
            {
                cfgDataSize = updateRequest.getCfgData().length;
            }
            log
                    .info(
                            "Score Configuration posting arrived from client '{}'\n\t "
                                    + "Pgm/Tst:'{}/{}'\n\tPackage:'{}'\n\t Admin:'{}'\n\tVersion:'{}'\n\t"
                                    + "cfgData zipped size:{}",
                            new Object[] {remoteAddr, updateRequest.getProgramCode(), updateRequest.getTestCode(),
                                    updateRequest.getPackageCode(), updateRequest.getAdminCode(),
                                    updateRequest.getCfgVersion(), cfgDataSize});
            // Lengths must match exactly: 3 for program and test code, 23 for package code. A null
            // code fails the same way as a wrong length.
            if (!hasLength(updateRequest.getProgramCode(), 3))
            {
                log.error("Failure due to invalid program code");
                return IbtWSHelpers.createDataValidationErrorResp("Invalid Program Code");
            }
            if (!hasLength(updateRequest.getTestCode(), 3))
            {
                log.error("Failure due to invalid test code");
                return IbtWSHelpers.createDataValidationErrorResp("Invalid Test Code");
            }
            if (!hasLength(updateRequest.getPackageCode(), 23))
            {
                log.error("Failure due to invalid package code");
                return IbtWSHelpers.createDataValidationErrorResp("Invalid Package Code");
            }
        }
        catch (Exception e)
        {
            // Errors here are returned as a validation response rather than thrown, so the caller
            // always receives a response document.
            log.error("Exception", e);
            return IbtWSHelpers.createDataValidationErrorResp(e.getMessage());
        }
        // ScoreConfigUpdate for an unknown, inactive or ended admin is
        // ignored.
        if (isAdminPostingIgnored(updateRequest.getPackageCode(), updateRequest.getAdminCode()))
        {
            log.error("ScoreConfigUpdate posting is ignored");
            return IbtWSHelpers.createSuccessResp();
        }
        // At this point, saved XML data can be parsed.
        try
        {

            // Checked after the ignore decision, so missing data is reported only for admins that
            // would otherwise be processed.
            if (cfgDataSize <= 0)
            {
                log.error("No ScoreConfig data supplied.");
                return IbtWSHelpers.createDataValidationErrorResp("No ScoreConfig data supplied.");
            }
            // Check if package and its admin already exist in iBT
            PackageAdminData pkgAdminData =
                    ServerUtility.getPackageAdminData(updateRequest.getPackageCode());
            if (pkgAdminData == null)
            {
                log.error("Package does not exist - package = {}", updateRequest.getPackageCode());
                return IbtWSHelpers.createDataValidationErrorResp("Package does not exist in iBT");
            }
            AdminData adminData = pkgAdminData.getAdminData(updateRequest.getAdminCode());
            if (adminData == null)
            {
                log.error("Admin does not exist - package = {}, admin = {}", updateRequest
                        .getPackageCode(), updateRequest.getAdminCode());
                return IbtWSHelpers.createDataValidationErrorResp("Admin does not exist in iBT");
            }

            ScoreConfigData scoreConfigData = new ScoreConfigData();
            ScoreConfig scoreConfig =
                    ScoreConfigDataService.createScoreConfig(updateRequest.getCfgData());

            FieldScoringTestInfo testInfo = scoreConfig.getTestInfo();
            // The version declared in the request must equal the scoring version inside the
            // unzipped config. A mismatch is rejected before anything is stored.
            if (!testInfo.getScoringVersion().equals(updateRequest.getCfgVersion()))
            {
                log.error("Score versions do not match:{} != {}", updateRequest.getCfgVersion(),
                        testInfo.getScoringVersion());
                return IbtWSHelpers.createDataValidationErrorResp("Invalid Score Version");
            }

            boolean formsMatch = true;
            // Form coverage is verified only for "Legacy" package structures. Other structures
            // always count as matching.
            if (pkgAdminData.getPkgStructure().equals("Legacy"))
            {
                List<String> deliverableForms =
                        fetchDeliverableForms(updateRequest.getPackageCode(), updateRequest.getAdminCode());
                if (deliverableForms != null)
                {
                    // Every deliverable form must appear among the config's subforms. Extra
                    // subforms in the config are allowed. For example, deliverable {A,B} against
                    // subforms {A,B,C} matches, but {A,D} does not.
                    Set<String> forms = new HashSet<String>(testInfo.getSubForms());
                    for (String key : deliverableForms)
                    {
                        if (!forms.contains(key))
                        {
                            log.info("ScoreConfig does not contain the form: {}", key);
                            log.info("ScoreConfig supplied forms: {}", testInfo.getSubForms());
                            log.info("iBT deliverable forms: {}", deliverableForms);
                            formsMatch = false;
                            break;
                        }
                    }
                }
                else
                {
                    // When the forms cannot be fetched, the check is skipped and formsMatch stays
                    // true, so the config is still treated as matching.
                    log
                            .error(
                                    "Can't retrieve the form from master, unable to verify the forms from eSKM {}. Package = {}, admin = {}",
                                    new Object[] {testInfo.getSubForms(), updateRequest.getPackageCode(),
                                            updateRequest.getAdminCode()});
                }
            }
            String version = testInfo.getScoringVersion();

            // populate several ScoreConfigData fields, regardless of cache
            // option to facilitate easy insertion into database.
            scoreConfigData.setAdminCode(updateRequest.getAdminCode());
            scoreConfigData.setAdminStartDate(adminData.getAdjAdminStartDate());
            scoreConfigData.setAdminEndDate(adminData.getAdjAdminEndDate());
            scoreConfigData.setAdminLoadDate(adminData.getAdminLoadDate());
            scoreConfigData.setAdminExpDate(adminData.getAdminExpDate());
            scoreConfigData.setAdminCreateTime(adminData.getCreateTime());
            scoreConfigData.setScoreConfig(scoreConfig);
            // Stamped with the time this posting was processed, not a time taken from the request.
            scoreConfigData.setCreateTimestamp(new Timestamp(System.currentTimeMillis()));
            // The cache is updated only when the forms match and the cache option is LOCAL or
            // MASTER. In every other case the config goes straight to the database and no
            // notification is sent.
            if (formsMatch
                    && (ServerProperties.getCacheOption().equals("LOCAL") || ServerProperties
                            .getCacheOption().equals("MASTER")))
            {
                // With LOCAL and no cache for the package, the config is inserted into the
                // database before the notification is sent.
                ESKMCache cache = CacheManager.getInstance().getESKMCache(updateRequest.getPackageCode());
                // cache = null --> package and admin do not exist on this node
                if (cache != null)
                {
                    // Check if this admin has been loaded on this node.
                    AdminData aData = CacheManager.getInstance().getLoadedPackage(updateRequest.getPackageCode())
                            .getAdminData(updateRequest.getAdminCode());
                    // Only an admin already loaded on this node is updated in cache. Otherwise the
                    // row is written to the database so it is picked up when the admin loads.
                    if (aData != null)
                    {
                        // admin is loaded. Update cache
                        cache.loadScoreConfig(updateRequest.getAdminCode(), version, scoreConfigData);
                    }
                    else
                    {
                        // admin is not loaded --> insert scoreConfigData
                        // directly into database
                        ServerUtility.getResult1AccessUtilities().insertSKMSCoreConfig(
                                updateRequest.getPackageCode(), ServerUtility.getSystemVersionId(), version,
                                scoreConfigData);

                        log.info(
                                "eSKM UPDATE: Admin {} is not loaded. ScoreConfig {} is inserted into database.",
                                updateRequest.getAdminCode(), version);
                    }
                }
                else
                {
                    // package not preloaded
                    if (ServerProperties.getCacheOption().equals("MASTER"))
                    {
                        // try pushing an update...but upon failure insert
                        // into database
                        try
                        {
                            // Failure statuses from the remote node are handled inside the push
                            // itself. Only exceptions reach the catch below, which falls back to a
                            // database insert here.
                            pushScoreConfigUpdate(updateRequest, scoreConfigData);
                        }
                        catch (Exception e)
                        {
                            log.error("eSKM UPDATE", e);
                            // Push remote update failed. Insert score config data to database
                            // through master.
                            ServerUtility.getResult1AccessUtilities().insertSKMSCoreConfig(
                                    updateRequest.getPackageCode(), ServerUtility.getSystemVersionId(),
                                    version, scoreConfigData);
                            log.info("eSKM UPDATE: ScoreConfig {} is inserted into database.", version);
                        }
                    }
                    else
                    {
                        // Insert scoreConfigData directly into database
                        ServerUtility.getResult1AccessUtilities().insertSKMSCoreConfig(
                                updateRequest.getPackageCode(), ServerUtility.getSystemVersionId(),
                                version, scoreConfigData);
                        log.info("eSKM UPDATE: ScoreConfig {} is inserted into database.", version);
                    }
                }
                // Score config successfully handled, send notification
                IbtWSHelpers.sendScoreConfigUpdateNotification(webServiceContext.getMessageContext(),
                        updateRequest, "Score Config Data Submission ...");
            }
            else
            {
                // Insert scoreConfigData directly into database
                ServerUtility.getResult1AccessUtilities().insertSKMSCoreConfig(updateRequest.getPackageCode(),
                        ServerUtility.getSystemVersionId(), version, scoreConfigData);
                log.info("eSKM UPDATE: ScoreConfig {} is inserted into database.", version);
            }
        }
        catch (DatabaseAccessException dae)
        {
            // any database write failure --> return database error and log
            log.error("Database Exception:", dae);
            // Any DatabaseAccessException thrown from the cache load, the push fallback or a
            // direct insert ends here.
            return IbtWSHelpers.createDatabaseErrorResp();
        }
        catch (Exception e)
        {
            log.error("Exception:", e);
            return IbtWSHelpers.createDataValidationErrorResp(e.getMessage());
        }
        // Reached for both stored configs and those handled only through cache or push.
        return IbtWSHelpers.createSuccessResp();
    }

    /*
     * -------------------- Update the score config cache on the remote server
     * that has the package loaded --------------------
     */
    private void pushScoreConfigUpdate(ScoreConfigUpdateType updateRequest, ScoreConfigData scoreConfigData)
    {
        // The list of loaded packages is asked from the master, so the node actually holding the
        // package can be found.
        GetAllLoadedPackages request = new GetAllLoadedPackages();
        GetAllLoadedPackagesCFHandler handler = new GetAllLoadedPackagesCFHandler(request);

        // A null list means no information is available, and the config is inserted into the
        // database below. A non-null list that lacks the package also leads to the insert below.
        List<PackageAdminData> loadedPackages = handler.processRequest();
        if (loadedPackages != null)
        {
            // loop through each loaded package to find the node holding it
            for (PackageAdminData p : loadedPackages)
            {
                // Post a score config to the server that has the updated admin.
                if (p.getPkgId().equals(updateRequest.getPackageCode()))
                {
                    // The request's cfgVersion is sent as the version, not the one taken from the
                    // parsed config. The two were checked equal earlier.
                    UpdateScoreConfig uReq =
                            new UpdateScoreConfig(p.getPkgId(), updateRequest.getAdminCode(), updateRequest
                                    .getCfgVersion(), scoreConfigData);
                    uReq.setRemoteURL(p.getURL());
                    // Send update synchronously
                    String status = (String) ServerUtility.sendRequestCFSession(uReq);
                    // Any status other than "SUCCESS" makes the master insert the config into the
                    // database instead.
                    if (status.equals("SUCCESS"))
                    {
                        log.info("eSKM Update: Updating ScoreConfig is sent to {}; status = {}", p.getURL(),
                                status);
                    }
                    else
                    {
                        log.info("eSKM Update: Updating ScoreConfig is failed on {}; status = {}", p
                                .getURL(), status);
                        // Updating on remote failed. Insert to database through master
                        ServerUtility.getResult1AccessUtilities().insertSKMSCoreConfig(
                                updateRequest.getPackageCode(), ServerUtility.getSystemVersionId(),
                                String.valueOf(updateRequest.getCfgVersion()), scoreConfigData);

                        log.info("eSKM UPDATE: ScoreConfig is inserted into database. {}",
                                scoreConfigData.getScoreConfigDataLog());
                    }
                    // No further processing is needed, return directly.
                    return;
                }
            } // end for loop
            // No node has the package loaded; fall through to the database insert below.
        }
        // No node holds the package or no loaded package list is available from master. Insert
        // score config to database through master.
        ServerUtility.getResult1AccessUtilities().insertSKMSCoreConfig(updateRequest.getPackageCode(),
                ServerUtility.getSystemVersionId(), String.valueOf(updateRequest.getCfgVersion()),
                scoreConfigData);

        log.info("eSKM UPDATE: ScoreConfig is inserted into database. {}", scoreConfigData
                .getScoreConfigDataLog());
    }

    /**
     * fetch the deliverable forms
     * 
     * @param packageCode
     *            package code
     * @param adminCode
     *            admin code
     * @return list of forms
     */
    private List<String> fetchDeliverableForms(String packageCode, String adminCode)
    {
        // Stays null when no node has the package loaded or the loaded list is unavailable. The
        // caller treats null as "cannot verify".
        List<String> deliverableForms = null;
        // Check if master server has the package already loaded
        if (CacheManager.getInstance().getLoadedPackage(packageCode) != null)
        {
            deliverableForms =
                    ServerUtility.getCacheAccess().getDeliverableForm(packageCode, adminCode);
        }
        else
        {
            GetAllLoadedPackages request = new GetAllLoadedPackages();
            GetAllLoadedPackagesCFHandler handler = new GetAllLoadedPackagesCFHandler(request);
            List<PackageAdminData> loadedPackages = handler.processRequest();
            if (loadedPackages != null)
            {
                // loop through each loaded package to find the node holding it
                for (PackageAdminData p : loadedPackages)
                {
                    // Get deliverable forms from the package that has been
                    // loaded
                    if (p.getPkgId().equals(packageCode))
                    {
                        GetDeliverableForm df = new GetDeliverableForm(packageCode, adminCode);
                        df.setRemoteURL(p.getURL());
                        // Send request synchronously
                        deliverableForms = (List<String>) ServerUtility.sendRequestCFSession(df);
                        break;
                    }
                }
            }
        }
        return deliverableForms;
    }

    /**
     * Returns true (ignore) unless the package is in the preload list and the admin is active and
     * has not ended.
     */
    private boolean isAdminPostingIgnored(String packageCode, String adminCode)
    {
        // The default is to ignore, so an empty list, an unknown package or an unknown admin all
        // lead to an ignored posting.
        boolean isIgnored = true;
        List<PackageAdminData> loadedPackages =
                ServerProperties.getPreloadPackage("ALL", false, false, false);
        if (loadedPackages.size() > 0)
        {

            // Sorted by load date in ascending order. If a package id appears more than once, the
            // earliest loaded entry is the one checked, because the loop stops at the first match.
            Collections.sort(loadedPackages, new Comparator()
            {
                public int compareLoadDates(PackageAdminData p1, PackageAdminData p2)
                {
                    // The dates are compared as long values. Two packages with equal load dates
                    // compare as 0 and keep their relative order, since Collections.sort is
                    // stable.
                    return new Long(p1.getLoadDate()).compareTo(p2.getLoadDate());
                }

                @Override
                public int compare(Object p1, Object p2)
                {
                    return compareLoadDates((PackageAdminData) p1, (PackageAdminData) p2);
                }
            });
            // the posting is accepted only for an active admin that has not ended
            long currentDate = System.currentTimeMillis();
            for (PackageAdminData p : loadedPackages)
            {
                if (p.getPkgId().equals(packageCode))
                {
                    AdminData admin = p.getAdminData(adminCode);
                    // The adjusted end date is inclusive. A posting in the same millisecond as the
                    // end date is still accepted.
                    if (admin != null && admin.isActive() && currentDate <= admin.getAdjAdminEndDate())
                    {
                        isIgnored = false;
                    }
                    // The loop stops at the first matching package whether or not its admin
                    // qualifies, so later entries with the same id are never consulted.
                    break;
                }
            }
            if (isIgnored)
            {
                log
                        .info("ScoreConfig update is posted for a ended admin, non-active admin or invalid admin");
            }
        }
        else
        {
            log.info("Package [{}] is not specified! ScoreConfig update is ignored", packageCode);
        }
        return isIgnored;
    }

    /**
     * Check string for non empty value and length
     */
    private boolean hasLength(String theString, int length)
    {
        // The length must match exactly, not reach a minimum. A null string returns false.
        boolean hasLength = false;
        if (theString != null && theString.length() == length)
        {
            hasLength = true;
        }
        return hasLength;
    }
}
