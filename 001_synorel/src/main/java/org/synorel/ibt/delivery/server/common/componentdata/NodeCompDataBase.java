package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.controller.algorithm.AlgorithmIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>DESCRIPTION : Child of component data base class. Inherit from component
 * data base class, it is for node component data.
 */

public class NodeCompDataBase extends CompDataBase {

  private static final long serialVersionUID = -5514547985589155397L;

  /** default logger */
  private static final Logger Log = LoggerFactory.getLogger(NodeCompDataBase.class);

  /** name of selected algorithm */
  private String selAlgName;

  /** selected algorithm instance */
  private AlgorithmIF algorithm;

  /** list of child component data */
  private CompDataBase[] compList;

  /** list of blocked child component data */
  private CompBlockData[] blockedCompList;

  /** algorithm flags */
  private String algAttribute;

  /** instruction component id to component data map */
  private TreeMap<Integer, CompDataBase> instCompMap = new TreeMap<Integer, CompDataBase>();

  /**
   * get selected algorithm value.
   * 
   * @return int - selected algorithm value.
   */
  public int getSelAlg() {
    // Maps the selected algorithm class name to a numeric code: RandomSingle 3, RoundRobin 4,
    // Linear 2, and any other name 1. The name is compared before any null check, so the name must
    // be set before this is called.
    if(selAlgName.equals("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle")) {
      return 3;
    }
    // round-robin
    else if(selAlgName.equals("org.synorel.ibt.delivery.server.controller.algorithm.RoundRobin")) {
      return 4;
    }
    else if(selAlgName.equals("org.synorel.ibt.delivery.server.controller.algorithm.Linear")) {
      return 2;
    }
    // Any name not listed above, including an unknown class name, falls through to code 1.
    return 1;
  }

  /**
   * get selected algorithm name.
   * 
   * @return String - selected algorithm name.
   */
  public String getSelAlgName() {
    return selAlgName;
  }

  /**
   * set selected algorithm name.
   * 
   * @param name
   *          - the name of selected algorithm.
   */
  public void setSelAlgName(String name) {
    selAlgName = name;
  }

  /**
   * get algorithm object.
   * 
   * @return AlgorithmIF - the algorithm object.
   */
  public AlgorithmIF getAlgorithm() {
    return algorithm;
  }

  /**
   * set algorithm object.
   * 
   * @param algo
   *          - the algorithm object.
   */
  public void setAlgorithm(AlgorithmIF algo) {
    algorithm = algo;
  }

  /**
   * get list of child component data.
   * 
   * @return CompDataBase[] - list of child component data.
   */
  public CompDataBase[] getCompList() {
    return compList;
  }

  /**
   * set list of child component data.
   * 
   * @param list
   *          - the list of child component data.
   */
  public void setCompList(CompDataBase[] list) {
    compList = list;
  }

  /**
   * set list of child component data from array list.
   * 
   * @param list
   *          - the list of child component data.
   */
  public void setCompList(ArrayList<CompDataBase> list) {
    // An empty list leaves the existing child array untouched rather than clearing it, so a node
    // can never be emptied through this overload.
    if(list.size() > 0) {
      compList = new CompDataBase[list.size()];
      list.toArray(compList);
    }
  }

  /**
   * add component data into child component data list.
   * 
   * @param compData
   *          - the new component data that will be added
   */
  public void addCompList(CompDataBase compData) {
    CompDataBase[] newCompData = null;
    // Each add allocates a new array one longer than the old one, so adding n children one at a
    // time costs O(n squared) copying.
    if(compList == null) {
      newCompData = new CompDataBase[1];
    }
    else {
      newCompData = new CompDataBase[compList.length + 1];
      System.arraycopy(compList, 0, newCompData, 0, compList.length);
    }
    newCompData[newCompData.length - 1] = compData;
    compList = newCompData;
  }

  /**
   * add component data into child component data list.
   * 
   * @param compDataList
   *          - the new component data that will be added
   */
  public void addCompList(CompDataBase[] compDataList) {
    CompDataBase[] newCompDataList = null;
    if(compList == null) {
      // When there is no existing list, the caller's array becomes the child list itself, so later
      // writes by the caller to that array also change this node's children.
      newCompDataList = compDataList;
    }
    else {
      // The existing children keep their order and the new ones follow them; for example, 2
      // existing and 3 new children give 5 entries at indexes 0 to 4.
      newCompDataList = new CompDataBase[compList.length + compDataList.length];
      System.arraycopy(compList, 0, newCompDataList, 0, compList.length);
      System.arraycopy(compDataList, 0, newCompDataList, compList.length,
          compDataList.length);
    }
    compList = newCompDataList;
  }

  /**
   * remove component data from child component data list.
   * 
   * @param compData
   *          - the component data that will be removed.
   */
  public void removeCompList(CompDataBase compData) {
    if(compList == null) {
      return;
    }
    // Children are matched by component id, not by identity, and only the first match is removed.
    // An id that matches nothing leaves the list unchanged.
    int index = -1;
    for (int i = 0; i < compList.length; i++) {
      if(compList[i].getCompId().equals(compData.getCompId())) {
        index = i;
        break;
      }
    }
    if(index != -1) {
      // Removing the only child leaves a zero-length array, not null.
      CompDataBase[] newCompDataList = new CompDataBase[compList.length - 1];
      System.arraycopy(compList, 0, newCompDataList, 0, index);
      // Copies the entries after the removed index down by one; for example, removing index 1 of 4
      // copies the 2 entries at indexes 2 and 3 into indexes 1 and 2.
      System.arraycopy(compList, index + 1, newCompDataList, index,
          compList.length - index - 1);
      compList = newCompDataList;
    }
  }

  /**
   * get list of blocked child component data.
   * 
   * @return CompBlockData[] - list of blocked child component data.
   */
  public CompBlockData[] getBlockedCompList() {
    return blockedCompList;
  }

  /**
   * set list of blocked child component data.
   * 
   * @param list
   *          - the list of blocked child component data.
   */
  public void setBlockedCompList(CompBlockData[] list) {
    blockedCompList = list;
  }

  /**
   * get algorithm flags.
   * 
   * @return String - the algorithm flags.
   */
  public String getAlgAttribute() {
    return algAttribute;
  }

  /**
   * set algorithm flags.
   * 
   * @param flags
   *          - the algorithm flags.
   */
  public void setAlgAttribute(String flags) {
    algAttribute = flags;
  }

  /**
   * get instruction component id to component data map.
   * 
   * @return TreeMap<Integer, CompDataBase> - instruction component id to
   *         component data map.
   */
  public TreeMap<Integer, CompDataBase> getInstCompMap() {
    return instCompMap;
  }

  /**
   * check whether the specified instruction component id is in the map.
   * 
   * @param compId
   *          - the instruction component id.
   * @return boolean - whether the specified instruction component id is in the map.
   */
  public boolean isInInstCompMap(int compId) {
    // A key mapped to a null value also reports false here.
    return (instCompMap.get(compId) != null);
  }

  /**
   * get printable instruction component id to component data map.
   * 
   * @return String - printable instruction component id to component data map.
   */
  public String getInstMapPrint() {
    int key;
    CompDataBase value;
    // Lists the keys in ascending numeric order, because the map is a TreeMap.
    StringBuffer s = new StringBuffer("Instruction/Component Map ("
        + super.getCompId() + "):\n");
    if(!instCompMap.keySet().isEmpty()) {
      for (Iterator<Integer> iter = instCompMap.keySet().iterator(); iter
          .hasNext();) {
        key = iter.next();
        value = instCompMap.get(key);
        s.append("  Key = " + key + "; Value = "
            + value.getClass().getName() + ":" + value.getCompId() + "\n");
      }
    }
    return s.toString();
  }

  /**
   * set flags about this object.
   * 
   * @param attrib
   *          - the flags about this object.
   */
  public void setAttribute(String[] attrib) {
    // The parent class stores the flags first; the isContainAttribute checks below read those
    // stored flags.
    super.setAttribute(attrib);

    // set algorithm from item selection algorithm flag
    if(isContainAttribute("RANDOM")) {
      setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle");
    }
    else if(isContainAttribute("ROUND ROBIN")) {
      setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RoundRobin");
    }
  }

  /**
   * log the instruction component id to component data map.
   * 
   * @return boolean - whether each the instruction component id to component
   *         data map has been logged.
   */
  public boolean logInstCompMap() {
    // Always returns true, so a caller can use this in a boolean expression such as an assert.
    doLogInstCompMap();
    return true;
  }

  /**
   * do log the instruction component id to component data map.
   */
  private void doLogInstCompMap() {
    Log.debug("{}", getInstMapPrint());
    CompDataBase[] dataList = this.getCompList();
    if(dataList != null) {
      for (CompDataBase data : dataList) {
        // Recurses only into node children; leaf children have no map of their own.
        if(data instanceof NodeCompDataBase) {
          ((NodeCompDataBase) data).doLogInstCompMap();
        }
      }
    }
  }

  /**
   * log the component structure.
   * 
   * @param level
   *          - the component data level.
   * @return boolean - whether each the child data component structure has been
   *         logged.
   */
  public boolean logCompStructure(int level) {
    // Always returns true.
    doLogCompStructure(level);
    return true;
  }

  /**
   * do log the component structure.
   * 
   * @param level
   *          - the component data level.
   */
  private void doLogCompStructure(int level) {
    CompDataBase[] dataList = this.getCompList();
    String blank = null;
    if(dataList != null) {
      for (CompDataBase data : dataList) {
        // Only node children are logged. Each one is indented by two spaces per level, and its
        // children are logged one level deeper.
        if(data instanceof NodeCompDataBase) {
          blank = getBlankSpace(level);
          Log.debug("{}{}", blank, data.getCompId());
          ((NodeCompDataBase) data).doLogCompStructure(level + 1);
        }
      }
    }
  }

  /**
   * get blank space string according to level.
   * 
   * @param level
   *          - the level number.
   * @return String - blank space string according to level.
   */
  private String getBlankSpace(int level) {
    String s = "";
    // The indent width is 2 × level; for example, level 3 gives six spaces. Zero or a negative
    // level gives an empty string.
    for (int i = 0; i < level * 2; i++) {
      s += " ";
    }
    return s;
  }

  /**
   * reset built flag for this component and child components.
   */
  public void resetTestStateBuilt() {
    // Resets this component first, then every child recursively through the child's own override.
    super.resetTestStateBuilt();
    if(compList != null) {
      for (CompDataBase comp : compList) {
        comp.resetTestStateBuilt();
      }
    }
  }

  /**
   * reset item result for xml generation for child components.
   */
  public void resetItemResultForXMLGen() {
    // Does not reset anything on this node itself; the reset is passed only to its children.
    if(compList != null) {
      for (CompDataBase comp : compList) {
        comp.resetItemResultForXMLGen();
      }
    }
  }

  /**
   * reset instruction component id to component data map for this component and
   * child components.
   */
  public void resetInstCompMap() {
    // Clears this node's map and then the maps of all node descendants.
    this.instCompMap.clear();
    if(compList != null) {
      for (CompDataBase comp : compList) {
        if(comp instanceof NodeCompDataBase) {
          ((NodeCompDataBase) comp).resetInstCompMap();
        }
      }
    }
  }
}
