package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.plugin.client.DepartmentList;
import org.synorel.ibt.plugin.client.InstitutionList;
import org.synorel.ibt.plugin.client.MajorFieldList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a cache for the AIDI auto-populate lists. The cache checks to see if there are any changes to the underlying data
 * files. If there are, the data are reloaded from disk.
 * 
 */
public class AIDICache implements Serializable
{
    private static final Logger                 log              = LoggerFactory.getLogger(AIDICache.class);

    /** Serial version UID */
    private static final long                   serialVersionUID = 5398317957334492516L;

    /** Singleton instance */
    private static AIDICache                    instance;

    /** List of AIDI data lists, indexed by program code */
    private Map<String, AIDIData> aidiDataList     = new HashMap<String, AIDIData>();

    /**
     * Private constructor
     */
    private AIDICache()
    {
    }

    /**
     * Get the single instance of this cache.
     * 
     * @return Single instance of this cache.
     */
    public static AIDICache getInstance()
    {
        // Lazy creation without synchronization, so two threads calling this at the same time can
        // each build an instance; whichever assignment lands last is the one kept.
        if (instance == null)
            instance = new AIDICache();
        return instance;
    }

    /**
     * Get the AIDI lists by program code.
     * 
     * @param programCode - Program code
     * 
     * @return AIDI lists.
     */
    public AIDIData getAIDIData(String programCode)
    {
        // Returns null when the program code has never been loaded or set.
        return aidiDataList.get(programCode);
    }

    /**
     * Get all the program codes for which we have AIDI data loaded.
     * 
     * @return List of program codes
     */
    public List<String> getAllAIDIProgramCode()
    {
        List<String> list = new ArrayList<String>();
        
        // The returned list is a new copy, so callers can change it without touching the cache
        // keys.
        if(aidiDataList.size() > 0)
            list.addAll(aidiDataList.keySet());
        
        return list;
    }

    /**
     * Get the load parameters for the AIDI data for a specific program code.
     * 
     * @param programCode - Program code
     * 
     * @return Load parameters (will return null if program is not found)
     */
    public AIDIData.LoadParam getAIDIParam(String programCode)
    {
        AIDIData aidiData = aidiDataList.get(programCode);

        if (aidiData != null)
            return aidiData.getLoadParam();
        else
            return null;
    }
    
    /**
     * Set the AIDI lists for a program.
     * 
     * @param data AIDI lists
     */
    public void setAIDIData(AIDIData data)
    {
        // Replaces any entry already stored under the same program code; a null data object throws
        // here.
        aidiDataList.put(data.getProgramCode(), data);
    }

    /**
     * Check to see if the AIDI lists need to be reloaded (based on data file changes, etc.). Note that this is synchronized to
     * prevent multiple local threads from performing multiple loads at the same time for the same program.
     * 
     * @param programCode - Program code
     * @param loadAI - Flag to indicate whether the attending institution list should be loaded/reloaded
     * @param loadDI - Flag to indicate whether the designated institution list should be loaded/reloaded
     * @param loadIM - Flag to indicate whether the major field list should be loaded/reloaded
     */
    public synchronized void checkForReload(String programCode, boolean loadAI, boolean loadDI, boolean loadIM)
    {
        // Nothing to do here
        if (loadAI == false && loadDI == false && loadIM == false)
            return;

        // A fresh LoadParam stands in for a program with no entry yet; the never-loaded check
        // below relies on its load time being -1.
        AIDIData.LoadParam paramsActive = new AIDIData.LoadParam(programCode);
        if(aidiDataList.get(programCode) != null)
            paramsActive = aidiDataList.get(programCode).getLoadParam();

        log.info("AIDIData [" + programCode + "]: Load = " + (new Timestamp(paramsActive.getLoadTime())) + "; isLoadAI = " + loadAI
                + "; isLoadDI = " + loadDI + "; isLoadIM = " + loadIM);

        // Only MASTER and LOCAL cache options read the data files; under any other option this
        // method does nothing.
        if (ServerProperties.getCacheOption().equals("MASTER") || ServerProperties.getCacheOption().equals("LOCAL"))
        {
            // Each file below is checked on its own; one changed file is enough to reload all
            // requested lists, and a missing file never triggers a reload.
            boolean reloadData = false;

            // If we have never loaded AIDI data, or a requested list is not loaded, then do it now
            AIDIData current = aidiDataList.get(programCode);
            if (paramsActive.getLoadTime() == -1 || (loadAI && current.getAttendingInstitutionList() == null)
                    || (loadDI && current.getDesignatedInstitutionList() == null) || (loadIM && current.getMajorFieldList() == null))
            {
                log.info("AIDIData [" + programCode + "]: data has never been loaded or a requested list is missing; triggering reload.");
                reloadData = true;
            }
            else
            {
                // Get the file object
                File file = getInstitutionFile(programCode);

                // Check the modification date - if newer, we reload
                if (file.exists())
                {
                    log.info("AIDIData [" + programCode + "]: institution file; Load = " + (new Timestamp(paramsActive.getLoadTime()))
                            + "; modified = " + (new Timestamp(file.lastModified())));
                    // Modification time and load time are both epoch milliseconds, so a file saved
                    // after the last load, even by 1 ms, triggers a reload.
                    if (file.lastModified() > paramsActive.getLoadTime())
                    {
                        log.info("AIDIData [" + programCode + "]: institution file has changed; triggering reload.");
                        reloadData = true;
                    }
                }

                // Get the file object
                file = getDepartmentFile(programCode);

                // Check the modification date - if newer, we reload
                if (file.exists())
                {
                    log.info("AIDIData [" + programCode + "]: department file; Load = " + (new Timestamp(paramsActive.getLoadTime()))
                            + "; modified = " + (new Timestamp(file.lastModified())));
                    if (file.lastModified() > paramsActive.getLoadTime())
                    {
                        log.info("AIDIData [" + programCode + "]: department file has changed; triggering reload.");
                        reloadData = true;
                    }
                }
                
                // Get the file object
                file = getCountriesFile(programCode);

                // Check the modification date - if newer, we reload
                if (file.exists())
                {
                    log.info("AIDIData [" + programCode + "]: countries file; Load = " + (new Timestamp(paramsActive.getLoadTime()))
                            + "; modified = " + (new Timestamp(file.lastModified())));
                    if (file.lastModified() > paramsActive.getLoadTime())
                    {
                        log.info("AIDIData [" + programCode + "]: countries file has changed; triggering reload.");
                        reloadData = true;
                    }
                }
                
                // Get the file object
                file = getStatesFile(programCode);

                // Check the modification date - if newer, we reload
                if (file.exists())
                {
                    log.info("AIDIData [" + programCode + "]: states file; Load = " + (new Timestamp(paramsActive.getLoadTime()))
                            + "; modified = " + (new Timestamp(file.lastModified())));
                    if (file.lastModified() > paramsActive.getLoadTime())
                    {
                        log.info("AIDIData [" + programCode + "]: states file has changed, triggering reload.");
                        reloadData = true;
                    }
                }
            }

            // Reload the data if flags were set in check above
            if (reloadData)
            {
                try
                {
                    reloadData(programCode, loadAI, loadDI, loadIM);
                }
                catch (Exception e)
                {
                    // Any load failure, including a missing file, is wrapped so that callers see
                    // one unchecked cache exception type.
                    throw new PackageCacheException("AIDICache.checkForReload()", e);
                }
            }
        }
    }

    /**
     * Reload data for a specific program. Note that this is synchronized to prevent multiple local threads from performing
     * multiple loads at the same time.
     * 
     * @param programCode - Program code
     * @param loadAI - Flag to indicate whether the attending institution list should be loaded/reloaded
     * @param loadDI - Flag to indicate whether the designated institution list should be loaded/reloaded
     * @param loadIM - Flag to indicate whether the major field list should be loaded/reloaded
     * 
     * @throws IOException
     */
    private synchronized void reloadData(String programCode, boolean loadAI, boolean loadDI, boolean loadIM) throws IOException
    {
        log.info("AIDIData [" + programCode + "]: reloading data.");

        // A new object is built and swapped in whole, so lists not requested this time are dropped
        // from the program's entry rather than kept.
        AIDIData data = new AIDIData(programCode);

        // Department list?
        if (loadAI || loadDI)
        {
            log.info("AIDIData [" + programCode + "]: reloading department list...");
            // The department file feeds the department list whenever either institution list is
            // requested.
            data.setDepartmentList(new DepartmentList(new FileInputStream(getDepartmentFile(programCode))));
            log.info("AIDIData [" + programCode + "]: department list loaded, hash = " + data.getDepartmentList().hashCode());
        }

        // Major field list?
        if (loadIM)
        {
            log.info("AIDIData [" + programCode + "]: reloading major field list...");
            // The major field list is also read from the department file.
            data.setMajorFieldList(new MajorFieldList(new FileInputStream(getDepartmentFile(programCode))));
            log.info("AIDIData [" + programCode + "]: major field list loaded, hash = " + data.getMajorFieldList().hashCode());
        }

        // Attending institutions?
        if (loadAI)
        {
            log.info("AIDIData [" + programCode + "]: reloading attending institution list...");
            // Each institution list reads the institution, countries and states files; the boolean
            // marks the attending list, and the designated list passes false.
            data.setAttendingInstitutionList(new InstitutionList(new FileInputStream(getInstitutionFile(programCode)), new FileInputStream(getCountriesFile(programCode)), new FileInputStream(getStatesFile(programCode)), true));
            log.info("AIDIData [" + programCode + "]: attending institution list loaded, hash = " + data.getAttendingInstitutionList().hashCode());
        }

        // Designated institutions
        if (loadDI)
        {
            log.info("AIDIData [" + programCode + "]: reloading designated institution list...");
            data.setDesignatedInstitutionList(new InstitutionList(new FileInputStream(getInstitutionFile(programCode)), new FileInputStream(getCountriesFile(programCode)), new FileInputStream(getStatesFile(programCode)), false));
            log.info("AIDIData [" + programCode + "]: designated institution list loaded, hash = " + data.getDesignatedInstitutionList().hashCode());
        }

        // Did we get anything?
        if (loadAI || loadDI || loadIM)
        {
            AIDIData.LoadParam paramsNew = new AIDIData.LoadParam(programCode);

            // The load time stays at -1 while the checksum is computed, so the serialized bytes
            // never hold a real load time.
            paramsNew.setLoadTime(-1L);

            CRC32 crc = new CRC32();
            // The checksum covers the whole serialized data object, which holds every list loaded
            // above.
            crc.update(ServerUtility.convertObjectToByte(data));
            paramsNew.setChecksum(crc.getValue());
            // Stamping the time after the files are read means a file changed during the load can
            // end up older than this time and never trigger a reload.
            paramsNew.setLoadTime(System.currentTimeMillis());

            data.setLoadParam(paramsNew);
        }

        // If no flag was set, the stored entry has no LoadParam from this method.
        aidiDataList.put(data.getProgramCode(), data);

        log.info("AIDIData [" + programCode + "]: reloading data completed.");
    }

    /**
     * Get the file object for the institution data for a program code.
     * 
     * @param programCode - Program code
     * 
     * @return File object
     */
    private File getInstitutionFile(String programCode)
    {
        // The program code is lowercased, so codes that differ only in case share the same files.
        return new File(ServerProperties.getAIDIDataDirectory() + File.separator + programCode.toLowerCase() + "_aidi_institutions.csv");
    }

    /**
     * Get the file object for the department data for a program code.
     * 
     * @param programCode - Program code
     * 
     * @return File object
     */
    private File getDepartmentFile(String programCode)
    {
        return new File(ServerProperties.getAIDIDataDirectory() + File.separator + programCode.toLowerCase() + "_aidi_departments.csv");
    }

    /**
     * Get the file object for the country data.
     * 
     * @param programCode - Program code
     * 
     * @return File object
     */
    private File getCountriesFile(String programCode)
    {
        return new File(ServerProperties.getAIDIDataDirectory() + File.separator + programCode.toLowerCase() + "_aidi_countries.csv");
    }

    /**
     * Get the file object for the state data.
     * 
     * @param programCode - Program code
     * 
     * @return File object
     */
    private File getStatesFile(String programCode)
    {
        return new File(ServerProperties.getAIDIDataDirectory() + File.separator + programCode.toLowerCase() + "_aidi_states.csv");
    }
}
