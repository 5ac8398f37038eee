package org.synorel.ibt.delivery.server.utility;
import com.amazonaws.services.s3.AmazonS3;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import org.synorel.businessdata.component.ComponentIDException;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.server.common.cachedata.ByteData;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.GetAllLoadedPackages;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.ibt2.services.common.configuration.DynamoDbConfiguration;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable {
	private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);



	/**
	 * Read encrypted XML from server
	 */
	public static Object readXMLFile(File file, SecretKey secretKey) {
		try {
			byte[] encXml = readByteFile(file.getParent(), file.getName());
			if (encXml == null)
				return null;
			byte[] byteXml = EncryptionHelper.decrypt(encXml, secretKey);
			// Dashed element names are rewritten to the form fromXML reads back; without this the
			// ADA parameter element would not map on parsing.
			String xml = new String(byteXml);
			// Rename the dashed element name before parsing
			xml = xml.replaceAll("RegData-ADAParameter",
					"RegData_-ADAParameter");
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
    		// A "copyinfo.txt" object under the same prefix as the key marks data that was copied
    		// in as raw encrypted bytes; without it the object holds a Java-serialized byte[] and
    		// must be read through ObjectInputStream.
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
            // A null or empty payload yields null instead of a decrypt failure.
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
			// Up to 10 write attempts, each checked by up to 10 read-backs, so at most 100 reads.
			// If no read-back ever decrypts to the same XML, the loop ends and the method returns
			// without throwing; only an exception is reported to the caller.
			for (int i = 0; i < 10; ++i) {
				if (i > 0)
					Log.info(
							"writeXMLFile() : Could not write {}; attempt # = {}",
							file.getAbsolutePath(), i);
				// The XML is rebuilt on each attempt so that the comparison below is against
				// exactly what was written this time.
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
					// A file that cannot be read yet counts as a failed read attempt, not as a
					// failed write.
					if (encXmlR == null)
						continue;
					byte[] byteXml = EncryptionHelper.decrypt(encXmlR,
							secretKey);
					String xmlR = new String(byteXml);
					// Success means the decrypted content matches the written XML exactly, not
					// merely that the file exists.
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
		// Container type 1 gives a per-candidate directory under the cloud or standalone result
		// root. Type 2 gives the shared launch-data root, with a trailing separator and no
		// candidate part. Types 3 and 4 give a per-candidate directory under that root. Any other
		// type returns null.
		int containerType = ServerProperties.getContainerType();
		if (containerType == 1) {
			if (ServerProperties.getCacheOption().equals(
					"CLOUD")) {
				File dir = ServerProperties.getCloudResultDirectory();
				// The directory name is "<regSysId>-<candidateId>", which getCandidateId parses
				// back out. For example, "R1" and "ABC" give "R1-ABC".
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
		// Same layout rules as the two-argument form, except that the cloud and standalone roots
		// are chosen by version.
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
			// Files are ordered by the sequence number stored inside each record, not by file
			// name. If two files share a sequence number, the one read last wins.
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
		SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
		SealedObject sealedObject = EncryptionHelper.encryptObject(
				(Serializable) object, secretKey);
		byte[] byteObj = convertObjectToByte(sealedObject);
		ByteData byteData = null;
		if (isCompress) {
			byte[] compObj = compressData(byteObj);
			// ByteData carries the uncompressed length so it can be restored on read. A compressed
			// size of 0 marks the data as stored uncompressed, which decryptPackageData relies on.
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
		// Only a positive compressed size triggers decompression, mirroring how encryptPackageData
		// fills ByteData.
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
		String secret = ServerProperties.getKeySecret();
		return generateKeyPassword(string, secret);
	}

	/**
	 * The password is derived deterministically from the string and the secret, so the same inputs
	 * always give the same key on every server. The 32-byte SHA-256 digest is cut to its first 16
	 * bytes before hex encoding.
	 */
	public static String generateKeyPassword(String string , String secret) {
		try {
			// A missing secret yields null, which callers pass on to key generation.
			if (secret == null) {
				Log.info(
						"No secret is defined in Server.properties, string = {}",
						string);
				return null;
			}

			MessageDigest md5 = MessageDigest.getInstance("SHA-256");
			byte[] digest = md5.digest((string + ":" + secret).getBytes());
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
		// If the name contains "_" past position 0, everything from the last "_" is dropped.
		// Otherwise a "-" suffix is dropped only when it lies in the last 16 characters. The text
		// after the last remaining "-" is then taken and capped at 16 characters. For example,
		// "R1-ABC_2" gives "ABC", and "R1-ABC-07" (last "-" at 6, length 9, 6 > -7) becomes
		// "R1-ABC" and gives "ABC".
		String dir = dirName;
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
		// The name is expected to hold at least two "~"-separated fields, the second containing a
		// ".". For example, "x~AP9.dat" gives "AP9".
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
		// In MASTER mode every master URL is queried and the results are merged by package id, so
		// a later server's entry replaces an earlier one. A server that fails is logged and
		// skipped. The result is never null, only empty.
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

	/**
	 * Component ids are collected as both key and value, so each id appears once; null entries and
	 * null ids are ignored.
	 */
	private static HashMap<String, String> getUncachedComponentsForItem(
			DependencyData item) {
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
		// Only index 0 is filled. A missing file, or any other failure, returns null instead of
		// propagating the declared exceptions.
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
		String cFilePath=serverCfile.getPath();
		// Backslashes are normalised so the path can be used as an S3-style key on any platform.
		cFilePath=cFilePath.replace("\\", "/");
		Log.info("loadContentS3File for cFilePath = {}",cFilePath);
		return cFilePath;
	}

	/**
	 * Access cloud db
	 */
	public static Connection getCloudDBConnection() {
		Connection conn = ServerUtilityCSC.getCloudDbConnection();
		return conn;
	}

	/**
	 * Get db connection
	 */
	public static Connection getDBConnection() {
		if (ServerProperties.isServerCloudMode())
			return getCloudDBConnection();
		return getResult1DBConnection();
	}

	/**
	 * Get siteCodes with appointments
	 */
	public static Set<String> getSiteCodesForAppointments(int daysBack,
			int daysForward, boolean includeIbt1Sites) {

		// The database set is copied so that the loop below iterates over a set this method owns.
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
						// Unmigrated sites are listed only when IBT1 sites are included.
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

		// When all sites are Unify, every migration query answers true without touching the
		// database; the same rule applies to migrateSite and isSiteMigrated.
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

		// Defaults the flag value to "Y".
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
			return (System.getProperty("ibt.secure.access.url") + "/rs/");
		} else {
			// In non-cloud mode the property key is prefixed by the UnifyEnv.mode system property,
			// so each environment reads its own URL.
			return(ServerPropertiesBase.getServerPropertyImpl(System.getProperty("UnifyEnv.mode") + ".ibt2.cloud.rest.url.prefix"));
		}
	}

	public static String getNdcRestUrl() {

		if (ServerProperties.isServerCloudMode()) {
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

			// Only a resolved package id, exactly 23 characters long, is checked; anything else is
			// treated as an error and returns false.
			if (packageId == null || packageId.length() != 23) {
				throw new RuntimeException("Package id has not yet been resolved");
			}

			List<String> listRegExs = ServerProperties.getPropertyAsList("ibt2.allowed.candidate.session.packages");
			// No filter configured: every package passes
			if (listRegExs.size() == 0) {
				valid = true;
			} else if(!review){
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

}
