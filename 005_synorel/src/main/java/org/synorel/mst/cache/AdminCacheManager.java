package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.synorel.mst.componentdata.ACDUpdateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loaded admin control definitions (ACDs) of the server, by package (or test set of a package)
 * and admin code. The same admin code may be loaded for several test sets; the forms that take an
 * admin code only use the ACD of that code loaded last.
 */
public class AdminCacheManager implements Serializable
{
    private final static Logger Log = LoggerFactory.getLogger(AdminCacheManager.class);
    private static final long serialVersionUID = 3090084521057273916L;
    /** ACDs by key(pkgId, adminCode) */
    private HashMap<String, AdminControlDef> acdLookup;
    /** the ACD of each admin code loaded last */
    private HashMap<String, AdminControlDef> lastByAdminCode;
    /** admin codes of each package (or test set), in load order */
    private HashMap<String, ArrayList<String>> adminCodeLookup;
    private static AdminCacheManager adminCacheManager;
    
    private AdminCacheManager()
    {
        acdLookup = new LinkedHashMap<String, AdminControlDef>();
        lastByAdminCode = new HashMap<String, AdminControlDef>();
        adminCodeLookup = new  HashMap<String, ArrayList<String>>();
    }
    
    /**
     * Lazily creates the shared instance; after clearInstance the next call starts with empty
     * lookups.
     */
    public static synchronized AdminCacheManager getInstance()
    {
        
        if(adminCacheManager == null)
        {
            adminCacheManager = new AdminCacheManager();
        }
        return adminCacheManager;
    }
    
    public static synchronized void clearInstance()
    {
        adminCacheManager = null;
    }

    private static String key(String pkgId, String adminCode)
    {
        return pkgId + "|" + adminCode;
    }

    private synchronized void restore(String pkgId, String adminCode, AdminControlDef acd,
            AdminControlDef prev, AdminControlDef prevLast)
    {
        if (acdLookup.get(key(pkgId, adminCode)) != acd)
        {
            return;
        }
        if (prev != null)
        {
            acdLookup.put(key(pkgId, adminCode), prev);
        }
        else
        {
            unloadACD(pkgId, adminCode);
        }
        if (prevLast != null)
        {
            lastByAdminCode.put(adminCode, prevLast);
        }
        else
        {
            lastByAdminCode.remove(adminCode);
        }
    }

    private synchronized void register(AdminControlDef acd)
    {
        String pkgId = acd.getPkgId();
        String adminCode = acd.getAdminCode();
        acdLookup.put(key(pkgId, adminCode), acd);
        lastByAdminCode.put(adminCode, acd);
        ArrayList<String> adminList = adminCodeLookup.get(pkgId);
        if(adminList == null)
        {
            adminList = new ArrayList<String>();
            adminCodeLookup.put(pkgId, adminList);
        }
        if (!adminList.contains(adminCode))
        {
            adminList.add(adminCode);
        }
    }
    
    /**
     * Reads the test data, delivery template and ACD XML of an admin of a package (or test set)
     * and caches the ACD built from them. Each XML source is read and null-checked before anything
     * is cached, so a missing XML leaves the cache untouched.
     */
    public void loadACD(String pkgId, String adminCode, GetSourceXMLIF xmlFile, boolean isSuppress) throws ACDNotLoadedException
    {

        if(adminCode == null)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.loadAdminControlDef(): admin code = null");
        }
        try
        {
            String testDataXML = xmlFile.getTestDataXML(pkgId, adminCode);
            Log.info("Completed reading test data XML");
            if (testDataXML == null)
            {
                throw new ACDNotLoadedException ("AdminCacheManager.loadAdminControlDef(): Test Data XML is null");
            }
            List<String> delTempXML = xmlFile.getDeliveryTemplateXML(pkgId, adminCode);
            Log.info("Completed reading delivery template XML");
            if (delTempXML == null)
            {
                throw new ACDNotLoadedException ("AdminCacheManager.loadAdminControlDef(): Delivery Template XML is null");
            }
            List<String> acdXML = xmlFile.getACDXML(pkgId, adminCode);
            Log.info("Completed reading ACD XML");
            if (acdXML == null)
            {
                throw new ACDNotLoadedException ("AdminCacheManager.loadAdminControlDef(): ACD XML is null");
            }
            // The ACD body is always entry 0 of the ACD XML list; entry 1 is parsed as an int, and
            // a non-numeric value is wrapped as ACDNotLoadedException below.
            AdminControlDef acd = new AdminControlDef(adminCode);
            acd.setPkgId(pkgId); 
            // the optional second entry holds the ACD version
            if (acdXML.size() > 1){
                acd.setACDVersion(Integer.parseInt(acdXML.get(1)));
            }
            // The ACD is registered before the loaders run, so the loaders (and the cells they
            // build) find it through getACD.
            AdminControlDef prev = getACD(pkgId, adminCode);
            AdminControlDef prevLast = getACD(adminCode);
            register(acd);
            try
            {
                // Test data loads first, then every delivery template in list order, then the control
                // definition itself.
                AdminCacheLoader.getInstance().loadTestData(acd, testDataXML);
                for(String s : delTempXML)
                {
                    AdminCacheLoader.getInstance().loadDeliveryTemplate(acd, s);    
                }
                Log.info("Completed loading delivery template XML");
                AdminCacheLoader.getInstance().loadAdminControlDef(acd, acdXML.get(0), isSuppress);
                // The timestamp is set only after all three loads have returned without throwing.
                acd.setLoadedTimestamp(System.currentTimeMillis());
            }
            catch(Exception e)
            {
                restore(pkgId, adminCode, acd, prev, prevLast);
                throw e;
            }
        }
        catch(ACDNotLoadedException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.loadAdminControlDef()", e);
        }
    }

    private AdminControlDef getLoadedACD(String pkgId, String adminCode) throws ACDNotLoadedException
    {
        AdminControlDef acd = (pkgId == null) ? getACD(adminCode) : getACD(pkgId, adminCode);
        if(acd == null)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.updateACD(): ACD does not exist with pkgId = " + pkgId
                    + ", adminCode = " + adminCode);
        }
        return acd;
    }
    
    /**
     * Replaces the matrix and friend-enemy rule of a cached ACD by those of new ACD XML (read
     * against the cached assembler unit groups); callers holding the cached instance see the update.
     */
    public void updateACD(String pkgId, String adminCode, String acdXML, int acdVersion, long timestamp) throws ACDNotLoadedException
    {
        AdminControlDef acd = getLoadedACD(pkgId, adminCode);
        try
        {
            AdminControlDef updateACD = new AdminControlDef(adminCode);
            updateACD.setPkgId(acd.getPkgId());
            updateACD.setAUGList(acd.getAUGList());
            AdminCacheLoader.getInstance().loadAdminControlDef(updateACD, acdXML, true);
            updateACD.setACDVersion( acdVersion );
            acd.updateAdminControlDefMatrix(updateACD.getAdminControlDefMatrix());
            acd.setFriendEnemyRule(updateACD.getFriendEnemyRule());
            acd.setACDVersion(acdVersion);
            // The caller supplies the timestamp here, unlike the initial load, which uses the
            // current time.
            acd.setLoadedTimestamp(timestamp);
        }
        catch (Exception e)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.updateACD()", e);
        }
    }

    /** As {@link #updateACD(String, String, String, int, long)} for the ACD of the admin code loaded last. */
    public void updateACD(String adminCode, String acdXML, int acdVersion, long timestamp) throws ACDNotLoadedException
    {
        updateACD(null, adminCode, acdXML, acdVersion, timestamp);
    }

    /** Replaces the matrix of a cached ACD (one read from a pre-built ACD file, for instance). */
    public void updateACD(String pkgId, String adminCode, AdminControlDefMatrix acdMatrix) throws ACDNotLoadedException
    {
        getLoadedACD(pkgId, adminCode).updateAdminControlDefMatrix(acdMatrix);
    }
    
    /**
     * Applies prebuilt update data without parsing XML; the loaded timestamp is not changed.
     */
    public void updateACD(String adminCode, ACDUpdateData acdUpdate) throws ACDNotLoadedException
    {
        AdminControlDef acd = getLoadedACD(null, adminCode);
        acd.updateAdminControlDefMatrix(acdUpdate.getACDMatrix());
        acd.setFriendEnemyRule(acdUpdate.getFriendEnemyRule());
    }
    
    /**
     * Registers an already-built ACD under its package (or test set) and admin code, replacing
     * one loaded before.
     */
    public void loadACD(AdminControlDef acd)
    {
        register(acd);
    }
    
    public void loadACD(List<AdminControlDef> acdList)
    {
        for(AdminControlDef acd : acdList)
        {
            loadACD(acd);
        }
    }

    /** Drops the ACD of an admin of a package (or test set); nothing happens if it is not loaded. */
    public synchronized void unloadACD(String pkgId, String adminCode)
    {
        AdminControlDef acd = acdLookup.remove(key(pkgId, adminCode));
        if (acd == null)
        {
            return;
        }
        if (lastByAdminCode.get(adminCode) == acd)
        {
            lastByAdminCode.remove(adminCode);
            // another package's ACD of the same admin code becomes the one found by admin code
            for (AdminControlDef other : acdLookup.values())
            {
                if (adminCode.equals(other.getAdminCode()))
                {
                    lastByAdminCode.put(adminCode, other);
                }
            }
        }
        ArrayList<String> adminList = adminCodeLookup.get(pkgId);
        if (adminList != null)
        {
            adminList.remove(adminCode);
            // The package key is dropped once its last admin code goes, so adminCodeLookup holds
            // no empty lists.
            if(adminList.isEmpty())
            {
                adminCodeLookup.remove(pkgId);
            }
        }
    }
    
    /** Drops the ACD of the admin code loaded last. */
    public synchronized void unloadACD(String adminCode)
    {
        AdminControlDef acd = lastByAdminCode.get(adminCode);
        if (acd != null)
        {
            unloadACD(acd.getPkgId(), adminCode);
        }
    }
    
    /** Drops every ACD of a package (or test set). */
    public synchronized void unloadAllACD(String pkgId)
    {
        ArrayList<String> adminList = adminCodeLookup.get(pkgId);
        if (adminList != null)
        {
            for(String adminCode : new ArrayList<String>(adminList))
            {
                unloadACD(pkgId, adminCode);
            }
        }
        adminCodeLookup.remove(pkgId);
    }
    
    /** The ACD of the admin code loaded last, or null. */
    public synchronized AdminControlDef getACD(String adminCode)
    {
        return(lastByAdminCode.get(adminCode));
    }

    /**
     * The ACD of the admin code loaded for the package (or test set) given, else null.
     */
    public synchronized AdminControlDef getACD(String pkgId, String adminCode)
    {
        return acdLookup.get(key(pkgId, adminCode));
    }
    
    /**
     * The ACDs of a package (or test set), in the order their admin codes were loaded; empty if
     * none is loaded.
     */
    public synchronized List<AdminControlDef> getAllACD(String pkgId)
    {
        List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();
        ArrayList<String> adminList = adminCodeLookup.get(pkgId);
        if (adminList != null)
        {
            for(String adminCode : adminList)
            {
                acdList.add(acdLookup.get(key(pkgId, adminCode)));
            }
        }
        return(acdList);
    }
 }
