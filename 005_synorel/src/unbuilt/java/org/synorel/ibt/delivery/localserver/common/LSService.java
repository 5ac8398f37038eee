package org.synorel.ibt.delivery.localserver.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyService;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.registration.CompleteRegistrationData;

/**
 * A bridge service to retrieve cache content from the Local Server instead of
 * the Cache server when operating in disconnected mode. The invocation
 * structure of the LSService normally matches the given CacheProxyService.
 */
public interface LSService extends CacheProxyService {

  /**
   * tag to indicate which data type to upload
   */
  public static final String TAG_DATA_TYPE = "DataType";

  /**
   * Constant to put metadata for appointment file into the metadata list.
   */
  public static final String DATA_TYPE_APNTMT = "Appointment";

  /**
   * Constant to put history data into the metadata list.
   */
  public static final String DATA_TYPE_HISTRY = "History";

  /**
   * Constant to put Delta zip files into the metadata list.
   */
  public static final String DATA_TYPE_DELTA = "Delta";

  /**
   * Constant to put Media files into the metadata list.
   */
  public static final String DATA_TYPE_MEDIA = "Media";

  /**
   * Constant to put SP uploaded files into the metadata list.
   */
  public static final String DATA_TYPE_COLLECTOR = "Collector";

 /**
   * Constant to put input files into the metadata list.
   */
  public static final String DATA_TYPE_FILE = "File";


  /**
   * tag to indicate what to upload
   */
  public static final String TAG_DATA = "Data";

  /**
   * tag to indicate id of data to upload
   */
  public static final String TAG_DATA_ID = "DataID";

  /**
   * tag to indicate file location for media files
   */
  public static final String MEDIA_LOCATOR = "MediaLocator";

  /**
   * tag to indicate the media type to upload
   */
  public static final String MEDIA_TYPE = "MediaType";

  /**
   * tag to indicate the file name for archive, media, input and collector files
   */
  public static final String FILE_PATH_NAME = "FileName";

  /**
   * tag to indicate the file candidate path for input and collector files
   */
  public static final String FILE_CAND_PATH = "FileCandidatePath";

  /**
   * tag to indicate the file name for only collector files
   */
  public static final String COLLECTOR_PATH_NAME = "CollectorFileName";

  /**
   * This method is used to get a package from the Local Server.
   *
   * @param pkgId the package id
   *
   * @return a PackageCacheData object
   */
  public PackageCacheData getPackageCache(String pkgId)
    throws CacheServiceException, IOException;

 /**
   * This method is used to get a package from the Local Server with an old
   * PackageAdminData dataclass.
   *
   * @param pkgId the package id
   * @param pkAdminData PackageAdminData Object representing the package
   * administration information
   *
   * @return a PackageCacheData object
   */
  public PackageCacheData getPackageCache(String pkgId, PackageAdminData pkAdminData)
    throws CacheServiceException, IOException;


  /**
   * A method to get a roster of the candidates in this testing session.
   *
   * @return an array of CompleteRegistrationData
   */
  public CompleteRegistrationData[] getRoster() throws CacheServiceException, IOException;

  /**
   * Gets system / cacher launcher jar properties
   * @return Properties
   * @throws CacheServiceException
   * @throws IOException
   */
  public Properties getClientProperties()
    throws CacheServiceException, IOException;

  /**
   * Gets the IAS properties
   * @param candId
   * @return Map<String, Properties>
   * @throws CacheServiceException
   * @throws IOException
   */
  public Map<String, Properties> getIASProperties(String candId)
    throws CacheServiceException, IOException;

  /**
   * Upload data to Cache Server.
   * Upload an array of maps (an object for plain uploads
   * as well as zipped uploads).  Valid types include:
   * <ul>
   * <li>History (maps to one object)</li>
   * <li>Delta (maps to a single object)</li>
   * <li>Media (maps to a list of objects)</li>
   * </ul>
   * @param data array of Maps with data to upload.  Map contents include:
   * <ul>
   * <li>DataType: History</li>
   * <li>DataId: Appointment Id</li>
   * <li>Data: Hashtable of data</li>
   * </ul>
   * <ul>
   * <li>DataType: Delta</li>
   * <li>DataId: Appointment Id</li>
   * <li>Data: byte array of zip file</li>
   * </ul>
   * <ul>
   * <li>DataType: Media</li>
   * <li>DataId: Appointment Id</li>
   * <li>Data: list of AudioVideoCapture object</li>
   * </ul>
   * @return true if all uploads successful
   * @throws CacheServiceException
   * @throws IOException
   */
  public Boolean uploadData(HashMap<String,Object>[] data)
      throws CacheServiceException, IOException;

  /**
   * This is a method that will register the LS client connectivity context with
   * the server.
   *
   * @param clientVersion the version of the LS client.
   * @param apptId        The appointment Id
   * @param regSysId      The registration system Id
   * @param siteCode      The site code from where the launch is called
   * @param timestamp     the time that the registration was called.
   *
   * @return a unique identifier of the context that is being established.
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public String registerContext(Integer clientVersion,String apptId, String regSysId, String siteCode, Long timestamp)
    throws CacheServiceException, IOException;

  /**
   * This is a method that will get the registration data from the Local Server.
   *
   * @param regSysId the registration system ID
   * @param apptId the appointment ID
   *
   * @return the registration data.
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public CompleteRegistrationData getRegistration(String regSysId, String apptId)
    throws CacheServiceException, IOException;

  /**
   * This is a method that will get the photo data from the Local Server.
   *
   * @param regSysId the candidate's intranet ID
   * @param clientType The type of registration that is being performed.
   *
   * @return the jpeg photo data.
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public byte[] getPhoto(String regSysId, String clientType)
    throws CacheServiceException, IOException;

  /**
   * Get private string from Cache Server
   *
   * @return privateString
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public String[][] getPrivateString()
    throws CacheServiceException, IOException;

  /**
   * Generate private string using the given seed
   *
   * @param seed Generated seed
   *
   * @return privateString
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public String generatePrivateString(String seed)
    throws CacheServiceException, IOException;

  /**
   * Get the reauthentication seed from the cache server
   *
   * @return the seed
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public String getReauthSeed()
    throws CacheServiceException, IOException;

  /**
   * Load the given appointment IDEFIX information from the cache
   *
   * @param loadParams Array of param data load parameters
   *
   * @return Array of AIDIData objects in submission state
   *
   * @throws CacheServiceException Thrown when an error has occurred
   *   attempting to load the appointment information from cache at the
   *   application level
   * @throws IOException Thrown when an error has occurred communicating
   *   the attempt to load the appointment information from cache
   */
  public List<AIDIData> getAIDIData(List<AIDIData.LoadParam> loadParams)
    throws CacheServiceException, IOException;

  /**
   * Load the given appointment IDEFIX information from the cache
   *
   * @param loadParam The param data load parameters
   *
   * @return The AIDIData object in submission state
   *
   * @throws CacheServiceException Thrown when an error has occurred
   *   attempting to load the appointment information from cache at the
   *   application level
   * @throws IOException Thrown when an error has occurred communicating
   *   the attempt to load the appointment information from cache
   */
  public AIDIData getAIDIData(AIDIData.LoadParam loadParam)
    throws CacheServiceException, IOException;

  /**
   * Load the given program specific screen data from the cache
   *
   * @param loadParams Array of param data load parameters
   *
   * @return Array of ProgramSpecificScreenData objects in submission state
   *
   * @throws CacheServiceException Thrown when an error has occurred
   *   attempting to load the screen data from cache at the
   *   application level
   * @throws IOException Thrown when an error has occurred communicating
   *   the attempt to load the screen data from cache
   */
  public List<ProgramSpecificScreenData> getScreenData(List<ProgramSpecificScreenData.LoadParam> loadParams)
    throws CacheServiceException, IOException;

  /**
   * Load the given program specific screen data from the cache
   *
   * @param loadParam Param data load parameters
   *
   * @return ProgramSpecificScreenData objects in submission state
   *
   * @throws CacheServiceException Thrown when an error has occurred
   *   attempting to load the screen data from cache at the
   *   application level
   * @throws IOException Thrown when an error has occurred communicating
   *   the attempt to load the screen data from cache
   */
  public ProgramSpecificScreenData getScreenData(ProgramSpecificScreenData.LoadParam loadParam)
    throws CacheServiceException, IOException;

  /**
    * Get form exclusion data list
    *
    * @param program the program in which the form exclusion data is used
    * @param loadParams the list of form exclusion parameters to load from the cache
    *
    * @return the form exclusion data
    *
    * @throws CacheServiceException
    * @throws IOException
    */
   public Map<String,FormExclusionProgramData> getFormExclusionData(String program,
       List<FormExclusionParam> loadParams)
     throws CacheServiceException, IOException;

   /**
    * Get form exclusion data
    *
    * @param program the program in which the form exclusion data is used
    * @param loadParams the form exclusion parameters to load from the cache
    *
    * @return the form exclusion data
    *
    * @throws CacheServiceException
    * @throws IOException
    */
   public FormExclusionProgramData getFormExclusionData(String program,
       FormExclusionParam loadParams)
     throws CacheServiceException, IOException;

  /**
   * Create new appointment in the database
   *
   * @param candidate New appointment data
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public void createApptInDB(STNCandidate candidate)
    throws CacheServiceException, IOException;

  /**
   * Get HTTP cache
   *
   * @param key The mapped key for the cache
   * @return The cache contents
   *
   * @throws CacheServiceException
   * @throws IOException
   */
  public Properties getHttpCache(String key)
    throws CacheServiceException, IOException;

}
