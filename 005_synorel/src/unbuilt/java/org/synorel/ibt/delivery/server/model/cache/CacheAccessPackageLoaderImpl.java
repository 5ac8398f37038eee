/*
 * Serves the package loader's reads from the per-package caches held by the CacheLoader singleton,
 * and refuses every operation outside that role. Each supported lookup calls
 * CacheLoader.getInstance() afresh, asks it for one cache kind by package id (package, message,
 * help, rule, GIS, dependency, review, item, form mapping and others), and delegates to that
 * cache. A null cache is read as a package that was never loaded and becomes
 * PackageNotLoadedException; many lookups first return null (or -1) when the package id or key is
 * null, so a null argument never reaches CacheLoader. The class has no fields, so the only shared
 * state is inside CacheLoader, and packages must be loaded there before any lookup succeeds. The
 * remaining interface methods throw MethodNotImplementedException unconditionally.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.GISData;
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
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;

/**
 * Cache access used by the package loader: reads from the caches held by
 * CacheLoader and rejects the operations the loader does not support.
 *
 */
public class CacheAccessPackageLoaderImpl implements CacheAccessIF {

	/**
	 * Package administration (load state, loading, load demand, test-code maps, synchronisation)
	 * is not offered here: this method and the following ones up to isAllowSynchronize throw
	 * MethodNotImplementedException on every call, whatever the arguments, so callers needing them
	 * must use another CacheAccessIF implementation.
	 */
	@Override
	public boolean isPackageLoaded(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.isPackageLoaded(): "+
				"Not supported in CacheLoader");
	}

	@Override
	
	public List<PackageAdminData> getLoadedPackages() {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getLoadedPackages(): "+
				"Not supported in CacheLoader");
	}

	@Override
	
	public List<PackageAdminData> getLoadedPackages(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getLoadedPackages(): "+
				"Not supported in CacheLoader");
	}

	@Override
	
	public PackageAdminData getLoadedPackage(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getLoadedPackage(): "+
				"Not supported in CacheLoader");
	}

	/**
	 * Both getPackage overloads refuse the call; package contents are read instead through
	 * getPackageData below, which needs the package already present in CacheLoader.
	 */
	@Override
	
	public HashMap<String, Object> getPackage(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getPackage(): "+
				"Not supported in CacheLoader");
	}

	@Override
	
	public HashMap<String, Object> getPackage(String pkgId, String adminCode, String param) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getPackage(): "+
				"Not supported in CacheLoader");
    }

	@Override
	public void loadPackage(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.loadPackage(): "+
				"Not supported in CacheLoader");
	}

	/**
	 * No ensurePackageLoaded overload triggers loading here, so the loader must have filled
	 * CacheLoader before any lookup below is called, or those lookups throw
	 * PackageNotLoadedException.
	 */
	@Override
	public void ensurePackageLoaded(String pkgId, String adminCode,
			boolean isLoadContents) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.ensurePackageLoaded(pkgId, adminCode, isLoadContents):  " + 
				"Not supported in CacheAccessCFImpl");		
	}

	@Override
	public void ensurePackageLoaded(String pkgId, boolean isLoadContents) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.ensurePackageLoaded(pkgId, isLoadContents): "+
				"Not supported in CacheLoader");
	}

	@Override
	public void setPackageLoadDemand(String pkgId, String adminCode,
			long demand, boolean loadContents) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.setPackageLoadDemand(): "+
				"Not supported in CacheLoader");
	}

	@Override
	public TestCodeMap getTestCodeMap() {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getTestCodeMap(): "+
				"Not supported in CacheLoader");
	}

	@Override
	public TestCodeMap getTestCodeMap(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getTestCodeMap(): "+
				"Not supported in CacheLoader");
	}

	@Override
	public boolean isAllowSynchronize(String pkgId,
			List<String> componentCodeList, Map<String, Long> durationMap) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.isAllowSynchonize(): "+
				"Not supported in CacheLoader");
	}

	/**
	 * Looks up the PackageCache for pkgId and returns the package stored under packageName. Unlike
	 * most lookups below it does not screen null arguments first, so a null pkgId goes straight to
	 * CacheLoader.getPackageCache and the outcome depends on that method.
	 */
	@Override
	public PackageData getPackageData(String pkgId, String packageName)
			throws PackageNotLoadedException {
		PackageCache packageCache = 
			CacheLoader.getInstance().getPackageCache(pkgId);
		if(packageCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return packageCache.getPackage(packageName);
	}

	/**
	 * Returns -1 rather than null for missing arguments because the result is a primitive int; for
	 * example getNextComponentIndex(null, "A", 3) yields -1 without touching CacheLoader. With
	 * both ids present the index search is delegated to the PackageCache, and only a missing
	 * package raises PackageNotLoadedException.
	 */
	@Override
	public int getNextComponentIndex(String pkgId, String parentCompId,
			int index) throws PackageNotLoadedException {
		if(pkgId == null || parentCompId == null) {
			return -1;
		}
		PackageCache packageCache = 
			CacheLoader.getInstance().getPackageCache(pkgId);
		if(packageCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return packageCache.getNextComponentIndex(parentCompId, index);
	}

	/**
	 * The null screen covers pkgId and toolCode but not testletId, so a null testletId is passed
	 * on to PackageCache.getSectionCache unchanged.
	 */
	@Override
	public SectionCache getSectionCache(String pkgId, String testletId,
			String toolCode) throws PackageNotLoadedException {
		if(pkgId == null || toolCode == null) {
			return null;
		}
		PackageCache packageCache = 
			CacheLoader.getInstance().getPackageCache(pkgId);
		if(packageCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return packageCache.getSectionCache(testletId, toolCode);
	}

	/**
	 * Message text is keyed by messageId and a numeric language code; lang is passed through
	 * unchecked to MessageCache.getMessage, which alone decides what an unknown language yields.
	 */
	@Override
	public MessageCacheData getMessage(String pkgId, String messageId, int lang)
			throws PackageNotLoadedException {
		// Both arguments are checked before the cache lookup, so a call with a null messageId
		// returns null even when the package was never loaded, rather than throwing.
		if(pkgId == null || messageId == null) {
			return null;
		}
		MessageCache messageCache = 
			CacheLoader.getInstance().getMessageCache(pkgId);
		if(messageCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return messageCache.getMessage(messageId, lang);
	}

	/**
	 * The next six help methods share one HelpCache per package: help screens, direction
	 * behaviour, lookups by component key and mode, suppression, response help by item and
	 * language, and group attributes all come from that one object, so a missing HelpCache makes
	 * every one of them throw PackageNotLoadedException.
	 */
	@Override
	public HelpScreenData[] getAllHelpScreen(String pkgId, String compId)
			throws PackageNotLoadedException {
		if(pkgId == null || compId == null) {
			return null;
		}
		HelpCache helpCache = 
			CacheLoader.getInstance().getHelpCache(pkgId);
		if(helpCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return helpCache.getAllHelpScreen(compId);
	}

	@Override
	public DirectionBehaviourData[] getAllDirection(String pkgId, String compId)
			throws PackageNotLoadedException {
		if(pkgId == null || compId == null) {
			return null;
		}
		HelpCache helpCache = 
			CacheLoader.getInstance().getHelpCache(pkgId);
		if(helpCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return helpCache.getAllDirection(compId);
	}

	@Override
	public HelpLookupData getHelp(String pkgId, String componentKey, int mode)
			throws PackageNotLoadedException {
		if(pkgId == null || componentKey == null) {
			return null;
		}
		HelpCache helpCache = 
			CacheLoader.getInstance().getHelpCache(pkgId);
		if(helpCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return helpCache.getHelp(componentKey, mode);
	}

	@Override
	public HelpSuppressedData getHelpSuppress(String pkgId, String compId)
			throws PackageNotLoadedException {
		if(pkgId == null || compId == null) {
			return null;
		}
		HelpCache helpCache = 
			CacheLoader.getInstance().getHelpCache(pkgId);
		if(helpCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return helpCache.getHelpSuppress(compId);
	}

	@Override
	public HelpLookupData getRespHelp(String pkgId, String itemId, int lang)
			throws PackageNotLoadedException {
		if(pkgId == null || itemId == null) {
			return null;
		}
		HelpCache helpCache = 
			CacheLoader.getInstance().getHelpCache(pkgId);
		if(helpCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return helpCache.getRespHelp(itemId, lang);
	}

	/**
	 * Exposed as getHelpAttribute but delegates to HelpCache.getAttribute, returning the nested
	 * HelpGroup.Attribute type.
	 */
	@Override
	public HelpGroup.Attribute getHelpAttribute(String pkgId, String compId)
			throws PackageNotLoadedException {
		if(pkgId == null || compId == null) {
			return null;
		}
		HelpCache helpCache = 
			CacheLoader.getInstance().getHelpCache(pkgId);
		if(helpCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return helpCache.getAttribute(compId);
	}

	/**
	 * Returns the list of rule entries for ruleId; a null pkgId or ruleId yields null rather than
	 * an empty list, so callers must test for null before iterating.
	 */
	@Override
	public List<InxclusionCacheData> getInxclusionRule(String pkgId, String ruleId)
			throws PackageNotLoadedException {
		if(pkgId == null || ruleId == null) {
			return null;
		}
		InxclusionRuleCache inxclusionRuleCache = 
			CacheLoader.getInstance().getInxclusionRuleCache(pkgId);
		if(inxclusionRuleCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return inxclusionRuleCache.getRule(ruleId);
	}

	/**
	 * The package-wide print text takes no key, so there is no null screen: the only early exit is
	 * PackageNotLoadedException when the rule cache is absent.
	 */
	@Override
	public String getInxclusionPrintText(String pkgId)
			throws PackageNotLoadedException {
		InxclusionRuleCache inxclusionRuleCache = 
			CacheLoader.getInstance().getInxclusionRuleCache(pkgId);
		if(inxclusionRuleCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return inxclusionRuleCache.getPrintText();
	}

	/**
	 * Maps a target component id to the latest component id held in the package's
	 * LatestCompIdCache; the package parameter is spelled pkeId here and serves the same role as
	 * pkgId elsewhere.
	 */
	@Override
	public String getLatestCompId(String pkeId, String targetCompId)
			throws PackageNotLoadedException {
		if(pkeId == null || targetCompId == null) {
			return null;
		}
		LatestCompIdCache latestCompIdCache = 
			CacheLoader.getInstance().getLatestCompIdCache(pkeId);
		if(latestCompIdCache == null) {
			throw new PackageNotLoadedException("The package ["+pkeId+"] has NOT been loaded");
		}
		return latestCompIdCache.getLatestCompId(targetCompId);
	}

	/**
	 * Reference groups are fetched by group id from the package's ReferenceCache; null ids
	 * short-circuit to null before any cache is consulted.
	 */
	@Override
	public ReferenceGroup getReference(String pkgId, String referenceGroupId)
			throws PackageNotLoadedException {
		if(pkgId == null || referenceGroupId == null) {
			return null;
		}
		ReferenceCache referenceCache = 
			CacheLoader.getInstance().getReferenceCache(pkgId);
		if(referenceCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return referenceCache.getReference(referenceGroupId);
	}

	/**
	 * Looks up GIS data by base component id in the package's GisCache, in the same order as the
	 * other keyed lookups: null check, then cache presence, then delegation.
	 */
	@Override
	public GISData getGIS(String pkgId, String baseComponentId)
			throws PackageNotLoadedException {
		if(pkgId == null || baseComponentId == null) {
			return null;
		}
		GisCache gisCache = 
			CacheLoader.getInstance().getGisCache(pkgId);
		if(gisCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return gisCache.getGIS(baseComponentId);
	}

	/**
	 * Reads one dependency entry by target component; getAllDependencyData below returns the whole
	 * array from the same DependencyCache and, having no key, checks only for a missing cache.
	 */
	@Override
	public DependencyData getDependencyData(String pkgId,
			String targetComponentId) throws PackageNotLoadedException {
		if(pkgId == null || targetComponentId == null) {
			return null;
		}
		DependencyCache dependencyCache = 
			CacheLoader.getInstance().getDependencyCache(pkgId);
		if(dependencyCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return dependencyCache.getDependencyData(targetComponentId);
	}

	@Override
	public DependencyData[] getAllDependencyData(String pkgId)
			throws PackageNotLoadedException {
		DependencyCache dependencyCache = 
			CacheLoader.getInstance().getDependencyCache(pkgId);
		if(dependencyCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return dependencyCache.getAllDependencyData();
	}

	/**
	 * Review parameters are keyed by base id in the package's ReviewCache; the result is returned
	 * as the cache gives it.
	 */
	@Override
	public ReviewParameter getReviewParameter(String pkgId, String baseId)
			throws PackageNotLoadedException {
		if(pkgId == null || baseId == null) {
			return null;
		}
		ReviewCache reviewCache = 
			CacheLoader.getInstance().getReviewCache(pkgId);
		if(reviewCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return reviewCache.getReviewParameter(baseId);

	}

	/**
	 * Reads per-item information from ItemInfoCache; the bulk form getItemInfoMap just below is
	 * refused here, so callers needing several items must request them one id at a time.
	 */
	@Override
	public ItemInfoCacheData getItemInfoCacheData(String pkgId, String itemId)
			throws PackageNotLoadedException {
		if(pkgId == null || itemId == null) {
			return null;
		}
		ItemInfoCache itemInfoCache = 
			CacheLoader.getInstance().getItemInfoCache(pkgId);
		if(itemInfoCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return itemInfoCache.getItemInfoCacheData(itemId);

	}

	@Override
	public Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId, int lang)
			throws PackageNotLoadedException {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getItemInfoMap(): "+
				"Not supported in CacheLoader");
	}

	/**
	 * Item sets come from the package's ItemSetCache by set id, with the same
	 * null-then-missing-cache checks as the item lookup above.
	 */
	@Override
	public ItemSetData getItemSetCacheData(String pkgId, String setId)
			throws PackageNotLoadedException {
		if(pkgId == null || setId == null) {
			return null;
		}
		ItemSetCache itemSetCache = 
			CacheLoader.getInstance().getItemSetCache(pkgId);
		if(itemSetCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return itemSetCache.getItemSetCacheData(setId);
	}

	/**
	 * This signature declares no throws clause, yet it raises PackageNotLoadedException the same
	 * way as its neighbours when the ItemGroupCache is absent.
	 */
	@Override
	public ItemGroupData getItemGroupData(String pkgId, String baseId) {
		if(pkgId == null || baseId == null) {
			return null;
		}
		ItemGroupCache itemGroupCache = 
			CacheLoader.getInstance().getItemGroupCache(pkgId);
		if(itemGroupCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return itemGroupCache.getItemGroupData(baseId);
	}

	/**
	 * Returns the single SKMTestUnitComponents object for the package; there is no key, so no null
	 * screen.
	 */
	@Override
	public SKMTestUnitComponents getSKMTestUnitComponent(String pkgId)
			throws PackageNotLoadedException {
		SKMCache skmCache = 
			CacheLoader.getInstance().getSKMCache(pkgId);
		if(skmCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return skmCache.getSKMTestUnitComponent();
	}

	public ScoreConfigData getScoreConfig(String pkgId, String adminCode,
			String testletId) throws PackageNotLoadedException {
		ESKMCache eskmCache = 
			CacheLoader.getInstance().getESKMCache(pkgId);
		if(eskmCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return eskmCache.getScoreConfig(adminCode, testletId);
	}

	/**
	 * The group-id overload is refused; only the admin-code and form-code overloads below read the
	 * PreBuiltObjectCache.
	 */
	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId,
			int groupId, String name) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getLoadedPackages(): "+
				"Not supported in CacheLoader");		
	}
	
	/**
	 * Fetches a prebuilt object by admin code, form code and object type; none of the arguments is
	 * screened for null, so every one reaches PreBuiltObjectCache unchanged.
	 */
	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String adminCode,
			String formCode, String objectType) throws PackageNotLoadedException {
		PreBuiltObjectCache preBuiltObjectCache = 
			CacheLoader.getInstance().getPreBuiltObjectCache(pkgId);

		if(preBuiltObjectCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return preBuiltObjectCache.getPreBuildObject(adminCode, formCode, objectType);

	}
	
	/**
	 * Same lookup as above with a list of older form codes also passed through; the cache alone
	 * decides how they are used alongside formCode.
	 */
	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String adminCode,
			String formCode, List<String> oldFormCodes, String objectType)
			throws PackageNotLoadedException {
		PreBuiltObjectCache preBuiltObjectCache = 
			CacheLoader.getInstance().getPreBuiltObjectCache(pkgId);

		if(preBuiltObjectCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return preBuiltObjectCache.getPreBuildObject(adminCode, formCode, oldFormCodes, objectType);
	}
	
	@Override
	public List<String> getDeliverableForm(String pkgId, String adminCode)
			throws PackageNotLoadedException {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getDeliverableForm(): "+
				"Not supported in CacheLoader");		
	}
	
	/**
	 * The four form methods that follow share the package's FormMappingCache: getForm resolves a
	 * list of form codes to FormData, getTestletId maps an assessment logical id to testlet ids,
	 * and getAllForm and getFormIdMapping return package-wide views; none screens its arguments
	 * for null.
	 */
	@Override
	public FormData getForm(String pkgId, List<String> formCodes)
			throws PackageNotLoadedException {
		FormMappingCache formMappingCache = CacheLoader.getInstance()
				.getFormMappingCache(pkgId);

		if (formMappingCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId
					+ "] has NOT been loaded");
		}
		return formMappingCache.getForm(formCodes);
	}
	
	@Override
	public String[] getTestletId(String pkgId, String assessLogicalId)
			throws PackageNotLoadedException {
		FormMappingCache formMappingCache = CacheLoader.getInstance()
				.getFormMappingCache(pkgId);

		if (formMappingCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId
					+ "] has NOT been loaded");
		}
		return formMappingCache.getTestletId(assessLogicalId);
	}
	
	@Override
	public List<String> getAllForm(String pkgId) throws PackageNotLoadedException{
		FormMappingCache formMappingCache = CacheLoader.getInstance().getFormMappingCache(pkgId);
		if(formMappingCache == null ){
			throw new PackageNotLoadedException("The package [" + pkgId
					+ "] has NOT been loaded");
		}
		return formMappingCache.getAllForm();
	}

	/**
	 * Returns a raw HashMap whose key and value types this signature does not declare, so callers
	 * must cast the entries themselves.
	 */
	@Override
	public HashMap getFormIdMapping(String pkgId)
			throws PackageNotLoadedException {
		FormMappingCache formMappingCache = CacheLoader.getInstance().getFormMappingCache(pkgId);
		if(formMappingCache == null){
			throw new PackageNotLoadedException("The package [" + pkgId
					+ "] has NOT been loaded");
		}
		return formMappingCache.getFormIdMapping();
	}
	
	/**
	 * Test configuration, block forms, full form codes, both getScoreConfigData overloads and
	 * exception posting are refused here, whatever the arguments.
	 */
	@Override
	public TestAdminData getTestConfigData(String pkgId, String adminCode,
			String testCode) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getTestConfigCache(): "+
				"Not supported in CacheLoader");		
	}

	@Override
	public Map<String, TestAdminData> getBlockForms(String pkgId,
			String testAdminId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getBlockForms(): "+
				"Not supported in CacheLoader");		
	}

	@Override
	public List<String> findFullFormCode(String pkgId, String adminCode,
			String testletId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.findFullFormCode(): "+
				"Not supported in CacheLoader");		
	}

	@Override
	public ScoreConfigData getScoreConfigData(String pkgId, String adminCode,
			String testId) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getScoreConfig(): "+
				"Not supported in CacheLoader");
	}

	@Override
	public List<ScoreConfigData> getScoreConfigData(String pkgId,
			String adminCode, String testId, List<String> componentList) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getScoreConfig(): "+
				"Not supported in CacheLoader");
	}

	@Override
	public void postExceptionData(ServerExceptionData data) {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.postExceptionData(): "+
				"Not supported in CacheLoader");
	}

	/**
	 * Reads session parameters from the first session of the package stored under the fixed name
	 * "Not Clone"; neither the package nor its first session is checked before the next call in
	 * the chain.
	 */
	@Override
	public SessionParameters getSessionParameters(String pkgId)
			throws PackageNotLoadedException {
		PackageCache packageCache = 
			CacheLoader.getInstance().getPackageCache(pkgId);
		if(packageCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return packageCache.getPackage("Not Clone").getFirstSessionData().getSessionParameters();
	}

	/**
	 * Answers from the PackageCache's own flag, so an unloaded package throws
	 * PackageNotLoadedException instead of returning false.
	 */
	@Override
	public boolean isPackageRestartable(String pkgId)
			throws PackageNotLoadedException {
		PackageCache packageCache = 
			CacheLoader.getInstance().getPackageCache(pkgId);
		if(packageCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		return packageCache.isRestartable();
	}

	/**
	 * Builds a new CMPStartParameter on each call from two sources: package admin data from
	 * CacheLoader.getLoadedPackage, and item-blocking data and pin version code from the
	 * CompBlockCache. Only the CompBlockCache is checked; the admin data is stored as returned.
	 */
	@Override
	public CMPStartParameter getCMPStartParameter(String pkgId) throws PackageNotLoadedException {
		CompBlockCache compBlockCache = 
			CacheLoader.getInstance().getCompBlockCache(pkgId);
		if(compBlockCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		CMPStartParameter parameter = new CMPStartParameter(pkgId);
		parameter.setPkgAdminData(CacheLoader.getInstance().getLoadedPackage(pkgId));
		parameter.setItemScoreBlockingData(compBlockCache.getItemBlockingData());
		parameter.setPinVersionCode(compBlockCache.getPinVersionCode());
		return parameter;		
	}

	/**
	 * Hands the caller's ButtonAttributes to the package's ButtonTextCache; the method returns
	 * nothing, so whatever the cache does with ba is its only effect.
	 */
	@Override
	public void setButtonText(final String pkgId, final ButtonAttributes ba)
			throws PackageNotLoadedException {
		ButtonTextCache buttonTextCache = 
			CacheLoader.getInstance().getButtonTextCache(pkgId);
		if(buttonTextCache == null) {
			throw new PackageNotLoadedException("The package ["+pkgId+"] has NOT been loaded");
		}
		buttonTextCache.setButtonText(ba);		
	}

	/**
	 * Key passwords, score config sessions, item tables, AIDI data and parameters, program
	 * screens, form exclusion data and form relationships are refused from here to the end of the
	 * class; each throws MethodNotImplementedException before reading any argument.
	 */
	@Override
	public String getKeyPassword(String pkgId) throws PackageNotLoadedException {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getKeyPassword(): "+
				"Not supported in CacheLoader");
	}

	@Override
	public ScoreConfigSession getScoreConfigSession(String pkgId,
			String adminCode) throws PackageNotLoadedException {
		throw new MethodNotImplementedException("CacheAccessPackageLoaderImpl.getScoreConfigSession(): "+
				"Not supported in CacheLoader");
	}

	@Override
	public ScoreConfigSession getScoreConfigSession(String pkgId,
			String adminCode, String testId) throws PackageNotLoadedException {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getScoreConfigSession():  " + 
				"Not supported in CacheAccessCFImpl");
	}

	@Override
	public ItemTableData getItemTableData(String pkgId, String testletId)
			throws PackageNotLoadedException {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getItemTableData():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public AIDIData getAIDIData(String programCode) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getAIDIData():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public List<String> getAllAIDIProgramCode() {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getAllAIDIProgramCode():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public AIDIData.LoadParam getAIDIParam(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getAIDIParam():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public FormExclusionData getFormExclusionData(String pkgId,
			String itemId, URLData urlData) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getFormExclusionData():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public ProgramSpecificScreenData getScreenData(String programCode) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getScreenData():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public ProgramSpecificScreenData.LoadParam getScreenParam(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getScreenParam():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public FormExclusionProgramData getFormExclusionProgramData(String programCode,
			String blockId, URLData urlData) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getFormExclusionProgramData():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public FormExclusionParam getFormExclusionParam(String pkgId) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getFormExclusionParam():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	/**
	 * The list overload of getFormExclusionParam is refused the same way as the single-id one,
	 * even for an empty list.
	 */
	@Override
	public Map<String, FormExclusionParam> getFormExclusionParam(List<String> pkgIds) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getFormExclusionParam():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}

	@Override
	public List<FormRelationshipData> getFormRelationship(String pkgId,
			String testletId) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getFormRelationship():  " + 
				"Not supported in CacheAccessPackageLoaderImpl");
	}
}
