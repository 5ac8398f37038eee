/*
 * Serves the local-server side of a cache proxy connection: authenticated remote calls hand out
 * package cache data, rosters, registration data, property sets, private strings and package keys,
 * and accept uploaded media, files and collector payloads into the upload base directory.
 * Heartbeat packets carrying LSStatusMessages are unpacked and each event is dispatched by its
 * class. Status, launch-mode, directory, result-processing and station-log events are handled on
 * the heartbeat thread, while alerts, check-ins and candidate status events are appended to
 * pendingEvents and sent outward by a single post thread. pendingEvents is shared between those
 * threads and guarded by its own lock, which also covers starting the post thread. Directories
 * handed out by registerContext, recorded by directory-update events and later reconciled by
 * process events all resolve against the same upload base directory.
 */
package org.synorel.ibt.delivery.localserver.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepResponse;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricRequest;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricResponse;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.localserver.model.S3PresignedUrlInfo;
import org.synorel.ibt.delivery.server.auth.GetPinForSiteUserResponse;
import org.synorel.ibt.delivery.server.auth.UserPinEntry;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.rest.data.PackageTokenRequest;
import org.synorel.ibt2.common.rs.dto.GetPinForSiteUserRequest;
import org.synorel.ibt2.tcm.dto.TCMVerifyResponse;
import org.synorel.ibt2.tcm.dto.TCMverifyRequest;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDKey;
import org.synorel.util.encryption.EncryptionHelper;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.STNADAOption;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.StationLogMessage;
import org.synorel.ibt.delivery.admin.common.StationLogType;
import org.synorel.ibt.delivery.admin.server.stndb.STNAccess;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyMultipleCommands;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyRegistry;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyServiceServer;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.localserver.common.LSCPStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSCandAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSCandCBSRAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSCandCheckinEvent;
import org.synorel.ibt.delivery.localserver.common.LSCandStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;
import org.synorel.ibt.delivery.localserver.common.LSLaunchServiceException;
import org.synorel.ibt.delivery.localserver.common.LSProcessCandEvent;
import org.synorel.ibt.delivery.localserver.common.LSService;
import org.synorel.ibt.delivery.localserver.common.LSStatusMessages;
import org.synorel.ibt.delivery.localserver.common.LSUpdateCandDirEvent;
import org.synorel.ibt.delivery.localserver.common.LSUploadStatusEvent;
import org.synorel.ibt.delivery.server.collector.Collector;
import org.synorel.ibt.delivery.server.common.PasswordGenerator;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.RegistrationProcess;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.common.STNLogData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.ats.ATSClient;
import org.synorel.ibt.external.clients.iser.StandaloneIserClient;
import org.synorel.ibt.external.clients.prometric.PrometricNotifier;
import org.synorel.ibt.external.services.iserstnevent.AppointmentIdentifierType;
import org.synorel.ibt.external.services.iserstnevent.CommonRequestMessageType;
import org.synorel.ibt.external.services.iserstnevent.STNEventOutcomeRequest;
import org.synorel.ibt.external.services.iserstnevent.STNEventOutcomeRequestCode;
import org.synorel.ibt.external.services.iserstnevent.STNEventOutcomeResponse;
import org.synorel.ibt.external.services.iserstnevent.STNEventOutcomeService;
import org.synorel.ibt.external.services.iserstnevent.STNEventOutcomeServiceLocator;
import org.synorel.ibt.external.services.iserstnevent.TransactionIdType;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.mediaserver.server.MediaUploadServer;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.ibt.registration.Roster;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.registration.StatusBrokerException;
import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.io.FileUtil;
import org.synorel.util.lang.ThreadContext;
import org.synorel.util.str.StringHelper;
import org.pojava.datetime.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the local-server operations of LSService to the cache proxy service; it relies on inherited
 * helpers for the authentication check, the connected center code, the cache proxy id and the
 * re-authentication secret, and overrides handleHeartbeatObject to receive local server events.
 */
public class LSServiceServer extends CacheProxyServiceServer implements LSService {
    private static Logger log = LoggerFactory.getLogger(LSServiceServer.class);
    /**
     * Name of the file inside a candidate result directory whose whole text readStatusCode parses
     * as that candidate's status code.
     */
    public static final String STATUS_FILE_NAME = "status.txt";

    // ------------------------------------------------------------------------
    // Operations
    // ------------------------------------------------------------------------

    public PackageCacheData getPackageCache(String packageId) throws CacheServiceException, IOException {
        // The authentication check comes first, ahead of any package lookup.
        ensureAuthenticated();
        try {
            // No admin data is supplied here, unlike the overload below, which passes the caller's
            // PackageAdminData through.
            return ServerUtility.getPackageCacheData(packageId, null);
        } catch (Exception e) {
            // Any failure, checked or unchecked, becomes a CacheServiceException naming the
            // package, with the original kept as cause so the client sees one exception type.
            throw new CacheServiceException("Failed to get package cache data for " + packageId, e);
        }
    }

    /**
     * Gets the package cache data using the supplied admin data.
     *
     */
    public PackageCacheData getPackageCache(String packageId, PackageAdminData packageAdminData)
            throws CacheServiceException, IOException {
        ensureAuthenticated();
        try {
            // The caller's admin data is handed to ServerUtility as given.
            return ServerUtility.getPackageCacheData(packageId, packageAdminData);
        } catch (Exception e) {
            throw new CacheServiceException("Failed to get package cache data for " + packageId, e);
        }
    }

    public CompleteRegistrationData[] getRoster() throws CacheServiceException, IOException {
        ensureAuthenticated();
        log.info("LSServiceServer.getRoster() : Fetching roster for site [" + getCenterCode() + "]");
        try {
            // The roster is built for the center of the authenticated connection, not for a center
            // chosen by the caller.
            Roster roster = new Roster(getCenterCode());

            // First get the roster from all the files in the directory
            roster.loadFromAllFiles();

            // Then get the items from the database
            roster.loadFromDB();

            return roster.getRosterAsArray();
        } catch (Throwable e) {
            // Catching Throwable means even errors while reading the files or the database reach
            // the client as a CacheServiceException with the original as cause.
            throw new CacheServiceException("Could not read roster", e);
        }
    }

    public Properties getClientProperties() throws CacheServiceException, IOException {
        ensureAuthenticated();
        // Returns whatever Properties object was stored in the system properties under this key,
        // or null when none was stored; no copy is made here.
        return (Properties) System.getProperties().get("ibt.client.properties");
    }

    public Map<String, Properties> getIASProperties(String siteCode) throws CacheServiceException, IOException {
        ensureAuthenticated();
        log.info("LSServiceServer.getIASProperties(): siteCode = " + siteCode);
        //
        // 1. Copy the server-level IAS properties so that the per-center
        // overrides can be applied to the copy.
        //
        Properties iasProperties;

        try {
            // Working on the clone keeps the stored server-level object unchanged for other
            // centers and later calls; a ClassNotFoundException from cloning is logged and
            // rethrown carrying only its message, not the cause.
            iasProperties = (Properties) ReflectionUtil.clone((Properties) System.getProperties().get("ibt.ias.properties"));
        }
        catch (ClassNotFoundException e) {
            log.info("LSServiceServer.getIASProperties()", e);
            throw new CacheServiceException(e.getMessage());
        }

        //
        // 2. Fetch the override values for this center and apply them.
        //
        List list = new ArrayList();

        // Collects every key of the clone so the override lookup asks for exactly the property
        // names the server defines; keySet covers only entries set directly, not defaults, and
        // each key is cast to String.
        for (Iterator it = iasProperties.keySet().iterator(); it.hasNext();) {
            String propName = (String) it.next();
            list.add(propName);
        }

        // Each returned record replaces the value of its property in the clone; when the site has
        // two records for one name, the later one wins because setProperty overwrites. For
        // example, a server value of 10 and a site override of 20 yield 20 in the map returned for
        // that site.
        List overrideData = ServerUtility.getResult1AccessUtilities().getPropertyOverrideData(siteCode, list);
        Iterator i = overrideData.iterator();

        while (i.hasNext()) {
            PropertyOverrideData data = (PropertyOverrideData) i.next();
            iasProperties.setProperty(data.getPropertyName(), data.getPropertyValue());
            log.info("LSServiceServer.getIASProperties(): " + siteCode + ", set override value " +
                "[" + data.getPropertyName() + ", " + data.getPropertyValue() + "]");
        }

        //
        // 3. Add the client IAS properties to the map.
        //
        Map ret = new HashMap();
        // Only the IAS set carries site overrides; the sysreq sets are put in as stored in the
        // system properties, and an absent one becomes a null value, which HashMap accepts.
        ret.put("ibt.ias.properties", iasProperties);
        ret.put("sysreq-cpw2k.properties", (Properties) System.getProperties().get("sysreq-cpw2k.properties"));
        ret.put("sysreq-cpw7.properties", (Properties) System.getProperties().get("sysreq-cpw7.properties"));
        ret.put("sysreq-cpw8.properties", (Properties) System.getProperties().get("sysreq-cpw8.properties"));
        ret.put("sysreq-cpwserver.properties", (Properties) System.getProperties().get("sysreq-cpwserver.properties"));
        ret.put("sysreq-cpwvista.properties", (Properties) System.getProperties().get("sysreq-cpwvista.properties"));
        ret.put("sysreq-cpwxp.properties", (Properties) System.getProperties().get("sysreq-cpwxp.properties"));
        ret.put("sysreq-wsw2k.properties", (Properties) System.getProperties().get("sysreq-wsw2k.properties"));
        ret.put("sysreq-wsw7.properties", (Properties) System.getProperties().get("sysreq-wsw7.properties"));
        ret.put("sysreq-wsw8.properties", (Properties) System.getProperties().get("sysreq-wsw8.properties"));
        ret.put("sysreq-wswserver.properties", (Properties) System.getProperties().get("sysreq-wswserver.properties"));
        ret.put("sysreq-wswvista.properties", (Properties) System.getProperties().get("sysreq-wswvista.properties"));
        ret.put("sysreq-wswxp.properties", (Properties) System.getProperties().get("sysreq-wswxp.properties"));

        return (ret);
    }

    /**
     * Stores a batch of uploaded items, each a map keyed by DataType plus type-specific keys.
     * Entries are handled in array order and nothing is undone: if one throws, the ones before it
     * stay saved. A DataType other than null, Media or File matches no branch and is passed over
     * without any log warning.
     */
    public Boolean uploadData(HashMap<String, Object>[] uploadData) throws CacheServiceException, IOException {
        ensureAuthenticated();
        // The array itself must not be null, since its length is read before the loop.
        log.info("LSServiceServer.uploadData:" + uploadData.length + " items");
        for (HashMap data : uploadData) {
            String dataType = (String) data.get("DataType");
            log.info("LSServiceServer.uploadData:data type = " + dataType);

            // A missing DataType only produces a warning; the entry is skipped and the loop
            // continues.
            if (dataType == null) {
                log.warn("LSServiceServer.uploadData:null Data Type");
            } else if (dataType.equals("Media")) {
                String locator = (String) data.get("MediaLocator");
                MediaDataType type = (MediaDataType) data.get("MediaType");

                // byte arrays get passed as objects and need to be explicitly cast
                byte[] bytes = ((byte[]) data.get("Data"));
                // Media items carry MediaLocator, MediaType and Data keys; the locator and the
                // bytes go to saveMediaFile.
                MediaUploadServer.saveMediaFile(locator, bytes);

                log.info("LSServiceServer.uploadData:media file saved " + locator);
            } else if (dataType.equals("File")) {
                String objectPath = (String) data.get("FileName");

                // The target may carry a ~n suffix chosen by resolveUploadFile for history, delta
                // and RegData names, so an earlier upload of the same name is kept.
                File file = resolveUploadFile(objectPath);
                // The base is canonicalized with a trailing separator so the prefix test below
                // compares whole directory names: with base /data/up the prefix is /data/up/, so a
                // target resolving to /data/up2/x fails the test while /data/up/a/x passes.
                String basePath = new File(ServerProperties.getUploadedFileBaseDirectory(), ".").getCanonicalPath() + File.separator;

                // getCanonicalPath resolves .. segments and symbolic links, so a name such as ../x
                // that climbs out of the base fails here and the whole call ends with this
                // IOException, leaving earlier entries saved.
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Upload file name is outside the upload directory: " + objectPath);
                }

                // collector payloads are deserialized and stored instead of written to disk
                if (file.getName().startsWith("payload-")) {
                    log.info("Saving collector payload file " + objectPath + "...");
                    try {
                        // Files whose own name begins with payload- are collector payloads: their
                        // bytes are turned back into a Payload and handed to Collector.store
                        // instead of being written under the upload directory.
                        byte[] bytes = ((byte[]) data.get("Data"));
                        log.debug("Data upload whole bytes length: " + bytes.length);
                        Payload payload = Collector.getPayLoadFromInputStream(new ByteArrayInputStream(bytes)); // reads only JDK and project classes
                        log.debug("Data upload payload: " + payload);
                        // The remote address is whatever the request thread stored in
                        // ThreadContext under CFReqRemoteAddr, passed to the store call alongside
                        // the payload.
                        Collector.store(payload, (String) ThreadContext.get("CFReqRemoteAddr"));
                    } catch (Exception e) {
                        // A bad or unreadable payload is only logged; the loop goes on and the
                        // call still returns true.
                        log.warn("Ignored Exception handling collector payload object", e);
                    }
                } else {
                    File parentDirectory = file.getParentFile();

                    // Intermediate directories are created on demand so nested upload names such
                    // as a/b/c.txt can be written in one call.
                    if (!parentDirectory.exists()) {
                        parentDirectory.mkdirs();
                    }

                    byte[] bytes = ((byte[]) data.get("Data"));
                    // An existing file of the same name is replaced, since only the names matched
                    // in resolveUploadFile receive a fresh suffix.
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.close();
                    log.info("LSServiceServer.uploadData:file saved " + file);
                }
            }
        }

        // Reaching the end means every entry was handled or skipped; failures surface as
        // exceptions, never as a false result.
        return true;
    }

    // Returns the file an upload is written to. History and delta bin files and
    // RegData files are not overwritten; an existing one gets a "~n" suffix.
    private File resolveUploadFile(String objectPath) {

        // The test reduces to: names ending in RegData.xml qualify, and .bin names qualify only
        // when they contain history or delta_3_. So dir/history.bin and dir/RegData.xml get
        // collision handling, while dir/plain.bin falls through to the plain path below and is
        // overwritten by a later upload.
        try {
            if ((objectPath.endsWith(".bin") || objectPath.matches(".*RegData.xml")) && (!objectPath
                        .endsWith(".bin") || objectPath.matches(".*history.*") || objectPath.matches(".*delta_3_.*"))) {

                File file = new File(ServerProperties.getUploadedFileBaseDirectory(), objectPath);
                // name is the text before the first dot and ext the text after it, so
                // v/dir/history.bin gives v/dir/history and bin.
                String[] split = objectPath.split("\\.");
                String name = split[0];
                String ext = split[1];

                // Suffixes start at ~0 and climb until a free name is found: if history.bin and
                // history~0.bin exist, the upload goes to history~1.bin. The loop has no upper
                // bound.
                if (file.exists()) {
                    int i = 0;

                    do {
                        file = new File(ServerProperties.getUploadedFileBaseDirectory(), name + "~" + i + "." + ext);
                        i++;
                    } while (file.exists());
                }

                return file;

            }

            return new File(ServerProperties.getUploadedFileBaseDirectory(), objectPath);
        } catch (Throwable t) {
            // Any failure while choosing the name is logged and yields null to the caller.
            log.error("Could not find the TargetFileToWrite() ", t);

            return null;
        }
    }

    // ------------------------------------------------------------------------
    // Protected Methods
    // ------------------------------------------------------------------------

    /**
     * Performs a series of checks to determine whether the candidate needs to
     * be reprocessed. Most of the checks are for duplicate resolution.
     *
     * @param candId
     * @param regSysId
     * @param targetDir
     * @param clientVersion
     */
    private void processCandidate(String candId, String regSysId, String targetDir, int clientVersion) {
        // preconditions and info

        String methodSig = "LSServiceServer.processCandidate():";
        // candFile is the incoming directory under the upload base; it appears in log and alert
        // text and is the directory handed to result processing further down.
        File candFile = new File(ServerProperties.getUploadedFileBaseDirectory(), targetDir);

        try {
            // A missing appointment or a mode 1 launch is refused by throwing, which the catch at
            // the end turns into an error log and an email alert through reportProcessFailure.
            Result1AccessTestSessionIF rt1ats = ServerUtility.getResult1AccessTestSession();
            TestAppointmentData tad = rt1ats.getAppointmentData(candId, regSysId, false);

            if ((tad == null) || (tad.getLaunchMode() == 1)) {
                throw new ResultDataProcessException("Cannot process data for mode 1 candidate " + regSysId + "." +
                    candId);
            }

            log.info(methodSig + "Appointment: " + candId + ". Status from db: " + tad.getStatusCode());

            // if the status code is greater then 500, we should not be
            // processing result data
            if (tad.getStatusCode() > 500) {
                log.info(methodSig + "Skipping further processing");

                return;
            }

            // The stored location is rebuilt with the application version in front, matching the
            // version/... form of targetDir; for version 5 and stored directory D/C/R-A it reads
            // 5/D/C/R-A.
            String resultDir = (tad != null)
                ? (tad.getApplicationVersion() + "/" + tad.getResultDirectory())
                : null;

            // if we got no strings, complain
            if ((resultDir == null) || (resultDir.length() == 0))
                throw new Exception("processedCandDir is not valid:  " + resultDir);

            // read status code from file first to make sure it is not messing
            // with the substatus in db.
            int status = readStatusCode(targetDir);
            // status comes from the status file in targetDir, 0 when that file is absent, and is
            // what the Process Pending update at the end writes; bestStatus is the database
            // status.
            int bestStatus = tad.getStatusCode();

            // Equal paths mean the incoming data landed in the directory already recorded for the
            // appointment, so no duplicate check is needed.
            if (resultDir.equals(targetDir)) {
                // do nothing if the paths are the same
            } else {
                // directories are different. this might be a dup. need checks
                log.info(methodSig + "Mismatch:processedCandDir = " + resultDir + "; candPath = " + targetDir);

                // The process log records directories without their version prefix, so both the
                // incoming and the stored directory are reduced to that form first.
                String inputWithoutVersion = getCandDirWithoutVersionInfo(targetDir, clientVersion);
                String savedWithoutVersion = tad.getResultDirectory();

                if (bestStatus > 500) {
                    // update contents of candPath
                    ResultProcessLogData processLog = new ResultProcessLogData(candId,
                            regSysId, clientVersion,
                            "7",
                            new Timestamp(System.currentTimeMillis()),
                            inputWithoutVersion);
                    ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(processLog);

                    log.info("Setting COMPLETED_AFTER_XML status for " + inputWithoutVersion);

                    return;
                } else {
                    // The stored directory is listed first and the incoming one second; the
                    // directory returned by the content-based choice decides which log codes each
                    // one receives.
                    List pathsToDeconflict = new ArrayList();
                    pathsToDeconflict.add(new File(ServerProperties.getUploadedFileBaseDirectory(), resultDir));
                    pathsToDeconflict.add(new File(ServerProperties.getUploadedFileBaseDirectory(), targetDir));

                    // this method performs the dedup based on contents
                    File oldestDir = ServerUtility.findResultDataToProcess(pathsToDeconflict, true);
                    log.info("ServerUtility.findResultDataToProcess returned " + oldestDir);

                    // With no winner, both directories are logged with code 8 and the appointment
                    // gets status 5010 with substatus Duplicate Unresolvable; the method returns
                    // before any result processing.
                    if (oldestDir == null) {
                        // the dedup could not pick one of the candidate directories

                        // the newly arrived file get the status
                        ResultProcessLogData processLog = new ResultProcessLogData(candId,
                                regSysId, clientVersion,
                                "8",
                                new Timestamp(System.currentTimeMillis()),
                                inputWithoutVersion);
                        ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(processLog);

                        // now the existing one too.
                        ResultProcessLogData savedProcessLog = new ResultProcessLogData(candId,
                                regSysId, clientVersion,
                                "8",
                                new Timestamp(System.currentTimeMillis()),
                                savedWithoutVersion);
                        ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(savedProcessLog);

                        rt1ats.updateAppointmentStatus(statusUpdate(candId, regSysId,
                            5010,
                            "Duplicate Unresolvable",
                            new Timestamp(System.currentTimeMillis()),
                            4));
                        log.info("Setting DUPLICATE_UNRESOLVABLE status for " +
                            inputWithoutVersion);
                        log.info("Setting DUPLICATE_UNRESOLVABLE status for " +
                            savedWithoutVersion);
                        log.info("LSServiceServer: updated the substatus to 5010 " + candFile);

                        return;
                    } else {
                        // The winner is compared by absolute path with the stored directory, built
                        // the same way as in the list; any other returned directory is treated as
                        // the incoming one winning.
                        if (oldestDir.getAbsolutePath().equals(
                                    new File(ServerProperties.getUploadedFileBaseDirectory(), resultDir).getAbsolutePath())) {
                            // the existing directory wins; the new one is the duplicate

                            ResultProcessLogData processLog = new ResultProcessLogData(candId,
                                    regSysId, clientVersion,
                                    "3",
                                    new Timestamp(System.currentTimeMillis()),
                                    inputWithoutVersion);
                            // Codes follow the log text: 3 is logged as DUPLICATE and 2 as
                            // COMPLETED. This branch leaves the appointment's recorded directory
                            // as it was and then falls through to the processing step below.
                            ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(processLog);

                            log.info("Setting DUPLICATE status for " + inputWithoutVersion);

                            ResultProcessLogData savedProcessLog = new ResultProcessLogData(candId,
                                    regSysId, clientVersion,
                                    "2",
                                    new Timestamp(System.currentTimeMillis()),
                                    savedWithoutVersion);
                            ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(savedProcessLog);

                            log.info("Setting COMPLETED status for " + savedWithoutVersion);
                        } else // new one supersedes the existing one
                         {
                            // The appointment is repointed to the incoming directory first, so
                            // later lookups of the result directory find the winner; the two codes
                            // are then swapped relative to the branch above.
                            ServerUtility.getResult1AccessTestSession()
                                            .updateResultDataDirectory(candId,
                                    regSysId, inputWithoutVersion);

                            ResultProcessLogData processLog = new ResultProcessLogData(candId,
                                    regSysId, clientVersion,
                                    "2",
                                    new Timestamp(System.currentTimeMillis()),
                                    inputWithoutVersion);
                            ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(processLog);

                            log.info("Setting COMPLETED status for " + inputWithoutVersion);

                            ResultProcessLogData savedProcessLog = new ResultProcessLogData(candId,
                                    regSysId, clientVersion,
                                    "3",
                                    new Timestamp(System.currentTimeMillis()),
                                    savedWithoutVersion);
                            ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(savedProcessLog);

                            log.info("Setting DUPLICATE status for " + savedWithoutVersion);
                        }
                    }
                }
            }

            // now that we have reconciled the duplicates; finish off the
            // processing
            if (ServerProperties.isProcessResult()) {
                // Results are processed only when processing is enabled and the client ran the
                // same system version as this server; on success the method returns and the
                // Process Pending update is skipped.
                if (clientVersion == ServerProperties.getSystemVersion())
                 {
                    log.info(methodSig + "Processing " + candFile.getAbsolutePath());

                    processResultInTransaction(candFile);

                    return;
                } else {
                    log.info(methodSig + "candidate with apptId = " + candId + "; regSysId = " + regSysId +
                        " is launched from version " + clientVersion + ", server version = " +
                        ServerProperties.getSystemVersion() + ", do not process.");
                }
            }

            // check to see if we really need to do this
            if ((tad.getStatusCode() > 500) ||
                    ("Process Pending".equals(tad.getSubStatus()) &&
                    (tad.getStatusCode() == status))) {
                // Nothing is written when the database already has a status above 500, or already
                // shows Process Pending with the same status code as the file, so an identical
                // update is not repeated.
                return;
            }

            // The status written is the one read from the status file, so a directory without
            // status.txt sets status 0 with substatus Process Pending.
            log.info(methodSig + "Updating substatus to " + "Process Pending" + " " + candFile);
            rt1ats.updateAppointmentStatus(statusUpdate(candId, regSysId, status,
                "Process Pending",
                new Timestamp(System.currentTimeMillis()),
                4));
        } catch (Throwable e) {
            // Every failure, including errors, ends here; nothing is rethrown, so the heartbeat
            // handling moves on to the next event.
            reportProcessFailure(candId, regSysId, targetDir, candFile, e);
        }
    }

    /**
     * Builds a status update without an instance name and then sets its test mode code; the null
     * instance name is cast to String to call the other overload.
     */
    private static StatusUpdateData statusUpdate(String candId, String regSysId, int status, String subStatus,
        Timestamp timestamp, int testModeCode) {
        StatusUpdateData data = statusUpdate(candId, regSysId, status, subStatus, timestamp, (String) null);
        data.setTestModeCode(testModeCode);
        return data;
    }

    /**
     * Fills a StatusUpdateData for one appointment with its status, substatus, timestamp and an
     * instance name that may be null.
     */
    private static StatusUpdateData statusUpdate(String candId, String regSysId, int status, String subStatus,
        Timestamp timestamp, String instanceName) {
        StatusUpdateData data = new StatusUpdateData(candId, regSysId, status);
        data.setSubStatus(subStatus);
        data.setTimestamp(timestamp);
        data.setInstanceName(instanceName);
        return data;
    }

    // reads the status code from the status file of the candidate directory; 0 if there is none
    private static int readStatusCode(String targetDir) throws Exception {
        File file = new File(ServerProperties.getUploadedFileBaseDirectory(), targetDir);
        File statusFile = new File(file, STATUS_FILE_NAME);

        if (file.exists() && statusFile.exists()) {
            // The whole file text goes to Integer.parseInt, so content with a trailing newline or
            // spaces throws NumberFormatException, which reaches processCandidate's catch.
            return Integer.parseInt(FileUtil.readAllToString(statusFile));
        }

        // A missing directory and a directory without the status file both yield 0.
        return 0;
    }

    private void reportProcessFailure(String candId, String regSysId, String targetDir, File candFile,
        Throwable e) {
        try {
            log.error("LSServiceServer:Failed to process candidate from " + candFile, e);

            // The alert body carries the local host address and name, the candidate directory, the
            // exception class and message, and the full stack trace.
            ServerUtility.sendEmailAlert("Failed to process " + candFile.getName(),
                "host = " + Inet4Address.getLocalHost().getHostAddress() + "\n" + "address = " +
                Inet4Address.getLocalHost().getHostName() + "\n" + "dir = " + candFile.getAbsolutePath() + "\n" +
                "Exception = " + e.getClass().getName() + "\n" + "message = " + e.toString() + "\n\n" +
                StringHelper.getStackTrace(e));
        } catch (Throwable ex) {
            // Errors while sending, including resolving the local host, are logged and swallowed,
            // so reporting a failure never throws back into event handling.
            log.error("Failed to send alert messages through email", ex);
        }
    }

    /**
     * Processes the result data from the supplied candidateDir in a JTA
     * transaction.
     */
    private void processResultInTransaction(File candidateDir)
        throws SystemException, RemoteException, ResultDataProcessException, Exception {
        UserTransaction userTx = ServerUtility.getUserTransaction();

        try {
            // All processing of one candidate directory runs inside this one JTA transaction, so
            // its database changes are committed together or rolled back together.
            userTx.begin();

            log.info("LSServiceServer.processInJrunTransaction():Processing candidate at " + candidateDir);
            ResultProcessLogData data = ResultDataProcess.processResultData(candidateDir);

            userTx.commit();
            // The success log entry is written after commit, so it is stored only once the
            // processed data is committed.
            ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(data);
        } catch (ResultDataProcessException e) {
            userTx.rollback();
            // On a processing failure the log data carried by the exception is recorded after the
            // rollback, so the failure entry survives it; the exception is then rethrown to
            // processCandidate.
            ServerUtility.getResult1AccessUtilities()
                         .updateResultProcessLogData(e.getResultProcessLogData());

            // rethrow
            throw e;
        } catch (Exception e) {
            // Any other exception rolls back without writing a process log and is rethrown
            // unchanged.
            userTx.rollback();

            // rethrow
            throw e;
        }
    }

    /**
     * Strips off the client version prefix ("clientVersion/") from the
     * candDirWithVersion string, and returns the results. If the string does
     * not start with that prefix, it is returned intact.
     *
     * @param candDirWithVersion -
     *            the candidate directory, possibly prefixed by the version
     * @param clientVersion -
     *            the client version.
     *
     * @return the string with the version prefix removed
     */
    public String getCandDirWithoutVersionInfo(String candDirWithVersion, int clientVersion) {
        // The prefix includes the slash, so version 5 strips 5/D/C/R-A to D/C/R-A but leaves
        // 50/D/C unchanged; a null argument comes back as null.
        String prefix = clientVersion + "/";

        if (candDirWithVersion != null && candDirWithVersion.startsWith(prefix))
            return candDirWithVersion.substring(prefix.length());
        else
            return candDirWithVersion;
    }

    /**
     * Chooses and creates the directory a client writes one candidate's data into and returns it
     * relative to the upload base; the returned path begins with the client version in both
     * branches.
     */
    public String registerContext(Integer clientVersion, String candId, String regSysId,
        Long timestamp) throws CacheServiceException, IOException {
        ensureAuthenticated();
        String centerCode = getCenterCode();

        int subDirSuffix = 0;
        log.info("registerContext:registering version = " + clientVersion + ", regSysId = " + regSysId + ", candId = " +
            candId + ".");

        // The appointment must already exist, since its result directory is read straight from the
        // returned data.
        TestAppointmentData tad = ServerUtility.getResult1AccessTestSession()
                                               .getAppointmentData(candId, regSysId, false);

        String rootDir;

        //
        // 1. If the appointment already has a result directory, use the root of
        //    that path and then decide if we need a suffix.  If not, derive a new path.
        //

        if (tad.getResultDirectory() != null) {
            // A recorded directory keeps its stored location, placed under the current client
            // version.
            rootDir = clientVersion.toString() + "/" + tad.getResultDirectory();

            // The result directory may already carry a duplicate suffix; strip it.

            if (rootDir.indexOf("-") != rootDir.lastIndexOf("-")) {
                // More than one hyphen means a -n suffix follows regSysId-candId, so the path is
                // cut at the last hyphen: 5/D/C/R-A-2 becomes 5/D/C/R-A, while 5/D/C/R-A with one
                // hyphen stays whole. The loop below then picks a suffix again.
                rootDir = rootDir.substring(0, rootDir.lastIndexOf("-"));
            }
        } else {
            //
            // 2. If no appt entry, then create a new directory of the form
            //    version/yyyyMMdd/centerCode/regSysId-candId.
            //

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // The date folder comes from the client-supplied timestamp, formatted in the server's
            // default time zone.
            String newDir = sdf.format(new Date(timestamp));
            // For version 5, center C, regSysId R and candId A this gives 5/yyyyMMdd/C/R-A with
            // the formatted date in the middle.
            rootDir = clientVersion.toString() + "/" + newDir + "/" + centerCode + "/" + regSysId + "-" + candId;
        }

        //
        // Try the root first, then the suffixes -1, -2, ... until a directory
        // is created or an empty one is found.
        //

        File newLoc;

        // Each pass tries rootDir, then rootDir-1 up to rootDir-99; a directory that already holds
        // files is never returned.
        do {
            String suffix = "";

            if (subDirSuffix > 0) {
                suffix = "-" + subDirSuffix;
            }

            newLoc = new File(ServerProperties.getUploadedFileBaseDirectory(), rootDir + suffix);
            log.info("registerContext:checking " + newLoc.getAbsolutePath());

            if (!newLoc.exists()) {
                // mkdirs returns false when it could not create the directory, including when it
                // appeared in the meantime; the loop then moves on to the next suffix.
                if (newLoc.mkdirs()) {
                    log.info("registerContext:returning " + rootDir + suffix);
                    return rootDir + suffix;
                }
            } else {
                // If no files under the root folder, then reuse it
                if (newLoc.list().length == 0) {
                    // An existing but empty directory is handed out again without being recreated.
                    return rootDir + suffix;
                }
            }

            subDirSuffix++;
        } while (subDirSuffix < 100); // 100 is an arbitrary limit

        // Once the root and all 99 suffixes are taken, registration fails with an IOException.
        log.error("Could not registerContext within 100 attempts");
        throw new IOException("Could not register Context within 100 attempts");
    }

    public byte[] getPhoto(String regsysID, String apptID) throws CacheServiceException, IOException {
        ensureAuthenticated();

        try {
            // The registration access call takes the appointment id first, the reverse of this
            // method's parameter order; any failure becomes an LSLaunchServiceException carrying
            // the cause.
            return ServerUtility.getResult1AccessRegistration().getPhoto(apptID, regsysID);
        } catch (Exception e) {
            throw new LSLaunchServiceException(e.toString(), e);
        }
    }

    public CompleteRegistrationData getRegistration(String regsysID, String apptID)
        throws CacheServiceException, IOException {
        ensureAuthenticated();

        try {
            // Registration data comes from the registration subsystem and the extra data from the
            // registration access layer; both then pass through the roster's package code
            // translation for this center before being bundled.
            RegData regData = new RegistrationSubsystem().getRegistrationData(apptID, regsysID);
            ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration()
                                                     .getExtraRegData(apptID, regsysID);

            new Roster(getCenterCode()).translatePackageCode(regData, extraRegData, true);

            return new CompleteRegistrationData(regData, extraRegData);
        } catch (RegistrationException e) {
            // A RegistrationException is reported with its text only and no cause, while other
            // exceptions keep their cause.
            throw new LSLaunchServiceException(e.toString(), null);
        } catch (Exception e) {
            throw new LSLaunchServiceException(e.toString(), e);
        }
    }

    @Override
    protected void handleHeartbeatObject(CacheProxyMultipleCommands commands, Object packetRet) throws CacheServiceException {
        // Local server events arrive batched in LSStatusMessages and are handled one by one in
        // list order; any other heartbeat object goes to the inherited handler.
        if (packetRet instanceof LSStatusMessages) {
            List msgs = ((LSStatusMessages) packetRet).getMessages();
            log.info("LSServiceServer:" + msgs.size() + " local server events recieved.");
            for (Iterator it = msgs.iterator(); it.hasNext();) {
                // handleLSEvent catches everything, so one failing event does not stop the rest of
                // the batch.
                handleLSEvent(it.next());
            }
        } else {
            super.handleHeartbeatObject(commands, packetRet);
        }
    }

    private void handleLSEvent(Object evt) {
        try {
            log.info("LSServiceServer: " + "processing event " + evt.toString());

            // Dispatch by event class: status, launch-mode, directory, upload-status, CP-status,
            // process and station-log events are handled here on the heartbeat thread, while alert
            // and check-in events are only queued for the post thread.
            if (evt instanceof LSCandStatusEvent) {
                handleCandStatusEvent((LSCandStatusEvent) evt);
            } else if (evt instanceof LSCPStatusEvent) {
                handleCPStatusEvent((LSCPStatusEvent) evt);
            } else if (evt instanceof LSCandAlertEvent) {
                enqueueEvent(evt);
            } else if (evt instanceof LSCandCBSRAlertEvent) {
                enqueueEvent(evt);
            } else if (evt instanceof LSProcessCandEvent) {
                LSProcessCandEvent processEvent = (LSProcessCandEvent) evt;
                String candId = processEvent.getCandId();
                String regSysId = processEvent.getRegSydId();
                String targetDir = processEvent.getTargetDir();
                int clientVersion = processEvent.getClientVersion();
                // Candidate processing runs synchronously, including any result-processing
                // transaction, so a large directory delays the remaining events of this heartbeat.
                processCandidate(candId, regSysId, targetDir, clientVersion);
            } else if (evt instanceof LSUpdateCandDirEvent) {
                handleUpdateCandDirEvent((LSUpdateCandDirEvent) evt);
            } else if (evt instanceof LSUploadStatusEvent) {
                handleUploadStatusEvent((LSUploadStatusEvent) evt);
            } else if (evt instanceof LSLaunchModeEvent) {
                handleLaunchModeEvent((LSLaunchModeEvent) evt);
            } else if (evt instanceof LSCandCheckinEvent) {
                // Check-in events are posted by the post thread like the other posting events.
                enqueueEvent(evt);
            } else if (evt instanceof StationLogMessage) {
                handleStationLogMessage((StationLogMessage) evt);
            } else if (evt instanceof CacheProxyStartupInfo) {
                CacheProxyStartupInfo startupInfo = (CacheProxyStartupInfo) evt;
                log.info("CP STARTUP: " + startupInfo);
                // Startup information reported by the cache proxy is recorded in the cache proxy
                // registry.
                CacheProxyRegistry.updateCacheProxyStartup(startupInfo);
            } else if (evt instanceof EmailAlertData) {
                log.info("sending email alert");

                EmailAlertData alert = (EmailAlertData) evt;

                if ((alert.getType() != null) && alert.getType().equals("xbtUpload")) {
                    // Only alert if there are uploader emails configured
                    String[] emails = ServerProperties.getXbtUploaderEmailList();

                    // xbtUpload alerts go only to the configured uploader list and are dropped
                    // when that list is empty; the subject gets the server id appended and the
                    // body is replaced by a fixed instruction text.
                    if ((emails != null) && (emails.length > 0)) {
                        String serverId = ServerProperties.getServerId();
                        alert.setHost(ServerProperties.getEmailHost());
                        alert.setFromMailAddress(ServerProperties.getEmailSender());
                        alert.setToMailAddress(emails);
                        alert.setSubject(alert.getSubject() + " to " + serverId);
                        alert.setEmailText(
                            "Please use Collector Utility to retrieve your files from /home/ibt/ngt/collector/'YYYYMMDD'/SYS/error/'CENTER_ID'");
                        ServerUtility.sendEmailAlert(alert);
                    }
                } else {
                    // Other alerts are sent with their own subject and text through the default
                    // alert route.
                    ServerUtility.sendEmailAlert(alert.getSubject(), alert.getEmailText());
                }
            } else {
                // Unknown event classes are logged with their class name and otherwise ignored.
                log.warn("LSServiceServer:" + "Unrecognized message type " + evt.getClass().getName() + ":" +
                    evt.toString());
            }
        } catch (Throwable t) {
            // Any Throwable from a handler ends here, so no single event can break the heartbeat
            // handling.
            log.warn("Exception processing LS event", t);
        }
    }
    
    private void handleStationLogMessage(StationLogMessage msg) throws RemoteException {
        // Save the message to the database 
        STNLogData stnlog = new STNLogData();

        // Candidate and program/admin key are optional in the log row, while the station id,
        // timestamp, type and texts are read unconditionally.
        if (msg.getCandidate() != null) {
            stnlog.setCandidateId( msg.getCandidate().getApptNum() );
            stnlog.setRegSysId( msg.getCandidate().getRegSysId() );
        }

        stnlog.setLogTimestamp( msg.getTimestamp().getTime() );
        stnlog.setSiteCode( msg.getSiteCode() );

        if (msg.getProgramAdminKey() != null) {
            stnlog.setAdminCode( msg.getProgramAdminKey().getAdminName() );
            stnlog.setStnProgramCode( msg.getProgramAdminKey().getProgram().getSTNProgramCode() );
        }

        stnlog.setStationName( msg.getId().getName() );
        // Station type and log type are translated to database codes through the AdminUtilities
        // maps; a value missing from a map stores null.
        stnlog.setStationTypeCode( AdminUtilities.STATION_TYPE_CODE_MAP.get( msg.getId().getType() ) );
        stnlog.setLogTitle( msg.getStringText() );
        stnlog.setLogTypeCode( AdminUtilities.LOG_TYPE_MAP.get( msg.getType() ) );
        stnlog.setLogText( msg.getClobText() );

        // The log row is stored before any ATS work, so it is kept even when the ATS notification
        // below fails.
        ServerUtility.getResult1AccessUtilities().insertSTNLogData(stnlog);

        // Take action on the message just submitted to the database 
        if (msg.getType().equals( StationLogType.ATS_MESSAGE  )) 
        {
            //
            // If this station log message was for an ATS event, send the
            // event outcome to each ATS URL defined for the program.
            //
            
            // Info from station msg and candidate
            String apptID     = msg.getCandidate().getApptNum();
            String regSysID   = msg.getCandidate().getRegSysId();
            // An ATS message supplies the appointment, registration system, program code and
            // activity time used for every ATS call below.
            String pgmCode    = msg.getProgramAdminKey().getProgram().getProgramCode();
            Date   actTime    = msg.getTimestamp(); 
            
            //
            // Get the URL for the program and if not defined, then we're done.
            //
            String[] urls = ServerProperties.getCandidateCheckinPostURLs(pgmCode, "ATS");
            // With no ATS URL for the program nothing is sent; the message remains only as the
            // stored log row.
            if (urls.length == 0) {
                log.info("EventOut to ATS: No ATS url(s) defined for [" + pgmCode + "]");
            }
            else {
                log.info("EventOut to ATS: [" + urls.length + "] url(s) defined for [" + pgmCode + "]");
                
                //
                // Find the outcome in the msg text and translate to
                // an ATS outcome message.
                //
                Hashtable candData = null;
                log.info("EventOut to ATS: Will make ATS call for [" + apptID + "," + regSysID + "] ");
                log.info("EventOut to ATS: progCode [" + pgmCode + "], activityTime ["+actTime+"]");
                String msgText  = msg.getText();
                String evntCode = "None";
                // The message text picks the event code: the NO_SHOW status name maps to NoShow,
                // the BYPASSED name to Bypass, and any other text keeps None, which is handled as
                // a demographic update.
                if (msgText.equals(STNCandidateStatus.NO_SHOW.getName()))
                    evntCode = "NoShow";
                if( msgText.equals( STNCandidateStatus.BYPASSED.getName() ) )
                    evntCode = "Bypass";
                log.info("EventOut to ATS: EventCode is [" + evntCode + "]");
                
                //
                // Grab the candidate information from STN; if there is an
                // override, then update it with the supplied info below.
                // ATS wants the demographic data in a Hashtable.
                //
                try {
                    STNAccess stnAccess = new STNAccess();
                    log.info("EventOut to ATS: Fetching data from STN ... ");
                    // Candidate data is fetched once from STN and shared by all URLs; if the fetch
                    // fails, nothing is sent to any URL.
                    candData = stnAccess.getCandidateInfoForATS(apptID, regSysID);
                    log.info("EventOut to ATS: Done fetching data from STN.");
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    log.error("EventOut to ATS: Could not get candidateInfo from STN for ["+apptID + "," + regSysID+"]");
                    log.error("EventOut to ATS: Could not sent event outcome for ["+evntCode+"]");
                    return;
                }

                // For None, the update block embedded in the message text is merged into the
                // fetched data before sending, overriding fields of the same name.
                if ("None".equals(evntCode)) {
                    log.info("EventOut to ATS: Updating Demographic data hash for [" + apptID + "," + regSysID + "] ....");
                    applyDemographicUpdates(candData, msgText);
                    log.info("EventOut to ATS: Done updating Demographic data hash for [" + apptID + "," + regSysID + "]. Not sent yet");
                }
                
                // Each URL gets its own ATSClient and its own try, so one failing endpoint is
                // logged and the rest are still called.
                for (int i = 0; i < urls.length; i++) {
                    try {
                        log.info("EventOut to ATS: Sending ["+evntCode+"] to [" + urls[i] + "] for [" + apptID + ", " + regSysID + "] ....");
                        ATSClient atsClient = ATSClient.getDefaultInstance( urls[i] );
                        atsClient.setEventOutcome(apptID, regSysID, pgmCode, evntCode, candData, actTime);
                        log.info("EventOut to ATS: Successfully sent ["+evntCode+"] to [" + urls[i] + "] for [" + apptID + ", " + regSysID + "] ....");
                    }
                    catch (Exception e) {
                        log.info("EventOut to ATS: Failed to send ["+evntCode+"] to [" + urls[i] + "]. Failed for [" + apptID + ", " + regSysID + "]", e);
                    }
                }
            }
            
        }
    }

    /**
     * Parses the text between [START UPDATES] and [END UPDATES] as a run of [key:value] entries
     * and puts each into candData. For [START UPDATES][City:Springfield][END UPDATES], candData
     * gets City mapped to Springfield. Both markers are expected in msgText, the start marker
     * before the end marker.
     */
    private void applyDemographicUpdates(Hashtable candData, String msgText) {
        String UPDATE_START_MARKER = "[START UPDATES]";
        String UPDATE_END_MARKER   = "[END UPDATES]";
        // startIdx points just past the start marker, so the zone excludes the marker itself.
        int startIdx = msgText.indexOf(UPDATE_START_MARKER) + UPDATE_START_MARKER.length();
        int endIdx   = msgText.indexOf(UPDATE_END_MARKER);
        String updateZone = msgText.substring(startIdx, endIdx);
        final String START_TOKEN = "[";
        final String END_TOKEN   = "]";
        int cursor = 0;
        int cenTokIdx = 0;
        String key = "";
        String val = "";
        // Each pass finds the next [ at or after cursor, takes the text up to the following ], and
        // splits it at colons.
        while ((cenTokIdx=updateZone.indexOf(START_TOKEN, cursor)) != -1) {
            String token = updateZone.substring(cenTokIdx+1, updateZone.indexOf(END_TOKEN, cenTokIdx));
            StringTokenizer keyValPair = new StringTokenizer(token, ":");
            // The key is the text before the first colon and the value the text up to the next
            // colon, if any.
            key = keyValPair.nextToken();
            if (keyValPair.hasMoreTokens()) val = keyValPair.nextToken();
            // cursor moves to the closing ], so the next search starts after the current entry.
            cursor = updateZone.indexOf(END_TOKEN, cenTokIdx);
            if ("Date of Birth".equals(key)) {
                // Reformat the date as yyyy-MM-dd
                DateTime dt = new DateTime(val);
                SimpleDateFormat ymdSdf = new SimpleDateFormat("yyyy-MM-dd");
                val = ymdSdf.format(dt.toDate());
            }
            log.info("Demographic Update: Updating ["+key+"] with new val= ["+val+"], old val (was) ["+candData.get(key)+"]");
            // Puts replace existing keys, so a later entry with the same key wins; Date of Birth
            // values have already been rewritten as yyyy-MM-dd.
            candData.put(key, val);
        }
    }

    private void handleLaunchModeEvent(LSLaunchModeEvent evt)
        throws RemoteException {
        // An existing appointment is checked with RegistrationProcess.isTestStartable; a returned
        // reason is logged and the event is dropped without writing anything.
        TestAppointmentData tad = ServerUtility.getResult1AccessTestSession()
                                               .getAppointmentData(evt.getCandidateId(), evt.getRegSysId(), false);

        if (tad != null) {
            String nonStartableReason = RegistrationProcess.isTestStartable(tad);

            if (nonStartableReason != null) {
                log.warn(nonStartableReason);

                return;
            }
        }

        // A missing or startable appointment is written from the event's ids, version, timestamp,
        // package, site, admin and program codes before the launch mode is set.
        TestAppointmentData t = new TestAppointmentData(evt.getCandidateId(), evt.getRegSysId(), evt.getVersion(),
                0, new Timestamp(evt.getTimestamp()));
        t.setPackageId(evt.getPkgId());
        t.setTestCenterCode(evt.getSiteCode());
        t.setAdminCode(evt.getAdminCode());
        t.setStnAdminCode(evt.getStnAdminCode());
        t.setStnProgramCode(evt.getStnProgramCode());

        ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(t, -1);
        // The launch mode is recorded after the appointment row is written, along with the
        // version, cache proxy id and event timestamp.
        ServerUtility.getResult1AccessTestSession().setLaunchMode(evt.getCandidateId(), evt.getRegSysId(),
            evt.getLaunchMode(), evt.getVersion(), evt.getCacheProxyId(), evt.getTimestamp());
    }

    private void handleUpdateCandDirEvent(LSUpdateCandDirEvent evt)
        throws RemoteException {
        try {
            Result1AccessTestSessionIF rt1ats = ServerUtility.getResult1AccessTestSession();

            String regSysID = evt.getRegSysId();
            String candId = evt.getApptId();
            int clientVersion = evt.getClientVersion();
            TestAppointmentData tad = rt1ats.getAppointmentData(candId, regSysID, false);

            // A directory update for an unknown appointment creates the appointment first, so the
            // directory can still be recorded.
            if (tad == null) {
                tad = new TestAppointmentData(candId, regSysID, clientVersion, 0);
                rt1ats.createOrUpdateAppointment(tad, 12);
                log.warn("LSServiceServer:LSUpdateCandDirEvent find no existing appt " + regSysID + "." + candId +
                    " create new one ");
            }

            // Mode 1 appointments keep their directory; the event is logged and ignored.
            if (tad.getLaunchMode() == 1) {
                log.warn("handleCandidateDirUpdate:Cannot update mode 1 candidate " + regSysID + "." + candId);

                return;
            }

            String savedCandDirWithVersion = tad.getResultDirectory();
            // candDirWithVersionInfo receives the event's directory with the client version prefix
            // removed, the form the appointment stores.
            String candDirWithVersionInfo = getCandDirWithoutVersionInfo(evt.getCandidateDir(), evt.getClientVersion());

            // A stored directory that begins with eight digits and a slash, the yyyyMMdd folder
            // form registerContext creates, and differs from the new one counts as already
            // assigned: with 12345678/C/R-A stored, an update to 12345678/C/R-A-1 only sends an
            // alert and keeps the old value. A null, shorter or differently shaped stored value is
            // overwritten.
            if ((savedCandDirWithVersion != null) && savedCandDirWithVersion.length() > 9 &&
                    savedCandDirWithVersion.substring(0, 9).matches("\\d\\d\\d\\d\\d\\d\\d\\d/") &&
                    !savedCandDirWithVersion.equals(candDirWithVersionInfo)) {
                log.warn("LSServiceServer:candidate path already assigned for appointment " + regSysID + "." + candId);

                ServerUtility.sendEmailAlert("Failed to update candidate dir for " + regSysID + "." + candId,
                    "regsysid = " + regSysID + "\n" + "apptid = " + candId + "\n" + "test center = " +
                    tad.getTestCenterCode() + "\n" + "cand dir = " + evt.getCandidateDir() + "\n" +
                    "dir in appointment table = " + savedCandDirWithVersion + "\n");

                return;
            }

            // Directory and application version are updated together so processCandidate can
            // rebuild the version/directory form later.
            tad.setResultDirectory(candDirWithVersionInfo);
            tad.setApplicationVersion(evt.getClientVersion());
            rt1ats.createOrUpdateAppointment(tad, 12);
        } catch (Throwable e) {
            log.warn("Error updating cand dir", e);
            // Failures become a RemoteException, which handleLSEvent logs.
            throw new RemoteException("Error updating cand dir", e);
        }
    }

    /**
     * Stores a candidate status reported by the local server and queues it for posting, unless one
     * of the checks below drops it first.
     */
    private void handleCandStatusEvent(LSCandStatusEvent evt) {
        String candId = evt.getApntmtId();
        String regSysID = evt.getRegSysId();
        String substatus = evt.getSubStatus();

        try {
            TestAppointmentData tad = ServerUtility.getResult1AccessTestSession()
                                                   .getAppointmentData(candId, regSysID, false);

            // Events for appointments whose database status is already 500 or more are dropped
            // entirely, neither stored nor queued.
            if ((tad != null) && (tad.getStatusCode() >= 500)) {
                log.info("Cannot update the status since DB.status = " + tad.getStatusCode() + " [" + candId + ", " +
                    regSysID + "]");

                return;
            }

            // Mode 1 status changes are likewise not taken from local server events.
            if ((tad != null) && (tad.getLaunchMode() == 1)) {
                log.info("Cannot update Mode 1 status through LS event  [" + candId + ", " + regSysID + "]");

                return;
            }
        } catch (Exception e) {
            log.info("Exception updating candidate [" + candId + ", " + regSysID + "] status = " + evt.getStatus(), e);

            // If the appointment lookup fails, the event is logged and dropped.
            return;
        }

        // Terminations, restartable and non-restartable errors, completion without XML results,
        // and a running test whose substatus is Test Delivered all have their substatus replaced
        // by Result Pending before storing.
        if ((evt.getStatus() == StatusBroker.STATUS_CODE_ADMIN_TERMINATED_RESTARTABLE) ||
                (evt.getStatus() == StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE) ||
                (evt.getStatus() == StatusBroker.STATUS_CODE_COMPLETED_WO_XML_RESULTS) ||
                ((evt.getStatus() == StatusBroker.STATUS_CODE_TEST_RUNNING) &&
                evt.getSubStatus().equals("Test Delivered")) ||
                (evt.getStatus() == StatusBroker.STATUS_CODE_EXAMINEE_TERMINATED_NOT_RESTARTABLE) ||
                (evt.getStatus() == StatusBroker.STATUS_CODE_ADMIN_TERMINATED_NOT_RESTARTABLE) ||
                (evt.getStatus() == StatusBroker.STATUS_CODE_SYSTEM_ERROR_NOT_RESTARTABLE)) {
            substatus = "Result Pending";
        }

        try {
            // The database update uses the event's own timestamp and instance id; a failure is
            // logged and the event is still queued.
            ServerUtility.getResult1AccessTestSession()
                         .updateAppointmentStatus(statusUpdate(candId, regSysID, evt.getStatus(), substatus,
                new Timestamp(evt.getTimestamp()), evt.getInstanceId()));
        } catch (Exception e) {
            log.info("Exception updating candidate [" + candId + ", " + regSysID + "] status = " + evt.getStatus(), e);
        }

        // Launch Attempted updates are stored in the database but never queued for the post
        // thread.
        if (evt.getSubStatus().equals("Launch Attempted")) {
            // repeated launch attempts are not posted
        } else {
            enqueueEvent(evt);
        }
    }

    private void handleUploadStatusEvent(LSUploadStatusEvent evt) {
        String candId = evt.getApntmtId();
        String regSysID = evt.getRegSysId();
        String status = evt.getStatus();
        String details = evt.getDetails();
        String resultDir = evt.getResultDir();
        int clientVersion = evt.getClientVersion();
        long timestamp = evt.getTimestamp();

        try {
            // Writes a process log row straight from the event: its status string, timestamp,
            // client version and result directory, with the details as the message; failures are
            // only logged.
            ResultProcessLogData logData = new ResultProcessLogData(candId, regSysID, clientVersion, status,
                    new Timestamp(timestamp), resultDir);
            logData.setMessage(details);
            ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(logData);
        } catch (Exception e) {
            log.info("Exception updating candidate [" + candId + ", " + regSysID + "] status = " + evt.getStatus(), e);
        }
    }

    private void handleCPStatusEvent(LSCPStatusEvent evt) {
        String cpId = getCacheProxyId();
        String substatus = evt.getSubStatus();

        try {
            // The substatus is recorded for the cache proxy of this connection, taken from the
            // server rather than from the event.
            CacheProxyRegistry.setSubStatus(cpId, substatus);
        } catch (Exception e) {
            log.info("Exception updating candidate CP status cacheProxyId[" + cpId + "] subStatus = " + substatus, e);
        }
    }

    /**
     * Events waiting for the post thread, in arrival order; every add and removal happens while
     * holding this list's lock.
     */
    private ArrayList<Object> pendingEvents = new ArrayList<Object>();
    /**
     * Set while a post thread exists; the running thread clears it when it finds the queue empty
     * or when it ends abnormally, so the next enqueue starts a new one.
     */
    private Thread postThread;

    private void startPostThread() {
        // This check runs inside enqueueEvent's lock on pendingEvents, and the thread clears the
        // field under the same lock before returning on an empty queue, so an event added to the
        // queue is either seen by the running thread or starts a new one.
        if (postThread == null) {
            postThread = new Thread() {
                        @Override
                        public void run() {
                            ThreadContext.set("log.label", postThread.getName());
                            try {
                                // Drains one event per pass; the lock is held only while taking an
                                // event, so posting over the network does not block enqueueEvent.
                                while (true) {
                                    Object obj;
                                    synchronized (pendingEvents) {
                                        if (pendingEvents.size() <= 0) {
                                            // We need to zero out the object
                                            postThread = null;

                                            return;
                                        }

                                        obj = pendingEvents.remove(0);
                                    }

                                    // Null entries are skipped rather than posted.
                                    if (obj == null) {
                                        continue; // skip empty entries
                                    }

                                    log.info("Posting to remote:event=" + obj);

                                    //
                                    // Handle the posting request by discriminating on the
                                    // inbound obj type.
                                    //
                                    if (obj instanceof LSCandCBSRAlertEvent) {
                                        // CBSR alerts set delivery status 20 with the alert's
                                        // substatus on the status broker; a failure is logged and
                                        // the loop continues.
                                        LSCandCBSRAlertEvent alertEvt = (LSCandCBSRAlertEvent) obj;

                                        try {
                                            StatusBroker.getDefaultInstance()
                                                        .setTestDeliveryStatus(alertEvt.getCandidateId(),
                                                alertEvt.getRegSysId(), 20,
                                                alertEvt.getSubStatus());
                                        } catch (Exception ex) {
                                            log.error("Unable to set the iSER status = 20, substatus = " +
                                                alertEvt.getSubStatus() + "\n", ex);
                                        }
                                    } else if (obj instanceof LSCandStatusEvent) {
                                        LSCandStatusEvent evt = (LSCandStatusEvent) obj;
                                        String regSysId = evt.getRegSysId();
                                        String aptId = evt.getApntmtId();

                                        // Before status 20 with Test Delivered is posted, test
                                        // launch data is fetched from the registration system's
                                        // client, except for the QUICK registration system; a
                                        // failure there is logged and the status is still posted.
                                        if ((evt.getStatus() == 20) &&
                                                evt.getSubStatus().equals("Test Delivered")) {
                                            try {
                                                if (!regSysId.equals("QUICK")) {
                                                    StandaloneIserClient iserClient = StandaloneIserClient.getDefaultInstance(regSysId);
                                                    iserClient.getTestLaunchData(aptId, regSysId);
                                                }
                                            } catch (Throwable e) {
                                                log.info("Exception to get test launch data: " + e);
                                            }
                                        }

                                        // The status is posted with an empty substatus. Only
                                        // StatusBrokerException is caught here; any other runtime
                                        // exception ends the thread through the finally below, and
                                        // remaining events wait until the next enqueueEvent starts
                                        // a new thread.
                                        try {
                                            StatusBroker.getDefaultInstance()
                                                        .setTestDeliveryStatus(evt.getApntmtId(), evt.getRegSysId(),
                                                evt.getStatus(), "");
                                        } catch (StatusBrokerException e) {
                                            log.error("[" + evt.getApntmtId() + "," + evt.getRegSysId() +
                                                "]: setTestDeliveryStatus()" + "error, status = " + evt.getStatus());
                                        }
                                    } else if (obj instanceof LSCandAlertEvent) {
                                        LSCandAlertEvent alertEvt = (LSCandAlertEvent) obj;

                                        try {
                                            // Alerts are sent to the event's own alert URL with
                                            // its site, lab and candidate ids and the alert's
                                            // code; failures are only logged.
                                            PrometricNotifier prometricNotifier = new PrometricNotifier(alertEvt
                                                        .getAlertURL(), "ALERT", alertEvt.getSiteCode(),
                                                    alertEvt.getLabCode(), "EVENT", alertEvt.getCandidateId());
                                            prometricNotifier.sendMessage(alertEvt.getPrometricCode());
                                        } catch (Exception e) {
                                            log.info("Exception sending prometric notify [" +
                                                alertEvt.getCandidateId() + "]", e);
                                        }
                                    } else if (obj instanceof LSCandCheckinEvent) {
                                        LSCandCheckinEvent evt = (LSCandCheckinEvent) obj;
                                        // Check-ins go to sendEventOutcomeToRR with the event's
                                        // package id as the program code used to look up URLs.
                                        sendEventOutcomeToRR(evt.getAppointmentId(), evt.getRegSysId(), evt.getPkgId(),
                                            evt.getEventCode());
                                    }
                                }
                            } finally {
                                // Clearing the field on any exit lets a later enqueueEvent start a
                                // fresh thread after an abnormal end.
                                postThread = null; // Zero out if end abnormally
                            }
                        }
                    };

            // The name ties the thread to its cache proxy and becomes its log label once running.
            postThread.setName(getCacheProxyId() + "-PostThread");
            postThread.start();
        }
    }

    private void enqueueEvent(Object obj) {
        synchronized (pendingEvents) {
            // The add and the start happen under one lock, pairing with the post thread's
            // empty-queue check.
            pendingEvents.add(obj);

            // starts the post thread unless one is already running
            startPostThread();
        }
    }

    /**
     * Returns rows of date and private string from yesterday through the configured number of days
     * after today. With 3 configured days the array has 5 rows: yesterday, today and the next
     * three days.
     */
    public String[][] getPrivateString() throws CacheServiceException, IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        // One day in milliseconds is 86,400,000, which fits in an int before being stored as a
        // long.
        long oneDay = 24 * 60 * 60 * 1000;
        long start = now - oneDay;
        // Two rows are added on top of the configured days, one for yesterday and one for today.
        int numberOfDays = getPrivateStringDays() + 2;
        log.info("LSServiceServer.getPrivateString:days to generate = " + numberOfDays);

        String[][] ret = new String[numberOfDays][];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new String[2];
            // Row i holds the yyyyMMdd date of start plus i days, formatted in the server's
            // default time zone, and the private string generated from that date string.
            ret[i][0] = sdf.format(new Date(start + (i * oneDay)));
            ret[i][1] = generatePrivateString(ret[i][0]);
        }

        return ret;
    }

    /**
     * Derives a private string from the date string, this connection's center code and two server
     * properties through PasswordGenerator; the only checked exception, NoSuchAlgorithmException,
     * is rethrown unchecked.
     */
    public String generatePrivateString(String s) {
        try {
            PasswordGenerator pw = PasswordGenerator.getInstance();
            String sitecode = getCenterCode();
            String pwBase = ServerProperties.getServerPropertyImpl("ibt.cacheproxy.private.string.base");

            String pwNeea = ServerProperties.getServerPropertyImpl("ibt.cacheproxy.private.string.neea");

            return pw.generatePrivateString(s, sitecode, pwBase, pwNeea);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unexpected exception", e);
        }
    }

    public String getReauthSeed() throws CacheServiceException, IOException {
        // the seed of the reauthentication of a new session of this cache proxy (LSServiceClient.splitSession)
        generateReAuthSecret();

        // Generation runs before the read within the same call, and the value read back is what
        // the client receives.
        return getReAuthSecret();
    }

    // the number of days ahead the cache proxy gets private strings for
    private static int getPrivateStringDays() {
        // The property must hold a decimal integer; otherwise parseInt throws
        // NumberFormatException and getPrivateString fails.
        return Integer.parseInt(ServerProperties.getServerPropertyImpl("ibt.cacheproxy.private.string.days"));
    }

    private void sendEventOutcomeToRR(String apptId, String regSysId, String programCode, String eventCode) {
        // Posting can be switched off by server property; then, or when no program code is known,
        // nothing is sent.
        if (ServerProperties.isPostCandidateCheckin() == false) {
            log.info("EventOut to R&R: isPostCandidateCheckin = false");

            return;
        }

        if (programCode == null) {
            log.info("EventOut to R&R: Error - Program Code = null");

            return;
        }

        // URLs are looked up per program for the R&R target; an empty list means no request is
        // made.
        String[] urls = ServerProperties.getCandidateCheckinPostURLs(programCode, "R&R");
        log.info("EventOut to R&R: [" + urls.length + "] url(s) defined for [" + programCode + "]");

        for (int i = 0; i < urls.length; i++) {
            // failures are only logged
            try {
                AppointmentIdentifierType apptIdType = new AppointmentIdentifierType();
                apptIdType.setCbsrAppointmentID(apptId);
                apptIdType.setRegSysId(regSysId);

                // Set the common request header type
                CommonRequestMessageType cmt = new CommonRequestMessageType();

                // Create the transaction id object
                TransactionIdType ttid = new TransactionIdType();

                // set a random number for the transaction id
                Random generator = new Random();
                // Each request gets a fresh random transaction id, which appears in the log lines
                // for this URL.
                int trId = Math.abs(generator.nextInt());
                ttid.setTransactionID(String.valueOf(trId));
                cmt.setTransactionID(ttid);

                STNEventOutcomeRequest sendSTNEventOutcomeRequest = new STNEventOutcomeRequest();
                sendSTNEventOutcomeRequest.setTimestamp(Calendar.getInstance());
                // The event code string is turned into the request code through fromValue; any
                // exception it raises is caught with the rest for this URL.
                sendSTNEventOutcomeRequest.setCode(STNEventOutcomeRequestCode.fromValue(eventCode));
                sendSTNEventOutcomeRequest.setAppointmentId(apptIdType);
                sendSTNEventOutcomeRequest.setCommonHeader(cmt);

                STNEventOutcomeService service = new STNEventOutcomeServiceLocator();
                // A new service port is opened on the URL for every send.
                STNEventOutcomeResponse sendSTNEventOutcomeResponse = service.getSTNEventOutcomePort(new URL(urls[i]))
                        .sendSTNEventOutcome(sendSTNEventOutcomeRequest);

                // Response code 0000 is logged as success; any other code is logged as a failure,
                // and neither case is retried.
                if (sendSTNEventOutcomeResponse.getCode().getValue().equals("0000")) {
                    log.info("EventOut to R&R: Sending [" + eventCode + "] to [" + urls[i] + "] successfully for [" +
                        apptId + ", " + regSysId + "]; tr = [" + trId + "]");
                } else {
                    log.info("EventOut to R&R: Failed in sending [" + eventCode + "] to [" + urls[i] + "] for [" +
                        apptId + ", " + regSysId + "] code = [" + sendSTNEventOutcomeResponse.getCode().getValue() +
                        "] tr [" + trId + "]");
                }
            } catch (Exception e) {
                // Every exception for one URL is logged and the loop goes on to the next URL.
                log.info("EventOut to R&R: Sending [" + eventCode + "] to [" + urls[i] + "] is failed for [" +
                    apptId + ", " + regSysId + "]", e);
            }
        }
    }

    public List<AIDIData> getAIDIData(List<AIDIParam> paramData) throws CacheServiceException, IOException {
        // Delegates to ServerUtility and logs the program code and checksum of each returned
        // entry; the list returned is the one ServerUtility built.
        List list = ServerUtility.getAIDICacheData(paramData);

        for (Iterator it = list.iterator(); it.hasNext();) {
            AIDIData aidi = (AIDIData) it.next();
            log.info("Returning AIDI Data: " + "program code = " + aidi.getProgramCode() + ", " + "checksum = " +
                aidi.getAIDIParam().getChecksum());
        }

        return list;
    }

    public AIDIData getAIDIData(AIDIParam param) throws CacheServiceException, IOException {
        // The single-parameter form returns ServerUtility's entry without logging.
        return ServerUtility.getAIDICacheData(param);
    }

    public List<ProgramSpecificScreenData> getScreenData(List<LoadParam> paramData)
        throws CacheServiceException, IOException {
        // Same pattern as getAIDIData: delegate, then log each program code with its last modify
        // time.
        List list = ServerUtility.getScreenCacheData(paramData);

        for (Iterator it = list.iterator(); it.hasNext();) {
            ProgramSpecificScreenData screenData = (ProgramSpecificScreenData) it.next();
            log.info("Returning program specific Data: " + "program code = " + screenData.getProgramCode() + ", " +
                "last modified = " + screenData.getLoadParam().getLastModifyTime());
        }

        return list;
    }

    public ProgramSpecificScreenData getScreenData(LoadParam param)
        throws CacheServiceException, IOException {
        return ServerUtility.getScreenCacheData(param);
    }

    public Map<String, List<ExclusionProgramData>> getExclusionData(String siteCode, List<ExclusionParam> params)
        throws CacheServiceException, IOException {
        // Exclusion lookups go straight to ServerUtility for the given site.
        return ServerUtility.getExclusionData(siteCode, params);
    }

    public ExclusionProgramData getExclusionData(
        String siteCode,
        ExclusionParam param)
        throws CacheServiceException, IOException {
        return ServerUtility.getExclusionData(siteCode, param);
    }

    public void createApptInDB(STNCandidate candidate)
        throws CacheServiceException, IOException {
        try {
            // The appointment is built for this server's system version, and its package id comes
            // from the candidate's registration XML.
            TestAppointmentData tad = new TestAppointmentData(candidate.getApptNum(), candidate.getRegSysId(), ServerUtility.getSystemVersionId(), 0);
            // The parsed XML is cast to RegData; XML of any other type throws ClassCastException,
            // which the catch below reports.
            RegData regData = (RegData) ServerUtility.fromXML(candidate.getRegDataXML());
            tad.setPackageId(regData.getTestPackageCode());

            // ADA options, when present, become ADAParameter entries carrying the alternate code
            // and, if given, the time multiplier; the registration is then flagged as ADA.
            if ((candidate.getAdaOptions() != null) && (candidate.getAdaOptions().size() > 0)) {
                RegData.ADAParameter[] adaParams = new RegData.ADAParameter[candidate.getAdaOptions().size()];

                for (int i = 0; i < candidate.getAdaOptions().size(); i++) {
                    STNADAOption stnAdaOpt = candidate.getAdaOptions().get(i);
                    String altCode = stnAdaOpt.getAdaAltCode();
                    RegData.ADAParameter adap = new RegData.ADAParameter();
                    adap.setCode(altCode);

                    // A null time multiplier leaves that parameter's multiplier unset.
                    if (stnAdaOpt.getTimeMultiplier() != null) {
                        adap.setTimeMultiplier(stnAdaOpt.getTimeMultiplier());
                    }

                    adaParams[i] = adap;
                }

                regData.setAdaParameters(adaParams);
                regData.setAdaCandidate(true);

                // Update the registration XML of the candidate with the ADA parameters.
                candidate.setRegDataXML(ServerUtility.toXML(regData));
            }

            ServerUtility.getResult1AccessTestSession()
                         .createOrUpdateAppointment(tad, -1);
            // Registration data is stored after the appointment is written, using the candidate's
            // XML, which already holds the ADA parameters when any were added above.
            ServerUtility.getResult1AccessTestSession()
                         .updateRegistrationData(candidate.getApptNum(), candidate.getRegSysId(),
                candidate.getRegDataXML(), candidate.getExtraRegDataXML());
        } catch (Throwable t) {
            log.warn("Error craeting Appointment:ApptId:" + candidate.getApptNum() + ";RegSystemId:" +
                candidate.getRegSysId());
            // Any failure, including XML parsing, is reported as a RemoteException with the cause
            // kept.
            throw new RemoteException("Error creating appointment", t);
        }
    }

    public Properties getHttpCache(String uid) throws CacheServiceException, IOException {
        // Any uid yields a new, empty Properties object.
        Properties hc = new Properties();

        try {
            // Stub: returns an empty set of properties.
            hc = new Properties();
        } catch (Throwable t) {
            log.warn("Error getting HttpCache () :" + uid);
            throw new RemoteException("getHttpCache()", t);
        }

        return (hc);
    }
    

    public byte[] getVoice(String regSysId, String apptId) throws CacheServiceException, IOException {
        ensureAuthenticated();

        try {
            // Same pattern as getPhoto: appointment id first, failures wrapped in
            // LSLaunchServiceException.
            return ServerUtility.getResult1AccessRegistration().getVoice(apptId, regSysId);
        } catch (Exception e) {
            throw new LSLaunchServiceException(e.toString(), e);
        }
    }

    public int getAppointmentStatus(String regSysId, String apptId) throws CacheServiceException, IOException {
        ensureAuthenticated();
        TestAppointmentData tad = ServerUtility.getResult1AccessTestSession().getAppointmentData(apptId, regSysId, false);

        // An unknown appointment reports status 0 rather than an error.
        return (tad == null) ? 0 : tad.getStatusCode();
    }

    /**
     * The strings (keys) of the cache proxy's loaded packages, each sealed with today's private
     * string, so that the cache proxy can open them while disconnected with the disconnected password.
     */
    public HashMap<String, SealedObject> getPkgStrings(HashMap<String, PackageDataCP> pkgCacheCP)
        throws CacheServiceException, IOException {
        ensureAuthenticated();

        HashMap<String, SealedObject> pkgStrings = new HashMap<String, SealedObject>();
        // The sealing key comes from generatePrivateString applied to today's yyyyMMdd date in the
        // default time zone, the same input getPrivateString uses for today's row.
        SecretKey key = EncryptionHelper.generateSecretKey(generatePrivateString(new SimpleDateFormat("yyyyMMdd").format(new Date())));

        // Each package id from the argument's keys is looked up among the packages loaded on this
        // server.
        for (String pkgId : pkgCacheCP.keySet()) {
            PackageAdminData pad = ServerUtility.getCacheAccessCF().getLoadedPackage(pkgId);

            // Packages not loaded here or without a key password are left out, so the result can
            // hold fewer entries than requested, as the log below reports.
            if ((pad != null) && (pad.getKeyPassword() != null)) {
                try {
                    pkgStrings.put(pkgId, EncryptionHelper.encryptObject(pad.getKeyPassword(), key));
                } catch (Exception e) {
                    // A sealing failure on any package aborts the whole call instead of returning
                    // a partial map.
                    throw new CacheServiceException("Failed to seal the package string of " + pkgId, e);
                }
            }
        }
        log.info("LSServiceServer.getPkgStrings: " + pkgStrings.size() + " of " + pkgCacheCP.size() + " packages");

        return pkgStrings;
    }

    /**
     * The string (key) of a loaded package, for a test session the cache proxy launches.
     */
    public String getPackageToken(PackageTokenRequest request) throws CacheServiceException, IOException {
        ensureAuthenticated();
        PackageAdminData pad = ServerUtility.getCacheAccessCF().getLoadedPackage(request.getPackageCode());
        log.info("LSServiceServer.getPackageToken: package " + request.getPackageCode() + " for [" + request.getApptId() +
            ", " + request.getRegSysId() + "] at " + request.getSiteCode());

        // null means the requested package is not loaded on this server.
        return (pad == null) ? null : pad.getKeyPassword();
    }

    public ClientExternalData getClientExternalData(LoadParam loadParam) throws CacheServiceException, IOException {
        return ServerUtility.getClientExternalData(loadParam);
    }

    public boolean keepAlive() throws CacheServiceException, IOException {
        ensureAuthenticated();

        // A successful authentication check is the whole reply.
        return true;
    }

    public STNAdmin getSTNRoster(String stnId, ProgramAdminKey key) throws CacheServiceException, IOException {
        // From here to the end, each operation throws CacheServiceException unconditionally, with
        // a message naming the feature this server does not offer.
        throw new CacheServiceException("STN rosters are not available from this server");
    }

    public STNAdmin getSTNRoster(String stnId) throws CacheServiceException, IOException {
        throw new CacheServiceException("STN rosters are not available from this server");
    }

    public STNAdmin getClepRoster(String clepId) throws CacheServiceException, IOException {
        throw new CacheServiceException("CLEP rosters are not available from this server");
    }

    public ClepResponse clepConsumeTicket(ClepRequest cleprequest) throws CacheServiceException, IOException {
        throw new CacheServiceException("The CLEP portal is not available from this server");
    }

    public ClepResponse clepCheckinTicket(ClepRequest cleprequest) throws CacheServiceException, IOException {
        throw new CacheServiceException("The CLEP portal is not available from this server");
    }

    public ClepResponse clepCancelTicket(ClepRequest cleprequest) throws CacheServiceException, IOException {
        throw new CacheServiceException("The CLEP portal is not available from this server");
    }

    public S3PresignedUrlInfo getTimeSensitiveCFileS3Location(String packageId, PackageAdminData loadParams)
        throws CacheServiceException, IOException {
        // The overload with admin data delegates to the single-argument form, which refuses in
        // turn.
        return getTimeSensitiveCFileS3Location(packageId);
    }

    public S3PresignedUrlInfo getTimeSensitiveCFileS3Location(String packageId) throws CacheServiceException, IOException {
        throw new CacheServiceException("Package content files are not kept in S3 by this server");
    }

    public S3PresignedUrlInfo getTimeSensitiveCFileCloudLocation(String packageId) throws CacheServiceException, IOException {
        throw new CacheServiceException("Package content files are not kept in the cloud by this server");
    }

    public BiometricResponse validateBiometricSample(BiometricRequest request) throws CacheServiceException, IOException {
        throw new CacheServiceException("The biometric service is not available from this server");
    }

    public TCMVerifyResponse verifyBiometricData(TCMverifyRequest request) throws CacheServiceException, IOException {
        throw new CacheServiceException("The biometric service is not available from this server");
    }

    /**
     * Both object cache operations are refused, whatever key or value is given.
     */
    public Boolean putCacheObj(String key, Object value) throws CacheServiceException, IOException {
        throw new CacheServiceException("The object cache is not available from this server");
    }

    public Object getCacheObj(String key) throws CacheServiceException, IOException {
        throw new CacheServiceException("The object cache is not available from this server");
    }

    public List<AdminControlDef> getAdminControlDefCell(String stnId, String regSysId, String testId, String hashPkg,
        String remoteCandId, String pvServer, String cpsServer, Long hashTimestamp, Integer version,
        Map<ACDKey, Set<String>> admCtrlDefKeys) throws CacheServiceException, IOException {
        throw new CacheServiceException("Admin control definition cells are not available from this server");
    }

    public Boolean validateStationCheckSum(String gaClientId, String userAgent, String stnId, String stnSiteId)
        throws CacheServiceException {
        throw new CacheServiceException("Station checksums are not available from this server");
    }

    /**
     * The three user pin operations are refused in the same way.
     */
    public GetPinForSiteUserResponse getPinForSiteUser(GetPinForSiteUserRequest request)
        throws CacheServiceException, IOException {
        throw new CacheServiceException("User pins are not available from this server");
    }

    public List<UserPinEntry> getUserPinList(String externalUID) throws CacheServiceException {
        throw new CacheServiceException("User pins are not available from this server");
    }

    public void deleteUserPin(UserPinEntry userPinEntry) throws CacheServiceException {
        throw new CacheServiceException("User pins are not available from this server");
    }
}
