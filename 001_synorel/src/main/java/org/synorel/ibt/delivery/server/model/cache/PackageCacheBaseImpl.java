/*
 * Holds every loaded package's cached data in one map from package id to a per-package HashMap,
 * and looks up typed caches in it by fixed string keys such as "PACKAGE_INFO" or "COMP_BLOCK".
 * Some caches sit one level deeper: the per-package map also holds, under a stage uid, a nested
 * map whose fixed keys name the stage-scoped caches. The outer map must be supplied through
 * setPackageCache before any lookup, and whatever fills it must store each cache under the exact
 * key and type these getters cast to. getCMPStartParameter combines the admin-data and comp-block
 * lookups into one start parameter object.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PackageCacheBaseImpl implements PackageCacheIF, Serializable {
	private static final Logger Log = LoggerFactory
			.getLogger(PackageCacheBaseImpl.class);
	private static final long serialVersionUID = -8888540022501115499L;

	//
	// overall cache map
	//
	private Map<String, HashMap<String, Object>> packageCache;

	/**
	 * Returns the field itself, not a copy, so changes made through it are seen by every getter
	 * here.
	 */
	public Map<String, HashMap<String, Object>> getPackageCache() {
		return this.packageCache;
	}

	/**
	 * Replaces the whole cache at once; until this is called the field is null, and any lookup
	 * with a package id throws NullPointerException.
	 */
	public void setPackageCache(
			Map<String, HashMap<String, Object>> packageCache) {
		this.packageCache = packageCache;
	}

	/**
	 * package administration object
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PackageAdminData getLoadedPackage(String pkgId) {
		// A package id missing from the outer map yields null rather than an exception, and so
		// does a present package with no "PACKAGE_INFO" entry.
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			// The cast throws ClassCastException if something other than PackageAdminData was
			// stored under this key.
			return (PackageAdminData) packageMap.get("PACKAGE_INFO");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setPackageAdminData(PackageAdminData pkgAdminData){
		// The target package is taken from the admin data itself, so a null argument throws
		// NullPointerException.
		HashMap<String, Object> packageMap  = this.packageCache.get(pkgAdminData.getPkgId());
		// Only updates a package that is already in the cache; for an unknown id the call does
		// nothing and creates no per-package map, so the package must be registered first.
		if (null != packageMap)
			packageMap.put("PACKAGE_INFO", pkgAdminData);
	}

	@Override
	public CMPStartParameter getCMPStartParameter(String pkgId){
		// A null id returns null before any map access.
		if (null == pkgId) return null;
		
		// The comp-block cache alone decides whether the package counts as loaded: an unknown id,
		// or a known id with no "COMP_BLOCK" entry, both end in PackageNotLoadedException, which
		// the caller must handle.
		CompBlockCache compBlockcache = getCompBlockCache(pkgId);
		if (null == compBlockcache) 
			throw new PackageNotLoadedException ("The package [" + pkgId + "] has NOT been loaded");
		
		CMPStartParameter data = new CMPStartParameter(pkgId);
		// Admin data can still be null here if no "PACKAGE_INFO" entry was stored, since only the
		// comp-block cache is checked above.
		data.setPkgAdminData(getLoadedPackage(pkgId));
		data.setItemScoreBlockingData(compBlockcache.getItemBlockingData());
		data.setPinVersionCode(compBlockcache.getPinVersionCode());
		
		return data;
	}

	//
	// standard APIs to access package cache
	//
	@SuppressWarnings("unchecked")
	@Override
	public PackageCache getPackageCache(String pkgId) {
		// Outer map by id, then one fixed key; null for an unknown id or an absent key, as in the
		// other package-level getters.
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);
		if (null != packageMap)
			return (PackageCache) packageMap.get("PACKAGE");
		else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public TestSetXMLCache getTestSetCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (TestSetXMLCache) packageMap.get("TEST_SET");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MessageCache getMessageCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (MessageCache) packageMap.get("MESSAGE");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HelpCache getHelpCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (HelpCache) packageMap.get("HELP");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CompBlockCache getCompBlockCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (CompBlockCache) packageMap.get("COMP_BLOCK");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public InxclusionRuleCache getInxclusionRuleCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (InxclusionRuleCache) packageMap.get("INXCLUSION_RULE");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public LatestCompIdCache getLatestCompIdCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (LatestCompIdCache) packageMap.get("LATEST_COMP_ID");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ReferenceCache getReferenceCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (ReferenceCache) packageMap.get("REFERENCE");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GisCache getGisCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (GisCache) packageMap.get("GIS");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public DependencyCache getDependencyCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (DependencyCache) packageMap.get("DEPENDENCY");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ReviewCache getReviewCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (ReviewCache) packageMap.get("REVIEW");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ItemInfoCache getItemInfoCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (ItemInfoCache) packageMap.get("ITEM_INFO");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ItemSetCache getItemSetCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (ItemSetCache) packageMap.get("ITEM_SET");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ItemGroupCache getItemGroupCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (ItemGroupCache) packageMap.get("ITEM_GROUP");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PreBuiltObjectCache getPreBuiltObjectCache(String pkgId,
			String stageUid) {
		// The per-package map holds a nested map under the stage uid, so stage uids share one key
		// space with fixed keys like "PACKAGE"; a stage uid equal to one of them would cast that
		// cache to Map and throw ClassCastException.
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			Map<String, Object> contentMap = (Map<String, Object>) packageMap
					.get(stageUid);

			if (null != contentMap) {
				return (PreBuiltObjectCache) contentMap.get("PRE_BUILT_OBJECT");
			}
		}

		return null;
	}

	/*
	 * test configuration
	 */
	@SuppressWarnings("unchecked")
	@Override
	public TestConfigCache getTestConfigCache(String pkgId, String stageUid) {
		// Reads the outer map through getPackageCache() rather than the field, so a subclass
		// overriding that getter changes this lookup and getESKMCache, unlike the others.
		HashMap<String, Object> packageMap = getPackageCache().get(
				pkgId);
		if (null != packageMap) {
			Map<String, Object> contentMap = (Map<String, Object>) packageMap
					.get(stageUid);

			if (null != contentMap) {
				return (TestConfigCache) contentMap.get("TEST_CONFIGURATION");
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ESKMCache getESKMCache(String pkgId, String stageUid) {
		HashMap<String, Object> packageMap = getPackageCache().get(
				pkgId);
		if (null != packageMap) {
			Map<String, Object> contentMap = (Map<String, Object>) packageMap
					.get(stageUid);
			if (null != contentMap) {
				// The key is the mixed-case "eSKM"; keys are matched exactly, so case must agree
				// with whatever filled the map.
				return (ESKMCache) contentMap.get("eSKM");
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public SKMCache getSKMCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			// Unlike eSKM, SKM data is package-level, read straight from the per-package map with
			// no stage uid.
			return (SKMCache) packageMap.get("SKM");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public FormMappingCache getFormMappingCache(String pkgId, String stageUid) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			Map<String, Object> contentMap = (Map<String, Object>) packageMap
					.get(stageUid);

			if (null != contentMap) {
				return (FormMappingCache) contentMap.get("FORM_MAPPING");
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public FormRelationshipCache getFormRelationshipCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			// This key, "MST COMPONENT" and "COMB ASSIGN" use a space instead of an underscore;
			// the code that fills the map must use the same spelling or the lookup returns null.
			return (FormRelationshipCache) packageMap.get("FORM RELATIONSHIP");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ButtonTextCache getButtonTextCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (ButtonTextCache) packageMap.get("BUTTON_TEXT");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MSTCompCache getMSTCompCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (MSTCompCache) packageMap.get("MST COMPONENT");
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CombAssignCache getCombAssignCache(String pkgId, String stageUid) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			Map<String, Object> contentMap = (Map<String, Object>) packageMap
					.get(stageUid);

			if (null != contentMap) {
				return (CombAssignCache) contentMap.get("COMB ASSIGN");
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ComponentCache getComponentCache(String pkgId) {
		HashMap<String, Object> packageMap = this.packageCache.get(pkgId);

		if (null != packageMap) {
			return (ComponentCache) packageMap.get("COMPONENT");
		} else
			return null;
	}
}
