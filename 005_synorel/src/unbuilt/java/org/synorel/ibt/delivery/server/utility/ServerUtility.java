/*
 * Acts as the delivery server's static toolbox: it chooses result-storage and cache-access
 * implementations from ServerProperties, routes CF requests over a shared session map, and keeps a
 * background liveness check for a remote cache. It also serializes, compresses and XML-encodes
 * objects, formats and shifts times, and rewrites host URLs. The package download path starts in
 * getPackageCacheData, which compares a client's PackageAdminData with the server's, uses
 * findAdminChanges to sort changed admins, and calls the build methods to add encrypted sections
 * to a PackageCacheData. Shared mutable state is the remoteSessions map, guarded by its own
 * monitor, plus the alive flag, isAliveSession and isAliveThread; invalidCachedServerProperties
 * resets them so the next requests rebuild sessions from current properties. Further helpers read
 * candidate result directories, rebuild CandidateManagerProcess objects from stored records and
 * consolidate admin data by end date.
 */
package org.synorel.ibt.delivery.server.utility;

import com.thoughtworks.xstream.XStream;

import java.beans.Beans;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLHandshakeException;
import javax.transaction.UserTransaction;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.util.FileHashtable;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.Result1AccessRegistrationLocalServer;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.PackageRequestIF;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.state.ResponseClass;
import org.synorel.ibt.delivery.common.state.ResponseType;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.XMLNoDeltaException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.common.CPemailAlertData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheAccessBean;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheAccessCFImpl;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheAccessIF2;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessBean;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessCFImpl;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.ESKMCache;
import org.synorel.ibt.delivery.server.model.cache.PackageCacheIF;
import org.synorel.ibt.delivery.server.model.cache.PreBuiltObjectCache;
import org.synorel.ibt.delivery.server.model.cache.TestConfigCache;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.model.pkgreader.ReaderOracleImpl;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessAdmin;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessAdminIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistration;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationAdaptive;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationFileWriter;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSession;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionAdaptive;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFileWriter;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilities;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.utilities.common.exception.ServerUtilityException;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.IsAlive;
import org.synorel.ibt.utilities.common.request.RemoteRequestIF;
import org.synorel.mst.componentdata.ACDUpdateData;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import org.synorel.util.stream.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field and method is static, so implementing Serializable gives instances no state of their
 * own; callers use the class only through its static members.
 */
public class ServerUtility implements Serializable
{
    // slf4j Logger
    private static final Logger logger = LoggerFactory.getLogger(ServerUtility.class);
    
    /**
     * File name that readStatusFromCandDir looks for inside a candidate directory; its content is
     * parsed as an integer status code.
     */
    public static final String STATUS_FILE_NAME = "status.txt";
    public static final String CP_NAME = "CP";
    public static final String WKS_NAME = "WKS";
    public static final String ADM_NAME = "ADM";
    
    public static final String LAUNCH_MODE = "launchMode";
    public static final String TYPE_XBT = "xbtUpload";
    public static final String IS_LOADBALANCER_F5 = "ibt.server.loadbalancer.F5";
    public static final String SERVER_INSTANCE = "jboss.server.name";
    /**
     * Joins a base name and the system version in getFileNameWithVersion, and is the split pattern
     * in getVersionFromFileName and getPkgNameWithoutVersion; an underscore has no special meaning
     * as a regular expression, so it splits literally.
     */
    public static final String VERSION_SEPERATOR = "_";
    public static final String FULL_SERVER_VERSION = "full.server.version";
    
    /**
     * Gets the system version id.
     * 
     * @return the system version id
     */
    public static int getSystemVersionId()
    {
        // Read from ServerProperties on every call; the value becomes part of exported package
        // file names and selects which pre-built object and CMP parameter rows are deleted or
        // inserted.
        return ServerProperties.getSystemVersion();
    }
    
    /**
     * Shared monitor that records the start and the outcome of every RESULT1 connection request
     * made through getResult1DBConnection.
     */
    private static ServiceStatusMonitor serviceMonitor = new ServiceStatusMonitor("ServerUtility", true);
    
    public static ServiceStatusMonitor getServiceMonitor()
    {
        return serviceMonitor;
    }
    
    /**
     * Loads the class.
     * 
     * @param className
     *            the class name
     * @return the object
     */
    public static Object loadClass(String className)
    {
        try
        {
            // Class.forName resolves the class first so its own class loader is handed to
            // Beans.instantiate, which needs a public no-argument constructor or a serialized
            // form; a failure at either step is logged by name and rethrown as
            // CandidateProcessException.
            return Beans.instantiate(Class.forName(className).getClassLoader(), className);
        }
        catch (Exception e)
        {
            logger.error("{} cannot be loaded", className);
            throw new CandidateProcessException("ServerUtility.loadClass()", e);
        }
    }
    
    /**
     * Gets the EJB home.
     * 
     * @param objectClass
     *            the object class
     * @return the EJB home
     */
    public static Object getEJBHome(Class objectClass)
    {
        return ServerUtilityCSC.getEJBHome(objectClass);
    }
    
    //
    // Bean Accessors
    //  
    /**
     * Get a Package Reader
     * @return PackageReader
     */
    public static PackageReaderIF getPackageReader()
    {
        // A new reader is built on every call; nothing is cached, so callers may keep or discard
        // it freely.
        return new ReaderOracleImpl();
    }

    /**
     * Gets the Result1AccessTestSession service provider
     * @return Result1AccessTestSession service
     */
    public static Result1AccessTestSessionIF getResult1AccessTestSession()
    {
        // The configured storage type picks the implementation: 1 gives the database class, 2 and
        // 4 the adaptive class, 3 the file writer; any other value throws, so the property must be
        // set before the first result access. Each call returns a new instance.
        switch(ServerProperties.getStorageType())
        {
            case 1:
                return new Result1AccessTestSession();
            case 2:
                return new Result1AccessTestSessionAdaptive();
            case 3:
                return new Result1AccessTestSessionFileWriter();
            case 4:
                return new Result1AccessTestSessionAdaptive();    
            default:
                throw new CandidateProcessException(
                        "ServerUtility.getResult1AccessTestSession(): Storage type is not specified");
        }
    }
    
    /**
     * Gets the Result1AccessRegistration service provider
     * @return Result1AccessRegistration service 
     */
    public static Result1AccessRegistrationIF getResult1AccessRegistration()
    {
        // Follows the same storage-type mapping as getResult1AccessTestSession, except that type 3
        // also looks at the container type.
        switch(ServerProperties.getStorageType())
        {
            case 1:
                return new Result1AccessRegistration();
            case 2:
                return new Result1AccessRegistrationAdaptive(); 
            case 3:
                // With storage type 3, container type 3 selects the local-server registration
                // object; any other container type uses the file writer. A constructor failure is
                // turned into CandidateProcessException carrying only a message.
                if(ServerProperties.getContainerType() == 3)
                {
                    try
                    {
                        return new Result1AccessRegistrationLocalServer();
                    } 
                    catch (Exception e)
                    {
                        throw new CandidateProcessException(
                                "ServerUtility.getResult1AccessRegistration(): Failed to instantiate local server registration object.");
                    }
                }
                else
                {
                    return new Result1AccessRegistrationFileWriter();
                }
            case 4:
                return new Result1AccessRegistrationAdaptive(); 
            default:
                throw new CandidateProcessException(
                        "ServerUtility.getResult1AccessRegistration(): Storage type is not specified");
        }
    }
    
    /**
     * Gets the Result1AccessUtilities service provider
     * @return Result1AccessUtilities service
     */
    public static Result1AccessUtilitiesIF getResult1AccessUtilities()
    {
        // A new utilities object per call, independent of the storage type.
        return new Result1AccessUtilities();
    }
    
    /**
     * Gets the Result1AccessAdmin service provider
     * @return Result1AccessAdmin service
     */
    public static Result1AccessAdminIF getResult1AccessAdmin()
    {
        // A new admin access object per call, independent of the storage type.
        return new Result1AccessAdmin();
    }
    
    //
    // General Methods Used by All Servlets
    //     
    public static CRDSWebService generateXMLResults(String candidateId, String sessionId, boolean isFinal) 
    			throws CandidateProcessException, XMLTimingCalcException, XMLValidationException,
    					XMLWriterFileAccessException, XMLNoDeltaException
    {
        // Rebuilds a CandidateManagerProcess and asks it for the XML result: first from a stored
        // process record (record type 1), otherwise from the stored initial parameters (record
        // type 4) together with the pre-built object and CMP start parameter of the package.
        try
        {            
            // The storage implementation is chosen anew for every call, so a change in the
            // configured storage type applies to the next generation.
            Result1AccessTestSessionIF result1AccessTestSession = ServerUtility.getResult1AccessTestSession();
            
            // Try to retrieve CandidateManagerProcess object from database.
            TestSessionData[] dataSet = result1AccessTestSession.getSessionRecordDataByType(
                    candidateId, sessionId, 1);
            
            CandidateManagerProcess actuCMP = null;
            // A positive compressed size marks deflated data, which is inflated to the recorded
            // uncompressed size before deserializing; otherwise the stored bytes are deserialized
            // directly.
            if((dataSet != null) && (dataSet.length != 0))
            {
                if(dataSet[0].getCompressedSize() > 0)
                {
                    actuCMP = (CandidateManagerProcess) convertByteToObject(uncompressData(
                            dataSet[0].getDeltaData(), dataSet[0].getUncompressedSize()));
                }
                else
                {
                    actuCMP = (CandidateManagerProcess) convertByteToObject(dataSet[0].getDeltaData());
                }         
                
                // With a stored process, its own XMLGenerationProcess produces the result from the
                // state it already holds, so no cache or package lookup is needed.
                return actuCMP.getXMLGenerationProcess().generateXMLResults(isFinal);         
            }
            else
            {
            	// The appointment record supplies the object code and application version used
            	// below to find the pre-built object in the cache or in the database.
            	TestAppointmentData tad = result1AccessTestSession.getAppointmentData(candidateId, sessionId, false); 
            	
            	// initial parameters
                dataSet = result1AccessTestSession.getSessionRecordDataByType(
                        candidateId, sessionId, 4);
                if((dataSet != null) && (dataSet.length != 0))
                {
                    // The type 4 record is always inflated and holds a three-element array: start
                    // parameters at index 0, registration data at index 1 and the cache encryption
                    // password string at index 2.
                    Object[] oa = (Object[]) convertByteToObject(uncompressData(dataSet[0].getDeltaData(),
                            dataSet[0].getUncompressedSize()));
                    
                    IbtStartParameters parameterData = (IbtStartParameters) oa[0];
                    RegData regData = (RegData) oa[1];
                    
                    PreBuildObjectData preBuildObject = null;
                    // Get the PreBuildObjectData from the cache server
                    CMPStartParameter cmpStartParameter = null;
                    try
                    {
                        // The package is made sure to be loaded before the two lookups; a
                        // PackageNotLoadedException from any of the three calls moves to the
                        // database fallback below.
                        getCacheAccessCF().ensurePackageLoaded(parameterData.getPackageId(), false);
                        
                        preBuildObject = getCacheAccessCF().getPreBuildObject(parameterData.getPackageId(),
                                                              tad.getObjectCode(),
                                                              ServerProperties.getServerId());
                        
                        cmpStartParameter = getCacheAccessCF().getCMPStartParameter(parameterData.getPackageId());
                    }
                    catch (PackageNotLoadedException ex)
                    {
                        // The database is tried only when isLoadCMPFromDatabase is set; there a
                        // missing pre-built object ends in a RemoteException, while a null CMP
                        // start parameter is not checked.
                        if(ServerProperties.isLoadCMPFromDatabase())
                        {
                            logger.error("{}: unable to get the pre-built object (ID = {}) from cache, trying to load it from database ...", 
                                    candidateId, tad.getObjectCode());
                            // PreBuildObjectData can be null
                            preBuildObject = getResult1AccessUtilities().getPreBuildObject(
                                    parameterData.getPackageId(), tad.getApplicationVersion(), tad.getObjectCode());
                            cmpStartParameter = getResult1AccessUtilities().getCMPParameterData(
                                    parameterData.getPackageId(), tad.getApplicationVersion());
                            
                            if(preBuildObject == null)
                            {
                                logger.error("{}: unable to load the pre-built object (ID = {}) from database",
                                        candidateId, tad.getObjectCode());
                                throw new RemoteException(candidateId + ": unable to load the " +
                                        "pre-built object (ID = " + tad.getObjectCode() + ") from database");
                            }
                        }
                        // Throw exception when allowed
                        else
                        {
                            logger.error("{}: unable to get the pre-built object (ID = {}) from cache",
                                    candidateId, tad.getObjectCode());
                            // Without the database fallback a package that is not loaded ends the
                            // generation here; the RemoteException is wrapped into
                            // CandidateProcessException by the final catch.
                            throw new RemoteException(candidateId + ": unable to get the pre-built" +
                                    " object (ID = " + tad.getObjectCode() + ") from cache");
                        }
                    }
                    
                    // Create a new CMP using parameterData, regData and preBuildObject.
                    actuCMP = new CandidateManagerProcess(parameterData, regData, cmpStartParameter, preBuildObject, false); 
                    // Set cache encryption password
                    SecretKey secretKey = EncryptionHelper.generateSecretKey((String) oa[2]);
                    actuCMP.getProcessData().getTestState().setCacheEncryptionPassword(secretKey);
                    return actuCMP.getXMLGenerationProcess().generateXMLResults(
                            parameterData, regData, isFinal);
                }
                else
                {
                    // With no initial parameters, existing deltas give a RemoteException (wrapped
                    // as CandidateProcessException below), while no deltas at all give
                    // XMLNoDeltaException, which reaches the caller unchanged.
                    if(result1AccessTestSession.isDeltaExist(candidateId, sessionId))
                    {
                        logger.info("{}: generate XML result error - Server can't retrieve the initial parameters", candidateId);
                        throw new RemoteException("XMLGenerator.generateXMLResults(): "
                                + "Server can't retrieve the initial parameters");
                    }
                    else
                    {
                        logger.info("{}: generate XML result error - Server can't retrieve the initial parameters and deltas", candidateId);
                        throw new XMLNoDeltaException("XMLGenerator.generateXMLResults(): "
                                + "Server can't retrieve the initial parameters and deltas");
                    }
                }
            }
        }
        catch(XMLNoDeltaException ex)
        {
            // XMLNoDeltaException and XMLValidationException are rethrown as they are so callers
            // can tell them apart; every other exception, including RemoteException,
            // XMLTimingCalcException and XMLWriterFileAccessException, is wrapped in
            // CandidateProcessException.
            throw ex;
        }
        catch (XMLValidationException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error("{}: Error to generate XML result", candidateId);
            throw new CandidateProcessException("XMLGenerator.generateXMLResults()", e);
        }
    }    
    //
    // Cache Server Access/Utilities
    //
    /**
     * The Cache Access Bean
     * @return CacheAccess
     */
    public static CacheAccessIF getCacheAccess()
    {
        // Delegates to ServerUtilityCSC; getCacheAccessCF below chooses its implementation from
        // the cache option instead.
        return ServerUtilityCSC.getCacheAccess();
    }
    
    /**
     * Gets the cache access remote source.
     *
     * @return the cache access remote source
     */
    public static CacheAccessIF getCacheAccessCF()
    {
        // The option "REMOTE" selects the CF-based implementation; any other value uses the local
        // bean. Each call creates a new object.
        if (ServerProperties.getCacheOption().equals("REMOTE"))
        {
            return new CacheAccessCFImpl();
        }
        return new CacheAccessBean();
    } 
    
    /**
     * Gets the administration cache access.
     *
     * @return the administration cache access
     */
    public static AdminCacheAccessIF2 getAdminCacheAccess()
    {
        // Delegates to ServerUtilityCSC; getAdminCacheAccessCF chooses from the cache option
        // instead.
        return ServerUtilityCSC.getAdminCacheAccess();
    }
    
    /**
     * Gets the admin cache access remote source.
     *
     * @return the admin cache access remote source
     */
    public static AdminCacheAccessIF2 getAdminCacheAccessCF()
    {
        // Same choice as getCacheAccessCF: "REMOTE" gives the CF implementation, anything else the
        // local bean, new on every call.
        if(ServerProperties.getCacheOption().equals("REMOTE"))
        {
            return new AdminCacheAccessCFImpl();        
        }
        return new AdminCacheAccessBean();
    }
    
    /**
     * @see #sendCFRequest(HashMap, int, int, int, Serializable)
     */
    public static Object sendRequestCFSession(Serializable request)
    {
        // Uses the shared remoteSessions map with a one-minute request and multi-URL timeout and a
        // retry count of 0, so a failed send is not repeated by the session.
        return sendCFRequest(remoteSessions, CF_TIMEOUT, 0, CF_TIMEOUT, request);
    }
    
    /**
     * CF sessions keyed by URLData; lookups build new URLData objects from strings, so they depend
     * on URLData equality. Every read or write holds the map's own monitor.
     */
    private static HashMap<URLData, CFClientSession> remoteSessions = 
            new HashMap<URLData, CFClientSession>();
    
    /**
     * Value in milliseconds, passed both as the request timeout and as the multi-URL timeout.
     */
    public static final int CF_TIMEOUT = 60000; // 1 minute
    
    /**
     * Sends a request over a CF session. 
     * @param requestTimeout 
     * @param retryCount 
     * @param multiUrlTimeout 
     * 
     * @param request a serializable request
     * 
     * @return the response, or a map of "URLData" -> response for slave cache mode
     * 
     * @throws RuntimeException
     *             indicate internal server error or invalid request
     */
    @SuppressWarnings("unchecked")
    public static Object sendCFRequest(HashMap<URLData, CFClientSession> sessions, int requestTimeout, 
            int retryCount, int multiUrlTimeout, Serializable request)
    {
        // The configured remote cache URLs are read before taking the lock; their count decides
        // below whether the map needs filling.
        List<String> remoteCacheURL = ServerProperties.getRemoteCacheURL();
        // The map is filled only when its size differs from the number of configured URLs. Blank
        // URLs are skipped, existing entries are kept, and a session that cannot be created is
        // logged and skipped, so the next call tries again. The size comparison counts every
        // entry, including sessions added for request-specific URLs.
        synchronized (sessions)
        {
        if (sessions.size() != remoteCacheURL.size())
        {
            for (String url : remoteCacheURL)
            {
                if ((url == null) || (url.trim().length() <= 0))
                {
                    continue;
                }
                
                try
                {
                    URLData urlData = new URLData(url);
                    if (sessions.get(urlData) == null)
                    {
                        sessions.put(urlData, createSession(urlData, requestTimeout, retryCount, multiUrlTimeout));
                        logger.info("sendCFRequest(): CF session is created [{}] based on properties.", url);
                    }
                }
                catch (IOException e)
                {
                    logger.error("sendCFRequest(): unable to create CF session [{}]", url, e);
                }
            }
        }
        }
        
        // Routing order: a RemoteRequestIF with its own URL goes to that URL; a non-package
        // RemoteRequestIF in SLAVE mode goes to every session; a PackageRequestIF outside REMOTE
        // mode goes to the CF server that has the package loaded; everything else goes to one
        // random session.
        if (request instanceof RemoteRequestIF)
        {
            RemoteRequestIF rrif = (RemoteRequestIF) request;
            if (rrif.getRemoteURL() != null)
            {
                // request carries its own remote URL
                CFClientSession session;
                synchronized (sessions)
                {
                session = sessions.get(rrif.getRemoteURL());
                // A session for a URL carried by the request is created on demand and kept in the
                // map; if it cannot be created the request fails with a RuntimeException instead
                // of falling back to another server.
                if (session == null)
                {
                    try
                    {
                        session = createSession(rrif.getRemoteURL(), requestTimeout, retryCount, multiUrlTimeout);
                        sessions.put(rrif.getRemoteURL(), session);
                        logger.info("sendCFRequest(): CF session is created [{}] based on requested URL.", 
                                rrif.getRemoteURL());
                    }
                    catch (IOException e)
                    {
                        logger.error("sendCFRequest(): unable to create CF session [{}]", rrif.getRemoteURL(), e);
                        throw new RuntimeException("ServerUtility.sendCFRequest(): unable to create " 
                                + "CF session [" + rrif.getRemoteURL() + "]");
                    }
                }
                }
                
                try
                {
                    // The send happens outside the lock, so a slow server blocks only this caller
                    // and not other users of the map.
                    return session.sendRequest(request);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }
            
            if (!(request instanceof PackageRequestIF) && 
                    ServerProperties.getCacheOption().equals("SLAVE"))
            {
                // slave cache mode without package
                Map slaveResponses = new HashMap();
                
                // loop through the remote URLData list
                Map<URLData, CFClientSession> snapshot;
                // The map is copied under the lock and the sends run on the copy, so each possibly
                // slow request does not hold the lock and other threads may change the map
                // meanwhile.
                synchronized (sessions)
                {
                    snapshot = new HashMap<URLData, CFClientSession>(sessions);
                }
                for (URLData urlData : snapshot.keySet())
                {
                    CFClientSession session = snapshot.get(urlData);
                    try 
                    {
                        slaveResponses.put(urlData, session.sendRequest(request));
                    }
                    catch (Exception ex)
                    {
                        // A failed server is kept as a key with a null value, so callers get one
                        // entry per session and must check for null. Example: two sessions where
                        // the second fails give {url1 -> response, url2 -> null}.
                        slaveResponses.put(urlData, null); // Adding a null to mark the fact that the connection to this server failed
                        logger.error("sendCFRequest(): unable to sent CF request [{}]", urlData.getURL());
                    }
                }    
              
                return slaveResponses;
            }
        }
        
        if ((request instanceof PackageRequestIF) && 
                !ServerProperties.getCacheOption().equals("REMOTE"))
        {
            PackageRequestIF prif = (PackageRequestIF) request;
            
            // Outside REMOTE mode the local CacheManager knows which CF server holds the package;
            // its URL picks the session.
            PackageAdminData loadedPackage = CacheManager.getInstance().getLoadedPackage(prif.getPkgId());
            if (loadedPackage == null)
            {
                // A package that is not loaded ends the request with ServerUtilityException rather
                // than falling back to a random server.
                throw new ServerUtilityException(
                        "ServerUtility.sendCFRequest(): Package [" + prif.getPkgId() + "] is not loaded.");
            }
            
            // send the request to the CF server of the loaded package
            CFClientSession session;
            synchronized (sessions)
            {
            session = sessions.get(loadedPackage.getURL());
            if (session == null)
            {
                try
                {
                    session = createSession(loadedPackage.getURL(), requestTimeout, retryCount, multiUrlTimeout);
                    sessions.put(loadedPackage.getURL(), session);
                    logger.info("sendCFRequest(): CF session is created [{}] based on requested URL.", 
                            loadedPackage.getURL());
                }
                catch (IOException e)
                {
                    logger.error("sendCFRequest(): unable to create CF session [{}]", loadedPackage.getURL(), e);
                    throw new RuntimeException("ServerUtility.sendCFRequest(): unable to find " 
                            + "the CF session [" + loadedPackage.getURL() + "]");
                }
            }
            }  
            
            try
            {
                // Failures of the send are converted by wrapException, so the caller sees only
                // runtime exceptions.
                return session.sendRequest(request);              
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
        }
        
        // get a random session
        CFClientSession session;
        synchronized (sessions)
        {
        // At least one session must exist here; with an empty map the list lookup below throws
        // IndexOutOfBoundsException. With one session the index stays 0 and Random is not used.
        int index = 0;
        if (sessions.size()>1)
        {
            // For n sessions the index is uniform in 0 to n-1, spreading requests that carry no
            // routing information across the configured servers.
            index = new Random().nextInt(sessions.size());
        }
        // The keys are copied to a list only to reach one by index; HashMap order has no meaning
        // here because the index is random.
        session = sessions.get(new ArrayList<URLData>(sessions.keySet()).get(index));
        }
        
        try
        {
            return session.sendRequest(request);
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
    }
    
    private static CFClientSession createSession(URLData data, int requestTimeout, int retryCount, 
            int multiUrlTimeout) throws IOException
    {
        // The session is created against the URL string held by URLData; the settings below change
        // only this session.
        CFClientSession session = CFClientSessionFactory.createSession(data.getURL(), false);
        
        // A value of -1 for the retry count or the timeout keeps the session default for that
        // setting.
        if (retryCount != -1)
        {
            session.setSessionRetryCount(retryCount);
        }
        
        if (requestTimeout != -1)
        {
            session.setDefaultRequestTimeout(requestTimeout);
        }
        
        // multi URL
        if (data.getURL().indexOf(",")  > 0)
        {
            if (multiUrlTimeout != -1)
            {
                session.setDefaultRequestTimeout(multiUrlTimeout);
            }
            session.setSessionRetryCount(0);   // no retry for multi URL
        }

        return session;
    }
    
    /**
     * Returns rather than throws, so callers write "throw wrapException(e)" and the compiler sees
     * the branch end. A CFAppException whose cause is a RuntimeException yields that cause
     * unchanged, so the remote error type reaches the caller; other CFAppExceptions become
     * ServerUtilityException; anything else becomes CandidateProcessException.
     */
    private static RuntimeException wrapException(Exception e)
    {
        if (e instanceof CFAppException)
        {
            logger.error("handleCFSessionException(): {}", e.getLocalizedMessage(), e);
            
            // a runtime exception as cause is returned as it is
            if ((e.getCause() != null) && (e.getCause() instanceof RuntimeException))
            {
                return (RuntimeException) e.getCause();
            }
            
            return new ServerUtilityException("ServerUtility.sendCFRequest()", e);
        }
        else
        {
            return new CandidateProcessException("ServerUtility.sendCFRequest()", e);
        }
    }
    
    /**
     * Closes and removes the CF session for the given address. 
     * 
     * @param url the CF address for the session to be removed
     */
    public static void removeCFSession(String url)
    {
        // for remote CF
        CFClientSession session;
        // Only the removal runs under the lock; close runs outside it so a slow close does not
        // block other map users. The key is rebuilt from the string, so it must equal the URLData
        // used at creation.
        synchronized (remoteSessions)
        {
            session = remoteSessions.remove(new URLData(url));
        }
        if (session != null)
        {
            session.close();
            session = null;
            
            logger.info("removeCFSession(): the CF session [{}] is removed", url);
        }
        else
        {
            logger.info("removeCFSession(): the CF session [{}] is not found", url);
        }
    }
    
    public static void resetCFSession()
    {
        // Drops every session from the shared map; unlike removeCFSession it calls close on none
        // of them. The next sendCFRequest sees the size mismatch and creates new sessions.
        synchronized (remoteSessions)
        {
            remoteSessions.clear();
        }
    }
    
    /**
     * Last result of the background check; it starts true, so isAlive reports true until the first
     * check has run, which happens only after one sleep interval.
     */
    private static boolean alive = true;
    /**
     * Session used only by checkAlive, created on first use against the first configured remote
     * URL; invalidCachedServerProperties clears it so the next check connects to the URL then
     * configured.
     */
    private static CFClientSession isAliveSession;
    /**
     * Restarted by startIsAliveThread whenever it is null or no longer running.
     */
    private static Thread isAliveThread;

    /**
     * For a remote cache, the last result of the background IsAlive check. For a local cache, it is based on 
     * whether there is a package loaded into the cache.
     */
    public static boolean isAlive()
    {
        // In REMOTE mode the call also makes sure the background thread runs and returns its last
        // result, not a fresh check. In other modes it reports whether at least one package is
        // loaded.
        if (ServerProperties.getCacheOption().equals("REMOTE"))
        {
            startIsAliveThread();
            return alive;
        }
        else
        {
            return CacheManager.getInstance().getLoadedPackageNumber() > 0;
        }
    }
    
    /**
     * Any Throwable, including a timeout or a null reply that fails unboxing to boolean, yields
     * false, so a failing check marks the cache as not alive instead of stopping the thread.
     */
    private static boolean checkAlive()
    {
        try
        {
            if (ServerProperties.getCacheOption().equals("REMOTE"))
            {
                // called regularly from the IsAliveThread
                if (isAliveSession == null)
                {
                    // The session uses no retries and a 500 ms timeout, so one check takes about
                    // half a second at most before counting as failed.
                    isAliveSession = CFClientSessionFactory.createSession(
                            (String) ServerProperties.getRemoteCacheURL().get(0), false);
                    isAliveSession.setSessionRetryCount(0);
                    isAliveSession.setDefaultRequestTimeout(500L);
                }
                
                return (Boolean) isAliveSession.sendRequest(new IsAlive());
            }
            else
            {
                return CacheManager.getInstance().getLoadedPackageNumber() > 0;
            }
        }
        catch (Throwable t)
        {
            return false;
        }
    }
    
    private static void startIsAliveThread()
    {
        // A thread is started only when none exists or the previous one has ended.
        if ((isAliveThread == null) || !isAliveThread.isAlive())
        {
            isAliveThread = new Thread() {
                @Override
                public void run()
                {
                    // Runs until the JVM stops: it sleeps first, then checks, so the first real
                    // result arrives one interval after start. Every Throwable is caught so the
                    // loop keeps running and sets alive to false.
                    while (true)
                    {
                        try
                        {
                            // The interval is read from ServerProperties on each pass rather than
                            // once at start.
                            sleep(ServerProperties.getIsAliveThreadSleep());
                            alive = checkAlive();
                        }
                        catch (Throwable t)
                        {
                            logger.error("Exception in IsAliveThread", t);
                            alive = false;
                        }
                    }
                }
            };
            
            isAliveThread.setName("IsAliveThread");
            isAliveThread.start();
        }
    }

    /**
     * Gets the result1 db connection.
     * 
     * @return the result1 db connection
     */
    public static Connection getResult1DBConnection()
    {
        // The monitor is told a request started before the connection is asked for; success
        // becomes true only when a connection was returned, so an exception is recorded as a
        // failed request by the finally block.
        serviceMonitor.requestStarted("database.result1");
        boolean success = false;
        try
        {
            Connection conn = ServerUtilityCSC.getResult1DBConnection();
            success = true;
            return conn;
        }
        finally
        {
            serviceMonitor.requestEnded(success);
        }
    }

    /**
     * Gets the package db connection.
     * 
     * @return the package db connection
     */
    public static Connection getPackageDBConnection()
    {
        return ServerUtilityCSC.getPackageDBConnection();
    }
    
    /**
     * Gets the SKM db connection.
     *
     * @return the SKM db connection
     */
    public static Connection getSKMDBConnection()
    {
        return ServerUtilityCSC.getSKMDBConnection();
    }
    /**
     * Gets the STN db connection.
     * 
     * @return the STN db connection
     */
    public static Connection getSTNDBConnection()
    {
        return ServerUtilityCSC.getSTNDBConnection();
    }

    /**
     * Gets the user transaction.
     * 
     * @return the user transaction
     */
    public static UserTransaction getUserTransaction()
    {
        return ServerUtilityCSC.getUserTransaction();
    }
    
    /**
     * Initial start process.
     * 
     * @param launchRecordKey
     *            launch record primary key
     */
    public static void initialStartProcess(String launchRecordKey)
    {
        ServerUtilityCSC.initialStartProcess(launchRecordKey);
    } 
    
    /**
     * Send email alerts
     * 
     * @param emailAlertData
     *            data for email alerts
     * 
     */
    public static void sendEmailAlert(EmailAlertData emailAlertData)
    {
        ServerUtilityCSC.sendEmailAlert(emailAlertData);
    }

    /**
     * Send email alerts for CP
     * 
     * @param emailData
     *            data for email alerts
     * 
     */
    public static void sendEmailAlert(CPemailAlertData emailData)
    {
        // Start and end times are appended to the message body before it goes through the
        // subject-and-text variant.
        String emailText = emailData.getEmailText() + "\nStartTime = " + emailData.getStartTime() + " endTime = " + emailData.getEndTime();
        sendEmailAlert(emailData.getSubject(), emailText);
    }

    /**
     * Send email alerts
     */
    public static void sendEmailAlert(String subject, String emailText)
    {
        // Recipients, sender and mail host come from ServerProperties; the subject gets " from "
        // and the server id appended, so alerts from several servers can be told apart.
        EmailAlertData eData = new EmailAlertData();
        eData.setToMailAddress(ServerProperties.getEmailList());
        eData.setFromMailAddress(ServerProperties.getEmailSender());
        eData.setSubject(subject + " from " + ServerProperties.getServerId());
        eData.setEmailText(emailText);
        eData.setHost(ServerProperties.getEmailHost());
        sendEmailAlert(eData);
    }

    /**
     * Start load package data
     * 
     * @param pkgId
     *            package ID
     * 
     */
    public static void startLoadPackage(String pkgId)
    {
        ServerUtilityCSC.startLoadPackage(pkgId);
    }

    /**
     * Start process data
     * 
     * @param processKey
     *            process key
     * 
     */
    public static void startProcessResultData(String processKey)
    {
        ServerUtilityCSC.startProcessResultData(processKey);
    }

    /**
     * Gets the internal component type from component ID
     * 
     * @param compId
     *            Component ID
     * 
     * @return Internal component type
     *         -1 if internal component type doesn't be defined
     */
    public static int getCompType(String compId)
    {
        // Only IDs of exactly 23 characters are examined; any other length returns -1.
        if (compId.length() != 23)
        {
            return -1;
        }
        
        // The three characters at positions 17 to 19 select the type; an ID with "TST" there maps
        // to 102, for example.
        if (compId.substring(17, 20).equals("PKG"))
        {
            return 99;
        }

        if (compId.substring(17, 20).equals("SES"))
        {
            return 100;
        }

        if (compId.substring(17, 20).equals("TSS"))
        {
            return 101;
        }

        if (compId.substring(17, 20).equals("TST"))
        {
            return 102;
        }

        if (compId.substring(17, 20).equals("TSP"))
        {
            return 103;
        }

        if (compId.substring(17, 20).equals("IBS"))
        {
            return 104;
        }

        if (compId.substring(17, 20).equals("IBK"))
        {
            return 105;
        }

        if (compId.substring(17, 20).equals("ITS"))
        {
            return 106;
        }

        if (compId.substring(17, 20).equals("ITB"))
        {
            return 107;
        }

        if (compId.substring(17, 20).equals("ECS"))
        {
            return 108;
        }

        if (compId.substring(17, 20).equals("ECP"))
        {
            return 109;
        }

        // The numbers follow the mapping, not the order of the checks: "ISC" gives 113 although it
        // is tested before "CTL" (110), "TCS" (111) and "CTB" (112).
        if (compId.substring(17, 20).equals("ISC"))
        {
            return 113;
        }

        if (compId.substring(17, 20).equals("CTL"))
        {
            return 110;
        }

        if (compId.substring(17, 20).equals("TCS"))
        {
            return 111;
        }

        if (compId.substring(17, 20).equals("CTB"))
        {
            return 112;
        }

        if (compId.substring(17, 20).equals("DIR"))
        {
            return 114;
        }

        if (compId.substring(17, 20).equals("IGC"))
        {
            return 115;
        }

        if (compId.substring(17, 20).equals("MST"))
        {
            return 116;
        }

        // Any code not listed, including an unknown three-letter code in a 23-character ID, gives
        // -1.
        return -1;
    }
    
    /**
     * Compress data 
     * 
     * @param data data to compress      
     * 
     * @return compressed data, or null if nothing was produced
     */
    public static byte[] compressData(byte[] data)
    {
        try
        {
            // The output buffer holds the input length plus 20 bytes, and deflate is called once,
            // so all output must fit in that buffer in one pass.
            byte[] output = new byte[data.length + 20];
            int compressedDataLength = 0;
            
            Deflater compresser = new Deflater();
            compresser.setInput(data);
            // finish tells the Deflater the whole input has been supplied, so the single deflate
            // call writes the complete stream including its end marker; end then releases the
            // native resources.
            compresser.finish();
            compressedDataLength = compresser.deflate(output);
            compresser.end();
            
            byte[] compressedData = null;
            // Only when deflate produced bytes is a copy of exactly that length returned; zero
            // output gives null.
            if(compressedDataLength > 0)
            {
                compressedData = new byte[compressedDataLength]; 
                System.arraycopy(output, 0, compressedData, 0, compressedDataLength);
            }
            
            return compressedData;
        }
        catch(Exception e)
        {
            logger.error("Error while compressing");
            throw new CandidateProcessException("ServerUtility.compressData()", e);
        }       
    }
    
    /**
     * Uncompress data 
     * 
     * @param data compressed data      
     * 
     * @return uncompressed data, or null if its size differs from the original size
     */
    public static byte[] uncompressData(byte[] data, int uncompressedSize)
    {
        try
        {
            // The 20 spare bytes let a stream that inflates to more than expected fill beyond
            // uncompressedSize, so the size check below catches it instead of the data being cut
            // exactly at the expected length.
            byte[] output = new byte[uncompressedSize + 20];
            int uncompressedDataLength = 0;
            
            Inflater uncompresser = new Inflater();
            uncompresser.setInput(data);
            uncompressedDataLength = uncompresser.inflate(output);
            uncompresser.end();
            
            // The inflated length must equal the recorded size exactly; example: expected 1000 but
            // 998 inflated is logged and gives null.
            if(uncompressedDataLength != uncompressedSize)
            {
                logger.info("uncompressData(): uncompressed size ({}) != original size ({})",
                        uncompressedDataLength, uncompressedSize);
                return null;
            }
            
            byte[] uncompressedData = null;
            // With an expected size of 0 the size check passes and null is returned, because only
            // a positive length is copied.
            if(uncompressedDataLength > 0)
            {
                uncompressedData = new byte[uncompressedDataLength]; 
                System.arraycopy(output, 0, uncompressedData, 0, uncompressedDataLength);
            }
            
            return uncompressedData;
        }
        catch(Exception e)
        {
            logger.error("Error while uncompressing");
            throw new CandidateProcessException("uncompressData()", e);
        }       
    }
    
    /**
     * Ungzip data 
     * 
     * @param data     
     * 
     * @return uncompressed data
     * @throws IOException
     */
    public static byte[] getUnzippedString(byte[] data) throws IOException
    {
        // Reads the whole GZIP stream in 50 KB chunks into a buffer that starts at 100 KB and
        // grows as needed; input that is not GZIP data makes the constructor or read throw an
        // IOException to the caller.
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data)) ;
        byte[] buffer = new byte[50 * 1024] ;
        int avaliable = 0 ;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024) ;
        avaliable = gis.read(buffer) ;
        while(avaliable != -1)
        {
          baos.write(buffer, 0, avaliable) ;
          avaliable = gis.read(buffer) ;
        }
        baos.close();
        gis.close() ;
        // Returns the raw decompressed bytes; no character decoding takes place.
        return baos.toByteArray() ;
    }
    
    /**
     * Gzip string 
     * 
     * @param content     
     * 
     * @return gzipped data, or null if content is null
     */
    public static ByteArrayOutputStream gZipContent( String content )
    {
        ByteArrayOutputStream zippedContent = null;
        try
        {
            // A null content returns null; otherwise the text is read in chunks of up to 100K
            // characters.
            if(content != null)
            {
                BufferedReader readerSource = new BufferedReader(new StringReader(content) );
                zippedContent = new ByteArrayOutputStream() ;
                GZIPOutputStream gzipOut = new GZIPOutputStream(zippedContent) ;
                char[] buffer = new char[100 * 1024] ;
                int avaliable = 0 ;
                avaliable = readerSource.read(buffer) ;
                while(avaliable != -1)
                {
                  // Each chunk is encoded with the platform default charset before being written
                  // into the GZIP stream.
                  byte[] bytes = new String(buffer, 0, avaliable).getBytes() ;
                  gzipOut.write( bytes, 0, bytes.length) ;
                  avaliable = readerSource.read(buffer) ;
                }
                // close writes the GZIP trailer, so the returned stream holds a complete GZIP
                // member only after this call.
                gzipOut.flush() ;
                gzipOut.close() ;
                readerSource.close();
            }
        }
        catch(Exception e)
        {
            // Errors are printed to standard output, not the logger, and the stream as filled so
            // far is still returned.
            System.out.println(e);
        }
        return zippedContent;
    }
    

    /**
     * Converts Object to Byte
     * 
     * @param obj
     *            Object         
     * 
     * @return byte[]
     */
    public static byte[] convertObjectToByte(Object obj)
    {
        try
        {
            // Java serialization of the whole object graph; every reachable object must be
            // Serializable or the call fails with CandidateProcessException. The bytes are the
            // form read by convertByteToObject and wrapped by compressData.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            return baos.toByteArray();
        }
        catch(Exception e)
        {
            logger.error("Error while convert object to byte array");
            throw new CandidateProcessException("ServerUtility.convertObjectToByte()", e);
        }       
    }
    
    /**
     * Convert byte[] to Object
     * 
     * @param data
     *            byte[]
     * 
     * @return Object
     */
    public static Object convertByteToObject(byte[] data)
    {
        try
        {
            // Reverses convertObjectToByte; the classes in the data must be present on this
            // server's class path.
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        }
        catch(InvalidClassException ex)
        {
            logger.error("Invalid serialized object", ex);
            throw new InvalidSerializedObjectException(ex);
        }
        catch(Exception e)
        {
            logger.error("Error while convert byte array to object");
            throw new CandidateProcessException("ServerUtility.convertByteToObject()", e);
        }       
    }
    
    /**
     * To XML
     * @param serializable
     *          Serializable object 
     * @return xml 
     *          xml of Serializable object 
     */
    public static String toXML(Serializable serializable)
    {
        // XStream is the default encoder; fromXML(String) uses the same default, so the two
        // single-argument methods pair up.
        return toXML(serializable, true);
    }
    
    /**
     * To XML
     * @param serializable
     *          Serializable object 
     * @param useXStream
     *          Use XStream to convert serializable object to xml
     * @return xml 
     *          xml of Serializable object 
     */
    public static String toXML(Serializable serializable, boolean useXStream)
    {
        String xml = null;

        // A null object gives a null string without creating an encoder.
        if (serializable != null)
        {
            try
            {
                if (useXStream)
                {
                    // A new XStream instance is created for every call.
                    XStream xstream = new XStream();
                    xml = xstream.toXML(serializable);
                }
                else
                {
                    // Default to use XMLEncoder
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // XMLEncoder records JavaBeans properties, so only state reachable through
                    // getters and setters appears in this form.
                    XMLEncoder e = new XMLEncoder(os);

                    e.writeObject(serializable);
                    // close writes the end of the XML document, so it must come before the bytes
                    // are turned into a string.
                    e.close();

                    os.close();
                    // The bytes are turned into a string with the platform default charset.
                    xml = os.toString();
                }                
            }
            catch(Exception e)
            {
                logger.error("Error while serializing to XML");
                throw new CandidateProcessException("ServerUtility.toXML()", e);
            }
        }
        
        return xml;
    }
    
    /**
     * From XML
     * @param xml
     *          xml of Serializable object
     * @return Serializable object 
     */
    public static Object fromXML(String xml)
    {
        return fromXML(xml, true);
    }
    
    /**
     * From XML
     * @param xml
     *          xml of Serializable object
     * @param useXStream
     *          Use XStream to convert xml to object
     *          
     * @return Serializable object 
     */
    public static Object fromXML(String xml, boolean useXStream)
    {
        Object object = null;
        // Null or empty input returns null without trying to decode.
        if (xml != null && !"".equals(xml))
        {
            try
            {
                if (useXStream)
                {
                    // The XStream branch must be used for text produced by the XStream branch of
                    // toXML, and XMLDecoder for XMLEncoder output; the two formats differ.
                    XStream xstream = new XStream();
                    object = xstream.fromXML(xml);
                }
                else
                {
                    // Default to use XMLDecoder
                    ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
                    XMLDecoder d = new XMLDecoder(is);
                    object = d.readObject();
                    
                    d.close();
                    is.close();
                }               
            }
            catch(Exception e)
            {
                logger.error("Error while de-serializing from XML");
                throw new CandidateProcessException("ServerUtility.fromXML()", e);
            }
        }
        
        return object;
    }
   
    /**
     * Formats a timestamp as MM/dd/yyyy HH:mm:ss z.
     * 
     * @param time
     *          Timestamp in milli-seconds to be formatted
     * @param tz
     *          Time zone to use
     * @param locale
     *          Locale to use
     * 
     * @return a String containing the formatted date/time
     */
    public static String formatTimestamp(
            long time,
            TimeZone tz,
            Locale locale)
    {
        // The calendar is built in the requested zone and locale, but only its instant is passed
        // on; the formatter uses the default locale and the zone set on it.
        Calendar cal = Calendar.getInstance(tz, locale);
        cal.setTime(new Date(time));
        
        SimpleDateFormat sdf =
                new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        // Without this the formatter would use the JVM default zone whatever tz is; example: time
        // 0 with GMT gives "01/01/1970 00:00:00 GMT".
        sdf.setTimeZone(tz);
        
        return sdf.format(cal.getTime());
    }
    
    /**
     * Formats a timestamp as MM/dd/yyyy HH:mm:ss z.
     * 
     * @param time
     *          Timestamp in milli-seconds to be formatted
     * 
     * @return a String containing the formatted date/time
     */
    public static String formatTimestamp(long time)
    {
        return formatTimestamp(time, TimeZone.getDefault(), Locale.getDefault());
    }
    
    /**
     * Gets the simple date format.
     * 
     * @param endDate
     *            the end date
     * 
     * @return the simple date format
     */
    public static String getSimpleDateFormat(Date endDate)
    {
        if (endDate != null)
        {
            // A null date gives an empty string instead of a formatted value; otherwise the
            // default zone and locale are used.
            return formatTimestamp(endDate.getTime(), TimeZone.getDefault(), Locale.getDefault());
        }
        return "";
    }
    
    /**
     * Formats a timestamp as yyyy-MM-dd HH:mm:ss z.
     * 
     * @param time
     *          Timestamp in milli-seconds to be formatted
     * @param tz
     *          Time zone to use
     * 
     * @return a String containing the formatted date/time
     */
    public static String formatTimestamp(Timestamp time, TimeZone tz)
    {
        // The Timestamp is reduced to its millisecond instant before formatting.
        return (formatTimestamp (new Date(time.getTime()), tz));
    }
    
    /**
     * Formats a Date as yyyy-MM-dd HH:mm:ss z.
     * 
     * @param d
     *          Date to be formatted
     * @param tz
     *          Time zone to use
     * 
     * @return a String containing the formatted date/time
     */
    public static String formatTimestamp(Date d, TimeZone tz)
    {
        // Uses the year-first pattern, unlike the long-based variant; example: time 0 with GMT
        // gives "1970-01-01 00:00:00 GMT".
        SimpleDateFormat sdf =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(tz);
        return sdf.format(d);
    }
    
    /**
     * Parses a simple date format string.
     * @param simpleDateFormat
     *            the simple date format string
     * 
     * @return the calendar
     */
    public static Calendar parseSimpleDateFormat (
            String simpleDateFormat)
        throws ParseException   
    {
        // Null or empty input returns null instead of throwing.
        if(simpleDateFormat != null)
        {
            if(!simpleDateFormat.equals(""))
            {
                // Parsing uses the default zone and the formatter's default lenient mode, so an
                // out-of-range month such as 13/01/2020 rolls into January 2021; unparseable text
                // throws ParseException.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                
                Calendar calendar = Calendar.getInstance();
                Date date = sdf.parse(simpleDateFormat);
                calendar.setTime(date);

                return calendar;
            }
        }
        
        return null;
    }
    
    /**
     * Convert local time to GMT timestamp
     * 
     * @param localTime
     *            local time (in milliseconds)
     * 
     * @return the GMT timestamp (in milliseconds)
     */
    public static long convertToGMTTimestamp(long localTime)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(localTime);
        
        // The default zone's offset at that instant is added; example: with US/Eastern in January
        // the offset is -18,000,000 ms, so the result is five hours earlier than localTime.
        long offset = calendar.get(Calendar.ZONE_OFFSET);
        long dstOffset = 0;
        // The daylight offset is added only while the default zone is in daylight time at that
        // instant.
        if(TimeZone.getDefault().inDaylightTime(calendar.getTime()))
        {
            dstOffset = calendar.get(Calendar.DST_OFFSET);
        }
        
        return localTime + offset + dstOffset;
    }
    
    /**
     * Adjust GMT time to Eastern Time Zone 
     * 
     * @param gmtTime
     *            GMT time (in milliseconds)            
     * 
     * @return the timestamp (in milliseconds)
     */
    public static long adjustGMTTime(long gmtTime)
    {
        // The Eastern zone is used whatever the server's default zone is.
        TimeZone gmtTZ = TimeZone.getTimeZone("US/Eastern");
        Calendar calendar = Calendar.getInstance(gmtTZ);
        calendar.setTimeInMillis(gmtTime);
        
        // Both offsets are added; example: in July the zone offset is -18,000,000 ms and the
        // daylight offset 3,600,000 ms, so the result is four hours earlier than gmtTime.
        long offset = calendar.get(Calendar.ZONE_OFFSET);
        long dstOffset = 0;
        if(gmtTZ.inDaylightTime(calendar.getTime()))
        {
            dstOffset = calendar.get(Calendar.DST_OFFSET);
        }
        
        return gmtTime + offset + dstOffset;
    }
    
    /**
     * Get delivery class name from component data
     * 
     * @param compDataBase
     *            Component data
     * @param componentType
     *            Component Type      
     * 
     * @return Delivery class name
     */
    public static String getCompClassName(CompDataBase compDataBase, String componentType)
    {
        String compClassName = compDataBase.getCompClassName();
        // Everything up to and including the last dot is the package prefix; with no dot, position
        // is -1 and the prefix is empty.
        int position = compClassName.lastIndexOf(".");
        
        if(componentType.equalsIgnoreCase("DELIVERY"))
        {
            // Example: "a.b.Foo" becomes "a.b.testdelivery.FooDelivery"; the builder and XML cases
            // give "a.b.tsobuilder.FooBuilder" and "a.b.xmlgenerator.FooXML". Any other component
            // type returns the name unchanged.
            compClassName = compClassName.substring(0, position + 1) + "testdelivery."
                + compClassName.substring(position + 1) + "Delivery";
        }
        else if(componentType.equalsIgnoreCase("BUILDER"))
        {
            compClassName = compClassName.substring(0, position + 1) + "tsobuilder."
                + compClassName.substring(position + 1) + "Builder";
        }
        else if(componentType.equalsIgnoreCase("XML"))
        {
            compClassName = compClassName.substring(0, position + 1) + "xmlgenerator."
                + compClassName.substring(position + 1) + "XML";
        }
        
        return compClassName;        
    }   
    
    /**
     * Transfer response class.
     * 
     * @param responseClass
     *            old response class
     * 
     * @return new response class
     */
    public static ResponseClass transferResponseClass(int responseClass)
    {
        // Codes 1 to 3 map to the response class; any other code gives null, which callers must
        // handle.
        switch(responseClass)
        {
            case 1:
                return ResponseClass.SINGLE_SELECTION;
            case 2:
                return ResponseClass.MULTIPLE_SELECTION;
            case 3:
                return ResponseClass.FREE_RESPONSE;
            default:
                return null;
        }
    }
    
    /**
     * Transfer response type.
     * 
     * @param responseType
     *            old response type
     * 
     * @return new response type
     */
    public static ResponseType transferResponseType(int responseType)
    {
        // Codes 1 to 25 and 50 are mapped; 0, 26 to 49 and anything above 50 give null.
        switch(responseType)
        {
            case 1:
                return ResponseType.MULTIPLE_CHOICE;
            case 2:
                return ResponseType.SCALE;
            case 3:
                return ResponseType.HISTOGRAM;
            case 4:
                return ResponseType.GRID;
            case 5:
                return ResponseType.NUMERIC_ENTRY;
            case 6:
                return ResponseType.ESSAY;
            case 7:
                return ResponseType.FRACTION;
            case 8:
                return ResponseType.ZONES;
            case 9:
                return ResponseType.ORDERING;
            case 10:
                return ResponseType.INSERT_TEXT;
            case 11:
                return ResponseType.FH; 
            case 12:
                return ResponseType.CANVAS; 
            case 13:
                return ResponseType.AIDI; 
            case 14:
                return ResponseType.MNE; 
            case 15:
                return ResponseType.DRAG; 
            case 16:
                return ResponseType.SHADE; 
            case 17:
                return ResponseType.MATHR; 
            case 18:
                return ResponseType.ALPHA; 
            case 19:
                return ResponseType.MALPHA; 
            case 20:
                return ResponseType.RESSAY; 
            case 21:
                return ResponseType.SPEECHCAPTURE;              
            case 22:
                return ResponseType.COMPLEX_TABLE_GRID; 
            case 23:
                return ResponseType.SHORTANSWER;
            case 24:
                return ResponseType.MULTIPLESHORTANSWER;
            case 25:
                return ResponseType.INLINE_CHOICES;       
            case 50:
                return ResponseType.GRID_IN;
            default:
                return null;
        }
    }
    
    /**
     * Get Simplified Accession Name
     * @param origAccName
     * @return
     */
    public static String getAccessionName(String origAccName)
    {
        // Null input gives null.
        if( origAccName == null )
        {
            return null;
        }
        // Names shorter than 14 characters are returned as they are, since the extraction below
        // needs characters up to index 13.
        if( origAccName.length() < 14 )
        {
            return origAccName;
        }
        else if ( origAccName.trim().equalsIgnoreCase("None for MST package") )
        {
            // This 20-character placeholder text, compared after trimming and ignoring case, is
            // kept whole instead of being cut.
            return origAccName;
        }
        else
        {
            // Characters 6 to 13 are kept; example: "ABCDEF12345678XYZ" becomes "12345678".
            return origAccName.substring(6, 14);
        }
    }
    
    /**
     * Get encryption password
     * @return a random Base64 encoded password
     */
    public static String getEncryptionPassword()
    {
        // 24 random bytes from SecureRandom encode to a 32-character Base64 string with no
        // padding.
        byte[] salt = new byte[24]; 
        SecureRandom random = new SecureRandom(); 
        random.nextBytes(salt);
        return new String(Base64.encode(salt));
    }
    
    /**
     * Convert localhost base url to localhost base ip
     */
    public static String convertLocalhostURL(String baseURL)
    {        
        // URLs without "localhost" are returned unchanged.
        if(baseURL.indexOf("localhost") == -1)
        {
            return baseURL; 
        }
        
        try
        {
            // The first colon starts the port and the digits after it end it; the result is the
            // local IP plus that port, so anything before "localhost" and anything after the port,
            // such as a path, is dropped. Example: "localhost:8080/app" gives the IP followed by
            // ":8080".
            int indexOfColon = baseURL.indexOf(":");
            int endOfPort = indexOfColon + 1;
            while ((indexOfColon != -1) && (endOfPort < baseURL.length()) && Character.isDigit(baseURL.charAt(endOfPort)))
            {
                endOfPort++;
            }
            String port = (indexOfColon == -1) ? "" : baseURL.substring(indexOfColon, endOfPort);        
            String ipAddress = InetAddress.getLocalHost().getHostAddress(); 
            return ipAddress + port;            
        }
        catch(UnknownHostException ex)
        {
            // If the local host name cannot be resolved, the input is returned unchanged.
            return baseURL; 
        }
    }
    
    /**
     * Converts host base url to IP address
     * @param baseURL
     * @return
     */
    public static String convertHostURL(String baseURL)
    {
        String protocol = "";
        if(baseURL.startsWith("http://")){
        	protocol = "http://";
        	baseURL = baseURL.substring(7);        	
        }
        
        String url = "";
    	// A path starting at the first slash after the host is set aside and appended again to the
    	// result.
    	int indexOfSlash = baseURL.indexOf("/");
    	if(indexOfSlash > 0){
    		url = baseURL.substring(indexOfSlash);
    		baseURL = baseURL.substring(0, indexOfSlash);
    	}
    	
        // A host part that starts with a digit is taken as an IP address and returned without a
        // lookup; the host part must not be empty, because charAt(0) is read.
        if (Character.isDigit(baseURL.charAt(0)))
        {
            return protocol + baseURL + url;
        }

        try
        {
            int indexOfColon = baseURL.indexOf(":");
            String port = (indexOfColon == -1) ? "" : baseURL.substring(indexOfColon);
            String ipAddress = InetAddress.getByName((indexOfColon == -1) ? baseURL : baseURL.substring(0, indexOfColon)).getHostAddress();
            return protocol + ipAddress + port + url;
        }
        catch (UnknownHostException ex)
        {
            return protocol + baseURL + url;
        }
    }
    
    /**
     * Get instance name
     * @param baseURL
     * @return
     */
    public static String getInstance(String baseURL)
    {
    	// Works like convertHostURL but drops both the scheme and the path, so the result is only
    	// host-or-IP and port.
    	if(baseURL.startsWith("http://")){
    		baseURL = baseURL.substring(7);
    	}
    	
    	int indexOfSlash = baseURL.indexOf("/");
    	if(indexOfSlash > 0){
    		baseURL = baseURL.substring(0, indexOfSlash);
    	}
    	
        if (Character.isDigit(baseURL.charAt(0)))
        {
            return baseURL;
        }

        try
        {
            int indexOfColon = baseURL.indexOf(":");
            String port = (indexOfColon == -1) ? "" : baseURL.substring(indexOfColon);
            // The name before the colon is resolved; if it cannot be, the host and port text is
            // returned unresolved.
            String ipAddress = InetAddress.getByName((indexOfColon == -1) ? baseURL : baseURL.substring(0, indexOfColon)).getHostAddress();
            return ipAddress + port;
        }
        catch (UnknownHostException ex)
        {
            return baseURL;
        }
    }
    
    public static PackageAdminData getPackageAdminData(String pkgID)
    {
        // The loaded package in the cache wins; the property list is consulted only when it is not
        // loaded.
        PackageAdminData packageCacheData = ServerUtility.getCacheAccess().getLoadedPackage(pkgID);
        if (packageCacheData != null)
        {
            return packageCacheData;
        }

        // All preload entries from the properties are searched by package id; null is returned
        // when neither source knows the package.
        List<PackageAdminData> allPackages = ServerProperties.getPreloadPackage("ALL", false);
        for (PackageAdminData data : allPackages)
        {
            if (data.getPkgId().equals(pkgID))
            {
                return data;
            }
        }
        
        return null;
    }    
    
    public static InstanceRecordData getLastInstanceDataStatusRestartable(String candidateId, String appointmentId)
    {
        Result1AccessTestSessionIF result1AccessTestSession = ServerUtility.getResult1AccessTestSession();
        // The list is walked from its last entry back, so the last record in list order with
        // status 31, 33 or 34 is returned; 33 is the code resetStatusAtServerStartup writes with
        // "Server Down". Null means none matched.
        ArrayList instanceDatas = result1AccessTestSession.getInstanceData(candidateId, appointmentId);
        
        // start from end to the beginning
        for (int i = instanceDatas.size() - 1; i >= 0; i--)
        {
            InstanceRecordData iData = (InstanceRecordData) instanceDatas.get(i);
            if (iData.getStatusCode() == 31 ||
                    iData.getStatusCode() == 33 ||
                    iData.getStatusCode() == 34)
            {
                return iData;
            }
        }
        
        return null;
    }
    
    public static void savePreBuildObject(String pkgId, PreBuildObjectData[] allPreBuildObjects, 
            Timestamp startDate, Timestamp endDate, PackageCacheIF packageCache)
    {
        // Save pre-built objects to RESULT1 database
        if(allPreBuildObjects != null)
        {
            // delete if pre-built objects exists
            ServerUtility.getResult1AccessUtilities().deletePreBuildObject(
                    pkgId, ServerUtility.getSystemVersionId());                                       
            
            // Insert new pre-built objects
            for (int i = 0; i < allPreBuildObjects.length; i++) 
            {
                // A null start or end date leaves the value already in the object; only the dates
                // and a log line are handled per object, the insert itself happens once after the
                // loop.
                if (startDate != null)
                {
                    allPreBuildObjects[i].setStartDate(startDate);
                }
                if (endDate != null)
                {
                    allPreBuildObjects[i].setEndDate(endDate);
                }
                logger.info("{}", "Inserting pre-built object " + (i + 1) + " of " + allPreBuildObjects.length + " with object id = " + allPreBuildObjects[i].getObjectId() + " for package " + pkgId + " into database.");
            }
            
            // Existing rows for this package and system version are deleted before this insert, so
            // the database keeps only the current set of pre-built objects.
            ServerUtility.getResult1AccessUtilities().insertPreBuildObject(allPreBuildObjects);
            
            // The CMP start parameter is stored with the objects, so the database fallback in
            // generateXMLResults can load both together.
            CMPStartParameter cmpParameterData = packageCache.getCMPStartParameter(pkgId);
            ServerUtility.getResult1AccessUtilities().insertCMPParameterData(ServerUtility.getSystemVersionId(), cmpParameterData);
            
            logger.info("Pre-built objects are saved to database [{}]", pkgId);
        }
    }
    
    /**
     * Export package and content cache to files in the package export directory
     */
    public static void exportPackage(String packageId)
    {
    	try
        {	 
            // create export directory
            File packageExportDir = new File(ServerProperties.getPackageExportDirectory());
            // The export directory is created with any missing parents on first use.
            if(!packageExportDir.exists())
            {
            	packageExportDir.mkdirs();
            }
            
            // export content
            File contentFile = new File(ServerProperties.getPackageExportDirectory() +  File.separator + packageId + "_C" + ServerUtility.getSystemVersionId()+ "_1");
            // The content file is named package id, "_C", system version and "_1"; example:
            // package P1 with version 5 gives "P1_C5_1".
            CacheServiceHandler.getDataManager().exportPackageContentCache(packageId, contentFile);               

            // export package
            PackageCacheData packageCacheData = getPackageCacheData(packageId, null);
            // The package file holds the serialized PackageCacheData and is named package id,
            // "_P", version, for example "P1_P5".
            File packageFile = new File(ServerProperties.getPackageExportDirectory() +  File.separator + packageId + "_P" + ServerUtility.getSystemVersionId());
            FileOutputStream fos = new FileOutputStream(packageFile);
            fos.write(convertObjectToByte(packageCacheData));
            fos.close();
            
            logger.info("PACKAGE EXPORT: package is successfully exported [{}]", packageId);
        }
        catch(Exception ex)
        {
        	// Errors are logged and not rethrown, so callers cannot tell from the call itself
        	// whether the export succeeded.
        	logger.error("PACKAGE EXPORT: package [{}] export error!", packageId, ex);
        }     
    }
    
    /**
     * Gets the package cache data.
     *
     * @param pkgId the pkg id
     * @param reqAdminData the admin data
     * @return the package cache data
     */
    public static PackageCacheData getPackageCacheData(String pkgId, PackageAdminData reqAdminData)
    {
        try
        {
            List<String> updateList = new ArrayList<String>();
            // If the package is not loaded on the server, the response only wraps the client's
            // admin data and carries no sections.
            PackageAdminData adminData = getCacheAccessCF().getLoadedPackage(pkgId);
            if (adminData == null)
            {
                return new PackageCacheData(reqAdminData);
            }

            Map<String, List<AdminData>> adminMap = null;

            // check if needs update
            if (reqAdminData == null)
            {
                // A client without admin data gets the full package.
                logger.info("Request PackageAdminData = null");
                updateList.add("Package");
            }
            else
            {
                if (ServerProperties.isProduction())
                {
                    logger.info("{}", PackageAdminData.getLogTitle());
                    logger.info("Request - {}", reqAdminData.getLogText());
                    logger.info("Server - {}", (adminData == null)? "null" : adminData.getLogText());
                }
                else
                {
                    logger.info("Request - {}", reqAdminData);
                    logger.info("Server  - {}", (adminData == null)? "null" : adminData);
                }

                // check package
                if ((adminData != null) &&
                        (!adminData.getSystemVersion().equals(reqAdminData.getSystemVersion()) ||
                                adminData.getCompBlockChecksum() != reqAdminData.getCompBlockChecksum() ||
                                adminData.getRuleChecksum() != reqAdminData.getRuleChecksum() ||
                                adminData.getSkmChecksum() != reqAdminData.getSkmChecksum()) ||
                                adminData.getFormRelationChecksum() != reqAdminData.getFormRelationChecksum())
                {
                    // Reached when the system version or one of the compared checksums (component
                    // block, rule, SKM or form relation) differs; the full package section then
                    // covers everything, so the admin comparison is skipped.
                    updateList.add("Package");
                }
                else
                {
                    // findAdminChanges returns per-category lists of admins whose data the client
                    // lacks or holds in an older form.
                    adminMap = findAdminChanges(reqAdminData.getAdminList(), adminData.getAdminList());

                    // check score data
                    if (adminMap.get("Score").size() > 0)
                    {
                        updateList.add("Score Data");
                    }

                    // only check for legacy package
                    if (adminData.getPkgStructure().equals("Legacy") && adminMap.get("TestConfig").size() > 0)
                    {
                        // Test configuration is sent as its own section only for packages of
                        // "Legacy" structure.
                        updateList.add("Test Configuration");
                    }

                    // check form blocking
                    if (adminData.getBlockFormChecksum() != reqAdminData.getBlockFormChecksum())
                    {
                        // Form blocking is compared by checksum only, not per admin.
                        updateList.add("Form Blocking");
                    }

                    // only check for mst package
                    if (adminData.getPkgStructure().equals("MST") && adminMap.get("ACD").size() > 0)
                    {
                        // The admin control definition section is added only for "MST" packages.
                        updateList.add("Admin Control Definition");
                    }
                }
            }

            if (updateList.size() == 0)
            {
                // Nothing has changed, so only the client's own admin data is returned and it
                // keeps its current copy.
                logger.info("The package [{}] does not need to be download - {}", pkgId, reqAdminData.getPackageInfo());
                // client has latest package, return package admin data only
                return new PackageCacheData(reqAdminData);
            }

            // The package is made sure to be loaded before any section is built, since the build
            // methods read its cache data.
            getCacheAccessCF().ensurePackageLoaded(pkgId, true);

            // get loaded package again
            if (adminData.isLoadOnDemand() && !adminData.isPackageLoaded())
            {
                // For a load-on-demand package that was not loaded when first read, the admin data
                // is read again after loading so it reflects the loaded state.
                adminData = getCacheAccessCF().getLoadedPackage(pkgId);
            }
            // The response carries the server's admin data, so the client receives the server
            // checksums to compare with next time.
            PackageCacheData packageCacheData = new PackageCacheData(adminData);

            for (String update : updateList)
            {
                if (update.equals("Package"))
                {
                    if (adminData != null)
                    {
                        // Pre-built objects are added only when the package keeps them on file and
                        // their mode is not "INFO".
                        buildPackageCacheData(packageCacheData, adminData.isPrebuiltObjectOnFile() &&
                                !adminData.getPreBuiltObjectMode().equals("INFO"));
                        logger.info("The package [{}] is requested to be downloaded - {}", pkgId, adminData.getPackageInfo());
                    }
                    else
                    {
                        logger.info("The package [{}] does not need to be downloaded", pkgId);
                    }
                }

                if (update.equals("Score Data"))
                {
                    logger.info("The score config [{}] is requested to be downloaded - {}", pkgId, adminData.getPackageInfo());
                    buildScoreConfig(packageCacheData, adminMap);
                }

                if (update.equals("Test Configuration"))
                {
                    logger.info("The configuration data [{}] is requested to be downloaded - {}", pkgId, adminData.getPackageInfo());
                    buildTestConfigCache(packageCacheData, adminMap);
                }

                if (update.equals("Form Blocking"))
                {
                    // A checksum of 0 on the server means there is no form blocking; no section is
                    // added and the removal is only logged.
                    if (adminData.getBlockFormChecksum() != 0)
                    {
                        logger.info("The form blocking [{}] is requested to be downloaded - {}", pkgId, adminData.getPackageInfo());
                        buildFormBlockCache(packageCacheData);
                    }
                    else
                    {
                        logger.info("The form blocking [{}] is removed - {}", pkgId, adminData.getPackageInfo());
                    }
                }

                if (update.equals("Admin Control Definition"))
                {
                    logger.info("The ACD [{}] is requested to be downloaded - {}", pkgId, adminData.getPackageInfo());
                    buildACDMatrix(packageCacheData, adminMap);
                }
            }

            return packageCacheData;
        }
        catch (Exception ex)
        {
            logger.error("Unable to get package cache [{}]", pkgId, ex);
            // Any failure yields the same response as "no update", so the client keeps what it has
            // rather than receiving a partial package.
            return new PackageCacheData(reqAdminData);
        }
    }

    private static Map<String, List<AdminData>> findAdminChanges(List<AdminData> reqAdminList, List<AdminData> serverAdminList)
    {
        // All three category keys are created up front, so callers can read each list without a
        // null check.
        Map<String, List<AdminData>> adminMap = new HashMap<String, List<AdminData>>();

        adminMap.put("TestConfig", new ArrayList<AdminData>());
        adminMap.put("Score", new ArrayList<AdminData>());
        adminMap.put("ACD", new ArrayList<AdminData>());

        // With no server admins the three lists stay empty.
        if ((serverAdminList == null) || (serverAdminList.size() == 0))
        {
            return adminMap;
        }

        if (reqAdminList.size() > 0)
        {
            // Client admins are indexed by admin code to pair each server admin with the client's
            // copy.
            Map<String, AdminData> reqAdminMap = new HashMap<String, AdminData>();
            for (AdminData data : reqAdminList)
            {
                reqAdminMap.put(data.getAdminCode(), data);
            }

            for (AdminData admin : serverAdminList)
            {
                AdminData data = null;
                try 
                {
                    // Clones are placed in the lists, so later changes such as setESKMVersion
                    // alter only the clone and not the server's admin data.
                    data = (AdminData) ReflectionUtil.clone(admin);
                }
                catch (Exception e) 
                {
                    logger.error("findAdminToProcess: clone() failed", e);
                    // A clone failure returns an empty map without the three category keys.
                    return new HashMap<String, List<AdminData>>();
                }

                AdminData reqAdminData = reqAdminMap.get(admin.getAdminCode());

                // An admin the client does not have is listed wherever the server holds data for
                // it: loaded test configuration, a non-zero ACD version, or at least one eSKM
                // version.
                if (reqAdminData == null)
                {
                    // update admin that not existing on client side
                    if (data.getTestConfigLoadedTimestamp() > 0)
                    {
                        adminMap.get("TestConfig").add(data);
                    }
                    if (admin.getACDVersion() != 0)
                    {
                        adminMap.get("ACD").add(data);
                    }
                    if (admin.getESKMVersion().size() > 0)
                    {
                        adminMap.get("Score").add(data);
                    }

                    continue;
                }

                // sync test config cache between client and server
                if ((admin.getTestConfigChecksum() != 0) &&
                        (reqAdminData.getTestConfigChecksum() != admin.getTestConfigChecksum()))
                {
                    // Test configuration is resent when the server checksum is non-zero and
                    // differs from the client's.
                    adminMap.get("TestConfig").add(data);
                }

                // sync ACD between client and server
                if ((reqAdminData.getACDVersion() != admin.getACDVersion())   ||
                    (reqAdminData.getAdjAdminStartDate() != admin.getAdjAdminStartDate()) ||
                    (reqAdminData.getAdjAdminEndDate() != admin.getAdjAdminEndDate()))
                {
                    // The ACD is resent when its version or either adjusted admin date differs,
                    // even if both sides report ACD version 0.
                    adminMap.get("ACD").add(data);
                }

                // sync eSKM between client and server
                if ((admin.getESKMLoadedTimestamp() != 0) &&
                        !reqAdminData.compareESKMVersion(admin.getESKMVersion()))
                {
                    // get new eSKM version
                    data.setESKMVersion(admin.getNewESKMVersion(reqAdminData.getESKMVersion()));

                    // The clone now lists only the eSKM versions the client lacks, taken from
                    // getNewESKMVersion with the client's versions, so buildScoreConfig fetches
                    // just those.
                    adminMap.get("Score").add(data);
                }
            }
        }
        else
        {
            // A client with no admins is treated as lacking all of them, using the same rules as
            // for a single unknown admin.
            for (AdminData admin : serverAdminList)
            {
                AdminData data = null;
                try 
                {
                    data = (AdminData) ReflectionUtil.clone(admin);
                }
                catch (Exception e) 
                {
                    logger.error("findAdminToProcess: clone() failed", e);
                    return new HashMap<String, List<AdminData>>();
                }

                // update admin that not existing on client side
                if (data.getTestConfigLoadedTimestamp() > 0)
                {
                    adminMap.get("TestConfig").add(data);
                }
                if (data.getACDVersion() != 0)
                {
                    adminMap.get("ACD").add(data);
                }
                if (data.getESKMVersion().size() > 0)
                {
                    adminMap.get("Score").add(data);
                }
            }
        }

        return adminMap;
    }
    
    /**
     * Gets the AIDI cache data.
     *
     * @param aidiLoadParams the AIDI load params
     * @return the AIDI cache data
     */
    public static List<AIDIData> getAIDICacheData(List<AIDIData.LoadParam> aidiLoadParams)
    {
        List<AIDIData> aidiList = new ArrayList<AIDIData>();

        // Each program is handled on its own; a failure is logged and skipped so the rest still
        // get their data.
        for (AIDIData.LoadParam reqParam : aidiLoadParams)
        {
            try
            {
                logger.info("AIDI [{}]: client update is requested, checksum = {}", reqParam.getProgramCode(), reqParam.getChecksum());

                // get cache load param
                AIDIData.LoadParam loadParam = getCacheAccessCF().getAIDIParam(reqParam.getProgramCode());

                // A program the server has no parameters for is skipped silently.
                if (loadParam != null)
                {
                    // only update if loaded and the checksum is different
                    if ((loadParam.getLoadTime() != -1) &&
                            (loadParam.getChecksum() != reqParam.getChecksum()))
                    {
                        // Data is sent only when the server has loaded it (load time not -1) and
                        // its checksum differs; example: client checksum 10 and loaded server
                        // checksum 12 add the entry, while an unloaded server entry adds nothing.
                        aidiList.add(getCacheAccessCF().getAIDIData(reqParam.getProgramCode()));
                        logger.info("AIDI [{}]: server data is updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                    }
                    else
                    {
                        logger.info("AIDI [{}]: server data has not been updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                    }
                }
            }
            catch (Exception ex)
            {
                logger.error("Unable to get AIDI data", ex);
            }
        }

        return aidiList;
    }

    /**
     * Gets the AIDI cache data.
     *
     * @param reqParam the AIDI load param
     * @return the AIDI cache data
     */
    public static AIDIData getAIDICacheData(AIDIData.LoadParam reqParam)
    {
        // Returns null when the server has nothing newer for this program or when any step fails.
        AIDIData aidiData = null;

        try
        {
            logger.info("AIDI [{}]: client update is requested, checksum = {}", reqParam.getProgramCode(), reqParam.getChecksum());

            // get cache load param
            AIDIData.LoadParam loadParam = getCacheAccessCF().getAIDIParam(reqParam.getProgramCode());

            if (loadParam != null)
            {
                // only update if loaded and the checksum is different
                if ((loadParam.getLoadTime() != -1) &&
                        (loadParam.getChecksum() != reqParam.getChecksum()))
                {
                    aidiData = getCacheAccessCF().getAIDIData(reqParam.getProgramCode());
                    logger.info("AIDI [{}]: server data is updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                }
                else
                {
                    logger.info("AIDI [{}]: server data has not been updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                }
            }
        }
        catch (Exception ex)
        {
            logger.error("Unable to get AIDI data", ex);
        }

        return aidiData;
    }

    /**
     * Gets the screen cache data.
     *
     * @param params the screen load params
     * @return the screen cache data
     */
    public static List<ProgramSpecificScreenData> getScreenCacheData(List<ProgramSpecificScreenData.LoadParam> params)
    {
        List<ProgramSpecificScreenData> dataList = new ArrayList<ProgramSpecificScreenData>();

        // Same rules as getAIDICacheData: per-program failures are logged and skipped, and data is
        // added only when loaded and its checksum differs.
        for (ProgramSpecificScreenData.LoadParam reqParam : params)
        {
            try
            {
                logger.info("Program specific screen [{}]: client update is requested, checksum = {}", reqParam.getProgramCode(), reqParam.getChecksum());

                // get cache load param
                ProgramSpecificScreenData.LoadParam loadParam = getCacheAccessCF().getScreenParam(reqParam.getProgramCode());

                if (loadParam != null)
                {
                    // only update if loaded and the checksum is different
                    if ((loadParam.getLoadTime() != -1) &&
                            (loadParam.getChecksum() != reqParam.getChecksum()))
                    {
                        dataList.add(getCacheAccessCF().getScreenData(reqParam.getProgramCode()));
                        logger.info("Program specific screen [{}]: server data is updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                    }
                    else
                    {
                        logger.info("Program specific screen [{}]: server data has not been updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                    }
                }
            }
            catch (Exception ex)
            {
                logger.error("Unable to get Program specific screen data", ex);
            }
        }

        return dataList;
    }
    
    /**
     * Gets the Program specific screen cache data.
     *
     * @param reqParam the screen load param
     * @return the screen cache data
     */
    public static ProgramSpecificScreenData getScreenCacheData(ProgramSpecificScreenData.LoadParam reqParam)
    {
        // Returns null when there is no newer screen data for the program or a step fails.
        ProgramSpecificScreenData data = null;

        try
        {
            logger.info("Program specific screen [{}]: client update is requested, checksum = {}", reqParam.getProgramCode(), reqParam.getChecksum());

            // get cache load param
            ProgramSpecificScreenData.LoadParam loadParam = getCacheAccessCF().getScreenParam(reqParam.getProgramCode());

            if (loadParam != null)
            {
                // only update if loaded and the checksum is different
                if ((loadParam.getLoadTime() != -1) &&
                        (loadParam.getChecksum() != reqParam.getChecksum()))
                {
                    data = getCacheAccessCF().getScreenData(reqParam.getProgramCode());
                    logger.info("Program specific screen [{}]: server data is updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                }
                else
                {
                    logger.info("Program specific screen [{}]: server data has not been updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                }
            }
        }
        catch (Exception ex)
        {
            logger.error("Unable to get Program specific screen data", ex);
        }

        return data;
    }
    
    /**
     * Gets the form exclusion data.
     *
     * @param packageId the package id
     * @param exParams form exclusion load params
     * @return the form exclusion data
     */
    public static Map<String, FormExclusionProgramData> getFormExclusionData(String packageId, List<FormExclusionParam> exParams)
    {
        // Results are keyed by program code; each program is checked on its own, so one failure
        // does not stop the others.
        Map<String, FormExclusionProgramData> dataList = new HashMap<String, FormExclusionProgramData>();

        for (FormExclusionParam reqParam : exParams)
        {
            try
            {
                logger.info("FormExclusion [{}]: client update is requested, checksum = {}", reqParam.getProgramCode(), reqParam.getChecksum());

                // get cache load param
                FormExclusionParam loadParam = getCacheAccessCF().getFormExclusionParam(reqParam.getProgramCode());

                if (loadParam != null)
                {
                    // only update if loaded and the checksum is different
                    if ((loadParam.getLoadTimestamp() != -1) && (loadParam.getChecksum() != reqParam.getChecksum()))
                    {
                        dataList.put(
                                reqParam.getProgramCode(), 
                                getCacheAccessCF().getFormExclusionProgramData(
                                        reqParam.getProgramCode(), packageId, null));
                        logger.info("FormExclusion [{}]: server data is updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                    }
                    else
                    {
                        logger.info("FormExclusion [{}]: server data has not been updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                    }
                }
                else
                {
                    logger.info("FormExclusion [{}]: there is no form exclusion data", reqParam.getProgramCode());
                }
            }
            catch (Exception ex)
            {
                logger.error("Unable to get FormExclusion data", ex);
            }
        }

        return dataList;
    }
    
    /**
     * Gets the form exclusion data.
     *
     * @param packageId the package id
     * @param reqParam form exclusion load param
     * @return the form exclusion data
     */
    public static FormExclusionProgramData getFormExclusionData(String packageId, FormExclusionParam reqParam)
    {
        // Returns null when no newer data exists, when the server has none for the program, or
        // when a step fails.
        FormExclusionProgramData data = null;

        try
        {
            logger.info("FormExclusion [{}]: client update is requested, checksum = {}", reqParam.getProgramCode(), reqParam.getChecksum());

            // get cache load param
            FormExclusionParam loadParam = getCacheAccessCF().getFormExclusionParam(reqParam.getProgramCode());

            if (loadParam != null)
            {
                // only update if loaded and the checksum is different
                if ((loadParam.getLoadTimestamp() != -1) && (loadParam.getChecksum() != reqParam.getChecksum()))
                {
                    data = getCacheAccessCF().getFormExclusionProgramData(
                                    reqParam.getProgramCode(), packageId, null);
                    logger.info("FormExclusion [{}]: server data is updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                }
                else
                {
                    logger.info("FormExclusion [{}]: server data has not been updated, server checksum = {}", loadParam.getProgramCode(), loadParam.getChecksum());
                }
            }
            else
            {
                logger.info("FormExclusion [{}]: there is no form exclusion data", reqParam.getProgramCode());
            }
        }
        catch (Exception ex)
        {
            logger.error("Unable to get FormExclusion data", ex);
        }

        return data;
    }
    
    /**
     * Builds the package cache data.
     *
     * @param packageCacheData the package cache data
     * @param withPreBuiltObject the with pre built object
     */
    public static void buildPackageCacheData(PackageCacheData packageCacheData, 
            boolean withPreBuiltObject)
    {
        try
        {
            // All sections of this build use the admin data already inside packageCacheData, so
            // getPackageCacheData must have created it with the server's admin data.
            PackageAdminData adminData = packageCacheData.getPackageAdminData();

            // get all cache maps from server
            HashMap<String, Object> allCacheMap = new HashMap<String, Object>();
            PreBuildObjectData[] allPreBuildObjectData = null;
            // The server's cache maps are copied key by key into allCacheMap, with the pre-built
            // object and eSKM entries rewritten below.
            HashMap<String, Object> cacheMap = getCacheAccessCF().getPackage(adminData.getPkgId());

            // score config used by the admins of the package
            Map<String, List<ScoreConfigData>> scoreConfigMap = new HashMap<String, List<ScoreConfigData>>();

            for (String key : cacheMap.keySet() )
            {
                // When pre-built objects are sent separately, their cache entry is replaced by a
                // copy that keeps the parameter map, status message and load time but holds no
                // objects and is marked not loaded.
                if (withPreBuiltObject && (key.equals("PRE_BUILT_OBJECT")))
                {
                    PreBuiltObjectCache preBuiltObjectCache = (PreBuiltObjectCache) cacheMap.get(key);
                    allPreBuildObjectData = preBuiltObjectCache.getAllPreBuildObjectData();

                    // update cache map to remove pre-built objects
                    PreBuiltObjectCache newPreBuiltObjectCache = new PreBuiltObjectCache(adminData.getPkgId());
                    newPreBuiltObjectCache.setPreBuiltParamMap(preBuiltObjectCache.getPreBuiltParamMap());
                    newPreBuiltObjectCache.setStatusMessage(preBuiltObjectCache.getStatusMessage());
                    newPreBuiltObjectCache.setLoaded(false);
                    newPreBuiltObjectCache.setLoadTimestamp(preBuiltObjectCache.getLoadTimestamp().getTime());
                    allCacheMap.put(key, newPreBuiltObjectCache);
                }
                else if (key.equals("eSKM"))
                {
                    // The score configs used by the package's admins are collected first; they
                    // travel in their own section below.
                    ESKMCache eskmCache = (ESKMCache) cacheMap.get(key);

                    // collect score config of the admins, then clear the cache
                    for (AdminData admin : adminData.getAdminList())
                    {
                        List<ScoreConfigData> list = eskmCache.getScoreConfig(admin.getAdminCode(), admin.getESKMVersion());
                        if ((list != null) && (list.size() > 0))
                        {
                            scoreConfigMap.put(admin.getAdminCode(), list);
                        }
                    }
                    // The clone is taken between clear and the re-adding loop, so the shipped eSKM
                    // cache is empty; afterwards the object taken from cacheMap holds only the
                    // configs of the package's admins.
                    eskmCache.clear();
                    allCacheMap.put(key, (ESKMCache) ReflectionUtil.clone(eskmCache));

                    // add back all score config utilized by admins
                    for (String adminCode : scoreConfigMap.keySet())
                    {
                        eskmCache.addScoreConfig(adminCode, scoreConfigMap.get(adminCode), false);
                    }
                 }
                else
                {
                    allCacheMap.put(key, cacheMap.get(key));
                }
            }

            // start to build cache data for ready for download
            PackageCacheData.CacheData packageCacheStream = new PackageCacheData.CacheData("Package");

            // One key from the package's key password encrypts every section built here; the other
            // build methods take the password from CacheManager instead.
            SecretKey secretKey = EncryptionHelper.generateSecretKey(adminData.getKeyPassword());
            // The section is encrypted and serialized but not compressed, so the recorded
            // uncompressed size equals the data length.
            Serializable object = EncryptionHelper.encryptObject(allCacheMap, secretKey);
            byte[] data = convertObjectToByte(object);
            packageCacheStream.setData(data);
            packageCacheStream.setUnCompressSize(data.length);
            packageCacheData.addCacheData(packageCacheStream);

            // pre-built object
            if (withPreBuiltObject)
            {
                // Each pre-built object is written as a record: the 4-byte length of its
                // compressed bytes, a one-byte true flag, then the deflated serialized
                // FileHashtable.Entry keyed by object id. Example: an entry compressing to 300
                // bytes takes 305 bytes. This section is not encrypted.
                if (allPreBuildObjectData != null)
                {
                    // write all hash table
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    for (PreBuildObjectData data2 : allPreBuildObjectData)
                    {
                        ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
                        ObjectOutputStream oos3 = new ObjectOutputStream(baos3);
                        oos3.writeObject(new FileHashtable.Entry(data2.getObjectId(), data2));
                        oos3.close();
                        baos3.close();

                        byte[] data2Bytes = baos3.toByteArray();
                        byte[] compressed = ServerUtility.compressData(data2Bytes);

                        // write length of compressed data
                        dos.writeInt(compressed.length);

                        // A true flag byte precedes every record.
                        dos.writeBoolean(true);

                        // write compressed data
                        dos.write(compressed);
                    }
                    dos.close();
                    baos.close();

                    byte[] used = baos.toByteArray();
                    PackageCacheData.CacheData cacheStream = new PackageCacheData.CacheData("Pre-Built Object");
                    cacheStream.setData(used);
                    cacheStream.setUnCompressSize(used.length);
                    packageCacheData.addCacheData(cacheStream);
                }
            }

            // score config
            if (scoreConfigMap.size() > 0)
            {
                // The score config section is added only when at least one admin had score configs
                // in the eSKM cache.
                data = convertObjectToByte(EncryptionHelper.encryptObject((Serializable) scoreConfigMap, secretKey));
                PackageCacheData.CacheData cacheStream = new PackageCacheData.CacheData("Score Data");
                cacheStream.setData(data);
                cacheStream.setUnCompressSize(data.length);
                packageCacheData.addCacheData(cacheStream);
            }

            // admin control definition
            if (adminData.getPkgStructure().equals("MST"))
            {
                Map<String, Object> acdMap = new HashMap<String, Object>();

                // For MST packages the admin control definition of every admin code is fetched
                // without a package cache argument and sent encrypted as one map.
                for (String adminCode : adminData.getAdminCodeList())
                {
                    acdMap.put(adminCode, getAdminCacheAccessCF().getAdminControlDef(
                            null,       // no packageCacheData 
                            adminData.getPkgId(),
                            adminCode));
                }

                data = convertObjectToByte(EncryptionHelper.encryptObject((Serializable) acdMap, secretKey));
                PackageCacheData.CacheData cacheStream = new PackageCacheData.CacheData("Admin Control Definition");
                cacheStream.setData(data);
                cacheStream.setUnCompressSize(data.length);
                packageCacheData.addCacheData(cacheStream);
            }
        }
        catch (Exception ex)
        {
            // Sections added before a failure remain in packageCacheData; the failure is only
            // logged.
            logger.error("Unable to build package cache [{}]", packageCacheData.getPackageAdminData().getPkgId(), ex);
        }
    }
    
    /**
     * Builds the score config.
     *
     * @param packageCacheData the package cache data
     */
    public static void buildScoreConfig(PackageCacheData packageCacheData, Map<String, List<AdminData>> adminMap)
    {
        PackageAdminData adminData = packageCacheData.getPackageAdminData();

        try
        {
            // score config
            Map<String, List<ScoreConfigData>> scoreConfigMap = new HashMap<String, List<ScoreConfigData>>();

            // Only admins listed under "Score" are fetched, and for changed admins their eSKM
            // versions were already narrowed by findAdminChanges to the ones the client lacks.
            for (AdminData admin : adminMap.get("Score"))
            {
                List<ScoreConfigData> scList = getCacheAccessCF().getScoreConfigData(
                        null,       // no packageCacheData 
                        adminData.getPkgId(),
                        admin.getAdminCode(),
                        admin.getESKMVersion());

                scoreConfigMap.put(admin.getAdminCode(), scList);
            }

            // The key comes from CacheManager's key password for the package, so the package must
            // be known to the local CacheManager.
            SecretKey secretKey = EncryptionHelper.generateSecretKey(CacheManager.getInstance().getKeyPassword(adminData.getPkgId()));
            byte[] data = convertObjectToByte(EncryptionHelper.encryptObject((Serializable) scoreConfigMap, secretKey));
            PackageCacheData.CacheData cacheStream = new PackageCacheData.CacheData("Score Data");
            cacheStream.setData(data);
            cacheStream.setUnCompressSize(data.length);
            packageCacheData.addCacheData(cacheStream);
        }
        catch (Exception ex)
        {
            // On failure no score section is added and the error is only logged.
            logger.error("Unable to build score config [{}]", adminData.getPkgId(), ex);
        }
    }
    
    /**
     * Builds the test config cache.
     *
     * @param packageCacheData the package cache data
     */
    public static void buildTestConfigCache(PackageCacheData packageCacheData, Map<String, List<AdminData>> adminMap)
    {
        PackageAdminData adminData = packageCacheData.getPackageAdminData();

        try
        {
            Map<String, TestAdminData> testAdminDataMap = new HashMap<String, TestAdminData>();

            // Test configuration is fetched only for admins listed under "TestConfig" and keyed by
            // admin code.
            for (AdminData admin : adminMap.get("TestConfig"))
            {
                TestAdminData testAdminData = getCacheAccessCF().getTestConfigData(
                        null,       // no packageCacheData 
                        adminData.getPkgId(),
                        admin.getAdminCode());

                testAdminDataMap.put(admin.getAdminCode(), testAdminData);
            }

            SecretKey secretKey = EncryptionHelper.generateSecretKey(CacheManager.getInstance().getKeyPassword(adminData.getPkgId()));
            byte[] data = convertObjectToByte(EncryptionHelper.encryptObject((Serializable) testAdminDataMap, secretKey));
            PackageCacheData.CacheData cacheStream = new PackageCacheData.CacheData("Test Configuration");
            cacheStream.setData(data);
            cacheStream.setUnCompressSize(data.length);
            packageCacheData.addCacheData(cacheStream);
        }
        catch (Exception ex)
        {
            logger.error("Unable to build test config cache [{}]", adminData.getPkgId(), ex);
        }
    }
    
    /**
     * Builds the form block cache.
     *
     * @param packageCacheData the package cache data
     */
    public static void buildFormBlockCache(PackageCacheData packageCacheData)
    {
        PackageAdminData adminData = packageCacheData.getPackageAdminData();

        try
        {
            // Form blocking data covers the whole package rather than single admins.
            Map blockFormDataMap = getCacheAccessCF().getBlockForms(null, adminData.getPkgId());

            SecretKey secretKey = EncryptionHelper.generateSecretKey(CacheManager.getInstance().getKeyPassword(adminData.getPkgId()));
            byte[] data = convertObjectToByte(EncryptionHelper.encryptObject((Serializable) blockFormDataMap, secretKey));
            PackageCacheData.CacheData cacheStream = new PackageCacheData.CacheData("Form Blocking");
            cacheStream.setData(data);
            cacheStream.setUnCompressSize(data.length);
            packageCacheData.addCacheData(cacheStream);
        }
        catch (Exception ex)
        {
            logger.error("Unable to build block form cache [{}]", adminData.getPkgId(), ex);
        }
    }
    
    /**
     * Builds the ACD matrix.
     *
     * @param packageCacheData the package cache data
     */
    public static void buildACDMatrix(PackageCacheData packageCacheData, Map<String, List<AdminData>> adminMap)
    {
        PackageAdminData adminData = packageCacheData.getPackageAdminData();

        try
        {
            // get ACD update cache
            Map<String, ACDUpdateData> acdUpdateCacheMap = new HashMap<String, ACDUpdateData>();

            // ACD update data is fetched from the admin cache for each admin listed under "ACD"
            // and keyed by admin code.
            for (AdminData aData : adminMap.get("ACD"))
            {
                ACDUpdateData acdUpdateData = getAdminCacheAccessCF().getACDUpdateData(
                        adminData.getPkgId(),
                        aData.getAdminCode());

                acdUpdateCacheMap.put(aData.getAdminCode(), acdUpdateData);
            }

            // encrypt object
            SecretKey secretKey = EncryptionHelper.generateSecretKey(CacheManager.getInstance().getKeyPassword(adminData.getPkgId()));                                              
            Serializable object = EncryptionHelper.encryptObject((Serializable) acdUpdateCacheMap, secretKey);
            byte[] data = convertObjectToByte(object);

            PackageCacheData.CacheData cacheStream = new PackageCacheData.CacheData("Admin Control Definition");
            cacheStream.setData(data);
            cacheStream.setUnCompressSize(data.length);
            packageCacheData.addCacheData(cacheStream);
        }
        catch (Exception ex)
        {
            logger.error("Unable to build ACD matrix [{}]", adminData.getPkgId(), ex);
        }
    }
    
    /**
     * Creates the appointment id.
     *
     * @param packageType
     *            Package Type.          
     * 
     */
    public static String createAppointmentId(String packageType)
    {
        // The next sequence number is padded with leading zeros to 16 digits; example: 42 gives
        // "0000000000000042".
        String appId = String.valueOf(ServerUtility.getResult1AccessRegistration().getQuickLaunchNextSeqNumber());  
        while(appId.length() < 16)
        {
            appId = "0" + appId;
        }               
        
        // For package type "CD", compared ignoring case, the first four characters are replaced
        // with "0003"; example: "0003000000000042".
        if(packageType.equalsIgnoreCase("CD"))
        {
            appId = "0003" + appId.substring(4);
        }
        
        return appId;        
    }
    
    public static void invalidCachedServerProperties()
    {
        // Sessions are dropped first, then the is-alive session, so both are rebuilt from the
        // properties that ServerUtilityCSC loads next.
        resetCFSession();
        isAliveSession = null;
        ServerUtilityCSC.invalidCachedServerProperties();
    }
    
    /**
     * Replace all the system macro in the properties.
     * @param prop
     *            the properties
     */
    public static void processSystemMacro(Properties prop)
    {
        try
        {
            Enumeration keys = prop.keys();
            while (keys.hasMoreElements())
            {
                // Every property value is scanned for %name% macros in turn.
                String key = (String) keys.nextElement();
                String value = prop.getProperty(key);

                int startIndex = 0;
                while (true)
                {
                    int macroStartIndex = value.indexOf("%", startIndex);
                    int macroEndIndex = -1;
                    if (macroStartIndex != -1)
                    {
                        // A macro needs a closing percent sign; a lone % with no partner ends the
                        // scan for this value.
                        macroEndIndex = value.indexOf("%", macroStartIndex + 1);
                    }

                    if ((macroStartIndex != -1) && (macroEndIndex != -1))
                    {
                        // found the macro
                        String macro = value.substring(macroStartIndex + 1, macroEndIndex);
                        String replaceText = null;
                        // An empty name, written as %%, stands for a single percent sign.
                        if (macro.length() == 0)
                        {
                            // two continuous % can be used to represent %
                            replaceText = "%";
                        }
                        else
                        {
                            // A JVM system property wins over a property of the same name in this
                            // set.
                            replaceText = System.getProperty(macro);
                            if (replaceText == null)
                            {
                                replaceText = prop.getProperty(macro);
                            }
                        }

                        if (replaceText != null)
                        {
                            value = value.substring(0, macroStartIndex) +
                                    replaceText +
                                    value.substring(macroEndIndex + 1);

                            // Scanning resumes just after the inserted text, so replacement text
                            // is never scanned again. Example: "%%x%" becomes "%x%" and stays so;
                            // "%home%/logs" with system property home=/opt becomes "/opt/logs".
                            startIndex = macroStartIndex + replaceText.length();
                        }
                        else
                        {
                            logger.info("macro ({}) not found in property {}.", macro, key);
                            // An unknown macro is left in the value and scanning resumes after its
                            // closing percent sign.
                            startIndex = macroEndIndex + 1;
                        }
                    }
                    else
                    {
                        // no more macro found
                        startIndex = -1;
                    }

                    // The finished value is trimmed and stored back; an empty value is stored as
                    // an empty string.
                    if ((startIndex == -1) || (startIndex >= value.length()))
                    {
                        prop.setProperty(key, value.trim());
                        break;
                    }
                }
            }
        }
        catch(RuntimeException ex)
        {
            // The catch lies outside the loop, so a RuntimeException on one key stops processing
            // of the keys not yet reached.
            logger.error("Failed to process macro in properties.", ex);
        }
    }
    
    /**
     * Resets the appointment status from 20 to 33 (Server Down) for the candidate
     * folders at server startup.
     */
    public static void resetStatusAtServerStartup()
    {  
        // Nothing happens when no test launch root directory is configured.
        if (ServerProperties.getTestLaunchDataRootDirectory() == null)
        {
            return;
        }

        File rootDir = new File(ServerProperties.getTestLaunchDataRootDirectory());
        if(rootDir != null)
        {
            if(rootDir.exists())
            {
                File[] candidateDirs = rootDir.listFiles();
                for(File candidateDir : candidateDirs)
                {
                    try
                    {
                        String temp = Result1AccessTestSessionFileWriter.readStatusFile(candidateDir.getAbsolutePath());
                        // Only entries whose status file reads exactly "20" are reset.
                        if((temp != null) && (temp.equals(String.valueOf(20))))
                        {
                            String folderName = candidateDir.getName();
                            // The text before the first hyphen is passed as the appointment id and
                            // the rest as the candidate id; a name without a hyphen makes
                            // substring throw, which the catch below logs.
                            int index = folderName.indexOf("-");
                            String apptId = folderName.substring(0, index);
                            String candId = folderName.substring(index + 1);

                            logger.info("Reset the status to 33 for [{}, {}]", candId, apptId);                           
                            Result1AccessTestSessionFileWriter writer1 = new Result1AccessTestSessionFileWriter();

                            // update appointment status
                            writer1.updateAppointmentStatus(candId, apptId, 
                                    33, "Server Down",
                                    new Timestamp(System.currentTimeMillis()), 9);
                        }
                    }
                    catch(Exception ex)
                    {
                        // A failure on one directory is logged and the remaining directories are
                        // still handled.
                        logger.error("Fail to reset the status to 33 for the candidate = {}", candidateDir.getName(), ex);
                    }
                }
            }
        }
    }    
    
    /**
     * Creates the installation code from a 6 digit pool.
     * The code is the pool followed by two check digits: the sum of the digits at
     * even positions mod 10 and the sum of the digits at odd positions mod 10.
     * 
     * @param pool 6 digits
     * @return the installation code, or null if the pool is not 6 digits
     */
    public static String getInstallationCode(String pool){
        // Input of any length other than 6 returns null.
        if (pool.length() != 6) return null;
        int sumOfCrossProductOfEvenDigits = 0, sumOfCrossProductOfOddDigits = 0;
        
        for (int i=0; i<6; i++){
            char ch = pool.charAt(i);
            // A non-digit anywhere also returns null.
            if  (!Character.isDigit(pool.charAt(i))) return null;
            if(i%2 == 0 )
                sumOfCrossProductOfEvenDigits += ch - '0';
            else
                sumOfCrossProductOfOddDigits += ch - '0';            
        }
        
        String allDigits = "0123456789";
        StringBuffer installationCode = new StringBuffer(pool);
        // Example: "123456" gives even-position sum 1+3+5=9 and odd-position sum 2+4+6=12, so the
        // code is "12345692".
        installationCode.append(allDigits.charAt(sumOfCrossProductOfEvenDigits%10));
        installationCode.append(allDigits.charAt(sumOfCrossProductOfOddDigits%10));        
        return installationCode.toString();
    }
    
    /**
     * Gets the substatus for a launch mode
     * 
     * @param launchMode  
     * @return  substatus
     */
    public static String getSubstatus(int launchMode)
    {
        // Modes 1 to 6 have names; any other value returns the default text as it stands.
        String substatus = "Not Know";
        if (launchMode == 1)
        {
            substatus = "Connected Launch Mode 1";
        }
        else if (launchMode == 2)
        {
            substatus = "Connected Launch Mode 2";
        }
        else if (launchMode == 3)
        {
            substatus = "Disconnected Launch Mode 3";
        }
        else if (launchMode == 4)
        {
            substatus = "Connected Launch Mode 4";
        }
        else if (launchMode == 5)
        {
            substatus = "Connected Launch Mode 5";
        }
        else if (launchMode == 6)
        {
            substatus = "Disconnected Launch Mode 6";
        }
                    
        return substatus;   
    }
    
    /**
     * Check the memory used     
     * @param title
     * @param runGC
     * @return  boolean
     */
    public static boolean printMemoryInfo(String title, boolean runGC)
    {
        Runtime r = Runtime.getRuntime();
        NumberFormat df = NumberFormat.getNumberInstance();
        
        // "total" is the maximum heap, "used" is allocated minus free heap, so "free" also counts
        // heap not yet allocated.
        double total = r.maxMemory();
        double used = r.totalMemory() - r.freeMemory();
	    double free = total - used;
	    
        logger.info("{}", title + "; used = " + df.format(used) + "; free = " + df.format(free) + "; max = " + df.format(total));
        
        // The garbage collection variant runs only outside production and only when requested.
        if(!ServerProperties.isProduction() && runGC)
        {
            printMemoryInfoGC(title);
        }
        return true;
    }
    
    /**
     * Check the memory used     
     * @param title
     * @return  boolean
     */
    public static boolean printMemoryInfoGC(String title)
    {
    	// run GC and wait for 1 sec
    	Runtime.getRuntime().gc();
        // The collector is requested first and the thread waits one second before measuring; an
        // interrupt is only logged.
        try {
            Thread.sleep(1000);
        } catch (Exception t) {
            logger.error("Sleep error", t);
        }
       
        Runtime r = Runtime.getRuntime();
	    double total = r.maxMemory();
        double used = (r.totalMemory() - r.freeMemory());
        double free = total - used;
	    NumberFormat df = NumberFormat.getNumberInstance();
        logger.info("{}", "After GC " + title + "; used = " + df.format(used) + "; free = " + df.format(free) + "; max = " + df.format(total));
        return true;
    }
     
    /**
     * Sets the site type of the test center from its code when it is not set.
     * @param regData
     * @return void
     */
    public static void updateSiteType(RegData regData) {
        String siteType = regData.getTestCenter().getSiteType();
        // The empty-string check comes first and does not throw on null, so null and empty site
        // types are both filled in; any other value is left unchanged.
        if(("".equals(siteType) || siteType==null )){
        	String tempSiteIbtCode = regData.getTestCenter().getTestCenterCode();
			// A code starting with "STN" gives "Strategic", one starting with "IT" gives "IT",
			// anything else "APnC".
			if (tempSiteIbtCode.matches("STN.*"))
				regData.getTestCenter().setSiteType("Strategic");
			else if (tempSiteIbtCode.matches("IT.*")) 
				regData.getTestCenter().setSiteType("IT");
			else 
				regData.getTestCenter().setSiteType("APnC");
        	logger.debug("updated Site Type to {}",regData.getTestCenter().getSiteType());
        	return;
        }
    }
    
    /**
     * Finds the result data directory to process.     
     * @param dirs
     * @param isNormalProcessing
     * @return  the directory, or null
     */
    public static File findResultDataToProcess(List<File> dirs, boolean isNormalProcessing)
    {
        List<File> dirListPending = new ArrayList<File>();
        List<File> dirListNosql = new ArrayList<File>();

        for(File dir : dirs)
        {
            // first get the status from status.txt
        	
            String status = Result1AccessTestSessionFileWriter.readStatusFile(dir.getAbsolutePath());
            // Directories whose status text starts with "500" go to the pending list; all others,
            // including those without a readable status, go to the second list.
            if(status != null && status.startsWith("500"))
            {
                // status 500 needs special handling
                dirListPending.add(dir);
            }
            else   
            { 
                dirListNosql.add(dir);						
            }                           
        }

        // first process pending cases
        if(dirListPending.size() > 0)
        {
            // A single pending directory is returned directly.
            if(dirListPending.size() == 1)
            {
                return dirListPending.get(0);
            }
            else
            {
                // compare all remaining data to make sure they are the same
                File temp1 = dirListPending.get(0);
                for(int i=1; i<dirListPending.size(); i++)
                {
                    File temp2 = dirListPending.get(i);
                    // Several pending directories are processed only if each matches the first by
                    // compareResultData; one mismatch returns null.
                    boolean same = compareResultData(temp1, temp2);
                    if(!same)
                    {
                        return null;
                    }
                }

                // all the same, just pick one to process
                return temp1;
            }
        }
        // non-pending cases are only processed for normal processing
        else if(isNormalProcessing && (dirListNosql.size() > 0))
        {
            int a = -1, b = -1;
            int[] ab = new int[2];

            // The first directory is the starting candidate; if its indexes cannot be read the
            // whole search returns null, while later unreadable directories are skipped.
            File temp1 = dirListNosql.get(0);
            ab = getLastItemIndex(temp1);
            if (ab == null)
            {
                return null;
            }
            a = ab[0];
            b = ab[1];

            for(int i=1; i<dirListNosql.size(); i++)
            {
                File temp2 = dirListNosql.get(i);
                ab = getLastItemIndex(temp2);
                if (ab == null)
                {
                    continue;
                }
                // The directory with the highest item index wins, a tie goes to the higher
                // instruction index, and a full tie keeps the earlier one; example: A(5,2),
                // B(7,0), C(7,3) gives C.
                if(ab[0] > a)               
                {
                    a = ab[0];
                    b = ab[1];

                    temp1 = temp2;
                }
                else if(ab[0] == a) 
                {
                    if(ab[1] > b)               
                    {
                        b = ab[1];
                        temp1 = temp2;
                    }
                }
            }
            return temp1;
        }
        else
        {
            // Without pending directories, a call that is not normal processing returns null.
            return null;
        }
    }
    
    /**
     * Compares two result data directories.     
     * @param f1
     * @param f2
     * @return  true if they hold the same data
     */
    public static boolean compareResultData(File f1, File f2)
    {
        SecretKey secretKey = null;

        try
        {
            // The parent directory name names the package whose key password decrypts the files.
            String system = f1.getParentFile().getName();
            String password = ServerUtility.getCacheAccessCF().getKeyPassword(system);
            secretKey = EncryptionHelper.generateSecretKey(password);
        }
        catch(Exception ex)
        {
            logger.error("compareResultData()", ex);
            return false;
        }

        TestAppointmentData t1 = null;
        TestAppointmentData t2 = null;

        String file = "appointment.bin";
        // Both appointment files are read with the key of the first directory's parent, so both
        // directories are expected under the same parent.
        t1 = (TestAppointmentData) Result1AccessTestSessionFileWriter.readFile(f1.getAbsolutePath(), file, secretKey);
        t2 = (TestAppointmentData) Result1AccessTestSessionFileWriter.readFile(f2.getAbsolutePath(), file, secretKey);

        // compare the appointment status update time
        if(t1.getStatusUpdated().getTime() != t2.getStatusUpdated().getTime())
        {
            return false;
        }

        // check history
        String[] fileNames1 = f1.list(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // Each entry is a bare file name, so new File(name).getName() returns it
                // unchanged.
                File temp = new File(name);

                return temp.getName().startsWith("history_");
            }
        });

        String[] fileNames2 = f2.list(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                File temp = new File(name);

                return temp.getName().startsWith("history_");
            }
        });

        // Only the counts of history files are compared, not their content.
        if(fileNames1.length != fileNames2.length)
        {
            return false;
        }

        // check deltas
        fileNames1 = f1.list(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                File temp = new File(name);

                return temp.getName().startsWith("delta_");
            }
        });

        fileNames2 = f2.list(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                File temp = new File(name);

                return temp.getName().startsWith("delta_");
            }
        });

        // Delta files are compared by count only; equal counts of both kinds count as the same
        // data.
        if(fileNames1.length != fileNames2.length)
        {
            return false;
        }

        return true;
    }
    
    /**
     * Finds the last item index and instruction index in the deltas of a result directory.     
     * @param resultDir
     * @return  {item index, instruction index}, or null if the key cannot be created
     */
    public static int[] getLastItemIndex(File resultDir)
    {
        SecretKey secretKey = null;

        try
        {
            // The parent directory name names the package whose key decrypts the deltas; a key
            // failure returns null.
            String system = resultDir.getParentFile().getName();
            String password = ServerUtility.getCacheAccessCF().getKeyPassword(system);
            secretKey = EncryptionHelper.generateSecretKey(password);
        }
        catch(Exception ex)
        {
            logger.error("getLastItemIndex()", ex);
            return null;
        }

        ArrayList<TestSessionData> list = Result1AccessTestSessionFileWriter.readFileFilter(resultDir.getAbsolutePath(), 
                "delta_", secretKey);

        int itemIndex = 0;
        int instructionIndex = 0;

        if( (list != null) && (list.size() > 0) )
        {
            // Records are walked from the end of the list and instructions from the end of each
            // array; only records of data type 3 are inflated and read.
            for(int i=list.size() - 1; i>=0; i--)
            {
                TestSessionData testSessionData = list.get(i);
                if(testSessionData != null)
                {

                    // delta
                    if(testSessionData.getDataType() == 3)
                    {
                        byte[] deltaData = testSessionData.getDeltaData();                        
                        ServerInstruction[] deltas = (ServerInstruction[]) ServerUtility.convertByteToObject(
                                ServerUtility.uncompressData(deltaData, testSessionData.getUncompressedSize()));

                        for(int j=deltas.length - 1; j>=0; j--)
                        {
                            if(deltas[j] instanceof MoveStateItemPointer)
                            {
                                // The latest item pointer gives the item index; the instruction
                                // index is the value last set while walking back, which is the
                                // earliest instruction pointer after it. Example: [ItemPtr(item 4,
                                // instr 1), InstrPtr(2), InstrPtr(3)] gives {4, 2}.
                                MoveStateItemPointer moveItemPointer = (MoveStateItemPointer) deltas[j];
                                itemIndex = moveItemPointer.getItemIndex();
                                if(instructionIndex == 0)
                                {
                                    // Only when no instruction pointer set a non-zero index does
                                    // the item pointer's own instruction index apply.
                                    instructionIndex = moveItemPointer.getInstructionIndex();
                                }
                                return new int[] {itemIndex, instructionIndex};
                            }
                            else if(deltas[j] instanceof MoveStateInstructionPointer)
                            {
                                MoveStateInstructionPointer movePointer = (MoveStateInstructionPointer) deltas[j];
                                // Each instruction pointer met while walking back overwrites the
                                // previous value.
                                instructionIndex = movePointer.getInstructionIndex();
                            }
                        }
                    }                   
                }
            }
        }

        // Without any item pointer the result is item index 0 plus the last instruction index set,
        // or {0, 0} when no deltas exist.
        return new int[] {itemIndex, instructionIndex};
    }
    
    /**
     * delete a directory and its files  
     * @param directory
     */
    public static void deleteDirectory(String directory)
    {
        File dir = new File(directory);
        if(dir.exists())
        {
            File[] files = dir.listFiles();
            for(File file : files)
            {
                if(file.isDirectory())
                {
                    // Subdirectories are emptied recursively before the directory itself is
                    // deleted.
                    deleteDirectory(file.getAbsolutePath());
                }
                else
                {
                    file.delete();
                }
            }
        }
        // Deletion results are not checked; the directory stays if any file in it could not be
        // removed, and the call also runs when the directory does not exist.
        dir.delete();
    }
    
    /**
     * read status.txt only
     * @param candidateId
     * @param sessionId (appt id)
     * @return  status code from file system
     */
    public static int readStatusFromCandDir(String candidateId, String sessionId)
        throws Exception
    {
        String testLaunchDataRootDirectory = ServerProperties.getTestLaunchDataRootDirectory();

        // The candidate directory is named candidate id, a hyphen, then the session id, under the
        // test launch root.
        File candDir = new File(testLaunchDataRootDirectory, candidateId + "-" + sessionId);
        File statusFile = new File(candDir, STATUS_FILE_NAME);
        int status = 0;
        if (candDir.exists() && statusFile.exists())
        {
            // The file content must be an integer with no surrounding whitespace, or parseInt
            // throws NumberFormatException to the caller; a missing directory or file gives 0.
            String statusStr = FileUtil.readAllToString(statusFile);

            status = Integer.parseInt(statusStr);
        }     
        
        return status;

    }

    /**
     * Saves a serialized object to a file
     *
     * @param obj the object
     * @param filePath the file
     * @param in2 the log message
     */
    public static void saveObjectToFile(Serializable obj, File filePath, String in2)
    {
        try
        {
            // An existing file is deleted first and then written with the serialized bytes.
            if (filePath.exists())
            {
                filePath.delete();
            }
            byte[] objData = convertObjectToByte(obj);
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(objData);
            fos.close();
            // The given message is logged with the canonical path; failures are only logged, not
            // thrown.
            logger.info("{}", in2 + " [" + filePath.getCanonicalPath() + "]");
        }
        catch (Exception ex)
        {
            logger.error("Unable to save the file = {}", filePath.getAbsolutePath(), ex);
        }
    }
   
    /**
     * isMultiDayTest      
     * @param regData reg info
     * @return true if ADA/ADO code 83 exists in the ADA/ADO list
     */
    public static boolean isMultiDayTest(RegData regData)
    {
        // Only ADA candidates are checked, and only the ADA parameter code "83" marks a multi-day
        // test.
        if(regData != null && regData.isAdaCandidate())
        {
            RegData.ADAParameter[] adaParameters = regData.getAdaParameters();
            if (adaParameters != null)
            {
                for(RegData.ADAParameter aParam : adaParameters)
                {
                    if(aParam.getCode().equals("83"))
                    {
                        return true;
                    }
                }
            }
        }
        return false;       
    }
    
    /**
     * get all substatus codes    
     * @return List
     */
    public static List<String> getAllSubstatus()
    {
    	// A new list is built on every call, so callers may change it.
    	List<String> all = new ArrayList<String>();
    	
    	all.add("Bean Timeout");
    	all.add("Client Failed");
    	all.add("Server Down");
    	all.add("Exit On Confirmation");
    	all.add("No Deltas");
    	all.add("Microphone Check Failed");
    	all.add("System Exception");
    	all.add("Database Access Exception");
    	all.add("Incorrect Workstation Timestamp");
    	all.add("Client Alter Timestamp");
    	all.add("No Cache Proxy");
    	all.add("Session Seat Time Expired");
    	all.add("Launch Attempted");
    	all.add("Client System Failure");
    	all.add("Client Started");
    	all.add("Test Delivered");
    	all.add("Authentication Failed");
    	all.add("Package Not Loaded");
    	all.add("iBT XML Validation Failed");
    	all.add("Connected Launch Mode 1");
    	all.add("Connected Launch Mode 2");
    	all.add("Disconnected Launch Mode 3");
    	all.add("Connected Launch Mode 4");
    	all.add("Force Shutdown");
    	all.add("Result Pending");
    	all.add("Process Pending");
    	all.add("Duplicate Unresolvable");
    	all.add("Processing Failed");
    	all.add("Investigation");
    	all.add("Break Lock Time Expired");
    	
    	// Natural String order is case-sensitive, so "iBT XML Validation Failed" sorts after all
    	// entries starting with a capital letter.
    	Collections.sort(all);
    	return all;
    	
    }
    
    /**
     * Tests whether a session created by {@link CFClientSessionFactory#createSession(String, boolean)}
     * can send a request.
     * 
     * @param addr the CF address
     * 
     * @return {@code true} if the request succeeded, {@code false} otherwise
     */    
    public static boolean testCFConnection(String addr)
    {
        try
        {
            // A new session is created for each test and one test request is sent with a 10-second
            // timeout; any exception counts as no connection.
            CFClientSession session = CFClientSessionFactory.createSession(addr, false);
            session.sendRequest("Test Object", 10000L);
        }
        catch (Exception e)
        {
            logger.error("Failed to connect", e);
            return false;
        }

        return true;
    }

	public static boolean isConnected(String server) {
		logger.debug("isConnected() called for {}",server);
		// Up to three attempts, each with a new thread and a 2-second wait; the first attempt
		// reporting connected returns true.
		int retries=0;
		boolean connected;
		try {
		while(retries< 3)
		{
			// the URL connection may hang, so it is made in a separate thread
			IsConnectedThread connect = new IsConnectedThread(server);
			connect.start();
			// A thread still running after the wait keeps running in the background; its result is
			// ignored and the next attempt starts its own thread.
			connect.join(2000);
			connected = connect.connected;
			if (connected){
				return true;
			}
			retries++;
		}
		}
		catch (Exception e) {
			// An interrupted wait or any other exception returns false.
			return false;
		}
		return false;
	}
    
    public static boolean isConnected(String url, int millisecondsTimeOut) {
  		logger.debug("isConnected called for {}", url);
  		// Same as the two-second variant but with the given wait per attempt; a value of 0 makes
  		// join wait until the thread ends.
  		int retries=0;
  		boolean connected;
  		try {
  		while(retries < 3)
  		{
  			// the URL connection may hang, so it is made in a separate thread
  			IsConnectedThread connect = new IsConnectedThread(url);
  			connect.start();
  			connect.join(millisecondsTimeOut);
  			connected = connect.connected;
  			if (connected){
  				return true;
  			}
  			retries++;
  		}
  		}
  		catch (Exception e) {
  			return false;
  		}
  		return false;
  	}
    
    /**
     * Creates the substatus for ClientFailed.
     *    
     * @param cf the client failed instruction
     * 
     * @return the substatus, at most 255 characters
     */
    public static String buildClientFailedSubstatus(ClientFailed cf)
    {
        String res = "Client Failed";
        // Example: a 300-character message gives "Client Failed: " (15 characters) plus the first
        // 240 characters of the message.
        if (cf.getMessage() != null)
        {
        	res += ": ";
            res += cf.getMessage();               	
        }
                                                        
        // The substatus is cut to 255 characters.
        if (res.length() > 255)
       {
            res = res.substring(0, 255);
       }
        
        return res;
    }
     
    /**
     * @return local host IP address
     */
    public static String getIPaddress()
    {
    	// An empty string is returned when the local host cannot be resolved.
    	String ipAddress = "";
    	try
		{
			InetAddress inetAddress = InetAddress.getLocalHost();
		    ipAddress = inetAddress.getHostAddress();
		}
		catch (Exception x)
		{
			// return empty address
		}
		return ipAddress;
    }
    
    /**
     * Produce a stack trace as a String
     * @param ex
     * @return String
     */
    public static String stackTraceToString(Throwable ex)
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// The trace is printed into memory and decoded with the platform default charset.
    	PrintStream ps = new PrintStream(baos);
    	ex.printStackTrace(ps);
    	ps.flush();
    	return baos.toString();
    }
    
    /**
     * Get Photo from NAS file.
     *
     * @param candidateId the candidate id
     * @param sessionId the session id
     * @return byte [] the photo
     * @throws Exception on any error.
     */
    public static byte[] getPhotoFromNasDir(String candidateId, String sessionId) throws Exception
    {
    	byte[] retVal = null;

    	// The photo file lies in the local server directory for this candidate and session.
    	File dir = getLocalServerDir(candidateId, sessionId);

    	String filePath = dir.getAbsolutePath() + File.separator +"candphoto.dat";

    	File file = new File(filePath);

    	// A missing or empty photo file returns null without reading registration data.
    	if (file.exists() && file.length() > 0) 
    	{
    		byte[] nasPhoto = FileUtil.readAll(file);
    		
			// The registration data names the package whose key password decrypts appointment.bin.
			RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData( candidateId, sessionId);
			String encrypPwd = ServerUtility.getCacheAccessCF().getKeyPassword( regData.getTestPackageCode() ); 
			SecretKey secretKey = EncryptionHelper.generateSecretKey(encrypPwd);
    			
    		TestAppointmentData appointmentData = (TestAppointmentData) 
    				Result1AccessTestSessionFileWriter.readFile(dir.getAbsolutePath(), "appointment.bin", secretKey);
    			
    		// The photo is decrypted with the candidate key built from the candidate id stored in
    		// appointment.bin, so appointment.bin must be readable first.
    		retVal = EncryptionHelper.decrypt(nasPhoto, getCandKey(appointmentData.getCandidateId() ) );     		
    	}
    	
    	return retVal;
    }
    
    /**
     * Get CompleteRegistrationData from NAS dir.
     *
     * @param candidateId the candidate id
     * @param sessionId the session id
     * @return CompleteRegistrationData
     * @throws Exception on any error.
     */
    public static CompleteRegistrationData getCompleteRegDataFromNasDir(String candidateId, String sessionId) throws Exception
    {
    	File dir = getLocalServerDir(candidateId, sessionId);
		// The registration file is decrypted with the key built from the given candidate id, not
		// one read from the directory.
		SecretKey secretKey = getCandKey(candidateId);
		return (CompleteRegistrationData)Result1AccessRegistrationFileWriter.readRegistrationFileAsObject(dir.getAbsolutePath(),  "CompleteRegData.xml", secretKey);
    }
    
    /**
     * Get local server directory.
     *
     * @param candidateId the candidate id
     * @param sessionId the session id
     * @return File the directory
     * @throws RegistrationException on any error.
     */
    private static File getLocalServerDir(String candidateId, String sessionId)
        throws RegistrationException
    {
    	// The result subdirectory comes from the registration access for this candidate and
    	// session.
    	String relSubDir = getResult1AccessRegistration().getResultSubDir(candidateId, sessionId);
		String rootDir = ServerProperties.getMediaDirectory();
		// The path is built as the media directory, "..", "localserver", the version and the
		// subdirectory; the ".." part is not normalized.
		String relRootDir = rootDir + File.separator + ".." + File.separator + "localserver" + File.separator;
		// The first character of the version property is dropped; example: "v12" becomes "12".
		String version = System.getProperty("ibt.version.number").substring(1);
		String relCompDir = relRootDir + version +  File.separator + relSubDir; // relative pathname of the component dir
		
		File dir = new File( relCompDir);
		
		return dir;
    }

    /**
     * Get the secret key made from the doubled candidate ID
     *
     * @param candidateId the candidate id
     * @return key
     * @throws Exception on any error.
     */
    protected static SecretKey getCandKey(String candidateId) throws Exception
    {
		// The key is derived from the candidate id written twice between a fixed prefix and
		// suffix, so the same id always yields the same key.
		String tempStr = candidateId + candidateId;
		return EncryptionHelper.generateSecretKey("sec"+tempStr+"ret");
    }
      
    /**
     * This thread makes the URL call, which may hang if the connection does not time out
     */
    static class IsConnectedThread extends Thread{
     	
     	/**
     	 * False until run finishes a successful read; isConnected reads it after its wait, so an
     	 * unfinished run counts as not connected.
     	 */
     	private boolean connected;
     	private String url;

		private void setConnected(boolean connected) {
			this.connected = connected;
		}

		IsConnectedThread(String url){
     		this.url =  url;
     	}
     	
     	public void run() {
     		
     		BufferedReader reader = null;
     		URLConnection urlConnection;
     		
     		try {
     			// Opens the URL and reads the whole body; a line containing "404 Error" counts as
     			// failure even when the HTTP request itself succeeded.
     			urlConnection = new URL(this.url).openConnection();
      			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
      			
   	        	String inputLine;
  				while ((inputLine = reader.readLine()) != null) //"<html>...404 Error..</html>
  				{
  					if (inputLine.contains("404 Error"))
  						throw new Exception (" 404 error in stream ");
  					// else continue scanning for error
  				}
  				// Set only after the full body is read, so a slow body can outlast the caller's
  				// wait and count as not connected for that attempt.
  				setConnected(true);

  			} catch (SSLHandshakeException ssl) {	// a TLS handshake failure still means the server was reached
  				// A TLS handshake failure still counts as connected.
  				setConnected(true);
     		} catch (Exception e) {
     			setConnected(false);
     		}finally {
    			try {
    				// The reader is closed in every case; a close failure is only logged.
    				if (reader != null) reader.close();
    			} catch (IOException e) {
    				logger.error("Unable to close input stream when calling {}; ignoring",url);
    			}
    		}
     	}
    }
    
    /**
     * Removes every line containing the given text from a log message
     * 
     * @param log the log message
     * @param text the text to look for
     * @return the log message without those lines, or null if the log message is null
     */
    public static String removeFromLog(String log, String text)
    {
        String result = null;
        // A null log returns null and is logged at info level.
        if (log != null)
        {
            StringBuffer buffer = new StringBuffer(log);
            // Each pass deletes from the character just before the first occurrence through the
            // next newline inclusive, and the loop repeats until the text no longer occurs.
            while (buffer.toString().contains(text))
            {
                buffer.replace(buffer.indexOf(text) - 1, buffer.indexOf("\n", buffer.indexOf(text)) + 1, "");
            }
            result = buffer.toString();
        }
        else
        {
            logger.info("*The Log message is null*");
        }
        return result;
    }
    
    /**
     * Gets the stored CandidateManagerProcess of a candidate.
     * 
     * @param candidateId the candidate id
     * @param sessionId the session id
     * @return the CandidateManagerProcess, or null if it does not exist
     */
    public static CandidateManagerProcess getCandidateManagerProcessInReview(String candidateId, String sessionId)
    {
        // Restores the saved process from record type 1 the same way generateXMLResults does,
        // inflating it first when a compressed size is recorded.
        TestSessionData[] dataSet = getResult1AccessTestSession().getSessionRecordDataByType(candidateId, sessionId, 1);
        if ((dataSet != null) && (dataSet.length != 0))
        {
            if (dataSet[0].getCompressedSize() > 0)
            {
                return (CandidateManagerProcess) convertByteToObject(uncompressData(
                        dataSet[0].getDeltaData(), dataSet[0].getUncompressedSize()));
            }
            return (CandidateManagerProcess) convertByteToObject(dataSet[0].getDeltaData());
        }
        // Null means no saved process exists for this candidate and session.
        logger.info("Initial CandidateManagerProcess does not exists [{}, {}]", candidateId, sessionId);
        return null;
    }
    
    /**
     * Checks whether the UI instruction contains the given toolbar button.
     * 
     * @param instruction the client instruction
     * @param button the toolbar button
     * @return true if the button exists
     */
    public static boolean isToolbarExist(ClientInstruction instruction, ToolbarButton button)
    {
        // Only a UIInstruction with UI data is checked; any other instruction returns false.
        if (instruction instanceof UIInstruction && ((UIInstruction) instruction).getUIData() != null)
        {
            ButtonAttributes[] toolbarButtons = ((UIInstruction) instruction).getUIData().getToolbarButtons();
            for (ButtonAttributes attributes : toolbarButtons)
            {
                // Buttons are matched by equals on their toolbar button IDs.
                if (attributes.getToolbarButtonID().equals(button))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Lists the threads of the parent thread group with the method each one is running.
     */
	public static List<String> threadDump()
	{
		List<String> result = new ArrayList<>();
		try
		{
			// The array caps the count at 10000 threads; Thread.enumerate leaves out any threads
			// beyond that.
			Thread[] threadArray = new Thread[10000];
			// Enumeration starts at the parent of the current thread's group and includes all
			// subgroups; if there is no parent, the exception path below records the error
			// instead.
			ThreadGroup group = Thread.currentThread().getThreadGroup().getParent();
			int threadCount = group.enumerate(threadArray, true);
			while (group.getParent() != null)
			{
				group = group.getParent();
			}
			for (int i = 0; i < threadCount; i++)
			{
				String methodName = "";
				if (threadArray[i].isAlive())
				{
					StackTraceElement[] element = threadArray[i].getStackTrace();
					if (element.length > 0)
					{
						methodName = element[0].getClassName() + "." + element[0].getMethodName();
					}
				}
				// Each entry is the thread's toString, a colon, and the class and method of its
				// top stack frame; a thread no longer alive gets an empty method name.
				result.add(threadArray[i].toString() + ":" + methodName);
			}
		}
		catch (Exception e)
		{
			// On failure the list holds the entries gathered so far, the exception and its stack
			// trace.
			result.add("Exception: " + e);
			try
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(bos));
				bos.close();
				result.add(new String(bos.toByteArray()));
			}
			catch (Exception e1)
			{
				result.add("ByteArrayOutputStream Exception: " + e1);
			}
		}
		return result;
	}
 
	/**
	 * Gets the root cause when a nested exception is the case.
	 * @param t
	 * @return Throwable the inner most cause of a passed in Throwable.
	 */
	public static Throwable getRootCause(Throwable t) 
	{
	   Throwable r = t;
	   // Follows getCause until none is left; Throwable.getCause returns null when a throwable is
	   // its own cause, so that case ends the loop.
	   while (r.getCause() != null) 
	   {
		   r = r.getCause();
	   }
	   return r;
	}


	/**    
     * For a given admin, return the outdated SC versions
     * 
     * @param adminStartLong       Long Value for start date     
	 * @param scoreconfigListFromWS   at this point this is all the versions from WS for given testcode-admincode
	 * @param startLogMessage the message logged at the start
     * 
     * @return List of outdated Score config object
     */
	public static List<String> getOutdatedScoreConfigObject(long adminStartLong, List<ScoreConfigData> scoreconfigListFromWS, String startLogMessage)
	{
	    logger.info(startLogMessage);
	    
	    long currentTimeInMillis = System.currentTimeMillis();
	    long resultPendingTimeInMillis = ServerProperties.getResultPendingTime();
	    
	    // Sort ScoreConfig list by create time
	    Collections.sort(scoreconfigListFromWS, new Comparator<ScoreConfigData>()
	    { 
	        public int compare(ScoreConfigData scoreConfig1, ScoreConfigData scoreConfig2)
	        {
	            return scoreConfig1.getCreateTimestamp().compareTo(scoreConfig2.getCreateTimestamp());         
	        }
	    });
	    
		int latestVersionBeforeAdminIndex = -1;
        int latestVersionBeforeAdminVersion = 0;
		
        // The age of any config must be below this starting value, the current time in
        // milliseconds, to become the newest config older than the result pending time.
        long latestVersionBeforeResultPendingTimezt = currentTimeInMillis;
        int latestVersionBeforeResultPendingIndex = -1;
        
		String logMessage = "SCORE CONFIG: adminStart = {}, resultPendingTime = {} days";
		// The pending time is logged in whole days using integer division.
		logger.info(logMessage, new Timestamp(adminStartLong), resultPendingTimeInMillis/(1000*60*60*24));
        
        for (int i = 0; i < scoreconfigListFromWS.size(); i++)
        {
        	ScoreConfigData scoreConfig = scoreconfigListFromWS.get(i);
            logMessage = "\t{} - {}, {}";
            logger.info(logMessage, i, scoreConfig.getScoringVersion(), scoreConfig.getCreateTimestamp());
            
            // latest version created before the admin start
            int scoringVersion = scoreConfig.getScoringVersionNum();
            // Tracks the index of the highest scoring version created at or before the admin
            // start; among equal versions the earliest in time order is kept.
            if (scoreConfig.getCreateTimestamp().getTime() <= adminStartLong && scoringVersion > latestVersionBeforeAdminVersion) 
            {
                latestVersionBeforeAdminIndex = i;
                latestVersionBeforeAdminVersion = scoringVersion;
            }
            
            // latest index before ResultPendingInMilliSec
            long scCurrentTimeElapsedInMillis = currentTimeInMillis - scoreConfig.getCreateTimestamp().getTime();  
            // Tracks the config whose age is at least the pending time and the smallest such, that
            // is the newest config already past the pending window.
            if (scCurrentTimeElapsedInMillis >= resultPendingTimeInMillis
                    && scCurrentTimeElapsedInMillis < latestVersionBeforeResultPendingTimezt) 
            {
                latestVersionBeforeResultPendingTimezt = scCurrentTimeElapsedInMillis;
                latestVersionBeforeResultPendingIndex = i;                                
            }
        }
            
		logger.info("SCORE CONFIG: index of latest version before admin = {}, ", latestVersionBeforeAdminIndex);
		logger.info("SCORE CONFIG: index of last occurrence where currentTime - SC >= resultPendingTime = {}", latestVersionBeforeResultPendingIndex);
			
        // all versions before the larger of the two indexes are outdated
        List<String> outDatedVersions = new ArrayList<String>();
            
        // Versions at indexes below the larger of the two indexes are outdated. Example: configs
        // aged 30, 20, 10 and 2 days with versions 1 to 4, pending time 7 days and admin start 15
        // days ago give indexes 1 and 2, so versions 1 and 2 are outdated. When both indexes are
        // -1 the list is empty.
        for (int i = 0; i < Math.max(latestVersionBeforeAdminIndex, latestVersionBeforeResultPendingIndex); i++)
        {                               
            ScoreConfigData scoreConfig = scoreconfigListFromWS.get(i);
            outDatedVersions.add(scoreConfig.getScoringVersion());
        }

        return outDatedVersions;
	}
	
	/**
	 * Constructs a map of AdminDatas grouped by Admins having the same adminEndDates.
	 * This is used to calculate the adjusted admin end date.
	 * @param adminDatas
	 * @return
	 */
	public static Map<Long, List<AdminData>> makeAdminMap(List<AdminData> adminDatas) {
		Map<Long, List<AdminData>> adminMap = new HashMap<Long, List<AdminData>>();
		
		// Build map of AdminData lists grouped by adminEndDate
		for(AdminData admin : adminDatas) {
			// exclude Admins without date
			if(admin.getAdminEndDate() == 0) {
				continue;
			}
			
			List<AdminData> curAdminList = adminMap.get(admin.getAdminEndDate());
			
			if(curAdminList == null) {
				curAdminList = new ArrayList<AdminData>();
				adminMap.put(admin.getAdminEndDate(), curAdminList);
			}
			
			curAdminList.add(admin);
		}
		
		for(List<AdminData> adminList : adminMap.values()) {
			// sort adminList according to adjAdminEndDate in ascending order
			Collections.sort(adminList, new Comparator<AdminData>() {
				public int compare(AdminData a1, AdminData a2) {
					return (new Long(a1.getAdjAdminEndDate())).compareTo(a2.getAdjAdminEndDate());
				}
			});

			// By default the adjusted Admin End Date of the latest admin is used.
			long adjEnd = adminList.get(adminList.size()-1).getAdjAdminEndDate();
			
			// use the first admin's adjusted end date if it differs from its end date
			if(adminList.get(0).getAdminEndDate() != adminList.get(0).getAdjAdminEndDate()) {		
						adjEnd = adminList.get(0).getAdjAdminEndDate();
			}
			
			for(AdminData curAdmin : adminList) {
				// The input AdminData objects are changed in place.
				curAdmin.setAdjAdminEndDate(adjEnd);
			}
		}
		
		// Map Admin Lists by the adjusted end date
		Map<Long, List<AdminData>> adminMap2 = new HashMap<Long, List<AdminData>>();
		for(List<AdminData> adminList : adminMap.values()) {
			// Groups are keyed again by their common adjusted end; a later put with the same key
			// replaces the earlier list.
			adminMap2.put(adminList.get(0).getAdjAdminEndDate(), adminList);
		}
		
		// Add all the valid admin with no admin end dates
		for (AdminData admin : adminDatas) {
			if(admin.getAdminEndDate() == 0) {
				List<AdminData> noDateAdminList = new ArrayList<AdminData>();
				noDateAdminList.add(admin);
				// Each admin without an end date gets its own single-entry list keyed by its
				// adjusted end date, replacing any group already under that key.
				adminMap2.put(admin.getAdjAdminEndDate(), noDateAdminList);
			}
		}
		
		return adminMap2;
	}

	/**
     * Consolidate admin that share the same end time
     * @param packageAdminData
     * @param admins
     * @return a list of consoldated admin
     */
    public static List<AdminData> consolidateAdminData(PackageAdminData packageAdminData, List<AdminData> admins, boolean checkScoreConfig, boolean considerForLoading)
    {
    	Map<Long, List<AdminData>> adminMap = new HashMap<Long, List<AdminData>>();
    	
    	// map admins having same end date and create a list of admins
    	for (AdminData admin : admins)
        {
    		// exclude Admins without date
    		if(admin.getAdminEndDate() != 0) {
	    		List<AdminData> curAdminList = adminMap.get(admin.getAdminEndDate());
	    	
	    		 if(curAdminList == null) {
	    			 curAdminList = new ArrayList<AdminData>();  
	    			 adminMap.put(admin.getAdminEndDate(), curAdminList);
	    		 }
	    	
	    		 curAdminList.add(admin);
    		}
        }
    	
    	List<Long> removeList = new ArrayList<Long>();
    	
    	// For admins having same admin end date, set start/end date to the ones of the first non-update admin
    	for (Long ed : adminMap.keySet()) {
    		long adjStart=0;
    		long adjEnd=0;
    		long adminStart = 0;
    		
    		List<AdminData> adminList = adminMap.get(ed);
    		
    		// The first admin in input order that is not an update supplies the admin start,
    		// adjusted start and adjusted end for the whole group.
    		for (AdminData admin : adminList) {
        		if (!admin.isUpdate()) {
        			adjStart = admin.getAdjAdminStartDate();
        			adjEnd = admin.getAdjAdminEndDate();
        			adminStart = admin.getAdminStartDate();
        			break;
        		}
    		}
    		
    		// A non-zero adjusted end means such an admin was found, and its dates are copied to
    		// every admin in the group, changing them in place.
    		if(adjEnd != 0) {
	    		// set start/end date
	    		for (AdminData admin : adminList) {
	    			admin.setAdminStartDate(adminStart);
	    			admin.setAdjAdminStartDate(adjStart);
	        		admin.setAdjAdminEndDate(adjEnd);
	        	}
    		}
    		else {
       			// A group with no usable admin is dropped when its end date lies before the
       			// package load date; otherwise it stays with its own dates.
       			if (ed < packageAdminData.getLoadDate()) {
       				removeList.add(ed);
       			}
    		}
    	}
    	
    	for(Long rm : removeList) {
    		adminMap.remove(rm);
    	}
    	
    	// Create AdminData list for admins having same adjAdminEndDate
    	Map<Long, List<AdminData>> adminMap2 = new HashMap<Long, List<AdminData>>();
    	for(List<AdminData> adminList : adminMap.values()) {	
    		// sort adminList according to createTime in ascending order
    		Collections.sort(adminList, new Comparator<AdminData>() {
    	    	public int compare(AdminData a1, AdminData a2) {
    	    		return (new Long(a1.getCreateTime())).compareTo(a2.getCreateTime());
    	    	}
    	   });
    		
    	   // Groups sharing the same adjusted end date replace one another in this map.
    	   adminMap2.put(adminList.get(0).getAdjAdminEndDate(), adminList);
    	}
    	
    	// Add all the valid admin with no admin end dates
    	for (AdminData admin : admins) {
    		if(admin.getAdminEndDate() == 0) {
    			List<AdminData> noDateAdminList = new ArrayList<AdminData>();
    			noDateAdminList.add(admin);
    			adminMap2.put(admin.getAdjAdminEndDate(), noDateAdminList);
    		}
    	}
    			
		List<AdminData> targetAdmins = new ArrayList<AdminData>();
		
		Map<String, AdminData> packageMap = new HashMap<String, AdminData>();
    	// The package's current admins are indexed by code for the loading check below.
    	for (AdminData aData : packageAdminData.getAdminList())
        {
    		packageMap.put(aData.getAdminCode(), aData);
        }
    		
    	long currentTime = System.currentTimeMillis();
    	for (List<AdminData> aList : adminMap2.values()) {
    		AdminData target = null;
    		
    		// For eSKM packages with score config checking, the newest admin with an available
    		// score config is chosen; the web service is asked only for admins whose expiration
    		// date has not passed.
    		if(checkScoreConfig && packageAdminData.getScoreModule().equals("eSKM")) {
    			for(int i=aList.size()-1; i>=0; i--) {
    				target = aList.get(i);
    				
    				boolean checkSSWebService = (target.getAdminExpDate() >= currentTime);
	    				
    				if(isScoreConfigAvailable(packageAdminData, target.getAdminCode(), checkSSWebService)) {
    					break;
    				}
    				else {
    					target = null;
    				}
    			}
    		}
    		else {
    			// Otherwise the newest admin of the group is chosen.
    			target = aList.get(aList.size()-1); // use latest valid admin
    		}
    		
    		if(target != null) {
	   	    	// When considering loading, the target is kept only if the package has no admins,
	   	    	// does not know this admin, or has it active with no test configuration loaded yet
	   	    	// while the target is not an update.
	   	    	if (!considerForLoading || packageMap.size() == 0 || (packageMap.get(target.getAdminCode()) == null || 
				   (packageMap.get(target.getAdminCode()).isActive() && packageMap.get(target.getAdminCode()).getTestConfigLoadedTimestamp() == 0
				   && !target.isUpdate()))) { 
    	   		targetAdmins.add(target);
    	   	}	
    	}
    		
    	}
    	
    	return targetAdmins;
    }
    
	/**
     * Send an alert email to indicate an exception when retrieving ScoreConfigData from eSKM
     * 
     * @param eskmWebServiceURL eSKM Web Service URL 
     * @param packageId (for further details)
     * @param programId (for further details)
     * @param testCode (for further details)
     * @param adminCode (for further details)
     * @param e the runtime exception
     */
    public static void sendEmailAlertToESKM(String eskmWebServiceURL, String packageId, String programId, String testCode, String adminCode, RuntimeException e)
    {
        // No alert is sent when the cache option is "LOCAL".
        if(ServerProperties.getCacheOption().equals("LOCAL"))
        {
            return;
        }

        String stack = StringHelper.getStackTrace(e);
        Throwable temp = e;
        // Stack traces of up to ten causes are appended; the loop also stops when a throwable is
        // its own cause.
        for(int i=0; (temp != null) && (temp != temp.getCause()) && (i < 10); i++)
        {
            temp = temp.getCause();
            if(temp != null)
            {
                stack += "\n" + StringHelper.getStackTrace(temp);	        		
            }
        }

        EmailAlertData eData = new EmailAlertData();	        	
        eData.setToMailAddress(ServerProperties.getESKMExceptionEmailList());
        eData.setFromMailAddress(ServerProperties.getEmailSender());
        // The subject names the server, package and admin so alerts can be matched to their
        // source.
        eData.setSubject("eSKM ScoreConfig Retrieving Exception on "  + ServerProperties.getServerId() + " - " + packageId + ", " + adminCode);

        String emailText = "URL = " + eskmWebServiceURL + "\n";
        emailText += "Package Id = " + packageId + "\n";
        emailText += "Program Code = " + programId + "\n";
        emailText += "Test Code = " + testCode + "\n";
        emailText += "Admin Code = " + adminCode + "\n\n";
        emailText += stack;

        eData.setEmailText(emailText);
        eData.setHost(ServerProperties.getEmailHost());

        ServerUtility.sendEmailAlert(eData);           
    }
    
	/**
	 * Checks if SC is available for given adminCode
	 * @param skm
	 * @return
	 */

	public static boolean isScoreConfigAvailable(PackageAdminData skm, String adminCode, boolean isOnDemandCheck)
	{	
		// Case 1: SC is available in BT Server
		String packageId = skm.getPkgId();
		
		Result1AccessUtilitiesIF result1AccessUtilities = ServerUtility.getResult1AccessUtilities();
		// A score config already stored for this package, admin and system version settles the
		// check without a web service call.
		if(result1AccessUtilities.isSKMScoreConfigExist(packageId, adminCode, ServerUtility.getSystemVersionId())) {
			return true;
		}
		
		if(isOnDemandCheck) {
			// Case 2: SSWebService has the SC
			String eskmWebServiceURL = ServerProperties.geteSKMWebServiceURL();
			
			try {
				// The web service is asked only when isOnDemandCheck is set; any non-null list,
				// even an empty one, counts as available.
				List<ScoreConfigData> scList = ScoreConfigDataService.getScoreConfig(eskmWebServiceURL, skm.getProgramSystemCode(), skm.getTestCode(), adminCode, packageId);
				return (scList != null);
			}
			catch (FieldScoringException e) {
				// Case 3: SSWebService does not have SC
				logger.info("isScoreConfigAvailable(): eSKM ScoreConfig error, {}, admin = {}", skm.getPkgId(), adminCode, e);
				// The eSKM failure is logged and sent as an alert email, and false is returned;
				// other runtime exceptions reach the caller.
				sendEmailAlertToESKM(eskmWebServiceURL, packageId, skm.getProgramSystemCode(), skm.getTestCode(), adminCode, e);
	        }
		}
		
		return false;
	}
    
	public static List<AdminData> getUpdatedAdminData(PackageAdminData sAdmin)
	{
		// case 1: get ADM data from database
		if(ServerProperties.isLoadPackageListFromDatabase())
        {
			// When the package list comes from the database, the database supplies the updated
			// admins.
			return getResult1AccessUtilities().getUpdatedAdminData(sAdmin);
	    }
		
		// case 2: get ADM data from properties
		try
		{
			// Otherwise the admin list of the matching package in the properties is returned.
			List<PackageAdminData> allPackages = ServerProperties.getPackageListFromProperties();	
			for (PackageAdminData admin : allPackages) {
				if (admin.getPkgId().equals(sAdmin.getPkgId())) {
					return admin.getAdminList();
				}
			}
		} 
		catch (Exception t)
		{
			logger.error("getAdminData()", t);
		}
		
		// No match or a failure gives an empty list rather than null.
		return new ArrayList<AdminData>();
	}

	/**
	 * Updates the admins of a package and reloads its test configuration and form blocking cache
	 * @param sAdmin
	 * @param stemMsg
	 */
    
	public static void updateAdmin(PackageAdminData sAdmin, String stemMsg)
	{
		logger.info("{}: Update admin for package = {}", stemMsg, sAdmin.getPkgId());
		
		TestConfigCache tcCache = CacheManager.getInstance().getTestConfigCache(sAdmin.getPkgId());

		List<AdminData> updatedAdminToLoad;
		List<AdminData> adminOfInterest;
		
		// The package is marked active before its admin data is read.
		sAdmin.setActive();
		
		List<AdminData> updatedAdminData = getUpdatedAdminData(sAdmin);
		
	    if(updatedAdminData!= null && updatedAdminData.size() > 0)
		{
	    	// non-update admins whose test configuration is not loaded yet
			updatedAdminToLoad = new ArrayList<AdminData>(); 
			
			logger.info("Admin to be updated:");
			for (AdminData data: updatedAdminData){
				logger.info("  {}", data.getLogText());
				// Non-update admins whose current entry has no test configuration loaded are
				// collected before updateAdminData runs, because this check reads the entries as
				// they were before the update.
				if (!data.isUpdate()) {
					if (sAdmin.getAdminData(data.getAdminCode()) != null && sAdmin.getAdminData(data.getAdminCode()).getTestConfigLoadedTimestamp() == 0)
	    				updatedAdminToLoad.add(data);	    				
				}	
			}
			
			// Update PackageAdminData with admins that have been updated
			sAdmin.updateAdminData(updatedAdminData);
			
			// The admins to load are the package's active admins plus the ones collected above.
			adminOfInterest = sAdmin.getActiveAdminToLoad();
			
			if(updatedAdminToLoad.size() > 0)
			{	
    			adminOfInterest.addAll(updatedAdminToLoad);				    		
	    	}	    	
		}
	    else
	    {
			logger.info("No Admin to update");
			sAdmin.setActive();
			adminOfInterest = sAdmin.getActiveAdminToLoad();
	    }
		
	    logger.info("Admin to be loaded:");
		for (AdminData data: adminOfInterest){
			logger.info("  {}", data.getLogText());
		}
	    
		logger.info("{}: Before Loading Test Configuration, checksum = {}", stemMsg, sAdmin.getTestConfigChecksumString());
	    
		// Update eSKM Cache data
		if(sAdmin.getScoreModule().equals("eSKM"))
		{
			logger.info("{}: Update eSKM cache ......", stemMsg);
			ESKMCache eskmCache = CacheManager.getInstance().getESKMCache(sAdmin.getPkgId());
			// The eSKM cache is loaded only for packages whose score module is "eSKM".
			eskmCache.loadScoreConfig(adminOfInterest);
		}
        
		//  Update Test Config Cache data
		tcCache.loadTestConfigCache(adminOfInterest);
		logger.info("{}: Admin is updated", stemMsg);
		
		// set test config info for admin after load test config cache
    	tcCache.setTestConfigInfoForAdmin(sAdmin);
    	logger.info("{}: Completed Loading Test Configuration, checksum = {}", stemMsg, sAdmin.getTestConfigChecksumString());
        
		logger.info("{}: Before Loading Form Blocking, checksum = {}", stemMsg, sAdmin.getBlockFormChecksum());
		
 		// Update Form Blocking Cache data
		List blockFormData = getResult1AccessUtilities().getBlockFormData(sAdmin.getPkgId());
		tcCache.loadBlockFormCache(blockFormData);
		// set block form data
    	sAdmin.setBlockFormDataList(blockFormData);
		tcCache.setTestConfigInfoForBlocking(sAdmin);
		
		// Set cache loaded timestamp
		tcCache.setLoadTimestamp(sAdmin.getLatestTestConfigLoadedTimestamp());
			
		logger.info("{}: Completed Loading Form Blocking, checksum = {}", stemMsg, sAdmin.getBlockFormChecksum());
    }
    
	/**
	 * Builds a file name with the system version
	 * @param baseFileName (without extn naming) e.g.,Package1
	 * @param extn .xml or .data 
	 */
	public static String getFileNameWithVersion(String baseFileName, String extn ){
		// Example: "Package1" and ".xml" with system version 7 give "Package1_7.xml".
		return baseFileName+VERSION_SEPERATOR +ServerUtility.getSystemVersionId()+ extn;
	}
	 
	public static  int getVersionFromFileName(String baseFileName){
		// Everything after the first dot is dropped, then the text between the first and second
		// underscore is parsed; example: "Package1_7.xml" gives 7, and a name without an
		// underscore gives 0. The base name must not itself contain an underscore.
		String []strs = baseFileName.split("\\.");
		
		strs = strs[0].split(VERSION_SEPERATOR);
		if (strs.length == 1) return 0;
		return new Integer(strs[1]).intValue();
	}
	
	public static String getPkgNameWithoutVersion(String baseFileName) {
		// Returns the text before the first underscore; example: "Package1_7.xml" gives
		// "Package1", and a name without an underscore comes back whole, extension included.
		String []strs = baseFileName.split(VERSION_SEPERATOR);
		return strs[0];
	}
	
	public static Map<String, Program> getProgramCodeMap() {
		// Returns the map held by the global singleton, not a copy.
		GlobalServerDataSingleton singleton = GlobalServerDataSingleton.getInstance();
		return singleton.getPROGRAM_CODE_MAP();
	}
	
	public static Map<String, Program> getIbtProgramCodeMap() {
		GlobalServerDataSingleton singleton = GlobalServerDataSingleton.getInstance();
		return singleton.getIBT_PROGRAM_CODE_MAP();
	}
	
	public static Map<String, String> getRegSysCodeMap() {
		GlobalServerDataSingleton singleton = GlobalServerDataSingleton.getInstance();
		return singleton.getREGSYS_CODE_MAP();
	}
	
	public static Program getProgramFromId(Program.ProgramId programId) {
		// Looks the program up by its ibt program code; an unknown code gives null.
		return ServerUtility.getIbtProgramCodeMap().get(programId.getIbtProgramCode());
	}
}
