package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionProgramData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class collects the form exclusion information.
 */
public class FormExclusionCache implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(FormExclusionCache.class);

	private static final long serialVersionUID = 2751070752718544717L;

	/**
	 * Key: program code; value: FormExclusionProgramData
	 */
	private Map<String, FormExclusionProgramData> formExclusionMap =
			new HashMap<String, FormExclusionProgramData>();

	/**
	 * Associate program name to exclusion block name prefix
	 */
	private static Map<String, String> exclusionBlockNames = new HashMap<String, String>();
	
	private static FormExclusionCache instance;
	
	static {
		exclusionBlockNames.put("TEX", "TXEIFRMBLK");		
		exclusionBlockNames.put("PRI", "PXEIFRMBLK");
		exclusionBlockNames.put("HSE", "HSEIFRMBLK");
		exclusionBlockNames.put("GAT", "GAEIFRMBLK");		
	}

	/**
	 * Private so callers go through getInstance(), which creates the one instance lazily; the null
	 * check is not synchronized.
	 */
	private FormExclusionCache() {
	}
	
	public static FormExclusionCache getInstance() {
		if(instance == null) {
			instance = new FormExclusionCache();
		}
		
		return instance;
	}

	/**
	 * This method checks whether a program code's form exclusion data
	 * is loaded or not. 
	 * @param programCode program code
	 * @return true if loaded, otherwise, not.
	 */
	public boolean isLoaded(String programCode) {
		return formExclusionMap.get(programCode) != null;
	}

	/**
	 * Get the form exclusion program data (exclusions and the parameters for a program code).
	 * If the site code is not null, then only the form exclusions for the specified site are returned.
	 * @param programCode program code
	 * @param siteCode site code
	 * @return the FormExclusionProgramData object if successful, otherwise, null.
	 */
	public FormExclusionProgramData getFormExclusionProgramData(String programCode, String siteCode) {
		FormExclusionProgramData fepd = formExclusionMap.get(programCode);
		
		if(siteCode == null)
			return fepd;
		
		if(fepd != null) {
			FormExclusionProgramData afepd = new FormExclusionProgramData();
			afepd.setParam(fepd.getParam());
			Map<String, FormExclusionData> emap = new HashMap<String, FormExclusionData>();
			for(FormExclusionData fed:fepd.getFormExclusionMap().values()) {
				// The copy keeps only one site's appointments but shares the param object with the
				// cached entry.
				if(fed.getSiteCode().equalsIgnoreCase(siteCode)) {
					emap.put(fed.getAppointmentId(), fed);
				}
			}
			
			afepd.setFormExclusionMap(emap);
			return afepd;
		}		

		return null;
	}

	public void setFormExclusionProgramData(String programCode, FormExclusionProgramData fepd) {
		if(fepd != null) {
			formExclusionMap.put(programCode, fepd);
		}
	}

	/**
	 * Get the form exclusion data for a given program code for a given appointment.
	 * @param programCode program code
	 * @param appointmentId appointment ID
	 * @return FormExclusionData object.
	 */
	public FormExclusionData getFormExclusionData(String programCode, String appointmentId) {
		FormExclusionProgramData fepd = formExclusionMap.get(programCode);
		
		// Returns null when either the program or the appointment is unknown.
		if(fepd != null && fepd.getFormExclusionData(appointmentId) != null)
			return fepd.getFormExclusionData(appointmentId);

		return null;
	}

	/**
	 * Get the form exclusion parameters for the given program list's
	 * form exclusion information.
	 * @param programCodes program code list
	 * @return a map of program code to FormExclusionParam object.
	 */
	public Map<String, FormExclusionParam> getFormExclusionParamMap(List<String> programCodes) {		
		Map<String, FormExclusionParam> feParamMap = new HashMap<String, FormExclusionParam>();
		
		for(String programCode:programCodes) {
			if(formExclusionMap.get(programCode) != null) {
				feParamMap.put(programCode, formExclusionMap.get(programCode).getParam());
			}						
		}
		
		return feParamMap;
	}

	/**
	 * Get the form exclusion parameters for a given program code.
	 * @param programCode program code
	 * @return point to the FormExclusionParam object if successful, otherwise, null.
	 */
	public FormExclusionParam getFormExclusionParam(String programCode) {
		FormExclusionProgramData fepd = formExclusionMap.get(programCode);
		
		if(fepd != null) {
			return fepd.getParam();
		}

		return null;
	}

	/**
	 * Load form exclusion information
	 * @param programCode program code
	 */
	public void loadExcludedForms(String programCode) {
		// The directory is the ECT file location plus the program code in lower case, e.g. "TEX"
		// reads from ".../tex".
		File fileLoc = new File(ServerProperties.getECTFileLocation() + File.separator + programCode.toLowerCase());

		String fileName = findLatestExclusionFile(fileLoc,programCode);

		if(fileName == null) {
			return;
		}

		File file = new File(fileLoc, fileName);
		FormExclusionProgramData fepd = formExclusionMap.get(programCode);

		logger.info("{}, Disk file timestamp = {}, loaded file timestamp = {}",
				new Object[]{fileName, new Timestamp(file.lastModified()),
				(fepd == null? "NA":new Timestamp(fepd.getParam().getFileTimestamp()))});

		// only load when current file is "newer" than loaded file.
		if(fepd != null && file.lastModified() <= fepd.getParam().getFileTimestamp() ) {
			return;
		}
		
		FormExclusionProgramData oldFepd = fepd;
		try {
			//start reloading file
			// make sure to load a diff copy of form exclusion
			formExclusionMap.remove(programCode);
			fepd = new FormExclusionProgramData();
			formExclusionMap.put(programCode, fepd);

			// If reading fails part way, the previously loaded entry (if any) is put back in the map.
			FileInputStream fis = new FileInputStream(file);

			try {
				String line = StringHelper.readLine(fis);
				while(line != null) {
					parseLine2(fileName, line, fepd);
					line = StringHelper.readLine(fis);
				}
			} finally {
				fis.close();
			}

			// The param is set only after every line parses, and the checksum is taken over the
			// serialized appointment map, so equal maps give equal checksums.
			FormExclusionParam fep = new FormExclusionParam(programCode);
			fep.setFileName(fileName);
			fepd.setParam(fep);
			
			Map<String, FormExclusionData> eMap = fepd.getFormExclusionMap();
			CRC32 crc = new CRC32();
			crc.update(ServerUtility.convertObjectToByte(eMap));
			
			fep.setChecksum(crc.getValue());
			fep.setLoadTimestamp(System.currentTimeMillis());
			// The file timestamp recorded here is what the newer-file check compares against on
			// the next load.
			fep.setFileTimestamp(file.lastModified());
			
			logger.info("{} is loaded successfully", fileName);
		} catch(Throwable t) {
			logger.error("Failed to read the file {}", fileName, t); 
			if(oldFepd != null) {
				formExclusionMap.put(programCode, oldFepd);
			} else {
				formExclusionMap.remove(programCode);
			}
		}
	}

	/**
	 * There might be more than one form exclusion files. 
	 * This method returns the "latest" file name.
	 * Older files beyond the latest five are moved to the bak folder.
	 */
	private String findLatestExclusionFile(File fileLoc, final String programCode) {
		// Only program codes listed in exclusionBlockNames have exclusion files; any other code
		// loads nothing.
		final String prefix = exclusionBlockNames.get(programCode);
		if(prefix == null) {
			// unexpected. Default behavior is to return null
			return null;
		}
		
		// Grab the file list for a given program code
		File[] files = fileLoc.listFiles(
			new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.startsWith(prefix);
				}
			}
		 );

		if(files == null || files.length == 0) {
			logger.info("No ECT form exclusion file");
			return null;
		}
		
		List<File> fileArray = new ArrayList<File>(Arrays.asList(files));
		// File names are sorted as plain strings, so the last name counts as the latest; this
		// holds only if the names sort in time order.
		Collections.sort(fileArray, new Comparator() {
			public int compare(Object o1, Object o2) {
					return compareFileNames((File)o1, (File)o2);
				}

				private int compareFileNames(File f1, File f2) {
					return f1.getName().compareTo(f2.getName());
				}
			});

		// All but the five highest-sorted files are moved into a "bak" subfolder; with seven
		// files, the first two are moved.
		if(fileArray.size() > 5) {
			File bakDir = new File(fileLoc + File.separator +"bak");
			if(!bakDir.exists()) {
				bakDir.mkdir();
			}

			for(int i=0; i<fileArray.size()-5; i++) {
				File file = fileArray.get(i);
				file.renameTo(new File(bakDir, file.getName()));				
			}
		}
		
		// The latest name is returned even if a rename above failed.
		return fileArray.get(fileArray.size() - 1).getName();
	}

	/**
	 * Parse line by line
	 * @param fileName name of the excluded forms file
	 * @param line each line in the excluded forms file
	 * @param fepd FormExclusionProgramData
	 */
	private void parseLine2(String fileName, String line, 
			FormExclusionProgramData fepd) throws Throwable {
		try {
			// Blank lines are skipped; any other line needs at least four comma-separated fields,
			// or the array index throws.
			if(line.trim().length() <= 0) {
				// blank line
				return;
			}

			String[] strArr = line.split(",");
	
			FormExclusionData fed = new FormExclusionData();
			fed.setFileName(fileName);
			fed.setProgramCode(strArr[0].trim());
			fed.setSiteCode(strArr[1].trim());
			fed.setAppointmentId(strArr[2].trim());
			fed.setAdminDate(strArr[3].trim());
			
			// Form codes start at the fifth field and stop at the first empty one, so trailing
			// commas add no forms.
			for(int i=4; i<strArr.length; i++) {
				String formCode = strArr[i].trim(); 
				if(formCode.startsWith(" ") || formCode.length() == 0) {
					break;							
				} else {
					fed.addForm(strArr[i].trim());
				}
			}
	
			Map<String, FormExclusionData> fedMap = fepd.getFormExclusionMap();
			if(fedMap == null) {
				fedMap = new HashMap<String, FormExclusionData>();
				fepd.setFormExclusionMap(fedMap);
			}
	
			// Keyed by appointment ID, so a later line with the same ID replaces an earlier one.
			fedMap.put(fed.getAppointmentId(), fed);
		} catch (Throwable t) {
			logger.error("{}", "parseLine(): file = " + fileName + "; line = " + line, t);
			// Rethrown so that loadExcludedForms stops loading the whole file at the first bad
			// line.
			throw t;
		}
	}
}
