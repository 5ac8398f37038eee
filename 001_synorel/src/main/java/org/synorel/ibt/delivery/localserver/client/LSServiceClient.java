/*
 * Forwards each LSService operation to a remote server. Every method packs its arguments into an
 * Object array, hands that array and an operation name to the inherited makeRequest, and casts the
 * reply to its declared return type. Most earlier methods log each failure, rethrow IOException
 * and wrap CFAppException in a CacheServiceException or LSLaunchServiceException. From
 * validateStationCheckSum on, methods log nothing, unwrap a CacheServiceException cause and turn
 * IOException into CacheServiceException. splitSession builds a second client that reuses this
 * client's re-auth token, proxy properties and fragment size, and fetches a seed before
 * re-authenticating. The two getTimeSensitiveCFileS3Url methods choose between the cloud location
 * call and the S3 location call.
 */
package org.synorel.ibt.delivery.localserver.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.SealedObject;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cf.client.CFClientSessionBase;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepResponse;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricRequest;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyServiceClient;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.localserver.common.LSLaunchServiceException;
import org.synorel.ibt.delivery.localserver.common.LSService;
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
import org.synorel.ibt2.note.kaltura.vo.Ibt2MursionSessionResponse;
import org.synorel.ibt2.note.kaltura.vo.MursionEndSessionRequest;
import org.synorel.ibt2.note.kaltura.vo.MursionSessionRequest;
import org.synorel.ibt2.tcm.dto.TCMVerifyResponse;
import org.synorel.ibt2.tcm.dto.TCMverifyRequest;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDKey;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class has no instance fields of its own, only the shared static logger. Session, re-auth
 * token, proxy id and proxy properties are all reached through inherited accessors, so every call
 * runs over the session of the instance it is made on.
 */
public class LSServiceClient extends CacheProxyServiceClient implements LSService {

    private static final Logger LOG = LoggerFactory.getLogger(LSServiceClient.class);

    /**
     * Only delegates to the superclass constructor. Any IOException raised there reaches the
     * caller, and no instance is returned.
     */
    public LSServiceClient(String url) throws IOException {
        super(url);
    }

    /**
     * Constant name reported for this service. It is the same for every instance, including
     * clients created by splitSession.
     */
    @Override
    public String getServiceName() {
        return "LSService";
    }

    /**
     * Requests the cached data for one package under the operation name getPackageCache. A
     * CacheServiceException is logged and rethrown unchanged. A CFAppException is logged and
     * wrapped in a new CacheServiceException. An IOException is logged and rethrown.
     */
    @Override
    public PackageCacheData getPackageCache(String packageSelected)
            throws CacheServiceException, IOException {
        try {
            // The one-element array holds only the package identifier. The cast throws
            // ClassCastException if the server replies with an object of another type.
            return (PackageCacheData) this.makeRequest("getPackageCache",
                    new Object[] { packageSelected });
        } catch (CacheServiceException ce) {
            LOG.error("LSServiceClient.getPackageCache:CacheServiceException",
                    ce);
            throw ce;
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getPackageCache:CFAppException", cfe);
            // The new exception keeps cfe as its cause, so the original failure and its stack
            // trace stay reachable through getCause.
            throw new CacheServiceException("LSServiceClient.getPackageCache:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPackageCache:IOException", ioe);
            throw ioe;
        }
    }
    
    /**
     * Uses the same operation name as the one-argument overload. Only the two-element argument
     * array, with the admin data second, tells the two requests apart.
     */
    @Override
    public PackageCacheData getPackageCache(String packageSelected,PackageAdminData pkgAdminData)
            throws CacheServiceException, IOException {
        try {
            return (PackageCacheData) this.makeRequest("getPackageCache",
                    new Object[] { packageSelected, pkgAdminData });
        } catch (CacheServiceException ce) {
            LOG.error("LSServiceClient.getPackageCache:CacheServiceException",
                    ce);
            throw ce;
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getPackageCache:CFAppException", cfe);
            throw new CacheServiceException("LSServiceClient.getPackageCache:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPackageCache:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * The reply is cast to Integer and then unboxed to int, so a null reply ends in a
     * NullPointerException rather than a status value. A CFAppException becomes an
     * LSLaunchServiceException that carries it as cause, and an IOException is logged and
     * rethrown.
     */
    @Override
    public int getAppointmentStatus(String regSysId, String candId)
            throws LSLaunchServiceException, IOException {
        try {
            return (Integer) this.makeRequest("getAppointmentStatus",
                    new Object[] { regSysId, candId });
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getPhoto:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getPhoto:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPhoto:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Sends an empty argument array because this operation takes no parameters, and casts the
     * reply to an array of registration records. Failures are mapped the same way as in
     * getPackageCache.
     */
    @Override
    public CompleteRegistrationData[] getRoster() throws CacheServiceException,
            IOException {
        try {
            return (CompleteRegistrationData[]) this.makeRequest("getRoster",
                    new Object[] {});
        } catch (CacheServiceException ce) {
            LOG.error("LSServiceClient.getRoster:CacheServiceException", ce);
            throw ce;
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getRoster:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.getRoster:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getRoster:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Returns the Properties object the server sends back, with no arguments sent. Failures are
     * mapped as in getPackageCache.
     */
    @Override
    public Properties getClientProperties() throws CacheServiceException,
            IOException {
        try {
            return (Properties) this.makeRequest("getClientProperties",
                    new Object[] {});
        } catch (CacheServiceException ce) {
            LOG.error(
                    "LSServiceClient.getClientProperties:CacheServiceException",
                    ce);
            throw ce;
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getClientProperties:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.getClientProperties:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getClientProperties:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * The cast to Map<String, Properties> is unchecked because Java cannot verify key and value
     * types at runtime. A reply holding other types fails with ClassCastException only when an
     * entry is read.
     */
    @Override
    public Map<String, Properties> getIASProperties(String testCenterID)
            throws CacheServiceException, IOException {
        try {
            return (Map<java.lang.String, Properties>) this.makeRequest(
                    "getIASProperties", new Object[] { testCenterID });
        } catch (CacheServiceException ce) {
            LOG.error("LSServiceClient.getIASProperties:CacheServiceException",
                    ce);
            throw ce;
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getIASProperties:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.getIASProperties:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getIASProperties:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * The map array is deliberately wrapped in a one-element Object array. A HashMap array is
     * itself an Object array, so passing it directly would spread each map into a separate
     * argument instead of sending the whole array as one. The Boolean reply is returned boxed and
     * is not unboxed, so it may be null.
     */
    @Override
    public Boolean uploadData(HashMap<String, Object>[] hashMap)
            throws CacheServiceException, IOException {
        try {
            return (Boolean) this.makeRequest("uploadData",
                    new Object[] { hashMap });
        } catch (CacheServiceException ce) {
            LOG.error("LSServiceClient.getClientProperties:CacheServiceException",
                    ce);
            throw ce;
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getClientProperties:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.getClientProperties:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getClientProperties:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Sends version, candidate id, registration system id and timestamp, in that order, and
     * returns the server's string reply. The position in the array is the only thing that marks
     * each value, so reordering the entries changes the request.
     */
    @Override
    public String registerContext(Integer version, String candId, String regSysId,
            Long timeStamp) throws LSLaunchServiceException, IOException {
        try {
            return (String) this.makeRequest("registerContext", new Object[] {
                    version, candId, regSysId, timeStamp });
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getPhoto:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.registerContext:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPhoto:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Returns the raw photo bytes sent by the server. A null reply passes through as null, because
     * the cast does not reject it.
     */
    @Override
    public byte[] getPhoto(String regSysId, String candId)
            throws LSLaunchServiceException, IOException {
        try {
            return (byte[]) this.makeRequest("getPhoto", new Object[] { regSysId,
                    candId });
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getPhoto:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getPhoto:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPhoto:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Sends regSysId first and candId second, the same order getPhoto uses, and returns one
     * registration record. A CFAppException becomes an LSLaunchServiceException.
     */
    @Override
    public CompleteRegistrationData
            getRegistration(String regSysId, String candId)
                    throws LSLaunchServiceException, IOException {
        try {
            return (CompleteRegistrationData) this.makeRequest(
                    "getRegistration", new Object[] { regSysId, candId });
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getRegistration:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getRegistration:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getRegistration:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Returns a two-dimensional string array and sends no arguments. Both kinds of failure are
     * logged before they leave the method, and a CFAppException is wrapped as an
     * LSLaunchServiceException.
     */
    @Override
    public String[][] getPrivateString() throws LSLaunchServiceException,
            IOException {
        try {
            return (String[][]) this.makeRequest("getPrivateString",
                    new Object[] {});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getPrivateString:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getPrivateString:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPrivateString:IOException", ioe);
            throw ioe;
        }
    }
    
	/**
	 * The annotation silences the unchecked cast of the reply to HashMap<String, SealedObject>.
	 * Each value is a javax.crypto SealedObject, so a caller needs the matching key or cipher to
	 * read its contents through getObject.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, SealedObject> getPkgStrings(HashMap<String, PackageDataCP> pkgsMap)
            throws CacheServiceException, IOException {
		try {
			return (HashMap<String,SealedObject>)this.makeRequest("getPkgStrings",
					new Object[] { pkgsMap });
		} catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getPrivateString:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getPrivateString:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPrivateString:IOException", ioe);
            throw ioe;
        }
	}

    /**
     * Sends the date string as the only argument and returns the string the server produces from
     * it.
     */
    @Override
    public String generatePrivateString(String date)
            throws LSLaunchServiceException, IOException {
        try {
            return (String) this.makeRequest("generatePrivateString",
                    new Object[] { date });
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.generatePrivateString:CFAppException",
                    cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.generatePrivateString:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getPrivateString:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Returns the seed that splitSession combines with the re-auth token. splitSession calls it on
     * the new client, so the seed comes from that client's own session.
     */
    @Override
    public String getReauthSeed() throws CacheServiceException, IOException {
        try {
            return (String) this.makeRequest("getReauthSeed", new Object[] {});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getReauthSeed:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getReauthSeed:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getReauthSeed:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * 
     * @return this session splits into a new session, and properties will be
     *         duplicated
     * @throws IOException
     * @throws CacheServiceException
     */
    public LSServiceClient splitSession() throws IOException,
            CacheServiceException {
        // Takes the URL from CacheProxyConfiguration rather than from this instance, so the new
        // client connects to whichever cache server is configured at the time of the call.
        String url = CacheProxyConfiguration.getCacheServerURL();
        LSServiceClient client = new LSServiceClient(url);
        // Hands the new client this client's re-auth token and proxy properties before any request
        // is made on it.
        client.setReAuthToken(this.getReAuthToken());
        client.setCacheProxyProp(this.getCacheProxyProp());
        // Gives the new session the same fragment size. this.getSession() is cast to
        // CFClientSessionBase, which throws ClassCastException for any other session type. A
        // CFAppException from reading or setting the size becomes an IOException whose message
        // holds the StringHelper text of the original.
        try {
            client.getSession().setFragmentSize(
                    ((CFClientSessionBase) this.getSession()).getFragmentSize());
        } catch (CFAppException e) {
            throw new IOException("Exception while setting fragment size:"
                    + StringHelper.toString(e));
        }
        // The seed must be fetched from the new client before the hash is built, because
        // generateReauthHash combines this client's token with that seed.
        String seed = client.getReauthSeed();
        String reauthHash = generateReauthHash(this.getReAuthToken(), seed);
        // Properties.clone gives a new table holding the same entries. Adding SplitSession to the
        // copy therefore leaves this client's own properties unchanged.
        Properties cpPropsClone = (Properties) this.getCacheProxyProp().clone();
        cpPropsClone.put("SplitSession", "true");
        // Re-authenticates the new client with the hash, this client's proxy id and the marked
        // copy of the properties. The client is returned only if this call succeeds; otherwise the
        // exception propagates to the caller.
        client.reAuthenticate(reauthHash, this.getProxyId(), cpPropsClone);
        return client;
    }

    /**
     * Batch form: a list of parameters yields a list of results, and the result list is cast
     * without checking element types. The single-parameter overload uses the same operation name,
     * so only the runtime type of the argument differs between the two requests.
     */
    @Override
    public List<AIDIData> getAIDIData(List<AIDIParam> aidiParam) throws CacheServiceException, IOException {
        try {
            return (List<AIDIData>) this.makeRequest("getAIDIData",
                    new Object[] { aidiParam});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getAIDIData:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getAIDIData:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getAIDIData:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Single-item form of getAIDIData. The reply is cast to one AIDIData instead of a list.
     */
    @Override
    public AIDIData getAIDIData(AIDIParam aidiParam) throws CacheServiceException, IOException {
        try {
            return (AIDIData) this.makeRequest("getAIDIData",
                    new Object[] { aidiParam});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getAIDIData:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getAIDIData:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getAIDIData:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * List form of getScreenData. The whole LoadParam list travels as one argument, and the reply
     * list is cast without checking its elements.
     */
    @Override
    public List<ProgramSpecificScreenData> getScreenData(
            List<LoadParam> screenParam) throws CacheServiceException, IOException {
        try {
            return (List<ProgramSpecificScreenData>) this.makeRequest("getScreenData",
                    new Object[] { screenParam});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getScreenData:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getScreenData:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getScreenData:IOException", ioe);
            throw ioe;
        }
    }

    /**
     * Single-parameter form. It uses the same operation name as the list form and casts the reply
     * to one ProgramSpecificScreenData.
     */
    @Override
    public ProgramSpecificScreenData getScreenData(LoadParam screenParam) throws CacheServiceException, IOException {
        try {
            return (ProgramSpecificScreenData) this.makeRequest("getScreenData",
                    new Object[] { screenParam});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getScreenData:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getScreenData:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getScreenData:IOException", ioe);
            throw ioe;
        }
    }

   
    /**
     * Takes a LoadParam like getScreenData, but calls getClientExternalData and casts the reply to
     * ClientExternalData.
     */
    @Override
    public ClientExternalData getClientExternalData(LoadParam cxParam) throws CacheServiceException, IOException {
        try {
            return (ClientExternalData) this.makeRequest("getClientExternalData",
                    new Object[] { cxParam});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getClientExternalData:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getClientExternalData:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getClientExternalData:IOException", ioe);
            throw ioe;
        }
    }

	/**
	 * Sends the site code and the parameter list as two arguments. The reply map is cast
	 * unchecked, so wrong key or list element types surface only when entries are used.
	 */
	@Override
	public Map<String, List<ExclusionProgramData>> getExclusionData(
			String siteCode, List<ExclusionParam> paramList)
			throws CacheServiceException, IOException {
		try {
            return (Map<String,List<ExclusionProgramData>>) this.makeRequest("getExclusionData",
                    new Object[] { siteCode, paramList});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getExclusionData:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getExclusionData:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getExclusionData:IOException", ioe);
            throw ioe;
        }
	}

	/**
	 * Single-parameter variant with the same operation name. The reply is cast to one
	 * ExclusionProgramData.
	 */
	@Override
	public ExclusionProgramData getExclusionData(String siteCode,
			ExclusionParam param) throws CacheServiceException, IOException {
		try {
            return (ExclusionProgramData) this.makeRequest("getExclusionData",
                    new Object[] { siteCode, param});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getExclusionData:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getExclusionData:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getExclusionData:IOException", ioe);
            throw ioe;
        }
	}

	/**
	 * Any value returned by makeRequest is discarded. Success is signalled only by returning
	 * without an exception.
	 */
	@Override
	public void createApptInDB(STNCandidate candidate)
			throws CacheServiceException, IOException {
		try {
             this.makeRequest("createApptInDB",
                    new Object[] { candidate});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient:createApptInDB:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.createApptInDB:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getExclusionData:IOException", ioe);
            throw ioe;
        }		
	}
	
	/**
	 * Sends the region as the only argument and returns the Properties reply.
	 */
	@Override
	public Properties getHttpCache(String region)
            throws CacheServiceException, IOException {
        try {
            return (Properties) this.makeRequest("getHttpCache",
                    new Object[] {region});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getHttpCache:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getHttpCache:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getHttpCache:IOException", ioe);
            throw ioe;
        }
    }

	/**
	 * Requests an S3 location using both the package and its admin data. The three-argument
	 * getTimeSensitiveCFileS3Url calls this on its non-cloud path.
	 */
	@Override
	public S3PresignedUrlInfo getTimeSensitiveCFileS3Location(String packageSelected, PackageAdminData pkgAdminData)
			throws CacheServiceException, IOException {
		try {
			return (S3PresignedUrlInfo) this.makeRequest(
					"getTimeSensitiveCFileS3Location",
					new Object[] { packageSelected, pkgAdminData });
		} catch (CFAppException cfe) {
			LOG.error("LSServiceClient.getTimeSensitiveCFileS3Location", cfe);
			throw new LSLaunchServiceException(
					"LSServiceClient.getTimeSensitiveCFileS3Location:CFAppException", cfe);
		} catch (IOException ioe) {
			LOG.error("LSServiceClient.getTimeSensitiveCFileS3Location:IOException", ioe);
			throw ioe;
		}
	}
	
	/**
	 * Picks where the URL comes from. The cloud location is used when preSignedUrl is true or the
	 * system property downloadsource equals CLOUD exactly; otherwise the S3 location with admin
	 * data is used. For example, preSignedUrl false with downloadsource set to cloud in lower case
	 * takes the S3 path, because equals is case sensitive. pkgAdminData is not used on the cloud
	 * path.
	 */
	public String getTimeSensitiveCFileS3Url(String packageSelected,
			PackageAdminData pkgAdminData, boolean preSignedUrl)
			throws CacheServiceException, IOException {
		String s3Url = null;

		// The null check before equals avoids a NullPointerException when downloadsource is unset.
		if (preSignedUrl || (System.getProperty("downloadsource") != null
								&& System.getProperty("downloadsource").equals("CLOUD"))) {
			// getUrl is called directly on the reply, so a null location from the server raises a
			// NullPointerException here.
			s3Url = getTimeSensitiveCFileCloudLocation(packageSelected).getUrl();
		} else {
			s3Url = getTimeSensitiveCFileS3Location(packageSelected, pkgAdminData).getUrl();
		}
		return s3Url;
	}
	
	/**
	 * One-argument form that sends no admin data. The two-argument getTimeSensitiveCFileS3Url uses
	 * it on its S3 path.
	 */
	@Override
	public S3PresignedUrlInfo getTimeSensitiveCFileS3Location(String packageSelected)
			throws CacheServiceException, IOException {
		try {
			return (S3PresignedUrlInfo) this.makeRequest(
					"getTimeSensitiveCFileS3Location",
					new Object[] { packageSelected });
		} catch (CFAppException cfe) {
			LOG.error("LSServiceClient.getTimeSensitiveCFileS3Location", cfe);
			throw new LSLaunchServiceException(
					"LSServiceClient.getTimeSensitiveCFileS3Location:CFAppException", cfe);
		} catch (IOException ioe) {
			LOG.error("LSServiceClient.getTimeSensitiveCFileS3Location:IOException", ioe);
			throw ioe;
		}
	}
	
	/**
	 * Requests the cloud location for a package. Both getTimeSensitiveCFileS3Url methods call it
	 * when the cloud path is chosen.
	 */
	@Override
	public S3PresignedUrlInfo getTimeSensitiveCFileCloudLocation(String packageSelected)
			throws CacheServiceException, IOException {
		try {
			return (S3PresignedUrlInfo) this.makeRequest(
					"getTimeSensitiveCFileCloudLocation",
					new Object[] { packageSelected });
		} catch (CFAppException cfe) {
			LOG.error("LSServiceClient.getTimeSensitiveCFileCloudLocation", cfe);
			throw new LSLaunchServiceException(
					"LSServiceClient.getTimeSensitiveCFileCloudLocation:CFAppException", cfe);
		} catch (IOException ioe) {
			LOG.error("LSServiceClient.getTimeSensitiveCFileCloudLocation:IOException", ioe);
			throw ioe;
		}
	}

	/**
	 * Applies the same selection rule as the three-argument method. Its S3 branch calls the
	 * one-argument location method, so no admin data is sent on either path.
	 */
	public String getTimeSensitiveCFileS3Url(String packageSelected,
			boolean preSignedUrl) throws CacheServiceException, IOException {
		String s3Url = null;

		if (preSignedUrl || (System.getProperty("downloadsource") != null
								&& System.getProperty("downloadsource").equals("CLOUD"))) {
			s3Url = getTimeSensitiveCFileCloudLocation(packageSelected).getUrl();
		} else {
			s3Url = getTimeSensitiveCFileS3Location(packageSelected).getUrl();
		}
		return s3Url;
	}

	/**
	 * Returns voice bytes for a registration system id and candidate id. A CFAppException becomes
	 * an LSLaunchServiceException, and an IOException is logged and rethrown.
	 */
	@Override
	public byte[] getVoice(String regSysId, String candId)
			throws CacheServiceException, IOException {
		try {
            return (byte[]) this.makeRequest("getVoice",
                    new Object[] { regSysId, candId});
        } catch (CFAppException cfe) {
            LOG.error("LSServiceClient.getVoice:CFAppException", cfe);
            throw new LSLaunchServiceException(
                    "LSServiceClient.getVoice:CFAppException", cfe);
        } catch (IOException ioe) {
            LOG.error("LSServiceClient.getVoice:IOException", ioe);
            throw ioe;
        }
	}
	
	/**
	 * Sends one biometric request and returns the server's response. A CacheServiceException is
	 * rethrown unchanged, and a CFAppException is wrapped in a CacheServiceException.
	 */
	@Override
	public BiometricResponse  validateBiometricSample(BiometricRequest requestObj)
	        throws CacheServiceException,IOException
	{
	    try
	    {
	        return (BiometricResponse) this.makeRequest("validateBiometricSample",
	                new Object[] { requestObj});
	    }
	    catch (CacheServiceException ce)
	    {
	        LOG.error("LSServiceClient.validateBiometricSample:CacheServiceException", ce);
	        throw ce;
	    }
	    catch (CFAppException cfe)
	    {
	        LOG.error("LSServiceClient.validateBiometricSample:CFAppException", cfe);
	        throw new CacheServiceException(
	                "LSServiceClient.validateBiometricSample:CFAppException", cfe);
	    }
	    catch (IOException ioe)
	    {
	        LOG.error("LSServiceClient.validateBiometricSample:IOException", ioe);
	        throw ioe;
	    }
        
	}
	
	public Ibt2MursionSessionResponse  createMursionSession(MursionSessionRequest mursionSessionRequest)
	        throws CacheServiceException,IOException
	{
        LOG.info("LSServiceServer.createMursionSession");
        try
        {
            return (Ibt2MursionSessionResponse) this.makeRequest("createMursionSession",
                    new Object[] {mursionSessionRequest });
        }
        catch (CacheServiceException ce)
        {
            LOG.error("LSServiceClient.createMursionSession:CacheServiceException", ce);
            throw ce;
        }
        catch (CFAppException cfe)
        {
            LOG.error("LSServiceClient.createMursionSession:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.createMursionSession:CFAppException", cfe);
        }
        catch (IOException ioe)
        {
            LOG.error("LSServiceClient.createMursionSession:IOException", ioe);
            throw ioe;
        }
        
	}
	
	/**
	 * Ends a session using the same logging and error mapping as createMursionSession, and returns
	 * the same response type.
	 */
	public Ibt2MursionSessionResponse  endMursionSession(MursionEndSessionRequest request)
	        throws CacheServiceException,IOException
	{
        LOG.info("LSServiceServer.endMursionSession");
        try
        {
            return (Ibt2MursionSessionResponse) this.makeRequest("endMursionSession",
                    new Object[] { request });
        }
        catch (CacheServiceException ce)
        {
            LOG.error("LSServiceClient.endMursionSession:CacheServiceException", ce);
            throw ce;
        }
        catch (CFAppException cfe)
        {
            LOG.error("LSServiceClient.endMursionSession:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.endMursionSession:CFAppException", cfe);
        }
        catch (IOException ioe)
        {
            LOG.error("LSServiceClient.endMursionSession:IOException", ioe);
            throw ioe;
        }
        
	}
    
    
	/**
	 * Sends ten arguments by position, in the order of the parameter list, so moving any of them
	 * would shift values into the wrong slots. The reply list is cast unchecked. Only
	 * CFAppException and IOException are caught, and CFAppException becomes a
	 * CacheServiceException.
	 */
	@Override
	public List<AdminControlDef> getAdminControlDefCell(String siteCode,
	        String candidateId, String regSysId, String pkgId,
            String adminCode, String stnAdminCode, String constraint, Long adminTime, Integer acdVersion,
            Map<ACDKey, Set<String>> deliveryTemplateCP) throws CacheServiceException, IOException
    {
        try
        {
            
            return (List<AdminControlDef>) this.makeRequest("getAdminControlDefCell",
                                                            new Object[] { siteCode, candidateId, regSysId,
                                                                            pkgId, adminCode, stnAdminCode,
                                                                            constraint, adminTime, acdVersion,
                                                                            deliveryTemplateCP });
        }
        
        catch (CFAppException cfe)
        {
            LOG.error("getAdminControlDefCell()", cfe);
            throw new CacheServiceException("LSServiceClient.getAdminControlDefCell:CFAppException", cfe);
        }
        catch (IOException ioe)
        {
            LOG.error("LSServiceClient.getAdminControlDefCell:IOException", ioe);
            throw ioe;
        }
    }

	/**
	 * Relays a TCM verify request, with the same error mapping as validateBiometricSample.
	 */
	@Override
    public TCMVerifyResponse verifyBiometricData(TCMverifyRequest request) throws CacheServiceException, IOException
    {
        try
        {
            return (TCMVerifyResponse) this.makeRequest("verifyBiometricData", new Object[] {request});
        }
        catch (CacheServiceException ce)
        {
            LOG.error("LSServiceClient.verifyBiometricData:CacheServiceException", ce);
            throw ce;
        }
        catch (CFAppException cfe)
        {
            LOG.error("LSServiceClient.verifyBiometricData:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.verifyBiometricData:CFAppException", cfe);
        }
        catch (IOException ioe)
        {
            LOG.error("LSServiceClient.verifyBiometricData:IOException", ioe);
            throw ioe;
        }
    }

	/**
	 * Stores an object under a key on the server and logs an info line on entry. The Boolean reply
	 * is returned boxed, so it may be null.
	 */
	@Override
	public Boolean putCacheObj(String key, Object objToSave) throws CacheServiceException,
			IOException {
		LOG.info("LSServiceClient.putCacheObj");
        try
        {
            return (Boolean) this.makeRequest("putCacheObj", new Object[] {key,objToSave});
        }
        catch (CacheServiceException ce)
        {
            LOG.error("LSServiceClient.putCacheObj:CacheServiceException", ce);
            throw ce;
        }
        catch (CFAppException cfe)
        {
            LOG.error("LSServiceClient.putCacheObj:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.putCacheObj:CFAppException", cfe);
        }
        catch (IOException ioe)
        {
            LOG.error("LSServiceClient.putCacheObj:IOException", ioe);
            throw ioe;
        }
    }
	
	

	/**
	 * Returns the reply uncast, which leaves the caller to cast it to whatever type was stored
	 * under the key.
	 */
	@Override
	public Object getCacheObj(String key) throws CacheServiceException, IOException {
		LOG.info("LSServiceClient.getCacheObj");
        try
        {
            return  this.makeRequest("getCacheObj", new Object[] {key});
        }
        catch (CacheServiceException ce)
        {
            LOG.error("LSServiceClient.getCacheObj:CacheServiceException", ce);
            throw ce;
        }
        catch (CFAppException cfe)
        {
            LOG.error("LSServiceClient.getCacheObj:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.getCacheObj:CFAppException", cfe);
        }
        catch (IOException ioe)
        {
            LOG.error("LSServiceClient.getCacheObj:IOException", ioe);
            throw ioe;
        }
    }

	/**
	 * Pings the server and logs two info lines per call. The Boolean reply is unboxed to boolean,
	 * so a null reply throws a NullPointerException.
	 */
	@Override
    public boolean keepAlive() throws CacheServiceException, IOException
    {
        LOG.info("LSServiceClient.keepAlive");
        try
        {
            LOG.info("Keep Alive**");
            return (Boolean) this.makeRequest("keepAlive", new Object[] {});
        }
        catch (CacheServiceException ce)
        {
            LOG.error("LSServiceClient.keepAlive:CacheServiceException", ce);
            throw ce;
        }
        catch (CFAppException cfe)
        {
            LOG.error("LSServiceClient.keepAlive:CFAppException", cfe);
            throw new CacheServiceException(
                    "LSServiceClient.putCacheObj:CFAppException", cfe);
        }
        catch (IOException ioe)
        {
            LOG.error("LSServiceClient.keepAlive:IOException", ioe);
            throw ioe;
        }
    }

	/**
	 * Declares only CacheServiceException, so every failure is turned into one. If the
	 * CFAppException's cause is a CacheServiceException, that cause is thrown directly, so the
	 * caller sees it rather than a wrapper. Otherwise a new CacheServiceException is built with
	 * the CFAppException's text appended to the message. Nothing is logged here.
	 */
	@Override
	public Boolean validateStationCheckSum(String siteCode,
			String stationType, String stationName, String checkSum)
			throws CacheServiceException {
        try
        {
            return (Boolean) this.makeRequest("validateStationCheckSum", 
                    new Object[] {siteCode, stationType, stationName, checkSum});

        }
        catch (CFAppException cfe)
        {
            // A null cause fails this check and goes to the wrapping branch, as does a cause of
            // any other type.
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed to validateStationCheckSum:"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            // IOException is wrapped rather than rethrown, because this method's signature does
            // not allow it.
            throw new CacheServiceException("Failed to validateStationCheckSum:"+ioe, ioe);
        }    
	}	

	/**
	 * Follows the same unwrap-or-wrap rule as validateStationCheckSum. IOException is declared
	 * here, yet it is still wrapped into a CacheServiceException.
	 */
	@Override
	public String getPackageToken(PackageTokenRequest packageTokenRequestDTO)
			throws CacheServiceException, IOException {
        try
        {
            return (String) this.makeRequest("getPackageToken", 
                    new Object[] {packageTokenRequestDTO });

        }
        catch (CFAppException cfe)
        {
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed to get Package token"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            throw new CacheServiceException("Failed to get Package token"+ioe, ioe);
        }   
	}

	/**
	 * Returns the PIN response for a site user. Errors follow the unwrap-or-wrap rule of
	 * validateStationCheckSum.
	 */
	@Override
	public GetPinForSiteUserResponse getPinForSiteUser( GetPinForSiteUserRequest getPinForSiteUserRequest)
			throws CacheServiceException, IOException {
        try
        {
            return (GetPinForSiteUserResponse) this.makeRequest("getPinForSiteUser", 
                    new Object[] {getPinForSiteUserRequest });

        }
        catch (CFAppException cfe)
        {
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed togetPinForSiteUser"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            throw new CacheServiceException("Failed to getPinForSiteUser"+ioe, ioe);
        }   
	}
	
    /**
     * Two-argument form that adds a program key. The site-only overload below sends just the site
     * code under the same operation name.
     */
    @Override
    public STNAdmin getSTNRoster(String siteCode, ProgramAdminKey progKey)
            throws CacheServiceException, IOException {
        try
        {
            return (STNAdmin) this.makeRequest("getSTNRoster", 
                    new Object[] {siteCode, progKey });

        }
        catch (CFAppException cfe)
        {
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed to get STN Roster"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            throw new CacheServiceException("Failed to get STN Roster"+ioe, ioe);
        }   
    }
    
    /**
     * Site-only form of getSTNRoster, with the same error handling as the two-argument form.
     */
    @Override
    public STNAdmin getSTNRoster(String siteCode)
            throws CacheServiceException, IOException {
        try
        {
            return (STNAdmin) this.makeRequest("getSTNRoster", 
                    new Object[] {siteCode});

        }
        catch (CFAppException cfe)
        {
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed to get STN Roster"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            throw new CacheServiceException("Failed to get STN Roster"+ioe, ioe);
        }   
    }

	/**
	 * Fetches the Clep roster for a site as an STNAdmin, using the unwrap-or-wrap error rule.
	 */
	@Override
	public STNAdmin getClepRoster(String siteCode)
			throws CacheServiceException, IOException {        try
        {
            return (STNAdmin) this.makeRequest("getClepRoster", 
                    new Object[] {siteCode});

        }
        catch (CFAppException cfe)
        {
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed to get Clep Roster"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            throw new CacheServiceException("Failed to get Clep Roster"+ioe, ioe);
        }   
	}

	/**
	 * The three Clep ticket methods differ only in operation name and message text. Each sends one
	 * ClepRequest and casts the reply to ClepResponse.
	 */
	@Override
	public ClepResponse clepConsumeTicket(ClepRequest clepRequest)
			throws CacheServiceException, IOException {
	  try
      {
          return (ClepResponse) this.makeRequest("clepConsumeTicket", 
                  new Object[] {clepRequest});

      }
      catch (CFAppException cfe)
      {
          if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
          {
              throw (CacheServiceException)cfe.getCause();
          }
          else
              throw new CacheServiceException("Failed to consume clep ticket"+cfe, cfe);
      }
      catch (IOException ioe)
      {
          throw new CacheServiceException("Failed to consume clep ticket"+ioe, ioe);
      }   
		
	}

	/**
	 * Cancels a ticket, with the same request and reply shape as clepConsumeTicket.
	 */
	@Override
	public ClepResponse clepCancelTicket(ClepRequest clepRequest)
			throws CacheServiceException, IOException {
	  try
      {
          return (ClepResponse) this.makeRequest("clepCancelTicket", 
                  new Object[] {clepRequest});

      }
      catch (CFAppException cfe)
      {
          if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
          {
              throw (CacheServiceException)cfe.getCause();
          }
          else
              throw new CacheServiceException("Failed to cancel clep ticket"+cfe, cfe);
      }
      catch (IOException ioe)
      {
          throw new CacheServiceException("Failed to cancel clep ticket"+ioe, ioe);
      }   
	}

	/**
	 * Checks in a ticket, with the same request and reply shape as clepConsumeTicket.
	 */
	@Override
	public ClepResponse clepCheckinTicket(ClepRequest clepRequest)
			throws CacheServiceException, IOException {
	  try
      {
          return (ClepResponse) this.makeRequest("clepCheckinTicket", 
                  new Object[] {clepRequest});

      }
      catch (CFAppException cfe)
      {
          if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
          {
              throw (CacheServiceException)cfe.getCause();
          }
          else
              throw new CacheServiceException("Failed to checkin clep ticket"+cfe, cfe);
      }
      catch (IOException ioe)
      {
          throw new CacheServiceException("Failed to checkin clep ticket"+ioe, ioe);
      }   
		
	}

	/**
	 * Unchecked cast to List<UserPinEntry>, so element types are not verified. Only
	 * CacheServiceException is declared, so both CFAppException and IOException are converted into
	 * it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserPinEntry> getUserPinList(String site)
			throws CacheServiceException {
        try
        {
            return (List<UserPinEntry>) this.makeRequest("getUserPinList", 
                    new Object[] {site});

        }
        catch (CFAppException cfe)
        {
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed to getUserPinList"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            throw new CacheServiceException("Failed to checkin clep ticket"+ioe, ioe);
        }   
	}

	/**
	 * Deletes one entry and discards any reply, so success means returning without an exception.
	 * Both failure types are converted into CacheServiceException.
	 */
	@Override
	public void deleteUserPin(UserPinEntry entry)
			throws CacheServiceException {
        try
        {
            this.makeRequest("deleteUserPin", new Object[] {entry});

        }
        catch (CFAppException cfe)
        {
            if( cfe.getCause()!=null && cfe.getCause() instanceof CacheServiceException)
            {
                throw (CacheServiceException)cfe.getCause();
            }
            else
                throw new CacheServiceException("Failed to delete USerPin"+cfe, cfe);
        }
        catch (IOException ioe)
        {
            throw new CacheServiceException("Failed to delete User pin"+ioe, ioe);
        }		
	}

		
}
