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
 * Class SectionCache contains the build-in tree for navigation.
 * 
 */
public class SectionCache extends CacheableImpl {
	private static final Logger logger = LoggerFactory.getLogger(SectionCache.class);
	private static final long serialVersionUID = 6936280075993773998L;

	protected SectionData sectionData;
	protected transient PackageReaderIF packageReader;
	protected PackageCache pkgCache;
	private String pkgId;
	private String pkgStructure;
	private String sectionId;
	
	private HashMap<String, ItemGroupData> itemGroupList = new HashMap<String, ItemGroupData>();

	// tree of the section's components
	protected DefaultTreeModel sectionTree;

	// hold a temporary node index value
	protected int nodeIndex;
	

	/**
	 * Protected construct to create the cache for a section
	 * 
	 * @param sectionData Section data
	 * @param packageReader Package reader to retrieve component
	 */
	protected SectionCache(PackageCache pkgCache, String pkgId, String pkgStructure, SectionData sectionData, PackageReaderIF packageReader) {
		this.pkgCache = pkgCache;
		this.pkgId = pkgId;
		this.pkgStructure = pkgStructure;
		this.sectionData = sectionData;
		this.sectionId = sectionData.getCompId();
		this.packageReader = packageReader;
	
		// MST sections other than type 109 get runtime class names instead of a prebuilt tree, so
		// sectionTree stays null for them and the tree lookups below cannot be used.
		if (pkgStructure.equals("MST") && ServerUtility.getCompType(sectionId) != 109) {
			sectionData.setCompClassName("org.synorel.ibt.delivery.server.controller.component.SectionMST");
			sectionData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.SectionMST");
		}
		else {
			constructTree();
		}
	}
	
	public SectionData getSectionData() {
		return sectionData;
	}

	public void setSectionData(SectionData sectionData) {
		this.sectionData = sectionData;
	}

	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.model.cache.CacheableIF#isLoaded()
	 */
	public boolean isLoaded() {
		return sectionData != null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.model.cache.Cacheable#getIdentifier()
	 */
	public String getIdentifier() {
		return "SECTION";
	}

	public DefaultTreeModel getSectionTreeModel() {
		return sectionTree;
	}
	
	/**
	 * Construct the tree model which sequencing when delivery
	 */
	protected void constructTree() {
		// Indices are handed out in depth-first creation order starting at 0 for the root;
		// findTreeNode relies on each index being unique in the tree.
		nodeIndex = 0;

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new SectionTreeData(sectionData, nodeIndex++));
		// construct operational and non-op list
		String opCompId = sectionData.getOperationalCompId();

		if (opCompId != null && opCompId.trim().length() > 0) {
			// createCompData returns null for unsupported type codes, which makes
			// constructChildren fail on the cast.
			CompDataBase compData = createCompData(opCompId);
			
			DefaultMutableTreeNode opchild = new DefaultMutableTreeNode(new SectionTreeData(compData, true, nodeIndex++));
			root.add(opchild);

			constructChildren(opchild);
		}
		
		String nonOpCompId = sectionData.getNonOpRef();

		if (nonOpCompId != null && nonOpCompId.trim().length() > 0) {
			CompDataBase compData = createCompData(nonOpCompId);
			
			DefaultMutableTreeNode nonOpChild = new DefaultMutableTreeNode(new SectionTreeData(compData, false, nodeIndex++));			
			root.add(nonOpChild);

			constructChildren(nonOpChild);
		}

		sectionTree = new DefaultTreeModel(root);

		SectionNonOpDiscreteData nonOpDiscreteData = sectionData.getNonOperationDisData();
		
		// Random or ranged non-operational placement makes each delivery differ, so the package
		// must not use prebuilt objects.
		if (sectionData.isNonOpRandom() || 
			nonOpDiscreteData.getFreqRangeMin() != 0 || 
			nonOpDiscreteData.getStartPosRangeMin() != 0) 
		{
			pkgCache.setPrebuiltObjectGeneratable(false);
		}
	}
	
	/**
	 * Construct the children from a parent node
	 * 
	 * @param parentNode Parent node
	 */
	protected void constructChildren(DefaultMutableTreeNode parentNode) {
		// Recursion ends at items; every other component is treated as a node with a component
		// list.
		SectionTreeData nodeData = (SectionTreeData) parentNode.getUserObject();

		if (nodeData.getCompData() instanceof ItemData) {
			return;
		}
		else {
			NodeCompDataBase compData = (NodeCompDataBase) nodeData.getCompData();
			CompDataBase[] childrenCompData = compData.getCompList();
			if (childrenCompData.length > 0) {
				for (int i = 0; i < childrenCompData.length; i++) {
					// The array slot is replaced with the fully loaded component, so the parent's
					// list holds the constructed data afterwards.
					childrenCompData[i] = constructCompData(childrenCompData[i]);
					
					// Children inherit the operational flag from their parent, so the whole
					// subtree of the non-op branch is non-operational.
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(new SectionTreeData(childrenCompData[i], nodeData.isOperational(), nodeIndex++));
					parentNode.add(child);

					// construct the children
					constructChildren(child);
				}
			}
		}
	}
	
	/**
	 * Get all the children nodes
	 *  
	 * @param inclusion The inclusion/exclusion rule
	 * @return The array of all the children
	 */
	public SectionTreeData[] getChildren(InxclusionIF inclusion)  {
		return getChildren((SectionTreeData) ((DefaultMutableTreeNode) sectionTree.getRoot()).getUserObject(), inclusion);
	}

	/**
	 * Get the children of the specified node
	 * 
	 * @param nodeData The node to retrieve children
	 * @param inclusion The inclusion/exclusion rule
	 * @return The array of children
	 */
	public SectionTreeData[] getChildren(SectionTreeData nodeData, InxclusionIF inclusion) {
		// get children
		DefaultMutableTreeNode node = findTreeNode((DefaultMutableTreeNode) sectionTree.getRoot(), nodeData.getIndex());
		DefaultMutableTreeNode[] children = getChildNodeArray(node);
		
		// filter nodes which are excluded by given exclusion rule
		children = filterExcludedNodes(children, inclusion);
		// If exclusion removed every child this receives an empty array.
		children = filterIncludedNodes(children, inclusion);

		// output
		SectionTreeData[] result = new SectionTreeData[children.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (SectionTreeData) children[i].getUserObject();
		}

		return result;
	}

	/**
	 * Get the tree node include the section tree data
	 * 
	 * @param nodeData Node data
	 * @return Node object in tree
	 */
	public SectionTreeData findNode(SectionTreeData nodeData) {
		DefaultMutableTreeNode node = findTreeNode((DefaultMutableTreeNode) sectionTree.getRoot(), nodeData.getIndex());
		return (SectionTreeData) node.getUserObject();
	}

	/**
	 * Get the tree node include the section tree data
	 * 
	 * @param nodeIndex Node index
	 * @return Node object in tree
	 */
	public SectionTreeData findNode(int nodeIndex) {
		DefaultMutableTreeNode node = findTreeNode((DefaultMutableTreeNode) sectionTree.getRoot(), nodeIndex);
		return (SectionTreeData) node.getUserObject();
	}

	/**
	 * Find the node in the tree
	 * 
	 * @param root Node to start the search from
	 * @param index Index value of the node
	 * @return Tree node
	 */
	private DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode root, int index) {
		// Depth-first search by index; returns null when no node carries it.
		SectionTreeData nodeData = (SectionTreeData) root.getUserObject();
		if (nodeData.getIndex() == index) {
			return root;
		} else {
			for (int i = 0; i < root.getChildCount(); i++) {
				DefaultMutableTreeNode child = findTreeNode((DefaultMutableTreeNode) root.getChildAt(i), index);
				
				if (child != null) {
					return child;
				}
			}
		}
		return null;	
	}

	public SectionTreeData getParent(SectionTreeData nodeData) {	
		DefaultMutableTreeNode node = findTreeNode((DefaultMutableTreeNode) sectionTree.getRoot(), nodeData.getIndex());
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		
		if (parent != null) {
			return (SectionTreeData) parent.getUserObject();
		}
		return null;
	}

	/**
	 * Find the next parent node of the specified node
	 * 
	 * @param nodeData Node data, which is used to search
	 * @return Node
	 */
	public SectionTreeData findNextParent(SectionTreeData nodeData) {
		DefaultMutableTreeNode targetNode = findTreeNode((DefaultMutableTreeNode) sectionTree.getRoot(), nodeData.getIndex());

		if (targetNode == null) {
			return null;
		}
		
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) targetNode.getParent();
		
		if (parent == null) {
			return null;
		}

		SectionTreeData parentNode = (SectionTreeData) parent.getUserObject();
		
		DefaultMutableTreeNode grandParent = (DefaultMutableTreeNode) parent.getParent();
		
		if (grandParent == null) {
			return null;
		}
		
		// Returns the parent's next sibling only when it has the same component type, so moving on
		// never crosses from one kind of container to another.
		DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) grandParent.getChildAfter(parent);
		
		if (nextNode == null) {
			return null;
		} else {
			SectionTreeData nextNodeData = (SectionTreeData) nextNode.getUserObject();

			if (ServerUtility.getCompType(nextNodeData.getCompData().getCompId()) != ServerUtility.getCompType(parentNode.getCompData()
					.getCompId())) {
				return null;
			} else {
				return nextNodeData;
			}
		}
	}
	
	public SectionTreeData selectChildRandom(SectionTreeData parentNode, InxclusionIF inclusion) {
		SectionTreeData[] children = getChildren(parentNode, inclusion);
		// Picks an index by the children's weights; an empty child array leaves no valid index.
		int index = RandomMethods.getElement(getWeights(children));
		
		return children[index];
	}
		
	/**
	 * Filter any nodes which are excluded by given exclusion rules
	 * 
	 * @param nodes Original node array
	 * @return Return the array without any nodes are be excluded
	 */
	private DefaultMutableTreeNode[] filterExcludedNodes(DefaultMutableTreeNode[] nodes, InxclusionIF inclusion) {
		if (inclusion == null || !inclusion.hasExclusionRule()) {
			return nodes;
		}

		java.util.ArrayList<DefaultMutableTreeNode> newNodes = new java.util.ArrayList<DefaultMutableTreeNode>();

		for (DefaultMutableTreeNode node : nodes) {
			SectionTreeData nodeData = (SectionTreeData) node.getUserObject();

			String[] attributeValues = nodeData.getCompData().getAttribute();
			if (!inclusion.isExcluded(sectionId, attributeValues)) {
				newNodes.add(node);
			} else {
				// check the child items
				ArrayList<DefaultMutableTreeNode> leafNodes = getLeafNodes(node);

				boolean valid = true;

				// getLeafNodes never returns null, so only a node with no leaves is dropped
				// outright, being treated as wholly excluded.
				if (leafNodes != null) {
					for (DefaultMutableTreeNode leafNode : leafNodes) {
						SectionTreeData leafNodeData = (SectionTreeData) leafNode.getUserObject();
						
						attributeValues = leafNodeData.getCompData().getAttribute();
						if (!inclusion.isExcluded(sectionId, attributeValues)) {
							valid = false;
							break;
						} 
					}
	
					if (!valid) {
						newNodes.add(node);
					} 
					else {
						// The logged attributes are those of the last leaf checked, not of the
						// excluded node.
						logger.debug("  Excluded: {}; Attributes: {}", nodeData.getCompData().getCompId(), joinAttributes(attributeValues));
					}
				}
			}
		}

		// Returns an empty array when every node is excluded.
		DefaultMutableTreeNode[] result = new DefaultMutableTreeNode[0];

		if (newNodes.size() > 0) {
			result = new DefaultMutableTreeNode[newNodes.size()];
			newNodes.toArray(result);
		}

		return result;
	}

	/**
	 * Select the first node which is included by given inclusion rules
	 * 
	 * @param nodes Original node array
	 * @return Return the first included node, or the original array if no node is included
	 */
	private DefaultMutableTreeNode[] filterIncludedNodes(DefaultMutableTreeNode[] nodes, InxclusionIF inclusion) {
		if (inclusion == null || !inclusion.hasInclusionRule()) {
			return nodes;
		}

		java.util.ArrayList<DefaultMutableTreeNode> newNodes = new java.util.ArrayList<DefaultMutableTreeNode>();

		// Keeps at most one node: the first that matches itself or through any leaf.
		nodeLoop:
		for (DefaultMutableTreeNode node : nodes) {
			// check the node
			SectionTreeData nodeData = (SectionTreeData) node.getUserObject();
			boolean included = inclusion.isIncluded(sectionId, nodeData.getCompData().getAttribute());

			if (included) {
				newNodes.add(node);
				logger.debug("  Included: {}; Attributes: {}", nodeData.getCompData().getCompId(), joinAttributes(nodeData.getCompData().getAttribute()));
				
				break;
			} else {
				// check the child items
				ArrayList<DefaultMutableTreeNode> leafNodes = getLeafNodes(node);

				for (DefaultMutableTreeNode leafNode : leafNodes) {
					SectionTreeData leafNodeData = (SectionTreeData) leafNode.getUserObject();
					
					if (inclusion.isIncluded(sectionId, leafNodeData.getCompData().getAttribute())) {
						newNodes.add(node);
						logger.debug("  Included: {}", nodeData.getCompData().getCompId());
						
						break nodeLoop;
					}
				}
			}
		}

		if (newNodes.size() > 0) {
			DefaultMutableTreeNode[] result = new DefaultMutableTreeNode[newNodes.size()];
			newNodes.toArray(result);

			return result;
		} else {
			// With no match the unfiltered array is returned, so an inclusion rule never empties
			// the choice.
			return nodes;
		}
	}
	
	// join the attributes together
	private String joinAttributes(String[] attributes) {
		// Null for no attributes, which the logs and print text show as "null".
		if (attributes == null || attributes.length == 0) {
			return null;
		}

		StringBuffer buffer = new StringBuffer(attributes[0]);
		for (int i = 1; i < attributes.length; i++) {
			buffer.append(", ").append(attributes[i]);
		}

		return buffer.toString();
	}
	
	// get all the leaf nodes starting from specified node
	private ArrayList<DefaultMutableTreeNode> getLeafNodes(DefaultMutableTreeNode node) {
		ArrayList<DefaultMutableTreeNode> leafNodes = new ArrayList<DefaultMutableTreeNode>();

		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChildAt(i).isLeaf()) {
				leafNodes.add((DefaultMutableTreeNode) node.getChildAt(i));
			} else {
				ArrayList<DefaultMutableTreeNode> templeafNodes = getLeafNodes((DefaultMutableTreeNode) node.getChildAt(i));
				leafNodes.addAll(templeafNodes);
			}
		}

		return leafNodes;
	}
	
	/**
	 * Get children tree node of specified node
	 * 
	 * @param node The node to search its children
	 * @return The nodes of its children
	 */
	private DefaultMutableTreeNode[] getChildNodeArray(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode[] children = new DefaultMutableTreeNode[node.getChildCount()];

		for (int i = 0; i < children.length; i++) {
			children[i] = (DefaultMutableTreeNode) node.getChildAt(i);
		}

		return children;
	}

	/**
	 * Generate the text for printing
	 * 
	 * @return Text with tree spec string
	 */
	public String getPrintText() {
		return buildPrintText((DefaultMutableTreeNode) sectionTree.getRoot(), 0);
	}

	// build the tree spec string
	private String buildPrintText(DefaultMutableTreeNode node, int level) {
		StringBuffer buffer = new StringBuffer();

		SectionTreeData nodeData = (SectionTreeData) node.getUserObject();

		StringBuffer level1 = new StringBuffer();
		for (int i = 0; i < level; i++) {
			level1.append("  ");
		}

		if (nodeData.getCompData() instanceof NodeCompDataBase) {
			buffer.append(level1).append(nodeData.getCompData().getCompId()).append("; Attributes: ").append(
					joinAttributes(nodeData.getCompData().getAttribute()));
			// A node with no component list gets no newline, so the next line of output runs on
			// from it.
			if (((NodeCompDataBase) nodeData.getCompData()).getCompList() == null) {
				buffer.append("; Component #: 0");
			} else {
				buffer.append("; Component #: ").append(((NodeCompDataBase) nodeData.getCompData()).getCompList().length).append("\n");
			}
		} else {
			buffer.append(level1).append(nodeData.getCompData().getCompId()).append("; Attributes: ").append(
					joinAttributes(nodeData.getCompData().getAttribute())).append("\n");
		}

		level++;
		// print children
		for (int i = 0; i < node.getChildCount(); i++) {
			buffer.append(buildPrintText((DefaultMutableTreeNode) node.getChildAt(i), level));
		}

		return buffer.toString();
	}

	/**
	 * Construct the component data, extract child component if exists
	 * 
	 * @param compData The component data to construct
	 * @return Return the original component data
	 */
	protected CompDataBase constructCompData(CompDataBase compData) {
		try {
			// set package id value and try to get full component data object
			compData.setPkgId(pkgId);
			// Nodes are replaced by the reader's full copy; leaves keep their own object and only
			// gain dependency data.
			CompDataBase returnedCompData = compData;
			
			if (compData instanceof NodeCompDataBase) {
				returnedCompData = packageReader.getComponent((NodeCompDataBase) compData, pkgCache.getParser());
			}
			else {
				packageReader.buildDependencyData((LeafCompDataBase) compData);
			}
		
			if (returnedCompData == null) {
				throw new PackageCacheException("SectionCache.constructCompData(): component data is null " + 
					compData.getCompId());
			}
			else if (returnedCompData instanceof ItemData) {
				// get item information which is used to do some validations
				ItemData newItemData = (ItemData) pkgCache.constructCompData(returnedCompData);
				ItemInfoCacheData itemInfo = CacheLoader.getInstance().getItemInfoCache(newItemData.getPkgId()).getItemInfoCacheData(newItemData.getCompId());
				
				// item data is not loaded
				if (itemInfo == null) {
					logger.info("SectionCache.constructCompData(): item data is null, item component Id = {}", newItemData.getCompId());

					throw new PackageCacheException("SectionCache.constructCompData(): item data is null, item component Id = " + 
							compData.getCompId());
				} else if (itemInfo.hasTimer() && (sectionData.getTimerParam().getTimeLimit() > 0 || newItemData.getTimeLimit() > 0)) {
					throw new PackageCacheException("iBT does not support the following item time configurations: " +
							"1) item time specified in both item and package; or 2) item time and section time are specified within same section.\n" +
							"item = " + newItemData.getCompId() + 
							", item containing timer = " + itemInfo.hasTimer() +
							", item timer = " + newItemData.getTimeLimit() +
							", section timer = " + sectionData.getTimerParam().getTimeLimit());					
				}
				
				// A section-level view setting overrides item buttons; otherwise an item's pair
				// moves to the section as tools, and is cleared on the item only when both are
				// set.
				if (sectionData.isViewTextSpecified()) {
					if (sectionData.getViewText() != null)
						pkgCache.constructButton(sectionData.getViewText());
	
					if (sectionData.getViewQuestion() != null)
						pkgCache.constructButton(sectionData.getViewQuestion());
				}
				else {
					if (newItemData.getViewText() != null && newItemData.getViewQuestion() != null) {
						pkgCache.constructButton(newItemData.getViewText());
						pkgCache.constructButton(newItemData.getViewQuestion());
						
						sectionData.addTool(newItemData.getViewText());
						sectionData.addTool(newItemData.getViewQuestion());
						
						newItemData.setViewText(null);
						newItemData.setViewQuestion(null);
					}
				}
					
				return newItemData;
			}
			else {
				return pkgCache.constructCompData(returnedCompData);
			}
		} 
		catch (RemoteException re) {
			logger.error("Error to construct the component", re);
			throw new PackageCacheException("SectionCache.constructCompData()", re);
		}
	}

	// create the new component object by its component type code
	private CompDataBase createCompData(String compId) {
		NodeCompDataBase compData; 

		// Only these container type codes are supported; any other yields null.
		if (ServerUtility.getCompType(compId) == 104) {
			compData = new ItemBlockSetData();
		} else if (ServerUtility.getCompType(compId) == 105) {
			compData = new ItemBlockData();
		} else if (ServerUtility.getCompType(compId) == 106) {
			compData = new ItemTableSetData();
		} else if (ServerUtility.getCompType(compId) == 107) {
			compData = new ItemTableData();
		} else if (ServerUtility.getCompType(compId) == 112) {
			compData = new CatItemTableData();
		} else {
			return null;
		}

		compData.setCompId(compId);
		compData.setPkgId(pkgId);

		NodeCompDataBase newCompData = (NodeCompDataBase)packageReader.getComponent(compData, pkgCache.getParser());
		
		if (newCompData == null) {
			throw new PackageCacheException("SectionCache.createCompData(): component data is null " + compId);
		}
		
		return newCompData;
	}

	/**
	 * Get the weight array of specified section tree data
	 * @param children Section tree data
	 * @return Weights of the given data
	 */
	private double[] getWeights(SectionTreeData[] children) {
		double[] weights = new double[children.length];
		
		for (int i = 0; i < children.length; i++) {
			weights[i] = children[i].getCompData().getWeight();
		}
		
		return weights;
	}

	public String getPackageId() {
		return pkgId;
	}

	public String getSectionId() {
		return sectionId;
	}
}
