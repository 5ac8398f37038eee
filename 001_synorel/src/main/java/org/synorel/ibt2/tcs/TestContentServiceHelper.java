package org.synorel.ibt2.tcs;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.DependencyCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.model.ItemContentResponse;
import org.synorel.ibt2.model.ItemDependencyData;
import org.synorel.ibt2.model.SimpleItemContentResponse;
import org.synorel.ibt2.server.ServerPropertyInjection;
import org.synorel.ibt2.server.ServerPropertyInjector;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves test content from the server cache when the test content
 * service is enabled in the server properties.
 */
public class TestContentServiceHelper implements ServerPropertyInjection
{
    private static final Logger LOG = LoggerFactory
            .getLogger(TestContentServiceHelper.class);
    
    public static final String PROPERTY_TCS_ENABLED            = "ibt2.server.tcs.enabled";
    public static final String PROPERTY_TCS_EX_RESOURCES       = "ibt2.server.tcs.exclude.resources.list";
    
    private Properties  depProps               = null;
    private boolean     tcsEnabled             = false;
    private List<String> excludeResourcesList  = null;

    public TestContentServiceHelper() 
    {
        // Properties are injected before initialize runs; the injector is expected to call
        // readProperties, which sets tcsEnabled and the exclude list from the injected properties.
        ServerPropertyInjector.inject(ServerProperties.getServerProperties(), this);
        this.initialize();
    }

    /**
     * Same as the default constructor but reads from the given properties, so a caller can enable
     * or disable the service without the server-wide properties.
     */
    public TestContentServiceHelper(Properties props) 
    {
        ServerPropertyInjector.inject(props, this);
        this.initialize();
    }

    public void initialize() 
    {

    }

    @Override
    public void inject(Properties properties) 
    {
        this.depProps = properties;
    }

    @Override
    public void readProperties() 
    {
        try
        {
            // Any failure here, including a missing property, leaves the service disabled with an
            // empty exclude list, so needToFilter never sees a null list while disabled.
            this.tcsEnabled = getTcsEnabled();
            // Throwing is only a jump to the catch block; it resets the state the same way a real
            // read failure would.
            if (!this.tcsEnabled) {
                throw new Exception("TestContentService not enabled in this environment");
            }
            
            // When the service is enabled but the exclude property is absent this stays null, and
            // needToFilter would then fail on contains.
            this.excludeResourcesList = getExcludeResourceList();
        }
        catch (Throwable t) 
        {
            // The exception is swallowed, so a bad configuration shows only as later calls failing
            // with "not enabled".
            this.tcsEnabled = false;
            this.excludeResourcesList = new ArrayList<>();
        }
    }

    @Override
    public void validateProperties() 
    {

    }

    /**
     * This method is used to ensure that the test package is loaded
     * in the IBT server memory
     */
    public void makeSurePackageLoaded(String packageId)
    {
        // Checks the in-memory cache first and only asks the cache service to load on a miss.
        PackageAdminData adminData = CacheManager.getInstance().getLoadedPackage(packageId);
        
        if (null == adminData)
        {
            ServerUtility.getCacheAccess().ensurePackageLoaded(packageId, null, true);
            // Re-reads after the load request; a package still absent at this point is treated as
            // a hard failure rather than retried.
            adminData = CacheManager.getInstance().getLoadedPackage(packageId);

            if (null == adminData)
            {
                throw new RuntimeException("Package '" + packageId + "' not loaded");
            }
        }
    }

    /**
     * This method is used to set the filter indicator for resources that don't
     * need to be sent in the test content response object.
     * 
     * @param compType = type of the child component
     * @param parentId = component id of the parent
     * @param childId = component id of the child dependent item
     * @return filter indicator
     */
    private boolean needToFilter(String compType, String parentId, String childId)
    {
        boolean filter = false;

        // Matching is exact and case-sensitive against the configured type names, while the
        // parent/child id check below ignores case.
        if (this.excludeResourcesList.contains(compType))
        {
            filter = true;
        }

        //This condition is when parent and child component ids are equal
        if (parentId.equalsIgnoreCase(childId)) 
        {
            filter = true;
        }
        
        return filter;
    }

    /**
     * This method is used to get the dependencies information from the cache.
     * 
     * @param packageId = test package id
     * @param componentId = component identifier of the parent node
     * @return HashMap containing dependent nodes
     */
    private Map<String, ItemDependencyData> getDependencyMapFromCache(String packageId, String componentId)
    {
        // Keyed by child component id, so a child listed twice in the display data appears only
        // once, with the content of the last read.
        Map<String, ItemDependencyData> deps = new HashMap<String, ItemDependencyData>();
        
        //Get the dependency data
        DependencyCache cache = CacheManager.getInstance().getDependencyCache(packageId);
        
        //Check if package is loaded or not
        if (null == cache)
        {
            // A missing dependency cache means the package itself is not loaded; this is reported
            // with its own exception type so callers can tell it apart from a missing component.
            throw new PackageNotLoadedException("The package [" + packageId + "] has NOT been loaded");
        }

        DependencyData depData = cache.getDependencyData(componentId);
        
        if (null == depData)
        {
            throw new  RuntimeException("Dependency Data for the component '" + componentId + 
                "' is not available in the dependency cache");
        }
        
        //Dependencies
        DisplayComp[] compDependencies = depData.getDisplayData();
        
        String compType = null;
        byte[] childResourceData = null;

        for (DisplayComp child : compDependencies)
        {
            // The type is the text after the first dot of the display name, e.g. "intro.prompt"
            // gives "prompt"; a name with no dot yields the whole name.
            compType = getComponentTypeFromName(child.getName());
            
            //Don't send resources that are excluded or refer to the parent itself
            if (!this.needToFilter(compType, componentId, child.getCompId()))
            {
                try 
                {
                    childResourceData = CacheDataManager.getInstance().getItemContentDecompressed(
                            packageId, child.getCompId());
                    deps.put(child.getCompId(), 
                            new ItemDependencyData(child.getCompId(), childResourceData));
                }
                catch (CacheServiceException cse)
                {
                    LOG.error("Error while accessing the component data.  Error = ", cse);

                    // One unreadable child fails the whole map; no partial result is returned.
                    throw new  RuntimeException("Item data not available.  Error = " + cse.getMessage());
                }
            }
        }
        
        return deps;
    }

    /**
     * This method is used to get the simple content of the resource (test items,
     * prompts, etc.).  This method simply sends the content of the resource as
     * a string object and does not include any dependent resource details.
     */
    public SimpleItemContentResponse getSimpleItemContent(String packageId, String componentId)
    {
        LOG.info("TCS : getSimpleItemContent({},{})", packageId, componentId);
        
        // Checked before argument validation so a disabled service always answers the same way
        // regardless of input.
        if (!this.tcsEnabled) {
            throw new RuntimeException("TestContentService not enabled in this environment");
        }
        
        //Package ID check
        if (null == packageId || packageId.length() <= 0)
        {
            throw new RuntimeException("Package id is not valid");
        }
        
        //Parent Component ID check
        if (null == componentId || componentId.length() <= 0)
        {
            throw new RuntimeException("Component id is not valid");
        }
        
        //Get the item data from the cache
        String componentData = null;
        
        try 
        {
            // Cached content is decoded as UTF-8; content stored in another encoding would come
            // back garbled rather than failing.
            componentData = new String(CacheDataManager.getInstance()
                    .getItemContentDecompressed(packageId, componentId), Charset.forName("UTF-8"));
        }
        catch (CacheServiceException cse)
        {
            LOG.error("Error while accessing the component data.  Error = ", cse);

            throw new  RuntimeException("Item data not available.  Error = " + cse.getMessage());
        }

        SimpleItemContentResponse response = new SimpleItemContentResponse(
                packageId, componentId, componentData);
        
        LOG.info("TCS : getSimpleItemContent({},{}) returned successfully", packageId, componentId);

        return response;
    }

    public ItemContentResponse getItemContent(String packageId, String componentId)
            throws Exception {
        return this.getItemContentWithDependencies(packageId, componentId);
    }

    /**
     * Obsolete path for getting item content with its dependencies; always fails.
     * 
     * @throws Exception always
     */
    public ItemContentResponse getItemContentWithDependencies(String packageId, String componentId)
            throws Exception
    {
        // Callers of getItemContent also land here, so both entry points always throw.
        throw new Exception("This path to get item content is obsolete and should not be used; no way to block content when an inactive candidate test");
    }

    public ItemDependencyData getItemDependencyData(String packageId, String parentComponentId,
            String childComponentId) {
        ItemDependencyData dependencyData = null;
        byte[] childResourceData = null;
        
        try 
        {
            // A null result from the cache, as well as an exception, ends in a RuntimeException
            // below; callers never receive null. The parent id is not used.
            childResourceData = CacheDataManager.getInstance().getItemContentDecompressed(
                    packageId, childComponentId); 

            if (childResourceData != null) 
            {
                dependencyData = new ItemDependencyData(childComponentId, childResourceData);
            }
        }
        catch (CacheServiceException cse)
        {
            LOG.error("Error while accessing the component data.  Error = ", cse);

            throw new  RuntimeException(
                    "Item data not available.  Error = " + cse.getMessage());
        }
        
        //Check if package is not loaded or componentId is
        //not available in the cache data
        if (null == dependencyData)
        {
            throw new RuntimeException(
                    "The dependency data could not be found with component id : " + childComponentId);
        }

        return dependencyData;
    }

    private boolean getTcsEnabled() 
    {
        // A missing key gives null, and parseBoolean(null) is false, so the service stays disabled
        // unless the value is "true" in any case.
        String enabled = (String) this.depProps.get(PROPERTY_TCS_ENABLED);
        
        return Boolean.parseBoolean(enabled);
    }
    
    private List<String> getExcludeResourceList() 
    {
        List<String> pkgList = null;
        String list = (String) this.depProps.get(PROPERTY_TCS_EX_RESOURCES);
        
        if (null != list) 
        {
            // Only the comma is used as separator; whether surrounding spaces are trimmed depends
            // on StringHelper.getList.
            pkgList = StringHelper.getList(list, ",");
        }
        
        return pkgList;
    }
    
    /**
     * Returns null for null or empty names; otherwise the substring after the first dot, or the
     * full name when there is no dot.
     */
    public String getComponentTypeFromName(String displayCompName)
    {
        String type = null;
        
        if (null != displayCompName && displayCompName.length() > 0)
        {
            type = displayCompName.substring(displayCompName.indexOf(".") + 1);
        }
        
        return type;
    }
}
