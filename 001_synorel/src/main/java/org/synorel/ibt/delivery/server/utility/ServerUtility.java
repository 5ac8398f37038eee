/*
 * Static helpers shared by the delivery server. They choose data-access implementations from
 * ServerProperties and route remote cache requests over CF client sessions, which are kept in a
 * static map keyed by URL. They also build the encrypted, optionally deflated package, test
 * configuration, ACD and score configuration blobs sent to client machines. Result folders on disk
 * or in S3 are read and written with per-candidate keys derived from a configured secret, and
 * appointment status changes become unified events published to SNS topics. getPackageCacheData
 * drives findAdminToProcess and the build* methods, and encryptPackageData is the inverse of
 * decryptPackageData.
 */
package org.synorel.ibt.delivery.server.utility;
import com.amazonaws.services.sns.AmazonSNS;

import java.beans.Beans;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import javax.transaction.UserTransaction;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFTokenGenerator;
import org.synorel.ibt.delivery.common.PackageRequestIF;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.controller.common.CPemailAlertData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheAccessBeanImpl;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheAccessIF2;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessBeanImpl;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessBean;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessCFImpl;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import java.rmi.RemoteException;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.PackageFileAccessIF;
import org.synorel.ibt.delivery.server.model.cache.PackageFileAccessImpl;
import org.synorel.ibt.delivery.server.model.cache.PackageFileAccessS3Impl;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.model.pkgreader.ReaderOracleImpl;
import org.synorel.ibt.delivery.server.model.result1.CloudFileAccess;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessAdminIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationFile;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageLambda;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestCenterStaffActionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFile;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesLambda;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.utilities.common.exception.ServerUtilityException;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.RemoteRequestIF;
import org.synorel.ibt2.cloud.model.notification.mail.SESMailMessage;
import org.synorel.ibt2.cloud.services.notification.mail.service.MailService;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;
import java.beans.XMLDecoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.common.state.ResponseClass;
import org.synorel.ibt.delivery.common.state.ResponseType;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidSerializedObjectException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.registration.RegData;
import org.synorel.util.xml.XMLSerializer;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.ClientExternalCache;
import org.synorel.ibt.delivery.server.model.cache.ProgramSpecificScreenCache;
import org.synorel.util.classutil.ReflectionUtil;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Properties;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.cachedata.ByteData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.model.cache.ESKMCache;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefMatrix;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import javax.crypto.SecretKey;
import javax.net.ssl.SSLHandshakeException;
import org.synorel.ibt.cf.common.service.echo.CFEchoRequest;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcessUtilities;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import org.synorel.mst.util.MSTUtilities;
import com.amazonaws.util.IOUtils;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import javax.crypto.SealedObject;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.server.common.ADADataInitializer;
import org.synorel.ibt.delivery.server.common.JarVersionDataInitializer;
import org.synorel.ibt.delivery.server.common.ProgramDataInitializer;
import org.synorel.ibt.delivery.server.common.StringMapDataInitializer;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt2.common.enums.OAuthEnums;
import org.synorel.ibt2.common.util.Serializer;
import org.synorel.ibt2.common.util.oauth.OauthServiceUtils;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import org.synorel.businessdata.component.ComponentIDException;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.utilities.common.request.GetAllLoadedPackages;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.google.gson.Gson;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;
import org.synorel.ibt.delivery.server.common.VideoStatus;
import org.synorel.ibt.delivery.server.common.cachedata.StorageData;
import org.synorel.ibt.external.clients.ibis.IBISServicesSoapBindingStub;
import org.synorel.ibt.internal.services.ibis.draftpkg.mst.MSTUtil;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProGAExtraRegData;
import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;
import org.synorel.ibt2.note.kaltura.vo.NoteServiceRestRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import com.amazonaws.services.sns.model.MessageAttributeValue;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.UUID;
import java.util.stream.Stream;
import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.delivery.common.remoteproctor.WebHookEvent;
import org.synorel.ibt.delivery.server.common.exception.XMLIgnoreException;
import org.synorel.ibt.delivery.server.common.exception.XMLNoDeltaException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.controller.candidate.CMPUtil;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt2.cloud.services.util.GlobalDynamoDbUtil;
import org.synorel.ibt2.unifyevents.Data;
import org.synorel.ibt2.unifyevents.UnifyEvents;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClientBuilder;
import com.amazonaws.services.sns.model.AmazonSNSException;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.KeystrokeLogging;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.delivery.server.model.common.MsgData;
import org.synorel.ibt.delivery.server.model.common.MsgSiteData;
import org.synorel.ibt.delivery.server.model.xmlwriter.XMLGenUtility;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt2.cloud.services.enums.MessageStatusEnum;
import org.synorel.ibt2.unifyevents.UnifyScoreData;
import org.synorel.ibt2.unifyevents.UnifyScoreEvent;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.synorel.ibt.registration.StatusBroker;

/**
 *
 * This class contains utility functions for the server
 *
 * Static helpers for registration cleanup, test package lookups, XML generation, JSON handling,
 * webhook and kill-switch validation, and posting of unified status events to SNS topics.
 */
public class ServerUtility implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

  /**
   * Matches any single-line text that holds one of the characters < > ' ( ) ; + % &.
   * isValidWebhook inlines the same character class with DOTALL, and isValidKillSwitch inlines it
   * as is.
   */
  private static final String INVALID_INPUT_CHARS_PATTERN_ALLOW_DOUBLE_QUOTE = ".*[<>'();+%&].*";

  /**
   * Built by the first pubTopic call and then reused for every later publish in this JVM.
   */
  private static AmazonSNS snsClient = null;

  /**
   * Name of the one-line status file in a result folder; the status methods below use the same
   * name as a literal and compare its first line, for example a prefix of 500 for a completed
   * folder.
   */
  public static final String STATUS_FILE_NAME = "status.txt";
  public static final String CP_NAME = "CP";
  public static final String WKS_NAME = "WKS";
  public static final String ADM_NAME = "ADM";

  public static final String LAUNCH_MODE = "launchMode";
  public static final String TYPE_XBT = "xbtUpload";
  public static final String IS_LOADBALANCER_F5 = "ibt.server.loadbalancer.F5";
  public static final String SERVER_INSTANCE = "jboss.server.name";
  public static final String VERSION_SEPERATOR = "_";
  public static final String FULL_SERVER_VERSION = "full.server.version";

  /**
   * Deployment file extensions.
   */

  public static final String PROGRAM_FILE_EXT = ".prog";
  public static final String AIDI_FILE_EXT = ".aidi";
  public static final String POLICY_SCREEN_FILE_EXT = ".poli";
  public static final String CLIENT_EXTERNAL_FILE_EXT = ".cxd";
  public static final String FORM_EXCLUSION_FILE_EXT = ".fmex";
  public static final String AU_EXCLUSION_FILE_EXT = ".auex";
  public static final String TEST_CODE_MAP_FILE_EXT = ".tcm";

  public static final String IS_CLOUD_MODE = "cpcloudmode";
  /**
   * Property whose list of regular expressions restricts which package ids may start a candidate
   * session in isCandidateSessionValidForProgram; an empty list allows every package.
   */
  public static final String PROPERTY_IBT2_ALLOWED_CANDIDATE_SESSION_PACKAGE_LIST =
      "ibt2.allowed.candidate.session.packages";
  /**
   * getCloudRestUrl and the NDC URL getters build URLs from the literal values of these keys: the
   * secure access URL plus /rs/, or an environment-prefixed property name.
   */
  public static final String restSuffix = "/rs/";
  public static final String secureAccessUrlKey = "ibt.secure.access.url";
  public static final String cloudRestUrlPrefix = ".ibt2.cloud.rest.url.prefix";

  /**
   * Filled lazily by getCFTokenGenerator from the configured class name; it stays null when no
   * class is configured, and generateCFToken then returns null.
   */
  public static CFTokenGenerator cfTokenGenerator = null;

  public static final int IBT_APP_SYS_ID = 1;

  /**
   * Same text as the EventName placed in the XML built by notifyIBISForContinuousPkg.
   */
  public static final String CONTINUOUS_PKG_STATUS = "ContinuousPackageStatus";

  /**
   * getVendorId lowercases this key before reading it from the extra-parameters map, because
   * getExtraParametersMap stores every key in lowercase.
   */
  public static final String RP_VENDOR_CODE_XML_META_DATA = "RPVendorCode";

  /**
   * Get the system version id.
   * 
   * @return system version id.
   */
  public static int getSystemVersionId() {
    // The system version also becomes part of export file names, result folder paths and package
    // file names (getFileNameWithVersion).
    return ServerProperties.getSystemVersion();
  }

  /**
   * Get the score configuration version.
   * 
   * @return score configuration version.
   */
  public static int getESKMJarFormatVersion() {
    // Compared by isFormatVersionCompatible-based checks in isScoreConfigAvailable and included in
    // its error mails.
    return ScoreConfigDataService.getScoreConfigFormatVersion();
  }


  /**
   * Return the ESKM jar version.
   * 
   * @return jar version.
   */
  public static String getESKMJarImplVersion() {
    // Reads the Implementation-Version from the manifest of the jar that holds
    // ScoreConfigDataService; the JDK returns null when the manifest has no such entry.
    Package pkg = ScoreConfigDataService.class.getPackage();
    return pkg.getImplementationVersion();
  }


  /**
   * Check whether the jar format version is compatible or not.
   * 
   * @param version format version of the jar file.
   * @return true if the jar format version is compatible.
   */
  public static boolean isFormatVersionCompatible(int version) {
    return ScoreConfigDataService.isFormatVersionCompatible(version);
  }

  /**
   * Used to keep track of this utility's service statistics.
   */
  private static ServiceStatusMonitor monitor = new ServiceStatusMonitor("ServerUtility", true);

  /**
   * Gets the statistics monitor.
   * 
   * @return the statistics monitor.
   */
  public static ServiceStatusMonitor getServiceMonitor() {
    return monitor;
  }

  public static Object loadClass(String className) {
    try {
      // Class.forName loads the class first and its class loader is handed to Beans.instantiate,
      // which builds the instance. Any failure, including an unknown class name or a missing
      // no-argument constructor, is logged and rethrown as CandidateProcessException.
      ClassLoader cl = Class.forName(className).getClassLoader();
      return Beans.instantiate(cl, className);
    } catch (Exception e) {
      Log.error("{} cannot be loaded", className);
      throw new CandidateProcessException("ServerUtility.loadClass()", e);
    }

  }


  public static PackageReaderIF getPackageReader() {
    // A new reader is created on every call, so callers share no reader state.
    return new ReaderOracleImpl();
  }

  public static Result1AccessTestSessionIF getResult1AccessTestSessionS3() {
    // Both S3 variants wrap a new CloudFileAccess directly instead of going through
    // Result1AccessFactory, so they use cloud file storage whatever the factory would choose.
    return new Result1AccessTestSessionFile(new CloudFileAccess());
  }

  public static Result1AccessRegistrationIF getResult1AccessRegistrationS3() {
    return new Result1AccessRegistrationFile(new CloudFileAccess());
  }

  public static Result1AccessTestSessionIF getResult1AccessTestSession() {
    return Result1AccessFactory.getResult1AccessTestSession();
  }

  public static Result1AccessRegistrationIF getResult1AccessRegistration() {
    return Result1AccessFactory.getResult1AccessRegistration();
  }

  public static Result1AccessUtilitiesIF getResult1AccessUtilities() {
    // Serverless containers get the Lambda-backed implementation; every other container type uses
    // the factory's choice.
    if (ServerProperties.isServerlessContainer()) {
      return new Result1AccessUtilitiesLambda();
    } else {
      return Result1AccessFactory.getResult1AccessUtilities();
    }
  }

  public static Result1AccessAdminIF getResult1AccessAdmin() {
    return Result1AccessFactory.getResult1AccessAdmin();
  }

  public static Result1AccessSiteMessageIF getResult1AccessSiteMessage() {
    // Same container rule as getResult1AccessUtilities: Lambda-backed in serverless containers,
    // factory choice elsewhere.
    if (ServerProperties.isServerlessContainer()) {
      return new Result1AccessSiteMessageLambda();
    } else {
      return Result1AccessFactory.getResult1AccessSiteMessage();
    }
  }

  public static Result1AccessTestCenterStaffActionIF getResult1AccessTestCenterStaffAction() {
    return Result1AccessFactory.getResult1TestCenterStaffAction();
  }

  public static CacheAccessIF getCacheAccess() {
    return new CacheAccessBeanImpl();
  }

  public static AdminCacheAccessIF2 getAdminCacheAccess() {
    return new AdminCacheAccessBeanImpl();
  }

    /**
     * Gets the cache access remote source.
     *
     * @return the cache access remote source
     */
    public static CacheAccessIF getCacheAccessCF()
    {
        // Only the exact value REMOTE selects the CF-backed cache; every other option, such as
        // LOCAL, SLAVE or MASTER, gets the local CacheAccessBean.
        if (ServerProperties.getCacheOption().equals("REMOTE"))
        {
            return new CacheAccessCFImpl();
        }
        return new CacheAccessBean();
    }
    
  public static PackageFileAccessIF getPackageFileAccess() {
    // The destination text is matched case-sensitively: File gives the file implementation, s3 the
    // S3 one, and any other value falls back to the file implementation.
    String des = ServerProperties.getPackageFileDestination();

    switch (des) {
      case "File":
        return new PackageFileAccessImpl();
      case "s3":
        return new PackageFileAccessS3Impl();
      default:
        break;
    }
    return new PackageFileAccessImpl();
  }

  /** CF sessions keyed by server URL. */
  private static HashMap<URLData, CFClientSession> cfSession = new HashMap<>();

  /**
   * Separator between the master id and the extra ids of a TLC package code; processTLC splits on
   * the same comma.
   */
  public static final CharSequence TLCmarker = ",";

  /**
   * Key read by getSyncDisable from the global DynamoDB properties; the companion value ENABLED is
   * reported there as null.
   */
  public static final String SYNC_DISABLED = "disableSync";
  public static final String SYNC_DISABLED_ENABLED = "ENABLED";

  /**
   * Sends request to the CF Session.
   * 
   * @param request
   * @return Response from server.
   */
  public static Object sendRequestCFSession(Serializable request) {

    // The configured CF timeout serves as both the default and the multiple-URL timeout, and retry
    // 0 gives newly created sessions a retry count of 0.
    int cfSessionTimeout = ServerProperties.getCFSessionTimeout();
    return ServerUtility.sendCFRequest(cfSession, cfSessionTimeout, 0, cfSessionTimeout, request);

  }

  /**
   * Sends the request to the session of its remote URL or of its package. On a SLAVE cache, other
   * remote requests are sent to every session and a map of server url to response is returned.
   * Any other request goes to a randomly chosen session.
   * 
   * @param cfSession
   * @param timeout
   * @param retry
   * @param multipleURLTimeout
   * @param request
   * @return response, or map of server url to response.
   */
  public static Object sendCFRequest(HashMap<URLData, CFClientSession> cfSession, int timeout,
      int retry, int multipleURLTimeout, Serializable request) {

    /** Create CF sessions for configured URLs that have none. */
    List<String> remoteURLs = ServerProperties.getRemoteCacheURL();

    // All access to the shared session map happens under its own lock. Whenever the map size
    // differs from the number of configured remote URLs, each non-blank URL that has no session
    // yet gets one.
    synchronized (cfSession) {
    if (cfSession.size() != remoteURLs.size()) {
      for (String remoteURL : remoteURLs) {
        CFClientSession session;
        URLData urlData;

        if ((remoteURL != null) && (remoteURL.trim().length() > 0)) {
          try {

            urlData = new URLData(remoteURL);

            if (cfSession.get(urlData) == null) {

              // A URL whose session cannot be created is logged and skipped, so the loop continues
              // and the next call tries that URL again.
              session = createCFSession(urlData, timeout, retry, multipleURLTimeout);

              cfSession.put(urlData, session);

              Log.info("sendCFRequest(): CF session is created [{}] based on properties.", remoteURL);
            }

          } catch (IOException e) {

            Log.error("sendCFRequest(): unable to create CF session [{}]", remoteURL, e);
          }
        }
      }
    }
    }


    String serverid = ServerProperties.getServerId();
    long time = System.currentTimeMillis();

    // A token is made for each call from the server id and the current time; it is null when no
    // token generator class is configured, and that null is set on the session.
    String authToken = generateCFToken(serverid, time);

    CFClientSession session;

    // A null request skips both routed branches and is sent to a randomly chosen session at the
    // end.
    if (request != null) {

      // if no packageID is specified, then send the request to the specified remoteURL
      if (request instanceof RemoteRequestIF) {
        RemoteRequestIF remoteRequest = (RemoteRequestIF) request;
        // An explicit remote URL takes priority over package routing; a missing session for that
        // URL is created and kept in the shared map for later calls.
        if (remoteRequest.getRemoteURL() != null) {

          synchronized (cfSession) {
          session = cfSession.get(remoteRequest.getRemoteURL());
          if (session == null) {
            try {

              session = createCFSession(remoteRequest.getRemoteURL(), timeout, retry,
                  multipleURLTimeout);
              cfSession.put(remoteRequest.getRemoteURL(), session);

              Log.info("sendCFRequest(): CF session is created [{}] based on requested URL.",
                  remoteRequest.getRemoteURL());
            } catch (IOException e) {

              Log.error("sendCFRequest(): unable to create CF session [{}]",
                  remoteRequest.getRemoteURL(), e);
              // Unlike the loop over configured URLs, failing to create a session for an
              // explicitly requested URL aborts the call with a RuntimeException.
              throw new RuntimeException("ServerUtility.sendCFRequest(): unable to create CF session ["
                  + remoteRequest.getRemoteURL() + "]");
            }

          }
          }
          try {
            session.setAuthToken(authToken);
            // Any failure while sending is translated by handleCFSessionException and thrown, so
            // remote RuntimeExceptions reach the caller unwrapped.
            return session.sendRequest(request);
          } catch (Exception e) {
            throw handleCFSessionException(e);
          }
        }

        // Broadcast case: a RemoteRequestIF without a URL that is not also a package request, on a
        // SLAVE cache, is sent to every session, and a map from URL to answer is returned.
        if (!(request instanceof PackageRequestIF) && (ServerProperties.getCacheOption().equals("SLAVE"))) {
          Map<URLData, Object> dataMap = new HashMap<URLData, Object>();
          Map<URLData, CFClientSession> sessionCopy;
          synchronized (cfSession) {
            // The sessions are copied under the lock so the network calls below run without
            // holding it.
            sessionCopy = new HashMap<URLData, CFClientSession>(cfSession);
          }
          Iterator<URLData> itr = sessionCopy.keySet().iterator();
          URLData urlData;
          while (itr.hasNext()) {

            urlData = itr.next();
            session = sessionCopy.get(urlData);
            try {
              session.setAuthToken(authToken);
              dataMap.put(urlData, session.sendRequest(request));
            } catch (Exception e) {
              // A failing server maps to null in the result, so one bad server does not hide the
              // answers of the others.
              dataMap.put(urlData, null);
              Log.error("sendCFRequest(): unable to sent CF request:" + urlData.getURL(), e);
            }
          }

          return dataMap;

        }
      } // end if request instance of RemoteRequestIF

      if (request instanceof PackageRequestIF) {
        PackageRequestIF pkgRequest = (PackageRequestIF) request;
        // Package requests go to the server whose URL is recorded on the loaded package's admin
        // data in CacheManager.
        PackageAdminData adminData =
            CacheManager.getInstance().getLoadedPackage(pkgRequest.getPkgId());

        if (adminData == null) {

          // A package that is not loaded on this server cannot be routed, so the request fails
          // rather than going to a random server.
          throw new ServerUtilityException("ServerUtility.sendCFRequest(): Package ["
              + pkgRequest.getPkgId() + "] is not loaded.");
        }

        synchronized (cfSession) {
        session = cfSession.get(adminData.getURL());
        if (session == null) {
          try {

            session = createCFSession(adminData.getURL(), timeout, retry, multipleURLTimeout);
            cfSession.put(adminData.getURL(), session);
            Log.info("sendCFRequest(): CF session is created [{}] based on requested URL.",
                adminData.getURL());
          } catch (IOException e) {
            Log.error("sendCFRequest(): unable to create CF session [{}]", adminData.getURL(), e);
            throw new RuntimeException(
                "ServerUtility.sendCFRequest(): unable to find the CF session [" + adminData.getURL()
                    + "]");
          }
        }
        }
        try {
          session.setAuthToken(authToken);
          return session.sendRequest(request);
        } catch (Exception e) {
          throw handleCFSessionException(e);
        }

      } // end if request instance of PackageRequestIF

    }

    // if no url is specified for event/request, then send the request to a server
    // by random selection.
    synchronized (cfSession) {
    // Fallback: one session is picked uniformly at random, and with a single session the index
    // stays 0. An empty map makes get(0) throw IndexOutOfBoundsException.
    int randomIndex = 0;
    if (cfSession.size() > 1) {
      SecureRandom sRandom = new SecureRandom();
      randomIndex = sRandom.nextInt(cfSession.size());
    }
    URLData urlData = new ArrayList<URLData>(cfSession.keySet()).get(randomIndex);
    session = cfSession.get(urlData);
    }

    try {
      session.setAuthToken(authToken);
      return session.sendRequest(request);

    } catch (Exception e) {
      throw handleCFSessionException(e);
    }

  }

  /**
   * Creates the CF Session.
   * 
   * @param urlData url data.
   * @param timeout default timeout.
   * @param retry retry count
   * @param multipleURLTimeout for multiple instances.
   * @return CFClientSession instance.
   * @throws IOException when cfsession cannot be created.
   */
  private static CFClientSession createCFSession(URLData urlData, int timeout, int retry,
      int multipleURLTimeout) throws IOException {
    CFClientSession session;
    session = CFClientSessionFactory.createSession(urlData.getURL(), false);

    // A value of -1 for retry or timeout leaves the factory's default in place.
    if (retry != -1) {
      session.setSessionRetryCount(retry);
    }

    if (timeout != -1) {
      session.setDefaultRequestTimeout(timeout);
    }

    // A URL that holds a comma after its first character lists several servers. Such a session
    // gets the multiple-URL timeout, if one is given, and a retry count of 0, which overrides the
    // retry set above.
    if (urlData.getURL().indexOf(",") > 0) {
      if (multipleURLTimeout != -1) {
        session.setDefaultRequestTimeout(multipleURLTimeout);
      }

      session.setSessionRetryCount(0);
    }
    return session;
  }

  /**
   * Handles/translates exceptions on the remote server side to the local exceptions.
   * 
   * @param cause exception on the remote server.
   * @return exceptions of this instance.
   */
  private static RuntimeException handleCFSessionException(Exception cause) {

    // Only CF application errors are logged here; every other exception is only wrapped.
    if (cause instanceof CFAppException) {
      Log.error("handleCFSessionException(): {}", cause.getLocalizedMessage(), cause);
    }
    if (cause instanceof CFAppException) {
      // A CF application error whose cause is a RuntimeException returns that cause unwrapped, so
      // callers see the remote exception type. Other CF errors are wrapped as
      // ServerUtilityException, and non-CF failures as CandidateProcessException.
      if ((cause.getCause() != null) && (cause.getCause() instanceof RuntimeException)) {
        return (RuntimeException) cause.getCause();
      } else {
        return new ServerUtilityException("ServerUtility.sendCFRequest()", cause);
      }
    } else {
      return new CandidateProcessException("ServerUtility.sendCFRequest()", cause);
    }
  }

  /**
   * Removes CFClientSession from the sessions.
   * 
   * @param uriString of the client.
   */
  public static void removeCFSession(String uriString) {

    CFClientSession session;
    synchronized (cfSession) {
      // The key is rebuilt from the text, so the removal only hits when the new URLData equals the
      // stored key.
      session = cfSession.remove(new URLData(uriString));
    }

    if (session != null) {
      // The session is closed after the lock is released, so closing does not block other users of
      // the map.
      session.close();
      session = null;

      Log.info("removeCFSession(): the CF session [{}] is removed", uriString);
    } else {
      Log.info("removeCFSession(): the CF session [{}] is not found", uriString);
    }
  }

  /**
   * Resets the CF sessions.
   */
  public static void resetCFSession() {
    synchronized (cfSession) {
      // Clears the map without closing the sessions it held.
      cfSession.clear();
    }
  }

  /**
   * Returns the alive status of the server: true if at least one package is loaded.
   * 
   * @return alive status.
   */
  public static boolean isAlive() {
    // Asks CacheManager directly on each call; unlike isAliveImpl, any exception from CacheManager
    // reaches the caller.
    return CacheManager.getInstance().getLoadedPackageNumber() > 0;
  }

  /**
   * Returns the actual alive status of the server.
   * 
   * @return alive status.
   */
  private static boolean isAliveImpl() {

    try {
      // Any Throwable, Errors included, counts as not alive.
      return (CacheManager.getInstance().getLoadedPackageNumber() > 0);
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Starts the thread if it hasn't been.
   */
  private static void startIsAliveThread() {

    // A new thread replaces a missing or finished one, so calling this while the loop is running
    // changes nothing.
    if ((isAliveThread == null) || !isAliveThread.isAlive()) {

      isAliveThread = new Thread() {

        @Override
        public void run() {

          // Loops forever. Each pass reads the sleep period again, so configuration changes apply,
          // sleeps, and stores the alive check in isAliveFlag; any failure sets the flag to false
          // and the loop continues.
          while (true) {
            try {
              int sleepTime = ServerProperties.getIsAliveThreadSleep();

              Thread.sleep(sleepTime);

              isAliveFlag = isAliveImpl();

            } catch (Throwable e) {
              Log.error("Exception in IsAliveThread", e);

              isAliveFlag = false;
            }
          }
        }
      };

      isAliveThread.setName("IsAliveThread");
      isAliveThread.start();

    }
  }

  /**
   * Dropped by invalidCachedServerProperties together with the session map.
   */
  private static CFClientSession lightCFSession;
  /**
   * Starts true and is rewritten by the IsAliveThread loop after each sleep.
   */
  private static boolean isAliveFlag = true;

  /**
   * Name given to the thread: IsAliveThread; startIsAliveThread creates it only when this is null
   * or no longer alive.
   */
  private static Thread isAliveThread;

  public static Connection getResult1DBConnection() {
    // Each request is counted under database.result1. success stays false when the connection call
    // throws, so the finally block records the failure and the exception still propagates.
    monitor.requestStarted("database.result1");
    boolean success = false;
    try {
      Connection conn = ServerUtilityCSC.getResult1DBConnection();
      success = true;
      return conn;
    } finally {
      monitor.requestEnded(success);
    }
  }


  public static Connection getPackageDBConnection() {
    return ServerUtilityCSC.getPackageDBConnection();
  }

  public static UserTransaction getUserTransaction() {
    return ServerUtilityCSC.getUserTransaction();
  }


  /**
   * Starts the initial process through ServerUtilityCSC.
   * 
   * @param process text passed to the initial start process.
   */
  public static void initialStartProcess(String process) {
    ServerUtilityCSC.initialStartProcess(process);
  }


  public static void sendEmailAlert(EmailAlertData emailAlertData) {
    ServerUtilityCSC.sendEmailAlert(emailAlertData);
  }

  public static void sendEmailAlert(CPemailAlertData emailAlertData) {
    // Appends the start and end times to the text and sends through the subject/body overload,
    // which adds the server id and the configured recipients.
    String emailBody =
        emailAlertData.getEmailText() + "\nStartTime = " + emailAlertData.getStartTime()
            + " endTime = " + emailAlertData.getEndTime();
    ServerUtility.sendEmailAlert(emailAlertData.getSubject(), emailBody);
  }

  public static void sendEmailAlert(String subject, String body) {

    // Recipients, sender and mail host all come from ServerProperties, and the subject gets " from
    // <server id>" appended.
    EmailAlertData ead = new EmailAlertData();
    ead.setToMailAddress(ServerProperties.getEmailList());
    ead.setFromMailAddress(ServerProperties.getEmailSender());
    ead.setSubject(subject + " from " + ServerProperties.getServerId());
    ead.setEmailText(body);
    ead.setHost(ServerProperties.getEmailHost());

    ServerUtility.sendEmailAlert(ead);
  }

  public static void sendAIDIEmailAlert(String subject, String body) {

    // Same as sendEmailAlert(subject, body) but addressed to the AIDI alert list.
    EmailAlertData ead = new EmailAlertData();
    ead.setToMailAddress(ServerProperties.getAIDIAlertEmailList());
    ead.setFromMailAddress(ServerProperties.getEmailSender());
    ead.setSubject(subject + " from " + ServerProperties.getServerId());
    ead.setEmailText(body);
    ead.setHost(ServerProperties.getEmailHost());

    ServerUtility.sendEmailAlert(ead);
  }


  public static void sendEmailAlertFromLambda(EmailAlertData emailAlertData) {

    // Sends through SES via the serverless registry's mail service instead of ServerUtilityCSC;
    // the recipients are joined with commas into one field, and the host in the alert data is not
    // used.
    MailService mailService = XMLGenServerLessRegistry.getInstance().getMailService();
    SESMailMessage mailMessage = new SESMailMessage();
    mailMessage.setFromEmail(emailAlertData.getFromMailAddress());
    mailMessage.setToEmail(String.join(",", emailAlertData.getToMailAddress()));
    mailMessage.setMessageText(emailAlertData.getEmailText());
    mailMessage.setSubject(emailAlertData.getSubject());
    mailService.sendMail(mailMessage, false);
  }

  public static void startLoadPackage(String url) {
    ServerUtilityCSC.startLoadPackage(url);
  }

  public static void startProcessResultData(String url) {

    ServerUtilityCSC.startProcessResultData(url);
  }

  public static int getCompType(String id) {
    // Only 23-character ids have a type; the three letters at positions 17 to 19 choose the code.
    // Example: an id whose characters 17 to 19 are TSS gives 101, the value buildPackageCacheData
    // and getPackageAndTestSetId treat as a test set id. Any other length or unknown letters give
    // -1.
    if (id.length() != 23) {
      return -1;
    }
    if (id.substring(17, 20).equals("PKG")) {
      return 99;
    } else if (id.substring(17, 20).equals("SES")) {
      return 100;
    } else if (id.substring(17, 20).equals("TSS")) {
      return 101;
    } else if (id.substring(17, 20).equals("TST")) {
      return 102;
    } else if (id.substring(17, 20).equals("TSP")) {
      return 103;
    } else if (id.substring(17, 20).equals("IBS")) {
      return 104;
    } else if (id.substring(17, 20).equals("IBK")) {
      return 105;
    } else if (id.substring(17, 20).equals("ITS")) {
      return 106;
    } else if (id.substring(17, 20).equals("ITB")) {
      return 107;
    } else if (id.substring(17, 20).equals("ECS")) {
      return 108;
    } else if (id.substring(17, 20).equals("ECP")) {
      return 109;
    } else if (id.substring(17, 20).equals("ISC")) {
      return 113;
    } else if (id.substring(17, 20).equals("CTL")) {
      return 110;
    } else if (id.substring(17, 20).equals("TCS")) {
      return 111;
    } else if (id.substring(17, 20).equals("CTB")) {
      return 112;
    } else if (id.substring(17, 20).equals("DIR")) {
      return 114;
    } else if (id.substring(17, 20).equals("IGC")) {
      return 115;
    } else if (id.substring(17, 20).equals("MST")) {
      return 116;
    }
    return -1;
  }

  public static byte[] compressData(byte[] unCompressedData) {
    int actual;
    byte[] buffer;
    byte[] compressedData;
    try {
      // The spare bytes cover the zlib header and trailer, and the block headers of data that does
      // not compress (e.g. encrypted data), which deflate stores with 5 bytes per block.
      buffer = new byte[unCompressedData.length + unCompressedData.length / 1000 + 20];

      // Example: 10,000 input bytes get a buffer of 10,000 + 10 + 20 = 10,030 bytes. deflate is
      // called once, with the whole input already marked finished.
      Deflater def = new Deflater();
      def.setInput(unCompressedData);
      def.finish();

      actual = def.deflate(buffer);

      def.end();

      compressedData = null;
      // A zero output count yields null instead of an empty array; otherwise the exact number of
      // produced bytes is copied out.
      if (actual > 0) {
        compressedData = new byte[actual];
        System.arraycopy(buffer, 0, compressedData, 0, actual);
      }

      return compressedData;
    } catch (Exception e) {
      Log.error("Error while compressing");
      throw new CandidateProcessException("ServerUtility.compressData()", e);
    }
  }

  public static byte[] uncompressData(byte[] compressedData, int uncompressedSize) {
    int actual;
    byte[] buffer;
    byte[] uncompressedData;
    try {
      // The 20 spare bytes let inflate produce more than the expected size, so a stream longer
      // than expected fails the size check below instead of being cut to exactly uncompressedSize.
      buffer = new byte[uncompressedSize + 20];

      Inflater inf = new Inflater();
      inf.setInput(compressedData);

      actual = inf.inflate(buffer);

      inf.end();

      // A size mismatch, such as from a truncated stream or a wrong size, is logged and returns
      // null rather than throwing.
      if (actual != uncompressedSize) {
        Log.info("uncompressData(): uncompressed size ({}) != original size ({})", actual,
            uncompressedSize);
        return null;
      }

      uncompressedData = null;
      if (actual > 0) {
        uncompressedData = new byte[actual];
        System.arraycopy(buffer, 0, uncompressedData, 0, actual);
      }

      return uncompressedData;
    } catch (Exception e) {
      Log.error("Error while uncompressing");
      throw new CandidateProcessException("uncompressData()", e);
    }
  }

    public static String convertLocalhostURL(String url) {
        // URLs that do not contain the text localhost are returned unchanged.
        if (url.indexOf("localhost")==-1)
            return url;

        try {
            // Returns the local host's IP address followed by the colon after it and the digits
            // that follow it; everything else is dropped. Example: localhost:8080/app gives <local
            // ip>:8080, and plain localhost gives just the IP.
            int index = url.indexOf(":");
            int end = index + 1;
            while (index != -1 && end < url.length() && Character.isDigit(url.charAt(end)))
                end++;
            // The port keeps its leading colon because the substring starts at the colon itself.
            String port = (index == -1) ? "" : url.substring(index, end);
            String ip = InetAddress.getLocalHost().getHostAddress();
            return (ip + port);
        } catch (UnknownHostException e) {
            return url;
        }
    }

    public static String convertHostURL(String url) {
        String protocol = "";
        if (url.startsWith("http://")) {
            protocol = "http://";
            url = url.substring(7);
        }

        String subURL = "";
        // The path from the first slash is set aside and appended unchanged at the end; a slash at
        // index 0 is not treated as a path.
        int pos = url.indexOf("/");
        if (pos > 0) {
            subURL = url.substring(pos);
            url = url.substring(0, pos);
        }

        // A host that starts with a digit is taken as already numeric and is not resolved.
        if (Character.isDigit(url.charAt(0)))
            return protocol + url + subURL;

        try {
            int index = url.indexOf(":");
            String port = (index == -1) ? "" : url.substring(index);
            String ip = InetAddress.getByName((index == -1) ? url : url.substring(0, index)).getHostAddress();
            return protocol + ip + port + subURL;
        } catch (UnknownHostException e) {
            return protocol + url + subURL;
        }
    }

	/**
	 * Utility to retrieve IP address and port from the url
	 * 
	 * @param url
	 * @return ip address and port from url
	 */
	public static String getInstance(String url) {
        // Same parsing as convertHostURL, but the scheme and path are dropped from the result,
        // leaving only the host or IP and the port.
        if (url.startsWith("http://")) {
            url = url.substring(7);
        }

        int pos = url.indexOf("/");
        if (pos > 0)
            url = url.substring(0, pos);

        if (Character.isDigit(url.charAt(0)))
            return url;

        try {
            int index = url.indexOf(":");
            String port = (index == -1) ? "" : url.substring(index);
            String ip = InetAddress.getByName((index == -1) ? url : url.substring(0, index)).getHostAddress();
            return (ip + port);
        } catch (UnknownHostException e) {
            return url;
        }
    }

	/**
	 * Retrieves data for a package based on the config option and package id
	 * 
	 * @param pkgId
	 * @param checkScoreConfig
	 * @return PackageAdminData object
	 */
	public static PackageAdminData getPackageAdminData(String pkgId, int checkScoreConfig) {
	    // The local cache is tried first. Only a server that is neither in cloud mode nor using
	    // the LOCAL cache option falls back to ServerProperties, which also receives
	    // checkScoreConfig.
	    PackageAdminData pkgAdminData = getCacheAccess().getLoadedPackage(pkgId);
	    if (pkgAdminData != null)
	        return pkgAdminData;

        if (ServerProperties.isServerCloudMode() || ServerProperties.getCacheOption().equals("LOCAL"))
           return null;
        else
           return ServerProperties.getPackageAdminData(pkgId, checkScoreConfig);
	}
	/**
	 * Retrieves data for a package based on the config option and package id
	 * 
	 * @param pkgId
	 * @return PackageAdminData object
	 */
	public static PackageAdminData getPackageAdminData(String pkgId) {
	    // checkScoreConfig defaults to 1.
	    return getPackageAdminData(pkgId, 1);
	}



    public static InstanceRecordData getLastInstanceDataStatusRestartable(String candidateId, String regSysId) {
        // Scans from the end of the list, so the latest record with a restartable status wins;
        // null when no record matches.
        ArrayList<InstanceRecordData> dataList = getResult1AccessTestSession().getInstanceData(candidateId, regSysId);
        for (int i=dataList.size()-1; i >= 0; i--) {
            InstanceRecordData data = dataList.get(i);
            // status codes from which the exam can be restarted
            if (data.getStatusCode() == StatusBroker.STATUS_CODE_ADMIN_TERMINATED_RESTARTABLE ||
                data.getStatusCode() == StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE ||
                data.getStatusCode() == StatusBroker.STATUS_CODE_RESULTS_COLLECTOR_STARTED) {
                return data;
            }
        }

        return null;
    }

    public static void exportPackage(String pkgId) {
        try {
            // Two files are written to the export directory: the content cache as
            // <pkgId>_C<version>_1 and the serialized PackageCacheData as <pkgId>_P<version>.
            // Example: package X at system version 7 gives X_C7_1 and X_P7. Any failure is only
            // logged.
            File dir = new File(ServerProperties.getPackageExportDirectory());
            if (!dir.exists())
                dir.mkdirs();

            File compFile = new File(ServerProperties.getPackageExportDirectory() + File.separator + pkgId
                    + "_C" + getSystemVersionId() + "_1");

            CacheServiceHandler.getDataManager().exportContentCache(pkgId, compFile);

            // Passing null as the client-side admin data makes getPackageCacheData build the full
            // package cache.
            PackageCacheData pkgData = getPackageCacheData(pkgId, null);
            File pkgFile = new File(ServerProperties.getPackageExportDirectory() + File.separator + pkgId
                    + "_P" + getSystemVersionId());
            FileOutputStream fileOut = new FileOutputStream(pkgFile);
            fileOut.write(convertObjectToByte(pkgData));
            fileOut.close();
            Log.info("PACKAGE EXPORT: package is successfully exported [{}]", pkgId);
        } catch (Exception e) {
            Log.error("PACKAGE EXPORT: package [{}] export error!", pkgId, e);
        }
    }

	/**
	 * Utility function to unzip the given gzip data
	 * 
	 * @param gZipString
	 *            - the gzipped data to unzip
	 * @return the unzipped output
	 * @throws IOException
	 */

	public static byte[] getUnzippedString(byte[] gZipString) throws IOException {

		// Create a new Gzip Input Stream
		GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(gZipString));
		// create a buffer (also used to the read the data)
		byte[] buf = new byte[51200];
		// Create a Byte Array Output Stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream(102400);

		// read the gzipped data in chunks and write that data to the Byte Array
		// Output Stream
		for (int nRead = gzis.read(buf); nRead != -1; nRead = gzis.read(buf)) {
			baos.write(buf, 0, nRead);
		}

		// finish the output stream and close the open streams
		baos.close();
		gzis.close();
		// return the Byte Array as a unzipped byte array
		return baos.toByteArray();
	}

	/**
	 * Function used to gzip the input String data
	 * 
	 * @param srcData
	 *            - the String data to be gzipped
	 * @return the gzipped data
	 */

	public static ByteArrayOutputStream gZipContent(String srcData) {
		// Returns null for null input. On any error the exception is printed to standard output
		// and the stream built so far, possibly incomplete, is returned.
		ByteArrayOutputStream baos = null;

		try {

			// Text is read in chunks of 102,400 characters, and each chunk is encoded with the
			// platform default charset before compression.
			if (srcData != null) {
				// Create a buffered reader using a string reader as parameter
				BufferedReader br = new BufferedReader(new StringReader(srcData));

				// Create a new empty Byte Array Output Stream
				baos = new ByteArrayOutputStream();

				// Create a new Gzip Output Stream
				GZIPOutputStream gzos = new GZIPOutputStream(baos);

				// Create a buffer (also used to the read the data)
				char[] buf = new char[102400];

				// Sequentially read the data in chunks
				for (int nRead = br.read(buf); nRead != -1; nRead = br.read(buf)) {

					// Write the data to the Gzip Output Stream
					gzos.write((new String(buf, 0, nRead)).getBytes());
				}

				// finish data in the Gzip Output Stream and close the data
				gzos.flush();
				gzos.close();
				br.close();
			}

		} catch (Exception ex) {
			System.out.println(ex);
		}

		// return output stream + gzip data
		return baos;
	}

	/**
	 * Convert an Object to a byte array. This byte array can then be converted back to an Object
	 * using convertByteToObject
	 * 
	 * @param obj
	 *            - the object to be converted to a byte array
	 * @return the converted byte array
	 */
	public static byte[] convertObjectToByte(Object obj) {
		try {
			// Standard Java serialization: the whole object graph must be Serializable, or the
			// NotSerializableException is wrapped in CandidateProcessException.
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteArray);
			out.writeObject(obj);
			return byteArray.toByteArray();
		} catch (Exception e) {
			Log.error("Error while convert object to byte array");
			throw new CandidateProcessException("ServerUtility.convertObjectToByte()", e);
		}
	}

	/**
	 * Convert a byte array to an Object . This byte array is usually taken from an Object that was
	 * converted using convertObjectToByte
	 * 
	 * @param byteArray
	 *            - the byte array to be converted to an object
	 * @return the converted object
	 */
	public static Object convertByteToObject(byte[] byteArray) {
		try {
			// An InvalidClassException, such as a serialVersionUID mismatch after a class changed,
			// gets its own exception type, so callers can tell stale stored data from other
			// failures.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteArray));
			return in.readObject();
		} catch (InvalidClassException e) {
			Log.error("Invalid serialized object", e);
			throw new InvalidSerializedObjectException(e);
		} catch (Exception e) {
			Log.error("Error while convert byte array to object");
			throw new CandidateProcessException("ServerUtility.convertByteToObject()", e);
		}
	}

	/**
	 * Convert an object to XML format
	 * 
	 * @param obj
	 *            - the object to be converted to an XML
	 * @return - the String XML data
	 */
	public static String toXML(Serializable obj) {
		// XStream is the default serializer.
		return toXML(obj, true);
	}
	
	/**
	 * Convert an object to XML format
	 * 
	 * @param obj
	 *            - the object to be converted to an XML
	 * @param useXStream 
	 *             - whether to use xtream instead of xmlencoder
	 * @return - the String XML data
	 */
	public static String toXML(Serializable obj, boolean useXStream) {
	    String retVal = null;
	    try {
	        retVal = XMLSerializer.toXML(obj, useXStream);
	    } catch (Exception e) {
	        Log.error("Error while serializing to XML");
	        throw new CandidateProcessException("ServerUtility.toXML()", e);
	    }

	    return retVal;
	}

	/**
	 * Construct an XML document from an XML string
	 * 
	 * @param xml
	 *            -the XML data to turn into an object
	 * @return - the object constructed from the XML String
	 */
	public static Object fromXML(String xml) {
		// XStream is the default deserializer, matching toXML's default.
		return fromXML(xml, true);
	}
	
	/**
	 * Construct an XML document from an XML string
	 * 
	 * @param xml
	 *            -the XML data to turn into an object
	 * @param useXStream 
	 *             - whether to use xtream instead of xmlencoder
	 * @return - the object constructed from the XML String
	 */
	public static Object fromXML(String xml, boolean useXStream) {
	    Object retVal = null;
	    // Null or empty XML gives null without parsing.
	    if ((xml == null) || "".equals(xml))
	        return retVal;
	    
	    try {
	        if (useXStream) {
	            // A new XStream is built for each call, allowed to create any type and told about
	            // RegData's annotations before parsing.
	            XStream stream = new XStream();
	            stream.addPermission(AnyTypePermission.ANY);
	            stream.processAnnotations(RegData.class);
	            retVal = stream.fromXML(xml);
	        } else {
    			// The XMLDecoder path reads only the first object, and the text is turned into
    			// bytes with the platform default charset.
    			ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
    			XMLDecoder dec = new XMLDecoder(bais);
    			retVal = dec.readObject();
    			dec.close();
    			bais.close();
	        }
		} catch (Exception e) {
			Log.error("Error while de-serializing from XML");
			throw new CandidateProcessException("ServerUtility.fromXML()", e);
		}

		return retVal;
	}

	/**
	 * Returns a String representation of the date in the format 08/15/2008 15:45:58 EDT
	 *
	 * @param date
	 * @param timeZone
	 * @param locale
	 * @return the formatted date
	 */
	public static String formatTimestamp(long date, TimeZone timeZone, Locale locale) {
		// The calendar only carries the instant; the zone shown in the output is the one set on
		// the formatter.
		Calendar calendar = Calendar.getInstance(timeZone, locale);
		calendar.setTime(new Date(date));

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
		dateFormat.setTimeZone(timeZone);

		return dateFormat.format(calendar.getTime());
	}

	public static String formatTimestamp(long date) {
		// Uses the JVM default zone and locale.
		return formatTimestamp(date, TimeZone.getDefault(), Locale.getDefault());
	}
	
	public static String getSimpleDateFormat(Date date) {
		if (date != null ) {
			return formatTimestamp(date.getTime(), TimeZone.getDefault(), Locale.getDefault());
		} else {
			return "";
		}
	}

	/**
	 * Returns a String representation of the date in the format: 2006-07-14 00:00:00 EDT
	 * 
	 * @param date
	 * @param timeZone
	 * @return the formatted date
	 */
	public static String formatTimestamp(Timestamp date, TimeZone timeZone) {
		return formatTimestamp(new Date(date.getTime()), timeZone);
	}

	public static String formatTimestamp(long date, TimeZone timeZone) {
		return formatTimestamp(new Date(date), timeZone);
	}

	public static String formatTimestamp(Date date, TimeZone timeZone) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(date);
	}

	/**
	 * Utility to convert a simple date format to calendar
	 * 
	 * @param date
	 * @return Calendar object
	 * @throws ParseException 
	 */
	public static Calendar parseSimpleDateFormat(String date) throws ParseException {
		if (date != null && !date.equals("")) {
			// The text is parsed in the default time zone with SimpleDateFormat's default
			// leniency. An unparsable string throws ParseException, and null or empty gives null.
			SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(fmt.parse(date));
			return calendar;
		} else {
			return null;
		}
	}

	/**
	 * Utility to convert a timestamp to GMT-formatted timestamp
	 * 
	 * @param timestamp
	 * @return the timestamp shifted by the default zone and daylight offsets
	 */
	public static long convertToGMTTimestamp(long timestamp) {

		java.util.Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		// Adds the default zone's raw offset and, when the instant falls in daylight time, the DST
		// offset. Example: in a zone five hours behind UTC during daylight time the offsets are
		// -18,000,000 and 3,600,000 ms, so the result is 14,400,000 ms earlier.
		long zoneDiff = calendar.get(java.util.Calendar.ZONE_OFFSET);
		long timeSave = 0;
		if (java.util.TimeZone.getDefault().inDaylightTime(calendar.getTime())) {
		    timeSave = calendar.get(java.util.Calendar.DST_OFFSET);
		}

		return timestamp + (zoneDiff + timeSave);
	}

	/**
	 * Utility to convert a US/Eastern time to GMT time
	 * 
	 * @param timestamp
	 * @return the timestamp shifted by the US/Eastern zone and daylight offsets
	 */
	public static long adjustGMTTime(long timestamp) {

		// Same arithmetic as convertToGMTTimestamp, but always with the US/Eastern offsets,
		// whatever the JVM default zone is.
		java.util.TimeZone fromZone = java.util.TimeZone.getTimeZone("US/Eastern");
		java.util.Calendar fromCalendar = java.util.Calendar.getInstance(fromZone);
		fromCalendar.setTimeInMillis(timestamp);
		long fromZoneDiff = fromCalendar.get(java.util.Calendar.ZONE_OFFSET);
		long fromDST = 0;
		if (fromZone.inDaylightTime(fromCalendar.getTime())) {
		    fromDST = fromCalendar.get(java.util.Calendar.DST_OFFSET);
		}

		return timestamp + (fromZoneDiff + fromDST);
	}

	/**
	 * Modify the component class name to get package name for testdelivery, tsobuilder or xml component
	 */
	public static String getCompClassName(CompDataBase compData, String type) {
		// Inserts a subpackage before the simple name and appends a suffix. Example: a.b.Foo with
		// DELIVERY gives a.b.testdelivery.FooDelivery, with BUILDER a.b.tsobuilder.FooBuilder, and
		// with XML a.b.xmlgenerator.FooXML. Other types return the name unchanged, and a name
		// without a dot gets the subpackage as its only package.
		String compClassName = compData.getCompClassName();
		int index = compClassName.lastIndexOf(".");
		if (type.equalsIgnoreCase("DELIVERY")) {
			compClassName = compClassName.substring(0, index+1) + "testdelivery." + compClassName.substring(index+1) + "Delivery";
		} else if (type.equalsIgnoreCase("BUILDER")) {
			compClassName = compClassName.substring(0, index+1) + "tsobuilder." + compClassName.substring(index+1) + "Builder";
		} else if (type.equalsIgnoreCase("XML")) {
			compClassName = compClassName.substring(0, index+1) + "xmlgenerator." + compClassName.substring(index+1) + "XML";
		}
		
	    return compClassName;
	}

	public static ResponseClass transferResponseClass(int cls) {
		// Codes 1 to 4 and 8 map to ResponseClass constants; any other value gives null.
		ResponseClass rcls = null;
		switch (cls) {
		case 1:
			rcls = ResponseClass.SINGLE_SELECTION;   break;
		case 2:
			rcls = ResponseClass.MULTIPLE_SELECTION;   break;
		case 3:
			rcls = ResponseClass.FREE_RESPONSE;   break;
		case 4:
			rcls = ResponseClass.EXTERNAL_RESPONSE;   break;
		case 8:
			rcls = ResponseClass.COMPOSITE_RESPONSE;   break;
		default:
			rcls = null;
		}
		return rcls;
	}
	
	public static ResponseType transferResponseType(int type) {
		// Codes that are not listed give null, so callers must handle a missing type.
		ResponseType rtype = null;
		switch (type) {
		case 35:
			rtype = ResponseType.MATCH;   break;
		case 18:
			rtype = ResponseType.ALPHA;   break;
		case 19:
			rtype = ResponseType.MALPHA;   break;
		case 17:
			rtype = ResponseType.MATHR;   break;
		case 11:
			rtype = ResponseType.FH;   break;
		case 12:
			rtype = ResponseType.CANVAS;   break;
		case 13:
			rtype = ResponseType.AIDI;   break;
		case 23:
			rtype = ResponseType.SHORTANSWER;   break;
		case 24:
			rtype = ResponseType.MULTIPLESHORTANSWER;   break;
		case 31:
			rtype = ResponseType.GENERIC_STRING;   break;
		case 32:
			rtype = ResponseType.GRAPH_STRING;   break;
		case 40:
			rtype = ResponseType.TEXTEXTRACTION;   break;
		case 16:
			rtype = ResponseType.SHADE;   break;
		case 20:
			rtype = ResponseType.RESSAY;   break;
		case 50:
			rtype = ResponseType.GRID_IN;   break;
		case 26:
			rtype = ResponseType.HANDWRITTEN_DRAWING;   break;
		case 25:
			rtype = ResponseType.INLINE_CHOICES;   break;
		case 2:
			rtype = ResponseType.SCALE;   break;
		case 4:
			rtype = ResponseType.GRID;   break;
		case 1:
			rtype = ResponseType.MULTIPLE_CHOICE;   break;
		case 22:
			rtype = ResponseType.COMPLEX_TABLE_GRID;   break;
		case 10:
			rtype = ResponseType.INSERT_TEXT;   break;
		case 9:
			rtype = ResponseType.ORDERING;   break;
		case 8:
			rtype = ResponseType.ZONES;   break;
		case 6:
			rtype = ResponseType.ESSAY;   break;
		case 5:
			rtype = ResponseType.NUMERIC_ENTRY;   break;
		case 7:
			rtype = ResponseType.FRACTION;   break;
		case 3:
			rtype = ResponseType.HISTOGRAM;   break;
		case 21:
			rtype = ResponseType.SPEECHCAPTURE;   break;
		case 14:
			rtype = ResponseType.MNE;   break;
		case 15:
			rtype = ResponseType.DRAG;   break;
		case 36:
			rtype = ResponseType.VIDEO_RESPONSE;   break;
		case 37:
			rtype = ResponseType.ACTION;   break;
		case 33:
			rtype = ResponseType.COMPOSITE_CR;   break;
		case 34:
			rtype = ResponseType.COMPOSITE;   break;
		case 42:
			rtype = ResponseType.ASSOCIATE_RESPONSE;   break;
		case 39:
			rtype = ResponseType.GENERIC_STRING_CR;   break;
		default:
			rtype = null;
		}
		return rtype;
	}
	
	public static String getAccessionName(String compId) {
		// Returns characters 6 to 13 (eight characters) of the id; null, short ids and the MST
		// placeholder text are returned as given.
		if ((compId == null) || (compId.length() < 14) || compId.trim().equalsIgnoreCase("None for MST package"))
			return compId;
		else
			return compId.substring(6, 14);
	}
	
    public static String getEncryptionPassword()
    {
	  // 24 random bytes encode to exactly 32 Base64 characters with no padding.
	  byte[] password = new byte[24];
	  new SecureRandom().nextBytes(password);
	  return new String(Base64.encodeBase64(password));
    }

	/**
	 * Gets the package cache data that will be synched with the client machine.
	 * This method compares the given package object with the loaded package
	 * and decides what data to sync with the client machine.
	 *
	 * @param pkgId   package id
	 * @param reqPkgAdminData the package admin data on the client machine
	 * @return PackageCacheData package cache data to be synched with the client machine
	 */
	public static PackageCacheData getPackageCacheData(String pkgId, PackageAdminData reqPkgAdminData) {

		try {
			// When the package is not loaded here, the client's own data is wrapped and returned,
			// which reads as nothing to download.
			PackageAdminData pkgAdminData = getCacheAccess().getLoadedPackage(pkgId);
			if (pkgAdminData == null) {
				return new PackageCacheData(reqPkgAdminData);
			}

			boolean isPackageUpdate = false;
			Map<String, List<ProcessAdminData>> adminToProcessMap = new HashMap<>();

			// Null client data means the client has no package, so a full package download
			// follows.
			if (reqPkgAdminData == null) {
				Log.info("CP Request PackageAdminData = null");
				isPackageUpdate = true;
			} else {
				Log.info("CP Request - {}", reqPkgAdminData);
				Log.info("Server - {}", pkgAdminData);

				// When version, timestamps and assignment checksum all match, only per-admin data
				// can differ, so findAdminToProcess collects what to resend for each category. Any
				// mismatch forces a full package update.
				if (pkgAdminData.getSystemVersion().equals(reqPkgAdminData.getSystemVersion())
						&& pkgAdminData.getCreateTimestamp() == reqPkgAdminData.getCreateTimestamp()
						&& pkgAdminData.getCompBlockTimestamp() == reqPkgAdminData.getCompBlockTimestamp()
						&& pkgAdminData.getRuleTimestamp() == reqPkgAdminData.getRuleTimestamp()
						&& pkgAdminData.getFormRelationTimestamp() == reqPkgAdminData.getFormRelationTimestamp()
						&& pkgAdminData.getCombAssignChecksum() == reqPkgAdminData.getCombAssignChecksum()) {

					for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
						findAdminToProcess(adminToProcessMap, testSetId, reqPkgAdminData, pkgAdminData);
					}
				} else {
					isPackageUpdate = true;
				}
			}

			if (isPackageUpdate || adminToProcessMap.size() > 0) {
				// The package is made resident before building; the last argument is false in
				// cloud mode and true otherwise.
				if (ServerProperties.isServerCloudMode()) {
					getCacheAccess().ensurePackageLoaded(pkgId, null, false);
				} else {
					getCacheAccess().ensurePackageLoaded(pkgId, null, true);
				}

				// A load-on-demand package that was not yet loaded is read again, so its admin
				// data reflects the load just done.
				if (pkgAdminData.isLoadOnDemand() && !pkgAdminData.isPackageLoaded()) {
					pkgAdminData = getCacheAccess().getLoadedPackage(pkgId);
				}

				PackageAdminData tmpPkgAdminData = pkgAdminData;
				// With a key download time of 0 a clone is used, so clearing its key password
				// below leaves the cached admin data intact.
				if (pkgAdminData.getKeyDownloadTime() == 0) {
					tmpPkgAdminData = (PackageAdminData) ReflectionUtil.clone(pkgAdminData);
				}

				PackageCacheData pkgCacheData = new PackageCacheData(tmpPkgAdminData);
				if (isPackageUpdate) {
					if (tmpPkgAdminData != null) {
						// ACD cells are included only when the package has a positive ACD download
						// time.
						buildPackageCacheData(pkgCacheData, tmpPkgAdminData.getACDDownloadTime() > 0);
						Log.info("The package [{}] is requested to be downloaded - {}", pkgId,
								tmpPkgAdminData.getPackageInfo());
					} else {
						Log.info("The package [{}] does not need to be downloaded", pkgId);
					}
				} else {
					// Each category found by findAdminToProcess adds its own encrypted entry to
					// the cache data.
					for (String type : adminToProcessMap.keySet()) {
						if (type.equals("Test Config")) {
							Log.info("The configuration data [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildTestConfigCache(pkgCacheData, adminToProcessMap.get(type));
						}

						if (type.equals("Form Blocking")) {
							Log.info("The form blocking [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildFormBlockCache(pkgCacheData, adminToProcessMap.get(type));
						}

						if (type.equals("ACD")) {
							Log.info("The ACD [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildACD(pkgCacheData, adminToProcessMap.get(type));
						}

						if (type.equals("ScoreConfig Object")) {
							Log.info("The score config [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildScoreConfig(pkgCacheData, adminToProcessMap.get(type));
						}

					}
				}

				// key password null if key download time = 0
				if (pkgAdminData.getKeyDownloadTime() == 0) {
					// This is the clone made above, so only the copy sent to the client loses its
					// password.
					PackageAdminData tmpData = pkgCacheData.getPackageAdminData();
					tmpData.setKeyPassword(null);
					Log.info("Package string is removed, {}", tmpData.getPkgId());
				}

				return pkgCacheData;

			} else {
				// Nothing structural changed. The admin data is still marked updated when the
				// content id, content file, expiry or key download time differs, or when any admin
				// the client knows has a different adjusted start or end.
				boolean isPkgAdminUpdated = !reqPkgAdminData.getContentId().equals(pkgAdminData.getContentId())
						|| !reqPkgAdminData.getContentFile().equals(pkgAdminData.getContentFile())
						|| reqPkgAdminData.getExpirationDate() != pkgAdminData.getExpirationDate()
						|| reqPkgAdminData.getKeyDownloadTime() != pkgAdminData.getKeyDownloadTime();

				// if any admin has different adjusted start or end date
				if (!isPkgAdminUpdated) {
					// Each client admin is looked up by code on the server side.
					List<AdminData> reqAdminList = reqPkgAdminData.getAdminList();
					for (AdminData reqAdminData : reqAdminList) {
						String adminCode = reqAdminData.getAdminCode();
						AdminData adminData = pkgAdminData.getAdminData(adminCode);
						if (reqAdminData.getAdjAdminStartDate() != adminData.getAdjAdminStartDate()
								|| reqAdminData.getAdjAdminEndDate() != adminData.getAdjAdminEndDate()) {
							isPkgAdminUpdated = true;
							break;
						}
					}
				}

				// if any test set has a different ACD version for an admin
				if (!isPkgAdminUpdated && pkgAdminData.getPkgStructure().equals("MST")) {
					// For MST packages, each client test set's ACD version is compared for every
					// client admin code; the first difference stops both loops.
					for (String adminCode : reqPkgAdminData.getAdminCodeList()) {
						List<String> cpTestSetIdList = reqPkgAdminData.getTestSetIdList(false);
						boolean isFound = false;
						for (String testSetId : cpTestSetIdList) {
							TestSetAdminData cpTestSetData = reqPkgAdminData.getTestSetAdminData(testSetId);
							TestSetAdminData serverTestSetData = pkgAdminData.getTestSetAdminData(testSetId);

							if (cpTestSetData.getACDVersion(adminCode) != serverTestSetData.getACDVersion(adminCode)) {
								isPkgAdminUpdated = true;
								isFound = true;
								break;
							}
						}
						if (isFound) {
							break;
						}
					}
				}

				if (isPkgAdminUpdated) {
					PackageAdminData tmpPkgAdminData = pkgAdminData;
					if (pkgAdminData.getKeyDownloadTime() == 0) {
						tmpPkgAdminData = (PackageAdminData) ReflectionUtil.clone(pkgAdminData);
						tmpPkgAdminData.setKeyPassword(null);
						Log.info("Package string is removed, {}", tmpPkgAdminData.getPkgId());
					}
					PackageCacheData pkgCacheData = new PackageCacheData(tmpPkgAdminData);
					// Only the admin data is sent, flagged as updated, with no cache entries.
					pkgCacheData.setPkgAdminUpdated(true);
					return pkgCacheData;
				} else {
					Log.info("The package [{}] does not need to be download - {}", pkgId,
							reqPkgAdminData.getPackageInfo());
					// Nothing changed, so the client's own data is returned as it is.
					return new PackageCacheData(reqPkgAdminData);
				}
			}

		} catch (Exception e) {
			// Any failure is logged, and the client's own data is returned below, which reads as
			// nothing to download.
			Log.error("Unable to get package cache [{}]", pkgId, e);
		}

		return new PackageCacheData(reqPkgAdminData);
	}

	/**
	 * Compares the given package admin data with the loaded package admin data
	 * to identify what admins need to build cache data.
	 *
	 * @param processAdminMap hash map of admins that need to build each cache data
	 * @param testSetId       test set id
	 * @param cpPadData       package admin data on the client machine
	 * @param padData         package admin data
	 */
	private static void findAdminToProcess(Map<String, List<ProcessAdminData>> processAdminMap, String testSetId,
			PackageAdminData cpPadData, PackageAdminData padData) {
		// For one test set, compares each server admin with the client admin of the same code and
		// files a ProcessAdminData under each category that must be resent: Test Config, Form
		// Blocking, ACD or ScoreConfig Object.
		TestSetAdminData cpTstData = cpPadData.getTestSetAdminData(testSetId);
		List<AdminData> cpAdminList = cpPadData.getAdminList();
		TestSetAdminData serverTstData = padData.getTestSetAdminData(testSetId);
		List<AdminData> serverAdminList = padData.getAdminList();
		Map<String, AdminData> cpAdminMap = new HashMap<>();
		for (AdminData adminData : cpAdminList) {
			cpAdminMap.put(adminData.getAdminCode(), adminData);
		}

		String pkgId = serverTstData.getPkgId();

		// Admins that the client does not have get every category for which the server holds data.
		// Admins on both sides get only the categories whose timestamps or versions differ.
		if (serverAdminList.size() > 0) {
			for (AdminData serverAdminData : serverAdminList) {
				AdminData cpAdminData = cpAdminMap.get(serverAdminData.getAdminCode());
				String adminCode = serverAdminData.getAdminCode();
				if (cpAdminData == null) {
					// Each category list is created on first use and then shared by all later
					// admins of the same category.
					if (serverTstData.getTestConfigUpdateTime(adminCode) != 0) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Test Config");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Test Config", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
					}

					if (serverTstData.getBlockFormLoadedTimestamp() > 0) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Form Blocking");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Form Blocking", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Form Blocking"));
					}

					if (serverTstData.getACDVersion(adminCode) != 0) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("ACD");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ACD", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "ACD"));
					}

					if (serverTstData.getESKMVersion(adminCode).size() > 0) {
						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode,
								"ScoreConfig Object");
						// A new admin receives the server's full eSKM version list.
						data.setESKMList(serverTstData.getESKMVersion(adminCode));
						List<ProcessAdminData> processAdminData = processAdminMap
								.get("ScoreConfig Object");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ScoreConfig Object", processAdminData);
						}
						processAdminData.add(data);
					}
				} else {

					// A zero server timestamp means there is nothing to send, even when the
					// client's value differs.
					if (serverTstData.getTestConfigUpdateTime(adminCode) != 0
							&& serverTstData.getTestConfigUpdateTime(adminCode) != cpTstData
									.getTestConfigUpdateTime(adminCode)) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Test Config");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Test Config", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
					}

					if (serverTstData.getBlockFormLoadedTimestamp() != 0 && serverTstData
							.getBlockFormLoadedTimestamp() != cpTstData.getBlockFormLoadedTimestamp()) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Form Blocking");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Form Blocking", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Form Blocking"));
					}

					// ACD is resent when the ACD download times differ, or when ACD downloading is
					// on, the server has a version for this admin, and either the version or the
					// adjusted admin window differs. && binds tighter than ||, so the first test
					// alone is enough.
					if (cpPadData.getACDDownloadTime() != padData.getACDDownloadTime()
							|| padData.getACDDownloadTime() > 0 && serverTstData.getACDVersion(adminCode) != 0
									&& (cpTstData.getACDVersion(adminCode) != serverTstData.getACDVersion(adminCode)
											|| cpAdminData.getAdjAdminStartDate() != serverAdminData
													.getAdjAdminStartDate()
											|| cpAdminData.getAdjAdminEndDate() != serverAdminData
													.getAdjAdminEndDate())) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("ACD");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ACD", processAdminData);
						}

						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode,
								"ACD");
						// whether the ACD is already on the CP
						data.setACDOnCP(cpTstData.getACDVersion(adminCode) != 0
								&& cpPadData.getACDDownloadTime() == padData.getACDDownloadTime());
						processAdminData.add(data);
					}

					if (!serverTstData.getESKMVersion(adminCode).isEmpty() && !cpTstData.compareESKMVersion(adminCode,
							serverTstData.getESKMVersion(adminCode))) {
						// Only the eSKM versions the client lacks are sent.
						List<String> newEskmList = serverTstData.getNewESKMVersion(adminCode,
								cpTstData.getESKMVersion(adminCode));
						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode,
								"ScoreConfig Object");
						data.setESKMList(newEskmList);
						List<ProcessAdminData> processAdminData = processAdminMap
								.get("ScoreConfig Object");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ScoreConfig Object", processAdminData);
						}
						processAdminData.add(data);
					}
				}
			}
		} else {
			// A package with no admins can still need form blocking, which is filed with a null
			// admin code.
			if (serverTstData.getBlockFormLoadedTimestamp() != 0 && serverTstData
					.getBlockFormLoadedTimestamp() != cpTstData.getBlockFormLoadedTimestamp()) {
				List<ProcessAdminData> processAdminData = processAdminMap.get("Form Blocking");
				if (processAdminData == null) {
					processAdminData = new ArrayList<ProcessAdminData>();
					processAdminMap.put("Form Blocking", processAdminData);
				}
				processAdminData
						.add(new ProcessAdminData(pkgId, testSetId, null, "Form Blocking"));
			}
		}
	}

	/**
	 * Checks whether the package needs to be loaded, i.e. whether the two
	 * package admin data differ in version, checksums or timestamps.
	 *
	 * @param lhsPadData package admin data from the database
	 * @param rhsPadData package admin data from the file
	 * @return boolean whether the package admin data differ
	 */
	public static boolean isLoadPackage(PackageAdminData lhsPadData, PackageAdminData rhsPadData) {

		Log.info("isLoadPackage(), padDB: system version = {}, content checksum = {}, create time = {}, comp block time = {}, rule time = {}, form relation time = {}, comb assign checksum = {}",
				lhsPadData.getSystemVersion(), lhsPadData.getContentChecksum(), lhsPadData.getCreateTimestamp(),
				lhsPadData.getCompBlockTimestamp(), lhsPadData.getRuleTimestamp(),
				lhsPadData.getFormRelationTimestamp(), lhsPadData.getCombAssignChecksum());
		Log.info("isLoadPackage(), padFile: system version = {}, content checksum = {}, create time = {}, comp block time = {}, rule time = {}, form relation time = {}, comb assign checksum = {}",
				rhsPadData.getSystemVersion(), rhsPadData.getContentChecksum(), rhsPadData.getCreateTimestamp(),
				rhsPadData.getCompBlockTimestamp(), rhsPadData.getRuleTimestamp(), rhsPadData.getFormRelationTimestamp(),
				rhsPadData.getCombAssignChecksum());

		// Unlike the comparison in getPackageCacheData, the content checksum also counts here; any
		// single difference returns true.
		if (!lhsPadData.getSystemVersion().equals(rhsPadData.getSystemVersion())
				|| !lhsPadData.getContentChecksum().equals(rhsPadData.getContentChecksum())
				|| lhsPadData.getCreateTimestamp() != rhsPadData.getCreateTimestamp()
				|| lhsPadData.getCompBlockTimestamp() != rhsPadData.getCompBlockTimestamp()
				|| lhsPadData.getRuleTimestamp() != rhsPadData.getRuleTimestamp()
				|| lhsPadData.getFormRelationTimestamp() != rhsPadData.getFormRelationTimestamp()
				|| lhsPadData.getCombAssignChecksum() != rhsPadData.getCombAssignChecksum()) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the AIDI data that will be synched with the client machine.
	 *
	 * @param aidiParamList list of AIDI param
	 * @return AIDI data that will be sync with the client machine
	 */
	public static List<AIDIData> getAIDICacheData(List<AIDIParam> aidiParamList) {
		List<AIDIData> aidiList = new ArrayList<>();
		// Each entry is handled on its own; a failure is logged and the remaining entries
		// continue.
		for (AIDIParam clientParam : aidiParamList) {
			try {
				Log.info("AIDI [{}]: client update is requested, checksum = {}", clientParam.getProgramCode(), clientParam.getChecksum());
				AIDIParam serverParam = getCacheAccess().getAIDIParam(clientParam.getProgramCode());

				if (serverParam != null) {
					// Data is sent only when the server has it loaded (load time not -1) and its
					// checksum differs from the client's; a program unknown to the server adds
					// nothing.
					if (serverParam.getLoadTime() != -1L && serverParam.getChecksum() != clientParam.getChecksum()) {
						aidiList.add(getCacheAccess().getAIDIData(clientParam.getProgramCode()));
						Log.info("AIDI [{}]: server data is updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
					} else {
						Log.info("AIDI [{}]: server data has not been updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
					}
				}
			} catch (Exception e) {
				Log.error("Unable to get AIDI data", e);
			}
		}
		return aidiList;
	}

	/**
	 * Gets the AIDI data that will be synched with the client machine.
	 *
	 * @param aidiParam AIDI param
	 * @return AIDI data that will be sync with the client machine
	 */
	public static AIDIData getAIDICacheData(AIDIParam aidiParam) {
		// Single-entry form of the list version; returns null when nothing needs sending or on
		// error.
		AIDIData aidiData = null;
		try {
			Log.info("AIDI [{}]: client update is requested, checksum = {}", aidiParam.getProgramCode(), aidiParam.getChecksum());
			AIDIParam serverParam = getCacheAccess().getAIDIParam(aidiParam.getProgramCode());

			if (serverParam != null) {
				if (serverParam.getLoadTime() != -1L && serverParam.getChecksum() != aidiParam.getChecksum()) {
					aidiData = getCacheAccess().getAIDIData(aidiParam.getProgramCode());
					Log.info("AIDI [{}]: server data is updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
				} else {
					Log.info("AIDI [{}]: server data has not been updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
				}
			}
		} catch (Exception e) {
			Log.error("Unable to get AIDI data", e);
		}
		return aidiData;
	}

	/**
	 * Gets the program specific screen data that will be synched with the client machine.
	 *
	 * @param screenParamList list of screen param
	 * @return program specific screen data that will be sync with the client machine
	 */
	public static List<ProgramSpecificScreenData> getScreenCacheData(List<LoadParam> screenParamList) {
		List<ProgramSpecificScreenData> screenList = new ArrayList<>();
		for (LoadParam clientParam : screenParamList) {
			try {
				Log.info("Program specific screen [{}]: client update is requested, checksum = {}", clientParam.getProgramCode(), clientParam.getLastModifyTime());
				LoadParam serverParam = ProgramSpecificScreenCache.getInstance().getScreenParam(clientParam.getProgramCode());

				if (serverParam != null) {
					// Same rule as the AIDI check, with last-modify times compared instead of
					// checksums.
					if (serverParam.getLoadTime() != -1L && serverParam.getLastModifyTime() != clientParam.getLastModifyTime()) {
						screenList.add(ProgramSpecificScreenCache.getInstance().getScreenData(clientParam.getProgramCode()));
						Log.info("Program specific screen [{}]: server data is updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
					} else {
						Log.info("Program specific screen [{}]: server data has not been updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
					}
				}
			} catch (Exception e) {
				Log.error("Unable to get Program specific screen data", e);
			}
		}
		return screenList;
	}

	/**
	 * Gets the program specific screen data that will be synched with the client machine.
	 *
	 * @param screenParam screen param
	 * @return program specific screen data that will be sync with the client machine
	 */
	public static ProgramSpecificScreenData getScreenCacheData(LoadParam screenParam) {
		ProgramSpecificScreenData screenData = null;
		try {
			Log.info("Program specific screen [{}]: client update is requested, lastModifyTime = {}", screenParam.getProgramCode(), screenParam.getLastModifyTime());
			LoadParam serverParam = ProgramSpecificScreenCache.getInstance().getScreenParam(screenParam.getProgramCode());

			if (serverParam != null) {
				if (serverParam.getLoadTime() != -1L && serverParam.getLastModifyTime() != screenParam.getLastModifyTime()) {
					screenData = ProgramSpecificScreenCache.getInstance().getScreenData(screenParam.getProgramCode());
					Log.info("Program specific screen [{}]: server data is updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				} else {
					Log.info("Program specific screen [{}]: server data has not been updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				}
			}
		} catch (Exception e) {
			Log.error("Unable to get Program specific screen data", e);
		}
		return screenData;
	}

	/**
	 * Gets client external data from the cache.
	 *
	 * @param programParam program param
	 * @return client external data if the server data has been updated, otherwise null
	 */
	public static ClientExternalData getClientExternalData(LoadParam programParam) {
		ClientExternalData cxData = null;
		try {
			Log.info("Client external data [{}]: client external data update is requested, lastModifyTime = {}", programParam.getProgramCode(), programParam.getLastModifyTime());
			LoadParam serverParam = ClientExternalCache.getInstance().getClientExternalParam(programParam.getProgramCode());

			if (serverParam != null) {
				// Same rule for client external data: loaded on the server and a different
				// last-modify time, otherwise null.
				if (serverParam.getLoadTime() != -1L && serverParam.getLastModifyTime() != programParam.getLastModifyTime()) {
					cxData = ClientExternalCache.getInstance().getClientExternalData(programParam.getProgramCode());
					Log.info("Client external data [{}]: server data is updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				} else {
					Log.info("Client external data [{}]: server data has not been updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				}
			} else {
				Log.info("Client external data [{}]: client external data is not loaded on the server", programParam.getProgramCode());
			}
		} catch (Exception e) {
			Log.error("Unable to get client external data", e);
		}
		return cxData;
	}

    public static Map<String, List<ExclusionProgramData>> getExclusionData(String siteCode, List<ExclusionParam> paramList) {
        // Results are grouped by program code, so the same program requested for two package
        // structures gets two entries in one list.
        Map<String, List<ExclusionProgramData>> dataMap = new HashMap<>();
        for (ExclusionParam param : paramList) {
            try {
                Log.info("Form/AU Exclusion All Program [{}, {}]: client update is requested, file timestamp = {}",
                        param.getPkgStructure(), param.getProgramCode(), param.getFileTimestamp());
                ExclusionParam data = getCacheAccess().getExclusionParam(param.getPkgStructure(), param.getProgramCode());
                if (data == null) {
                    Log.info("Form/AU Exclusion All Program [{}, {}]: there is no form exclusion data",
                            param.getPkgStructure(), param.getProgramCode(), param.getFileTimestamp());
                } else if ((data.getLoadTimestamp() != -1) && (data.getFileTimestamp() != param.getFileTimestamp())) {
                    // Only loaded data (load timestamp not -1) whose file timestamp differs from
                    // the client's is fetched, for this site's view of the program.
                    List<ExclusionProgramData> dataList = dataMap.get(param.getProgramCode());
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                        dataMap.put(param.getProgramCode(), dataList);
                    }
                    dataList.add(getCacheAccess().getExclusionProgramData(param.getPkgStructure(), param.getProgramCode(), siteCode, null));
                    Log.info("Form/AU Exclusion All Program [{}, {}]: server data is updated, server file timestamp = {}",
                            data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
                } else {
                    Log.info("Form/AU Exclusion All Program [{}, {}]: server data has not been updated, server file timestamp = {}",
                            data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
                }
            } catch (Exception e) {
                Log.error("Unable to get Form/AU Exclusion data", e);
            }
        }
        return dataMap;
    }

    public static ExclusionProgramData getExclusionData(String siteCode, ExclusionParam param) {
        ExclusionProgramData exclusionProgramData = null;
        try {
            Log.info("Form/AU Exclusion [{}, {}]: client update is requested, file timestamp = {}",
                    param.getPkgStructure(), param.getProgramCode(), param.getFileTimestamp());
            ExclusionParam data = getCacheAccess().getExclusionParam(param.getPkgStructure(), param.getProgramCode());
            if (data == null) {
                Log.info("Form/AU Exclusion [{}, {}]: there is no form exclusion data",
                        param.getPkgStructure(), param.getProgramCode());
            } else if ((data.getLoadTimestamp() != -1) && (data.getFileTimestamp() != param.getFileTimestamp())) {
                // Same rule for one parameter; null when nothing is sent or on error.
                exclusionProgramData = getCacheAccess().getExclusionProgramData(param.getPkgStructure(), param.getProgramCode(), siteCode, null);
                Log.info("Form/AU Exclusion [{}, {}]: server data is updated, server file timestamp = {}",
                        data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
            } else {
                Log.info("Form/AU Exclusion [{}, {}]: server data has not been updated, server file timestamp = {}",
                        data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
            }
        } catch (Exception e) {
            Log.error("Unable to get Form/AU Exclusion data", e);
        }
        return exclusionProgramData;
    }

    public static void buildPackageCacheData(PackageCacheData pkgData, boolean isIncludeACD) {
        try {
            // Builds the full package blob and, for MST packages, the ACD blob. Any failure is
            // logged and keeps whatever entries were already added.
            PackageAdminData pkgAdminData = pkgData.getPackageAdminData();
            /*
             * Generate the dummy Score Config object if it is eSKM. Only the active admin codes
             * are used.
             */
            if (pkgAdminData.getScoreModule().equals("eSKM")) {
                // For eSKM packages, a score config entry is built first for every test set and
                // active admin, each with its full version list.
                List<ProcessAdminData> processList = new ArrayList<>();
                for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
                    TestSetAdminData tssAdminData = pkgAdminData.getTestSetAdminData(testSetId);
                    for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
                        List<String> eSKMVersionList = tssAdminData.getESKMVersion(adminCode);
                        ProcessAdminData processAdminData = new ProcessAdminData(pkgAdminData.getPkgId(), testSetId,
                                adminCode, "ScoreConfig Object");
                        processAdminData.setESKMList(eSKMVersionList);
                        processList.add(processAdminData);
                    }
                }
                buildScoreConfig(pkgData, processList);
            }

            HashMap<String, Object> pkgCache = new HashMap<>();
            /*
             * special handling of building package cache for Delivery, eSKM caches are replaced by empty ones
             */
            HashMap<String, Object> loadedPkgMap = getCacheAccess().getPackage(pkgAdminData.getPkgId());
            // Copies the loaded package map. Test set entries (comp type 101) are copied key by
            // key with the eSKM cache replaced by the empty one getEmptyESKMCache returns; score
            // configs go in the separate score entry.
            for (String key : loadedPkgMap.keySet()) {
                if (getCompType(key) == 101) {
                    String testSetId = key;
                    Map<String, Object> tssMap = (Map<String, Object>) pkgCache.get(testSetId);
                    if (tssMap == null) {
                        tssMap = new HashMap<String, Object>();
                        pkgCache.put(testSetId, tssMap);
                    }
                    Map<String, Object> loadedTSSMap = (Map<String, Object>) loadedPkgMap.get(testSetId);
                    for (String key1 : loadedTSSMap.keySet()) {
                        if (key1.equals("eSKM")) {
                            ESKMCache eSKMCache = (ESKMCache) loadedTSSMap.get(key1);
                            tssMap.put(key1, eSKMCache.getEmptyESKMCache());
                        } else {
                            tssMap.put(key1, loadedTSSMap.get(key1));
                        }
                    }
                } else {
                    pkgCache.put(key, loadedPkgMap.get(key));
                }
            }
            // The package blob is encrypted with the package key password and compressed.
            ByteData pkgByteData = encryptPackageData(pkgCache,
                    pkgAdminData.getKeyPassword(), true, "Package");
            pkgData.addData("Package", pkgByteData);

            if (pkgAdminData.getPkgStructure().equals("MST")) {
                Map<String, Map<String, AdminControlDef>> acdMap = new HashMap<String, Map<String, AdminControlDef>>();
                for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
                    Map<String, AdminControlDef> adminAcdMap = new HashMap<String, AdminControlDef>();
                    acdMap.put(testSetId, adminAcdMap);
                    for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
                        // One ACD per test set and active admin; without isIncludeACD only the
                        // empty-cell copy is sent.
                        AdminControlDef acd = getAdminCacheAccess().getAdminControlDef(
                                null, pkgAdminData.getPkgId(), testSetId, adminCode);
                        if (!isIncludeACD) {
                            acd = acd.getAdminControlDefEmptyCell();
                        }
                        adminAcdMap.put(adminCode, acd);
                    }
                }
                ByteData acdByteData = encryptPackageData(acdMap,
                        pkgAdminData.getKeyPassword(), true, "ACD");
                pkgData.addData("Admin Control Definition", acdByteData);
            }
        } catch (Exception e) {
            Log.error("Unable to build package cache [{}]", pkgData.getPackageAdminData().getPkgId(), e);
        }
    }

    public static void buildTestConfigCache(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, TestConfigData>> testConfigMap = new HashMap<String, Map<String, TestConfigData>>();
            for (ProcessAdminData processData : processList) {
                // Entries are nested by test set id, then admin code; a repeated pair overwrites
                // the earlier one.
                TestConfigData testConfigData = getCacheAccess().getTestConfigData(
                        null, pkgAdminData.getPkgId(), processData.getTestSetId(), processData.getAdminCode());
                Map<String, TestConfigData> map = testConfigMap.get(processData.getTestSetId());
                if (map == null) {
                    map = new HashMap<String, TestConfigData>();
                    testConfigMap.put(processData.getTestSetId(), map);
                }
                map.put(processData.getAdminCode(), testConfigData);
            }
            ByteData byteData = encryptPackageData(testConfigMap,
                    pkgAdminData.getKeyPassword(), true, "TestConfig");
            pkgCacheData.addData("Test Configuration", byteData);
        } catch (Exception e) {
            Log.error("Unable to build test config cache [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    public static void buildFormBlockCache(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, TestConfigData>> formBlockMap = new HashMap<String, Map<String, TestConfigData>>();
            for (ProcessAdminData processData : processList) {
                // Block forms are kept per test set, so admins sharing a test set fetch the same
                // map again and the last one fetched is kept.
                Map<String, TestConfigData> blockFormMap = getCacheAccess().getBlockForms(
                        null, pkgAdminData.getPkgId(), processData.getTestSetId());
                formBlockMap.put(processData.getTestSetId(), blockFormMap);
            }
            ByteData byteData = encryptPackageData(formBlockMap,
                    pkgAdminData.getKeyPassword(), true, "FormBlock");
            pkgCacheData.addData("Form Blocking", byteData);
        } catch (Exception e) {
            Log.error("Unable to build block form cache [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    public static void buildACD(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, Object>> acdMap = new HashMap<String, Map<String, Object>>();
            Log.info("ACD to be sent to CP:");
            for (ProcessAdminData processData : processList) {
                String s = "";
                Map<String, Object> acdAdminMap = acdMap.get(processData.getTestSetId());
                if (acdAdminMap == null) {
                    acdAdminMap = new HashMap<String, Object>();
                    acdMap.put(processData.getTestSetId(), acdAdminMap);
                }
                // With ACD downloads on, a client that already holds the ACD gets only the matrix,
                // and other clients get the full definition. With downloads off, only the
                // empty-cell definition is sent. s gathers one log line per admin.
                if (pkgAdminData.getACDDownloadTime() > 0) {
                    if (processData.isACDOnCP()) {
                        AdminControlDefMatrix acdMatrix = getAdminCacheAccess().getAdminControlDefMatrix(
                                processData.getTestSetId(), processData.getAdminCode());
                        acdAdminMap.put(processData.getAdminCode(), acdMatrix);
                        s += processData.getAdminCode()
                                + ": ACDUpdate." + acdMatrix.getACDVersion() + "; ";
                    } else {
                        AdminControlDef acd = getAdminCacheAccess().getAdminControlDef(null,
                                processData.getPkgId(), processData.getTestSetId(), processData.getAdminCode());
                        acdAdminMap.put(processData.getAdminCode(), acd);
                        s += processData.getAdminCode() + ": ACD."
                                + acd.getACDMatrix().getACDVersion() + "; ";
                    }
                } else {
                    AdminControlDef acd = getAdminCacheAccess().getAdminControlDef(null,
                            processData.getPkgId(), processData.getTestSetId(), processData.getAdminCode());
                    acdAdminMap.put(processData.getAdminCode(), acd.getAdminControlDefEmptyCell());
                    s += processData.getAdminCode() + ": ACD."
                            + acd.getACDMatrix().getACDVersion() + "; ";
                }
                Log.info("  {} - {}", processData.getTestSetId(), s);
            }
            ByteData data = encryptPackageData(acdMap, pkgAdminData.getKeyPassword(), true, "ACD");
            pkgCacheData.addData("Admin Control Definition", data);
        } catch (Exception e) {
            Log.error("Unable to build ACD [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    public static void buildScoreConfig(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, List<ScoreConfigData>>> scoreConfigMap =
                    new HashMap<String, Map<String, List<ScoreConfigData>>>();
            for (ProcessAdminData processData : processList) {
                Map<String, List<ScoreConfigData>> map = scoreConfigMap.get(processData.getTestSetId());
                if (map == null) {
                    map = new HashMap<String, List<ScoreConfigData>>();
                    scoreConfigMap.put(processData.getTestSetId(), map);
                }
                List<ScoreConfigData> scoreConfig = getCacheAccess().getScoreConfigData(
                        null, pkgAdminData.getPkgId(), processData.getTestSetId(),
                        processData.getAdminCode(), processData.getESKMList());
                // Lists for a repeated test set and admin pair are merged rather than overwritten.
                if (map.get(processData.getAdminCode()) == null) {
                    map.put(processData.getAdminCode(), scoreConfig);
                } else {
                    map.get(processData.getAdminCode()).addAll(scoreConfig);
                }
            }
            // The score data blob is the only one encrypted without compression, so its ByteData
            // records a compressed size of 0.
            ByteData data = encryptPackageData(scoreConfigMap, pkgAdminData.getKeyPassword(), false, "ScoreConfig");
            pkgCacheData.addData("Score Data", data);
        } catch (Exception e) {
            Log.error("Unable to build score config [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    public static String createAppointmentId(String regSysId) {
        // Left-pads the next sequence number to 16 digits; for regSysId CD the first four digits
        // become 0003. Example: 42 gives 0000000000000042, or 0003000000000042 for CD. A number
        // longer than 16 digits is not padded.
        String appointmentId = String.valueOf(Result1AccessFactory.getResult1AccessRegistration().getQuickLaunchNextSeqNumber());
        while (appointmentId.length() < 16) {
            appointmentId = "0" + appointmentId;
        }
        if (regSysId.equalsIgnoreCase("CD")) {
            appointmentId = "0003" + appointmentId.substring(4);
        }
        return appointmentId;
    }

    public static String createParaProAppointmentId(String regSysId) {
        // Unlike createAppointmentId, the sequence number is returned without padding.
        return String.valueOf(Result1AccessFactory.getResult1AccessRegistration().getParaProLaunchNextSeqNumber());
    }

    public static void invalidCachedServerProperties() {
        // Swaps in a new session map without closing the old sessions and drops the light session,
        // so later requests open new sessions.
        cfSession = new HashMap<>();
        lightCFSession = null;
        ServerUtilityCSC.invalidCachedServerProperties();
    }

    public static void processSystemMacro(Properties props) {
        try {
            // Expands %name% in every value, looking in system properties first and then in the
            // same Properties; %% becomes a single %. Unknown names stay in place and the scan
            // moves past them. Example: with system property home set to /u, %home%/x becomes
            // /u/x, and a%%b becomes a%b.
            for (Enumeration e = props.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                String value = props.getProperty(key);

                int startPos = 0;
                int macroStartPos;
                String macroName;
                int macroEndPos;
                String macroValue;
                while (true) {
                    macroStartPos = value.indexOf("%", startPos);
                    macroEndPos = -1;
                    if (macroStartPos != -1) {
                        macroEndPos = value.indexOf("%", macroStartPos + 1);
                    }
                    if ((macroStartPos == -1) || (macroEndPos == -1)) {
                        break;
                    }
                    // The name is the text strictly between the two percent signs.
                    macroName = value.substring(macroStartPos + 1, macroEndPos);
                    if (macroName.length() == 0) {
                        macroValue = "%";
                    } else {
                        macroValue = System.getProperty(macroName);
                        if (macroValue == null) {
                            macroValue = props.getProperty(macroName);
                        }
                    }
                    if (macroValue != null) {
                        value = value.substring(0, macroStartPos) + macroValue + value.substring(macroEndPos + 1);
                        // Scanning resumes after the inserted text, so a percent sign inside a
                        // substituted value is not expanded again.
                        startPos = macroStartPos + macroValue.length();
                    } else {
                        Log.info("macro ({}) not found in property {}.", macroName, key);
                        startPos = macroEndPos + 1;
                    }
                }

                // Values are stored trimmed even when nothing was expanded.
                props.setProperty(key, value.trim());
            }
        } catch (RuntimeException e) {
            // A runtime error stops the processing of the remaining keys; values already rewritten
            // stay rewritten.
            Log.error("Failed to process macro in properties.", e);
        }
    }

    public static void resetStatusAtServerStartup() {
        // Folders are named <regSysId>-<candidateId>. Each one whose status file reads exactly 20
        // is updated to STATUS_CODE_SYSTEM_ERROR_RESTARTABLE with sub-status Server Down, and each
        // failure is logged without stopping the loop.
        if (ServerProperties.getTestLaunchDataRootDirectory() == null) {
            return;
        }
        File resultDir = new File(ServerProperties.getTestLaunchDataRootDirectory());
        if ((resultDir == null) || !resultDir.exists()) {
            return;
        }
        for (File dir : resultDir.listFiles()) {
            try {
                String status = readTextFile(dir.getAbsolutePath(), "status.txt");
                if ((status == null) || !status.equals(String.valueOf(20))) {
                    continue;
                }
                String dirName = dir.getName();
                // Splits at the first dash, so the registration system id cannot contain one while
                // the candidate id can.
                int index = dirName.indexOf("-");
                String regSysId = dirName.substring(0, index);
                String candidateId = dirName.substring(index + 1);
                Log.info("Reset the status to 33 for [{}, {}]", candidateId, regSysId);
                StatusUpdateData statusData = new StatusUpdateData(candidateId, regSysId, StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE);
                statusData.setSubStatus("Server Down");
                statusData.setTimestamp(new Timestamp(System.currentTimeMillis()));
                statusData.setTestModeCode(9);
                getResult1AccessTestSession().updateAppointmentStatus(statusData);
            } catch (Exception e) {
                Log.error("Fail to reset the status to 33 for the candidate = {}", dir.getName(), e);
            }
        }
    }

    public static String getInstallationCode(String siteCode) {
        // Appends two check digits: the sum of the digits at even positions and the sum of those
        // at odd positions, each mod 10. Example: 123456 gives 1+3+5=9 and 2+4+6=12, so 12345692.
        // Input that is not exactly six digits gives null.
        if (siteCode.length() != 6) {
            return null; // siteCode must have 6 digits
        }
        int sum1 = 0, sum2 = 0;
        for (int i = 0; i < 6; i++) {
            char c = siteCode.charAt(i);
            if (!Character.isDigit(siteCode.charAt(i))) {
                return null; // siteCode must have digits only
            }
            if (i % 2 == 0) {
                sum1 += (c - '0');
            } else {
                sum2 += (c - '0');
            }
        }
        String ref = "0123456789";
        return siteCode + ref.charAt(sum1 % 10) + ref.charAt(sum2 % 10);
    }

    public static String getSubstatus(int launchMode) {
        // Launch modes 1 to 6 get fixed texts; anything else gives Not Know.
        String substatus = "Not Know";
        if (launchMode == 1) {
            substatus = "Connected Launch Mode 1";
        } else if (launchMode == 2) {
            substatus = "Connected Launch Mode 2";
        } else if (launchMode == 3) {
            substatus = "Disconnected Launch Mode 3";
        } else if (launchMode == 4) {
            substatus = "Connected Launch Mode 4";
        } else if (launchMode == 5) {
            substatus = "Connected Launch Mode 5";
        } else if (launchMode == 6) {
            substatus = "Disconnected Launch Mode 6";
        }
        return substatus;
    }

    public static boolean printMemoryInfo(String title, boolean isGC) {
        Runtime runtime = Runtime.getRuntime();
        NumberFormat nf = NumberFormat.getNumberInstance();

        // Free memory is measured against the maximum heap, not against the currently committed
        // heap.
        double maxMem = runtime.maxMemory();
        double usedMem = runtime.totalMemory() - runtime.freeMemory();
        double freeMem = maxMem - usedMem;
        Log.info("{}", title + "; used = " + nf.format(usedMem)
                + "; free = " + nf.format(freeMem) + "; max = " + nf.format(maxMem));
        // The forced GC and the one-second pause happen only outside production.
        if (!ServerProperties.isProduction() && isGC) {
            printMemoryInfoGC(title);
        }
        return true;
    }

    public static boolean printMemoryInfoGC(String title) {
        Runtime.getRuntime().gc();

        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            Log.error("Sleep error", e);
        }

        Runtime runtime = Runtime.getRuntime();
        double maxMem = runtime.maxMemory();
        double usedMem = runtime.totalMemory() - runtime.freeMemory();
        double freeMem = maxMem - usedMem;

        NumberFormat nf = NumberFormat.getNumberInstance();
        Log.info("{}", "After GC " + title + "; used = " + nf.format(usedMem)
                + "; free = " + nf.format(freeMem) + "; max = " + nf.format(maxMem));
        return true;
    }

    /**
     * Sets the site type from the test center code when it is missing.
     */
    public static void updateSiteType(RegData regData) {
        // An empty or null site type is filled in from the test center code.
        if ("".equals(regData.getTestCenter().getSiteType()) || regData.getTestCenter().getSiteType() == null) {
            String siteTyp = getSiteType(regData);
            regData.getTestCenter().setSiteType(siteTyp);
            Log.debug("updated Site Type to {}", regData.getTestCenter().getSiteType());
        }
    }

    public static String getSiteType(RegData regData) {
        String testCenterCode = regData.getTestCenter().getTestCenterCode();
        String ret = null;
        // The code is matched by prefix: STN gives Strategic, IT gives IT, and anything else APnC.
        if (testCenterCode.matches("STN.*")) // matches to strategic site
        {
            ret = "Strategic";
        } else if (testCenterCode.matches("IT.*")) // matches to I & T
        {
            ret = "IT";
        } else // others are APnC Site
        {
            ret = "APnC";
        }

        return ret;
    }

    public static File findResultDataToProcess(List<File> sourceList, boolean isProcessIncomplete) {
        // Folders whose status line starts with 500 count as completed. One completed folder wins,
        // and several win only if each agrees with the first under compareResultData; otherwise
        // the result is null.
        ArrayList<File> completedList = new ArrayList<File>();
        ArrayList<File> incompletedList = new ArrayList<File>();
        for (File file : sourceList) {
            String status = readTextFile(file.getAbsolutePath(), "status.txt");
            if ((status != null) && status.startsWith("500")) {
                completedList.add(file);
            } else {
                incompletedList.add(file);
            }
        }
        if (completedList.size() > 0) {
            if (completedList.size() == 1) {
                return completedList.get(0);
            } else {
                File dir = completedList.get(0);
                for (int i = 1; i < completedList.size(); i++) {
                    if (!compareResultData(dir, completedList.get(i))) {
                        return null;
                    }
                }
                return dir;
            }
        }
        // With no completed folder, incomplete ones are considered only when the caller asks for
        // it.
        if (!isProcessIncomplete) {
            return null;
        }
        if (incompletedList.size() > 0) {
            File dir = incompletedList.get(0);
            int[] data = getLastItemIndex(dir);
            // If the first folder's key cannot be built, the search ends with null, but later
            // folders without one are only skipped.
            if (data == null) {
                return null;
            }
            int itemIndex = data[0];
            int instIndex = data[1];
            for (int i = 1; i < incompletedList.size(); i++) {
                File tmpdir = incompletedList.get(i);
                data = getLastItemIndex(tmpdir);
                if (data == null) {
                    continue;
                }
                // Highest item index wins, then highest instruction index; strict comparisons keep
                // the earlier folder on a full tie.
                if (data[0] > itemIndex) {
                    itemIndex = data[0];
                    instIndex = data[1];
                    dir = tmpdir;
                } else if (data[0] == itemIndex) {
                    if (data[1] > instIndex) {
                        instIndex = data[1];
                        dir = tmpdir;
                    }
                }
            }
            return dir;
        } else {
            return null;
        }
    }
  
  public static String findResultDataToProcess(String bucketName,
          List<String> s3LocationList, boolean isPrcsIncomplete)
                  throws Exception
          {
      List<String> completedList = new ArrayList<String>();
      List<String> incompletedList = new ArrayList<String>();
      for (String s3Location : s3LocationList)
      {
          // Locations are made to end with a slash because keys are built by appending file names
          // to them.
          if (!s3Location.endsWith("/"))
              s3Location = s3Location + "/";
          // Status comes from the S3 readTextFile, which deserializes the stored object.
          String status = readTextFile(bucketName, s3Location, "status.txt");
          if (status != null && status.startsWith("500"))
              completedList.add(s3Location);
          else
              incompletedList.add(s3Location);
      }

      if (completedList.size() > 0)
      {
          if (completedList.size() == 1)
          {
              return completedList.get(0);
          }

          String s3Location = completedList.get(0);
          for (int i = 1; i < completedList.size(); i++)
          {
              // compares completed list
              if (!compareResultData(bucketName, s3Location,
                      completedList.get(i)))
              {
                  return null;
              }
          }
          return s3Location;
      }
      else if (isPrcsIncomplete && incompletedList.size() > 0)
      {
          String maxS3Location = incompletedList.get(0);
          // getLastItemIndex returns null when the key cannot be built; then no folder is chosen,
          // and a later folder whose key cannot be built is passed over.
          int[] data = getLastItemIndex(bucketName, maxS3Location);
          if (data == null)
          {
              return null;
          }
          int maxItemIndex = data[0];
          int maxInstIndex = data[1];

          for (int i = 1; i < incompletedList.size(); i++)
          {
              String s3Location = incompletedList.get(i);
              data = getLastItemIndex(bucketName, s3Location);
              if (data == null)
              {
                  continue;
              }
              // Same ordering as the file version: item index first, then instruction index.
              if (data[0] > maxItemIndex)
              {
                  maxItemIndex = data[0];
                  maxInstIndex = data[1];
                  maxS3Location = s3Location;
              }
              else if (data[0] == maxItemIndex && data[1] > maxInstIndex)
              {
                  maxInstIndex = data[1];
                  maxS3Location = s3Location;
              }
          }
          return maxS3Location;
      }
      else
      {
          return null;
      }
          }
  
  public static boolean compareResultData(File dir1, File dir2)
  {
      // Both folders are decrypted with the key from the first folder's candidate id, so they must
      // belong to the same candidate. They count as equal when their appointment status times
      // match and they hold the same numbers of history_ and delta_ files.
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String candidateId = getCandidateId(dir1);
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("compareResultData()", e);
          return false;
      }

      // check appointment.bin
      TestAppointmentData appData1 = (TestAppointmentData) readEncryptedFile(
              dir1.getAbsolutePath(), "appointment.bin", secretKey);
      TestAppointmentData appData2 = (TestAppointmentData) readEncryptedFile(
              dir2.getAbsolutePath(), "appointment.bin", secretKey);
      if (appData1.getStatusUpdated().getTime() != appData2.getStatusUpdated()
              .getTime())
          return false;

      // compare history data
      String[] historyData1 = dir1.list(new FilenameFilter()
      {
          // Here the history and delta filters match names by prefix, unlike
          // getFileNameWithFilter, which matches anywhere in the name.
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("history_");
          }
      });
      String[] historyData2 = dir2.list(new FilenameFilter()
      {
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("history_");
          }
      });

      if (historyData1.length != historyData2.length)
          return false;

      // compare delta data
      String[] deltaData1 = dir1.list(new FilenameFilter()
      {
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("delta_");
          }
      });
      String[] deltaData2 = dir2.list(new FilenameFilter()
      {
          public boolean accept(File dir, String name)
          {
              String fileName = new File(name).getName();
              return fileName.startsWith("delta_");
          }
      });

      return (deltaData1.length == deltaData2.length);
  }

  public static boolean compareResultData(String bucketName, String s3Location1,
          String s3Location2) throws Exception
          {
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String candidateId = getCandidateId(s3Location1);
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("compareResultData()", e);
          return false;
      }

      // A default-configured S3 client is created for each call.
      AmazonS3 s3Client = new AmazonS3Client();

      // check appointment.bin
      TestAppointmentData appData1 = (TestAppointmentData) ResultDataProcessUtilities
              .readS3Object(bucketName, s3Location1 + "appointment.bin",
                      s3Client, secretKey);
      TestAppointmentData appData2 = (TestAppointmentData) ResultDataProcessUtilities
              .readS3Object(bucketName, s3Location2 + "appointment.bin",
                      s3Client, secretKey);
      if (appData1.getStatusUpdated().getTime() != appData2.getStatusUpdated()
              .getTime())
          return false;

      // compare history data
      ObjectListing historyData1 = s3Client.listObjects(bucketName, s3Location1
              + "history_");
      // Counts come from the first listing page of each prefix.
      List<S3ObjectSummary> historyList1 = historyData1.getObjectSummaries();
      ObjectListing historyData2 = s3Client.listObjects(bucketName, s3Location2
              + "history_");
      List<S3ObjectSummary> historyList2 = historyData2.getObjectSummaries();
      if (historyList1.size() != historyList2.size())
          return false;

      // compare delta data
      ObjectListing deltaData1 = s3Client.listObjects(bucketName, s3Location1
              + "delta_");
      List<S3ObjectSummary> deltaList1 = deltaData1.getObjectSummaries();
      ObjectListing deltaData2 = s3Client.listObjects(bucketName, s3Location2
              + "delta_");
      List<S3ObjectSummary> deltaList2 = deltaData2.getObjectSummaries();

      return (deltaList1.size() == deltaList2.size());
          }

  public static int[] getLastItemIndex(File dir)
  {
      // Folder names that contain ~ after their first character use the id from getAPId as the key
      // source instead of the candidate id.
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String appDirPathName = dir.getName();
          String candidateId = getCandidateId(dir);
          boolean isAPCJ = appDirPathName.indexOf("~") > 0 ? true : false;
          if (isAPCJ)
          {
              candidateId = getAPId(dir);
          }
          
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("getLastItemIndex()", e);
          return null;
      }
      // Every file whose name contains delta_ is decrypted into a TestSessionData with the
      // folder's key.
      List<String> fileNameList = ServerUtility.getFileNameWithFilter(dir,
              "delta_");
      List<TestSessionData> deltaList = new ArrayList<TestSessionData>();
      for (String fileName : fileNameList)
      {
          TestSessionData data = (TestSessionData) ServerUtility
                  .readEncryptedFile(dir.getAbsolutePath(), fileName, secretKey);
          deltaList.add(data);
      }

      int itemIndex = 0;
      int instIndex = 0;
      if (deltaList != null && deltaList.size() > 0)
      {
          // Scans deltas from last to first and each instruction array from its end. The first
          // MoveStateItemPointer found gives the item index and ends the search.
          // MoveStateInstructionPointers met before it set the instruction index, so the nearest
          // one after the item pointer wins. If none was met, the item pointer's own index is
          // used. Example: [item 5 at inst 2, inst 7, inst 9] gives {5, 7}.
          loop: for (int j = deltaList.size() - 1; j >= 0; j--)
          {
              if (deltaList.get(j) == null)
                  continue;
              TestSessionData testSessionData = deltaList
                      .get(j);
              if (testSessionData
                      .getDataType() == TestSessionData.SYNCHRONIZATION_INSTRUCTION)
              {
                  // Each synchronization delta holds a compressed, serialized ServerInstruction
                  // array.
                  ServerInstruction[] instData = (ServerInstruction[]) convertByteToObject(uncompressData(
                          testSessionData.getDeltaData(),
                          testSessionData.getUncompressedSize()));
                  for (int i = instData.length - 1; i >= 0; i--)
                  {
                      if (instData[i] instanceof MoveStateItemPointer)
                      {
                          MoveStateItemPointer inst = (MoveStateItemPointer) instData[i];
                          itemIndex = inst.getItemIndex();
                          // An instruction index of 0 is treated as not yet set.
                          if (instIndex == 0)
                              instIndex = inst.getInstructionIndex();
                          break loop;
                      }
                      else if (instData[i] instanceof MoveStateInstructionPointer)
                      {
                          instIndex = ((MoveStateInstructionPointer) instData[i]).getInstructionIndex();
                      }
                  }
              }
          }

      }
      // With no item pointer at all, the item index stays 0.
      return new int[] { itemIndex, instIndex };
  }

  public static int[] getLastItemIndex(String bucketName, String s3Location)
          throws Exception
          {
      SecretKey secretKey = null;
      // generate secret key
      try
      {
          String candidateId = getCandidateId(s3Location);
          secretKey = generateSecretKey(candidateId);
      }
      catch (Exception e)
      {
          Log.error("getLastItemIndex()", e);
          return null;
      }

      AmazonS3 s3Client = new AmazonS3Client();

      // The delta keys come from the first listing page under <location>delta_, in the order S3
      // lists them.
      ObjectListing listing = s3Client.listObjects(bucketName, s3Location
              + "delta_");
      List<S3ObjectSummary> summaries = listing.getObjectSummaries();
      List<TestSessionData> deltaList = new ArrayList<TestSessionData>();
      for (S3ObjectSummary summary : summaries)
      {
          TestSessionData data = (TestSessionData) ResultDataProcessUtilities
                  .readS3Object(bucketName, summary.getKey(), s3Client,
                          secretKey);
          deltaList.add(data);
      }

      int itemIndex = 0;
      int instIndex = 0;
      if (deltaList.size() > 0)
      {
          loop: for (int j = deltaList.size() - 1; j >= 0; j--)
          {
              if (deltaList.get(j) == null)
                  continue;
              TestSessionData testSessionData = deltaList
                      .get(j);
              if (testSessionData
                      .getDataType() == TestSessionData.SYNCHRONIZATION_INSTRUCTION)
              {
                  ServerInstruction[] instData = (ServerInstruction[]) ServerUtility.convertByteToObject(ServerUtility
                          .uncompressData(testSessionData.getDeltaData(),
                                  testSessionData.getUncompressedSize()));
                  for (int i = instData.length - 1; i >= 0; i--)
                  {
                      if (instData[i] instanceof MoveStateItemPointer)
                      {
                          MoveStateItemPointer inst = (MoveStateItemPointer) instData[i];
                          itemIndex = inst.getItemIndex();
                          if (instIndex == 0)
                              instIndex = inst.getInstructionIndex();
                          break loop;
                      }
                      else if (instData[i] instanceof MoveStateInstructionPointer)
                      {
                          instIndex = ((MoveStateInstructionPointer) instData[i]).getInstructionIndex();
                      }
                  }
              }
          }
      }
      return new int[] { itemIndex, instIndex };
          }
  
    public static void deleteDirectory(String dir)
    {
        // Recursively deletes the children, then the folder itself; delete results are ignored, so
        // a file that cannot be removed just makes the final delete return false.
        File path = new File(dir);

        if (path.exists())
        {
            File[] files = path.listFiles();
            int length = files.length;
            for (int i = 0; i < length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i].getAbsolutePath());
                }
                else
                {
                    files[i].delete();
                }
            }

        }
        path.delete();
    }
    
    /**
     * Obtains the Test Session status by reading the status text file stored
     * in the candidate directory.
     * 
     * @param regSysId registration system id
     * @param apptId appointment id
     * @return the status of the Test Session, or 0 if no status file exists
     */
    public static int readStatusFromCandDir(String regSysId, String apptId)
      throws Exception
    {
      // Reads <data root>/<regSysId>-<apptId>/status.txt and parses the whole file as an int;
      // non-numeric content throws NumberFormatException. A missing folder or file gives 0.
      String dataRoot = ServerProperties.getTestLaunchDataRootDirectory();

      String launchDataDir = regSysId + "-" + apptId;
      File candDir = new File(dataRoot, launchDataDir);
      File candStatusFile = new File(candDir, "status.txt");
      if (!candDir.exists() || !candStatusFile.exists())
      {
        return 0;
      }
      else
      {
        String strStatus = FileUtil.readAllToString(candStatusFile);
        return Integer.parseInt(strStatus);
      }
    }
    
    public static void saveObjectToFile(Serializable data, File file, String log)
    {
      try
      {
        // Any existing file is deleted first, and all failures are logged, not thrown.
        if (file.exists())
        {
          file.delete();
        }
        
        byte[] byteData = ServerUtility.convertObjectToByte(data);
            
        FileOutputStream fileOut = new FileOutputStream(file);
        fileOut.write(byteData);
        fileOut.close();
        
        Log.info("{}", log + " [" + file.getCanonicalPath() + "]");
      }
      catch (Exception e)
      {
        Log.error("Unable to save the file = {}", file.getAbsolutePath(), e);
      }
    }
    
    public static boolean isMultiDayTest(RegData regData)
    {
      boolean isMultiDayTest = false;
      // Only ADA candidates can be multi-day, which is shown by an ADA parameter with code 83.
      if (regData != null && regData.isAdaCandidate())
      {
        RegData.ADAParameter[] apList = regData.getAdaParameters();
        if (apList != null)
        {
          for (RegData.ADAParameter ap : apList)
          {
            if (ap.getCode().equals("83"))
            {
              isMultiDayTest = true;
              break;
            }
          }
        }
      }
      return isMultiDayTest;
    }
    
    public static List<String> getAllSubstatus()
    {
      // A new list, sorted alphabetically, is built on every call.
      List<String> substatusList = new ArrayList<String>();
      substatusList.add("Bean Timeout");
      substatusList.add("Client Failed");
      substatusList.add("Server Down");
      substatusList.add("Exit On Confirmation");
      substatusList.add("No Deltas");
      substatusList.add("Microphone Check Failed");
      substatusList.add("System Exception");
      substatusList.add("Database Access Exception");
      substatusList.add("Incorrect Workstation Timestamp");
      substatusList.add("Client Alter Timestamp");
      substatusList.add("No Cache Proxy");
      substatusList.add("Session Seat Time Expired");
      substatusList.add("Launch Attempted");
      substatusList.add("Client System Failure");
      substatusList.add("Client Started");
      substatusList.add("Test Delivered");
      substatusList.add("Authentication Failed");
      substatusList.add("Package Not Loaded");
      substatusList.add("iBT XML Validation Failed");
      substatusList.add("Connected Launch Mode 1");
      substatusList.add("Connected Launch Mode 2");
      substatusList.add("Disconnected Launch Mode 3");
      substatusList.add("Connected Launch Mode 4");
      substatusList.add("Force Shutdown");
      
      // workerbean substatus
      substatusList.add("Result Pending");
      substatusList.add("Process Pending");
      substatusList.add("Result Processed");
      substatusList.add("Duplicate Unresolvable");
      substatusList.add("Processing Failed");
      substatusList.add("Investigation");
      substatusList.add("Break Lock Time Expired");
      
      Collections.sort(substatusList);      
      
      return substatusList;
    }
    
    public static boolean testCFConnection(String url)
    {
      try {
        // Opens a session and sends one echo request carrying 100 random bytes with a 10-second
        // timeout; any failure returns false.
        CFClientSession session = CFClientSessionFactory.createSession(url, false);
        
        byte[] sendPacket = new byte[100];
        new SecureRandom().nextBytes(sendPacket);
        
        CFEchoRequest request = new CFEchoRequest(sendPacket, sendPacket.length);
        
        session.sendRequest(request, 10000L);
        
        return true;
      }
      catch (Exception e) {
        Log.error("Failed to connect", e);
      }
      
      return false;
    }
    /**
     * Checks if the connection is available
     * @param testUrl Url to be used for the connection test.
     * @return true if a connection could be established
     */
    public static synchronized boolean isConnected(String testUrl)
    {
      Log.debug("isConnected() called for {}", testUrl);
      try
      {
        // Up to three attempts, each with a new ConnectionThread and up to two seconds of waiting.
        // A thread still running when join returns is left running, and the attempt counts only if
        // it has already succeeded.
        for(int index = 0; index < 3; index++)
        {
          ConnectionThread t = new ConnectionThread(testUrl);
          t.start();
          t.join(2000);// it will wait upto 2 seconds for thread to 'time out', in case we still
                       // are not able to connect
          if (t.isConnected())// In case we are able to establish a connection
          return true;
        }
      }
      catch (Exception e)
      {
        Log.error("isConnected(): Exception thrown while checking connection [{}]",
           StringHelper.getStackTrace(e));
      }
      return false;
    }
    
    /**
     * Checks if the connection is available
     * @param testUrl Url to be used for the connection test.
     * @return true if a connection could be established
     */
    public static synchronized boolean isConnected(String testUrl, int timeout)
    {
      Log.info("isConnected called for {} with timeout{}",testUrl,timeout);
      try
      {
        // Same as the two-second overload but with a caller-supplied wait in milliseconds; a
        // timeout of 0 makes join wait until the thread ends.
        for(int index = 0; index < 3; index++)
        {
          ConnectionThread t = new ConnectionThread(testUrl);
          t.start();
          t.join(timeout);
          if (t.isConnected())
          {
            return true;
          }
        }
      }
      catch (Exception e)
      {
        Log.error("isConnected(): Exception thrown while checking connection [{}]",
           StringHelper.getStackTrace(e));
      }
      return false;
    }
    
    /**
     * Creates new URLConnection to the given host and opens an InputStream from that connection.
     */
    static class ConnectionThread extends Thread
    {
      /**
       * Written by run and read by the caller after join.
       */
      private boolean connected;
      private String url;
      /**
       * 
       * @return The connected.
       */
      private boolean isConnected()
      {
        return connected;
      }

      /**
       * @param connected the connected to set
       */
      private void setConnected(boolean connected)
      {
        this.connected = connected;
      }
      
      /**
       * 
       * @return The url.
       */
      private String getUrl()
      {
        return url;
      }

      /**
       * @param url the url to set
       */
      private void setUrl(String url)
      {
        this.url = url;
      }
      /**
       * Constructor        
       */
      ConnectionThread(String url)
      {
          this.url = url;
      }
      public void run()
      {
        BufferedReader in = null;
        try
        {
          // A response read to its end counts as connected, and the body is only scanned for the
          // text 404 Error. An HTTP error status makes getInputStream throw, which falls into the
          // generic catch.
          URL destinationUrl = new URL(url);          
          URLConnection urlc = destinationUrl.openConnection();
          in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
          String inputLine;

          while ((inputLine = in.readLine()) != null)
          {
            if (inputLine.contains("404 Error"))// if there is an error 404,
                                                // the connection has
                                                // failed, so throwing an
                                                // error here
            {
              throw new Exception(" 404 error in stream ");
            }
          }
          setConnected(true);
        }
        catch (SSLHandshakeException eSSL)// A failed SSL handshake means the
                                          // server is up, so the connection test
                                          // counts as successful.
        {
          setConnected(true);
        }
        catch (Exception e)// If there is a different exception, that might mean that the
                           // server is not responding, so the connection attempt is not successful.
        {
          setConnected(false);
        }
        finally
        {
          if (in != null)
          {
            try
            {
              in.close();
            }
            catch (IOException e)
            {
              Log.error("Unable to close input stream when calling {}; ignoring", url);
            }
          }
        }
      }
    }
    public static String buildClientFailedSubstatus(ClientFailed inst) {
    // Example: message X gives Client Failed: X; results longer than 255 characters are cut to
    // their first 255.
    String substatus = "Client Failed";
    if (inst.getMessage() != null)
    {
        substatus += ": " + inst.getMessage();
    }
    // length of the substatus string cannot be over 255 characters
    if (substatus.length() > 255)
    {
        substatus = substatus.substring(0, 255);
    }
    return substatus;
    }
    public static String getIPaddress()
    {
      try
      {
        // Gives an empty string when the local host cannot be resolved.
        return(InetAddress.getLocalHost().getHostAddress());        
      }
      catch(Exception e)
      {
      return("");
      }
    }
    
    public static String stackTraceToString(Throwable e) 
    {
        // Uses the platform default charset both to print and to decode the trace.
        ByteArrayOutputStream b = new ByteArrayOutputStream(); 
        PrintStream p = new PrintStream(b); 
        e.printStackTrace(p); 
        p.flush(); 
        return b.toString(); 
    }
    public static byte[] getPhotoFromNasDir(String apntmtId, String regSysId)
            throws Exception
    {
        byte[] photo = null;
        // Two keys are involved: the database appointment's candidate id decrypts appointment.bin,
        // and the candidate id stored in that file decrypts candphoto.dat. Returns null when the
        // photo file is missing or empty.
        File resultFileDir = getResultFileDir(apntmtId, regSysId);

        File photoFile = new File(resultFileDir.getAbsolutePath()
                + File.separator + "candphoto.dat");

        if (photoFile.exists() && photoFile.length() > 0)
        {
            byte[] encryptedPhoto = FileUtil.readAll(photoFile);
            
            TestAppointmentData appDataFromDb = getResult1AccessTestSession()
                    .getAppointmentData(apntmtId, regSysId, false);
            SecretKey secretKeyFromDb = generateSecretKey(appDataFromDb
                    .getCandidateId());
            
            TestAppointmentData appData = (TestAppointmentData) readEncryptedFile(
                    resultFileDir.getAbsolutePath(), "appointment.bin",
                    secretKeyFromDb);
            
            photo = EncryptionHelper.decrypt(encryptedPhoto, generateSecretKey(appData
                    .getCandidateId()));
        }
        
        return photo;
    }
    public static CompleteRegistrationData getCompleteRegDataFromNasDir(
            String apptId, String regSysId) throws Exception
    {
        File file = new File(getResultFileDir(apptId, regSysId),
                "CompleteRegData.xml");
        // Here the key is derived from the appointment id, not from a candidate id.
        SecretKey secretKey = ServerUtility.generateSecretKey(apptId);
        return (CompleteRegistrationData) readXMLFile(file, secretKey);

    }
    private static File getResultFileDir(String apntmtId, String regSysId)
            throws RegistrationException
    {
        String resultSubDir = Result1AccessFactory
                .getResult1AccessRegistration().getResultSubDir(apntmtId,
                        regSysId);
        String mediaServerDataDir = ServerProperties.getMediaDirectory();
        // Results live under <media dir>/../localserver/<version>/<sub dir>, where the version is
        // the ibt.version.number property without its first character; for example V12 gives 12.
        String nasRoot = mediaServerDataDir + File.separator + ".." + File.separator + "localserver" + File.separator;
        String appVersionNum = System.getProperty("ibt.version.number")
                .substring(1);
        String resultsPath = nasRoot + appVersionNum + File.separator
                + resultSubDir;

        return new File(resultsPath);
    }
    
    public static String removeFromLog(String logMsg, String pattern){
        
        
        StringBuffer logSb=null;
        String retVal=null;
        if(logMsg!=null)
        {
          logSb = new StringBuffer(logMsg);
          
          // Each pass deletes from the character before the pattern through the next newline,
          // removing the matching line together with the separator before it. Example: a, newline,
          // -ERR, newline, b with pattern ERR leaves a, newline, b. The pattern must not start the
          // text and must be followed by a newline, or replace throws.
          while(logSb.toString().contains(pattern))
          {
           
            logSb.replace(logSb.indexOf(pattern)-1, logSb.indexOf("\n",logSb.indexOf(pattern))+1, "");
          }
          
          retVal = logSb.toString();
        }
        else
        {
         Log.info("*The Log message is null*");
        }
        
        return retVal;
        
        
        
      }
    public static CandidateManagerProcess getCandidateManagerProcessInReview(String candidateId,String regSysId){
        
     
            // Records of type 1 are read and only the last one is deserialized; a positive
            // compressed size means it is inflated first. Null when there are no records.
            TestSessionData[] data = getResult1AccessTestSession().getSessionRecordDataByType(candidateId,regSysId,
                    1);
            if (data == null || data.length == 0)
            {
                Log.info("Initial CandidateManagerProcess does not exists [{}, {}]",candidateId,regSysId);
                return null;
            }

            // the last record holds the CandidateManagerProcess
            int size = data.length;
            TestSessionData dataobj = data[size - 1];

            if (dataobj.getCompressedSize() > 0)
                return (CandidateManagerProcess) ServerUtility
                        .convertByteToObject(ServerUtility
                                .uncompressData(dataobj.getDeltaData(),
                                        dataobj.getUncompressedSize()));
            else
                return (CandidateManagerProcess) ServerUtility
                        .convertByteToObject(dataobj.getDeltaData());
   
        
    }
    
    public static boolean isToolbarExist(ClientInstruction clientInstruction, ToolbarButton button) {
        
        // Only UI instructions with UI data are checked, and buttons are compared by ID with
        // equals.
        if (clientInstruction instanceof UIInstruction && (((UIInstruction) clientInstruction).getUIData() != null)){
            for(ButtonAttributes bButton :(((UIInstruction) clientInstruction).getUIData().getToolbarButtons())){
                 if(bButton.getToolbarButtonID().equals(button))
                 return true;
            }            
        }
      
        return false;
    }

   /**
    * Lists the threads of the parent thread group with the top frame of each live thread.
    * 
    * @return One line per thread, or the exception text if listing failed
    */
   public static List<String> threadDump()
   {
      List<String> log = new ArrayList<String>();
      try
      {
         // Room for 10,000 threads; Thread enumeration drops any beyond the array's length.
         Thread[] allThreads = new Thread[10000];
         ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();
         int activeCount = root.enumerate(allThreads, true);
         while (root.getParent() != null)
         {
            root = root.getParent();
         }
         for (int i = 0; i < activeCount; i++)
         {
            String stack = "";
            // Dead threads are listed without a frame.
            if (allThreads[i].isAlive())
            {
               StackTraceElement[] stackTrace = allThreads[i].getStackTrace();
               if (stackTrace.length > 0)
               {
                  stack = stackTrace[0].getClassName() + "." + stackTrace[0].getMethodName();
               }
            }
            log.add(allThreads[i].toString() + ":" + stack);
         }
      }
      catch (Exception e)
      {
         log.add("Exception: " + e);
         try
         {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(buffer));
            buffer.close();
            log.add(new String(buffer.toByteArray()));
         }
         catch (Exception ex)
         {
            log.add("ByteArrayOutputStream Exception: " + ex);
         }
      }
      return log;
   }

   public static Throwable getRootCause(Throwable error)
   {
      Throwable rootCause = error;
      // Follows getCause to the innermost throwable; a throwable without a cause is returned
      // itself.
      while (rootCause.getCause() != null)
      {
         rootCause = rootCause.getCause();
      }
      return rootCause;
   }

   /**
    * Get list of outdated ScoreConfig version object identification
    * 
    * @param adminStart The admin start time
    * @param scoreConfigList List of ScoreConfigData object found from datastore
    * @param log The displayed log(s) about this list of ScoreConfig object
    * @return List of outdated ScoreConfig version IDs
    */
   public static List<String> getOutdatedScoreConfigObject(long adminStart,
            List<ScoreConfigData> scoreConfigList, String log)
   {

      Log.info(log);

      long currentTime = System.currentTimeMillis();
      long resultPendingTime = ServerProperties.getResultPendingTime();

      // Sorts oldest first in place, so the caller's list is reordered.
      Collections.sort(scoreConfigList, new Comparator<ScoreConfigData>()
      {
         @Override
         public int compare(ScoreConfigData o1, ScoreConfigData o2)
         {
            return o1.getCreateTimestamp().compareTo(o2.getCreateTimestamp());
         }
      });

      int latestVersionBeforeAdmin = 0;

      long scTimeToCurrentTime = currentTime;

      int index1 = -1, index2 = -1;

      // resultPendingTime is in milliseconds; dividing by 86,400,000 logs it in days.
      Log.info("SCORE CONFIG: adminStart = {}, resultPendingTime = {} days", new Timestamp(adminStart),
               resultPendingTime / 8.64E07);

      // index1 is the config with the highest version created at or before adminStart; index2 is
      // the youngest config that is at least resultPendingTime old. Example: configs 10, 5 and 1
      // day old with versions 1, 2, 3, a 3-day pending time and adminStart now give index1 = 2 and
      // index2 = 1.
      for (int i = 0; i < scoreConfigList.size(); i++)
      {
         ScoreConfigData sc = scoreConfigList.get(i);
         Log.info("\t{} - {}, {}", i, sc.getScoringVersion(), sc.getCreateTimestamp());
         int v = sc.getScoringVersionNum();
         if (sc.getCreateTimestamp().getTime() <= adminStart && v > latestVersionBeforeAdmin)
         {
            latestVersionBeforeAdmin = v;
            index1 = i;
         }
         if (currentTime - sc.getCreateTimestamp().getTime() >= resultPendingTime &&
                  (currentTime - sc.getCreateTimestamp().getTime() < scTimeToCurrentTime))
         {
            scTimeToCurrentTime = currentTime - sc.getCreateTimestamp().getTime();
            index2 = i;
         }
      }

      Log.info("SCORE CONFIG: index of latest version before admin = {}, ",
               index1);
      Log.info("SCORE CONFIG: index of last occurrence where currentTime - " +
               "SC >= resultPendingTime = {}", index2);

      List<String> removeList = new ArrayList<String>();
      // Everything before the later of the two indexes is outdated; in the example indexes 0 and 1
      // are returned. With neither found, max(-1, -1) keeps the loop from running.
      for (int i = 0; i < Math.max(index1, index2); i++)
      {
         ScoreConfigData sc = scoreConfigList.get(i);
         removeList.add(sc.getScoringVersion());
      }
      return removeList;
   }

   public static Map<Long, List<AdminData>> makeAdminMap(List<AdminData> adminList)
   {
      // Admins with a non-zero end date are grouped by that end date; each group gets one shared
      // adjusted end date and is then keyed by it.
      Map<Long, List<AdminData>> adminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (AdminData adminData : adminList)
      {
         if (adminData.getAdminEndDate() != 0)
         {
            List<AdminData> list = adminEndDateMap.get(adminData.getAdminEndDate());
            if (list == null)
            {
               list = new ArrayList<AdminData>();
               adminEndDateMap.put(adminData.getAdminEndDate(), list);
            }
            list.add(adminData);
         }
      }

      for (List<AdminData> list : adminEndDateMap.values())
      {
         Collections.sort(list, new Comparator<AdminData>()
         {
            @Override
            public int compare(AdminData admin1, AdminData admin2)
            {
               return Long.valueOf(admin1.getAdjAdminEndDate()).compareTo(
                        Long.valueOf(admin2.getAdjAdminEndDate()));
            }
         });

         // A group takes its latest adjusted end date, unless its earliest-adjusted member has
         // really been adjusted (end differs from adjusted end), in which case that earlier date
         // is used.
         long adjDate = list.get(list.size() - 1).getAdjAdminEndDate();
         if (list.get(0).getAdminEndDate() != list.get(0).getAdjAdminEndDate())
         {
            adjDate = list.get(0).getAdjAdminEndDate();
         }
         for (AdminData adminData : list)
         {
            // Every member gets the chosen date, along with the configured days to expire after
            // the admin.
            adminData.setAdjAdminEndDate(adjDate,
                     ServerProperties.getDaysToExpirePostAdmin());
         }
      }

      Map<Long, List<AdminData>> adjAdminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (List<AdminData> list : adminEndDateMap.values())
      {
         adjAdminEndDateMap.put(list.get(0).getAdjAdminEndDate(), list);
      }

      for (AdminData adminData : adminList)
      {
         // Admins without an end date stand alone, keyed by their own adjusted end date, and
         // replace any group already under the same key.
         if (adminData.getAdminEndDate() == 0)
         {
            List<AdminData> list = new ArrayList<AdminData>();
            list.add(adminData);
            adjAdminEndDateMap.put(adminData.getAdjAdminEndDate(), list);
         }
      }
      return adjAdminEndDateMap;
   }

   public static List<AdminData> consolidateAdminData(
            PackageAdminData pkgData, List<String> testSetList, List<AdminData> adminList,
            int checkScoreConfig, boolean isUpdate)
   {

      // Groups admins by end date and aligns each group to its first member not flagged as update.
      // It drops groups without one that ended before the package load date, then picks one admin
      // per group and returns the picks that still need loading.
      Map<Long, List<AdminData>> adminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (AdminData adminData : adminList)
      {
         if (adminData.getAdminEndDate() != 0)
         {
            List<AdminData> list = adminEndDateMap.get(adminData.getAdminEndDate());
            if (list == null)
            {
               list = new ArrayList<AdminData>();
               adminEndDateMap.put(adminData.getAdminEndDate(), list);
            }
            list.add(adminData);
         }
      }

      Log.info("consolidateAdminData(): adminEndDateMap = {}", adminEndDateMap.keySet());

      List<Long> removeList = new ArrayList<Long>();
      for (Long l : adminEndDateMap.keySet())
      {
         long endDate = l.longValue();
         long startDate = 0, adjStartDate = 0, adjEndDate = 0;
         List<AdminData> list = adminEndDateMap.get(endDate);
         for (AdminData adminData : list)
         {
            if (!adminData.isUpdate())
            {
               startDate = adminData.getAdminStartDate();
               adjStartDate = adminData.getAdjAdminStartDate();
               adjEndDate = adminData.getAdjAdminEndDate();
               break;
            }
         }

         // A group whose non-update member has an adjusted end is aligned to that member's start
         // and adjusted dates; without one, the group is kept only if its end date is not before
         // the package load date.
         if (adjEndDate != 0)
         {
            for (AdminData adminData : list)
            {
               adminData.setAdminStartDate(startDate);
               adminData.setAdjAdminStartDate(adjStartDate, ServerProperties.getDaysToLoadPreAdmin());
               adminData.setAdjAdminEndDate(adjEndDate, ServerProperties.getDaysToExpirePostAdmin());
            }
         }
         else
         {
            if (endDate < pkgData.getLoadDate())
            {
               removeList.add(endDate);
            }
         }
      }

      Log.info("consolidateAdminData(): removeList = {}", removeList);

      for (Long l : removeList)
      {
         long endDate = l.longValue();
         adminEndDateMap.remove(endDate);
      }

      Map<Long, List<AdminData>> adjAdminEndDateMap = new HashMap<Long, List<AdminData>>();
      for (List<AdminData> list : adminEndDateMap.values())
      {
         // Oldest created first, so the scans from the end below try the newest admin first.
         Collections.sort(list, new Comparator<AdminData>()
         {
            @Override
            public int compare(AdminData admin1, AdminData admin2)
            {
               return Long.valueOf(admin1.getCreateTime()).compareTo(
                        Long.valueOf(admin2.getCreateTime()));
            }
         });
         adjAdminEndDateMap.put(list.get(0).getAdjAdminEndDate(), list);
      }

      for (AdminData adminData : adminList)
      {
         if (adminData.getAdminEndDate() == 0)
         {
            List<AdminData> list = new ArrayList<AdminData>();
            list.add(adminData);
            adjAdminEndDateMap.put(adminData.getAdjAdminEndDate(), list);
         }
      }

      Map<String, AdminData> adminMap = new HashMap<String, AdminData>();
      for (AdminData adminData : pkgData.getAdminList())
      {
         adminMap.put(adminData.getAdminCode(), adminData);
      }

      Log.info("consolidateAdminData(): adminMap = {}", adminMap.keySet());

      List<AdminData> resultList = new ArrayList<AdminData>();
      long currTime = System.currentTimeMillis();
      Map<String, AdminData> loadedAdminMap = pkgData.getLoadedAdminMap();
      
      for (List<AdminData> list : adjAdminEndDateMap.values())
      {
         //get last matched score config. for admin
         AdminData lastAdmin = null;
         // For eSKM packages with checking on, the newest admin that has expired or has score
         // config available is picked; if none qualifies, lastAdmin stays null and the group adds
         // nothing. Otherwise the newest admin is picked outright.
         if (checkScoreConfig >= 1 &&
            pkgData.getScoreModule().equals("eSKM"))
         {
            for (int i = list.size() - 1; i >= 0; i--)
            {
               lastAdmin = list.get(i);
               
               Log.info("consolidateAdminData(): admin = {}, admin exp = {}, current = {}",
                 lastAdmin.getAdminCode(), lastAdmin.getAdminExpDate(), currTime);
               
               //an expired admin is taken without checking its score config
               if (lastAdmin.getAdminExpDate() < currTime)
               {
                 break;
               }
               
               if (isScoreConfigAvailable(pkgData, testSetList, lastAdmin, checkScoreConfig))
               {
                  break;
               }
               else
               {
                  //other admin will be used for score config
                  lastAdmin = null;
               }
            }
         }
         else
         {
            lastAdmin = list.get(list.size() - 1);
         }

         
         boolean isLastAdminLoaded = false;
         boolean isTestConfigLoaded = false;
         if (lastAdmin != null)
         {
            // isTestConfigLoaded needs a test config time for the admin in every listed test set;
            // an empty test set list leaves it true.
            isLastAdminLoaded = loadedAdminMap.get(lastAdmin.getAdminCode()) != null;
            isTestConfigLoaded = true;
            for (String testSetId : testSetList)
            {
               TestSetAdminData testSetAdminData = pkgData.getTestSetAdminData(testSetId);
               isTestConfigLoaded =
                  isTestConfigLoaded
                     && testSetAdminData.getTestConfigUpdateTime(lastAdmin.getAdminCode()) != 0L;
            }
         }

         Log.info("consolidateAdminData(): lastAdmin = {}",
                  lastAdmin == null ? "null" : lastAdmin.getAdminCode());

         if (lastAdmin != null)
         {
            Log.info(
               "consolidateAdminData(): isUpdate = {}, isActive = {}, pkgStructure = {}, "
                  + "isLastAdminLoaded = {}, isTestConfigLoaded = {}, lastAdmin.isUpdate() = {}",
               isUpdate,
               adminMap.get(lastAdmin.getAdminCode()) == null ? "null"
                        : adminMap.get(lastAdmin.getAdminCode()).isActive(),
               pkgData.getPkgStructure(), isLastAdminLoaded, isTestConfigLoaded,
               lastAdmin.isUpdate());
         }

         // The admin is returned when this is not an update, when the package has no admins or
         // does not know this one, or when the known admin is active and either an MST package has
         // not loaded it or, for an admin not flagged as update, test config is missing.
         if (lastAdmin != null
            && (isUpdate == false
                  || adminMap.size() == 0
                  || adminMap.get(lastAdmin.getAdminCode()) == null
                  || (adminMap.get(lastAdmin.getAdminCode()).isActive() == true
                        && ((pkgData.getPkgStructure().equals("MST")
                           && isLastAdminLoaded == false)
                           || (adminMap.get(lastAdmin.getAdminCode()).isActive() == true
                                 && isTestConfigLoaded == false
                                 && !lastAdmin.isUpdate())))))
         {
            resultList.add(lastAdmin);
         }
      }
      return resultList;
   }

   public static List<AdminData> consolidateAdminDataMST(PackageAdminData pkgAdminData,
            List<AdminData> adminList, int checkScoreConfig)
   {
      // An empty list is returned as it is.
      if (adminList.isEmpty())
      {
         Log.info("consolidateAdminDataMST(): admin is empty, pkgId = {}, adminList = {}",
                  pkgAdminData.getPkgId(), adminList);
         return adminList;
      }

      List<String> invalidAdminList = new ArrayList<String>();

      List<String> testSetList = pkgAdminData.getTestSetIdList(false);

      for (AdminData adminData : adminList)
      {
         Set<String> tssSet = new HashSet<String>(adminData.getTestSetIdList());

         // An admin that covers a different number of test sets than the package counts as
         // invalid; each missing test set is logged and recorded on the package as an ACD is
         // missing message.
         if (tssSet.size() != testSetList.size())
         {
            invalidAdminList.add(adminData.getAdminCode());
            for (String testSetId : testSetList)
            {
               if (!tssSet.contains(testSetId))
               {
                  Log.info("consolidateAdminDataMST(): ACD is missing for testSetId  = {}, adminCode = {}",
                           testSetId, adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD is missing; testSetId  = " + testSetId + ", adminCode = "
                           + adminData.getAdminCode());
               }
            }
         }
      }

      List<AdminData> adminValidList = new ArrayList<AdminData>();
      long currTime = System.currentTimeMillis();
      // When any admin is invalid, the admins with other codes are collected once per invalid
      // code, and repeats collapse in the code-keyed map below. With eSKM checking on, an admin is
      // kept if it has expired or has score config available.
      if (invalidAdminList.size() > 0)
      {
         for (String adminCode : invalidAdminList)
         {
            for (AdminData adminData : adminList)
            {
               if (!adminData.getAdminCode().equals(adminCode))
               {
                  if(checkScoreConfig >= 1 &&
                              pkgAdminData.getScoreModule().equals("eSKM"))
                  {

                     Log.info("consolidateAdminDataMST(): admin = {}, admin exp = {}, current = {}",
                              adminData.getAdminCode(), adminData.getAdminExpDate(), currTime);

                     if((adminData.getAdminExpDate() >= currTime &&
                                 isScoreConfigAvailable(pkgAdminData, testSetList, adminData, checkScoreConfig)) || adminData.getAdminExpDate() < currTime)
                     {
                        adminValidList.add(adminData);
                     }
                  }
                  else
                  {
                     adminValidList.add(adminData);
                  }
               }
            }
         }
      }
      else
      {
         for (AdminData adminData : adminList)
         {
            if(checkScoreConfig >= 1 &&
                    pkgAdminData.getScoreModule().equals("eSKM"))
            {
               Log.info("consolidateAdminDataMST(): admin = {}, admin exp = {}, current = {}",
                       adminData.getAdminCode(), adminData.getAdminExpDate(), currTime);

               if((adminData.getAdminExpDate() >= currTime &&
                       isScoreConfigAvailable(pkgAdminData, testSetList, adminData, checkScoreConfig)) || adminData.getAdminExpDate() < currTime)
               {
                  adminValidList.add(adminData);
               }
            }
            else
            {
               adminValidList.add(adminData);
            }
         }
      }

      Map<String, AdminData> adminMap = new HashMap<String, AdminData>();
      for (AdminData adminData : adminValidList)
      {
         if (adminData.getAdminStartDate() != 0 && adminData.getAdminEndDate() != 0)
         {
            // Both windows are compared as lengths in milliseconds. An extended admin must be at
            // least as long as its unadjusted window and longer by whole days; any other admin
            // must be exactly as long. Example: 10 days unadjusted and 12 extended passes, while
            // 12.5 leaves a half-day remainder and drops the admin.
            long diffTimes = adminData.getAdjAdminEndDate() - adminData.getAdjAdminStartDate();
            long origDiffTimes = adminData.getAdminEndDate() - adminData.getAdminStartDate();

            if (adminData.isAdminExtended())
            {
               if (diffTimes < origDiffTimes)
               {
                  Log.info("ACD extension is failed for testSetId = {}, adminCode = {}"
                           + " - extended period is less original ACD period:", adminData.getTestSetIdList(),
                           adminData.getAdminCode());
                  Log.info("ACD admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdminEndDate()),
                           origDiffTimes);
                  Log.info("Extend admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminEndDate()),
                           diffTimes);
                  Log.info("The admin {} is removed from the admin list", adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD extension is failed; testSetId = " +
                           adminData.getTestSetIdList() + ", adminCode = " + adminData.getAdminCode());
                  continue;
               }
               long remainder = (diffTimes - origDiffTimes)
                  % MSTUtilities.ONE_DAY_MILLISECOND;

               if (remainder != 0L)
               {
                  Log.info("ACD extension is failed for testSetId = {}, adminCode = {}"
                           + " - extended time must be multiple of days:", adminData.getTestSetIdList(),
                           adminData.getAdminCode());
                  Log.info("ACD admin start = {}, admin end = {}, remainder = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdminEndDate()),
                           remainder);
                  Log.info("Extend admin start = {}, admin end = {}, remainder = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminEndDate()),
                           remainder);
                  Log.info("The admin {} is removed from the admin list", adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD extension is failed; testSetId = " +
                           adminData.getTestSetIdList() + ", adminCode = " + adminData.getAdminCode());
                  continue;
               }
            }
            else
            {
               if (diffTimes != origDiffTimes)
               {
                  Log.info("ACD adjustment is failed for testSetId = {}, adminCode = {}:",
                           adminData.getTestSetIdList(), adminData.getAdminCode());
                  Log.info("ACD adjustment is failed for admin = {}:", adminData.getAdminCode());
                  Log.info("  ACD admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdminEndDate()),
                           origDiffTimes);
                  Log.info("  Adjusted admin start = {}, admin end = {}, diff = {}",
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminStartDate()),
                           MSTUtilities.formatTimestamp(adminData.getAdjAdminEndDate()),
                           diffTimes);
                  Log.info("  Adjusted - ACD = {}", diffTimes - origDiffTimes);
                  Log.info("The admin {} is removed from the admin list", adminData.getAdminCode());
                  pkgAdminData.addMessage("ACD adjustment is failed; testSetId = " +
                           adminData.getTestSetIdList() + ", adminCode = " + adminData.getAdminCode());
                  continue;
               }
            }
         }
         else
         {
            // An admin without a start or end date is kept without checking.
            Log.info("Unable to verify the ACD adjustment or extension since "
                     + "the admin start or end is not specified");
         }
         adminMap.put(adminData.getAdminCode(), adminData);
      }
      // Later admins with the same code replace earlier ones, and the order follows the map, not
      // the input.
      return new ArrayList<AdminData>(adminMap.values());
   }

   
   /**
    * Send E-Mail Alert
    * 
    * @param url The URL where this error occurs
    * @param pkgId Package ID
    * @param programCode Program Code
    * @param testCode Test Code
    * @param adminCode Admin Code
    * @param formatVersion the eSKM jar package version
    * @param e Exception object
    */
   public static void sendEmailAlertScoreConfig(String url, String pkgId, String programCode, String testCode, String adminCode, int formatVersion,
            Exception e)
   {
      // No alert is sent when the cache option is LOCAL.
      if (ServerProperties.getCacheOption().equals("LOCAL"))
         return;

      String exceptionText = StringHelper.getStackTrace(e);
      Throwable causeException = e;
      int level = 0;
      // Appends the stack traces of up to ten nested causes; the getCause comparison stops at a
      // throwable that names itself as its cause.
      while (causeException != null && causeException != causeException.getCause() && level < 10)
      {
         causeException = causeException.getCause();
         if (causeException != null)
            exceptionText += "\n" + StringHelper.getStackTrace(causeException);
         ++level;
      }

      // Create E-Mail
      EmailAlertData emailData = new EmailAlertData();
      emailData.setToMailAddress(ServerProperties.getESKMExceptionEmailList());
      emailData.setFromMailAddress(ServerProperties.getEmailSender());
      emailData.setSubject("eSKM ScoreConfig Retrieving Exception on " + ServerProperties.getServerId() + " - " + pkgId + ", " + adminCode);
      String text = "URL = " + url + "\nPackage Id = " + pkgId + "\nProgram Code = " + programCode + "\nTest Code = " + testCode
               + "\nAdmin Code = " + adminCode + "\neSKM jar Format Version = " + formatVersion + "\n\n" + exceptionText;
      emailData.setEmailText(text);
      emailData.setHost(ServerProperties.getEmailHost());
      sendEmailAlert(emailData);
   }

   /**
    * Send E-Mail Alert
    * 
    * @param pkgId Package ID
    * @param programCode Program Code
    * @param testCode Test Code
    * @param adminCode Admin Code
    * @param version Score Version
    * @param msg Exception Message
    * @param e Exception Object
    */
   public static void sendEmailAlertScoreConfig(String pkgId, String programCode, String testCode, String adminCode, String version, String msg,
            Exception e)
   {
      if (ServerProperties.getCacheOption().equals("LOCAL"))
         return;

      // A null exception is allowed and leaves the trace text empty.
      String exceptionText = "";
      if (e != null)
      {
         exceptionText = StringHelper.getStackTrace(e);
         Throwable causeException = e;
         int level = 0;
         while (causeException != null && causeException != causeException.getCause() && level < 10)
         {
            causeException = causeException.getCause();
            if (causeException != null)
               exceptionText += "\n" + StringHelper.getStackTrace(causeException);
            ++level;
         }
      }

      // Create E-Mail
      EmailAlertData emailData = new EmailAlertData();
      emailData.setToMailAddress(ServerProperties.getESKMExceptionEmailList());
      emailData.setFromMailAddress(ServerProperties.getEmailSender());
      emailData.setSubject("eSKM ScoreConfig Posting Exception - " + pkgId + ", " + adminCode);
      String text = "Package Id = " + pkgId + "\nProgram Code = " + programCode + "\nTest Code = " + testCode + "\nAdmin Code = " + adminCode
               + "\nScoreConfig Version = " + version + "\nScoreConfig Version = " + msg + "\n\n" + exceptionText;
      emailData.setEmailText(text);
      emailData.setHost(ServerProperties.getEmailHost());
      sendEmailAlert(emailData);
   }

	public static void sendEmailAlertForScoreMismatch(String candidateId, String RegSysId, String pkgId,
			String tssId, String programCode, String testCode, String adminCode, String msg, Set<String> cpList) {
		EmailAlertData emailData = new EmailAlertData();
		// Recipients depend on the program code, and an empty list sends nothing.
		List<String> emailList = ServerProperties.getScoreMismatchEmailList(programCode);
		if (emailList.isEmpty()) {
			Log.info("sendEmailAlertForScoreMismatch(): email list is empty!");
			return;
		}
		String[] emails = new String[emailList.size()];
		emailList.toArray(emails);

		emailData.setToMailAddress(emails);
		emailData.setFromMailAddress(ServerProperties.getEmailSender());
		emailData.setSubject("Score mismatch for " + candidateId + "-" + RegSysId);

		String text = "Score mismatch is detected for " + candidateId + "-" + RegSysId + ":" + "\nPackage Id = "
				+ pkgId + "\nTSS Id = " + tssId + "\nProgram Code = " + programCode + "\nTest Code = " + testCode
				+ "\nAdmin Code = " + adminCode + "\n\n" + msg;

		// Names the clients for which a log upload request was placed.
		if (!cpList.isEmpty()) {
			text += "\n\nThe request to download the oasys and CP logs is placed for " + cpList;
		}

		emailData.setEmailText(text);
		emailData.setHost(ServerProperties.getEmailHost());

		// Serverless containers send through SES, others through ServerUtilityCSC.
		if (!ServerProperties.isServerlessContainer())
			ServerUtility.sendEmailAlert(emailData);
		else
			ServerUtility.sendEmailAlertFromLambda(emailData);
	}

	// check local eSKM cache
	public static boolean isScoreConfigAvailable(PackageAdminData pkgAdminData, List<String> testSetList, AdminData adminData,
			int checkScoreConfig) {
		// For each test set the admin counts when its score config is in the local eSKM cache;
		// otherwise the database is asked, and eSKM is called when flag is 2 or the database has
		// none. It returns false only when eSKM returns nothing and the database has none, or when
		// the call fails.
		String pkgId = pkgAdminData.getPkgId();
		String adminCode = adminData.getAdminCode();
		long pkgPollingInterval = ServerProperties.getPackagePollingInterval();
		long currTime = System.currentTimeMillis();
		// flag becomes 2, which forces an eSKM call, when the admin's load date passed within one
		// package polling interval; otherwise it is the caller's checkScoreConfig.
		boolean isAdminLoadFirstTime = (currTime >= adminData.getAdminLoadDate()
				&& currTime - adminData.getAdminLoadDate() <= pkgPollingInterval);

		int flag = isAdminLoadFirstTime ? 2 : checkScoreConfig;
		Log.info(
				"isScoreConfigAvailable(): package = {}, admin = {}, "
						+ "isAdminLoadFirstTime = {}",
				pkgId, adminCode, isAdminLoadFirstTime);
		for (String testSetId : testSetList) {
			TestSetAdminData tssAdminData = pkgAdminData.getTestSetAdminData(testSetId);
			long tcTime = tssAdminData.getTestConfigUpdateTime(adminCode);
			// A test config updated within one polling interval also forces the call, unless the
			// admin is flagged as update; once set, the forced flag stays for the remaining test
			// sets.
			if (tcTime > 0 && !adminData.isUpdate()) {
				boolean isTCLoadFirstTime = currTime - tcTime <= pkgPollingInterval;
				flag = isTCLoadFirstTime ? 2 : flag;
				Log.info(
						"isScoreConfigAvailable(): testSetId = {}, admin = "
								+ "{}, isTCLoadFirstTime = {}",
						testSetId, adminCode, isTCLoadFirstTime);
			} else {
				Log.info(
						"isScoreConfigAvailable(): testSetId = {}, admin = "
								+ "{}, tcTime = {}, isUpdate = {}",
						testSetId, adminCode, tcTime, adminData.isUpdate());
			}

			ESKMCache eSKMCache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
			if (eSKMCache != null && eSKMCache.getScoreConfigMap().get(adminCode) != null) {
				// in cache
				Log.info("eSKM: ScoreConfig is loaded, package = {}, admin = {}", pkgId, adminCode);
			} else {
				// need to check DB and load
				boolean isScoreExist = getResult1AccessUtilities().isScoreConfigExist(pkgId, testSetId, adminCode,
						null);
				if (flag == 2 || !isScoreExist) {
					String url = ServerProperties.geteSKMWebServiceURL();
					try {
						// Composite packages use the test set id as the eSKM package id, and the
						// test code is characters 3 to 5 of that id.
						String eSKMPkgId = pkgAdminData.isCompositePackage() ? testSetId : pkgId;
						String testCode = eSKMPkgId.substring(3, 6);
						Log.info(
								"eSKM: loading ScoreConfig from URL = {}, "
										+ "package = {}, admin = {}",
								url, eSKMPkgId, adminCode);
						Log.info("eSKM: loading ScoreConfig : Generating IDAAS TOKEN");
						ScoreConfig scoreConfig = null;
						// With the flag set, a cached OAuth bearer token built from Secrets
						// Manager credentials is used; otherwise the LDAP user name and password
						// are sent.
						if (ServerProperties.isEskmScoreConfigFlag()) {
							String token = OAuthEnums.BEARER.getValue() + OauthServiceUtils.getInstance()
									.getCachedOAuthTokenByUrl(
											OAuthEnums.UNIFY_EXTERNAL_OAUTH_CACHE_ESKM.getValue(),
											ServerProperties.getOauthTokenURL(), ConfigParamCache.getInstance()
													.getAwsSecretsManagerParamValue(
															OAuthEnums.UNIFY_EXTERNAL_CLIENT_ID_ESKM.getValue()),
										ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(
												OAuthEnums.UNIFY_EXTERNAL_CLIENT_SECRET_ESKM.getValue()),
										ServerProperties.getEskmScoreConfigAudience());
								scoreConfig = ScoreConfigDataService.getScoreConfig(url,
										pkgAdminData.getProgramSystemCode(), testCode, adminCode, eSKMPkgId,
										token);
							} else {

							scoreConfig = ScoreConfigDataService.getScoreConfig(url,
									pkgAdminData.getProgramSystemCode(), testCode, adminData.getAdminCode(), eSKMPkgId,
									ServerProperties.getiBTLDAPUserNameForESKM(),
									ServerProperties.getiBTLDAPPasswordForESKM());

						}

						// Getting nothing from eSKM is accepted when the database already has a
						// config. Likewise, an incompatible format is only logged in that case,
						// but throws into the catch when the database has none.
						if (scoreConfig != null || isScoreExist) {
							// nothing from eSKM, the ScoreConfig already in the DB is kept
							if (scoreConfig == null) {
								// Moves on to the next test set and keeps the config already in
								// the database.
								continue;
							}
							if (!isFormatVersionCompatible(scoreConfig.getTestInfo().getFormatVersion())) {
								if (isScoreExist) {
									Log.info(
											"eSKM ScoreConfig format is not compatible: eSKM jar = {}, "
													+ "ScoreConfig = {}",
											getESKMJarFormatVersion(), scoreConfig.getTestInfo().getFormatVersion());
									continue;
								}
								throw new Exception("eSKM ScoreConfig is not compatible: eSKM jar = "
										+ getESKMJarFormatVersion() + ", ScoreConfig = "
										+ scoreConfig.getTestInfo().getFormatVersion());
							}

							ScoreConfigData scoreConfigData = new ScoreConfigData();
							scoreConfigData.setScoreConfig(scoreConfig);
							scoreConfigData.setCreateTimestamp(new Timestamp(System.currentTimeMillis()));
							scoreConfigData.setAdminCode(adminData.getAdminCode());
							scoreConfigData.setAdminStartDate(adminData.getAdjAdminStartDate());
							scoreConfigData.setAdminEndDate(adminData.getAdjAdminEndDate());
							scoreConfigData.setAdminLoadDate(adminData.getAdminLoadDate());
							scoreConfigData.setAdminExpDate(adminData.getAdminExpDate());
							scoreConfigData.setAdminCreateTime(adminData.getCreateTime());

							String scVersion = scoreConfigData.getScoringVersion();
							// A version already in the database is not inserted again.
							boolean isNewScoreExist = getResult1AccessUtilities().isScoreConfigExist(pkgId, testSetId,
									adminCode, scVersion);
							if (isNewScoreExist) {
								Log.info(
										"ScoreConfig [{}] exists in DB. Ignore the ScoreConfig from "
												+ "eSKM - {}",
										scVersion, scoreConfigData.getScoreConfigDataLog());
								continue;
							}

							getResult1AccessUtilities().insertScoreConfig(pkgId, testSetId, adminData.getAdminCode(),
									scVersion, scoreConfigData);
							Log.info("eSKM: ScoreConfig is inserted into " + "database. {}",
									scoreConfigData.getScoreConfigDataLog());
						} else {
							Log.info("eSKM: ScoreConfig = null");
							pkgAdminData
									.addMessage("eSKM ScoreConfig = null; testSetId = " + testSetId + ", adminCode = "
											+ adminCode);
							return false;
						}
					} catch (Exception e) {
						// Failures are mailed, recorded on the package and reported as
						// unavailable.
						Log.info("isScoreConfigAvailable(): eSKM ScoreConfig error, "
								+ "package = {}, TSS = {}, admin = {}," + " eSKM jar = {}", pkgId, testSetId,
								adminCode, getESKMJarFormatVersion(), e);
						ServerUtility.sendEmailAlertScoreConfig(url, pkgId, pkgAdminData.getProgramSystemCode(),
								pkgAdminData.getTestCode(), adminCode, getESKMJarFormatVersion(), e);
						pkgAdminData.addMessage("eSKM ScoreConfig error; testSetId = " + testSetId + ", adminCode = "
								+ adminCode + " eSKM jar = " + getESKMJarFormatVersion());
						return false;
					}
				} else {
					Log.info(
							"eSKM: no need to call eSKM for ScoreConfig, "
									+ "package = {}, admin = {}, isScoreExist = {}, " + "checkScoreConfig = {}",
							pkgId, adminCode, isScoreExist, checkScoreConfig);
				}
			}
		}
		Log.info("eSKM: ScoreConfig is valid, package = {}, TSS = {}, admin = {}", pkgId, testSetList, adminCode);

		return true;
	}

	public static String getFileNameWithVersion(String pkgId, String postFix) {
		// Example: package X at system version 7 with .prog gives X_7.prog.
		return pkgId + "_" + ServerUtility.getSystemVersionId() + postFix;
	}

	public static int getVersionFromFileName(String pkgIdwithVersion) {
		// Reads the number after the first underscore, up to the next underscore or dot. Example:
		// X_7.prog gives 7, and a name with no underscore gives 0; a non-numeric part throws
		// NumberFormatException.
		String nameWithoutExtension = pkgIdwithVersion.split("\\.")[0];
		String[] nameParts = nameWithoutExtension.split("_");
		if (nameParts.length == 1) {
			return 0;
		}
		return Integer.valueOf(nameParts[1]);
	}

	public static String getPkgNameWithoutVersion(String pkgIdwithVersion) {
		// Everything before the first underscore; for example X_7.prog gives X.
		return pkgIdwithVersion.split("_")[0];
	}

	// Class variables for Program Code
	public static Map<String, Program> getProgramCodeMap() {
		return ProgramDataProvider.getInstance().getData().getPROGRAM_CODE_MAP();
	}

	// Class variables for iBT Program Code
	public static Map<String, Program> getIbtProgramCodeMap() {
		return ProgramDataProvider.getInstance().getData().getIBT_PROGRAM_CODE_MAP();
	}

	// Map <SubProgram Code, SubProgram description>
	// Praxis - Just Add, if you need for other programs!!!
	public static Map<String, Map<String, String>> getIbtSubProgramCodeMap() {
		// The map is rebuilt on every call; only one program has sub-programs, each mapped to
		// itself.
		HashMap<String, String> ibtSubProgramCodeMap = new HashMap<String, String>();
		HashMap<String, Map<String, String>> pgmSubProgramCodeMap = new HashMap<String, Map<String, String>>();

		// Praxis
		ibtSubProgramCodeMap.put("SA", "SA");
		ibtSubProgramCodeMap.put("SB", "SB");
		pgmSubProgramCodeMap.put(Program.ProgramId.PRAXIS.getIbtProgramCode(), ibtSubProgramCodeMap);

		return pgmSubProgramCodeMap;
	}

	public static Map<String, String> getIbtSubProgramCodeMap(String pgmCode) {
		// Null for programs without an entry.
		return getIbtSubProgramCodeMap().get(pgmCode);
	}

	// Class variables for Register System Code
	public static Map<String, String> getRegSysCodeMap() {
		return ProgramDataProvider.getInstance().getData().getREGSYS_CODE_MAP();
	}

	public static Program getProgramFromId(Program.ProgramId programId) {
		return getIbtProgramCodeMap().get(programId.getIbtProgramCode());
	}

	public static synchronized void initializeGlobalServerData(GlobalServerDataSingleton gsd) {
		try {
			// The initializers run in this order and their results are appended to the shared
			// list; any Throwable stops the rest and is rethrown wrapped.
			gsd.getListServerData().add((new ProgramDataInitializer()).loadData());
			gsd.getListServerData().add((new StringMapDataInitializer()).loadData());
			gsd.getListServerData().add((new JarVersionDataInitializer()).loadData());
			gsd.getListServerData().add((new ADADataInitializer()).loadData());
		} catch (Throwable t) {
			throw new RuntimeException("Server data initialization error.  Error : ", t);

		}
	}

	public static void processTLC(RegData regData, ExtraRegData extraRegData, String oldPkgId) throws Exception {
		// Splits a TLC code at its first comma: the master id becomes the package code, and the
		// rest, trimmed, is added to the ATS extra parameters as TestCode,<ids joined by |>.
		// Example: M,A,B stores package M and adds TestCode,A|B, after a ; when parameters already
		// exist. The code must contain a comma.
		String masterId = oldPkgId.split(",")[0];
		String extraId = oldPkgId.substring(masterId.length() + 1).trim();
		oldPkgId = masterId;
		regData.setTestPackageCode(oldPkgId);

		if (!(extraRegData instanceof ATSExtraRegData)) {
			throw new Exception("TLC pkg format appears in non ATS RegData");
		}

		String oldExtraParameter = ((ATSExtraRegData) extraRegData).getExtraParameters();
		if (oldExtraParameter == null || oldExtraParameter.trim().equals("")) {
			oldExtraParameter = "";
		} else {
			oldExtraParameter += ";";
		}
		((ATSExtraRegData) extraRegData).setExtraParameters(oldExtraParameter + "TestCode," + extraId.replaceAll(",", "|"));
		// The changed registration is saved through the registration access.
		Result1AccessFactory.getResult1AccessRegistration().updateRegistration(regData, extraRegData);
	}

	public static String[] getPackageAndTestSetId(String id, String adminCode) {
		String pkgId = null;
		String tssId = null;
		// A test set id looks up its parent package for the admin. A package id takes its first
		// test set, from the loaded package if present and otherwise from the package reader;
		// tssId stays null when there is none.
		if (getCompType(id) == 101) {
			// tssId
			tssId = id;
			pkgId = getResult1AccessUtilities().getParentPkgId(tssId, adminCode);
		} else {
			// packageId
			pkgId = id;
			PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
			List<String> tssList = null;
			if (pkgAdminData != null) {
				tssList = pkgAdminData.getTestSetIdList(false);
			} else {
				tssList = getPackageReader().getTestSetIdList(pkgId, false);
			}
			if (tssList != null && tssList.size() > 0) {
				tssId = tssList.get(0);
			}
		}
		return new String[] { pkgId, tssId };
	}

	public static synchronized void sendSecurityAlertEmail(String subject, String message) {
		// Sent only when enabled and when at least one recipient is configured; the body is
		// prefixed with the server id.
		if (!ServerProperties.isSecurityEmailAlertEnabled())
			return;

		StringBuilder emailText = new StringBuilder(
				"From iBT Server:" + ServerProperties.getServerId()).append("\n\n");
		emailText.append(message);

		String[] toList = ServerProperties.getSecurityAlertEmailList();
		if (toList.length != 0) {
			EmailAlertData ead = new EmailAlertData();
			ead.setToMailAddress(toList);
			ead.setFromMailAddress(ServerProperties.getEmailSender());
			ead.setSubject(subject);
			ead.setEmailText(emailText.toString());
			ead.setHost(ServerProperties.getEmailHost());
			ServerUtility.sendEmailAlert(ead);
		}
	}

	public static Object readObjectFile(String dir, String fileName) {
		// Null when the file is missing or empty; otherwise the bytes are Java-deserialized.
		byte[] bytes = readByteFile(dir, fileName);
		if (bytes != null) {
			return convertByteToObject(bytes);
		}

		return null;
	}

	public static InputStream readS3ObjectByBucketAndKeyKey(String bucketName, String key) {
		// The returned stream is left open for the caller to close; null on failure.
		AmazonS3 s3Client = new AmazonS3Client();
		return readS3InputStream(bucketName, key, s3Client);
	}

	public static byte[] readByteFile(String dir, String fileName) {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			// Reads the file in one read call into an array sized to its length; an empty file
			// gives null, and I/O errors are rethrown as FileWriteException.
			byte[] data = new byte[(int) file.length()];
			int l = fileIn.read(data);
			if (l > 0) {
				return data;
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.error("readByteFile(): {}", file.getName(), e);
			throw new FileWriteException(e.getMessage(), e);
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException ioe) {
					Log.info("readByteFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static void writeByteFile(String dir, String fileName, byte[] data) {
		File directory = new File(dir);

		if (!directory.exists()) //dir does not exist
		{
			// Only container type 4 waits two seconds and tries to create the folder again; for
			// other types a missing folder fails at once.
			if (ServerProperties.getContainerType() == 4) {
				try {
					Log.info("Server not detecting results dir {}. Delaying and "
							+ "attempting to create dirs again", directory.getAbsolutePath());
					Thread.sleep(2000);
					if (!directory.mkdirs()) {
						Log.info("mkdirs() failed");
					}
				} catch (InterruptedException ie) {
					Log.error("{}", ie.toString());
				}
			}

			if (!directory.exists()) {
				Log.error("Failed to write candidate data to file: Unable to create dir {}",
						directory.getAbsolutePath());
				throw new FileWriteException("Failed to write candidate data to file: Unable to create dir "
						+ directory.getAbsolutePath());

			} else {
				Log.info("{} exists", directory.getAbsolutePath());
			}
		}

		File file = new File(directory, fileName);
		FileOutputStream fileOut = null;
		try {
			// Any existing file is overwritten.
			fileOut = new FileOutputStream(file);
			fileOut.write(data);
		} catch (Exception e) {
			Log.error("writeByteFile()", e);
			throw new FileWriteException(e.getMessage(), e);

		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ioe) {
					Log.error("writeByteFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static String readTextFile(String dir, String fileName) {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		RandomAccessFile textFile = null;
		try {
			textFile = new RandomAccessFile(file, "r");
			// Only the first line is returned; RandomAccessFile.readLine turns each byte into one
			// char, so only single-byte text reads back intact.
			return textFile.readLine();
		} catch (Exception e) {
			Log.error("readTextFile()", e);
			throw new FileWriteException(e.getMessage(), e);

		} finally {
			if (textFile != null) {
				try {
					textFile.close();
				} catch (IOException ioe) {
					Log.info("readTextFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static String readTextFile(String bucketName, String s3Location, String fileName) throws Exception {
		if (!s3Location.endsWith("/"))
			s3Location += "/";

		// The status object is stored serialized and may be a String or raw bytes, which are
		// decoded with the default charset; a key that cannot be read gives null.
		AmazonS3 s3Client = new AmazonS3Client();
		String key = s3Location + fileName;
		InputStream is = null;
		byte[] bytes = null;

		try {
			is = readS3InputStream(bucketName, key, s3Client);
			if (is == null)
				return null;

			bytes = IOUtils.toByteArray(is);
			if (bytes == null)
				return null;

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				// ignore
			}
		}

		Serializer serializer = new Serializer();
		Object obj = serializer.deserialize(bytes);
		if (obj instanceof String) {
			return (String) obj;
		}
		return new String((byte[]) obj);
	}

	public static void writeTextFile(String dir, String fileName, String data) {
		File file = new File(dir, fileName);
		// The old file is deleted so that a shorter value leaves no trailing bytes; writeBytes
		// keeps only the low byte of each char.
		if (file.exists()) {
			file.delete();
		}
		RandomAccessFile textFile = null;
		try {
			textFile = new RandomAccessFile(file, "rw");
			textFile.writeBytes(data);
		} catch (Exception e) {
			Log.error("writeTextFile()", e);
			throw new FileWriteException(e.getMessage(), e);

		} finally {
			if (textFile != null) {
				try {
					textFile.close();
				} catch (IOException ioe) {
					Log.error("writeTextFile(): Unable to close file - {}", file.getAbsolutePath(), ioe);
				}
			}
		}

	}

	public static Object readEncryptedFile(String dir, String fileName, SecretKey secretKey) {
		try {
			// The file must hold a serialized SealedObject; any failure, decryption included, is
			// rethrown as FileWriteException.
			SealedObject sealedObject = (SealedObject) readObjectFile(dir, fileName);
			return EncryptionHelper.decryptObject(sealedObject, secretKey);
		} catch (Exception e) {
			Log.error("readFile(): {}", fileName, e);
			throw new FileWriteException(e.getMessage(), e);
		}

	}

	public static List<String> getFileNameWithFilter(File dir, final String nameFilter) {
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Matches names that contain the filter anywhere, not only as a prefix; a folder
				// that cannot be listed gives an empty list.
				return name.indexOf(nameFilter) != -1;
			}
		};

		File[] fileList = dir.listFiles(filter);
		List<String> fileNameList = new ArrayList<String>();
		if (fileList != null) {
			for (File file : fileList) {
				fileNameList.add(file.getName());
			}
		}

		return fileNameList;
	}



	/**
	 * Read encrypted XML from server
	 */
	public static Object readXMLFile(File file, SecretKey secretKey) {
		try {
			// Null when the file is missing or empty; otherwise the content is decrypted, decoded
			// with the default charset and parsed with XStream.
			byte[] encXml = readByteFile(file.getParent(), file.getName());
			if (encXml == null)
				return null;
			byte[] byteXml = EncryptionHelper.decrypt(encXml, secretKey);
			String xml = new String(byteXml);
			// Rename the dashed element name before parsing
			xml = xml.replaceAll("RegData-ADAParameter",
					"RegData_-ADAParameter");
			// XStream writes nested class names with _- in place of $, so the rename lets the
			// nested ADAParameter class resolve.
			return fromXML(xml);
		} catch (Exception e) {
			Log.error("readXMLFile(): {}", file.getAbsolutePath(), e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}
	/**
	 * Read encrypted XML S3
	 */
	public static Object readXMLS3(String bucketName, String key,AmazonS3 s3Client, SecretKey secretKey)  {
		ObjectInputStream os=null;
		InputStream xmlIS =null;
        try {
        	int index = key.lastIndexOf("/");
    		// A copyinfo.txt beside the key marks a copied object stored as raw bytes; otherwise
    		// the object holds a serialized byte array.
    		String copyKey=key.substring(0, index+1) + "copyinfo.txt"; 
    		boolean isCopied=s3Client.doesObjectExist(bucketName, copyKey);
        	Log.info("readXMLS3(): isCopied = {}, key = {}",isCopied,copyKey);
            xmlIS=readS3InputStream(bucketName, key,s3Client);
            byte[] object=null;
            if(isCopied)
            	object=FileUtil.readAll(xmlIS);
            else{
            	os=new ObjectInputStream(xmlIS);
            	object=(byte[])os.readObject();
            }
            if (object != null && object.length > 0) {
    			byte[] byteXml = EncryptionHelper.decrypt(object, secretKey);
    			String xml = new String(byteXml);
    			// Rename the dashed element name before parsing
    			xml = xml.replaceAll("RegData-ADAParameter", "RegData_-ADAParameter");
    			return fromXML(xml);
    		} else
    			return null;
        } catch (Exception e) {
			Log.error("readXMLS3(): {}", key,e);
			throw new FileWriteException(e.getMessage(), e);
		}finally {
			  try {
					if (os != null) os.close();
				} catch (IOException e) {
				}
			  try {
				  if (xmlIS != null) xmlIS.close();
				} catch (IOException e) {
				}
		  }
    }
	
	/**
	 * Write encrypted XML to server
	 */
	public static void writeXMLFile(File file, Serializable data,
			SecretKey secretKey, boolean isOverride) {
		// An existing file is kept unless override is requested
		if (!isOverride && file.exists())
			return;

		try {
			// Up to ten write attempts; after each, up to ten reads compare the decrypted content
			// with what was written. The first match returns, and if none ever matches the method
			// returns without an error after all attempts.
			for (int i = 0; i < 10; ++i) {
				if (i > 0)
					Log.info(
							"writeXMLFile() : Could not write {}; attempt # = {}",
							file.getAbsolutePath(), i);
				String xml = toXML(data);
				byte[] encXml = EncryptionHelper.encrypt(xml.getBytes(),
						secretKey);
				writeByteFile(file.getParent(), file.getName(), encXml);

				// Read the file back and verify its content
				for (int j = 0; j < 10; ++j) {
					if (j > 0)
						Log.info(
								"writeFile() : could not read {}; attempt # {}",
								file.getAbsolutePath(), j);
					byte[] encXmlR = readByteFile(file.getParent(),
							file.getName());
					// A missing or empty file counts as a failed read and is retried at once, with
					// no pause.
					if (encXmlR == null)
						continue;
					byte[] byteXml = EncryptionHelper.decrypt(encXmlR,
							secretKey);
					String xmlR = new String(byteXml);
					if (xml.equals(xmlR)) {
						Log.info(
								"writeXMLFile(): successfully wrote {} in {} write attempts and {} read attempts",
								file.getAbsolutePath(), i + 1, j + 1);
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.error("writeXMLFile()", e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}

	/**
	 * Get directory where results should be written based on container type and
	 * if in standalone mode, the test instance id
	 */
	public static String getResultDirectory(String candidateId, String regSysId) {
		// Container type 1 uses the cloud or standalone result root plus <regSysId>-<candidateId>.
		// Type 2 returns the shared launch data root with a trailing separator and no candidate
		// folder, and types 3 and 4 use the candidate folder under that root. Folders are created
		// as needed, and other types give null.
		int containerType = ServerProperties.getContainerType();
		if (containerType == 1) {
			if (ServerProperties.getCacheOption().equals(
					"CLOUD")) {
				File dir = ServerProperties.getCloudResultDirectory();
				String resultDir = dir.getAbsolutePath() + File.separator
						+ regSysId + "-" + candidateId;
				File resultFile = new File(resultDir);
				if (!resultFile.exists())
					resultFile.mkdirs();
				return resultDir;
			} else {
				File dir = new File(
						ServerProperties.getStandaloneResultDirectory());
				String resultsDir = dir.getAbsolutePath() + File.separator
						+ regSysId + "-" + candidateId;
				File resultFile = new File(resultsDir);
				if (!resultFile.exists())
					resultFile.mkdirs();
				return resultsDir;
			}
		} else if (containerType == 2) {
			File dir = new File(
					ServerProperties.getTestLaunchDataRootDirectory());
			if (!dir.exists())
				dir.mkdirs();
			return dir.getAbsolutePath() + File.separator;
		} else if (containerType == 3
				|| containerType == 4) {
			File dir = new File(
					ServerProperties.getTestLaunchDataRootDirectory()
							+ File.separator + regSysId + "-" + candidateId);
			if (!dir.exists())
				dir.mkdirs();
			return ServerProperties.getTestLaunchDataRootDirectory()
					+ File.separator + regSysId + "-" + candidateId;
		}
		return null;
	}

	/**
	 * Get the instance directory based on container type
	 */
	public static String getResultDirectory(String candidateId,
			String regSysId, String version) {
		// Same as the two-argument form, with the cloud and standalone roots chosen for the given
		// version.
		int containerType = ServerProperties.getContainerType();
		if (containerType == 1) {
			if (ServerProperties.getCacheOption().equals(
					"CLOUD")) {
				File dir = ServerProperties.getCloudResultDirectory(version);
				String resultDir = dir.getAbsolutePath() + File.separator
						+ regSysId + "-" + candidateId;
				File resultFile = new File(resultDir);
				if (!resultFile.exists())
					resultFile.mkdirs();
				return resultDir;
			} else{
				File dir = new File(
						ServerProperties.getStandaloneResultDirectory(version));
				String resultsDir = dir.getAbsolutePath() + File.separator
						+ regSysId + "-" + candidateId;
				File resultFile = new File(resultsDir);
				if (!resultFile.exists())
					resultFile.mkdirs();
				return resultsDir;
			}
		} else if (containerType == 2) {
			File dir = new File(
					ServerProperties.getTestLaunchDataRootDirectory());
			if (!dir.exists())
				dir.mkdirs();
			return dir.getAbsolutePath() + File.separator;
		} else if (containerType == 3
				|| containerType == 4) {
			File dir = new File(
					ServerProperties.getTestLaunchDataRootDirectory()
							+ File.separator + regSysId + "-" + candidateId);
			if (!dir.exists())
				dir.mkdirs();
			return ServerProperties.getTestLaunchDataRootDirectory()
					+ File.separator + regSysId + "-" + candidateId;
		}
		return null;
	}

	/**
	 * Get instance data from all history_ seqNo files in a instance dir
	 */
	public static List<InstanceRecordData> getInstanceData(File dir,
			SecretKey secretKey) {
		try {
			// Records are ordered by the sequence number inside each record, not by file name; two
			// records with the same number keep the last one read. Any failure gives null.
			List<String> fileNameList = getFileNameWithFilter(dir, "history_");
			TreeMap<Integer, InstanceRecordData> sortedList = new TreeMap<Integer, InstanceRecordData>();
			for (String fileName : fileNameList) {
				InstanceRecordData instData = (InstanceRecordData) readEncryptedFile(
						dir.getAbsolutePath(), fileName, secretKey);
				sortedList.put(instData.getSeqenceNum(), instData);
			}
			ArrayList<InstanceRecordData> dataList = new ArrayList<InstanceRecordData>();
			dataList.addAll(sortedList.values());
			return dataList;
		} catch (Exception e) {
			Log.error("getInstanceDataTestUtility()", e);
			return null;
		}
	}

	/**
	 * Encrypt data to be delivered to the client
	 */
	public static ByteData encryptPackageData(Object object,
			String keyPassword, boolean isCompress, String log)
			throws Exception {
		// Key from the password, then SealedObject, Java serialization and optional deflate.
		// ByteData keeps the uncompressed size for decryptPackageData, and a compressed size of 0
		// marks uncompressed data.
		SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
		SealedObject sealedObject = EncryptionHelper.encryptObject(
				(Serializable) object, secretKey);
		byte[] byteObj = convertObjectToByte(sealedObject);
		ByteData byteData = null;
		if (isCompress) {
			byte[] compObj = compressData(byteObj);
			byteData = new ByteData(compObj, byteObj.length, compObj.length);
		} else {
			byteData = new ByteData(byteObj, byteObj.length, 0);
		}

		Log.info("encryptPackageData(): {} - {}", log, byteData);
		return byteData;
	}

	/**
	 * Decrypt package file
	 */
	public static Object decryptPackageFile(File file, String keyPassword,
			String log) throws Exception {
		// The file holds one serialized ByteData.
		ObjectInputStream objIn = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			objIn = new ObjectInputStream(fileIn);
			ByteData byteData = (ByteData) objIn.readObject();
			return decryptPackageData(byteData, keyPassword, log);
		} finally {
			if (fileIn != null)
				fileIn.close();
			if (objIn != null)
				objIn.close();
		}
	}

	/**
	 * Decrypt package data returned from the server
	 */
	public static Object decryptPackageData(ByteData byteData,
			String keyPassword, String log) throws Exception {
		if (byteData == null) {
			Log.info("Printing package data: ByteData = null");
		}
		Log.info("Printing package data: {} - {}", log, byteData);
		SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
		byte[] bytes = byteData.getByteData();
		// Inflates only when a compressed size is recorded, then unseals with a key derived from
		// the same password.
		if (byteData.getCompressedSize() > 0) {
			bytes = uncompressData(byteData.getByteData(), byteData.getSize());
		}
		SealedObject sealedObject = (SealedObject) convertByteToObject(bytes);
		return EncryptionHelper.decryptObject(sealedObject, secretKey);
	}

	/**
	 * Generate key password
	 */
	public static String generateKeyPassword(String string) {
		// Uses the configured key secret; a null secret gives null.
		String secret = ServerProperties.getKeySecret();
		return generateKeyPassword(string, secret);
	}

	public static String generateKeyPassword(String string , String secret) {
		try {
			if (secret == null) {
				Log.info(
						"No secret is defined in Server.properties, string = {}",
						string);
				return null;
			}

			// SHA-256 of <string>:<secret>, cut to the first 16 of its 32 bytes and written as
			// hex, so the same input always gives the same password.
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			byte[] digest = messageDigest.digest((string + ":" + secret).getBytes());
			digest = Arrays.copyOf(digest, 16);

			return StringHelper.toHex(digest, 0, digest.length);
		} catch (NoSuchAlgorithmException e) {
			Log.error("Failed to generate key password, string = {}", string, e);
			return null;
		}
	}

	/**
	 * Generate secret key
	 */
	public static SecretKey generateSecretKey(String string) {
		try {
			// Null when any step throws.
			String keyPassword = generateKeyPassword(string);
			return EncryptionHelper.generateSecretKey(keyPassword);
		} catch (Exception e) {
			Log.error("Failed to generate SecretKey, string = {}", string, e);
			return null;
		}
	}

	/**
	 * Static method to resolve/parse out the candidate ID from directory name
	 **/
	public static String getCandidateId(String dirName) {
		String dir = dirName;
		// Drops a trailing _suffix, or else a -suffix whose dash lies within the last 16
		// characters, then takes the text after the last dash, capped at 16 characters. Example:
		// CD-1234567890123456_2 gives 1234567890123456, and CD-12345678-ab gives 12345678.
		int index = dir.lastIndexOf("_");
		if (index > 0) {
			dir = dir.substring(0, index);
		} else {
			index = dir.lastIndexOf("-");
			// Strip a trailing "-" suffix found within the last 16 characters
			if (index > (dir.length() - 16)) {
				dir = dir.substring(0, index);
			}
		}
		String candidateId = dir.substring(dir.lastIndexOf("-") + 1);
		if (candidateId.length() > 16)
			candidateId = candidateId.substring(0, 16);
		return candidateId;
	}

	/**
	 * Static method to resolve/parse out the candidate ID from a result
	 * directory
	 **/
	public static String getCandidateId(File dir) {
		return getCandidateId(dir.getName());
	}

	/**
	 * Static method to resolve/parse the access ticket ID from a result
	 * directory
	 **/
	public static String getAPId(File dir) {
		String dirName = dir.getName();
		// Takes the text between the first ~ and the following dot; for example X~12345.abc gives
		// 12345. A name without a dot after the ~ makes substring throw.
		String[] s = StringHelper.getArray(dirName, "~");
		String apId = s[1];
		// Keep only the part before the first "."
		return apId.substring(0, apId.indexOf("."));

	}

	/**
	 * Get all packages
	 */
	@SuppressWarnings("unchecked")
	public static List<PackageAdminData> getAllLoadedPackages() {
		// A MASTER cache asks each master URL and merges the answers by package id, later answers
		// replacing earlier ones; unreachable masters are logged and skipped. Other options send
		// one GetAllLoadedPackages request through the normal routing.
		if (ServerProperties.getCacheOption()
				.equals("MASTER")) {
			List<URLData> masterURLList = CacheManager.getInstance()
					.getMasterURLList();
			HashMap<String, PackageAdminData> pkgMap = new HashMap<String, PackageAdminData>();
			for (URLData urlData : masterURLList) {
				GetLoadedPackages request = new GetLoadedPackages();
				request.setRemoteURL(urlData);
				try {
					List<PackageAdminData> out = (List<PackageAdminData>) sendRequestCFSession(request);
					for (PackageAdminData data : out) {
						pkgMap.put(data.getPkgId(), data);
					}
				} catch (Exception e) {
					Log.error(
							"getAllLoadedPackages(): unable to retrieve package info from {}",
							urlData.getURL(), e);
				}
			}
			if (pkgMap.size() > 0)
				return new ArrayList<PackageAdminData>(pkgMap.values());
			return new ArrayList<PackageAdminData>();
		} else {
			return (List<PackageAdminData>) sendRequestCFSession(new GetAllLoadedPackages());
		}
	}

	private static HashMap<String, String> getUncachedComponentsForItem(
			DependencyData item) {
		// Maps each distinct non-null component id to itself; null entries are skipped.
		HashMap<String, String> componentMap = new HashMap<String, String>();
		DisplayComp[] dependentComponents = item.getDisplayData();
		if (dependentComponents != null) {
			for (int i = 0; i < dependentComponents.length; i++) {
				// Skip empty entries
				if (dependentComponents[i] != null) {
					String componentID = dependentComponents[i].getCompId();
					if (componentID != null
							&& !componentMap.keySet().contains(componentID)) {
						componentMap.put(componentID, componentID);
					}
				}
			}
		}
		return componentMap;
	}

	/**
	 * Make sure that content file exists on local FS
	 */
	public static File[] loadContentFile(PackageAdminData adminData)
			throws ComponentIDException, IOException, CacheServiceException {
		File serverCfile;
		// Only the first element is set; callers get null, not an exception, when the file is
		// missing or anything else fails.
		File[] cFileArray = new File[2];

		try {
			serverCfile = new File(adminData.getFileLocation(),
					adminData.getContentFile());
			if (!serverCfile.exists()) {
				Log.error("ServerCfile does not exist for "
						+ serverCfile.getPath());
				throw new IOException("ServerCfile does not exist for "
						+ serverCfile.getPath());
			}
			cFileArray[0] = serverCfile;

			return cFileArray;
		} catch (Exception e) {
			Log.error("Error occurred while create CP side C File", e);
			return null;
		}
	}
	
	/**
	 * Return the content file path with forward slashes
	 */
	public static String loadContentS3File(PackageAdminData adminData) throws ComponentIDException, IOException, CacheServiceException{
		Log.debug("loadContentS3File for contentFile = {}",adminData.getContentFile());		
		File serverCfile = new File(adminData.getFileLocation(),adminData.getContentFile());		
		// Backslashes become forward slashes to give the path in S3 form; the file itself is not
		// checked.
		String cFilePath=serverCfile.getPath();
		cFilePath=cFilePath.replace("\\", "/");
		Log.info("loadContentS3File for cFilePath = {}",cFilePath);
		return cFilePath;
	}

	/**
	 * Access cloud db
	 */
	public static Connection getCloudDBConnection() {
		return ServerUtilityCSC.getCloudDbConnection();
	}

	/**
	 * Get db connection
	 */
	public static Connection getDBConnection() {
		// Cloud mode uses the cloud database; other modes go through the monitored result
		// database.
		if (ServerProperties.isServerCloudMode())
			return getCloudDBConnection();
		return getResult1DBConnection();
	}

	/**
	 * Get siteCodes with appointments
	 */
	public static Set<String> getSiteCodesForAppointments(int daysBack,
			int daysForward, boolean includeIbt1Sites) {

		Set<String> setSiteCodes = new HashSet<String>();

		Set<String> setSiteCodesWithTargetSystem = new HashSet<String>();
		Set<String> setDbBased = null;

		long timeStarted = System.currentTimeMillis();
		try {
			// Fetch the site codes from the data base based on registration
			setDbBased = Result1AccessFactory.getResult1AccessRegistration()
					.getAllSiteCodesForAppointments(daysBack, daysForward,
							includeIbt1Sites);
			Log.debug(
					"getSiteCodesForAppointments() : Db based # Site codes = {}, includeIbt1Sites = {}",
					setDbBased.size(), includeIbt1Sites);
			// Every code gets a ::IBT1 or ::UNIFY suffix, IBT1 only when IBT1 sites are included
			// and the site is not migrated. Any failure is logged and the set built so far is
			// returned.
			setSiteCodes.addAll(setDbBased);

			// If we have site codes (with appointments)
			if (setSiteCodes != null) {
				Log.debug("Site codes with appointments are not null");
				for (String siteCode : setSiteCodes) {
					Log.debug("siteCode = {}", siteCode);
					// IBT1 sites are included and this site has not been
					// migrated
					if (includeIbt1Sites && (isSiteMigrated(siteCode) == false)) {
						Log.debug("ibt1 siteCode = {}", siteCode);
						setSiteCodesWithTargetSystem.add(siteCode + "::"
								+ "IBT1");
					}
					// A target system is always needed
					else {
						Log.debug("unify siteCode = {}", siteCode);
						setSiteCodesWithTargetSystem.add(siteCode + "::"
								+ "UNIFY");
					}
				}
			}
		} catch (Throwable t) {
			Log.error(
					"getAllSiteCodesForAppointments() : Errow while fetching the site codes .  Error = ",
					t);
		}

		long timeFinished = System.currentTimeMillis();
		Log.debug(
				"Time taken for 'getSiteCodesForAppointments()' is : started : [{}] ms, finished : [{}] ms, total [{}] seconds",
				timeStarted, timeFinished,
				TimeUnit.MILLISECONDS
						.toSeconds(timeFinished - timeStarted));
		return (setSiteCodesWithTargetSystem);
	}

	/**
	 * Find roster parser registrations
	 */
	public static CompleteRegistrationData[] findRPRegistrations(
			String rpTestCenters, int daysBackToRPLoadAppts,
			int daysInAdvanceToRPLoadAppts) {

		return Result1AccessFactory.getResult1AccessRegistration()
				.findRPRegistrations(rpTestCenters, daysBackToRPLoadAppts,
						daysInAdvanceToRPLoadAppts);

	}

	/**
	 * Get siteCodes for a program
	 */
	public static Set<String> getSiteCodesForProgram(String programName,
			final boolean includeIbt1Sites) {

		Set<String> setSiteCodes = new HashSet<String>();
		if (programName != null && programName.length() > 0) {
			// Get an instance for this program
			File dirBase = new File(ServerProperties.getMediaDirectory()
					+ File.separator + ".." + File.separator + "roster"
					+ File.separator + "bySite." + programName
					+ File.separator);

			if (dirBase.exists()) {
				// Enumerate sub-directories that map to the site codes
				String[] directories = dirBase.list(new FilenameFilter() {
					@Override
					public boolean accept(File current, String name) {
						Log.debug(
								"getSiteCodesForProgram() : name = {}, includeIbt1Sites = {}",
								name, includeIbt1Sites);
						// Each sub-folder name is a site code; sites not migrated are left out
						// unless includeIbt1Sites is set.
						return new File(current, name).isDirectory()
								&& (includeIbt1Sites || isSiteMigrated(name));
					}
				});

				setSiteCodes.addAll(Arrays.asList(directories));
			}

			return (setSiteCodes);
		} else {
			return (setSiteCodes);
		}
	}

	public static boolean isSiteMarkedForMigration(String siteCode,
			int timezoneOffset) {

		// With all sites on Unify, this and the following migration checks answer true without a
		// database call.
		if (ServerProperties.isAllSitesUnify()) {
			return (true);
		} else {
			return Result1AccessFactory.getResult1AccessTCMigration()
					.isSiteMarkedForMigration(siteCode, timezoneOffset);
		}
	}

	public static boolean migrateSite(String siteCode, int timezoneOffset) {

		if (ServerProperties.isAllSitesUnify()) {
			return (true);
		} else {
			return Result1AccessFactory.getResult1AccessTCMigration()
					.migrateSite(siteCode, timezoneOffset);
		}
	}

	public static boolean isSiteMigrated(String siteCode) {

		if (ServerProperties.isAllSitesUnify()) {
			return (true);
		} else {
			return Result1AccessFactory.getResult1AccessTCMigration()
					.isSiteMigrated(siteCode);
		}
	}

	public static List<String> getBiometricModeList(String siteCode,
			int timezoneOffset) {

		return (getBiometricModeList(siteCode, timezoneOffset, "Y"));
	}

	public static List<String> getBiometricModeList(String siteCode,
			int timezoneOffset, String flagValue) {

		return (Result1AccessFactory.getResult1AccessTCMigration()
				.getBiometricModeList(siteCode, timezoneOffset, flagValue));
	}

	public static boolean markBiometricMigrated(String siteCode,
			int timezoneOffset) {

		return (Result1AccessFactory.getResult1AccessTCMigration()
				.markBiometricMigrated(siteCode, timezoneOffset));
	}

	public static String getCloudRestUrl() {

		if (ServerProperties.isServerCloudMode()) {
			// Cloud mode builds <secure access url>/rs/ from a system property; other modes read
			// <UnifyEnv.mode>.ibt2.cloud.rest.url.prefix from the server properties.
			return (System.getProperty("ibt.secure.access.url") + "/rs/");
		} else {
			return(ServerPropertiesBase.getServerPropertyImpl(System.getProperty("UnifyEnv.mode") + ".ibt2.cloud.rest.url.prefix"));
		}
	}

	public static String getNdcRestUrl() {

		if (ServerProperties.isServerCloudMode()) {
			// The cases are the reverse of getCloudRestUrl: cloud mode reads the DynamoDB
			// configuration, and other modes use the secure access URL.
			return((String)DynamoDbConfiguration.getProperties().get("rest_service_url"));
		} else {
			return (System.getProperty("ibt.secure.access.url") + "/rs/");
		}
	}

	public static String getNdcUrl() {

		if (ServerProperties.isServerCloudMode()) {
			return((String)DynamoDbConfiguration.getProperties().get("ndc_url"));
		} else {
			return (System.getProperty("ibt.secure.access.url") + "/rs/");
		}
	}

	/**
	 * Returns true if either we are not filtering packages by criteria, the
	 * session is a review, or the specified package matches one of the
	 * supplied candidate package filter expressions.
	 * 
	 * @param packageId
	 *            the package id.
	 * @param review
	 *            true for a review session.
	 * @return true if valid.
	 **/
	public static boolean isCandidateSessionValidForProgram(String packageId, boolean review) {

		boolean valid = false;

		try {

			// Ids must be 23 characters long; anything else is caught below and reported as
			// invalid.
			if (packageId == null || packageId.length() != 23) {
				throw new RuntimeException("Package id has not yet been resolved");
			}

			List<String> listRegExs = ServerProperties.getPropertyAsList("ibt2.allowed.candidate.session.packages");
			// No filter configured: every package passes
			if (listRegExs.size() == 0) {
				valid = true;
			} else if(!review){
				// Non-review sessions pass when the id fully matches any configured expression,
				// since String.matches anchors the whole string; review sessions always pass.
				for (String re : listRegExs) {
					if (packageId.matches(re)) {
						valid = true;
						break;
					}
				}
			}
			else valid=true;

		} catch (Throwable t) {
			Log.error(
					"Error while validating the program in 'isCandidateSessionValidForProgram()'.  Error = [{}]",
					t);
			valid = false;
		}

		return (valid);

	}
	
	public static long getIASLaunchOverRideBackwardTime(
			String programCode,
			String adminName,
			String siteCode,
			String appointmentId,
			String regSysId)
	{
		try
		{
			// Outside cloud mode, a matching override, most specific first, wins and its min value
			// is returned.
			if (!ServerProperties.isServerCloudMode())
			{
				List<TestSessionOverrideData> dataList = null;

				{
					dataList = getResult1AccessUtilities().getTestSessionOverrideData(adminName, siteCode, "1");
				}

				TestSessionOverrideData data = findTestSessionOverrideData(adminName, siteCode, appointmentId, regSysId, dataList);

				if (data != null)
				{
					return Long.parseLong(data.getMinValue());
				}
			}

			// Otherwise the system property ibt.ias.properties holds numbered entries of the form
			// <program>,<value>, read from 1 until the first missing number; the first matching
			// program wins. Example: range.1 = A,30 and range.2 = B,45 give 45 for B and -1 for C.
			Properties properties = (Properties)System.getProperties().get("ibt.ias.properties");

			int count = 1;
			String value = properties.getProperty("ias.appt.time.allowable.launch.backward.range." + count);
			long backwardValue = -1;

			while (value != null)
			{
				String[] s = value.split(",");
				if (s[0].equals(programCode))
				{
					backwardValue = Long.parseLong(s[1]);
					break;
				}

				count++;
				value = properties.getProperty("ias.appt.time.allowable.launch.backward.range." + count);
			}

			return backwardValue;
		}
		catch (Exception e)
		{
			Log.error("Error getting launch range override:\n", e);
		}

		return -1;
	}

	// Most specific match first: candidate level, then site level, then admin level
	public static TestSessionOverrideData findTestSessionOverrideData(
			String adminName,
			String siteCode,
			String appointmentId,
			String regSysId,
			List<TestSessionOverrideData> dataList)
	{
		if (dataList == null)
		{
			return null;
		}

		for (TestSessionOverrideData data : dataList)
		{
			// Candidate level: admin and site are compared ignoring case, candidate and
			// registration ids exactly.
			if (data.getAdminCode() != null && data.getAdminCode().equalsIgnoreCase(adminName) &&
					data.getSiteCode() != null && data.getSiteCode().equalsIgnoreCase(siteCode) &&
					data.getCandidateId() != null && data.getCandidateId().equals(appointmentId) &&
					data.getRegSysId() != null && data.getRegSysId().equals(regSysId))
			{
				return data;
			}
		}

		for (TestSessionOverrideData data : dataList)
		{
			// Site level: candidate and registration ids must both be absent.
			if (data.getAdminCode() != null && data.getAdminCode().equalsIgnoreCase(adminName) &&
					data.getSiteCode() != null && data.getSiteCode().equalsIgnoreCase(siteCode) &&
					data.getCandidateId() == null && data.getRegSysId() == null)
			{
				return data;
			}
		}

		for (TestSessionOverrideData data : dataList)
		{
			// Admin level: site, candidate and registration ids must all be absent.
			if (data.getAdminCode() != null && data.getAdminCode().equalsIgnoreCase(adminName) &&
					data.getSiteCode() == null && data.getCandidateId() == null && data.getRegSysId() == null)
			{
				return data;
			}
		}

		return null;
	}

	public static boolean isProxyUsed(String url)
	{
		try
		{
			// True when the default selector returns any proxy with an address; DIRECT entries
			// have none. Malformed URLs count as no proxy.
			List<Proxy> l = ProxySelector.getDefault().select(new URI(url));
			for (Iterator<Proxy> iter = l.iterator(); iter.hasNext();)
			{
				Proxy proxy = iter.next();
				InetSocketAddress addr = (InetSocketAddress)proxy.address();
	
				if (addr != null)
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}
	
	public static VideoStatus getVideoStatus(String candidateId, String regSysId, int retryCount, boolean isCheck)
	{
		// Posts the appointment as JSON to <cloud REST url>videoservice/videostatus with basic
		// authentication and 10-second timeouts.
		String url = ServerUtility.getCloudRestUrl() + "videoservice/videostatus";
		String userId = ServerProperties.getCacheProxyServiceUserId();
        String password = ServerProperties.getCacheProxyServicePassword();
        
        VideoStatus status = new VideoStatus(candidateId, regSysId);
        
        Log.info("Calling check video status, URL = {}, candidateId = {}, regSysId = {}, isCheck = {}", url, candidateId, regSysId, isCheck);
        
        NoteServiceRestRequest nsrr = new NoteServiceRestRequest();
        nsrr.setAppointmentNo(candidateId);
        nsrr.setRegSysId(regSysId);
        nsrr.setCheckVideoStatus(isCheck);
        
        HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("Content-Type", "application/json");
		
		String authorizationHeader = "Basic " + Base64.encodeBase64String((userId + ":" + password).getBytes());
		httpPost.addHeader("Authorization", authorizationHeader);
		Gson gson = new Gson();
		try 
		{
			HttpEntity httpEntity = new StringEntity(gson.toJson(nsrr));
			httpPost.setEntity(httpEntity);
		} 
		catch (UnsupportedEncodingException e) 
		{
			Log.info("getVideoStatus()", e);
			return null;
		}
		
		int timeout = 10;
		RequestConfig config = RequestConfig.custom()
				  .setConnectTimeout(timeout * 1000)
				  .setConnectionRequestTimeout(timeout * 1000)
				  .setSocketTimeout(timeout * 1000).build();
		
		HttpClientBuilder hcb = HttpClientBuilder.create();
		hcb = hcb.setDefaultRequestConfig(config);
		CloseableHttpClient httpClient = hcb.build();
		HttpResponse response = null;
		// Tries up to retryCount times and stops at the first response of any status; a retryCount
		// below 1 sends nothing and returns null.
		for (int i = 1; i <= retryCount; i++)
		{
			try
			{
				Log.info("Executing request {}: {}", i, httpPost);
				response = httpClient.execute(httpPost);
				break;
			}
			catch (Exception e)
			{
				Log.info("getVideoStatus()", e);
				response = null;
			}
		}
		
		if (response == null)
		{
			return null;
		}
		
		HttpEntity responseEntity = response.getEntity();
		// Status 204 means no content, which gives null.
		if (response.getStatusLine().getStatusCode() == 204) 
		{
			Log.info("There is no response");
			return null;
		}
		
		BasicStatusLine statusLine = (BasicStatusLine)response.getStatusLine();
		Log.info("Status line: {}", statusLine);
		
		try {
			String responseEntityString = EntityUtils.toString(responseEntity);	
			JSONObject json = new JSONObject(responseEntityString);
			status.setResponseStatus(json.getString("responseStatus"));
			// Video ids and statuses are read only for SUCCESS; other statuses return the object
			// with only responseStatus set.
			if (status.getResponseStatus().equals("SUCCESS"))
			{
				status.setReadyForResultProcess(json.getString("readyForResultProcessing"));
				
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject obj = (JSONObject)data.get(i);
					String videoId = obj.getString("kalturaId");
					String videoStatus = obj.getString("videoStatus");
					status.addVideoStatus(videoId, videoStatus);
				}
			}
			httpClient.close();
			return status;
		}
		catch (Exception e)
		{
			Log.info("getVideoStatus()", e);
			return null;
		}
	}
	
	public static String readFile(String path, Charset encoding) throws IOException 
	{
	  byte[] encoded = Files.readAllBytes(Paths.get(path));
	  return new String(encoded, encoding);
	}
	public static CFTokenGenerator getCFTokenGenerator()
	{
		// Created once by reflection through the configured class's public no-argument constructor
		// and then cached. It is null when no class is set or construction fails, and a failed
		// attempt is repeated on the next call.
		if (cfTokenGenerator == null)
		{
			try
			{
				String className = ServerProperties.getCFTokenClass();				
				if (className == null)
				{
					Log.info("No CF token class plugged in, returning null");
					return null;
				}
				
				Class target = Class.forName(className);				
				Constructor constructor = target.getConstructor();
				if (constructor == null)
				{
					throw new CFAppException("getCFTokenGenerator: Unable to to construct " + className);
				}
				cfTokenGenerator = (CFTokenGenerator)constructor.newInstance();
			}
			catch (Exception e)
			{
				Log.error("Error constructing CF token generator", e);
				return null;
			}
		}
		
		return cfTokenGenerator;
	}
	
	public static String generateCFToken(String userId, long time)
	{
		CFTokenGenerator tokenGenerator = getCFTokenGenerator();
		if (tokenGenerator != null)
		{
			return tokenGenerator.generateToken(userId, time);
		}
		return null;
	}
	
	public static boolean notifyIBISForContinuousPkg(String completePkgId, String adminCode, String reqId, String status, String statusMsg, String ibisNotificationEnv, String proctoringEnvName)
	{
		boolean alertSuccess = false;
		
		String programCodeIdentifier = "_PGMCODE_";
		String adminCodeIdentifier = "_ADMINCODE_";
		String pkgNoIdentifier = "_PACKAGENO_";
		String reqIdIdentifier = "_REQID_";
		String statusIdentifier = "_STATUS_";
		String detailsIdentifier = "_DETAILS_";
		String proctoringEnvIdentifier = "_PROCTORING_ENVIRONMENT_";
		
		String xmlStr =  "<questestinterop><qticomment>Event Notification XML</qticomment>"
				+"<context>"
				+"<generic_identifier><type_label>SourceName</type_label><identifier_string>Unify</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>EventName</type_label><identifier_string>ContinuousPackageStatus</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>ProgramCode</type_label><identifier_string>_PGMCODE_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>AdminCode</type_label><identifier_string>_ADMINCODE_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>PackageNo</type_label><identifier_string>_PACKAGENO_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>RequestId</type_label><identifier_string>_REQID_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>PreviewStatus</type_label><identifier_string>_STATUS_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>Details</type_label><identifier_string>_DETAILS_</identifier_string></generic_identifier>"
				+"<generic_identifier><type_label>Environment</type_label><identifier_string>_PROCTORING_ENVIRONMENT_</identifier_string></generic_identifier>"
				+"</context>"
				+"</questestinterop>";
				
		// The first three characters of the package id are the program code; the placeholders are
		// replaced literally, so the values are not XML-escaped.
		String programCode = completePkgId.substring(0, 3);
		xmlStr = xmlStr.replace(programCodeIdentifier, programCode);
		xmlStr = xmlStr.replace(adminCodeIdentifier, adminCode);
		xmlStr = xmlStr.replace(pkgNoIdentifier, completePkgId);
		xmlStr = xmlStr.replace(reqIdIdentifier, reqId);
		xmlStr = xmlStr.replace(statusIdentifier, status);
		xmlStr = xmlStr.replace(detailsIdentifier, statusMsg);
		xmlStr = xmlStr.replace(proctoringEnvIdentifier, proctoringEnvName);
		
		try {
		    
		    // Returns true once the alert call returns, whatever the returned XML says.
		    IBISServicesSoapBindingStub stub = MSTUtil.createIBISServicesForContinuousPkg(ibisNotificationEnv);
		    
		    Log.info("Continuous Package - Alert XML={}", xmlStr);
		    String retStr = stub.sendEventAlert(xmlStr);
		    
		    Log.info("Continuous Package - Sent status to IBIS for requestId={}, adminCode ={}, packageNo={}, msg={}, full-pkg-id={}", reqId, adminCode, completePkgId, statusMsg, completePkgId);    
		    Log.info("Return xml={}", retStr);
		    alertSuccess = true;
		}
		catch(Exception e)
		{
			Log.error("Continuous Package - Error sending status to IBIS for requestId={}, adminCode={}, packageNo={}, msg={}, full-pkg-id={}, Error={}", reqId, adminCode, completePkgId, statusMsg, completePkgId, e);
			alertSuccess = false;
		}

		return alertSuccess;
	}
	
	public static Object readS3ObjectPackage(String bucketName, String key, AmazonS3 s3Client, boolean isLog)
	{
		try
		{
			// The S3 object holds a serialized StorageData whose bytes, inflated when compressed,
			// hold the real serialized object; any failure gives null.
			Object obj = readS3Object(bucketName, key, s3Client);
			if (obj == null)
			{
				return null;
			}
			StorageData storageData = (StorageData)obj;
			byte[] bytes = storageData.getByteData();
			if (storageData.getCompressedSize() > 0)
			{
				bytes = uncompressData(storageData.getByteData(), storageData.getSize());
			}
			Object object = convertByteToObject(bytes);
			
			if (isLog)
				Log.info("Completed read object: Id = {}, type = {} from {}:{}. Object = {}", storageData.getDataId(), storageData.getType(), bucketName, key, object);
			return object;
		}
		catch (Exception e)
		{
			Log.error("readS3ObjectPackage(): bucketName = {}, key = {}", bucketName, key, e);
			return null;
		}
	}
	
	public static InputStream readS3InputStream(String bucketName, String key, AmazonS3 s3Client)
	{
		S3Object s3Object = null;
		try
		{
			
			GetObjectRequest request = new GetObjectRequest(bucketName, key);
			s3Object = s3Client.getObject(request);
			return s3Object.getObjectContent();
		}
		catch (Exception e)
		{
			Log.error("readS3InputStream(): bucketName = {}, key = {}", bucketName, key, e);
			return null;
		}
	}

	public static Object readS3Object(String bucketName, String key, AmazonS3 s3Client)
	{
		S3Object s3Object = null;
		ObjectInputStream objIn = null;
		InputStream inputStream = null;
		try
		{
			
			GetObjectRequest request = new GetObjectRequest(bucketName, key);
			s3Object = s3Client.getObject(request);
			// Streams and the S3 object are closed in every case; errors give null.
			inputStream = s3Object.getObjectContent(); 
			objIn = new ObjectInputStream(inputStream);

			return objIn.readObject();
		}
		catch (Exception e)
		{
			Log.error("readS3Object(): bucketName = {}, key = {}", bucketName, key, e);
			return null;
		}
		finally
		{
			if (inputStream != null) { try { inputStream.close(); } catch (Exception e) { Log.error("readS3Object(): unable to close InputStream", e); }}
			if (objIn != null) { try { objIn.close(); } catch (Exception e) { Log.error("readS3Object(): unable to close ObjectInputStream", e); }}
			if (s3Object != null) { try { s3Object.close(); } catch (Exception e) { Log.error("readS3Object(): unable to close S3Object", e); }}
		}
	}
	
	public static void writeS3Object(String bucketName, String key, byte[] bytes, AmazonS3 s3Client)
	{	
		ByteArrayInputStream byteIn = null; 
		try
		{
			byteIn = new ByteArrayInputStream(bytes);
		    ObjectMetadata metadata = new ObjectMetadata();
		    // Setting the length lets the SDK stream the array without buffering it first;
		    // failures are logged, not thrown.
		    metadata.setContentLength(bytes.length);
			PutObjectRequest obj = new PutObjectRequest(bucketName, key, byteIn, metadata);
			obj.setMetadata(metadata);
			s3Client.putObject(obj);
			Log.info("Completed saving object to S3. {}:{}", bucketName, key);
		}
		catch (Exception e)
		{
			Log.error("writeS3Object(): bucketName = {}, key = {}", bucketName, key, e);
		}
		finally
		{
			if (byteIn != null) { try { byteIn.close(); } catch (Exception e) { Log.info("writeS3(): unable to close ByteArrayInputStream", e); } }
		}
	}
	
	public static void writeS3ObjectWithServerSideEncryption(String bucketName, String key, byte[] bytes, AmazonS3 s3Client)
	{
		ObjectMetadata metadata = new ObjectMetadata();
		writeS3ObjectWithServerSideEncryption(bucketName, key, bytes, s3Client, metadata);
	}
	
	public static void writeS3ObjectWithServerSideEncryption(String bucketName, String key, byte[] bytes, AmazonS3 s3Client, ObjectMetadata metadata)
	{
		ByteArrayInputStream byteIn = null; 
		try
		{
			byteIn = new ByteArrayInputStream(bytes);
		    metadata.setContentLength(bytes.length);
		    // Asks S3 to encrypt the object at rest with AES-256; the caller's metadata object is
		    // changed in place.
		    metadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
			PutObjectRequest obj = new PutObjectRequest(bucketName, key, byteIn, metadata);
			obj.setMetadata(metadata);
			s3Client.putObject(obj);
			Log.info("Completed saving object to S3. {}:{}", bucketName, key);
		}
		catch (Exception e)
		{
			Log.error("writeS3Object(): bucketName = {}, key = {}", bucketName, key, e);
		}
		finally
		{
			if (byteIn != null) { try { byteIn.close(); } catch (Exception e) { Log.info("writeS3(): unable to close ByteArrayInputStream", e); } }
		}
	}
	
	public static String getMode1ResultsFolder(String regSysId, String candidateId)
	{
		// Example: version 7, regSysId CD and candidate 123 give 7/CD-123.
		return getSystemVersionId() + "/" + regSysId + "-" + candidateId;
	}

    public static String getCandidateEmail(ExtraRegData extraRegData) throws Exception
    {
    	String candidateEmail = "";
    	// CLEP data carries the email directly, and ATS data keeps it under emailid in the extra
    	// parameters; other types give an empty string, and an ATS map without emailid gives null.
    	if (extraRegData instanceof ClepExtraRegData)
    	{
    		candidateEmail = ((ClepExtraRegData)extraRegData).getEmailAddress();
    	}
    	else if (extraRegData instanceof ATSExtraRegData)
    	{
    		HashMap<String, String> extraParameterMap = getExtraParametersMap(extraRegData);
    		if (extraParameterMap != null)
    		{
    			candidateEmail = extraParameterMap.get("emailid");
    		}
    	}
    	
    	return candidateEmail;
    }
	
    /*
     * extraParameters should have this transactionTime = "a1,b1;a2,b2;a3,b3;..."
     * return map of [a1,b1], [a2,b2], [a3,b3], ....all key are lowercase
     */
	public static HashMap<String, String> getExtraParametersMap(ExtraRegData extraRegData) throws Exception
	{
		// Only ATS and both ParaPro types carry extra parameters; other types, or empty
		// parameters, give null.
		if (!(extraRegData instanceof ATSExtraRegData) &&
			!(extraRegData instanceof ParaProExtraRegData) &&
			!(extraRegData instanceof ParaProGAExtraRegData))
				return null;
		
		String extraParameters;
		if (extraRegData instanceof ATSExtraRegData)
		{
			extraParameters = ((ATSExtraRegData)extraRegData).getExtraParameters();
		}
		else if (extraRegData instanceof ParaProExtraRegData)
		{
			extraParameters = ((ParaProExtraRegData)extraRegData).getExtraParameters();
		}
		else
		{
			extraParameters = ((ParaProGAExtraRegData)extraRegData).getExtraParameters();
		}
		
		// not enabled to read it because extraParameters is empty or null
		if ( (extraParameters == null) || (extraParameters.length() == 0) )
			return null;
		
		// extraParameters should have this transactionTime = "a1,b1;a2,b2;a3,b3;..."
		HashMap<String, String> map = new HashMap<String, String>();
		// Parsing stops at the first malformed pair, keeping the map built so far. Example:
		// transactionTime,1;emailId,x@y gives {transactiontime=1, emailid=x@y}. A non-empty map
		// without transactiontime throws.
		try
		{
			String[] splits = extraParameters.split(";");
			for (String split : splits)
			{
				String[] pair = split.split(",");
				map.put(pair[0].trim().toLowerCase(), pair[1].trim());
			}
		}
		catch(Exception e)
		{
			Log.error("ExtraRegData extraParmeters format not expected. Expect 'a1,b1;a2,b2;a3,b3;...', received: {}", extraParameters, e);
		}
		
		if ( (map.size() != 0) && !map.keySet().contains("transactiontime") )
			throw new Exception("Expecting 'transactiontime' in extraParameters from CRDS, received: " + extraParameters);

		return map;
	}

	/**
	 * Strips out any ADAParameter elements with code 20 or 21 for sites whose
	 * code starts with one of the configured RP site code prefixes.
	 * 
	 * @param origRegData
	 *            a <code>RegData</code> of registration parameters
	 * @return a copy of the registration data, or the original when it cannot be
	 *         cloned or no RP site code prefix is configured
	 */
	public static RegData stripADAParameters(RegData origRegData)
	{
		RegData regData = null;
		try
		{
			// Works on a reflective clone, so the caller's RegData is left untouched.
			regData = (RegData) ReflectionUtil.clone(origRegData);
		}
		catch (Exception e)
		{
			Log.error("stripADAParameters(): unable to clone RegData", e);
			return origRegData;
		}

		String siteCode = regData.getTestCenter().getTestCenterCode();
		RegData.ADAParameter[] adaParams = regData.getAdaParameters();
		String deliveryGrpId = regData.getDeliveryGroupId();
		String regSysId = regData.getRegistrationSystemId();
		String apntmtId = regData.getAppointmentId();
		
		// Applies only when RP site code prefixes are configured; for a site code starting with
		// one, ADA parameters with code 20 or 21 are removed from the clone. Without prefixes the
		// caller's object is returned, otherwise the clone, changed or not.
		if (ServerProperties.getRPSiteCodePrefix() != null && !ServerProperties.getRPSiteCodePrefix().trim().isEmpty())
		{
			if (Stream.of(ServerProperties.getRPSiteCodePrefix().split(",")).anyMatch(siteCode::startsWith))
			{
				if (adaParams != null && adaParams.length > 0)
				{
					Log.info("stripADAParameters for regSysId={}, apntmtId={}, Original ADA params:{}", regSysId, apntmtId,
							StringHelper.arrayToString("ADAParams", adaParams));
					Log.info("stripADAParameters for regSysId={}, apntmtId={}, Original DeliveryGroupId:{}", regSysId,
							apntmtId, deliveryGrpId);

					List<RegData.ADAParameter> list = new ArrayList<RegData.ADAParameter>();
					boolean modified = false;
					for (int i = 0; i < adaParams.length; i++)
					{
						RegData.ADAParameter param = adaParams[i];
						if (!param.getCode().equalsIgnoreCase("20") && !param.getCode().equalsIgnoreCase("21"))
						{
							list.add(param);
						}
						else
						{
							modified = true;
						}
					}
	                
					if (modified)
					{
						RegData.ADAParameter[] modifiedParams = list.toArray(new RegData.ADAParameter[list.size()]);
						regData.setAdaParameters(modifiedParams);
						Log.info("stripADAParameters for regSysId={}, apntmtId={},Modified ADA params:{} ", regSysId,
								apntmtId, StringHelper.arrayToString("ModifiedADAParams", modifiedParams));
					}
				}
			}
			else
			{
				Log.info(
						"stripADAParameters: Skipping stripping of ADA params for regSysId={}, apntmtId={} as it is non RP site ",
						regSysId, apntmtId);
			}
			return regData;
		}
		Log.info("stripADAParameters: RP sitecode prefix property is null or empty");
		return origRegData;
	}

	/**
	 * Gives back the test package id with the corresponding friendly name.
	 * 
	 * @param pkgFriendlyName
	 *            a <code>String</code> representing the friendlyName
	 * @return String the testPackageId from the cache
	 */
	public static String getTestPackageId(String pkgFriendlyName)
	{
		Log.info("getTestPackageId pkgFriendlyName = {}", pkgFriendlyName);
		String testPackageId = pkgFriendlyName;
		// Compares ignoring case; the friendly name itself is returned when no mapping matches.
		for (PackageMapping packageMapping : TestCodeMapCache.getInstance().getTestCodeMap())
		{
			if (packageMapping.getFriendlyName().equalsIgnoreCase(pkgFriendlyName))
			{
				testPackageId = packageMapping.getPkgId();
				break;
			}
		}

		Log.info("getTestPackageId pkgFriendlyName = {}, testPackageId = {}", pkgFriendlyName, testPackageId);
		return testPackageId;
	}

	/**
	 * This method gives the config param group name for the given package code
	 * 
	 * @param pkgId
	 *            a <code>String</code> representing the test package id
	 * @return String the param group name
	 */
	public static String getConfigParamGroup(String pkgId)
	{
		if (pkgId != null && pkgId.startsWith("TELESS"))
			return "TELESS";
		// Example: TELESS... gives TELESS and ABC123 gives ABC; ids shorter than three characters
		// after trimming give an empty string.
		return pkgId != null && pkgId.trim().length() >= 3 ? pkgId.substring(0, 3) : "";
	}

	// Format should be code, friendlyName
	public static String getFriendlyName(String testPackageCode)
	{
		String friendlyName = "";
		// All whitespace is removed first. Example: ABC123, Friendly gives Friendly, and ABC123
		// alone gives ABC123; three or more parts also give the first part.
		String cleanTestPackageCode = testPackageCode.replaceAll("\\s", "");
		String nameArray[] = cleanTestPackageCode.split(",");
		int sizeOfArray = nameArray.length;
		// array should have a code && friendlyName. Sometimes, array does not have a
		// friendlyName.
		// So, if array does not have a friendlyName, the code is used.
		if (sizeOfArray == 2)
		{
			friendlyName = nameArray[1];
		}
		else
		{
			friendlyName = nameArray[0];
		}
		return friendlyName;
	}
	
	// Parse the name and value pairs and return the value given a name.
	public static String findValueForName(String NameValuePairs, String name)
	{
		// if the given NameValuePairs are null or empty at the start, don't even try to process.
		if (NameValuePairs == null || NameValuePairs.length() == 0) return null;
		
		// will use this map to store the name and value parsed from given list of name and value pairs
		HashMap<String, String> map = new HashMap<String, String>();
				
		// Parse errors are logged and the pairs read so far are kept; the lookup name is
		// lowercased to match the stored keys.
		try {
			
			// each name/value pair is separated by semicolon (;), so split the NameValuePairs
			// string into array of name and value strings.	
			String [] splits = NameValuePairs.split(";");
			
			for (String split : splits) {
				// each name and value is separated by comma (,), so split each name value
				// pair and add them into map
				
				// trim the name and value in the parsed pair
				String[] pair = split.split(",");
				map.put(pair[0].trim().toLowerCase(), pair[1].trim());	
			}

		}
		catch (Exception e) {
			Log.error("List of name/value is not in the format not expected. Expect 'a1,b1;a2,b2;a3,b3;...', received: " + NameValuePairs + "  :" + e);			
		}
		
		return map.get(name.toLowerCase());
	}
	
	/**
	 * Returns Customer Number(Candidate Id) for ClepExtraRegData also. 
	 * 
	 * @param extraRegData
	 * @return Candidate id
	 */
	public static String getCustomerNumber(ExtraRegData extraRegData)
	{
		String customerNum = "";
		// Other ExtraRegData types give an empty string.
		if (extraRegData instanceof ATSExtraRegData)
		{
			ATSExtraRegData atsExtraRegData = (ATSExtraRegData) extraRegData;
			customerNum = atsExtraRegData.getCustomerNumber();
		}
		else if (extraRegData instanceof ClepExtraRegData)
		{
			customerNum = ((ClepExtraRegData) extraRegData).getCandidateID();
		}
		return customerNum;
	}
	
	/**
     * Generates the XML results for a candidate from the stored CandidateManagerProcess.
     * 
     * @param candidateId
     * @param regSysId
     * @param isValidation
     * @param cmpUtil the CMPUtil that needs to be set
	 * @return CRDSWebService result
     * @throws CandidateProcessException 
     * @throws XMLTimingCalcException 
     * @throws XMLValidationException 
     * @throws XMLWriterFileAccessException 
     * @throws XMLNoDeltaException
     */
    public static CRDSWebService generateXMLResults(String candidateId, String regSysId, 
    		boolean isValidation, CMPUtil cmpUtil) throws CandidateProcessException, XMLTimingCalcException,
            XMLValidationException, XMLWriterFileAccessException, XMLNoDeltaException
    {
        try
        {
            // The last record of type 1 holds the serialized process. When there is none, launch
            // mode 1 throws XMLNoDeltaException and other modes throw a general error.
            TestSessionData[] data = getResult1AccessTestSession().getSessionRecordDataByType(candidateId,
                    regSysId, 1);
            if (data == null || data.length == 0)
            {
                TestAppointmentData appData = getResult1AccessTestSession().getAppointmentData(candidateId, regSysId, false);
                Log.error("Can't find CandidateManagerProcess for candidateId = {}, regSysId = {}, mode = {}", candidateId, regSysId, appData.getLaunchMode());

                if (appData.getLaunchMode() == 1)
                {
                    throw new XMLNoDeltaException("Can't find CandidateManagerProcess for mode 1 test. candidateId = " + candidateId + ", regSysId = " + regSysId);
                }
                else
                {
                    throw new Exception("Can't find CandidateManagerProcess for candidateId = " + candidateId + ", regSysId = " + regSysId);
                }
            }

            TestSessionData dataObj = data[data.length - 1];
            CandidateManagerProcess process = null;
            if (dataObj.getCompressedSize() > 0)
            {
                process = (CandidateManagerProcess) ServerUtility.convertByteToObject(uncompressData(dataObj.getDeltaData(), dataObj.getUncompressedSize()));
            }
            else
            {
                process = (CandidateManagerProcess) ServerUtility.convertByteToObject(dataObj.getDeltaData());
            }
            if (ServerProperties.isServerlessContainer())
            {
            	XMLGenServerLessRegistry registry = XMLGenServerLessRegistry.getInstance();
            	try 
            	{
            		// The process mode is read from the first process's package data and kept on
            		// the shared registry for later calls.
            		if (registry.getXmlProcessMode() == null)
            		{
            			PackageAdminData pad = process.getProcessData().getPackageAdminData();
            			if (pad != null) registry.setXmlProcessMode(pad.getXmlProcessMode());
            		}
            		Log.info("XML Procss Mode for :{} is {}", candidateId, registry.getXmlProcessMode() );
				} catch (Exception e) 
				{
					Log.error("Unable to determine XML ignore flag");
				}
            	if(registry.getXmlProcessMode() != null && registry.getXmlProcessMode().equals(PackageAdminData.IGNORE_XML_GEN))
            	{
            		// XML generation is switched off for this package
            		throw new XMLIgnoreException("Ignore XML generation flag true");
            	}
            }
            process.setCmpUtil(cmpUtil);
            return process.getXMLGenerationProcess().generateXMLResults(isValidation);
        }
        catch (XMLNoDeltaException | XMLValidationException | XMLIgnoreException e)
        {
            // These three exception types pass through unchanged; anything else is wrapped as
            // CandidateProcessException.
            throw e;
        }
        catch (Exception e)
        {
        	Log.error("{}/{}: Error to generate XML result", candidateId, regSysId);
            throw new CandidateProcessException("XMLGenerator.generateXMLResults()", e);
        }
    }
    
    /**
     * Converts a UTF-8 JSON string to an object of the given class. Throws
     * IllegalStateException on failure.
     * 
     * @param json
     * @param classobj
     * @return Object
     */
    public static Object unjsonify(String json, @SuppressWarnings("rawtypes") Class classobj)
    {
        try
        {
            InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
            // Maps fields directly, ignores getters and skips unknown properties, so the JSON must
            // match the field names.
            ObjectMapper mapper = new ObjectMapper()
	            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
	            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
	            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(is, classobj);
        }
        catch (UnsupportedEncodingException e1)
        {
            throw new IllegalStateException("UTF-8 Failed to unjsonify", e1);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to unjsonify", e);
        }
    }
	
    public static boolean isValidWebhook(String json)
    {
        boolean valid = false;
        // unjsonify throws IllegalStateException on malformed JSON, so such input does not return
        // false. A valid event needs event, test taker, exam and reservation, and the raw text
        // must contain none of < > ' ( ) ; + % &.
        WebHookEvent webHookEvent = (WebHookEvent) ServerUtility.unjsonify(json, WebHookEvent.class);
        if (webHookEvent != null &&
                webHookEvent.getEvent() != null &&
                webHookEvent.getTest_taker() != null &&
                webHookEvent.getExam() != null &&
                webHookEvent.getReservation() != null)
        {
        	if(json.matches("(?s).*[<>'();+%&].*") ) {
        		return false;
        	}else {
        	  valid = true;
        	}
        }

        return valid;
    }
    public static boolean isValidKillSwitch(String json)
    {
    	
    	// The text must contain examId followed later either by alphanumerics, a dash,
    	// alphanumerics and an underscore, or by eight digits, a dash and CLI or CLIPPV at the
    	// very end; neither pattern spans line breaks. Example: {"examId":"AB1-CD2_x"} passes, and
    	// any forbidden character fails it.
    	String EXAM_ID_PATTERN = "^.*examId.*\\p{Alnum}+\\-\\p{Alnum}+\\_.*$";
    	String CLEP_EXAM_ID_PATTERN = "^.*examId.*\\p{Digit}{8}+\\-(CLI|CLIPPV)$";
    
    	if(!(json.matches(EXAM_ID_PATTERN) || json.matches(CLEP_EXAM_ID_PATTERN)) || json.matches(".*[<>'();+%&].*")) {
    		return false;
    	}
         return true;
    }
    
    public static boolean isRPSiteCode(String siteCode)
    {
    	boolean isRPSiteCode = false;
    	// Without configured prefixes no site is an RP site, and a null site code is also false.
    	final String rpSiteCodePrefixes = ServerProperties.getRPSiteCodePrefix();
    	 
    	//return default false if no property
        if(rpSiteCodePrefixes == null)
        {
            return false;        	
        }
    	
    	if(siteCode != null && Stream.of(rpSiteCodePrefixes.split(",")).anyMatch(siteCode::startsWith))
        {
        	isRPSiteCode = true;
        }
        return isRPSiteCode;
    }

    public static String getSyncDisable()
    {
       String str = GlobalDynamoDbUtil.getUserSpecificGlobalDynamoDbProperty("disableSync");
        Log.info("GLOBAL getSyncDisable : {}", str);

        // ENABLED is reported as null; any other value, including null, is returned as read.
        if("ENABLED".equals(str))
            str = null;

        return str;
    }

    /**
     * Publish Status Event to Specific Topic
     *
     * @param statusUpdateData the status update
     * @param prevApntmtData the appointment data
     */
    public static void postSnsTopicEvent(StatusUpdateData statusUpdateData, TestAppointmentData prevApntmtData) {
        // Appointments with non-numeric ids produce no event.
        if (!StringUtils.isNumeric(statusUpdateData.getCandidateId())) {
            Log.info("Skipping post Event, due to non-numeric appointment.");
            return;
        }

        Data data = null;
        UnifyEvents unifyEvents = null;
        boolean groupLevelStats = false;
        boolean launchedTest = false;
        boolean paraproAppointment = false;

        // The status selects the event type, and statuses outside these groups set no data, so
        // nothing is posted. Example: 500 gives a completed event and 503 a posted event.
        switch (statusUpdateData.getStatus()) {
            case 0:
            case 1:
            case 20:
                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_LAUNCHED);

                // Test Delivered launch events also go to the test security topic when group level
                // statistics are on.
                if (ServerProperties.isGroupLevelStaticsData() && statusUpdateData != null
                        && statusUpdateData.getSubStatus() != null && statusUpdateData.getSubStatus().equalsIgnoreCase("Test Delivered")) {
                    groupLevelStats = true;
                }

                if (statusUpdateData != null && statusUpdateData.getSubStatus() != null &&
                        statusUpdateData.getSubStatus().equalsIgnoreCase("Test Delivered")) {
                    launchedTest = true;
                }

                break;
            case 31:
            case 32:
            case 33:
            case 51:
            case 52:
            case 53:

                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_INTERRUPTIONS);

                break;
            case 500:
                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_COMPLETED);

                break;
            case 503:
            case 505:

                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_POSTED);

                break;
            case 5010:
            case 5015:
            case 5020:
            case 5021:
            case 5022:
            case 5030:
            case 5031:
            case 5032:
            case 5033:
            case 5034:
            case 5035:
                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_EXCEPTIONS);

                break;
            default:
                break;
        }

        String vendorId = null;

        if (data != null) {
            data.setAppointmentId(statusUpdateData.getCandidateId());
            ExtraRegData eRegData = null;
            try {
                // A failed registration lookup is only logged; the event is still sent, without
                // candidate or vendor id.
                eRegData = getResult1AccessRegistration().getExtraRegData(statusUpdateData.getCandidateId(),
                        statusUpdateData.getRegSysId());
                String candidateId = getCandidateId(eRegData);
                if (candidateId == null)
                    candidateId = "ABC123ZY"; // fallback when no candidate id is found
                data.setCandidateId(candidateId);
                vendorId = getVendorId(eRegData);
                Log.info("postSnsTopicEvent : vendorId = {}", vendorId);
            } catch (Exception e) {
                Log.error("postSnsTopicEvent :  Exception {}", e.getMessage());
            }
            Log.info("launchedTest={}", launchedTest);
            if (launchedTest) {
                paraproAppointment = isParaproAppointment(eRegData);
                Log.info("paraproAppointment={}", paraproAppointment);
                if (paraproAppointment) {
                    // Only ParaPro appointments being launched carry a form code, which is the
                    // part after the first dot.
                    data.setFormCode(getSubStringForm(prevApntmtData.getFormCodeString()));
                }
            }
            data.setTestCenterId(prevApntmtData.getTestCenterCode());
            data.setRemoteProctored(isRPSiteCode(prevApntmtData.getTestCenterCode()));
            // Event times are UTC in ISO form with milliseconds; appointment and launch dates fall
            // back to the current time when the test start date is unknown.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String testDateString = dateFormatter.format(new Date());
            if (prevApntmtData.getTestStartDate() != null)
                testDateString = dateFormatter.format(prevApntmtData.getTestStartDate());
            data.setAppointmentDate(testDateString);
            data.setFirstName("");
            data.setLastName("");
            data.setRegistrationSystemId(prevApntmtData.getRegistrationSystemId());
            data.setAppointmentStatus(statusUpdateData.getStatus());
            String adminCode = prevApntmtData.getAdminCode();
            // Admin codes are right-padded with A to nine characters; for example AB12 becomes
            // AB12AAAAA.
            if (adminCode != null) {
                while (adminCode.length() < 9) {
                    adminCode = adminCode + "A";
                }
            }
            data.setPackageAdminCode(adminCode);
            data.setAppointmentSubStatus(statusUpdateData.getSubStatus() != null ? statusUpdateData.getSubStatus() : "");

            String testLaucnhDateString = dateFormatter.format(new Date());
            if (prevApntmtData.getTestStartDate() != null)
                testLaucnhDateString = dateFormatter.format(prevApntmtData.getTestStartDate());

            data.setTestLaunchDateTime(testLaucnhDateString);
            if (prevApntmtData.getDigitalSignature() != null)
                data.setDeviceId(prevApntmtData.getDigitalSignature());

            String stnAdminCode = prevApntmtData.getStnAdminCode();
            if (stnAdminCode != null) {
                while (stnAdminCode.length() < 9) {
                    stnAdminCode = stnAdminCode + "A";
                }
            }
            data.setStnAdminId(stnAdminCode);
			try
			{
			    Log.info("postSnsTopicEvent : BEGIN ");
                // The source must name a UnifyEvents.Source constant, or valueOf throws and the
                // whole post is skipped.
                unifyEvents.setSource(UnifyEvents.Source.valueOf(ServerProperties.getUnifyEventsSource()));
			    String schemaUrl=ServerProperties.getUnifyEventsSchema();
			    unifyEvents.setDataschema(schemaUrl);
			    //Added UUID for id
				unifyEvents.setId(UUID.randomUUID());
				
				//Added Data
				unifyEvents.setData(data);	
				
				// Test need to be set here
				unifyEvents.setTest(getTest(prevApntmtData.getPackageId()));
				
				// program need be set here based on the packge code
				unifyEvents.setProgram(getPgm(prevApntmtData.getPackageId()));
				
				unifyEvents.setTime(dateFormatter.format(new Date()));
				
				unifyEvents.setSpecversion(ServerProperties.getUnifyEventsSchemaVersion());
				unifyEvents.setDatacontenttype(UnifyEvents.Datacontenttype.APPLICATION_JSON);

				// APX appointments also carry the AP number as apId.
				if(prevApntmtData.getTestProgramId().contentEquals("APX"))
				{
					data.setApId(prevApntmtData.getApNo());
				}
				String unifyEventsSnsTopicArn = ServerProperties.getUnifyEventsSnsTopicArn();
				Map<String, MessageAttributeValue> messageAttributes = new HashMap<>();

				try {
					addMessageAttributesInPubTopic(messageAttributes, "program", unifyEvents.getProgram(), "String");
					if(data.getAppointmentStatus() != null) {
						addMessageAttributesInPubTopic(messageAttributes, "appointmentStatus", Integer.toString(data.getAppointmentStatus().intValue()), "Number");
					}
					addMessageAttributesInPubTopic(messageAttributes, "appointmentSubStatus", data.getAppointmentSubStatus(), "String");
					Log.info("vendorId = {}",vendorId);
					// The vendor id is added only for remote-proctored sites or vendor PR, and
					// only when it is non-empty.
					if ((data.getRemoteProctored() || "PR".equals(vendorId)) && vendorId!=null && !vendorId.equals("")) {
						data.setVendorId(vendorId);
						addMessageAttributesInPubTopic(messageAttributes, "vendorId", vendorId, "String");
					}
					Log.info("BOSS_jsonify={}",JsonifyUtility.jsonify(unifyEvents));
					pubTopic(JsonifyUtility.jsonify(unifyEvents),unifyEventsSnsTopicArn,messageAttributes);
					try
					{
						// PR events are also posted to the ParaPro FIFO topic, grouped by
						// appointment id; a failure there does not affect the main post.
						if("PR".equals(vendorId)) {
							final String paraproTopic = ServerProperties.getParaproUnifyEventsSnsTopicArn();
							Log.info("posting status event to parapro topic:{}", paraproTopic);
							String msgGrpId = statusUpdateData.getCandidateId();
							pubTopic(JsonifyUtility.jsonify(unifyEvents),paraproTopic,messageAttributes,msgGrpId);
						}
					}
					catch (Throwable t)
					{
						Log.error("unable to post status event to parapro topic",t);
					}
				}
				catch(Exception e){
					Log.error("pubTopic :  Exception {}",e.getMessage());
				}



				// Non-restartable system errors and qualifying Test Delivered events also go to
				// the test security topic, with the seat code as IP address and the parsed
				// sub-status details added.
				if(statusUpdateData.getStatus()==StatusBroker.STATUS_CODE_SYSTEM_ERROR_NOT_RESTARTABLE || groupLevelStats) {
					String unifyEventsTestSecuritySnsTopicArn = ServerProperties.getUnifyTestSecurityEventsSnsTopicArn();
					if(prevApntmtData.getTestCenterSeatCode()!=null && !prevApntmtData.getTestCenterSeatCode().equals("")) {
						data.setIpAddress(prevApntmtData.getTestCenterSeatCode());
					}
					if (prevApntmtData.getSubStatusDetails() != null) {
						data.setAppointmentSubStatusDetails(parseSubStatusDetails(prevApntmtData.getSubStatusDetails()));
					}
					Log.info("TIPS_jsonify={}",JsonifyUtility.jsonify(unifyEvents));
					pubTopic(JsonifyUtility.jsonify(unifyEvents),unifyEventsTestSecuritySnsTopicArn,messageAttributes);
				}

			}
			catch(Exception e){
			    Log.error("postSnsTopicEvent :  Exception {}",e.getMessage());
			}
        }
    }

    /**
     * Create Unify Score Event for a ParaPro appointment and publish to the ParaPro SNS topic
     * @param scoreMap
     * @param appointmentId
     * @param regSysId
     * @param compId
     */
    public static void postSnsTopicScoreEvent(Map<String, String> scoreMap, String appointmentId, String regSysId, String compId) {
        try {

            UnifyScoreEvent event = new UnifyScoreEvent();
            UnifyScoreData scoreData = new UnifyScoreData();
            event.setType(UnifyScoreEvent.Type.ORG_ETS_IBT_DEL_CANDIDATE_SCORE);
            String vendorId = null;
            //Event time in GMT time zone
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            //retrieve extra regData and check appointment type
            ExtraRegData eRegData = getResult1AccessRegistration().getExtraRegData(appointmentId, regSysId);
            // Score events are sent only for ParaPro appointments, to the ParaPro topic grouped by
            // appointment id; every error is logged and swallowed.
            boolean isParaPro = isParaproAppointment(eRegData);
            if(!isParaPro) {
                return;
            }
            vendorId = getVendorId(eRegData);

            //Populate Unified score data
            scoreData.setAppointmentId(appointmentId);
            scoreData.setRegistrationSystemId(regSysId);
            scoreData.setScoreMap(scoreMap);

            scoreData.setVendorId(vendorId);
            scoreData.setScoreCompId(compId);

            Log.info("postSnsTopicScoreEvent : BEGIN for appointment={}", appointmentId);

            event.setSource(UnifyScoreEvent.Source.valueOf(ServerProperties.getUnifyEventsSource()));
            String schemaUrl = ServerProperties.getUnifyScoreEventsSchema();
            event.setDataschema(schemaUrl);
            event.setId(UUID.randomUUID());
            event.setData(scoreData);
            event.setTime(dateFormatter.format(new Date()));
            event.setSpecversion(ServerProperties.getUnifyScoreEventsSchemaVersion());
            event.setDatacontenttype(UnifyScoreEvent.Datacontenttype.APPLICATION_JSON);
            String snsTopicArn = ServerProperties.getParaproUnifyEventsSnsTopicArn();
            //Add message attributes to publish to topic
            Map<String, MessageAttributeValue> messageAttributes = new HashMap<>();
            addMessageAttributesInPubTopic(messageAttributes, "vendorId", vendorId, "String");

            String msgGrpId = appointmentId;

            pubTopic(JsonifyUtility.jsonify(event), snsTopicArn, messageAttributes, msgGrpId);

        }catch(Throwable e) {
            Log.error("postSnsTopicScoreEvent :  Exception {}",e.getMessage());
            return;
        }
    }

    /**
     * Get Sub string form code ( 30 from 001.30)
     * @param formCode
     * @return formCode
     */
    public static String getSubStringForm(String formCode) {
        Log.info("getSubStringForm :  formCode = {}",formCode);
        if(formCode != null) {
            // Example: 001.30 gives 30; a code without a dot is returned whole.
            int index = formCode.indexOf(".");
            formCode =formCode.substring(index+1);
        }

        return formCode;
    }

    /**
     * Adds a Message Attribute to the map when name, value and data type are all non-blank
     * @param messageAttributes
     * @param attributeName
     * @param attributeValue
     * @param dataType
     */
    private static void addMessageAttributesInPubTopic(Map<String, MessageAttributeValue> messageAttributes, String attributeName, String attributeValue, String dataType) {
        // Blank values, names or types are skipped, so callers can pass optional attributes
        // without checking them.
        if(attributeValue!=null && !attributeValue.trim().equals("")) {
            if(attributeName != null && !attributeName.trim().equals("")) {
                if(dataType != null && !dataType.trim().equals("")) {
                    messageAttributes.put(attributeName, new MessageAttributeValue()
                            .withDataType(dataType)
                            .withStringValue(attributeValue));
                }
            }
        }
    }


    /**
     * Parses the substatus details JSON and builds a list
     * @param subStatusDetails
     * @return substatus list
     */
    static List<String> parseSubStatusDetails(String subStatusDetails) {
        // For JSON, the action names the data field that holds the detail; plain text is used as
        // is, and the detail is split on commas. Example:
        // {"action":"vmDetected","data":{"vmDetected":"a,b"}} gives [a, b]. An unknown action or
        // bad JSON gives a list with one empty string.
        List<String> details = Arrays.asList("");
        try {
            Log.info("subStatusDetails payload: {}",subStatusDetails);
            String detail = null ;
            if(subStatusDetails != null) {
                if(subStatusDetails.contains("{")) {
                    JSONObject subStatuDetailsJson = new JSONObject(subStatusDetails);
                    String action = subStatuDetailsJson.getString("action");
                    JSONObject data = subStatuDetailsJson.getJSONObject("data");
                    if(action.equalsIgnoreCase("missingProc")) {
                        detail = data.getString("missingProc");
                    } else if (action.equalsIgnoreCase("unwantedProc")) {
                        detail = data.getString("unwantedProc");
                    } else if (action.equalsIgnoreCase("multiMonitorsDetected")) {
                        detail = data.getString("data");
                    } else if (action.equalsIgnoreCase("vmDetected")) {
                        detail = data.getString("vmDetected");
                    } else if (action.equalsIgnoreCase("softMonitorDetected")) {
                        detail = data.getString("data");
                    }

                } else {
                    detail = subStatusDetails;
                }
                if (detail != null) {
                    details = Arrays.asList(detail.split(","));
                }

            }
        }catch (JSONException e) {
            e.printStackTrace();		}
        return details;
    }

    /**
     * get Candiate id from the ExtraRegData
     * @param extraRegData
     * @return String
     */
    public static String getCandidateId(ExtraRegData extraRegData) {
        // Types without a candidate id give an empty string.
        String candId = "";
        if(extraRegData instanceof ATSExtraRegData) {
            candId = ((ATSExtraRegData)extraRegData).getCustomerNumber();
        }else if (extraRegData instanceof ClepExtraRegData) {
            candId = ((ClepExtraRegData)extraRegData).getCandidateID();
        }else if (extraRegData instanceof ParaProExtraRegData) {
            candId= ((ParaProExtraRegData)extraRegData).getCustomerProfileNumber();
        }else if (extraRegData instanceof ParaProGAExtraRegData) {
            candId= ((ParaProGAExtraRegData)extraRegData).getCustomerProfileNumber();

        }
        return candId;
    }


    /**
     * Check whether the ExtraRegData belongs to a ParaPro appointment
     * @param extraRegData
     * @return boolean
     */
    public static boolean isParaproAppointment(ExtraRegData extraRegData) {
        boolean paraproAppointment = false;
        if(extraRegData == null) {
            return paraproAppointment;
        }
        if(extraRegData instanceof ParaProExtraRegData) {
            paraproAppointment = true;
        } else if (extraRegData instanceof ParaProGAExtraRegData) {
            paraproAppointment = true;
        }
        return paraproAppointment;
    }

    /**
     * get VendorId from the ExtraRegData
     * @param extraRegData
     * @return String
     */
    public static String getVendorId(ExtraRegData extraRegData) {
        String vendorId = "";
        try {
            HashMap<String, String> extraParametersMap=  getExtraParametersMap(extraRegData);
            // Reads the rpvendorcode entry: null when it is absent, and an empty string when no
            // map could be built.
            vendorId =extraParametersMap.get("RPVendorCode".toLowerCase());
        }catch (Exception e) {
            Log.debug("Ignore");
        }
        return vendorId;
    }

    /**
     * get Test from the packageId
     * @param pkgId
     * @return String
     */
    public static String getTest(String pkgId) {
        // Characters 3 to 5 of the package id; shorter ids give null.
        if(pkgId != null && pkgId.length() >= 6) {
            return pkgId.substring(3, 6);
        }
        return null;
    }

    /**
     * get PGM from the packageId
     * @param pkgId
     * @return String
     */
    public static String getPgm(String pkgId) {
        if(pkgId != null && pkgId.length() >= 3) {
            return pkgId.substring(0, 3);
        }
        return null;
    }

    public static void pubTopic(String message, String topicArn) {
        pubTopic(message, topicArn, null);
    }

    /**
     * Publishes the message without a message group id.
     */
    public static void pubTopic(String message, String topicArn, Map<String, MessageAttributeValue> messageAttributes) {
        pubTopic(message,topicArn,messageAttributes,null);
    }


    /**
     * Publishes the message to the SNS topic, with optional message attributes and message group id
     * @param message
     * @param topicArn
     * @param messageAttributes
     * @param msgGrpId
     */
    public static void pubTopic(String message, String topicArn, Map<String, MessageAttributeValue> messageAttributes, String msgGrpId){

        // The shared client is built on first use, for the us-east-1 region.
        if(snsClient == null) {
            snsClient = AmazonSNSClientBuilder.standard()
                    .withRegion(Regions.US_EAST_1)
                    .build();

        }

        Log.info("postSnsTopicEvent :  pubTopic : BEGIN ");
        try
        {
            PublishRequest request = new PublishRequest(topicArn, message);
            if(msgGrpId != null) {
                //Message group id used for grouping messages on FIFO topics
                request.setMessageGroupId(msgGrpId);
            }
            if(messageAttributes!=null) {
                request.setMessageAttributes(messageAttributes);
                for(Map.Entry<String, MessageAttributeValue> attrSet: request.getMessageAttributes().entrySet() ) {
                    MessageAttributeValue msgAttrValue = attrSet.getValue();
                    Log.info("messageAttributeKey : {}, messageAttributeType : {}, messagAttributeValue : {}",
                            attrSet.getKey(),
                            msgAttrValue.getDataType(),
                            msgAttrValue.getStringValue());
                }
            }
            // Failures are logged and rethrown to the caller.
            PublishResult publishResponse = snsClient.publish(request);
            Log.info("Message published to {} with response MessageId: {}", topicArn, publishResponse.getMessageId());
            Log.info("postSnsTopicEvent :  pubTopic : END ");
        }catch(AmazonSNSException e){
            Log.error("postSnsTopicEvent : pubTopic : AmazonSNSException: {}",e.getErrorMessage());

            throw(e);
        }catch(Exception e2){
            Log.error("postSnsTopicEvent : pubTopic : Exception",e2);
            throw(e2);
        }
    }

    // Create metadata from test appointment data for writing to the One Bucket in AWS
    public static ObjectMetadata populateOneMetaData(TestAppointmentData appData)
    {
        String pkgCode = appData.getPackageId();
        // The package code holds the program code in characters 0 to 2 and the test code in
        // characters 3 to 5.
        String testCode = pkgCode.substring(3, 6);
        String programCode = pkgCode.substring(0, 3);

        return populateOneMetaData(testCode, programCode, appData.getTestStartDateStringForm(),
                appData.getCandidateId(), appData.getRegistrationSystemId(), appData.getApNo());
    } //populateOneMetaData(TestAppointmentData)

    // Create metadata from customer result data for writing to the One Bucket in AWS
    // This is an overloaded version of populateOneMetaData(TestAppointmentData) above
    public static ObjectMetadata populateOneMetaData(CustomerRecord.CustomerResultData results)
    {
        // The test name is the program code followed by the test code; for example ABC123 gives
        // test 123 and program ABC.
        String testCode = results.getTestName().substring(3);
        String programCode = results.getTestName().substring(0, 3);
        Calendar testDateCal = XMLGenUtility.getCalendar(results.getTestDate());
        String testDateStr = getTestStartDateStringForm(testDateCal.getTime());
        String apNumber = "";
        if(results.getApntmtMetaData() != null
                && results.getApntmtMetaData().getApntmtMetaDataField() != null)
        {
            for(ApntmtMetaDataFieldType type : results.getApntmtMetaData().getApntmtMetaDataField())
            {
                // Only the first apNumber field is used; without one the AP id stays empty.
                if (0 == type.getApntmtMetaDataFieldName().compareTo("apNumber"))
                {
                    apNumber = new String(type.getApntmtMetaDataFieldValue());
                    break;
                }
            }
        }

        return populateOneMetaData(testCode, programCode, testDateStr, results.getAppointmentNumber(),
                results.getRegistrationSystemId(), apNumber);

    } //populateOneMetaData(CustomerResultData)

    // Create metadata from AP data for writing to the One Bucket in AWS
    public static ObjectMetadata populateOneMetaData(String testCode, String programCode,
                                                     String testDateStr, String testTakerId,
                                                     String regSysId, String apId )
    {
        // Every value goes into user metadata under the key names from OneCustomKeysEnum.
        String[] contactEmails = ServerProperties.getEmailList();
        String contacts = String.join(",", contactEmails);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.addUserMetadata(OneCustomKeysEnum.TEST_CODE.getValue(), testCode);
        metadata.addUserMetadata(OneCustomKeysEnum.PROGRAM_CODE.getValue(), programCode);
        //NOTE:  The FROM key holds the list of contact email addresses
        metadata.addUserMetadata(OneCustomKeysEnum.FROM.getValue(), contacts);
        metadata.addUserMetadata(OneCustomKeysEnum.TEST_DATE.getValue(), testDateStr);
        metadata.addUserMetadata(OneCustomKeysEnum.TEST_TAKER_ID.getValue() , testTakerId);
        metadata.addUserMetadata(OneCustomKeysEnum.REG_SYS_ID.getValue() , regSysId);
        metadata.addUserMetadata(OneCustomKeysEnum.AP_ID.getValue() , apId);
        return metadata;

    } //populateOneMetaData(String, String, String, String, String, String)

    /**
     * Get String form of the test date
     *
     */
    public static String getTestStartDateStringForm(Date testStartDate) {

        // The date is formatted as yyyyMMdd in US/Eastern, so an instant shortly after midnight
        // UTC can fall on the previous day.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
        TimeZone eastern = TimeZone.getTimeZone("US/Eastern");
        dateFormatter.setTimeZone(eastern);
        return dateFormatter.format(testStartDate) ;
    }

    public static void writeDeltaToS3(String candidateId, String regSysId, String batchSeq, Timestamp timestamp, long logTimestamp, KeystrokeLogging keystrokeLogging) {
        try {
            Log.info("ServerProperties.isTestManagerDeltaS3Log() : {}",ServerProperties.isTestManagerDeltaS3Log());
            // The write runs on its own thread, and only when the delta S3 log flag is on; this
            // call does not wait for it, so only errors from starting the thread reach the catch.
            if(ServerProperties.isTestManagerDeltaS3Log()){
                WriteToS3Thread writeDelta = new WriteToS3Thread(candidateId, regSysId, batchSeq, timestamp,keystrokeLogging,String.valueOf(logTimestamp));
                writeDelta.start();
            }
        }catch(Exception e) {
            //Ignore this exception and log message only
            Log.warn("Exception while writing Delta to S3",e);
        }
    }

    public static String[] parseFileObjectS3(File file) {
        String[] s = new String[2];
        String path = file.getPath();
        // Backslashes become slashes first; the text before the first colon is the bucket and the
        // rest is the key. Example: b:dir\x gives b and dir/x. A path without a colon makes
        // substring throw.
        path = replaceBackwardSlash(path);
        int index = path.indexOf(":");
        s[0] = path.substring(0, index);
        s[1] = path.substring(index+1);
        return s;
    }

    private static String replaceBackwardSlash(String s) {
        // Replaces one backslash per call and recurses until none remain.
        int index = s.indexOf("\\");
        if(index == -1)
            return s;
        else {
            s = s.substring(0, index) + "/" + s.substring(index+1);
            return replaceBackwardSlash(s);
        }
    }

    public static boolean requestCPLogUpload(String cpId,long expirationTime ) {

        try {

            // The site code is the part of the client id before the first colon; for example
            // S1:CP2 gives S1. The upload command is saved and then pushed as a site message, and
            // any failure returns false.
            String[] split = cpId.split(":");
            String siteCode = split[0];
            CommandInfoData cid = new CommandInfoData(siteCode, cpId);
            cid.setCommandType("UPLD");
            cid.setStationType("3");
            cid.setCommandStart(new Timestamp(System.currentTimeMillis()));
            cid.setCommandEnd(new Timestamp(expirationTime));
            cid.setCommandStatus("INIT");
            cid.setStationId(";");
            // Save the upload command
            getResult1AccessUtilities().insertOrUpdateCommandInfoData( cid );
            Log.info("CP [{}] logs upload request is placed with expiration date = {}", cpId,new Timestamp(expirationTime));

            //Create CP Message
            Log.info("CP [{}] is connected to Cloud Server,  puch the UPLD command to MSG table ", cpId);
            createMsgData(cpId,cid,expirationTime);
            return true;
        }catch(Throwable e){

            Log.error("CP [{}] logs upload request is failed", cpId,e);
            return false;
        }


    }

    public static void createMsgData(String cpId, CommandInfoData cid,long expirationTime) {
        Result1AccessSiteMessageIF result1AccessUtil = getResult1AccessSiteMessage();
        // Message type 3 carries the command as XML, valid from now until expirationTime and
        // addressed to the client's site and id.
        Short msgTypCde = 3;
        String msgCntnt =toXML(cid);
        Date d = new Date();
        Timestamp currentTime = new Timestamp(d.getTime());
        Timestamp strtDte = currentTime;
        Timestamp endDte = new Timestamp(expirationTime);
        List<MsgSiteData> msgSiteDataList = new ArrayList<>();
        String[] token  = cpId.split(":");
        MsgSiteData msgSiteData = new MsgSiteData(null, token[0]);
        msgSiteData.setCpId(cpId);
        msgSiteDataList.add(msgSiteData);


        MsgData msgData = new MsgData(null,msgTypCde,msgCntnt, strtDte, endDte, msgSiteDataList);

        msgData.setNdcPullStatus(MessageStatusEnum.READY.getStatus());
        msgData.setSource("NDC");
        msgData.setCreatedBy("ScoreMismatch");

        result1AccessUtil.insertSiteMessageData(msgData);

        Log.info("CP Upload command is pushed to Msg table sucessfully for Score Mismatch for CP-{}" ,cpId );

    }

    public void createMsgData(String cpId, CommandInfoData cid) {
        Result1AccessSiteMessageIF result1AccessUtil = getResult1AccessSiteMessage();
        Short msgTypCde = 3;
        String msgCntnt =toXML(cid);
        Date d = new Date();
        Timestamp currentTime = new Timestamp(d.getTime());
        Timestamp strtDte = currentTime;
        DateTime enddt = new DateTime(currentTime.getTime());
        // Without an expiration argument, the message stays valid for 120,000 ms, which is two
        // minutes.
        enddt = enddt.plus(120000L);
        Timestamp endDte = new Timestamp(enddt.getMillis());
        List<MsgSiteData> msgSiteDataList = new ArrayList<>();
        String[] token  = cpId.split(":");
        MsgSiteData msgSiteData = new MsgSiteData(null, token[0]);
        msgSiteData.setCpId(cpId);
        msgSiteDataList.add(msgSiteData);


        MsgData msgData = new MsgData(null,msgTypCde,msgCntnt, strtDte, endDte, msgSiteDataList);

        msgData.setNdcPullStatus(MessageStatusEnum.READY.getStatus());
        msgData.setSource("NDC");
        msgData.setCreatedBy("xbtupload");

        result1AccessUtil.insertSiteMessageData(msgData);

    }
}
