/*
 * Declares lookups of one package's data by package id: its admin info, the start parameters built
 * for it, and each kind of cache kept for the package. PackageCacheBaseImpl implements all of them
 * and returns null for an unknown package id from every lookup except getCMPStartParameter.
 */
package org.synorel.ibt.delivery.server.model.cache;

import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

public interface PackageCacheIF
{

	PackageAdminData getLoadedPackage(String pkgId);

	/**
	 * Callers must handle both a null result and an unchecked PackageNotLoadedException.
	 */
	CMPStartParameter getCMPStartParameter(String pkgId);

	PackageCache getPackageCache(String pkgId);

	TestSetXMLCache getTestSetCache(String pkgId);

	MessageCache getMessageCache(String pkgId);

	HelpCache getHelpCache(String pkgId);

	CompBlockCache getCompBlockCache(String pkgId);

	InxclusionRuleCache getInxclusionRuleCache(String pkgId);

	LatestCompIdCache getLatestCompIdCache(String pkgId);

	ReferenceCache getReferenceCache(String pkgId);

	GisCache getGisCache(String pkgId);

	DependencyCache getDependencyCache(String pkgId);

	ReviewCache getReviewCache(String pkgId);

	ItemInfoCache getItemInfoCache(String pkgId);

	ItemSetCache getItemSetCache(String pkgId);

	ItemGroupCache getItemGroupCache(String pkgId);

	PreBuiltObjectCache getPreBuiltObjectCache(String pkgId);

	TestConfigCache getTestConfigCache(String pkgId);

	FormMappingCache getFormMappingCache(String pkgId);

	SKMCache getSKMCache(String pkgId);

	ESKMCache getESKMCache(String pkgId);

	FormRelationshipCache getFormRelationshipCache(String pkgId);

	ButtonTextCache getButtonTextCache(String pkgId);

	MSTCompCache getMSTCompCache(String pkgId);

}
