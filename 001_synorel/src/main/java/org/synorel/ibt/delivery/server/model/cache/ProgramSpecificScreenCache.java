/*
 * Keeps each program's policy screen data in memory, keyed by program code, inside one lazily
 * created shared instance. checkForReload runs only when the cache option is MASTER or LOCAL and
 * "policy_screen" files exist for the program. If nothing is cached yet, it first restores the
 * entry from the package file named in ProgramData. It then compares the newest source
 * modification time with the cached LoadParam and calls loadScreenData when they differ or nothing
 * is cached. loadScreenData parses every source file, writes the result to a package file, records
 * the file name and times on ProgramData and replaces the map entry.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramSpecificScreenCache implements Serializable {
	private static final Logger Log = LoggerFactory.getLogger(ProgramSpecificScreenCache.class);
	private static final long serialVersionUID = -4366003304215618484L;
	/**
	 * Created on the first call to getInstance and shared by every caller after that.
	 */
	private static ProgramSpecificScreenCache clepCache = null;
	/**
	 * Each entry is replaced whole by the put calls, never merged with an earlier entry for the
	 * same program.
	 */
	private Map<String, ProgramSpecificScreenData> programScreenMap = new HashMap<String, ProgramSpecificScreenData>(); 

	private ProgramSpecificScreenCache(){
	}
	
	public static ProgramSpecificScreenCache getInstance() {

		if (clepCache == null) {
			clepCache = new ProgramSpecificScreenCache();
		}

		return clepCache;
	}

	public ProgramSpecificScreenData getScreenData(String programCode) {
		return programScreenMap.get(programCode);
	}

	/**
	 * The key is taken from the data's own program code, so an existing entry for that program is
	 * overwritten.
	 */
	public void setScreenData(ProgramSpecificScreenData data) {
		programScreenMap.put(data.getProgramCode(), data);
	}
	
	/**
	 * Returns null when the program has no entry.
	 */
	public LoadParam getScreenParam(String programCode) {
		ProgramSpecificScreenData data = programScreenMap.get(programCode);
		if (data != null)
			return data.getLoadParam();
		
		return null;
	}

	/**
	 * Returns true only when a reload ran; returns false when the cache option is neither MASTER
	 * nor LOCAL or when no screen files are listed.
	 */
	public synchronized boolean checkForReload(ProgramData programData) {
		String programCode = programData.getProgramCode(); 
		Log.info("PROGRAM SPECIFIC SCREEN [{}]: loading Policy screens ...", programCode);
 
		// Null when the program directory does not exist, and an empty list when it holds no
		// matching files; both skip all reload work.
		List<S3File> files = getScreenFilename(programCode);
		if ((ServerProperties.getCacheOption().equals("MASTER") || ServerProperties.getCacheOption().equals("LOCAL")) && files != null && !files.isEmpty()) {
			
			// Restoring from the saved package file first lets an unchanged source set match its
			// stored modify time, so the source files are not parsed again.
			if (programScreenMap.get(programCode) == null && programData.getPolicyScreenFileName() != null) {
				try {
					ProgramSpecificScreenData data = readPolicyScreenFile(programData.getProgramCode(), programData.getPolicyScreenFileName());
					if (data != null)
						programScreenMap.put(programCode, data);

				} catch (Exception e) {
					Log.error("checkForReload(): unable to read policy file", e);
					throw new PackageCacheException("checkForReload()", e);
				}
			}

			boolean reload = false;
			if (programScreenMap.get(programCode) == null) {
				Log.info("PROGRAM SPECIFIC SCREEN [{}]: data has never been loaded; triggering reload.", programCode);
				reload = true;
			} else {
				LoadParam param = programScreenMap.get(programCode).getLoadParam();
				// The newest source time is compared for inequality. Files at 1000 and 2500 give
				// 2500, and a stored 2500 means no reload. Any other stored value, older or newer,
				// triggers one.
				long last = 0;
				for (S3File file : files) {
					if (file.lastModified() > last) {
						last = file.lastModified();
					}
				}
				
				Log.info("PROGRAM SPECIFIC SCREEN [{}]: Loaded = {}; modified = {}", programCode, new Timestamp(param.getLastModifyTime()), new Timestamp(last));
				if (last != param.getLastModifyTime()) {
					Log.info("PROGRAM SPECIFIC SCREEN [{}]: the file has changed; triggering reload.", programCode);
					reload = true;
				}
			}

			if (reload) {
				try {
					loadScreenData(programData);
				} catch (Exception e) {
					throw new PackageCacheException("checkForReload()", e);
				}
			}else {
				Log.info("PROGRAM SPECIFIC SCREEN [{}] is not required to reload.", programCode);
			}

			return reload;
		}

		return false;
	}

	/**
	 * Failures here are logged and rethrown; the map keeps its previous entry.
	 */
	private synchronized void loadScreenData(ProgramData programData){
		String programCode = programData.getProgramCode();
		Log.info("PROGRAM SPECIFIC SCREEN [{}]: reloading data ......", programCode);
		// The files are listed again here rather than passed in. An empty or null listing leaves
		// everything unchanged and throws nothing.
		List<S3File> files = getScreenFilename(programCode);
		if (files != null && !files.isEmpty()) {
			try {
				ProgramSpecificScreenData screenData = new ProgramSpecificScreenData(programCode, "Policy Screen");
				Map<Integer, String> screenMap = new HashMap<Integer, String>();
				long lastModifyTime = 0;
				for (S3File file : files) {
					String s = file.getName();
					// The screen index is the text between the last underscore and the first dot,
					// so "policy_screen_3.txt" gives 3. Non-numeric text throws and aborts the
					// whole load, and a repeated index keeps the last file read.
					int index = Integer.parseInt(s.substring(s.lastIndexOf("_") + 1, s.indexOf(".")));
					String text = readProgramSpeficScreenData(file);
					screenMap.put(index, text);

					if (file.lastModified() > lastModifyTime) {
						lastModifyTime = file.lastModified();
					}
					
					Log.info("PROGRAM SPECIFIC SCREEN [{}]: file [{}] is loaded", programCode, file.getName());
				}
				
				screenData.setScreens(screenMap);
				LoadParam param = new LoadParam(programCode);
				param.setLoadTime(System.currentTimeMillis());
				param.setLastModifyTime(lastModifyTime);
				// Records every source file in the LoadParam.
				for (S3File file : files) {
					param.addFileName(file.getFile());
				}
				
				screenData.setLoadParam(param);
				programData.setPolicyScreenLoadTime(param.getLoadTime());
				programData.setPolicyScreenModifiedTime(lastModifyTime);
				
				// The map entry and the stored file name change only after the package file has
				// been written.
				String fileName = buildPolicyScreenFile(programData, screenData);
				
				programData.setPolicyScreenFileName(fileName);
				programScreenMap.put(programCode, screenData);
				
				Log.info("PROGRAM SPECIFIC SCREEN [{}]: reloading data completed.", programCode);
			} catch (Exception e) {
				Log.info("PROGRAM SPECIFIC SCREEN [{}]: reloading data is failed", programCode);
				Log.info("loadScreenData()", e);
				throw new PackageCacheException("loadScreenData()", e);
			} 
		}
	}
	
	public List<S3File> getScreenFilename(String programCode) {
		// The program code is lower-cased for the directory name, and the screen data directory
		// may be a local path or an S3 location.
		File dir = new File(ServerProperties.getScreenDataDirectory() + File.separator + programCode.toLowerCase());
		Log.info("PROGRAM SPECIFIC SCREEN [{}]: location = {}", programCode, dir.getPath());
		S3File s3Dir = new S3File(dir);
		if (s3Dir.existsPrefix()) {
			// Keeps only entries whose names contain "policy_screen"; on S3 the text must follow
			// the directory key directly.
			return s3Dir.listFiles("policy_screen");
		}
		
		return null;
	}

	private String readProgramSpeficScreenData(S3File file) throws Exception {
		BufferedReader reader = new BufferedReader( new InputStreamReader(file.getInputStream()));
		String currentLine = null;
		StringBuffer sb = new StringBuffer();
		while ((currentLine = reader.readLine()) != null) {
			// readLine strips line terminators and none are appended, so all lines of a file are
			// joined into one string.
			sb.append(currentLine);
		}
		
		reader.close();
		
		return sb.toString();
	}
	
	/**
	 * Returns a new list on each call, so callers may change it without touching the map.
	 */
	public List<String> getAllPgmSpecScreenDataPgmCodes(){
		List<String> proCodeList = new ArrayList<String>();
		
		if(programScreenMap.size() > 0){
			proCodeList.addAll(programScreenMap.keySet());
		}
				
		return proCodeList;
	}
	
	/**
	 * Reads the stored object from the program's folder under the package file location, using a
	 * key password generated from the program code. Returns null when fileName is null.
	 */
	private ProgramSpecificScreenData readPolicyScreenFile(String programCode, String fileName) throws PackageFileException {
		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
		if (fileName != null) {
			File dataFile = new File(dir, fileName);
			String keyPassword = ServerUtility.generateKeyPassword(programCode);
			ProgramSpecificScreenData data = (ProgramSpecificScreenData) ServerUtility.getPackageFileAccess().readObjectFromFile(dataFile, keyPassword);
			Log.info("readPolicyScreenFile(): policy screen file is read from {}", dataFile.getAbsolutePath());
			return data;
		} else {
			Log.info("readPolicyScreenFile(): no policy screen file");
			return null;
		}
	}

	/**
	 * The target name comes from findFileLatestVersion for the ".poli" extension in the program's
	 * folder. Any write failure is logged and rethrown as PackageFileException.
	 */
	private String buildPolicyScreenFile(ProgramData programData, ProgramSpecificScreenData policyData) throws PackageFileException {
		String programCode = programData.getProgramCode();
		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode, ".poli", false);
		
		File dataFile = new File(dir, fileName);
		try {
			String keyPassword = ServerUtility.generateKeyPassword(programData.getProgramCode());
			ServerUtility.getPackageFileAccess().writeObjectToFile(dataFile, programCode, "Policy Screen", policyData, keyPassword);
			Log.info("buildPolicyScreenFile(): policy screen file is built {}", dataFile.getAbsolutePath());
			return fileName;
		} catch (Exception e) {
			String msg = "buildPolicyScreenFile(): unable to build the policy screen file [" + programCode + ", " + dataFile.getAbsolutePath() + "]";
			Log.error(msg, e);
			throw new PackageFileException(msg, e);
		} 
	}
	
	/**
	 * Replaces the entry straight from the package file without comparing source modification
	 * times, and stamps the load time with the current time. fileName must be non-null here.
	 */
	public void synchronizeProgramSpecificScreenFile(String programCode, String fileName) throws PackageFileException {
		ProgramSpecificScreenData data = readPolicyScreenFile(programCode, fileName);
		data.getLoadParam().setLoadTime(System.currentTimeMillis());
		programScreenMap.put(programCode, data);
		Log.info("synchronizeProgramSpecificScreenFile(): ProgramSpecificScreenData file [{}] is loaded", fileName);
	}
}
