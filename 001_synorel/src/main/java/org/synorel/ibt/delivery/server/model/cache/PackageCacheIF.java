package org.synorel.ibt.delivery.server.model.cache;

import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

/**
 * This interface declares the APIs to access the package cache
 *
 */
public interface PackageCacheIF {
	/**
	 * return the package level administration data
	 * @param pkgId
	 */
	PackageAdminData getLoadedPackage(String pkgId);
	/**
	 * Only replaces admin data for a package already in the cache; an unloaded package is ignored.
	 */
	void setPackageAdminData(PackageAdminData pkgAdminData);
	/**
	 * Returns null for a null id and throws PackageNotLoadedException when the package has no comp
	 * block data.
	 */
	CMPStartParameter getCMPStartParameter(String pkgId);
	/**
	 * return the package cache of a certain package
	 *
	 * @param pkgId
	 */
	PackageCache getPackageCache(String pkgId);
	/* return the test set xml content */
	TestSetXMLCache getTestSetCache(String pkgId);

	/*
	 * return the administrator messages
	 */
	MessageCache getMessageCache(String pkgId);

	/*
	 * return help file
	 */
	HelpCache getHelpCache(String pkgId);

	/*
	 * return the scoring blocks configuration
	 */
	CompBlockCache getCompBlockCache(String pkgId);

	/*
	 * return the item inclusion configuration data
	 */
	InxclusionRuleCache getInxclusionRuleCache(String pkgId);

	/*
	 * return the latest component id data
	 */
	LatestCompIdCache getLatestCompIdCache(String pkgId);

	/*
	 * return the item reference file
	 */
	ReferenceCache getReferenceCache(String pkgId);

	/*
	 * return the GIS code
	 */
	GisCache getGisCache(String pkgId);

	/*
	 * return the item dependency data, e.g., shared stimulus
	 */
	DependencyCache getDependencyCache(String pkgId);

	/*
	 * return the review data
	 */
	ReviewCache getReviewCache(String pkgId);

	/*
	 * return the item content data
	 */
	ItemInfoCache getItemInfoCache(String pkgId);

	/*
	 * return the item set data
	 */
	ItemSetCache getItemSetCache(String pkgId);

	/*
	 * return the item group data
	 */
	ItemGroupCache getItemGroupCache(String pkgId);

	/*
	 * return the pre built object data
	 */
	PreBuiltObjectCache getPreBuiltObjectCache(String pkgId, String stageUid);

	/*
	 * return the configure data
	 */
	TestConfigCache getTestConfigCache(String pkgId, String stageUid);

	/*
	 * return the eSKM data
	 */
	ESKMCache getESKMCache(String pkgId, String stageUid);

	/*
	 * return the SKM data
	 */
	SKMCache getSKMCache(String pkgId);
	
	/*
	 * Return the form mapping data
	 */
	FormMappingCache getFormMappingCache(String pkgId, String stageId);
	
	/*
	 * Return the form relationship
	 */
	FormRelationshipCache getFormRelationshipCache(String pkgId);
	
	/*
	 * Return the button text
	 */
	ButtonTextCache getButtonTextCache(String pkgId);
	
	/*
	 * Return the MST component
	 */
	MSTCompCache getMSTCompCache(String pkgId);
	
	/*
	 * Return the combined assignment
	 */
	CombAssignCache getCombAssignCache(String pkgId, String stageUid);
	
	/*
	 * Return the component data
	 */
	ComponentCache getComponentCache(String pkgId);
}
