/*
 * Builds a section's component tree as a Swing tree model. Components are first replaced in place
 * by constructCompData, except types 104, 105 and 106. Each component is then wrapped in a node
 * whose SectionTreeData carries a depth-first, pre-order index starting at 0 for the root.
 * Top-level components are marked operational, and deeper nodes copy their parent's flag.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionNonOpDiscreteData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionXMLCache extends SectionCache {
	private static final Logger Log = LoggerFactory.getLogger(SectionXMLCache.class);
	private static final long serialVersionUID = 7443179239135851586L;

	protected SectionXMLCache(PackageCache pkgCache, String pkgId, String pkgStructure, SectionData sectionData, PackageReaderIF packageReader) {
		super(pkgCache, pkgId, pkgStructure, sectionData, packageReader);
	}

	@Override
	protected void constructTree() {
		// Numbering restarts at each build. The root gets 0, the first top-level component 1, and
		// that component's first child 2.
		nodeIndex = 0;
		// The top node will keep the section candidate information		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new SectionTreeData(sectionData, nodeIndex++));
		// Must run before the nodes are built so they wrap the replaced component objects rather
		// than the originals.
		createCompData(sectionData);

		if (sectionData.getCompList() != null && sectionData.getCompList().length > 0) {
			for (CompDataBase compData : sectionData.getCompList()) {
				Log.info("\t        {}", compData.getCompId() + " " + compData.getAttributeString());
				DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new SectionTreeData(compData, true, nodeIndex++));
				root.add(childNode);
				constructChildren(childNode, "          ");
			}
		} 
			
		sectionTree = new DefaultTreeModel(root);

		//check if the PrebuiltObjectGeneratable needs to be maintained or not
		SectionNonOpDiscreteData data = sectionData.getNonOperationDisData();
		// Prebuilt object generation is turned off for the whole package when non-operation
		// placement is random or a frequency or start-position minimum is non-zero.
		// getNonOperationDisData must return non-null here.
		if (sectionData.isNonOpRandom() || data.getFreqRangeMin() != 0 || data.getStartPosRangeMin() != 0) {
			pkgCache.setPrebuiltObjectGeneratable(false);
		}		
	}

	@Override
	protected void constructChildren(DefaultMutableTreeNode parent, String space) {
		// Any component that is not ItemData is treated as a NodeCompDataBase whose child list
		// must be non-null, otherwise PackageCacheException is thrown.
		SectionTreeData parentData = (SectionTreeData) parent.getUserObject();
		// If user object is an item data then return since item is a leaf node.
		if(parentData.getCompData() instanceof ItemData) return;

		// retrieve the children object data and construct the tree recursively
		CompDataBase[] childDataList = ((NodeCompDataBase) parentData.getCompData()).getCompList();
		if (childDataList == null) {
			Log.info("Child component is missing, Id = {}", parentData.getCompData().getCompId());
			throw new PackageCacheException("SectionCache.constructChildren(), Child component is missing, Id = " + parentData.getCompData().getCompId());
		}
		
		for (CompDataBase childData : childDataList) {
			if(!(childData instanceof ItemData)) Log.info("\t{}", space + childData.getCompId() + " " + childData.getAttributeString());
			// Children copy the parent's operational flag, so all nodes below a top-level
			// component are marked operational.
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new SectionTreeData(childData, parentData.isOperational(), nodeIndex++));
			parent.add(childNode);

			// The indent grows by two spaces per level and is used only for log output.
			constructChildren(childNode, space + "  ");
		}
	}

	/**
	 * Replaces a component before tree building; ids whose type is 104, 105 or 106 keep the same
	 * object, and all others use the parent class's construction.
	 */
	@Override
	protected CompDataBase constructCompData(CompDataBase compData) {

		// component types 104, 105 and 106 are kept as they are
		if (ServerUtility.getCompType(compData.getCompId()) == 104
				|| ServerUtility.getCompType(compData.getCompId()) == 105
				|| ServerUtility.getCompType(compData.getCompId()) == 106) {
			return compData;
		} else {
			return super.constructCompData(compData);
		}
	}
	
	/**
	 * Walks the component hierarchy depth first and swaps each child for its constructed version
	 * in a copy of the child list, then writes the copy back to the parent. Leaves and empty lists
	 * are left untouched, and any failure is wrapped in PackageCacheException.
	 */
	private void createCompData (CompDataBase parent) {
		if (parent instanceof LeafCompDataBase || ((NodeCompDataBase) parent).getCompList() == null || ((NodeCompDataBase) parent).getCompList().length == 0) {
			return;
		}
		
		try {
			ArrayList<CompDataBase> compDataList = new ArrayList<CompDataBase>(Arrays.asList(((NodeCompDataBase) parent).getCompList()));
			
			for (int i = 0; i < compDataList.size(); i++) {
				CompDataBase compData = compDataList.get(i);
				CompDataBase newCompData = constructCompData(compData);
				// Removing and re-adding at the same index keeps the list size fixed, so the loop
				// index stays valid.
				compDataList.remove(i);
				compDataList.add(i, newCompData);
				
				//Recursive call for their children
				createCompData(newCompData);
			}
			
			((NodeCompDataBase) parent).setCompList(compDataList);
			
		} catch (Exception e) {
			Log.error("Error to construct the component", e);
			throw new PackageCacheException("SectionCache.createCompData()", e);
		}
	}
}
