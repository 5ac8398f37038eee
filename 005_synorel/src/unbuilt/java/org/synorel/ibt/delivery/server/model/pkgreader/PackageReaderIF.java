/*
 * Declares the storage reads a package reader offers: building full node components through a
 * given parser, caching dependency data for leaf components, and fetching message behaviours, raw
 * blobs, block data, inclusion cache data, latest component ids, package admin details and form
 * relationships.
 */
package org.synorel.ibt.delivery.server.model.pkgreader;

import java.util.List;

import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;

/**
 * PackageReaderIF - reads package data from the storage. 
 * 
 */
public interface PackageReaderIF {
	NodeCompDataBase getComponent(NodeCompDataBase compData, ComponentParserIF componentParser);
	
	/**
	 * Add the viewing data (item info and relationship with its pane) of a
	 * leaf component into a cache. 
	 * 
	 * @param packageId
	 * @param componentId
	 */
	void buildDependencyData(String packageId, String componentId);
	/**
	 * Variant taking the leaf component's data object rather than separate package and component
	 * ids.
	 */
	void buildDependencyData(LeafCompDataBase compData);
	MessageCacheData getMessageBehaviors(MessageCacheData mcd, String packageId);
	ComponentData getBlob(String packageId, String compId);
	CompBlockData[] getCompBlockData(String blockTypes);
	InxclusionCacheData[] getInxclusionCacheData(String packageId);
	String[] getLatestCompId(String packageId);
	/**
	 * With no return value, results can only come back through the passed PackageAdminData or
	 * other side effects.
	 */
	void getLatestPackageInfo(PackageAdminData pad);
	List<FormRelationshipData> readFormRelationshipData(String packageId);
}
