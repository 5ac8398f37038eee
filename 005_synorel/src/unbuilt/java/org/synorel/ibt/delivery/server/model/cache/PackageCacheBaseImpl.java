/*
 * Serves the per-package caches held in one two-level map: package id first, then a fixed string
 * key naming each kind of cache. Every getter looks up the package's inner map and casts the entry
 * under its key, returning null when either the package or the key is absent; a value of another
 * type under a key raises ClassCastException. The outer map starts as null and is supplied through
 * setPackageCache, so it must be set before any lookup. getCMPStartParameter combines package info
 * and the component block cache into start data, and generateKeyPassword derives a per-package hex
 * digest from a configured secret.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PackageCacheBaseImpl implements Serializable, PackageCacheIF
{
	private static final Logger       logger           = LoggerFactory.getLogger(PackageCacheBaseImpl.class);

	private static final long           serialVersionUID = -8888540022501115499L;

	/**
	 * Maps a package id to its entries; some keys match a cache's getIdentifier, such as MESSAGE
	 * for MessageCache and MST COMPONENT for MSTCompCache.
	 */
	private Map<String, HashMap<String, Object>> packageCache;

	/**
	 * Created once per instance and never replaced; unlike the other caches it is not held per
	 * package.
	 */
	private TestCodeMapCache          testCodeMap;

	public PackageCacheBaseImpl()
	{
		this.testCodeMap = new TestCodeMapCache();
	}

	public Map<String, HashMap<String, Object>> getPackageCache()
	{
		return packageCache;
	}

	public void setPackageCache(Map<String, HashMap<String, Object>> packageCache)
	{
		this.packageCache = packageCache;
	}

	public TestCodeMapCache getTestCodeMap()
	{
		return testCodeMap;
	}

	public PackageAdminData getLoadedPackage(String pkgId)
	{

		HashMap<String, Object> pkgMap = packageCache.get(pkgId);

		if (pkgMap != null)
		{
			return (PackageAdminData) pkgMap.get("PACKAGE_INFO");
		}
		else
		{
			return null;
		}
	}

	/**
	 * A null id yields null; a non-null id with no COMP_BLOCK entry counts as not loaded and
	 * throws PackageNotLoadedException instead of returning null.
	 */
	public CMPStartParameter getCMPStartParameter(String pkgId)
	{
		if (pkgId == null)
		{
			return null;
		}
		else
		{
			CompBlockCache cache = getCompBlockCache(pkgId); // GET COMPONENT
			// BLOCK CACHE

			if (cache != null)
			{
				CMPStartParameter data = new CMPStartParameter(pkgId);
				// Package info can still be null here when the PACKAGE_INFO entry is absent,
				// because getLoadedPackage returns null in that case.
				data.setPkgAdminData(getLoadedPackage(pkgId));
				data.setItemScoreBlockingData(cache.getItemBlockingData());
				data.setPinVersionCode(cache.getPinVersionCode());
				return data;
			}
			else
			{
				// HAVEN'T BEEN LOADED
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
		}
	}

	public PackageCache getPackageCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (PackageCache) pkgMap.get("PACKAGE");
		}
		else
		{
			return null;
		}
	}

	public TestSetXMLCache getTestSetCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (TestSetXMLCache) pkgMap.get("TEST_SET");
		}
		else
		{
			return null;
		}
	}

	public MessageCache getMessageCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (MessageCache) pkgMap.get("MESSAGE");
		}
		else
		{
			return null;
		}
	}

	public HelpCache getHelpCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (HelpCache) pkgMap.get("HELP");
		}
		else
		{
			return null;
		}
	}

	public CompBlockCache getCompBlockCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (CompBlockCache) pkgMap.get("COMP_BLOCK");
		}
		else
		{
			return null;
		}
	}

	public InxclusionRuleCache getInxclusionRuleCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (InxclusionRuleCache) pkgMap.get("INXCLUSION_RULE");
		}
		else
		{
			return null;
		}
	}

	public LatestCompIdCache getLatestCompIdCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (LatestCompIdCache) pkgMap.get("LATEST_COMP_ID");
		}
		else
		{
			return null;
		}
	}

	public ReferenceCache getReferenceCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (ReferenceCache) pkgMap.get("REFERENCE");
		}
		else
		{
			return null;
		}
	}

	public GisCache getGisCache(String pkgId) 
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (GisCache) pkgMap.get("GIS");
		}
		else
		{
			return null;
		}
	}

	public DependencyCache getDependencyCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (DependencyCache) pkgMap.get("DEPENDENCY");
		}
		else
		{
			return null;
		}
	}

	public ReviewCache getReviewCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (ReviewCache) pkgMap.get("REVIEW");
		}
		else
		{
			return null;
		}
	}

	public ItemInfoCache getItemInfoCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (ItemInfoCache) pkgMap.get("ITEM_INFO");
		}
		else
		{
			return null;
		}
	}

	public ItemSetCache getItemSetCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (ItemSetCache) pkgMap.get("ITEM_SET");
		}
		return null;
	}

	@Override
	public ItemGroupCache getItemGroupCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (ItemGroupCache) pkgMap.get("ITEM_GROUP");
		}
		return null;
	}

	public PreBuiltObjectCache getPreBuiltObjectCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (PreBuiltObjectCache) pkgMap.get("PRE_BUILT_OBJECT");
		}
		return null;
	}

	public TestConfigCache getTestConfigCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (TestConfigCache) pkgMap.get("TEST_CONFIGURATION");
		}
		return null;
	}

	public FormMappingCache getFormMappingCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (FormMappingCache) pkgMap.get("FORM_MAPPING");
		}
		return null;
	}

	public SKMCache getSKMCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (SKMCache) pkgMap.get("SKM");
		}
		return null;
	}

	@Override
	public ESKMCache getESKMCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			// The key starts with a lowercase e, and map lookups are case sensitive, so ESKM would
			// miss.
			return (ESKMCache) pkgMap.get("eSKM");
		}
		return null;
	}

	public FormRelationshipCache getFormRelationshipCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			// This key contains a space, not an underscore.
			return (FormRelationshipCache) pkgMap.get("FORM RELATIONSHIP");
		}
		return null;
	}

	@Override
	public ButtonTextCache getButtonTextCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (ButtonTextCache) pkgMap.get("BUTTON_TEXT");
		}
		return null;
	}

	@Override
	public MSTCompCache getMSTCompCache(String pkgId)
	{
		HashMap<String, Object> pkgMap = packageCache.get(pkgId);
		if (pkgMap != null)
		{
			return (MSTCompCache) pkgMap.get("MST COMPONENT");
		}
		else
		{
			return null;
		}
	}

	protected String generateKeyPassword(String pkgId)
	{
		// With no configured secret, no password is produced and the method returns null.
		String keySecret = ServerProperties.getKeySecret();
		if (keySecret == null)
		{
			logger.info("No secret is defined {}", pkgId);
			return null;
		}
		String password = null;
		try
		{
			MessageDigest m = MessageDigest.getInstance("MD5");
			// For package id P and secret S the digest input is P:S, encoded with the platform
			// default charset, so a non-ASCII id can give different bytes on different platforms.
			byte[] data = m.digest((pkgId + ":" + keySecret).getBytes());
			// All 16 bytes of the MD5 digest are hex-encoded.
			password = StringHelper.toHex(data, 0, data.length);
		}
		catch (NoSuchAlgorithmException e)
		{
			logger.error("Failed to get key password {}", pkgId, e);
			return null;
		}
		return password;
	}

}
