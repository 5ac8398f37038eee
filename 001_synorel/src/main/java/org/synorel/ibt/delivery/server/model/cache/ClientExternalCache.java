/*
 * Keeps, per program code, client external data read from files under the configured client
 * external data directory, and saves each load as a .cxd file under the package file location.
 * checkForReload is the entry point: it groups the source files by subdirectory, restores a
 * missing in-memory entry from the .cxd file named on the ProgramData, compares the newest file
 * modification time with the time recorded at the last load, and calls loadClientExternalData when
 * they differ or nothing is loaded. A load parses every file, records times and the file list in a
 * LoadParam, writes the .cxd file and stores its name on the ProgramData.
 * synchronizeClientExternalFile loads an already built .cxd file by name without reading the
 * source files.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientExternalCache implements Serializable
{
    private final static Logger Log = LoggerFactory.getLogger(ClientExternalCache.class);
    private static final long serialVersionUID = -6093374539476418478L;

    /**
     * Keyed by the program code exactly as passed in, while the source directory uses the
     * lower-cased code, so a key and its directory name can differ in case.
     */
    private Map<String, ClientExternalData> clientExternalDataMap = new HashMap<String, ClientExternalData>();
    /**
     * Lazily created instance returned by getInstance; because the constructor is private, every
     * caller shares this one map.
     */
    private static ClientExternalCache clientExternalCache;
    /**
     * Set true by the first successful load or synchronize for any program and never reset in this
     * class, so it says nothing about a particular program.
     */
    private boolean isLoaded;

    /**
     * The default constructor is made private, This class is singleton.
     */
    private ClientExternalCache()
    {
        // do nothing. The constructor is private in order to not allow instantiation
    }

    /**
     * Singleton implementation
     * 
     * @return ClientExternalCache instance
     */
    public static ClientExternalCache getInstance()
    {
        if (clientExternalCache == null)
        {
            clientExternalCache = new ClientExternalCache();
        }
        return clientExternalCache;
    }

    /**
     * Returns the client external data for the specified program code.
     * 
     * @param programCode
     * @return
     */
    public ClientExternalData getClientExternalData(String programCode)
    {
        // Null when the program has never been loaded or restored.
        return clientExternalDataMap.get(programCode);
    }

    /**
     * @return true if client external cache data has loaded by server
     */
    public boolean isLoaded()
    {
        return isLoaded;
    }

    /**
     * Set ClientExternalData object in to the ClientExternalCache.
     * 
     * @param data
     */
    public void setClientExternalData(ClientExternalData data)
    {
        // Replaces any entry for the same program code and leaves isLoaded unchanged.
        clientExternalDataMap.put(data.getProgramCode(), data);
    }

    /**
     * Returns ClientExternalData LoadParam object for the specified program code
     * 
     * @param programCode
     * @return
     */
    public LoadParam getClientExternalParam(String programCode)
    {
        LoadParam loadParam = null;
        ClientExternalData data = clientExternalDataMap.get(programCode);
        // A program with no entry yields null rather than an exception.
        if (data != null)
        {
            loadParam = data.getLoadParam();
        }
        return loadParam;
    }

    /**
     * Returns all program list that have client external data load to server
     * 
     * @return List of all client external data
     */
    public List<String> getAllClientExternalDataPgmCodes()
    {
        List<String> clientExternalDataProgramList = new ArrayList<String>();
        // A new list is returned, so changing it does not affect the cache; it is empty when
        // nothing is cached, and its order follows the HashMap.
        if (clientExternalDataMap.size() > 0)
        {
            clientExternalDataProgramList.addAll(clientExternalDataMap.keySet());
        }
        return clientExternalDataProgramList;
    }

    /**
     * Checks whether the cached client external data of the program is valid against the data files, and reloads it if not.
     * 
     * @param programData
     * @return true if the data was reloaded
     */
    public synchronized boolean checkForReload(ProgramData programData)
    {
        String programCode = programData.getProgramCode();
        // Listed before the cache-option check, so the directory is read on every call, even on
        // servers that then return false.
        Map<String, List<S3File>> files = getClientExternalFileName(programCode);
        Log.info("Client External Data [{}]: checking client external data ... files = {}", programCode, files);

        // Only MASTER and LOCAL cache server load the client external data.
        if (!ServerProperties.getCacheOption().equals("MASTER") && !ServerProperties.getCacheOption().equals("LOCAL"))
        {
            // Other cache options return false without reading or changing the cached data.
            return false;
        }

        // With no qualifying subdirectory there is nothing to compare against, so no reload
        // happens even when old data is cached.
        if (files.isEmpty())
        {
            return false;
        }

        // first check the program data
        if (clientExternalDataMap.get(programCode) == null && programData.getClientExtDataFileName() != null)
        {
            // Restores the entry from the .cxd file recorded on the program, so after a restart
            // the timestamp comparison below can skip a full rebuild when the source files are
            // unchanged; a read failure aborts the check with PackageCacheException.
            try
            {
                ClientExternalData data = readClientExternalFile(programData.getProgramCode(), programData.getClientExtDataFileName());
                if (data != null)
                {
                    clientExternalDataMap.put(programCode, data);
                }
            }
            catch (Exception e)
            {
                Log.error("checkForReload(): unable to read client external data file", e);
                throw new PackageCacheException("checkForReload()", e);
            }
        }

        // prepare for reload the client external data if required
        boolean reload = false;
        if (clientExternalDataMap.get(programCode) == null)
        {
            Log.info("Client External Data [{}]: data has never been loaded; triggering reload.", programCode);
            reload = true;
        }
        else
        {
            LoadParam param = clientExternalDataMap.get(programCode).getLoadParam();
            // The newest modification time over every listed file, unsupported file types
            // included, is compared with the time stored at the last load. Example: files modified
            // at 1000 and 2000 give last = 2000; a stored 2000 means no reload, while touching a
            // file to 2500 triggers one. The test is inequality, so a drop to 1000, as when the
            // newest file is removed, also reloads.
            long last = 0;
            for (List<S3File> fileList : files.values())
            {
                for (S3File file : fileList)
                {
                    if (file.lastModified() > last)
                    {
                        last = file.lastModified();
                    }
                }
            }

            Log.info("Client External Data [{}]: Loaded = {}; modified = {}", programCode, new Timestamp(param.getLastModifyTime()),
                    new Timestamp(last));

            if (last != param.getLastModifyTime())
            {
                Log.info("Client External Data [{}]: the file has changed; triggering reload.", programCode);
                reload = true;
            }
        }

        // reload
        if (reload)
        {
            try
            {
                // After a failed load the old data stays in place.
                loadClientExternalData(programData, files);
            }
            catch (Exception e)
            {
                // Any load failure reaches the caller as PackageCacheException, never as a false
                // return.
                throw new PackageCacheException("checkForReload()", e);
            }
        }
        else
        {
            Log.info("Client External Data [{}] is not required to reload.", programCode);
        }

        // True means a load was attempted and completed.
        return reload;
    }

    /**
     * Loads the client external data files into ClientExternalCache
     * 
     * @param programData
     * @param files
     */
    private synchronized void loadClientExternalData(ProgramData programData, Map<String, List<S3File>> files)
    {
        String programCode = programData.getProgramCode();

        Log.info("Client External Data [{}]: reloading data ......", programCode);
        try
        {
            // Each load starts from an empty ClientExternalData, so keys removed from the files do
            // not survive from the previous load.
            ClientExternalData cxData = new ClientExternalData(programCode);
            long lastModifyTime = 0L;

            // The limit is checked per file; oversized files are still loaded and only reported.
            long maxSize = ServerProperties.getPEPTokenMaxSize();
            for (String code : files.keySet())
            {
                // Recreated for each subdirectory code, so each code sends at most one alert,
                // listing only its own oversized files.
                List<File> filesExceedMax = new ArrayList<File>();
                // One key/value map per code; when two files of the same code hold the same key,
                // the file read later wins.
                Map<String, String> map = new HashMap<String, String>();
                for (S3File file : files.get(code))
                {
                    Log.info("Client External Data [{}]: code = {}, file = {}", programCode, code, file.getPath());
                    if (file.getFileSize() > maxSize)
                    {
                        filesExceedMax.add(file.getFile());
                    }

                    readClientExternalData(file, map);

                    // Computed the same way as the maximum in checkForReload, so when nothing
                    // changes the next comparison finds equal values.
                    if (file.lastModified() > lastModifyTime)
                    {
                        lastModifyTime = file.lastModified();
                    }

                    Log.info("Client External Data [{}]: file [{}] is loaded", programCode, file.getName());
                }

                cxData.setData(code, map);
                if (filesExceedMax.size() > 0)
                {
                    sendEmailAlert(programCode, code, filesExceedMax, maxSize);
                }
            }

            // The load time is the current clock, while the last modify time is the file-based
            // value used to detect changes.
            LoadParam param = new LoadParam(programCode);
            param.setLoadTime(System.currentTimeMillis());
            param.setLastModifyTime(lastModifyTime);

            // Lists every file of every code, including those readClientExternalData skipped as
            // unsupported.
            List<File> fileList = new ArrayList<File>();
            for (List<S3File> list : files.values())
            {
                for (S3File file : list)
                {
                    fileList.add(file.getFile());
                }
            }
            param.setFileNameList(fileList);

            cxData.setLoadParam(param);

            // build client external file
            programData.setClientExtDataLoadTime(param.getLoadTime());
            programData.setClientExtDataModifiedTime(lastModifyTime);
            // The returned name is recorded on the program so checkForReload can later restore the
            // entry from this file.
            String fileName = buildClientExternalFile(programData, cxData);
            programData.setClientExtDataFileName(fileName);

            clientExternalDataMap.put(programCode, cxData);
            isLoaded = true;

            Log.info("Client External Data [{}]: reloading data completed. data = {}", programCode, cxData);
        }
        catch (Exception e)
        {
            Log.info("Client External Data [{}]: reloading data is failed", programCode);
            Log.info("loadClientExternalData()", e);
            // Every failure, including one while writing the .cxd file, is logged at info level
            // and rethrown as PackageCacheException.
            throw new PackageCacheException("loadClientExternalData()", e);
        }
    }

    /**
     * Returns all client external file names for the specified program code
     * 
     * @param programCode
     * @return
     */
    private Map<String, List<S3File>> getClientExternalFileName(String programCode)
    {
        Map<String, List<S3File>> map = new HashMap<String, List<S3File>>();
        // The source directory is the lower-cased program code under the configured client
        // external data directory.
        S3File dir = new S3File(
                new File(ServerProperties.getClientExternalDataDirectory() + File.separator + programCode.toLowerCase()));
        List<S3File> fileList = dir.listFiles(null);
        for (S3File file : fileList)
        {
            // Only subdirectories with no dot in their name and a non-empty listing become codes,
            // so files placed directly in the program directory are ignored; each code maps to its
            // full listing, which is not filtered by file type.
            if (file.isDirectory() && !file.getName().contains(".") && !file.listFiles(null).isEmpty())
            {
                map.put(file.getName(), file.listFiles(null));
            }
        }

        return map;
    }

    public boolean isClientExternalFileExist(String programCode)
    {
        Map<String, String> map = new HashMap<String, String>();
        File dir = new File(ServerProperties.getClientExternalDataDirectory() + File.separator + programCode.toLowerCase());
        S3File s3Dir = new S3File(dir);
        // Only a null listing counts as absent; an empty directory listing still returns true.
        return s3Dir.listFiles(null) != null;
    }

    /**
     * Reads a client external data file (.properties or .svg) into the map of data keys and values.
     * 
     * @param file
     * @param map
     */
    private void readClientExternalData(S3File file, Map<String, String> map) throws Exception
    {
        // Read as UTF-8 whatever the file type.
        BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(), "UTF-8"));
        String line;
        if (file.getName().endsWith(".properties"))
        {
            while ((line = reader.readLine()) != null)
            {
                // Lines with no "=" are silently dropped. Only the first "=" separates key and
                // value, so "a=b=c" is stored as "a" -> "b=c".
                String[] data = line.split("=", 2);
                if (data.length != 2)
                {
                    // ignore
                    continue;
                }

                map.put(data[0].trim(), data[1].trim());
            }
        }
        else if (file.getName().endsWith(".svg"))
        {
            // Lines are joined with no separator, so the stored SVG text has its line breaks
            // removed.
            StringBuilder data = new StringBuilder();
            while ((line = reader.readLine()) != null)
            {
                data.append(line);
            }

            // Examples: logo.svg gives key logo with the raw SVG text; logo.base64.svg gives key
            // logo with a base64 data URI; a.b.base64.svg gives key a with encoding b.base64,
            // which is not base64, so that file adds nothing.
            int index = file.getName().lastIndexOf(".");
            String key = file.getName().substring(0, index);

            index = key.indexOf(".");
            if (index != -1)
            {
                String enCoding = key.substring(index + 1);
                key = key.substring(0, index);

                if (enCoding.equalsIgnoreCase("base64"))
                {
                    // getBytes here uses the platform default charset, not the UTF-8 used for
                    // reading.
                    String encodedString = Base64.getEncoder().encodeToString(data.toString().getBytes());
                    map.put(key, "data:image/svg+xml;base64," + encodedString);
                }
                else
                {
                    Log.info("readClientExternalData(): invalid encode name {}, file = {}",
                            enCoding, file.getName());
                    // ignore, do not load the file
                }
            }
            else
            {
                map.put(key, data.toString());
            }
        }
        else
        {
            // Such files add nothing to the map but still count toward the modification time and
            // the recorded file list.
            Log.info("readClientExternalData(): the file [{}] is not supported", file.getName());
        }

        reader.close();
    }

    /**
     * Read client external file(.cxd) from the directory
     * 
     * @param programCode
     * @return
     * @throws PackageFileException
     */
    private ClientExternalData readClientExternalFile(String programCode, String fileName) throws PackageFileException
    {
        // The .cxd file sits under the package file location, in a subdirectory named by the
        // program code as given, not lower-cased.
        File dir = new File(ServerProperties.getPackageFileLocation(), programCode);

        if (fileName != null)
        {
            File dataFile = new File(dir, fileName);

            // The key password is derived from the program code, so this reader and
            // buildClientExternalFile must use the same code.
            String keyPassword = ServerUtility.generateKeyPassword(programCode);
            ClientExternalData data = (ClientExternalData) ServerUtility.getPackageFileAccess().readObjectFromFile(dataFile,
                    keyPassword);

            Log.info("readClientExternalFile(): client external file is read from {}", dataFile.getAbsolutePath());
            return data;
        }

        Log.info("readClientExternalFile(): no client external file");
        return null;
    }

    /**
     * @param programData
     * @param cxData
     * @throws PackageFileException
     */
    private String buildClientExternalFile(ProgramData programData, ClientExternalData cxData) throws PackageFileException
    {
        String programCode = programData.getProgramCode();

        File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
        // The name comes from findFileLatestVersion for the .cxd extension in this program's
        // directory, and it is both written to and returned.
        String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode, ".cxd",
                false);
        File dataFile = new File(dir, fileName);

        try
        {
            String keyPassword = ServerUtility.generateKeyPassword(programData.getProgramCode());
            ServerUtility.getPackageFileAccess().writeObjectToFile(dataFile, programCode, "Client External Data", cxData,
                    keyPassword);

            Log.info("buildClientExternalFile(): client external file is built {}", dataFile.getAbsolutePath());
            return fileName;
        }
        catch (Exception e)
        {
            String msg = "buildClientExternalFile(): unable to build the client external file [" + programCode + ", "
                    + dataFile.getAbsolutePath() + "]";
            Log.error(msg, e);

            // Wrapped in PackageFileException, which loadClientExternalData in turn wraps in
            // PackageCacheException.
            throw new PackageFileException(msg, e);
        }
    }

    /**
     * Sends an alert about files exceeding the size limit to the email list configured in properties file
     * 
     * @param programCode
     * @param testCode
     * @param files
     * @param max
     */
    public void sendEmailAlert(String programCode, String testCode, List<File> files, long max)
    {
        // Outside production no alert is sent, although the oversized files are still loaded.
        if (!ServerProperties.isProduction())
        {
            // only for production
            return;
        }

        EmailAlertData emailData = new EmailAlertData();
        emailData.setToMailAddress(ServerProperties.getPackageEmailList());
        try
        {
            emailData.setFromMailAddress(ServerProperties.getEmailSender());
        }
        catch (Exception e)
        {
            Log.error("sendEmailAlert()", e);
            // If the sender address cannot be read, a fixed placeholder sender is used so the
            // alert still goes out.
            emailData.setFromMailAddress("Unknow");
        }
        emailData.setSubject("PEP tokenization file exceeds the size limit on " + ServerProperties.getServerId());

        StringBuilder text = new StringBuilder("PEP tokenization file exceeds the size limit on " + ServerProperties.getServerId());
        for (File file : files)
        {
            // Each oversized file is reported with its path and current length, followed by the
            // configured limit.
            text.append("\nFile = ").append(file.getAbsolutePath()).append("\nFile size = ").append(file.length());
        }
        text.append("\nMax size = ").append(max);
        emailData.setEmailText(text.toString());
        emailData.setHost(ServerProperties.getEmailHost());
        ServerUtility.sendEmailAlert(emailData);
    }

    /**
     * Loads the client external data file after the file has been rebuilt
     * 
     * @param programCode
     * @param fileName
     */
    public void synchronizeClientExternalFile(String programCode, String fileName)
            throws PackageFileException
    {
        // read the file
        ClientExternalData data = readClientExternalFile(programCode, fileName);
        // fileName must be non-null, because readClientExternalFile returns null for a null name
        // and the result is used here. Only the load time is reset to now; the last modify time
        // stored in the file is kept, so a later checkForReload still compares it against the
        // source files.
        data.getLoadParam().setLoadTime(System.currentTimeMillis());
        clientExternalDataMap.put(programCode, data);
        this.isLoaded = true;

        Log.info("synchronizeClientExternalFile(): ClientExternalData file [{}] is loaded", fileName);
    }
}
