/*
 * Builds the tree of a section's components for the section cache. constructTree first rewrites
 * every node's component list in place through constructCompData, recursing with
 * constructCompTree. It then wraps the section and its components in DefaultMutableTreeNode
 * objects numbered by a running nodeIndex and stores the result as sectionTree. Only the first
 * entry of the section's component list becomes the top child, marked operational, and all its
 * descendants inherit that flag. When the non-operational data is random, or has a nonzero minimum
 * frequency or start-position range, the package cache is marked as unable to generate a prebuilt
 * object.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    private static final Logger logger = LoggerFactory.getLogger(SectionXMLCache.class);
    private static final long serialVersionUID = 7443179239135851586L;

    protected SectionXMLCache(PackageCache pkgCache, String pkgId,
            String sectionId, SectionData sectionData,
            PackageReaderIF unmodifiedPackage) {
        super(pkgCache, pkgId, sectionId, sectionData, unmodifiedPackage);
    }

    /*
     * (non-Javadoc)
     * @see org.synorel.ibt.delivery.server.model.cache.SectionCache#constructTree()
     */
    @Override
    protected void constructTree() {
        // nodeIndex restarts at 0 on every build, so the section node gets 0 and the first
        // component gets 1, and the rest are numbered in the depth-first order of
        // constructChildren.
        nodeIndex = 0;
        DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(
                new SectionTreeData(sectionData, nodeIndex++));

        // Component data must be rewritten before tree nodes are created, because the nodes wrap
        // whatever objects constructCompData returned and left in the lists.
        constructCompTree(sectionData);

        // Only element 0 of the section's list is attached; a null or empty list leaves the
        // section node as a lone root.
        if (sectionData.getCompList() != null && sectionData.getCompList().length > 0) {
            DefaultMutableTreeNode compNode = new DefaultMutableTreeNode(
                    new SectionTreeData(sectionData.getCompList()[0], true, nodeIndex++));
            sectionNode.add(compNode);
            constructChildren(compNode);
        }

        sectionTree = new DefaultTreeModel(sectionNode);

        SectionNonOpDiscreteData nonOpData = sectionData.getNonOperationDisData();

        // Any one of these three conditions clears the flag on the shared package cache, and
        // nothing here sets it back to true.
        if (sectionData.isNonOpRandom() ||
            nonOpData.getFreqRangeMin() != 0 ||
            nonOpData.getStartPosRangeMin() != 0) {

            pkgCache.setPrebuiltObjectGeneratable(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.synorel.ibt.delivery.server.model.cache.SectionCache#constructChildren(javax.swing.tree.DefaultMutableTreeNode)
     */
    @Override
    protected void constructChildren(DefaultMutableTreeNode curNode) {
        // Recursion stops at ItemData components and at nodes whose list is null; every other
        // component must be a NodeCompDataBase for the cast below.
        SectionTreeData curTreeData = (SectionTreeData) curNode.getUserObject();

        if (curTreeData.getCompData() instanceof ItemData) {
            return;
        }
        else {
            CompDataBase[] childrenList = ((NodeCompDataBase) curTreeData.getCompData()).getCompList();
            if (childrenList == null) {
                return;
            }
            for (CompDataBase child : childrenList) {
                // Each child copies its parent's operational flag, so every node under the first
                // section component ends up operational.
                DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(
                        new SectionTreeData(child, curTreeData.isOperational(), nodeIndex++));
                curNode.add(childNode);
                constructChildren(childNode);
            }

        }
    }
    
    /**
     * Component types are read from the id with ServerUtility.getCompType; every type other than
     * the three listed goes through SectionCache's conversion.
     */
    @Override
    protected CompDataBase constructCompData(CompDataBase compData) {
        // component types 104, 105 and 106 are kept as they are
        if (ServerUtility.getCompType(compData.getCompId()) == 104 ||
                ServerUtility.getCompType(compData.getCompId()) == 105 ||
                ServerUtility.getCompType(compData.getCompId()) == 106) {
            return compData;
        }
        return super.constructCompData(compData);
    }
    
    @SuppressWarnings("unchecked")
    private void constructCompTree(CompDataBase compData) {
        // Leaf components have no children to rewrite; a null or empty list also ends the
        // recursion.
        if (!(compData instanceof LeafCompDataBase)) {
            NodeCompDataBase nodeCompData = (NodeCompDataBase) compData;
            if (nodeCompData.getCompList() == null || nodeCompData.getCompList().length == 0) {
                return;
            }
            
            try {
                // The array is copied into a mutable list so each element can be swapped for its
                // converted form and then descended into; the list is written back only after
                // every element is replaced.
                List<CompDataBase> dataList = new ArrayList<CompDataBase>(Arrays.asList(nodeCompData.getCompList()));
                for (int i = 0; i < dataList.size(); i++) {
                    CompDataBase subComp = constructCompData(dataList.get(i));
                    dataList.remove(i);
                    dataList.add(i, subComp);
                    constructCompTree(subComp);             
                }
                
                nodeCompData.setCompList(dataList);
                
            } catch (Exception ex) {
                // Any failure during conversion is logged and rethrown as PackageCacheException,
                // which aborts the whole tree build.
                logger.error("Error to construct the component", ex);
                throw new PackageCacheException(
                    "SectionCache.createCompData()", ex);
            }
        }
    }
}
