package org.synorel.mst.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.mst.componentdata.ACDUpdateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminCacheManager implements Serializable
{
    private final static Logger Log = LoggerFactory.getLogger(AdminCacheManager.class);
    private static final long serialVersionUID = 3090084521057273916L;
    private HashMap<String, AdminControlDef> acdLookup;
    private HashMap<String, ArrayList<String>> adminCodeLookup;
    private static AdminCacheManager adminCacheManager;
    
    private AdminCacheManager()
    {
        acdLookup = new HashMap<String, AdminControlDef>();
        adminCodeLookup = new  HashMap<String, ArrayList<String>>();
    }
    
    /**
     * Lazily creates the shared instance; after clearInstance the next call starts with empty
     * lookups.
     */
    public static AdminCacheManager getInstance()
    {
        
        if(adminCacheManager == null)
        {
            adminCacheManager = new AdminCacheManager();
        }
        return adminCacheManager;
    }
    
    public static void clearInstance()
    {
        adminCacheManager = null;
    }
    
    /**
     * Each XML source is read and null-checked before anything is cached, so a missing test data,
     * delivery template or ACD XML leaves both lookups untouched.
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
            // The ACD is registered under its admin code and package before the loader runs, so
            // the loaders receive an object that getACD already returns.
            acdLookup.put(adminCode, acd); 
            ArrayList<String> adminList = adminCodeLookup.get(pkgId);
            if(adminList == null)
            {
                adminList = new ArrayList<String>();
                adminCodeLookup.put(pkgId, adminList);
            }
            adminList.add(adminCode);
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
        catch(ACDNotLoadedException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.loadAdminControlDef()", e);
        }
    }
    
    public void updateACD(String adminCode, String acdXML, int acdVersion, long timestamp) throws ACDNotLoadedException
    {
        AdminControlDef acd = acdLookup.get(adminCode);
        if(acd == null)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.updateACD(): ACD does not exist with adminCode = " + adminCode);
                    
        }
        try
        {
            // A scratch ACD is built with the cached AUG list so the new XML loads against the
            // existing groups. Only its matrix and friend-enemy rule are copied into the cached
            // instance, so callers holding that instance see the update.
            AdminControlDef updateACD = new AdminControlDef(adminCode);
            updateACD.setAUGList(acd.getAUGList());
            AdminCacheLoader.getInstance().loadAdminControlDef(updateACD, acdXML, true);
            updateACD.setACDVersion( acdVersion );
            acd.updateAdminControlDefMatrix(updateACD.getAdminControlDefMatrix());
            acd.setFriendEnemyRule(updateACD.getFriendEnemyRule());
            // The caller supplies the timestamp here, unlike the initial load, which uses the
            // current time.
            acd.setLoadedTimestamp(timestamp);
        }
        catch (Exception e)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.updateACD()", e);
        }
    }
    
    /**
     * Applies prebuilt update data without parsing XML; the loaded timestamp is not changed.
     */
    public void updateACD(String adminCode, ACDUpdateData acdUpdate) throws ACDNotLoadedException
    {
        AdminControlDef acd = acdLookup.get(adminCode);
        if(acd == null)
        {
            throw new ACDNotLoadedException ("AdminCacheManager.updateACD(): ACD does not exist with adminCode = " + adminCode);
                    
        }
        acd.updateAdminControlDefMatrix(acdUpdate.getACDMatrix());
        acd.setFriendEnemyRule(acdUpdate.getFriendEnemyRule());
    }
    
    /**
     * Registers an already-built ACD. A repeated admin code replaces the map entry but is appended
     * to the package list again.
     */
    public void loadACD(AdminControlDef acd)
    {
        acdLookup.put(acd.getAdminCode(), acd);
        ArrayList<String> adminList = adminCodeLookup.get(acd.getPkgId());
        if(adminList == null)
        {
            adminList = new ArrayList<String>();
            adminCodeLookup.put(acd.getPkgId(), adminList);
        }
        adminList.add(acd.getAdminCode());
    }
    
    public void loadACD(List<AdminControlDef> acdList)
    {
        for(AdminControlDef acd : acdList)
        {
            loadACD(acd);
        }
    }
    
    public void unloadACD(String adminCode)
    {
        AdminControlDef acd = acdLookup.remove(adminCode);
        ArrayList<String> adminList = adminCodeLookup.get(acd.getPkgId());
        adminList.remove(adminCode);
        // The package key is dropped once its last admin code goes, so adminCodeLookup holds no
        // empty lists.
        if(adminList.size() == 0)
        {
            adminCodeLookup.remove(acd.getPkgId());
        }
    }
    
    public void unloadAllACD(String pkgId)
    {
        // Removes every ACD listed for the package, then the package entry itself.
        for(String adminCode : adminCodeLookup.get(pkgId))
        {
            AdminControlDef acd = acdLookup.remove(adminCode);
        }
        adminCodeLookup.remove(pkgId);
    }
    
    public AdminControlDef getACD(String adminCode)
    {
        return(acdLookup.get(adminCode));
    }

    /**
     * The ACD of the admin code when it was loaded for the package (or test set) given, else null.
     */
    public AdminControlDef getACD(String pkgId, String adminCode)
    {
        AdminControlDef acd = acdLookup.get(adminCode);
        return (acd != null && pkgId.equals(acd.getPkgId())) ? acd : null;
    }
    
    /**
     * The result follows the order in which admin codes were added to the package.
     */
    public List<AdminControlDef> getAllACD(String pkgId)
    {
        List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();
        for(String adminCode : adminCodeLookup.get(pkgId))
        {
            acdList.add(acdLookup.get(adminCode));
        }
        return(acdList);
    }
 }
