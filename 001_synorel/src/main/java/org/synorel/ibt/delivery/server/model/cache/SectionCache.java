/*
 * Builds and walks an in-memory tree of the components that make up one section of a package. The
 * constructor loads the section's operational and non-operational components through the package
 * reader and the owning PackageCache, numbering each tree node in depth-first order; the tree is
 * built unless the package structure is "MST" and the section's type is not 109. Callers then pass
 * those node indices back to find nodes, parents, filtered children and the next component, with
 * findNextNode stepping through types 103 and 105 in order and picking weighted random children
 * under types 104 and 106. An optional InxclusionIF filters candidates by attribute and, in the
 * filtered walk, is updated each time a child is chosen from a 105 or 106 node. Every navigation
 * method reads sectionTree, so it needs a built tree.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CatItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionNonOpDiscreteData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomMethods;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionIF;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Section entry in the package cache, reporting "SECTION" as its identifier and counting as loaded
 * whenever sectionData is set, even if no tree was built.
 */
public class SectionCache extends CacheableImpl
{
	private static final Logger Log = LoggerFactory.getLogger(SectionCache.class);
	private static final long serialVersionUID = 6936280075993773998L;

	protected SectionData sectionData;
	/**
	 * Marked transient, so Java serialization skips it; it is used by constructCompData and
	 * createCompData while the tree is being built.
	 */
	protected transient PackageReaderIF packageReader;
	protected PackageCache pkgCache;
	private String pkgId;
	private String pkgStructure;
	private String sectionId;
	private HashMap<String, ItemGroupData> itemGroupList = new HashMap<>();
	protected DefaultTreeModel sectionTree;
	/**
	 * Running counter handed to each new SectionTreeData; the root gets 0 and later nodes get the
	 * next value in depth-first order. findNode matches on these values, so they must stay unique
	 * within one tree.
	 */
	protected int nodeIndex; // used to generate a unique index for each node of the tree

	protected SectionCache(PackageCache pkgCache, String pkgId, String pkgStructure, SectionData sectionData, PackageReaderIF packageReader)
	{
		this.pkgCache = pkgCache;
		this.pkgId = pkgId;
		this.pkgStructure = pkgStructure;
		this.sectionData = sectionData;
		this.sectionId = sectionData.getCompId();
		this.packageReader = packageReader;

		// Example: structure "MST" with a section of type 108 skips the tree, leaves sectionTree
		// null and points the component and selection class names at SectionMST; structure "MST"
		// with type 109, or any other structure, builds the tree. pkgStructure must not be null
		// here.
		if (!pkgStructure.equals("MST") || ServerUtility.getCompType(sectionId) == 109)
			constructTree();
		else
		{
			sectionData.setCompClassName("org.synorel.ibt.delivery.server.controller.component.SectionMST");
			sectionData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionMST");
		}
	}


	public SectionData getSectionData()
	{
		return sectionData;
	}

	public void setSectionData(SectionData sectionData)
	{
		this.sectionData = sectionData;
	}


	@Override
	public boolean isLoaded()
	{
		return sectionData != null;
	}

	@Override
	public String getIdentifier()
	{
		return "SECTION";
	}



	public DefaultTreeModel getSectionTreeModel()
	{
		return sectionTree;
	}

	/**
	 * The root holds the section itself; at most two children follow, the operational component
	 * first and then the non-operational one, each expanded fully before the next is added. So if
	 * the operational subtree uses indices 1 to 7, the non-operational child gets 8.
	 */
	protected void constructTree()
	{
		nodeIndex = 0;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new SectionTreeData(sectionData, nodeIndex++));

		String opId = sectionData.getOperationalCompId();
		// A null, empty or blank id skips that branch, so the root may end up with one child or
		// none.
		if (opId != null && opId.trim().length() > 0)
		{
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new SectionTreeData(createCompData(opId), true, nodeIndex++));
			root.add(childNode);

			constructChildren(childNode, "    ");
		}

		String nonOpId = sectionData.getNonOpRef();
		if (nonOpId != null && nonOpId.trim().length() > 0)
		{
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new SectionTreeData(createCompData(nonOpId), false, nodeIndex++));
			root.add(childNode);

			constructChildren(childNode, "    ");
		}

		sectionTree = new DefaultTreeModel(root);


		// getNonOperationDisData must not return null here. A random non-operational part, or a
		// nonzero minimum in either range, tells the package cache it can no longer generate a
		// prebuilt object.
		SectionNonOpDiscreteData data = sectionData.getNonOperationDisData();
		if (sectionData.isNonOpRandom() || data.getFreqRangeMin() != 0 || data.getStartPosRangeMin() != 0)
		{
			pkgCache.setPrebuiltObjectGeneratable(false);
		}
	}

	/**
	 * Recursion stops at ItemData, which is treated as a leaf; any other component is cast to
	 * NodeCompDataBase and its list expanded. Each child inherits the operational flag of its
	 * parent and takes the next nodeIndex before its own children are numbered.
	 */
	protected void constructChildren(DefaultMutableTreeNode parent, String space)
	{
		SectionTreeData parentData = (SectionTreeData) parent.getUserObject();
		if (parentData.getCompData() instanceof ItemData)
			return;

		CompDataBase[] childData = ((NodeCompDataBase) (parentData.getCompData())).getCompList();
		for (int i = 0; i < childData.length; i++)
		{
			// Writes the fully constructed component back into the array returned by getCompList,
			// so that array now holds the loaded data rather than the reference read from the
			// package.
			childData[i] = constructCompData(childData[i]);
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new SectionTreeData(childData[i], parentData.isOperational(), nodeIndex++));
			parent.add(childNode);

			constructChildren(childNode, space);
		}
	}

	/*
	 * Return the next leaf node, i.e. the next item, in a section
	 */
	private SectionTreeData findNextLeaf()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();
		//  - Find the appropriate node
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			if (node.isLeaf()) // top-level item
			{
				SectionTreeData data = (SectionTreeData)node.getUserObject();
				Log.debug(" - ITB selected: {}; Attributes: {}", data.getCompData().getCompId(), createAttributePrintList(data.getCompData().getAttribute()));
				return data;
			}
			else // a non-leaf node
			{
				DefaultMutableTreeNode leaf = findNextNode(node);
				if (leaf != null)
				{
					SectionTreeData data = (SectionTreeData)leaf.getUserObject();
					Log.debug(" - ITB selected: {}; Attributes: {}", data.getCompData().getCompId(), createAttributePrintList(data.getCompData().getAttribute()));
					return data;
				}
			}
		}
		return null;
	}

	/*
	 * Return the next leaf node, i.e. the next item, in a section
	 */
	private SectionTreeData findNextLeaf(InxclusionIF inxclusion)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();
		//  - Find the appropriate node
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			if (node.isLeaf()) // top-level item
			{
				SectionTreeData data = (SectionTreeData)node.getUserObject();
				Log.debug(" - ITB selected: {}; Attributes: {}", data.getCompData().getCompId(), createAttributePrintList(data.getCompData().getAttribute()));
				return data;
			}
			else // a non-leaf node
			{
				DefaultMutableTreeNode leaf = findNextNode(node, inxclusion);
				if (leaf != null)
				{
					SectionTreeData data = (SectionTreeData)leaf.getUserObject();
					Log.debug(" - ITB selected: {}; Attributes: {}", data.getCompData().getCompId(), createAttributePrintList(data.getCompData().getAttribute()));
					return data;
				}
			}
		}
		return null;
	}

	/*
	 * Return the next leaf node, i.e. the next item, following the given tree node
	 */
	private SectionTreeData findNextLeaf(SectionTreeData treeData)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();
		DefaultMutableTreeNode node = findNode(root, treeData.getIndex());

		if (node == null)
			return null;

		DefaultMutableTreeNode leaf = findNextNode(node);
		if (leaf != null)
		{
			SectionTreeData data = (SectionTreeData)leaf.getUserObject();
			Log.debug(" - ITB selected: {}; Attributes: {}", data.getCompData().getCompId(), createAttributePrintList(data.getCompData().getAttribute()));
			return data;
		}

		return null;
	}

	/*
	 * Return the next leaf node, i.e. the next item, following the given tree node
	 */
	private SectionTreeData findNextLeaf(SectionTreeData treeData, InxclusionIF inxclusion)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();
		DefaultMutableTreeNode node = findNode(root, treeData.getIndex());

		if (node == null)
			return null;

		DefaultMutableTreeNode leaf = findNextNode(node, inxclusion);
		if (leaf != null)
		{
			SectionTreeData data = (SectionTreeData)leaf.getUserObject();
			Log.debug(" - ITB selected: {}; Attributes: {}", data.getCompData().getCompId(), createAttributePrintList(data.getCompData().getAttribute()));
			return data;
		}

		return null;
	}


	/**
	 * Starts from the section node itself, so the result is the filtered operational and
	 * non-operational children.
	 */
	public SectionTreeData[] getChildren(InxclusionIF inxclusion)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();
		return getChildren((SectionTreeData)root.getUserObject(), inxclusion);
	}

	/**
	 * Exclusion runs before inclusion because inclusion returns its input unchanged when nothing
	 * matches; in this order a node already excluded can never come back through that fallback.
	 * The result keeps the tree order of the children that survive.
	 */
	public SectionTreeData[] getChildren(SectionTreeData treeData, InxclusionIF inxclusion)
	{
		DefaultMutableTreeNode parent = SectionCache.this.findNode((DefaultMutableTreeNode)sectionTree.getRoot(), treeData.getIndex());

		DefaultMutableTreeNode[] nodes = applyExclusionRule(getAllChildNode(parent), inxclusion);
		nodes = applyInclusionRule(nodes, inxclusion);

		SectionTreeData[] data = new SectionTreeData[nodes.length];
		for (int i = 0; i < data.length; i++)
			data[i] = (SectionTreeData) nodes[i].getUserObject();

		return data;
	}

	/**
	 * Looks the node up by index, so treeData only needs the right index, not the same object.
	 */
	public SectionTreeData findNode(SectionTreeData treeData)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();

		return (SectionTreeData) findNode(root, treeData.getIndex()).getUserObject();
	}

	public SectionTreeData findNode(int index)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();

		return (SectionTreeData) findNode(root, index).getUserObject();
	}

	/**
	 * Depth-first search in child order that returns the first node whose index matches, or null
	 * if no node in this subtree has it.
	 */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, int index)
	{
		SectionTreeData data = (SectionTreeData)parent.getUserObject();
		if (data.getIndex() == index)
			return parent;

		for (int i = 0; i < parent.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
			DefaultMutableTreeNode node = findNode(child, index);
			if (node != null)
				return node;
		}

		return null;
	}


	/**
	 * The root has no parent, so asking for the section node itself returns null.
	 */
	public SectionTreeData getParent(SectionTreeData treeData)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();
		DefaultMutableTreeNode node = SectionCache.this.findNode(root , treeData.getIndex());

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		if (parent != null)
			return (SectionTreeData)parent.getUserObject();
		else
			return null;
	}


	/**
	 * Returns the sibling right after this node's parent, only when it has the same component type
	 * as the parent. Example: an item under block B1, where B1 and B2 are both children of one
	 * set, yields B2. Null comes back if the index is unknown, if the node is the root or a direct
	 * child of the root, if the parent is the last child, or if the next sibling's type differs.
	 */
	public SectionTreeData findNextParent(SectionTreeData treeData)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) sectionTree.getRoot();
		DefaultMutableTreeNode node = SectionCache.this.findNode(root , treeData.getIndex());
		if (node == null)
			return null;

		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
		if (parentNode == null)
			return null;
		SectionTreeData data = (SectionTreeData) parentNode.getUserObject();

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentNode.getParent();
		if (parent == null)
			return null;

		DefaultMutableTreeNode nextParent = (DefaultMutableTreeNode) parent.getChildAfter(parentNode);
		if (nextParent == null)
			return null;

		SectionTreeData nextData = (SectionTreeData) nextParent.getUserObject();
		if (ServerUtility.getCompType(nextData.getCompData().getCompId()) != ServerUtility.getCompType(data.getCompData().getCompId()))
			return null;

		return nextData;
	}

	/**
	 * The weights are built in the same order as the filtered children, so the index RandomMethods
	 * returns points straight into that array.
	 */
	public SectionTreeData selectChildRandom(SectionTreeData treeData, InxclusionIF inxclusion)
	{
		SectionTreeData[] children = getChildren(treeData, inxclusion);
		int index = RandomMethods.getElement(getWeight(children));
		return children[index];
	}

	/**
	 * If thisNode has children, the choice starts inside it. If it is a leaf, the loop climbs
	 * while the node just left is the last child or the parent is type 104 or 106, since those
	 * pick a single child and have no next sibling to offer. Reaching the root while climbing ends
	 * the section with null.
	 */
	private DefaultMutableTreeNode findNextNode(DefaultMutableTreeNode thisNode)
	{
		DefaultMutableTreeNode preChild = null;
		DefaultMutableTreeNode parent;
		SectionTreeData data;
		if (!thisNode.isLeaf())
		{
			parent = thisNode;
			data = (SectionTreeData)parent.getUserObject();
		}
		else
		{
			preChild = thisNode;
			parent = (DefaultMutableTreeNode) thisNode.getParent();
			data = (SectionTreeData)parent.getUserObject();
			// Example: under a 105 node with leaves L1 and L2, L1 stops the climb at once because
			// it is not last, and the switch then moves on to L2; starting from L2, which is last,
			// the climb goes on to the 105 node's own parent.
			while (parent.getIndex(preChild) == parent.getChildCount() - 1 ||
				ServerUtility.getCompType(data.getCompData().getCompId()) == 104 ||
				ServerUtility.getCompType(data.getCompData().getCompId()) == 106)
			{
				preChild = parent;
				if (parent.getParent() == null)
					return null;
				parent = (DefaultMutableTreeNode) parent.getParent();
				data = (SectionTreeData)parent.getUserObject();
			}
		}

		// Because climbing never stops at a 104 or 106 parent, those cases are reached only when
		// thisNode itself is such a node or when the walk descends into one.
		switch (ServerUtility.getCompType(data.getCompData().getCompId()))
		{
			// Ordered container: take the child after the one just left, or the first child when
			// entering from above. A type 107 child is returned as it is; any other child is
			// entered by recursion.
			case 103:
				DefaultMutableTreeNode child;
				if (preChild != null)
					child = (DefaultMutableTreeNode) parent.getChildAfter(preChild);
				else
					child = (DefaultMutableTreeNode) parent.getChildAt(0);
				if (child == null)
					return null;
				SectionTreeData childData = (SectionTreeData) child.getUserObject();
				if (ServerUtility.getCompType(childData.getCompData().getCompId()) == 107)
					return child;
				else
					return findNextNode(child);


			// Weighted random pick among all children, then the walk continues inside the chosen
			// child.
			case 104:
				int index = RandomMethods.getElement(getWeight(parent));
				child = (DefaultMutableTreeNode) parent.getChildAt(index);
				return findNextNode(child);


			case 105:
				if (preChild != null)
					child = (DefaultMutableTreeNode) parent.getChildAfter(preChild);
				else
					child = (DefaultMutableTreeNode) parent.getChildAt(0);
				if (child == null)
					return null;
				childData = (SectionTreeData) child.getUserObject();
				if (ServerUtility.getCompType(childData.getCompData().getCompId()) == 107)
					return child;
				else
					return findNextNode(child);


			// Weighted random pick whose result is returned directly, without looking inside it.
			case 106:
				index = RandomMethods.getElement(getWeight(parent));
				return (DefaultMutableTreeNode) parent.getChildAt(index);


			// Any other parent type, including 107, yields no next node.
			default:
				return null;
		}
	}

	/**
	 * Same walk as the unfiltered version, except that the candidates under 104, 105 and 106 are
	 * filtered through the rules first and some choices are written back into the rules.
	 */
	private DefaultMutableTreeNode findNextNode(DefaultMutableTreeNode thisNode, InxclusionIF inxclusion)
	{
		DefaultMutableTreeNode preChild = null;
		DefaultMutableTreeNode parent;
		SectionTreeData data;
		if (!thisNode.isLeaf())
		{
			parent = thisNode;
			data = (SectionTreeData)parent.getUserObject();
		}
		else
		{
			preChild = thisNode;
			parent = (DefaultMutableTreeNode) thisNode.getParent();
			data = (SectionTreeData)parent.getUserObject();
			while (parent.getIndex(preChild) == parent.getChildCount() - 1 ||
				ServerUtility.getCompType(data.getCompData().getCompId()) == 104 ||
				ServerUtility.getCompType(data.getCompData().getCompId()) == 106)
			{
				preChild = parent;
				if (parent.getParent() == null)
					return null;
				parent = (DefaultMutableTreeNode) parent.getParent();
				data = (SectionTreeData)parent.getUserObject();
			}
		}

		switch (ServerUtility.getCompType(data.getCompData().getCompId()))
		{
			case 103:
				DefaultMutableTreeNode child;
				if (preChild != null)
					child = (DefaultMutableTreeNode) parent.getChildAfter(preChild);
				else
					child = (DefaultMutableTreeNode) parent.getChildAt(0);
				if (child == null)
					return null;
				SectionTreeData childData = (SectionTreeData) child.getUserObject();
				if (ServerUtility.getCompType(childData.getCompData().getCompId()) == 107)
					return child;
				else
					return findNextNode(child, inxclusion);


			case 104:
				// Filtering can remove every child, and then this branch returns null rather than
				// picking among zero weights.
				DefaultMutableTreeNode[] nodes = applyExclusionRule(getAllChildNode(parent), inxclusion);
				nodes = applyInclusionRule(nodes, inxclusion);
				if (nodes.length == 0)
					return null;

				int index = RandomMethods.getElement(getWeight(nodes));
				child = nodes[index];
				return findNextNode(child, inxclusion);


			// Only the children after the one just left (or all children when entering from above)
			// are candidates, and only exclusion is applied; the first survivor is taken, so
			// skipped children are simply passed over in order.
			case 105:
				if (preChild != null)
					nodes = getAllChildNode(parent, preChild);
				else
					nodes = getAllChildNode(parent);
				nodes = applyExclusionRule(nodes, inxclusion);

				child = nodes.length > 0 ? nodes[0] : null;
				if (child == null)
					return null;

				childData = (SectionTreeData) child.getUserObject();
				if (ServerUtility.getCompType(childData.getCompData().getCompId()) == 107)
				{
					// Both calls use the section id and the chosen child's attributes, and run
					// before returning so that later filtering in this section already sees the
					// change.
					if (inxclusion != null)
					{
						inxclusion.removeInclusion(sectionId, childData.getCompData().getAttribute());
						inxclusion.addRule(sectionId, childData.getCompData().getAttribute()); // add exclusion rule
					}
					return child;
				}
				else
					return findNextNode(child, inxclusion);


			// The chosen child is returned without descending, and the rules are updated just as
			// in the 105 case.
			case 106:
				nodes = applyExclusionRule(getAllChildNode(parent), inxclusion);
				nodes = applyInclusionRule(nodes, inxclusion);
				if (nodes.length == 0)
					return null;

				index = RandomMethods.getElement(getWeight(nodes));
				child = nodes[index];

				childData = (SectionTreeData) child.getUserObject();
				if (inxclusion != null)
				{
					inxclusion.removeInclusion(sectionId, childData.getCompData().getAttribute());
					inxclusion.addRule(sectionId, childData.getCompData().getAttribute()); // add exclusion rule
				}

				return child;


			default:
				return null;
		}
	}

	/**
	 * A node is kept when its own attributes are not excluded, or when at least one leaf under it
	 * is not excluded. Returns an empty array when no node is kept.
	 */
	private DefaultMutableTreeNode[] applyExclusionRule(DefaultMutableTreeNode[] nodes, InxclusionIF inxclusion)
	{
		// With no rules object, or no exclusion rule in it, the same array is returned unchanged.
		if (inxclusion != null && inxclusion.hasExclusionRule())
		{
			ArrayList<DefaultMutableTreeNode> nodeList = new ArrayList<>();
			for (DefaultMutableTreeNode data: nodes)
			{
				SectionTreeData node = (SectionTreeData) data.getUserObject();
				String[] att = node.getCompData().getAttribute();
				if (!inxclusion.isExcluded(sectionId, att))
				{
					nodeList.add(data);
					continue;
				}

				// getAllLeaf returns an empty list for a node without children, so an excluded
				// leaf has no way back in. Example: a block whose own attributes are excluded but
				// which holds one item whose attributes are not excluded is still kept.
				ArrayList<DefaultMutableTreeNode> leafList = getAllLeaf(data);
				if (leafList != null)
				{
					boolean isExcluded = false;
					for (DefaultMutableTreeNode leafNode: leafList)
					{
						SectionTreeData leafData = (SectionTreeData) leafNode.getUserObject();
						att = leafData.getCompData().getAttribute();
						if (!inxclusion.isExcluded(sectionId, att))
						{
							// The flag turns true once a leaf that is not excluded is found, and
							// true keeps the node.
							isExcluded = true;
							break;
						}
					}
					if (isExcluded)
					{
						nodeList.add(data);
						continue;
					}
				}
				Log.debug("  Excluded: {}; Attributes: {}", node.getCompData().getCompId(), createAttributePrintList(att));
			}

			// An empty result is possible here; callers either check for length 0 or test for a
			// first element before using it.
			DefaultMutableTreeNode[] data = new DefaultMutableTreeNode[0];
			if (nodeList.size() > 0)
			{
				data = new DefaultMutableTreeNode[nodeList.size()];
				nodeList.toArray(data);
			}
			return data;
		}
		else
			return nodes;
	}

	/**
	 * Returns at most one node: the first, in tree order, whose own attributes or any leaf's
	 * attributes are included. Example: for [N1, N2, N3] where only a leaf of N2 matches, the
	 * result is [N2]. When nothing matches, the input comes back unchanged, so this filter narrows
	 * but never empties.
	 */
	private DefaultMutableTreeNode[] applyInclusionRule(DefaultMutableTreeNode[] nodes, InxclusionIF inxclusion)
	{
		if (inxclusion != null && inxclusion.hasInclusionRule())
		{
			ArrayList<DefaultMutableTreeNode> nodeList = new ArrayList<>();
			LOOP:
			for (DefaultMutableTreeNode data: nodes)
			{
				SectionTreeData node = (SectionTreeData) data.getUserObject();
				if (inxclusion.isIncluded(sectionId, node.getCompData().getAttribute()))
				{
					nodeList.add(data);
					Log.debug("  Included: {}; Attributes: {}", node.getCompData().getCompId(), createAttributePrintList(node.getCompData().getAttribute()));
					break LOOP;
				}

				ArrayList<DefaultMutableTreeNode> leafList = getAllLeaf(data);
				for (DefaultMutableTreeNode leafNode: leafList)
				{
					SectionTreeData leafData = (SectionTreeData) leafNode.getUserObject();
					if (inxclusion.isIncluded(sectionId, leafData.getCompData().getAttribute()))
					{
						nodeList.add(data);
						Log.debug("  Included: {}", node.getCompData().getCompId());
						break LOOP;
					}
				}
			}

			if (nodeList.size() > 0)
			{
				DefaultMutableTreeNode[] data = new DefaultMutableTreeNode[nodeList.size()];
				nodeList.toArray(data);
				return data;
			}
			else
				return nodes;
		}
		else
			return nodes;
	}

	/**
	 * Joins the attributes with ", ", e.g. {"A", "B"} gives "A, B"; a null or empty array gives
	 * null, which the log and print output show as "null".
	 */
	private String createAttributePrintList(String[] attribute)
	{
		if (attribute != null && attribute.length != 0)
		{
			StringBuffer s = new StringBuffer(attribute[0]);
			for (int i = 1; i < attribute.length; i++)
				s.append(", ").append(attribute[i]);
			return s.toString();
		}
		else
			return null;
	}

	/**
	 * Collects the leaves under parent in left-to-right depth-first order; parent itself is never
	 * included, so a node without children gives an empty list.
	 */
	private ArrayList<DefaultMutableTreeNode> getAllLeaf(DefaultMutableTreeNode parent)
	{
		ArrayList<DefaultMutableTreeNode> leafList = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			if (parent.getChildAt(i).isLeaf())
				leafList.add((DefaultMutableTreeNode)parent.getChildAt(i));
			else
				leafList.addAll(getAllLeaf((DefaultMutableTreeNode)parent.getChildAt(i)));
		}
		return leafList;
	}

	private DefaultMutableTreeNode[] getAllChildNode(DefaultMutableTreeNode parent)
	{
		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[parent.getChildCount()];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = (DefaultMutableTreeNode) parent.getChildAt(i);
		return nodes;
	}

	/**
	 * Collects the siblings after startNode in order, or none if it is the last child. startNode
	 * must be a child of parent, since getChildAfter rejects anything else with an
	 * IllegalArgumentException.
	 */
	private DefaultMutableTreeNode[] getAllChildNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode startNode)
	{
		ArrayList<DefaultMutableTreeNode> list = new ArrayList<>();
		DefaultMutableTreeNode node;
		DefaultMutableTreeNode preNode = startNode;
		while ((node = (DefaultMutableTreeNode) parent.getChildAfter(preNode)) != null)
		{
			list.add(node);
			preNode = node;
		}

		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[list.size()];
		list.toArray(nodes);
		return nodes;
	}

	public String getPrintText()
	{
		return getPrintText((DefaultMutableTreeNode)sectionTree.getRoot(), 0);
	}

	/**
	 * Prints one line per node, indented two spaces per depth level; container components also
	 * show how many entries their component list holds.
	 */
	private String getPrintText(DefaultMutableTreeNode node, int level)
	{
		StringBuffer printText = new StringBuffer();

		SectionTreeData data = (SectionTreeData) node.getUserObject();
		StringBuffer blankSpace = new StringBuffer();
		for (int i = 0; i < level; i++)
			blankSpace.append("  ");

		if (data.getCompData() instanceof NodeCompDataBase)
		{
			printText.append(blankSpace).append(data.getCompData().getCompId()).append("; Attributes: ").
				append(createAttributePrintList(data.getCompData().getAttribute()));

			if (((NodeCompDataBase)data.getCompData()).getCompList() == null)
				printText.append("; Component #: " + "0");
			else
				printText.append("; Component #: ").append(((NodeCompDataBase)data.getCompData()).getCompList().length).append("\n");
		}
		else
			printText.append(blankSpace).append(data.getCompData().getCompId()).append("; Attributes: ").
				append(createAttributePrintList(data.getCompData().getAttribute())).append("\n");

		level++;
		for (int i = 0; i < node.getChildCount(); i++)
			printText.append(getPrintText((DefaultMutableTreeNode) node.getChildAt(i), level));

		return printText.toString();
	}


	/**
	 * Package id is set first because the reader and the package cache load by it. Container data
	 * is replaced by what the reader returns, while leaf data is kept and only gets its dependency
	 * data built. PackageCacheException is thrown without a throws clause, so it is unchecked and
	 * ends the tree build in the constructor.
	 */
	protected CompDataBase constructCompData(CompDataBase compData)
	{
		try
		{
			compData.setPkgId(pkgId);
			CompDataBase retCompData;
			if (compData instanceof NodeCompDataBase)
				retCompData = packageReader.getComponent((NodeCompDataBase) compData, pkgCache.getParser());
			else
			{
				packageReader.buildDependencyData((LeafCompDataBase) compData);
				retCompData = compData;
			}

			if (retCompData == null)
				throw new PackageCacheException("SectionCache.constructCompData(): component data is null " + compData.getCompId());

			if (retCompData instanceof ItemData)
			{
				retCompData = pkgCache.constructCompData(retCompData);

				// When constructing an item we check if item has timer info set
				ItemData itemData = (ItemData) retCompData;
				// Every item must have an entry in the item info cache of its package, or
				// construction stops here.
				ItemInfoCacheData itemInfo = CacheLoader.getInstance().getItemInfoCache(itemData.getPkgId()).getItemInfoCacheData(itemData.getCompId());
				if (itemInfo == null)
				{
					Log.info("SectionCache.constructCompData(): item data is null, item component Id = {}", itemData.getCompId());
					throw new PackageCacheException("SectionCache.constructCompData(): item data is null, item component Id = " + compData.getCompId());
				}

				// An item whose info has a timer is rejected if the section has a positive time
				// limit or the item data itself has one. Example: timer present, section limit 0,
				// item limit 30 fails; timer present and both limits 0 passes.
				if (itemInfo.hasTimer() && (sectionData.getTimerParam().getTimeLimit() > 0 || itemData.getTimeLimit() > 0))
					throw new PackageCacheException("iBT does not support the following item time configurations: 1) item time specified in both item and package; or 2) item time and section time are specified within same section.\n" +
						"item = " + itemData.getCompId() + ", item containing timer = " + itemInfo.hasTimer() + ", item timer = " + itemData.getTimeLimit() + ", section timer = " + sectionData.getTimerParam().getTimeLimit());

				// When the section names its own view buttons, only those are built and the item's
				// own buttons are left untouched. Otherwise the item's pair is moved up: built,
				// added as section tools and cleared from the item.
				if (sectionData.isViewTextSpecified())
				{
					if (sectionData.getViewText() != null)
						pkgCache.constructButton(sectionData.getViewText());
					if (sectionData.getViewQuestion() != null)
						pkgCache.constructButton(sectionData.getViewQuestion());
				}
				else
				{
					if (itemData.getViewText() != null && itemData.getViewQuestion() != null) // both buttons must be present
					{
						pkgCache.constructButton(itemData.getViewText());
						pkgCache.constructButton(itemData.getViewQuestion());
						sectionData.addTool(itemData.getViewText());
						sectionData.addTool(itemData.getViewQuestion());

						itemData.setViewText(null);
						itemData.setViewQuestion(null);
					}
				}

				return itemData;
			}
			else
				return pkgCache.constructCompData(retCompData);
		}
		catch (RemoteException e)
		{
			Log.error("Error to construct the component", e);
			throw new PackageCacheException("SectionCache.constructCompData()", e);
		}
	}

	/**
	 * Maps the id's type to an empty data object (104 block set, 105 block, 106 table set, 107
	 * table, 112 catalogue table) for the reader to fill. Any other type returns null without
	 * touching the reader, while a reader result of null throws.
	 */
	private CompDataBase createCompData(String compId)
	{
		NodeCompDataBase data;
		if (ServerUtility.getCompType(compId) == 104)
			data = new ItemBlockSetData();
		else if (ServerUtility.getCompType(compId) == 105)
			data = new ItemBlockData();
		else if (ServerUtility.getCompType(compId) == 106)
			data = new ItemTableSetData();
		else if (ServerUtility.getCompType(compId) == 107)
			data = new ItemTableData();
		else if (ServerUtility.getCompType(compId) == 112)
			data = new CatItemTableData();
		else
			return null;

		data.setCompId(compId);
		data.setPkgId(pkgId);
		data = packageReader.getComponent(data, pkgCache.getParser());
		if (data == null)
			throw new PackageCacheException("SectionCache.createCompData(): component data is null " + compId);

		return data;
	}

	/**
	 * Weights come out in the same order as the input, so a position chosen from them is also a
	 * position in the node array.
	 */
	private double[] getWeight(SectionTreeData[] data)
	{
		double[] retData = new double[data.length];
		for (int i = 0; i < data.length; i++)
			retData[i] = data[i].getCompData().getWeight();
		return retData;
	}

	private double[] getWeight(DefaultMutableTreeNode[] nodes)
	{
		SectionTreeData[] data = new SectionTreeData[nodes.length];
		for (int i = 0; i < nodes.length; i++)
			data[i] = (SectionTreeData) nodes[i].getUserObject();
		return getWeight(data);
	}

	private double[] getWeight(DefaultMutableTreeNode parent)
	{
		return getWeight(getAllChildNode(parent));
	}


	public String getPackageId()
	{
		return pkgId;
	}

	public String getSectionId()
	{
		return sectionId;
	}
}
