/*
 * Base for components that own child components. The children live in an array, and each add or
 * remove swaps it for a newly sized copy. The selection algorithm is stored as a class name, which
 * getSelAlg turns into a numeric code and setAttribute can switch based on attribute flags. A
 * sorted map ties instruction indexes to components, and the logging helpers recurse down through
 * child nodes, skipping leaf children.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.TreeMap;

import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.controller.algorithm.AlgorithmIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NodeCompDataBase is the base class for data classes of node type components.
 * They have selAlg attribute and contain lower-level components. All of these
 * components extend CompDataBase.
 * 
 */
public class NodeCompDataBase extends CompDataBase {

	private static final Logger log = LoggerFactory.getLogger(NodeCompDataBase.class);

	private static final long serialVersionUID = -5514547985589155397L;

	// Algorithm selection attribute:
	// fully qualified class name of the selection algorithm
	private String selAlgName;

	/**
	 * Held for callers; nothing here derives it from selAlgName.
	 */
	private AlgorithmIF algorithm;

	// List of lower-level components
	private CompDataBase[] compList;

	// List of components whose attributes are "BLOCKED" (Non-Self Directed
	// block)
	private CompBlockData[] blockedCompList;

	// String, extra information required for the algorithm (Comp Id)
	private String algAttribute;

	// Instruction/Component Map that stores key-value pairs of instruction index
	// and component data of the node
	private TreeMap<Integer, CompDataBase> instCompMap;

	public NodeCompDataBase() {

		// A TreeMap keeps keys in ascending instruction-index order, which sets the order of
		// getInstMapPrint's output.
		this.instCompMap = new TreeMap<Integer, CompDataBase>();
	}

	
	/**
	 * Maps the algorithm class name to a code: RandomSingle 3, RoundRobin 4, Linear 2, any other
	 * name 1. selAlgName must be set first; this class's constructor leaves it null, while
	 * ItemSetData and ItemTableData set Linear.
	 */
	public int getSelAlg() {
		if (this.selAlgName.equals("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle")) {
			return 3;
		} else if (this.selAlgName.equals("org.synorel.ibt.delivery.server.controller.algorithm.RoundRobin")) {
			return 4;
		} else if (this.selAlgName.equals("org.synorel.ibt.delivery.server.controller.algorithm.Linear")) {
			return 2;
		} else {
			return 1;
		}
	}

	public String getSelAlgName() {
		return this.selAlgName;
	}

	public void setSelAlgName(String selAlgName) {
		this.selAlgName = selAlgName;
	}

	public AlgorithmIF getAlgorithm() {
		return this.algorithm;
	}

	public void setAlgorithm(AlgorithmIF alg) {
		this.algorithm = alg;
	}

	public CompDataBase[] getCompList() {
		return this.compList;
	}

	public void setCompList(CompDataBase[] compList) {
		this.compList = compList;
	}

	public void setCompList(ArrayList<CompDataBase> compList) {
		// An empty list leaves the current children in place rather than clearing them.
		if (compList.size() > 0) {
			this.compList = new CompDataBase[compList.size()];
			compList.toArray(this.compList);
		}
	}

	public void addCompList(CompDataBase compData) {
		CompDataBase[] tmpList = null;
		if (this.compList == null) {
			tmpList = new CompDataBase[1];
		} else {
			// Grows by one element per call through a full copy; for example, three children
			// become a new array of four with compData at index 3.
			tmpList = new CompDataBase[this.compList.length + 1];
			System.arraycopy(this.compList, 0, tmpList, 0, this.compList.length);
		}
		tmpList[tmpList.length - 1] = compData;
		this.compList = tmpList;
	}

	public void addCompList(CompDataBase[] compDataList) {
		CompDataBase[] tmpList = null;
		if (this.compList == null) {
			// With no children yet, the caller's array itself is adopted, so later changes to that
			// array show up here.
			tmpList = compDataList;
		} else {
			tmpList = new CompDataBase[this.compList.length + compDataList.length];
			System.arraycopy(this.compList, 0, tmpList, 0, this.compList.length);
			System.arraycopy(compDataList, 0, tmpList, this.compList.length, compDataList.length);
		}
		this.compList = tmpList;
	}

	public void removeCompList(CompDataBase compData) {
		if (this.compList == null) {
			return;
		}

		int idx = -1;

		// Identify the correct element to be removed
		for (int i = 0; i < this.compList.length; i++) {
			// Matching is by component id, not identity, and only the first match is removed;
			// every child and the argument need a non-null id.
			if (this.compList[i].getCompId().equals(compData.getCompId())) {
				idx = i;
				break;
			}
		}

		if (idx != -1) {
			// Create a new array with the component removed
			CompDataBase[] newCompList = new CompDataBase[this.compList.length - 1];
			System.arraycopy(this.compList, 0, newCompList, 0, idx);
			// Example: with length 4 and idx 1, element 0 is copied first, then elements 2 and 3
			// go to positions 1 and 2 of a length-3 array. When nothing matches, the array is left
			// unchanged.
			System.arraycopy(this.compList, idx + 1, newCompList, idx, this.compList.length - idx - 1);
			this.compList = newCompList;
		}
	}

	public CompBlockData[] getBlockedCompList() {
		return this.blockedCompList;
	}

	public void setBlockedCompList(CompBlockData[] blockedCompList) {
		this.blockedCompList = blockedCompList;
	}

	public String getAlgAttribute() {
		return this.algAttribute;
	}

	public void setAlgAttribute(String algAttribute) {
		this.algAttribute = algAttribute;
	}

	public TreeMap<Integer, CompDataBase> getInstCompMap() {
		return this.instCompMap;
	}

	public boolean isInInstCompMap(int inst) {
		// A key mapped to null counts as absent.
		return (this.instCompMap.get(inst) != null);
	}

	public String getInstMapPrint() {
		// The header line is always present, so an empty map yields just that line.
		StringBuffer buf = new StringBuffer("Instruction/Component Map (" + super.getCompId() + "):\n");
		if (!this.instCompMap.keySet().isEmpty()) {
			String output = "";
			for (Integer mapInd : this.instCompMap.keySet()) {
				int index = mapInd.intValue();
				CompDataBase mapVal = this.instCompMap.get(Integer.valueOf(index));
				output = "  Key = " + index + "; Value = " + mapVal.getClass().getName() + ":" + mapVal.getCompId();
				buf.append(output + "\n");
			}
		}
		return buf.toString();
	}

	@Override
	public void setAttribute(String[] flagArr) {
		// The superclass stores the flags first so the checks below can see them; RANDOM wins over
		// ROUND ROBIN, and with neither flag the current name stays.
		super.setAttribute(flagArr);
		if (this.isContainAttribute("RANDOM")) {
			this.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle");
		} else if (this.isContainAttribute("ROUND ROBIN")) {
			this.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RoundRobin");
		}
	}

	/**
	 * Always returns true after logging this node's map and the maps of all descendant nodes.
	 */
	public boolean logInstCompMap() {
		logInstCompMapRecursive();
		return true;
	}

	private void logInstCompMapRecursive() {
		log.debug("{}", this.getInstMapPrint());

		CompDataBase[] childList = this.getCompList();
		if (childList != null) {
			for (CompDataBase aChild : childList) {
				if (aChild instanceof NodeCompDataBase) {
					((NodeCompDataBase) aChild).logInstCompMapRecursive();
				}
			}
		}
	}

	/**
	 * Logs the id of each descendant node, but not this node's own id, indented two spaces per
	 * level; always returns true.
	 */
	public boolean logCompStructure(int level) {
		logCompStructureRecursive(level);
		return true;
	}

	private void logCompStructureRecursive(int level) {
		CompDataBase[] childList = this.getCompList();
		if (childList != null) {
			for (CompDataBase aChild : childList) {
				if (aChild instanceof NodeCompDataBase) {
					log.debug("{}{}", indent(level), aChild.getCompId());
					((NodeCompDataBase) aChild).logCompStructureRecursive(level + 1);
				}
			}
		}
	}

	private String indent(int level) {
		String retVal = "";
		// Example: level 3 gives six spaces, and zero or a negative level gives an empty string.
		for (int i = 0; i < level * 2; i++) {
			retVal += " ";
		}
		return retVal;
	}

	
}
