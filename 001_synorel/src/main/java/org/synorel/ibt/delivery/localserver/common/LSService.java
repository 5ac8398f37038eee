/*
 * Declares the remote operations a local server offers on top of CacheProxyService: loading
 * package caches, rosters, registrations and program data, CLEP ticket calls, biometric checks,
 * user PINs and a general key/value cache, along with string keys for uploaded data maps. Every
 * method can throw CacheServiceException, and all but three also declare IOException, so callers
 * must handle both failure kinds. The interface imposes no call order. Several lookups come in
 * pairs, taking either one parameter object or a list of them.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.SealedObject;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepResponse;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricRequest;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricResponse;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyService;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.localserver.model.S3PresignedUrlInfo;
import org.synorel.ibt.delivery.server.auth.GetPinForSiteUserResponse;
import org.synorel.ibt.delivery.server.auth.UserPinEntry;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.rest.data.PackageTokenRequest;
import org.synorel.ibt2.common.rs.dto.GetPinForSiteUserRequest;
import org.synorel.ibt2.tcm.dto.TCMVerifyResponse;
import org.synorel.ibt2.tcm.dto.TCMverifyRequest;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDKey;

public interface LSService extends CacheProxyService {

	/**
	 * Key under which a data map names its kind; the DATA_TYPE_ constants below are the values
	 * defined for it.
	 */
	public static final String TAG_DATA_TYPE = "DataType";
	public static final String DATA_TYPE_APNTMT = "Appointment";
	public static final String DATA_TYPE_HISTRY = "History";
	public static final String DATA_TYPE_DELTA = "Delta";
	public static final String DATA_TYPE_MEDIA = "Media";
	public static final String DATA_TYPE_COLLECTOR = "Collector";
	public static final String DATA_TYPE_FILE = "File";

	/**
	 * Further map keys, for a payload and for its identifier.
	 */
	public static final String TAG_DATA = "Data";
	public static final String TAG_DATA_ID = "DataID";

	public static final String MEDIA_LOCATOR = "MediaLocator";
	public static final String MEDIA_TYPE = "MediaType";

	/**
	 * Key names for file, candidate-path and collector-file entries.
	 */
	public static final String FILE_PATH_NAME = "FileName";
	public static final String FILE_CAND_PATH = "FileCandidatePath";
	public static final String COLLECTOR_PATH_NAME = "CollectorFileName";
	
	/**
	 * The one-argument form gives only the package id; the two-argument form also passes
	 * PackageAdminData load parameters.
	 */
	public PackageCacheData getPackageCache(String pkgId) throws CacheServiceException, IOException;

	public PackageCacheData getPackageCache(String pkgId, PackageAdminData loadParams) throws CacheServiceException, IOException;

	public CompleteRegistrationData[] getRoster() throws CacheServiceException, IOException;

	public Properties getClientProperties() throws CacheServiceException, IOException;

	public Map<String,Properties> getIASProperties(String regSysId) throws CacheServiceException, IOException;

	/**
	 * Takes an array of string-keyed maps, one per item. The result is a Boolean wrapper, so
	 * callers should allow for null as well as false.
	 */
	public Boolean uploadData(HashMap<String,Object>[] data) throws CacheServiceException, IOException;

	public String registerContext(Integer version, String pkgHash, String candId, Long timestamp) throws CacheServiceException, IOException;

	public CompleteRegistrationData getRegistration(String stationId, String regSysId) throws CacheServiceException, IOException;

	/**
	 * Overloaded with the next method, which drops the ProgramAdminKey and selects the roster by
	 * station id alone.
	 */
	public STNAdmin getSTNRoster(String stnId, ProgramAdminKey key) throws CacheServiceException, IOException;

	public STNAdmin getSTNRoster(String stnId) throws CacheServiceException, IOException;	

	public STNAdmin getClepRoster(String clepId) throws CacheServiceException, IOException;

	public ClepResponse clepConsumeTicket(ClepRequest cleprequest) throws CacheServiceException, IOException;

	public ClepResponse clepCheckinTicket(ClepRequest cleprequest) throws CacheServiceException, IOException;

	public ClepResponse clepCancelTicket(ClepRequest cleprequest) throws CacheServiceException, IOException;

	/**
	 * Photo and voice both come back as raw byte arrays for a registration system id and station
	 * id pair.
	 */
	public byte[] getPhoto(String regSysId, String stnId) throws CacheServiceException, IOException;

	public byte[] getVoice(String regSysId, String stnId) throws CacheServiceException, IOException;

	public String[][] getPrivateString() throws CacheServiceException, IOException;

	/**
	 * Returns SealedObject values, the javax.crypto wrapper holding a serialized object encrypted
	 * with a Cipher, so a caller needs the matching key and cipher setup to read each entry.
	 */
	public HashMap<String, SealedObject> getPkgStrings(HashMap<String, PackageDataCP> pkgCacheCP) throws CacheServiceException, IOException;

	public String generatePrivateString(String sessionId) throws CacheServiceException, IOException;

	public String getReauthSeed() throws CacheServiceException, IOException;

	/**
	 * The list form returns a List in place of single results; the single form below takes one
	 * AIDIParam.
	 */
	public List<AIDIData> getAIDIData(List<AIDIParam> paramList) throws CacheServiceException, IOException;

	public AIDIData getAIDIData(AIDIParam aidiParam) throws CacheServiceException, IOException;

	/**
	 * The same list versus single pattern as getAIDIData, here over LoadParam.
	 */
	public List<ProgramSpecificScreenData> getScreenData(List<LoadParam> paramList) throws CacheServiceException, IOException;

	public ProgramSpecificScreenData getScreenData(LoadParam loadParam) throws CacheServiceException, IOException;

	public ClientExternalData getClientExternalData(LoadParam loadParam) throws CacheServiceException, IOException;

	/**
	 * The list form groups results into a map from string keys to lists, while the single form
	 * returns one ExclusionProgramData; both are scoped by regSysId.
	 */
	public Map<String, List<ExclusionProgramData>> getExclusionData(String regSysId, List<ExclusionParam> params) throws CacheServiceException, IOException;

	public ExclusionProgramData getExclusionData(String regSysId, ExclusionParam exclusionParam) throws CacheServiceException, IOException;

	public void createApptInDB(STNCandidate stnCandidate) throws CacheServiceException, IOException;

	public Properties getHttpCache(String key) throws CacheServiceException, IOException;
	
	/**
	 * Returns a primitive int status, so there is no null result for an unknown appointment;
	 * failures must surface as the declared exceptions.
	 */
	public int getAppointmentStatus(String regSysId, String apptId) throws CacheServiceException, IOException;

	/**
	 * Three variants: with load parameters, with the package id alone, and a separate
	 * cloud-location lookup by package id.
	 */
	public S3PresignedUrlInfo getTimeSensitiveCFileS3Location(String packageId, PackageAdminData loadParams) throws CacheServiceException, IOException;

	public S3PresignedUrlInfo getTimeSensitiveCFileS3Location(String packageId) throws CacheServiceException, IOException;

	public S3PresignedUrlInfo getTimeSensitiveCFileCloudLocation(String packageId) throws CacheServiceException, IOException;

	public BiometricResponse validateBiometricSample(BiometricRequest request) throws CacheServiceException, IOException;

	public TCMVerifyResponse verifyBiometricData(TCMverifyRequest request) throws CacheServiceException, IOException;

	/**
	 * Untyped key/value store: getCacheObj returns Object, so callers must cast to whatever type
	 * was stored with putCacheObj under the same key.
	 */
	public Boolean putCacheObj(String key, Object value) throws CacheServiceException, IOException;

	public Object getCacheObj(String key) throws CacheServiceException, IOException;
	
	/**
	 * All context for the lookup is passed explicitly. The map from ACDKey to sets of strings
	 * selects which admin control definitions are requested.
	 */
	public List<AdminControlDef> getAdminControlDefCell (String stnId, String regSysId, String testId, String hashPkg, 
			String remoteCandId, String pvServer, String cpsServer, Long hashTimestamp, Integer version, Map<ACDKey, Set<String>> admCtrlDefKeys) throws CacheServiceException, IOException;
	
	/**
	 * Returns a primitive boolean, unlike the Boolean wrappers elsewhere in this interface.
	 */
	public boolean keepAlive() throws CacheServiceException, IOException;
	
	/**
	 * Declares only CacheServiceException, so an implementation cannot throw a checked IOException
	 * here and must wrap IO failures.
	 */
	public Boolean validateStationCheckSum(String gaClientId,String userAgent,String stnId,String stnSiteId)throws CacheServiceException;
	
	public String getPackageToken(PackageTokenRequest request) throws CacheServiceException, IOException;	
	
	public GetPinForSiteUserResponse getPinForSiteUser(GetPinForSiteUserRequest request) throws CacheServiceException, IOException;

	/**
	 * Like validateStationCheckSum, this and deleteUserPin declare only CacheServiceException.
	 */
	public List<UserPinEntry> getUserPinList(String externalUID) throws CacheServiceException;

	/**
	 * Takes a whole UserPinEntry, such as one taken from the list returned by getUserPinList.
	 */
	public void deleteUserPin(UserPinEntry userPinEntry) throws CacheServiceException;
}
