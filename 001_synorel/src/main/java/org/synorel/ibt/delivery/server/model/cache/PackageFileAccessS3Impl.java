/*
 * Stores and looks up package files in Amazon S3, where every File argument is read as a
 * bucket:key path, split by getLocationPath once backslashes become forward slashes. Versioned
 * objects are named name_N.ext, and getFileVersion reads N so callers can pick the highest version
 * for reading or N+1 for writing. Package objects are serialized into a StorageData wrapper,
 * sealed when a password is given and compressed for most types. scanPackageAdminData walks a root
 * folder for .adm records and keeps only the newest in-window ones whose listed files exist.
 * Content files are downloaded to a temporary file opened as a FileHashtable, whose numeric keys
 * map back to component ids through the encrypted COMP_INDEX entry that writeContentFile stores.
 */
package org.synorel.ibt.delivery.server.model.cache;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.apache.commons.io.IOUtils;
import org.synorel.ibt.cacheserver.common.CacheCompression;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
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
 * Holds no instance fields; every method resolves its bucket and key from the given File and works
 * against a client from getS3Client.
 */
public class PackageFileAccessS3Impl implements PackageFileAccessIF {
  // Get an instance of logger
  private static final Logger Log = LoggerFactory.getLogger(PackageFileAccessS3Impl.class);
  private static final long serialVersionUID = -4238030469776212093L;

  @Override
  public String findFileLatestVersion(File location, String namePrefix, String ext,
      boolean isRead) {
    // For a location of mydata:pkg/P1 and namePrefix P1, the listing prefix becomes pkg/P1/P1, so
    // keys such as pkg/P1/P1_3.con match.
    String[] s = getLocationPath(location);
    String bucketName = s[0];
    String prefix = s[1] + "/" + namePrefix;
    
    ObjectListing listing = getS3Client().listObjects(bucketName, prefix);
    List<S3ObjectSummary> summaries = listing.getObjectSummaries();
    List<String> matchedKeyList = new ArrayList<>();
    for (S3ObjectSummary summary : summaries) {
      // Only keys ending in ext are candidates, and each must carry a numeric suffix before its
      // last dot, or getFileVersion throws during the sort.
      if (summary.getKey().endsWith(ext)) {
        matchedKeyList.add(summary.getKey());
      }
    }
    if (matchedKeyList.size() > 0) {
      // sort keys by file version
      matchedKeyList.sort((String key1, String key2) -> {
        // Versions are compared as numbers rather than text, so P1_10 sorts after P1_9.
        long i1 = getFileVersion(key1);
        long i2 = getFileVersion(key2);
        return (i1 - i2 < 0) ? -1 : ((i1 - i2 == 0) ? 0 : 1);
      });

      // After the ascending sort the last key holds the highest version.
      String key = matchedKeyList.get(matchedKeyList.size() - 1);
      if (!isRead) {
        long i = getFileVersion(key);
        // For writing, the version is bumped in place: pkg/P1/P1_3.con becomes pkg/P1/P1_4.con,
        // keeping the text up to the last underscore and from the last dot.
        key = key.substring(0, key.lastIndexOf("_") + 1) + (i + 1) + key.substring(key.lastIndexOf("."));
      }
      // extract file name without path.
      String fileName = key.substring(key.lastIndexOf("/") + 1);
      Log.info("findFileLatestVersion(): fileName = {}", fileName);
      return fileName;
    } else if (!isRead) {
      // With no match, a write starts at version 1: prefix pkg/P1/P1 and ext .con give P1_1.con
      // once the folders are stripped.
      String fileName = prefix + "_" + 1 + ext;
      return fileName.substring(fileName.lastIndexOf("/") + 1);
    }
    // A read with no matching key yields null, which callers must handle.
    return null;
  }

  @Override
  public String findFileLatestTimestamp(File location, String namePrefix, String ext) {
    String[] s = getLocationPath(location);
    Log.info("Array s={}", Arrays.toString(s));
    
    String bucketName = s[0];
    String prefix = s[1] + "/" + namePrefix;
    
    Log.info("Prefix={}", prefix);
    ObjectListing listing = getS3Client().listObjects(bucketName, prefix);
    List<S3ObjectSummary> summaries = listing.getObjectSummaries();
    
    // Keeps the object with the greatest last-modified time; no extension filter applies, and on
    // equal times the first one listed stays because the comparison is strict.
    S3ObjectSummary lastModified = null;
    for (S3ObjectSummary summary : summaries) {
      if (lastModified == null 
          || summary.getLastModified().getTime() > lastModified.getLastModified().getTime()) {
        lastModified = summary;
      }
    }
    if (lastModified == null) { // if no match then return null
      return null;
    }
    // Only the file name after the last slash is returned, not the full key.
    String key = lastModified.getKey();
    return key.substring(key.lastIndexOf("/") + 1);
  }

  @Override
  public boolean exists(File file) {
    String[] s = getLocationPath(file);
    String bucketName = s[0];
    String key = s[1];
    // Checks one exact key, so a folder path with objects beneath it gives false here but true
    // from existsPrefix.
    return getS3Client().doesObjectExist(bucketName, key);
  }

  @Override
  public boolean existsPrefix(File file) {
    String[] s = getLocationPath(file);
    String bucketName = s[0];
    String prefix = s[1];
    ObjectListing listing = getS3Client().listObjects(bucketName, prefix);
    // Matches by plain text prefix, so pkg/P1 also matches keys under pkg/P10.
    return !listing.getObjectSummaries().isEmpty();
  }

  @Override
  public long getFileSize(File file) {
    String[] s = getLocationPath(file);
    String bucketName = s[0];
    String key = s[1];
    // Reads the object's metadata only, without downloading its content.
    return getS3Client().getObjectMetadata(bucketName, key).getContentLength();
  }

  @Override
  public long lastModified(File file) {
    String[] s = getLocationPath(file);
    String bucketName = s[0];
    String key = s[1];
    return getS3Client().getObjectMetadata(bucketName, key).getLastModified().getTime();
  }

  @Override
  public Object readObjectFromFile(File file, String keyPassword) throws PackageFileException {
    String[] s = getLocationPath(file);
    String bucketName = s[0];
    String key = s[1];
    Object object = ServerUtility.readS3ObjectPackage(bucketName, key, getS3Client(), true);
    // A null result is logged and passed back as null rather than thrown.
    if (object == null) {
      Log.error("readObjectFromFile(): error reading package file from s3. Key = {}", 
        file.getPath());
      return null;
    }
    // With a password the stored value must be a SealedObject, opened with a key derived from that
    // password; any failure, a failed cast included, becomes a PackageFileException. With no
    // password the object is returned as read.
    if (keyPassword != null) {
      try {
        SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
        object = EncryptionHelper.decryptObject((SealedObject)object, secretKey);
      } catch (Exception e) {
        Log.error("readObjectFromFile(): error reading package file from s3. Key = {}", 
          file.getPath(), e);
        throw new PackageFileException(e);
      }
    }
    return object;
  }

  @Override
  public void writeObjectToFile(File file, String dataId, String type, Object object,
      String keyPassword) throws PackageFileException {
    // The object must be Serializable, or this cast throws before anything is written.
    byte[] bytes = buildByteArray(dataId, type, (Serializable) object, keyPassword);
    // buildByteArray reports every failure as null, so a null here means no bytes reached S3.
    if (bytes == null) {
      Log.error("writeObjectToFile(): unable to build data, nothing written. File = {}",
          file.getPath());
      throw new PackageFileException("writeObjectToFile(): unable to build data for " + file.getPath());
    }
    String[] s = getLocationPath(file);
    String bucketName = s[0];
    String key = s[1];
    ServerUtility.writeS3Object(bucketName, key, bytes, getS3Client());
  }

  @Override
  public void writeStringToFile(File file, String text) {
    String[] s = getLocationPath(file);
    String bucketName = s[0];
    String key = s[1];
    // getBytes uses the platform default charset, so the stored bytes depend on the JVM's
    // encoding; this upload goes through the server-side-encryption variant.
    ServerUtility.writeS3ObjectWithServerSideEncryption(bucketName, key, text.getBytes(), getS3Client());
  }

  @Override
  public List<PackageAdminData> scanPackageAdminData(File root, Set<String> loadPADList,  
      Set<String> loadedPAD, String syncDisabled) {
    AmazonS3 s3Client = getS3Client();
    String[] path = getLocationPath(root);
    String bucketName = path[0];
    Log.info("scanPackageAdminData(): bucketName = {}, path = {}", bucketName, path[1]);
    
    // Expired names are gathered first so each package's newest PAD file name can be checked
    // against them below.
    Set<String> pkgexpSet = getExpiredPackages(root);
    Log.info("scanPackageAdminData(): expired packages = {}", pkgexpSet);
    

    // set up summaries to hold PAD objects from s3 bucket
    List<S3ObjectSummary> summaries = new ArrayList<>();
    // The first page starts the list, and the loop below follows isTruncated so packages beyond
    // the first page of results are also seen.
    ObjectListing objects = s3Client.listObjects(bucketName, path[1]);
    summaries.addAll(objects.getObjectSummaries());
    
    int batchCount = 1;
    Log.info("scanPackageAdminData(): summaries {} size = {}", batchCount++, summaries.size());

    while (objects.isTruncated()) {
      objects = s3Client.listNextBatchOfObjects(objects);
      summaries.addAll(objects.getObjectSummaries());
      Log.info("scanPackageAdminData(): summaries {} size = {}", batchCount++, summaries.size());
    }
    Log.info("scanPackageAdminData(): completed summaries size = {}", summaries.size());

    List<String> admList = new ArrayList<>();
    for (S3ObjectSummary summary : summaries) {
      String key = summary.getKey();
      Log.debug("scanPackageAdminData(): detected key = {}, length = {}", key, key.length());
      // Only .adm keys are package admin records; every other object under the root is ignored.
      if (key.endsWith(".adm")) {
        admList.add(summary.getKey());
      }
    }
    Log.info("scanPackageAdminData(): PAD size = {}", admList.size());

    if (admList.size() > 0) {
      // group PAD keys by package id
      Map<String, List<String>> map = new HashMap<>();
      for (String key : admList) {
        // The package id is the folder holding the PAD: root/P1/P1_2.adm gives root/P1, then P1. A
        // key with no slash would make this substring throw.
        String s = key.substring(0, key.lastIndexOf("/"));
        String pkgId = s.substring(s.lastIndexOf("/") + 1);
        
        // A package is skipped when its id starts with syncDisabled, which covers equality, or
        // when loadPADList is non-empty and does not name it; an empty loadPADList lets every
        // package through.
        if ((syncDisabled != null && (pkgId.equals(syncDisabled) || pkgId.startsWith(syncDisabled)))
            || (!loadPADList.isEmpty() && !loadPADList.contains(pkgId))) {
          Log.info("scanPackageAdminData(): skip package [{}] for synchronization", pkgId);
          continue;
        }
        // Collects every PAD version of one package under its id.
        List<String> list = map.computeIfAbsent(pkgId, k -> new ArrayList<>());
        list.add(key);
      }
      
      // Taken once, so every package is judged against the same instant in both date checks.
      long currTime = System.currentTimeMillis();
      List<PackageAdminData> pkgAdminList = new ArrayList<>();
      Log.info("scanPackageAdminData(): valid PAD list from s3:");
      // HashMap iteration has no fixed order, so the order of the returned list can differ between
      // runs.
      for (String pkgId : map.keySet()) {
        List<String> list = map.get(pkgId);
        Log.info("\tpkgId = {}, value = {}", pkgId, list);
        String key;
        if (list.size() == 1) {
          key = list.get(0);
        } else {
          // use the PAD with the highest version
          list.sort((String key1, String key2) -> {
            long i1 = getFileVersion(key1);
            long i2 = getFileVersion(key2);
            return (i1 - i2 < 0) ? -1 : ((i1 - i2 == 0) ? 0 : 1);
          });

          // The highest version wins: P1_2.adm and P1_10.adm give P1_10.adm.
          key = list.get(list.size() - 1);
        }
        String padFileName = key.substring(key.lastIndexOf("/") + 1);
        // Both checks compare the bare file name, so a newer version of an already loaded package
        // is not skipped by the older loaded name.
        if (loadedPAD.contains(padFileName) || pkgexpSet.contains(padFileName)) {
          Log.info("\t*** package is already loaded or expired, PAD = {}", padFileName);
          continue;
        }
        
        PackageAdminData pkgAdminData = (PackageAdminData)
            ServerUtility.readS3ObjectPackage(bucketName, key, s3Client, false);

        // A null read is only logged and the package skipped.
        if (pkgAdminData == null) {
          Log.info("\t*** PAD is null {}", key);
          continue;
        }
        // The key password is stored encrypted in the PAD and is replaced in place with its
        // decrypted form using the two server secret keys, so later users of this object see the
        // plain value.
        String key1 = ServerProperties.getSecretKey1();
        String key2 = ServerProperties.getSecretKey2();
        pkgAdminData.setKeyPassword(EncryptionHelper.decrypt(key1, key2,
            pkgAdminData.getKeyPassword()));

        // Loading is allowed in the half-open window from the load date up to, but not including,
        // the expiration date.
        if (pkgAdminData.getLoadDate() > currTime 
            || currTime >= pkgAdminData.getExpirationDate()) {
          Log.info("\t*** package is outside of loading range. pkdId = {}, load = {}, exp = {}",
              pkgAdminData.getPkgId(), pkgAdminData.getLoadDateString(), 
              pkgAdminData.getExpirationDateString());
          continue;
        }

        getFileVersion(padFileName);
        // The package folder is the root plus the PAD's own package id, not the folder name the
        // key was found in.
        pkgAdminData.setFileLocation(new File(root, pkgAdminData.getPkgId()));
        // Only packages whose listed files all exist in S3 are returned, at one existence request
        // per file.
        boolean isValid = isPackageAdminDataValid(pkgAdminData, currTime);
        if (isValid) {
          pkgAdminList.add(pkgAdminData);
          Log.info("\t" + pkgAdminData.getPackageAdminFileName());
        } else {
          Log.info("\t*** Bad package files {}", pkgAdminData.getPkgId());
        }
      }
      return pkgAdminList;
    } else {
      // When no .adm key is found, an empty list is returned, never null.
      return new ArrayList<>();
    }
  }
  
  @Override
  public Set<String> getExpiredPackages(File root) {
    AmazonS3 s3Client = getS3Client();
    String[] path = getLocationPath(root);
    String bucketName = path[0];
    
    // get expired package data
    ObjectListing expListing = s3Client.listObjects(bucketName, path[1] + "/pkgexp");
    List<S3ObjectSummary> expSummaries = expListing.getObjectSummaries();
    Set<String> pkgexpSet = new HashSet<>();
    for (S3ObjectSummary summary : expSummaries) {
      String key = summary.getKey();
      // Markers are kept by file name only, matching the PAD file names compared in
      // scanPackageAdminData; a folder marker ending in a slash adds an empty name.
      String padName = key.substring(key.lastIndexOf("/") + 1);
      pkgexpSet.add(padName);
    }
    return pkgexpSet;
  }
  
  @Override
  public Set<String> getSuspendedPackages(File root) {
    AmazonS3 s3Client = getS3Client();
    String[] path = getLocationPath(root);
    String bucketName = path[0];

    Set<String> suspSet = new HashSet<>();
    // An all.txt marker suspends everything: the result is then the single entry all, and
    // per-package markers are not read.
    if (s3Client.doesObjectExist(bucketName, path[1] + "/synsusp/all.txt")) {
      suspSet.add("all");
    } else {
      ObjectListing suspListing = s3Client.listObjects(bucketName, path[1] + "/synsusp");
      List<S3ObjectSummary> suspSummaries = suspListing.getObjectSummaries();
      for (S3ObjectSummary summary : suspSummaries) {
        String key = summary.getKey();
        String pkgId = key.substring(key.lastIndexOf("/") + 1);
        // The name is cut at its first ".", so "P1.txt" gives "P1". A name without a dot is kept
        // whole, and the folder marker, which has no name, is skipped.
        if (pkgId.isEmpty()) {
          continue;
        }
        int dot = pkgId.indexOf(".");
        if (dot >= 0) {
          pkgId = pkgId.substring(0, dot);
        }
        suspSet.add(pkgId);
      }
    }
    return suspSet;
  }
  
  /**
   * Repeats the date window check the caller already made, then requires every file the PAD lists
   * to exist.
   */
  private boolean isPackageAdminDataValid(PackageAdminData pkgAdminData, long currTime) {
    boolean valid = true;
    if (pkgAdminData == null || currTime < pkgAdminData.getLoadDate()
        || currTime >= pkgAdminData.getExpirationDate()) {
      valid = false;
      Log.info(
          "scanPackageAdminData(): PAD load and expiration dates are not in the range. load = {}, expire = {}",
          pkgAdminData.getLoadDateString(), pkgAdminData.getExpirationDateString());
      return valid;
    }

    // every package file must exist
    for (File f : pkgAdminData.getAllFile()) {
      // Stops at the first missing file, so one absent file rejects the whole package.
      if (!exists(f)) {
        valid = false;
        Log.info("scanPackageAdminData(): file dose not exist = {}, PAD = {}", f.getName(),
            pkgAdminData.getPackageAdminFileName());
        break;
      }
    }
    return valid;
  }
  
  /**
   * Entry keys are kept as stored with no COMP_INDEX lookup, and each sealed value is decrypted
   * with a key derived from passcode and then gunzipped.
   */
  @SuppressWarnings("unchecked")
  public Map<String, Object> readContentFileDecrypted(File file, String passcode) 
      throws PackageFileException {
    FileHashtable<String, Object> conFileHashtable = null;
    FileOutputStream fileOut = null;
    File tempFile = null;
    try {
      final String[] s = getLocationPath(file);
      final String bucketName = s[0];
      final String key = s[1];
      Log.info("Start reading file: {}", key);

      GetObjectRequest request = new GetObjectRequest(bucketName, key);
      // A null object returns null; the finally block then runs with nothing to clean up.
      S3Object s3Object = getS3Client().getObject(request);
      if (s3Object == null) {
        return null;
      }
      InputStream inputStream = s3Object.getObjectContent();
      // The whole object is buffered in memory before it is written to disk.
      byte[] bytes = IOUtils.toByteArray(inputStream);

      String fileName = key.replace("/", "_");
      // Slashes were replaced so the key can serve as the temp-file name prefix, which
      // File.createTempFile requires to be at least three characters.
      tempFile = File.createTempFile(fileName, "");
      Log.info("Temporary file is created {}", tempFile.getAbsolutePath());
      fileOut = new FileOutputStream(tempFile);
      fileOut.write(bytes);
      fileOut.flush();
      // Closed before the FileHashtable opens the same file, so every byte is on disk; the close
      // in finally then only repeats it.
      fileOut.close();

      Map<String, Object> componentTable = new HashMap<String, Object>();
      conFileHashtable = new FileHashtable<String, Object>(tempFile);

      Set<Map.Entry<String, Object>> set =  conFileHashtable.entrySet();
      for (Map.Entry<String, Object> entry : set) {
        Object value = entry.getValue();
        if (value instanceof SealedObject) {
          // A new key is derived for every sealed entry from the same passcode.
          SecretKey sk = generateEncryptionKey(passcode);

          Object compressedBytes = EncryptionHelper.decryptObject((SealedObject)value, sk);
          // The decrypted value must be a GZIP-compressed byte array; any other type fails the
          // cast and with it the whole read.
          byte[] decompItem = CacheCompression.decompressGZ((byte[]) compressedBytes);
          componentTable.put(entry.getKey(), decompItem);
          Log.info("SealObject value: {}:{}", bucketName, key);
        } else {
          componentTable.put(entry.getKey(), value);
          Log.info("Non SealObject value: {}:{}", bucketName, key);
        }
      }

      Log.info("Complete loading file: {}:{}", bucketName, key);
      return componentTable;
    } catch (Exception e) {
      Log.error("readContentFile()", e);
      throw new PackageFileException("readContentFile(): Failed to load to content file");
    } finally {
      if (conFileHashtable != null ) {
        conFileHashtable.close();
      }
      if (fileOut != null) {
        try { 
          fileOut.close();
        } catch (Exception e) { 
          Log.error("readContentFile(): unable to close file", e);
        }
      }
      // The temp file is removed on every path; if the delete fails it is queued for removal when
      // the JVM exits.
      if (tempFile != null) {
        if (tempFile.delete()) {
          Log.info("Temporary file is deleted {}", tempFile.getAbsolutePath());
        } else {
          tempFile.deleteOnExit();
          Log.info("Temporary file will be deleted on exit {}", tempFile.getAbsolutePath());
        }
      }
    }
  }

  /**
   * Values are returned as stored, still sealed if they were written sealed; only the COMP_INDEX
   * entry is decrypted, with the given secretKey.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Object> readContentFile(File file, SecretKey secretKey) 
      throws PackageFileException {
    FileHashtable<String, Object> conFileHashtable = null;
    FileOutputStream fileOut = null;
    File tempFile = null;
    try {
      final String[] s = getLocationPath(file);
      final String bucketName = s[0];
      final String key = s[1];
      Log.info("Start reading file: {}", key);

      GetObjectRequest request = new GetObjectRequest(bucketName, key);
      S3Object s3Object = getS3Client().getObject(request);
      if (s3Object == null) {
        return null;
      }
      InputStream inputStream = s3Object.getObjectContent();
      byte[] bytes = IOUtils.toByteArray(inputStream);

      String fileName = key.replace("/", "_");
      tempFile = File.createTempFile(fileName, "");
      Log.info("Temporary file is created {}", tempFile.getAbsolutePath());
      fileOut = new FileOutputStream(tempFile);
      fileOut.write(bytes);
      fileOut.flush();
      fileOut.close();

      Map<String, Object> componentTable = new HashMap<String, Object>();
      conFileHashtable = new FileHashtable<String, Object>(tempFile);

      // try to get index/componentId map and reverse the key and value
      SealedObject data = (SealedObject) conFileHashtable.get("COMP_INDEX");
      // Stays null when the file has no COMP_INDEX entry, and stored keys are then used unchanged.
      Map<String, String> compIndexMap = null;
      if (data != null) {
        Map<String, String> map = (Map<String, String>) 
            EncryptionHelper.decryptObject(data, secretKey);
        compIndexMap = new HashMap<String, String>();
        // Reverses compId-to-index into index-to-compId: {C7=1, C9=2} becomes {1=C7, 2=C9}.
        for (String compId : map.keySet()) {
          compIndexMap.put(map.get(compId), compId);
        }
        Log.info("Component/index map is not null. size = {}, reverse = {}. {}", map.size(),
            compIndexMap.size(), key);
      } else {
        Log.info("Component/index map is null. {}", key);
      }

      Set<Map.Entry<String, Object>> set =  conFileHashtable.entrySet();
      String k;
      for (Map.Entry<String, Object> entry : set) {
        k = entry.getKey();
        // The index entry itself is metadata and is left out of the result.
        if (k.equals("COMP_INDEX")) {
          continue;
        }
        if (compIndexMap != null) {
          // An index with no mapping becomes a null key in the HashMap.
          k = compIndexMap.get(k);
        }
        componentTable.put(k, entry.getValue());
      }

      Log.info("Complete loading file: {}:{}", bucketName, key);
      return componentTable;
    } catch (Exception e) {
      Log.error("readContentFile()", e);
      throw new PackageFileException("readContentFile(): Failed to load to content file");
    } finally {
      if (conFileHashtable != null ) {
        conFileHashtable.close();
      }
      if (fileOut != null) {
        try { 
          fileOut.close();
        } catch (Exception e) { 
          Log.error("readContentFile(): unable to close file", e);
        }
      }
      if (tempFile != null) {
        if (tempFile.delete()) {
          Log.info("Temporary file is deleted {}", tempFile.getAbsolutePath());
        } else {
          tempFile.deleteOnExit();
          Log.info("Temporary file will be deleted on exit {}", tempFile.getAbsolutePath());
        }
      }
    }
  }

  /**
   * Writes the next version of the package's .con file: each component gets an index from 1
   * upward, its value is stored under that index, and the encrypted compId-to-index map goes under
   * COMP_INDEX for readContentFile to reverse.
   */
  @Override
  public void writeContentFile(File location, String pkgId, Map<String, Object> compMap, 
      SecretKey secretKey) throws PackageFileException {
    FileHashtable<String, Object> conFileHashtable = null;
    File tempFile = null;
    try {
      // isRead false asks for the next free version, for example P1_4.con when P1_3.con is the
      // newest, or P1_1.con when none exists.
      String fileName = findFileLatestVersion(location, pkgId, ".con", false);
      Log.info("Saving content to file {}", fileName);
      tempFile = File.createTempFile(fileName, "");
      Log.info("Temporary file is created {}", tempFile.getAbsolutePath());

      conFileHashtable = new FileHashtable<String, Object>(tempFile);
      Map<String, String> compIndexMap = new HashMap<String, String>();
      String index;
      for (String compId : compMap.keySet()) {
        // Write component ids with a numeric index
        index = String.valueOf(compIndexMap.size() + 1);
        // Indexes follow compMap's iteration order: components A and B get 1 and 2, stored under 1
        // and 2 with COMP_INDEX {A=1, B=2}.
        compIndexMap.put(compId, index);
        conFileHashtable.put(index, compMap.get(compId));
      }
      SealedObject encryptedData = EncryptionHelper.encryptObject((Serializable) 
          compIndexMap, secretKey);
      conFileHashtable.put("COMP_INDEX", encryptedData);
      // Closed before the upload so the table's data is on disk when putObject reads tempFile.
      conFileHashtable.close();

      String[] s = getLocationPath(location);
      String bucketName = s[0];
      // The key is the location folder plus the chosen versioned name.
      String key = s[1] + "/" + fileName;
      getS3Client().putObject(bucketName, key, tempFile);
      Log.info("Component/index map is created. {}", key);
      Log.info("Complete saving content to file {}:{}", bucketName, key);
    } catch (Throwable e) {
      Log.error("writeContentFile(): Failed to write to content file", e);
      throw new PackageFileException("writeContentFile(): Failed to write to content file");
    } finally {
      if (conFileHashtable != null) {
        conFileHashtable.close();
      }
      if (tempFile != null) {
        if (tempFile.delete()) {
          Log.info("Temporary file is deleted {}", tempFile.getAbsolutePath());
        } else {
          tempFile.deleteOnExit();
          Log.info("Temporary file will be deleted on exit {}", tempFile.getAbsolutePath());
        }
      }
    }
  }

  /**
   * Builds a new client on every call through the SDK's default credential and configuration
   * lookup; no client is cached.
   */
  private AmazonS3 getS3Client() {
    return new AmazonS3Client();
  }

  /**
   * @param dataId - Package ID
   * @param type - type of the data
   * @param data - the data to store
   * @param keyPassword - key password
   * @return - a byte[] with a ByteArrayOutputStream
   * @see StorageData
   */

  public byte[] buildByteArray(String dataId, String type, Serializable data, String keyPassword) {
    // The data is serialized, sealed first when a password is given, compressed unless the type is
    // Score Data, then wrapped in StorageData and serialized again.
    try {
      StorageData storageData = new StorageData(dataId, type);

      byte[] bytes;
      if (keyPassword != null) {
        SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
        SealedObject sealedObject = EncryptionHelper.encryptObject(data, secretKey);
        bytes = ServerUtility.convertObjectToByte(sealedObject);
      } else {
        bytes = ServerUtility.convertObjectToByte(data);
      }

      // size records the length before compression; compressedSize stays 0 for Score Data, marking
      // bytes that were not compressed.
      int size = bytes.length;
      int compressedSize = 0;
      // A null type makes this comparison throw, and the method then returns null.
      if (!type.equals("Score Data")) {
        bytes = ServerUtility.compressData(bytes);
        compressedSize = bytes.length;
      }
      storageData.setByteData(bytes);
      storageData.setSize(size);
      storageData.setCompressedSize(compressedSize);
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
      objOut.writeObject(storageData);
      return byteOut.toByteArray();
    } catch (Exception e) {
      // Any failure is logged and reported as null, which writeObjectToFile turns into a
      // PackageFileException.
      Log.error("buildByteArray()", e);
    }
    return null;
  }
  
  /**
   * Parses the number between the last underscore and the last dot: pkg/P1/P1_12.adm gives 12. A
   * key without that numeric part throws.
   */
  private int getFileVersion(String key) {
    int i1 = key.lastIndexOf(".");
    String s = key.substring(0, i1);
    int i2 = s.lastIndexOf("_");
    s = s.substring(i2 + 1);
    return Integer.parseInt(s);
  }

  /**
   * Splits at the first colon: mydata:pkg/P1/P1_3.adm gives bucket mydata and key pkg/P1/P1_3.adm.
   * A path with no colon makes the substring throw.
   */
  private String[] getLocationPath(File location) {
    String[] s = new String[2];
    String path = location.getPath();
    path = replaceBackwardSlash(path);
    int index = path.indexOf(":");
    s[0] = path.substring(0, index);
    s[1] = path.substring(index + 1);
    return s;
  }

  /**
   * Replaces one backslash per recursive call until none remain, so a\b\c becomes a/b/c after two
   * replacing calls.
   */
  private String replaceBackwardSlash(String s) {
    int index = s.indexOf("\\");
    if (index == -1) {
      return s;
    }
    s = s.substring(0, index) + "/" + s.substring(index + 1);
    return replaceBackwardSlash(s);
  }

  /**
   * Wraps any key-derivation failure in a CacheServiceException that carries the original cause.
   */
  public SecretKey generateEncryptionKey(String keyPassword) throws CacheServiceException {
    try {
      return EncryptionHelper.generateSecretKey(keyPassword);
    } catch (Exception e) {
      throw new CacheServiceException("Failed to obtain encrypt key:" + e, e);
    }
  }

}
