/*
 * Declares what a package reader offers the delivery server: parsed node components, dependency
 * data built from component blobs, raw blobs, and per-package lookups of block, inclusion,
 * version, package, form and test-set information, plus parent ids and a content checksum.
 */
package org.synorel.ibt.delivery.server.model.pkgreader;

import java.util.List;

import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageInfoData;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;

public interface PackageReaderIF {

	NodeCompDataBase getComponent(NodeCompDataBase compData, ComponentParserIF parser);
	/**
	 * Two overloads of buildDependencyData return nothing; this one names the component by package
	 * id and component id, the next takes the leaf component data itself.
	 */
	public void buildDependencyData(String pkgId, String compId);

	public void buildDependencyData(LeafCompDataBase compData);

	ComponentData getBlob(String pkgId, String compId);
	List<CompBlockData> getCompBlockData(String pkgId);
	List<InxclusionCacheData> getInxclusionCacheData(String pkgId);
	List<String> getLatestCompId(String pkgId);
	PackageInfoData getLatestPackageInfo(String pkgId);
	List<FormRelationshipData> readFormRelationshipData(String formPackageID);
	List<String> getTestSetIdList(String pkgId, boolean formGroup);
	boolean isCompositePackage(String pkgId);
	public List<String> getParentIdList(String compId);
	public String getContentChecksum(String pkgId);
}
