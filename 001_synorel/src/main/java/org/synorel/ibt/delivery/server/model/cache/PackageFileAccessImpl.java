/*
 * Stores and finds package data as files: it picks versioned file names, writes serialized objects
 * wrapped in StorageData with optional encryption and compression, and reads them back by undoing
 * those steps in reverse order. Version numbers are the digits between the last underscore and the
 * last dot of a name. findFileLatestVersion supplies the next name for writeContentFile, and
 * getFileVersion orders .adm files while scanning. scanPackageAdminData reads the newest PAD in
 * each package folder through readObjectFromFile and filters it by the pkgexp folder, its date
 * window and the existence of its files. Apart from the logger, no state is kept between calls.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.cf.common.util.FileHashtable;
import org.synorel.ibt.delivery.server.common.cachedata.StorageData;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class PackageFileAccessImpl<br>
 *        Implementation of PackageFileAccessIF.
 *
 */
public class PackageFileAccessImpl implements PackageFileAccessIF {

    private static final Logger Log = LoggerFactory.getLogger(PackageFileAccessImpl.class);

    private static final long serialVersionUID = 320042939935227524L;

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.server.model.cache.PackageFileAccessIF#
     * findFileLatestVersion(java.io.File, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public String findFileLatestVersion(File location, String namePrefix, String ext, boolean isRead) {
        // The filter tests contains, not startsWith, so any name that holds the prefix anywhere
        // and ends with ext is counted, including names of other packages whose ids contain this
        // prefix.
        File[] files = location.listFiles((dir, fileName) -> {
            return fileName == null ? false : fileName.contains(namePrefix) && fileName.endsWith(ext);
        });
        long fileSeq = 0;
        if (files != null && files.length > 0) {
            for (File file : files) {
                String name = file.getName();
                // The sequence is the text between the last underscore and the last dot, so
                // "PKG7_12.con" gives 12; text that is not a number there makes parseLong throw
                // NumberFormatException, which is not caught here.
                int index1 = name.lastIndexOf("_");
                int index2 = name.lastIndexOf(".");
                String seqString = name.substring(index1 + 1, index2);
                long seqNum = Long.parseLong(seqString);
                if (seqNum > fileSeq) {
                    fileSeq = seqNum;
                }
            }
        }
        // The result is rebuilt from namePrefix rather than taken from the matched file. With a
        // highest sequence of 12 and prefix "PKG7", a read returns "PKG7_12.con" and a write
        // returns "PKG7_13.con"; with no match, a read returns null and a write starts at
        // "PKG7_1.con".
        if (fileSeq > 0) {
            if (isRead) {
                return namePrefix + "_" + fileSeq + ext;
            } else {
                return namePrefix + "_" + (fileSeq + 1) + ext;
            }
        } else if (isRead) {
            return null;
        } else {
            return namePrefix + "_1" + ext;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.synorel.ibt.delivery.server.model.cache.PackageFileAccessIF#findFileLatestTimestamp(java.io.File, java.lang.String,
     * java.lang.String)
     */
    @Override
    public String findFileLatestTimestamp(File location, String namePrefix, String ext) {
        // Same contains/endsWith filter as findFileLatestVersion, but the newest file is chosen by
        // modification time instead of by sequence number.
        File[] files = location.listFiles((dir, name) -> {
            return name == null ? false : name.contains(namePrefix) && name.endsWith(ext);
        });
        File lastModified = null;
        if (files != null && files.length > 0) {
            for (File file : files) {
                // The strict comparison keeps the file listed first when two files have equal
                // timestamps; listFiles gives no guaranteed order.
                if (lastModified == null ? true : file.lastModified() > lastModified.lastModified()) {
                    lastModified = file;
                }
            }

        }
        return lastModified == null ? null : lastModified.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.server.model.cache.PackageFileAccessIF#exists(java.io.File)
     */
    @Override
    public boolean exists(File file) {
        return file.exists();
    }

    @Override
    public boolean existsPrefix(File file) {
        // The name of the given file is used as a substring pattern among the entries of its
        // parent folder, so no file with exactly that name needs to exist.
        File dir = file.getParentFile();
        final String prefix = file.getName();
        File[] fileList = dir.listFiles((d, name) -> {
            return name.contains(prefix);
        });
        return fileList != null && fileList.length > 0;
    }

    @Override
    public long getFileSize(File file) {
        return file.length();
    }

    @Override
    public long lastModified(File file) {
        return file.lastModified();
    }

    @Override
    public Object readObjectFromFile(File file, String keyPassword) throws PackageFileException {
        if (file != null && file.exists()) {
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(file);
                // The whole file is read into one buffer sized from its length with a single read
                // call. For a zero-length file the buffer is empty, read returns 0, and the method
                // returns null.
                byte[] byteToRead = new byte[(int) file.length()];
                int l = fileIn.read(byteToRead);
                if (l == 0)
                    return null;
                StorageData data = (StorageData) ServerUtility.convertByteToObject(byteToRead);
                byte[] bytes = data.getByteData();
                // A compressedSize above zero is the marker writeObjectToFile leaves when it
                // compressed; the stored uncompressed size gives the output length.
                if (data.getCompressedSize() > 0) {
                    bytes = ServerUtility.uncompressData(data.getByteData(), data.getSize());
                }
                // The password must be the one given to writeObjectToFile, because the key is
                // derived from it again to open the SealedObject stored inside.
                if (keyPassword != null) {
                    SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
                    SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(bytes);
                    return EncryptionHelper.decryptObject(sealedObject, secretKey);
                } else {
                    return ServerUtility.convertByteToObject(bytes);
                }

            } catch (Exception e) {
                // Any failure, including a stored object of the wrong type, is logged and rethrown
                // as PackageFileException naming the path.
                String msg = "readObjectFromFile(): unable to read the file [" + file.getAbsolutePath() + "]";
                Log.error(msg, e);
                throw new PackageFileException(msg, e);
            } finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException e) {
                        Log.info("readObjectFromFile(): Unable to close file - {}", file.getAbsolutePath(), e);
                    }
                }
            }
        } else {
            Log.error("readObjectFromFile(): file = null or not exist");
            throw new PackageFileException("readObjectFromFile(): file = null or not exist");
        }
    }

    @Override
    public void writeObjectToFile(File file, String dataId, String type, Object object, String keyPassword)
            throws PackageFileException {
        try {
            // Encryption comes before compression here, and readObjectFromFile reverses them: it
            // decompresses first, then decrypts.
            StorageData storageData = new StorageData(dataId, type);
            byte[] bytes;
            if (keyPassword != null) {
                // encrypt the object.
                SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
                SealedObject sealedObject = EncryptionHelper.encryptObject((Serializable) object, secretKey);
                bytes = ServerUtility.convertObjectToByte(sealedObject);
            } else {
                bytes = ServerUtility.convertObjectToByte(object);
            }

            // compress
            int size = bytes.length;
            int compressedSize = 0;
            // "Score Data" is stored uncompressed. compressedSize then stays 0, and that zero is
            // what tells the reader to skip decompression.
            if (!type.equals("Score Data")) {
                // compress the data.
                bytes = ServerUtility.compressData(bytes);
                compressedSize = bytes.length;
            }

            // set the data and save
            storageData.setByteData(bytes);
            // size is the length before compression. The reader passes it to uncompressData as the
            // expected output length.
            storageData.setSize(size);
            storageData.setCompressedSize(compressedSize);
            ServerUtility.saveObjectToFile(storageData, file, type + " is saved");
        } catch (Exception e) {
            // On any failure the target file is deleted, even if it held data from an earlier
            // successful write.
            file.delete();
            String msg = "writeObjectToFile(): " + "unable to write the file [" + dataId + ", " + file.getAbsolutePath()
                    + "]";
            Log.error(msg, e);
            throw new PackageFileException(msg, e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.server.model.cache.PackageFileAccessIF#writeStringToFile(java.io.File, java.lang.String)
     */
    @Override
    public void writeStringToFile(File file, String text) throws PackageFileException {
        try {
            // "rw" does not truncate by itself, so any existing content is cleared before the
            // text is written. writeBytes keeps only the low byte of each char.
            RandomAccessFile outFile = new RandomAccessFile(file, "rw");
            outFile.setLength(0);
            outFile.writeBytes(text);
            outFile.close();
        } catch (Exception e) {
            String msg = "writeObjectToFile(): unable to write the file [" + file.getAbsolutePath() + "]";
            Log.error(msg, e);
            throw new PackageFileException(msg, e);
        }
    }

    @Override
    public List<PackageAdminData> scanPackageAdminData(File root, Set<String> loadPADList, Set<String> loadedPAD,
            String syncDisabled) throws PackageFileException {
        // Expired names are file names from root/pkgexp and are later compared with .adm file
        // names, not with package ids.
        Set<String> pkgexpSet = getExpiredPackages(root);
        Log.info("scanPackageAdminData(): expired packages = {}", pkgexpSet);

        List<PackageAdminData> pkgAdminList = new ArrayList<>();
        // Each entry of root whose name contains "PKG" is treated as a package folder, and the
        // folder name is the package id.
        File[] dirList = root.listFiles((d, name) -> name.contains("PKG"));
        if (dirList != null) {
            long currTime = System.currentTimeMillis();
            for (File dir : dirList) {
                String pkgId = dir.getName();
                // An empty loadPADList means every package folder is scanned.
                if (loadPADList.isEmpty() || loadPADList.contains(pkgId)) {
                    File[] fileList = dir.listFiles((d1, name) -> name.endsWith(".adm"));
                    if (fileList != null && fileList.length > 0) {
                        // search for the latest version
                        ArrayList<File> list = new ArrayList<>(Arrays.asList(fileList));
                        // The sort is numeric on the version, so "PKG7_10.adm" comes after
                        // "PKG7_2.adm", and the last element is the newest PAD. A name without a
                        // numeric version makes the comparator throw.
                        list.sort((file1, file2) -> {
                            int i1 = getFileVersion(file1.getName());
                            int i2 = getFileVersion(file2.getName());
                            return (i1 - i2);
                        });
                        File file = list.get(list.size() - 1);

                        // Only the newest PAD of a package is considered. It is skipped if its
                        // exact file name is already in loadedPAD or listed as expired, even if an
                        // older version is not.
                        if (!loadedPAD.contains(file.getName()) && !pkgexpSet.contains(file.getName())) {
                            PackageAdminData pkgAdminData = (PackageAdminData) readObjectFromFile(file, null);
                            // decrypt the secret key.
                            if (pkgAdminData != null) {
                                // The key password is stored in the PAD in encrypted form and is
                                // decrypted with the two server keys before it is used to open
                                // package files.
                                String key1 = ServerProperties.getSecretKey1();
                                String key2 = ServerProperties.getSecretKey2();
                                pkgAdminData
                                        .setKeyPassword(EncryptionHelper.decrypt(key1, key2, pkgAdminData.getKeyPassword()));
                                // package files are read from the folder the PAD was found in
                                pkgAdminData.setFileLocation(dir);
                            }

                            // The date window is load date <= now < expiration date. A PAD outside
                            // it is dropped without a log entry; the helper below checks the
                            // window again and then checks the files.
                            if (pkgAdminData != null && pkgAdminData.getLoadDate() <= currTime
                                    && currTime < pkgAdminData.getExpirationDate()) {
                                // Check to see if the files exist before loading into the map
                                boolean isValid = isPackageAdminDataValid(pkgAdminData, currTime);

                                if (isValid) {
                                    pkgAdminList.add(pkgAdminData);
                                    Log.info("\t" + pkgAdminData.getPackageAdminFileName());
                                } else {
                                    Log.info("scanPackageAdminData(): bad package files {}", pkgAdminData.getPkgId());
                                }
                            }
                        }
                    }
                }
            }
        }
        return pkgAdminList;
    }

    @Override
    public Set<String> getExpiredPackages(File root) {
        // A missing or empty pkgexp folder gives an empty set, so nothing is treated as expired.
        File location = new File(root, "pkgexp");
        String[] list = location.list();
        Set<String> pkgexpSet = new HashSet<>();
        if (list != null && list.length > 0) {
            pkgexpSet.addAll(Arrays.asList(list));
        }
        return pkgexpSet;
    }

    @Override
    public Set<String> getSuspendedPackages(File root) {
        // If root/synsusp/all.txt exists, the set contains only "all". Otherwise each file name up
        // to its first "." is taken as a suspended package id, so "PKG1.txt" gives "PKG1". A name
        // without a dot is kept whole.
        File location = new File(root, "synsusp");
        File file = new File(location, "all.txt");

        Set<String> suspSet = new HashSet<>();
        if (file.exists()) {
            suspSet.add("all");
        } else {
            String[] list = location.list();
            if (list != null && list.length > 0) {
                for (String s : list) {
                    int index = s.indexOf(".");
                    String pkgId = index >= 0 ? s.substring(0, index) : s;
                    suspSet.add(pkgId);
                }
            }
        }
        return suspSet;
    }

    // private methods

    private boolean isPackageAdminDataValid(PackageAdminData pkgAdminData, long currTime) {
        // Returns false when the current time is outside the PAD's window, or when any file from
        // getAllFile is missing; the file loop stops at the first missing file.
        boolean isValid = true;
        if (pkgAdminData == null || currTime < pkgAdminData.getLoadDate()
                || currTime >= pkgAdminData.getExpirationDate()) {
            isValid = false;
            Log.info("scanPackageAdminData(): PAD load and expiration dates are not in the range. load = {}, expire = {}",
                    pkgAdminData.getLoadDateString(), pkgAdminData.getExpirationDateString());
        } else {
            // need to check to see if the files exist.
            for (File f : pkgAdminData.getAllFile()) {
                if (!f.exists()) {
                    isValid = false;
                    Log.info("scanPackageAdminData(): file dose not exist = {}, PAD = {}", f.getName(),
                            pkgAdminData.getPackageAdminFileName());
                    break;
                }
            }
        }
        return isValid;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> readContentFile(File file, SecretKey secretKey) throws PackageFileException {
        // A content file is a FileHashtable keyed by numeric index strings, plus a COMP_INDEX
        // entry holding the sealed map from component id to index, as written by writeContentFile.
        FileHashtable<String, Object> conFileHashtable = null;
        try {
            // A missing content file gives null rather than an exception.
            if (!file.exists()) {
                return null;
            }
            Log.info("Reading content file: {}", file.getAbsolutePath());

            Map<String, Object> componentTable = new HashMap<String, Object>();
            conFileHashtable = new FileHashtable<String, Object>(file);

            SealedObject data = (SealedObject) conFileHashtable.get("COMP_INDEX");
            Map<String, String> compIndexMap = null;
            if (data != null) {
                Map<String, String> map = (Map<String, String>) EncryptionHelper.decryptObject(data, secretKey);
                // The map is inverted to index -> component id so that each stored entry key can
                // be translated back. Two components with the same index would leave fewer
                // entries, which the logged sizes would show.
                compIndexMap = new HashMap<>();

                // reverse the key value
                for (String compId : map.keySet()) {
                    compIndexMap.put(map.get(compId), compId);
                }
                Log.info("Component/index map is not null. size = {}, reverse = {}. {}", map.size(),
                        compIndexMap.size(), file.getName());
            } else {
                Log.info("Component/index map is null. {}", file.getName());
            }

            // read contents
            Set<Map.Entry<String, Object>> set = conFileHashtable.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                String k = entry.getKey();
                if (k.equals("COMP_INDEX")) {
                    continue;
                }
                // Without COMP_INDEX, keys are kept as stored. With it, an index that is not in
                // the map turns into a null key in the result.
                if (compIndexMap != null) {
                    k = compIndexMap.get(k);
                }
                componentTable.put(k, entry.getValue());
            }

            Log.info("Complete reading content file: {}", file.getAbsolutePath());
            return componentTable;
        } catch (Exception e) {
            Log.error("Failed to read content file: {}", file.getAbsolutePath(), e);
            // The cause is logged above but not attached to the thrown exception.
            throw new PackageFileException("Failed to read content file");
        } finally {
            // The hashtable is closed in every case once it has been opened, including on the
            // early return path.
            if (conFileHashtable != null) {
                conFileHashtable.close();
            }
        }
    }

    @Override
    public void writeContentFile(File location, String pkgId, Map<String, Object> compMap, SecretKey secretKey)
            throws PackageFileException {
        // Each write goes to a new version, one above the highest existing .con file for this
        // package, so earlier content files are left unchanged.
        String fileName = findFileLatestVersion(location, pkgId, ".con", false);
        File contentFile = new File(location, fileName);

        Log.info("Writing package {} to file {}", pkgId, contentFile.getAbsolutePath());
        FileHashtable<String, Object> conFileHashtable = null;
        try {
            // write data
            conFileHashtable = new FileHashtable<String, Object>(contentFile);
            Map<String, String> compIndexMap = new HashMap<String, String>();
            for (String compId : compMap.keySet()) {
                // Indexes run 1..n in keySet iteration order. For three components, the entries
                // are stored under "1", "2" and "3", and only the sealed COMP_INDEX links them
                // back to component ids.
                String index = String.valueOf(compIndexMap.size() + 1);
                compIndexMap.put(compId, index);
                conFileHashtable.put(index, compMap.get(compId));
            }
            // encrypted the index before writing to a file.
            SealedObject encryptedData = EncryptionHelper.encryptObject((Serializable) compIndexMap, secretKey);
            conFileHashtable.put("COMP_INDEX", encryptedData);
            Log.info("Component/index map is created. {}", pkgId);
        } catch (Throwable e) {
            Log.error("Failed to write to content file", e);
            throw new PackageFileException("Failed to write to content file");
        } finally {
            if (conFileHashtable != null) {
                conFileHashtable.close();
            }
        }
    }

    /**
     * Extracts the version from a name such as "PKG7_10.adm": cutting at the last dot gives
     * "PKG7_10", and the text after the last underscore, "10", is parsed. A name with no dot, or a
     * non-numeric version, makes this throw.
     */
    private int getFileVersion(String key) {

        int i1 = key.lastIndexOf(".");
        String s = key.substring(0, i1);
        int i2 = s.lastIndexOf("_");
        s = s.substring(i2 + 1);
        return Integer.parseInt(s);
    }
}
