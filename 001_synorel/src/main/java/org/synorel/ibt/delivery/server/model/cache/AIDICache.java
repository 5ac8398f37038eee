package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.MajorFieldList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cache of AIDI data. It provides the access to the AIDI parameter file and return the requested AIDI parameter data
 * to the caller.
 */
public class AIDICache implements Serializable {

	private static final Logger Log = LoggerFactory.getLogger(AIDICache.class);
	private static final long serialVersionUID = 5398317957334492516L;
	private static AIDICache aidiCache;

	private Map<String, AIDIData> aidiDataMap;

	private AIDICache() {
		aidiDataMap = new HashMap<String, AIDIData>();
	}

	/**
	 * Lazily creates the single instance. The check and assignment are not synchronized, so two
	 * threads calling this at once could each build a separate cache.
	 */
	public static AIDICache getInstance() {
		if (aidiCache == null) {
			aidiCache = new AIDICache();
		}
		return aidiCache;
	}

	/**
	 * Get the AIDI data of a program.
	 * @param programCode
	 * @return the AIDI data, or null if none is loaded
	 */
	public AIDIData getAIDIData(String programCode) {
		return aidiDataMap.get(programCode);
	}

	/**
	 * Get the program code of the existing AIDI program code
	 * @return the program code of the existing AIDI program code
	 */
	public List<String> getAllAIDIProgramCode() {
		List<String> proCodeList = new ArrayList<String>();
		if (!aidiDataMap.isEmpty()) {
			proCodeList.addAll(aidiDataMap.keySet());
		}
		return proCodeList;
	}

	/**
	 * Get the AIDI parameter of a program.
	 * @param programCode
	 * @return the AIDI parameter, or null if no AIDI data is loaded
	 */
	public AIDIParam getAIDIParam(String programCode) {
		AIDIData data = aidiDataMap.get(programCode);
		if (data != null) {
			return data.getAIDIParam();
		} else {
			return null;
		}
	}

	/**
	 * Set the AIDI data in the map.  It is used to add the AIDIData in the memory when the file is loaded. 
	 * @param aidiData the AIDIData
	 */
	public void setAIDIData(AIDIData aidiData) {
		aidiDataMap.put(aidiData.getProgramCode(), aidiData);
	}

	/**
	 * Checks if the AIDI data is required to reload, and returns a boolean to indicate if a reload was done.
	 * It builds the AIDIData, if it is not in the memory.
	 * @param programData the programData object
	 * @return a boolean to indicate if a reload was done
	 */
	public synchronized boolean checkForReload(ProgramData programData) {

		String programCode = programData.getProgramCode();
		Log.info("checkForReload(): program = {}, AIDI location = {}", programCode,
				ServerProperties.getAIDIDataDirectory());
		// Only the MASTER and LOCAL cache options read or rebuild AIDI data here. Any other option
		// returns false and leaves the map untouched.
		if (ServerProperties.getCacheOption().equals("MASTER")
				|| ServerProperties.getCacheOption().equals("LOCAL")) {
			// when the aidiData is not loaded, build it from the file
			if (aidiDataMap.get(programCode) == null) {
				if (programData.getAIDIFileName() != null) {
					try {
						AIDIData data = readAIDIFromFile(programData.getProgramCode(), programData.getAIDIFileName());
						if (data != null) {
							aidiDataMap.put(programCode, data);
						}
					} catch (Exception e) {
						Log.error("checkForReload(): unable to read AIDI file", e);
						// A failure to read that file aborts the whole check rather than falling
						// through to a rebuild from the CSV files.
						throw new PackageCacheException("checkForReload()", e);
					}
				}
			}

			// modifyTime starts at 0, so if none of the four CSV files exists it stays 0, and it
			// only matches a stored modify time of 0.
			boolean reload = false;
			long modifyTime = 0L;

			// Still absent after the file read, either because no file name is recorded or because
			// the read returned null, so a full reload is forced.
			if (aidiDataMap.get(programCode) == null) {
				Log.info("AIDIData [{}]: data has never been loaded; triggering reload.", programCode);
				reload = true;
			} else {
				S3File instFile = getInsitutionFilename(programCode);
				if (instFile.exists()) {
					Log.info("AIDIData [{}]: institution file = {}; modified = {}", programCode, instFile.getPath(),
							instFile.lastModified());
					modifyTime = Math.max(modifyTime, instFile.lastModified());
				}

				S3File deptFile = getDepartmentFilename(programCode);
				if (deptFile.exists()) {
					Log.info("AIDIData [{}]: department file = {}; modified = {}", programCode, deptFile.getPath(),
							deptFile.lastModified());
					modifyTime = Math.max(modifyTime, deptFile.lastModified());
				}

				S3File countriesFile = getCountriesFilename(programCode);
				if (countriesFile.exists()) {
					Log.info("AIDIData [{}]: countries file = {}; modified = {}", programCode, countriesFile.getPath(),
							countriesFile.lastModified());
					modifyTime = Math.max(modifyTime, countriesFile.lastModified());
				}

				S3File statesFile = getStatesFilename(programCode);
				if (statesFile.exists()) {
					Log.info("AIDIData [{}]: states file = {}; modified = {}", programCode, statesFile.getPath(),
							statesFile.lastModified());
					modifyTime = Math.max(modifyTime, statesFile.lastModified());
				}

				// The newest of the four CSV modification times is compared with the value saved
				// at the last load. Any difference, newer or older, triggers a reload. For
				// example, stored 1000 and files at 900 and 1200 give 1200, so a reload happens.
				if (modifyTime != programData.getAIDIModifyTime()) {
					Log.info("AIDIData [{}] is required to reload. loaded modified time = {}, file modified time = {}",
							programCode, programData.getAIDIModifyTime(), modifyTime);
					reload = true;
				}
			}
			if (reload) {
				try {
					loadAIDIData(programData);
				} catch (Exception e) {
					// The alert is best effort. Any Throwable from sending it is logged and
					// swallowed so that the original load failure is the one rethrown.
					try {
						ServerUtility.sendAIDIEmailAlert("AIDI Cache reload error - Possibly bad data", e.toString());
					} catch (Throwable t) {
						Log.error("\nEmail could not be sent ...\n");
					}
					throw new PackageCacheException("checkForReload()", e);
				}
			} else {
				Log.info("AIDIData [{}] is not required to reload.", programCode);
			}

			return reload;
		} else {
			return false;
		}		
	}
	
	/**
	 * Reload the AIDI data into the cache, build an AIDI data file, and set the program data.
	 * @param programData the programData object
	 * @throws Exception
	 */
    private synchronized void loadAIDIData(ProgramData programData) throws Exception {
    	String programCode = programData.getProgramCode();
    	Log.info("AIDIData [" + programCode + "]: reloading data.");
    	long modifyTime = 0L;

    	S3File instFile = getInsitutionFilename(programCode);
   		// lastModified is taken even for files that do not exist. This assumes S3File, like
   		// java.io.File, reports 0 for them, so the result matches the max computed in
   		// checkForReload.
   		modifyTime = Math.max(modifyTime, instFile.lastModified());

    	S3File deptFile = getDepartmentFilename(programCode);
   		modifyTime = Math.max(modifyTime, deptFile.lastModified());

    	S3File countriesFile = getCountriesFilename(programCode);
   		modifyTime = Math.max(modifyTime, countriesFile.lastModified());

    	S3File statesFile = getStatesFilename(programCode);
   		modifyTime = Math.max(modifyTime, statesFile.lastModified());

    	AIDIData aidiData = new AIDIData(programCode);
    	
    	if (deptFile.exists()) {
			Log.info("AIDIData [{}]: reloading department list...", programCode);
			aidiData.setDepartmentList(new DepartmentList(deptFile.getInputStream()));
	   		Log.info("AIDIData [{}]: department list loaded, hash = {}", programCode,
	   				aidiData.getDepartmentList().hashCode());
	   		
	   		// load the major field list from the department data
			Log.info("AIDIData [{}]: reloading major field list...", programCode);
			// The department file is opened a second time because the department list consumed the
			// first stream. The major field list is built from the same file.
			aidiData.setMajorFieldList(new MajorFieldList(deptFile.getInputStream()));
	   		Log.info("AIDIData [{}]: major field list loaded, hash = {}", programCode,
	   				aidiData.getMajorFieldList().hashCode());
		} else {
			Log.info("AIDIData [{}]: department/major file does not exist. {}", programCode, deptFile.getPath());
		}

    	// The institution lists need all three files at once. If any one is missing, both
    	// institution lists stay unset.
    	if (instFile.exists() && countriesFile.exists() && statesFile.exists()) {
	   		// load the attending institution list
			Log.info("AIDIData [{}]: reloading attending institution list...", programCode);
			// The final flag separates the attending list (true) from the designated list (false).
			// Each list is built from new streams, so the three files are read twice.
			aidiData.setAttendingInstitutionList(new InstitutionList(instFile.getInputStream(),
					countriesFile.getInputStream(), statesFile.getInputStream(), true));
	   		Log.info("AIDIData [{}]: attending institution list loaded, hash = {}", programCode,
	   				aidiData.getAttendingInstitutionList().hashCode());
			
	   		// load the designated institution list
			Log.info("AIDIData [{}]: reloading designated institution list...", programCode);
			aidiData.setDesignatedInstitutionList(new InstitutionList(instFile.getInputStream(),
					countriesFile.getInputStream(), statesFile.getInputStream(), false));
	   		Log.info("AIDIData [{}]: designated institution list loaded, hash = {}", programCode,
	   				aidiData.getDesignatedInstitutionList().hashCode());
		} else {
			Log.info("AIDIData [{}]: institution/country/state files do not exist. {} {} {}", programCode,
					instFile.getPath(), countriesFile.getPath(), statesFile.getPath());
		}

 		// Create and set the AIDIParam object in the AIDIData
	   	AIDIParam param = new AIDIParam(programCode);
 		param.setLoadTime(System.currentTimeMillis());
 		// The checksum is the newest file modification time, not a content hash. It is the value
 		// compared in checkForReload.
 		param.setChecksum(modifyTime);
 		param.addFileName(instFile.getFile());
 		param.addFileName(deptFile.getFile());
 		param.addFileName(countriesFile.getFile());
 		param.addFileName(statesFile.getFile());
 		aidiData.setAIDIParam(param);
 		programData.setAIDILoadTime(param.getLoadTime());
 		programData.setAIDIModifyTime(modifyTime);
 		// The package file is written before the map update, so the file name stored in
 		// programData always points to data that was already persisted.
 		String fileName = buildAIDIFile(programData, aidiData);
 		programData.setAIDIFileName(fileName);
    	
		// add the aidiData into the cache
    	aidiDataMap.put(aidiData.getProgramCode(), aidiData);
 		Log.info("AIDIData [" + programCode + "]: reloading data completed.");
    }

    /**
     * Get the institution filename for a program. AIDI file names are appending 
     * by prefix program code and "_aidi_" in the AIDI directory.
     * @param programCode program code
     * @return S3File file of institution list
     */
	private S3File getInsitutionFilename(String programCode) {
		// Files are named by the lower-cased program code, so "ABC" maps to
		// "abc_aidi_institutions.csv". The same rule is used for the department, country and state
		// files.
		File file = new File(ServerProperties.getAIDIDataDirectory() + File.separator
				+ programCode.toLowerCase() + "_aidi_institutions.csv");
	   	return new S3File(file);
	}

	/**
     * Get the department list filename for a program.
     * @param programCode program code
     * @return S3File file of department list
     */
	private S3File getDepartmentFilename(String programCode) {
		File file = new File(ServerProperties.getAIDIDataDirectory() + File.separator
				+ programCode.toLowerCase() + "_aidi_departments.csv");
	   	return new S3File(file);
	}

	/**
     * Get the countries list filename for a program.
     * @param programCode program code
     * @return S3File the file of country list
     */
	private S3File getCountriesFilename(String programCode) {
		File file = new File(ServerProperties.getAIDIDataDirectory() + File.separator
				+ programCode.toLowerCase() + "_aidi_countries.csv");
	   	return new S3File(file);
	}

	/**
     * Get the states list filename for a program.
     * @param programCode program code
     * @return S3File the S3File of state list
     */
	private S3File getStatesFilename(String programCode) {
		File file = new File(ServerProperties.getAIDIDataDirectory() + File.separator
				+ programCode.toLowerCase() + "_aidi_states.csv");
		return new S3File(file);
	}

	/**
	 * Load the AIDIData object from the file.
	 * @param programCode
	 * @param fileName
	 * @return the AIDIData read from the file, or null if no file name is given
	 * @throws PackageFileException
	 */
	private AIDIData readAIDIFromFile(String programCode, String fileName) throws PackageFileException {
		// The package file sits in a per-program subdirectory of the package file location and is
		// read with a key password derived from the program code.
		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
		if (fileName != null) {
			File dataFile = new File(dir, fileName);
			String keyPassword = ServerUtility.generateKeyPassword(programCode);
			AIDIData data = (AIDIData) ServerUtility.getPackageFileAccess().readObjectFromFile(
					dataFile, keyPassword);
			Log.info("readAIDIDataFromFile(): AIDIData file is read from {}", dataFile.getPath());
			return data;
		} else {
			Log.info("readAIDIDataFromFile(): no AIDIData file");
			return null;
		}
	}
	
	/**
	 * Build the AIDIData file.
	 * @param programData
	 * @param aidiData
	 * @return the filename
	 * @throws PackageFileException
	 */
	private String buildAIDIFile(ProgramData programData, AIDIData aidiData) throws PackageFileException {
		String programCode = programData.getProgramCode();
		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
		// The target name comes from the package file access helper's latest-version lookup for
		// ".aidi" files in the program directory.
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir,
				programCode, ".aidi", false);
		File dataFile = new File(dir, fileName);
		try {
			String keyPassword = ServerUtility.generateKeyPassword(programData.getProgramCode());
			ServerUtility.getPackageFileAccess().writeObjectToFile(dataFile, programCode,
					"AIDI Data", aidiData, keyPassword);
			Log.info("buildAIDIDataFromFile(): AIDIData file is built {}", dataFile.getPath());
			return fileName;
		} catch (Exception e) {
			String msg = "buildAIDIDataFromFile(): unable to build the AIDIData file [" + programCode +
					", " + dataFile.getPath() + "]";
			Log.error(msg, e);
			throw new PackageFileException(msg, e);
		}
	}

	/**
	 * Read the AIDIData file and put its data into the cache.
	 * @param programCode
	 * @param fileName
	 * @throws PackageFileException
	 */
	public void synchronizeAIDIFile(String programCode, String fileName)
				throws PackageFileException {
		// Passing a null fileName returns null, and the next line then throws a
		// NullPointerException. The file is also expected to contain an AIDIParam.
		AIDIData aidiDataFile = readAIDIFromFile(programCode, fileName);
		aidiDataFile.getAIDIParam().setLoadTime(System.currentTimeMillis());
		aidiDataMap.put(programCode, aidiDataFile);
		Log.info("synchronizeAIDIFile(): AIDIData file [{}] is loaded", fileName);
	}

}
