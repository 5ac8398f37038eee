package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;

/**
 * This state instruction adds new cache entries to the State.
 */
public class AddCacheList extends StateInstructionBase {
  /**
   * The list and the map are both held by reference, so later changes by the caller show through
   * the getters.
   */
  private List<DependencyData> cacheList;
  /**
   * Keyed by String; the constructor does not check that the keys match the entries in cacheList.
   */
  private Map<String, byte[]> md5checksums;

  /**
   * Constructor to hold the given cache entries.
   * 
   * @param cacheList the cache entries to add.
   * @param md5checksums the md5 checksums for each entry.
   */
  public AddCacheList(List<DependencyData> cacheList, Map<String, byte[]> md5checksums) {
    this.cacheList = cacheList;
    this.md5checksums = md5checksums;
  }

  /**
   * No-argument constructor.
   */
  public AddCacheList() {
  }

  /**
   * @return the cache list to add.
   */
  public List<DependencyData> getCacheList() {
    return cacheList;
  }

  /**
   * @return the md5 checksums for each entry.
   */
  public Map<String, byte[]> getMd5checksums() {
    return md5checksums;
  }

  /**
   * @return the type of this instruction.
   */
  @Override
  public int getType() {
    return 3034;
  }

  /**
   * Only reports whether each field is set or null, never its contents. A set cacheList ends with
   * a newline; a null one does not.
   */
  @Override
  public String myServerInstructionToString() {
    return "\tcacheList = " + (cacheList == null ? "null" : "set\n")
        + "\tmd5checksums = " + (md5checksums == null ? "null" : "set\n");
  }
}
