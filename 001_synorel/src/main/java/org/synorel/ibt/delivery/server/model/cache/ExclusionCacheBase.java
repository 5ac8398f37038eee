/*
 * Caches exclusion data per program code in exclusionMap, filled from text files under the ECT
 * file location and saved as versioned package files. Subclasses supply the file-name prefix and
 * parse each text line into the ExclusionProgramData passed to them. loadExcludedData first
 * restores a program from its stored package file if nothing is cached. It then picks the newest
 * matching text file and reparses it only when there is no cached entry or its modified time
 * differs from the one in ProgramData. After a parse it writes a new package file and records the
 * name and times back into ProgramData. A pkgStruct of "Legacy" selects the form-block fields of
 * ProgramData, and any other value selects the AU-block fields.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExclusionCacheBase implements Serializable {
    private static final Logger Log = LoggerFactory.getLogger(ExclusionCacheBase.class);
    private static final long serialVersionUID = -2970353380943510375L;
    // program code vs exclusion program data, blocking data, or excluded form

    public Map<String, ExclusionProgramData> exclusionMap = new HashMap<String, ExclusionProgramData>();
    /**
     * Set after any loadExcludedData call that finds a text file, and after every
     * synchronizeExclusionFile call, even when nothing new was parsed.
     */
    private boolean isLoaded;

    /**
     * Called once per line, blank lines included. Anything it throws aborts the whole file and
     * triggers the rollback in loadExcludedData.
     */
    protected abstract void parseLine(String fileNameToRead, String line, ExclusionProgramData freeFormData) throws Throwable;

    protected abstract String getFilePrefix(String programCode);

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * A null siteCode returns the cached object itself. Otherwise the result is a new copy that
     * shares the param and keeps only entries whose site code matches, ignoring case, in the
     * appointment id to test code to ExclusionData map. For example, entries A1/T1 at site "ab"
     * and A2/T2 at site "cd" with siteCode "AB" give a copy holding only A1 with T1. The copy may
     * have an empty map, but it is null only when the program is not cached.
     */
    public ExclusionProgramData getExclusionProgramData(String programCode, String siteCode) {
        ExclusionProgramData formData = exclusionMap.get(programCode);
        if (siteCode == null)
            return formData;

        if (formData != null) {
            ExclusionProgramData siteFormData = new ExclusionProgramData();
            siteFormData.setParam(formData.getParam());
            Map<String, Map<String, ExclusionData>> formMap = new HashMap<String, Map<String, ExclusionData>>();
            Collection<Map<String, ExclusionData>> appointmentExclusionList = formData.getExclusionMap().values();
            for (Map<String, ExclusionData> map : appointmentExclusionList) {
                Collection<ExclusionData> exclusionList = map.values();
                for (ExclusionData data : exclusionList) {
                    if (data.getSiteCode().equalsIgnoreCase(siteCode)) {
                        Map<String, ExclusionData> map1 = formMap.get(data.getAppointmentId());
                        if (map1 == null) {
                            map1 = new HashMap<String, ExclusionData>();
                            formMap.put(data.getAppointmentId(), map1);
                        }
                        map1.put(data.getTestCode(), data);
                    }
                }
            }
            siteFormData.setExclusionMap(formMap);
            return siteFormData;
        } else {
            return null;
        }
    }

    /**
     * Set form data.
     *
     * @param programCode String
     * @param data        ExclusionProgramData
     */
    public void setExclusionProgramData(String programCode, ExclusionProgramData data) {
        // A null value is ignored, so an existing entry is kept rather than cleared.
        if (data != null) {
            exclusionMap.put(programCode, data);
        }
    }

    /**
     * Get form param.
     *
     * @param programCodeList List
     * @return Map
     */
    public Map<String, ExclusionParam> getExclusionParamMap(List<String> programCodeList) {
        // Program codes with no cached data are left out of the result, not mapped to null.
        Map<String, ExclusionParam> map = new HashMap<String, ExclusionParam>();
        for (String programCode : programCodeList) {
            if (exclusionMap.get(programCode) != null)
                map.put(programCode, exclusionMap.get(programCode).getParam());
        }
        return map;
    }

    public ExclusionParam getExclusionParam(String programCode) {
        ExclusionProgramData data = exclusionMap.get(programCode);
        if (data != null)
            return data.getParam();
        else
            return null;
    }

    public ExclusionData getExclusionData(String programCode, String testCode, String appointmentId) {
        ExclusionProgramData data = exclusionMap.get(programCode);
        if (data != null)
            return data.getExclusionData(testCode, appointmentId);
        else
            return null;
    }

    public boolean loadExcludedData(String pkgStruct, ProgramData programData) {
        String programCode = programData.getProgramCode();
        Log.info("loadExcludedData() loading exclusion file, package structure = {}, programCode = {}", pkgStruct, programCode);
        String fileName = null;

        // The stored package-file name comes from the AU-block field, or from the form-block field
        // for "Legacy".
        fileName = programData.getAuBlockFileName();
        if (pkgStruct.equals("Legacy")) {
            fileName = programData.getFormBlockFileName();
        }

        // The package file is read only when nothing is cached yet. PackageCacheException must be
        // unchecked, since this method declares no throws clause.
        if (exclusionMap.get(programCode) == null && fileName != null) {
            try {
                ExclusionProgramData data = readExclusionFile(programData.getProgramCode(), fileName);
                if (data != null)
                    exclusionMap.put(programCode, data);
            } catch (Exception e) {
                Log.error("loadExcludedData(): unable to read form exclusion file", e);
                throw new PackageCacheException("loadExcludedData()", e);
            }
        }

        // dir can be file path on the local disk or key in S3 bucket
        S3File dir = new S3File(new File(ServerProperties.getECTFileLocation() + File.separator + programCode.toLowerCase()));
        Log.info("loadExcludedData(): file location = {}, path = {}",
                ServerProperties.getECTFileLocation() + File.separator + programCode.toLowerCase(), dir.getFile().getPath());
        String prefix = getFilePrefix(programCode);
        S3File fileToRead = findExclusionFileName(dir, prefix);
        // With no text file the method returns false early and does not set isLoaded.
        if (fileToRead == null)
            return false;

        // A time of -1 is logged as "NA", meaning no file time has been recorded yet.
        long time = programData.getAuBlockModifiedTime();
        if (pkgStruct.equals("Legacy")) {
            time = programData.getFormBlockModifiedTime();
        }
        Log.info("{}, Disk file timestamp = {}, loaded file timestamp = {}", fileToRead.getPath(),
                new Timestamp(fileToRead.lastModified()), time == -1 ? "NA" : new Timestamp(time));
        boolean isUpdate = false;
        ExclusionProgramData data = exclusionMap.get(programCode);
        // The file is reparsed when the disk time differs in either direction. For example, a
        // recorded 1000 and a disk time of 2000 cause a reparse, while equal times skip to return
        // false.
        if (data == null || fileToRead.lastModified() != time) {
            ExclusionProgramData oldData = data;
            try {
                // A fresh object is put in the map before parsing; if parsing fails (no param yet)
                // the previous data (if any) is put back, and the recorded timestamp is unchanged,
                // so the next call tries again.
                exclusionMap.remove(programCode);
                data = new ExclusionProgramData();
                exclusionMap.put(programCode, data);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(fileToRead.getInputStream()))) {
                    String line = reader.readLine();
                    while (line != null) {
                        parseLine(fileToRead.getName(), line, data);
                        line = reader.readLine();
                    }
                }
                // The param is set only after every line has parsed, so a null param in the catch
                // block means reading or parsing failed.
                ExclusionParam param = new ExclusionParam(pkgStruct,programCode);
                param.setFileName(fileToRead.getName());
                data.setParam(param);
                param.setLoadTimestamp(System.currentTimeMillis());
                param.setFileTimestamp(fileToRead.lastModified());
                String formFileName = "";
                if (pkgStruct.equals("Legacy")) {
                    // The times are recorded before the package file is built. If building fails,
                    // the new data stays cached because its param is already set, and ProgramData
                    // keeps the new file time with the old file name.
                    programData.setFormBlockLoadTime(param.getLoadTimestamp());
                    programData.setFormBlockModifiedTime(fileToRead.lastModified());
                    formFileName = buildExclusionFile(pkgStruct, programData, data);
                    programData.setFormBlockFileName(formFileName);
                } else {
                    programData.setAuBlockLoadTime(param.getLoadTimestamp());
                    programData.setAuBlockModifiedTime(fileToRead.lastModified());
                    String auFileName = buildExclusionFile(pkgStruct, programData, data);
                    programData.setAuBlockFileName(auFileName);
                }
                isUpdate = true;
                Log.info("{} is loaded successfully", fileToRead.getPath());
            } catch (Throwable e) {
                Log.error("Failed to read the file {}", fileToRead.getPath(), e);
                if (data.getParam() == null && oldData != null)
                    exclusionMap.put(programCode, oldData);
                else if (data.getParam() == null)
                    exclusionMap.remove(programCode);
            }
        }
        Log.info("loadExcludedData() programCode = {}, isUpdate = {}", programCode, isUpdate);
        // Set even when the parse failed and the old data was restored.
        isLoaded = true;
        return isUpdate;
    }

    /**
     * Find the latest exclusion file; older files beyond the newest five are moved to a backup directory.
     *
     * @param location   S3File
     * @param filePrefix String
     * @return S3File
     */
    private S3File findExclusionFileName(S3File location, String filePrefix) {
        Log.info("findExclusionFileName(): bucket = {}, key = {}, prefix = {}", location.getBucketName(), location.getKey(), filePrefix);
        List<S3File> files = location.listFiles(filePrefix);
        if (files.isEmpty()) {
            Log.info("No ECT exclusion file");
            return null;
        }
        // Names are sorted ascending and the last one is taken as the newest, so file names must
        // sort in load order. For example, with seven files the first two move to "bak" and the
        // seventh is chosen.
        Collections.sort(files, (o1, o2) -> o1.getName().compareTo(o2.getName()));
        if (files.size() > 5) {
            File backupDir = new File(location.getFile(), "bak");
            if (!backupDir.exists())
                backupDir.mkdir();
            for (int i = 0; i < files.size() - 5; i++) {
                S3File file = files.get(i);
                S3File newFile = new S3File(backupDir, file.getName());
                file.renameTo(newFile);
            }
        }
        S3File file = files.get(files.size() - 1);
        Log.info("findExclusionFileName(): found file = {}", file.getPath());
        return file;
    }

    /**
     * Read the stored exclusion data of a program from the package file.
     *
     * @param programCode String
     * @param fileName    String
     * @return ExclusionProgramData
     * @throws PackageFileException
     */
    private ExclusionProgramData readExclusionFile(String programCode, String fileName) throws PackageFileException {
        // The package directory uses the program code as given, unlike the lower-cased ECT
        // directory.
        File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
        if (fileName != null) {
            File dataFile = new File(dir, fileName);
            // The key password is derived from the program code, and the same derivation is used
            // when building the file.
            String keyPassword = ServerUtility.generateKeyPassword(programCode);
            ExclusionProgramData data = (ExclusionProgramData) ServerUtility.getPackageFileAccess().readObjectFromFile(dataFile, keyPassword);
            Log.info("readExclusionFile(): exclusion file is read from {}", dataFile.getAbsolutePath());
            return data;
        } else {
            Log.info("readExclusionFile(): no exclusion file");
            return null;
        }
    }


    /**
     * Write the exclusion data of a program to a new package file version.
     *
     * @return String name of the written file
     * @throws PackageFileException
     */
    private String buildExclusionFile(String pkgStruct, ProgramData programData, ExclusionProgramData exData) throws PackageFileException {

        String programCode = programData.getProgramCode();
        String fileName = null;
        File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
        String storageType = null;
        if (pkgStruct.equals("Legacy")) {
            // The next versioned name uses ".fmex" for "Legacy" and ".auex" otherwise, and the
            // matching storage-type label is written with the object.
            fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode, ".fmex",
                    false);
            storageType = "Form Exclusion";

        } else {
            fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode, ".auex",
                    false);
            storageType = "AU Exclusion";
        }
        File dataFile = new File(dir, fileName);
        try {
            String keyPassword = ServerUtility.generateKeyPassword(programData.getProgramCode());
            ServerUtility.getPackageFileAccess().writeObjectToFile(dataFile, programCode, storageType, exData,
                    keyPassword);
            Log.info("buildExclusionFile(): exclusion file is built {}", dataFile.getAbsolutePath());
            return fileName;
        } catch (Exception e) {
            String msg = "buildExclusionFile(): unable to build the exclusion file " +
                    "[" + programCode + ", " + dataFile.getAbsolutePath() + "]";
            Log.error(msg, e);
            throw new PackageFileException(msg, e);
        }
    }

    public void synchronizeExclusionFile(String programCode, String fileName) throws PackageFileException {
        if (fileName != null) {
            // Replaces any cached entry without comparing file times and stamps a fresh load time
            // on the param.
            ExclusionProgramData exDataFile = readExclusionFile(programCode, fileName);
            exDataFile.getParam().setLoadTimestamp(System.currentTimeMillis());
            exclusionMap.put(programCode, exDataFile);
            Log.info("synchronizeExclusionFile(): exclusion file [{}] is loaded", fileName);
        } else
            Log.info("synchronizeExclusionFile(): no exclusion file with prefix [{}]",
                    getFilePrefix(programCode));
        isLoaded = true;
    }


}
