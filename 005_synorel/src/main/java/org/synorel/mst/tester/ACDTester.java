/*
 * Loads an administration control definition (ACD) into the AdminCacheManager singleton from files
 * in one package folder, then validates, extends or updates it. Each action builds an
 * AdminCacheXMLLoader over ACD.xml, every file whose name contains "Template_" and a test-data
 * file, and passes it to loadACD before touching the cached ACD. loadScoreConfig keeps a
 * serialized ScoreConfig in ScoreConfig.bin inside the folder and fetches it from the scoring
 * service only when that file is missing or unreadable. main runs only the validation path.
 */
package org.synorel.mst.tester;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.GetSourceXMLIF;
import org.synorel.mst.process.ACDValidation;
import org.synorel.mst.util.MSTUtilities;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACDTester
{
    private final static Logger Log = LoggerFactory.getLogger(ACDTester.class);
    
    private String pkgId      = "CLIHUMSTP00002000PKG002";
    private String adminCode  = "20120601C";
    private String programCode = "CLI";
    private String testCode = "HUM";
    private String skmWebServiceURL = "https://scoring-service.example:8480/eskm/ScoreConfigServlet";
    /**
     * Every file the tester reads or writes resolves under this folder; main replaces the default
     * when given an argument.
     */
    private String rootDir    = "C:/temp/" + pkgId;
    /**
     * While false, doValidation never loads a score config and hands ACDValidation a null one.
     */
    private boolean isMST = false;
    
    /**
     * The first argument, if present, replaces rootDir before validation runs; further arguments
     * are ignored.
     */
    public static void main(String[] args)
    {
        ACDTester tester = new ACDTester();
        if (args.length > 0)
        {
            tester.rootDir = args[0];
        }
        tester.doValidation();
    }
    
    private void doExtendACD()
    {
        try
        {
            File dir = new File(rootDir);
            // The match is case-sensitive and can fall anywhere in the name; the matched files
            // become the delivery templates. If rootDir cannot be listed, listFiles gives null,
            // Arrays.asList throws, and the catch below prints the trace.
            File[] delTempFiles = dir.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    return name.contains("Template_");
                }
            });
            
            GetSourceXMLIF loader = new AdminCacheXMLLoader(rootDir + "/ACD.xml", new ArrayList<File>(Arrays.asList(delTempFiles)), rootDir + "/TestData.xml");
            // loadACD has to run first, because getACD below reads the ACD back from the manager's
            // cache by adminCode.
            AdminCacheManager.getInstance().loadACD(pkgId, adminCode, loader, true);
            ScoreConfig scoreConfig = loadScoreConfig();
            // The score config only decides whether to go on; it is not passed to extendACD.
            if (scoreConfig != null)
            {
                AdminControlDef acd = AdminCacheManager.getInstance().getACD(adminCode);
                
                // Timestamp.valueOf reads these strings in the JVM default time zone, so the
                // millisecond bounds given to extendACD depend on where the tester runs.
                long start = Timestamp.valueOf("2012-06-01 00:00:00.00").getTime();
                long end = Timestamp.valueOf("2012-06-21 23:59:00.00").getTime();
                acd.extendACD(start, end);
                Log.info("Success");
            }
            else
            {
                Log.info("ScoreConfig = null");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }        
    }
    
    private void doACDUpdate()
    {
        try
        {
            File dir = new File(rootDir);
            File[] delTempFiles = dir.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    return name.contains("Template_");
                }
            });
            
            GetSourceXMLIF loader = new AdminCacheXMLLoader(rootDir + "/ACD.xml", new ArrayList<File>(Arrays.asList(delTempFiles)), rootDir + "/TestData.xml");
            AdminCacheManager.getInstance().loadACD(pkgId, adminCode, loader, true);
            ScoreConfig scoreConfig = loadScoreConfig();
            if (scoreConfig != null)
            {
                // The loader reads ACD.xml again, and the only element of that list is passed to
                // updateACD together with the current time.
                AdminCacheManager.getInstance().updateACD(adminCode, loader.getACDXML(pkgId, adminCode).get(0), 10, System.currentTimeMillis());
                Log.info("Success");
            }
            else
            {
                Log.info("ScoreConfig = null");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }        
    }
    
    private void doValidation()
    {
        try
        {
            File dir = new File(rootDir);
            File[] delTempFiles = dir.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    return name.contains("Template_");
                }
            });
            
            // This path reads Test.xml as its test data, not TestData.xml as the other two actions
            // do.
            AdminCacheManager.getInstance().loadACD(pkgId, adminCode, new AdminCacheXMLLoader(rootDir + "/ACD.xml", new ArrayList<File>(Arrays.asList(delTempFiles)), rootDir + "/Test.xml"), true);
            ScoreConfig scoreConfig = null;
            
            if (isMST)
            {
                scoreConfig = loadScoreConfig();
                if (scoreConfig == null)
                {
                    Log.info("ScoreConfig = null");
                    return;
                }                
            }
            
            // scoreConfig is still null here whenever isMST is false.
            ACDValidation acdValidation = new ACDValidation(adminCode, scoreConfig, rootDir, 1, false, false);
            acdValidation.validateACD();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    private ScoreConfig loadScoreConfig()
    {
        // This file is a local cache, so the service is only contacted when the file is absent or
        // yields nothing.
        File file = new File(rootDir, "ScoreConfig.bin");
        if (file.exists())
        {
            try
            {
                // The array is sized from the file length cast to int and filled by a single read
                // call.
                byte[] byteDaya = new byte[(int) file.length()];
                FileInputStream fileIn = new FileInputStream(file);
                fileIn.read(byteDaya);
                
                ScoreConfig scoreConfig = (ScoreConfig) MSTUtilities.convertByteToObject(byteDaya);
                fileIn.close();
                // A null result or any exception falls through to the service fetch below.
                if (scoreConfig != null)
                {
                    return scoreConfig;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
        try
        {
            Log.info("Initialize eSKM ......");
            // After fetching, the config is serialized and written over ScoreConfig.bin, so the
            // next call is served from disk.
            ScoreConfig scoreConfig = ScoreConfigDataService.getScoreConfig(skmWebServiceURL, programCode, testCode, adminCode, pkgId);
            Log.info("Complete initializing eSKM ......");
            byte[] outData = MSTUtilities.convertObjectToByte(scoreConfig);
            
            FileOutputStream fileOut = new FileOutputStream(file);
            fileOut.write(outData);
            fileOut.close();
            
            return scoreConfig;
        }
        catch(Exception ex)
        {
            // Callers take null as the signal to log "ScoreConfig = null" and stop.
            ex.printStackTrace();
            return null;
        }
    }
}
