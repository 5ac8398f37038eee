/*
 * Answers cache lookups for the package loader application through the CacheAccessIF contract,
 * reading only from caches that the CacheLoader singleton already holds. Every supported getter
 * follows the same path: optionally reject null ids, fetch the per-package cache object from
 * CacheLoader.getInstance(), throw PackageNotLoadedException if that cache is absent, then
 * delegate the lookup to the cache. The class has no fields and keeps no state of its own, so each
 * call fetches its cache again. Many interface methods (loading, synchronising, scoring
 * configuration, exclusions, AIDI) are not offered here and throw MethodNotImplementedException as
 * soon as they are called. The supported getters only succeed once the CacheLoader holds the
 * relevant package caches; before that they report the package as not loaded.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.exception.PSDNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;

/**
 * The <code>CacheAccessPackageLoaderImpl</code> is
 * implementation of {@link CacheAccessIF} for package Loader application
 * 
 * 
 */
public class CacheAccessPackageLoaderImpl implements CacheAccessIF {

	/**
	 * Fails at once instead of answering. MethodNotImplementedException is thrown without a throws
	 * clause, so it is unchecked, and callers in the package loader get no compile-time warning.
	 * The same holds for the getLoadedPackages and getLoadedPackage variants below.
	 */
	public boolean isPackageLoaded(String pkgId) {
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.isPackageLoaded() is not supported");
	}

	public List<PackageAdminData> getLoadedPackages() {
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getLoadedPackages() is not supported");
	}
	
	public List<PackageAdminData> getLoadedPackages(String instance){
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getLoadedPackages() is not supported");
	}

	public PackageAdminData getLoadedPackage(String pkgId) {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getLoadedPackage() is not supported");
	}

	/**
	 * Neither raw-map overload of getPackage is supported here; typed package access goes through
	 * getPackageData instead.
	 */
	public HashMap<String, Object> getPackage(String pkgId) {
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getPackage() is not supported");
	}

	public HashMap<String, Object> getPackage(String instance, String cacheType, String pkgId) {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getPackage() is not supported");
	}

	/**
	 * None of the ensure methods load anything in this implementation. The getters below can
	 * therefore only find packages whose caches the CacheLoader already has, and a caller cannot
	 * use these methods to pull a package in first.
	 */
	public void ensurePackageLoaded(String pkgId, RegData regData, boolean isLoadContents) {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.ensurePackageLoaded(pkgId, adminCode, isLoadContents):  Not supported in CacheLoader");
	}

	public void ensurePackageLoaded(String pkgId, boolean isLoadContents) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.ensurePackageLoaded(pkgId, isLoadContents): "+
				"Not supported in CacheLoader");
	}

	public void ensurePSDLoaded(PackageAdminData pkgAdminData) throws PSDNotLoadedException {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.ensurePSDLoaded(): Not supported in CacheLoader");
	}

	public void ensureACDCellLoaded(IbtStartParameters ibtParam, RegData regData) throws PackageNotLoadedException {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.ensureACDCellLoaded():  Not supported in CacheLoader");
	}

	/**
	 * Load-demand tracking and the synchronise check are not offered. Since the class has no
	 * fields, there is nowhere here to record a timestamp or last-access value.
	 */
	public void setPackageLoadDemand(String pkgId, String instance, long timestamp, boolean isLoadContents) {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.setPackageLoadDemand() is not supported");
	}

	public boolean isAllowSynchronize(String instance, List<String> urlList, Map<String, Long> lastAccessMap) {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.isAllowSynchonize() is not supported");
	}

	/**
	 * Unlike most getters below, pkgId is not checked for null first; it goes straight to
	 * getPackageCache. If no cache exists, the exception text embeds the id in brackets; for
	 * example, pkgId "P1" yields "The package [P1] has NOT been loaded".
	 */
	public PackageData getPackageData(String pkgId, String instance) throws PackageNotLoadedException {
	    PackageCache cache = CacheLoader.getInstance().getPackageCache(pkgId);
	    if (cache == null) {
	        throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		// The caller's instance string is forwarded unchanged, so this cache's getPackage is what
		// decides what is returned for it.
		return cache.getPackage(instance);
	}

	public int getNextComponentIndex(String pkgId, String compId,
			int numComp) throws PackageNotLoadedException {
		// A null id yields the sentinel -1 rather than an exception, and the loader is never
		// consulted in that case. For example, compId null returns -1 even when the package is not
		// loaded at all.
		if (pkgId == null || compId == null) {
			return -1;
		}
        PackageCache cache = CacheLoader.getInstance().getPackageCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		// numComp is passed through without a range check; any bounds handling belongs to
		// PackageCache.getNextComponentIndex.
		return cache.getNextComponentIndex(compId, numComp);
	}

	public SectionCache getSectionCache(String pkgId, String testSectionId, 
			String scodeId) throws PackageNotLoadedException {
		// Only pkgId and scodeId are guarded. A null testSectionId is not rejected and reaches
		// cache.getSectionCache as is.
		if (pkgId == null || scodeId == null) {
			return null;
		}
		
        PackageCache cache = CacheLoader.getInstance().getPackageCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getSectionCache(testSectionId, scodeId);
	}

	public MessageCacheData getMessage(
			String pkgId, String itemId, int pos)  throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// Messages live in their own per-package MessageCache rather than in PackageCache. A
		// package can therefore fail here even when getPackageData succeeds, if the loader has no
		// message cache for it.
		MessageCache cache = CacheLoader.getInstance().getMessageCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		// pos is forwarded unchecked, so negative or out-of-range positions are left to
		// MessageCache.getMessage.
		return cache.getMessage(itemId, pos);
	}

	public HelpScreenData[] getAllHelpScreen(String pkgId, String itemId) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// The help screens, directions, help lookups, suppression flags, response help and help
		// attributes below all read the same per-package HelpCache. Each method fetches that cache
		// again on every call instead of sharing a reference.
		HelpCache cache = CacheLoader.getInstance().getHelpCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getAllHelpScreen(itemId);
	}
	
	public DirectionBehaviourData[] getAllDirection(String pkgId, String itemId) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// Direction behaviour data comes from HelpCache, not from a separate cache. A package
		// without a help cache therefore fails here with PackageNotLoadedException.
		HelpCache cache = CacheLoader.getInstance().getHelpCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getAllDirection(itemId);
	}
	
	public HelpLookupData getHelp(String pkgId, String itemId, int pos) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// This reads the general help for an item position. getRespHelp below takes the same
		// arguments but calls a different HelpCache method, so the two must not be swapped.
		HelpCache cache = CacheLoader.getInstance().getHelpCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getHelp(itemId, pos);
	}
	
	public HelpSuppressedData getHelpSuppress(String pkgId, String itemId) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// No position argument is used; suppression is looked up per item only.
		HelpCache cache = CacheLoader.getInstance().getHelpCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getHelpSuppress(itemId);
	}
	
	
	public HelpLookupData getRespHelp(String pkgId, String itemId, int pos) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// Same guards and cache as getHelp, but the lookup goes through HelpCache.getRespHelp.
		HelpCache cache = CacheLoader.getInstance().getHelpCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getRespHelp(itemId, pos);
	}
	public HelpGroup.Attribute getHelpAttribute(String pkgId, String itemId) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// The cache method is named getAttribute, not getHelpAttribute. It returns the nested
		// HelpGroup.Attribute type for the item.
		HelpCache cache = CacheLoader.getInstance().getHelpCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getAttribute(itemId);
	}

	public List<InxclusionCacheData> getInxclusionRule(
			String pkgId, String exclusionId) throws PackageNotLoadedException {
		// A null return here only means an id was null. The not-loaded case is always signalled by
		// PackageNotLoadedException, never by null.
		if (pkgId == null || exclusionId == null) {
			return null;
		}
		InxclusionRuleCache cache = CacheLoader.getInstance().getInxclusionRuleCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getRule(exclusionId);
	}

	public String getInxclusionPrintText(String pkgId) throws PackageNotLoadedException {
		// The print text is package-wide, so only pkgId is taken. There is no null guard, and the
		// id goes directly to getInxclusionRuleCache.
		InxclusionRuleCache cache = CacheLoader.getInstance().getInxclusionRuleCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getPrintText();
	}
	
	public String getLatestCompId(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Maps a component id through the package's LatestCompIdCache. Null ids short-circuit to
		// null before the loader is touched.
		LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getLatestCompId(compId);
	}

	public ReferenceGroup getReference(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// References are read per component from the package's ReferenceCache.
		ReferenceCache cache = CacheLoader.getInstance().getReferenceCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getReference(compId);
	}
	
	public GISData getGIS(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// GIS data has its own per-package GisCache. The blank line before the check changes
		// nothing; the not-loaded test still directly follows the fetch.
		GisCache cache = CacheLoader.getInstance().getGisCache(pkgId);
		
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getGIS(compId);
	}
	
	public DependencyData getDependencyData(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// A single component's dependency is read here. getAllDependencyData below returns the
		// whole package's set from the same DependencyCache.
		DependencyCache cache = CacheLoader.getInstance().getDependencyCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getDependencyData(compId);
	}
	
	public DependencyData[] getAllDependencyData(String pkgId) throws PackageNotLoadedException {
		// This variant takes no component id and so has no null guard. pkgId is handed to the
		// loader even if it is null.
		DependencyCache cache = CacheLoader.getInstance().getDependencyCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getAllDependencyData();
	}
	
	
	public ReviewParameter getReviewParameter(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) { 
			return null;
		}
		// Review parameters come from the package's ReviewCache, with the same null-to-null and
		// missing-cache-to-exception rules as the other component getters.
		ReviewCache cache = CacheLoader.getInstance().getReviewCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getReviewParameter(compId);
	}
	
	public ItemInfoCacheData getItemInfoCacheData(String pkgId, String itemId) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// Item information is looked up one item at a time. The whole-package map variant below is
		// not offered here.
		ItemInfoCache cache = CacheLoader.getInstance().getItemInfoCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getItemInfoCacheData(itemId);
	}
	
	public Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId, int systemVersion) throws PackageNotLoadedException {
	    // getItemInfoMap throws regardless of systemVersion; use getItemInfoCacheData per item
	    // instead.
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getItemInfoMap(): is not supported");
	}
	
	public ItemSetData getItemSetCacheData(String pkgId, String itemId) throws PackageNotLoadedException {
		if (pkgId == null || itemId == null) {
			return null;
		}
		// Item sets are read from the package's ItemSetCache, using the item id as the key.
		ItemSetCache cache = CacheLoader.getInstance().getItemSetCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getItemSetCacheData(itemId);
	}
	
	/**
	 * No throws clause is declared, yet PackageNotLoadedException is still thrown below. That
	 * compiles only because the exception is unchecked, so callers are not forced to handle the
	 * not-loaded case here.
	 */
	public ItemGroupData getItemGroupData(String pkgId, String id) {
		if (pkgId == null || id == null) {
			return null;
		}
		ItemGroupCache cache = CacheLoader.getInstance().getItemGroupCache(pkgId);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
        }
		return cache.getItemGroupData(id);
	}
	
	/**
	 * Both overloads that take a pkgId and adminCode throw. Prebuilt objects are available only
	 * through the pkgStruct and pkgCode overload further down.
	 */
	public PreBuildObjectData getPreBuildObject(String pkgId, String adminCode, int prebuildType, String instance) {
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getPreBuildObject(): is not supported");
	}
	
    public PreBuildObjectData getPreBuildObject(String pkgId, String adminCode, String prebuildName, String instance) {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getPreBuildObject() is not supported");
    }
    
	public PreBuildObjectData getPreBuildObject(String pkgStruct,
			String pkgCode, String prebuildType, String collectionCode,
			long skmTime, List<String> assembledForms, String instance) throws PackageNotLoadedException  {
		// Prebuilt objects are cached per pkgStruct and pkgCode pair, not per pkgId. The error
		// message names only pkgStruct, so two packages sharing a structure give identical
		// messages.
		PreBuiltObjectCache cache = CacheLoader.getInstance().getPreBuiltObjectCache(pkgStruct, pkgCode);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgStruct + "] has NOT been loaded");
        }
		// All selection inputs, including the time value and the assembled form list, are passed
		// through unchecked. The choice of object is made entirely by PreBuiltObjectCache.
		return cache.getPreBuildObject(prebuildType, collectionCode, skmTime, assembledForms, instance);
	}
	
    /**
     * Deliverable forms by score version are not listed here. getForm and the form map below are
     * the supported form lookups.
     */
    public List<String> getDeliverableForm(String pkgStruct, String pkgCode, String scoreVersion) throws PackageNotLoadedException {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getDeliverableForm() is not supported");
    }
    
	public FormData getForm(String pkgStruct, String pkgCode, List<String> collectionCodes) throws PackageNotLoadedException {
		// getForm, getFormToAUMap and getBaseFormTemplate share one FormMappingCache, keyed by the
		// pkgStruct and pkgCode pair. collectionCodes is forwarded unchecked, including when it is
		// null or empty.
		FormMappingCache cache = CacheLoader.getInstance().getFormMappingCache(pkgStruct, pkgCode);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgStruct + "] has NOT been loaded");
        }
		return cache.getForm(collectionCodes);
	}
    
    public Map<FormData, String> getFormToAUMap(String pkgStruct, String pkgCode) throws PackageNotLoadedException {
        FormMappingCache cache = CacheLoader.getInstance().getFormMappingCache(pkgStruct, pkgCode);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgStruct + "] has NOT been loaded");
        }
        // Whatever map the cache holds is returned directly; this method builds nothing itself.
        return cache.getFormToAUMap();
    }
    
    public String getBaseFormTemplate(String pkgStruct, String pkgCode, String baseFormCode) throws PackageNotLoadedException {
        FormMappingCache cache = CacheLoader.getInstance().getFormMappingCache(pkgStruct, pkgCode);
        if (cache == null) {
            throw new PackageNotLoadedException("The package [" + pkgStruct + "] has NOT been loaded");
        }
        // baseFormCode is not null-checked here; it goes straight to the cache lookup.
        return cache.getBaseFormTemplate(baseFormCode);
    }
	
	/**
	 * Test configuration, block forms, full form code search and both score configuration
	 * overloads all throw in the package loader. Configuration keyed by instance and score version
	 * is not served from these caches.
	 */
	public TestConfigData getTestConfigData(String instance, String pkgStruct,
			String pkgCode, String scoreVersion) 
	{
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getTestConfigCache() is not supported");
	}
	
    public Map<String, TestConfigData> getBlockForms(String instance, String pkgStruct, String pkgCode) 
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getBlockForms() is not supported");
    }
    
	public List<String> findFullFormCode(String instance, String pkgStruct,
			String pkgCode, String keyword) {
		 throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.findFullFormCode() is not supported");
	}
	
	public ScoreConfigData getScoreConfigData(String instance, String pkgStruct,
			String pkgCode, String scoreVersion)
	{
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getScoreConfig() is not supported");
	}

	public List<ScoreConfigData> getScoreConfigData(String instance, String pkgStruct,
			 String pkgCode, String surreyForm, List<String> scoreVersions) 
	{
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getScoreConfig() is not supported");
	}
	
	public SessionParameters getSessionParameters(String pkgId) throws PackageNotLoadedException 
	{
	     // Although session parameters are package-level data, they are reached through
	     // PackageCache, so a missing package cache is the only not-loaded condition checked.
	     PackageCache cache = CacheLoader.getInstance().getPackageCache(pkgId);
	     if (cache == null) {
	         throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
	     }
	     // The package is fetched with a fixed instance string rather than one supplied by the
	     // caller. Only the first session's data is read, so parameters of any later sessions are
	     // never returned by this method.
	     SessionData sessionData = cache.getPackage("Not Clone").getFirstSessionData();
	     
	     return sessionData.getSessionParameters();
	}
	
	public boolean isPackageRestartable(String pkgId) throws PackageNotLoadedException 
	{
	    // The restart flag is answered by PackageCache directly, without fetching package data for
	    // any instance.
	    PackageCache cache = CacheLoader.getInstance().getPackageCache(pkgId);
	    if (cache == null) {
	        throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
	    }
	    return cache.isRestartable();
	}

	public CMPStartParameter getCMPStartParameter(String pkgId) throws PackageNotLoadedException
	{
	    // Only the component-block cache is checked for presence; its absence is treated as the
	    // package not being loaded.
	    CompBlockCache compBlockcache = CacheLoader.getInstance().getCompBlockCache(pkgId);
	    if (compBlockcache == null) 
	    {
	        throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
	    }
	    // A new CMPStartParameter is built on every call from two sources. The admin data comes
	    // from a separate CacheLoader.getLoadedPackage lookup, while the blocking data and pin
	    // version code come from the component-block cache fetched above.
	    CMPStartParameter data = new CMPStartParameter(pkgId);
	    // The admin data is set as the loader returns it, with no check of its own. The package
	    // counts as loaded here once the component-block cache exists.
	    data.setPkgAdminData(CacheLoader.getInstance().getLoadedPackage(pkgId));
	    data.setItemScoreBlockingData(compBlockcache.getItemBlockingData());
	    data.setPinVersionCode(compBlockcache.getPinVersionCode());
	    return data;
	}

	public void setButtonText(String pkgId, ButtonAttributes button) throws PackageNotLoadedException
	{
		// Nothing is returned. The caller's button object is handed to the package's
		// ButtonTextCache, and the not-loaded check is the only validation done here; a null
		// button is not rejected.
		ButtonTextCache cache = CacheLoader.getInstance().getButtonTextCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		cache.setButtonText(button);
	}
    
    /**
     * The key password, both score-config-session overloads and item table data all throw in the
     * package loader, whatever package is named.
     */
    public String getKeyPassword(String pkgId) throws PackageNotLoadedException
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getKeyPassword() is not supported");
    }
	
	public ScoreConfigSession getScoreConfigSession(String pkgId, String testSetId,
	        String adminCode) throws PackageNotLoadedException
	{
	    throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getScoreConfigSession() is not supported");
	}	
	
	public ScoreConfigSession getScoreConfigSession(String pkgId, String testSetId,
            String adminCode, String scoreVersion) throws PackageNotLoadedException
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getScoreConfigSession() is not supported");
    }
    
    public ItemTableData getItemTableData(String pkgStruct, String pkgCode) throws PackageNotLoadedException
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getItemTableData() is not supported");
    }
    
    /**
     * The AIDI, exclusion, form-relationship and combination-assignment lookups take program,
     * server, form or instance codes rather than a loaded package id. All of them throw
     * MethodNotImplementedException here.
     */
    public AIDIData getAIDIData(String programCode)
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getAIDIData() is not supported");
    }
    
    public List<String> getAllAIDIProgramCode()
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getAllAIDIProgramCode() is not supported");
    }
    
    public AIDIParam getAIDIParam(String programCode)
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getAIDIParam() is not supported");
    }
    
    public ExclusionData getExclusionData(String serverName, String pkgCode, String testCode, 
            String examineeId, URLData remoteURL)
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getExclusionData() is not supported");
    }
    
    public ExclusionProgramData getExclusionProgramData(String programCode, String testCode, 
            String criterionSite, URLData remoteURL)
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getFormExclusionProgramData() is not supported");
    }
    
    public ExclusionParam getExclusionParam(String instance, String pkgCode)
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getFormExclusionParam() is not supported");
    }
    
    /**
     * This list-based overload throws just as the single-program version above does. Neither form
     * of exclusion parameter lookup is available in this implementation.
     */
    public Map<String, List<ExclusionParam>> getExclusionParam(List<String> programCodes)
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getFormExclusionParam() is not supported");        
    }
    
    public List<FormRelationshipData> getFormRelationship(String pkgCode, String formCode) {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getFormRelationship() is not supported");
    }
    
    /**
     * The last unsupported lookup in the class; like the others, it throws before any argument is
     * examined.
     */
    public CombAssignData selectCombAssignData(String pkgCode, String instanceCode, String formCode)
    {
        throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.selectCombAssignData() is not supported");        
    }

}
