/*
 * Builds, from a test set's component tree, the per-section caches for one package, and fills the
 * package cache's shared component map as it goes. The constructor records its package context and
 * reader, then walks the tree depth-first through constructChildren. Each child is either swapped
 * for an object already in the package cache's component map, or built by the package cache and
 * then expanded in turn. Section nodes end the walk along their branch: each gets its own
 * SectionXMLCache, later looked up through getSectionCache by "testCompId:sectionCompId".
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSetXMLCache extends CacheableImpl {

  private static final Logger Log = LoggerFactory.getLogger(TestSetXMLCache.class);

  private static final long serialVersionUID = -7505756782756953598L;

  protected TestSetData testSetData;
  private PackageXMLCache pkgXMLCache;
  private String pkgId;
  private String pkgStructure;

  /*
   * mapping from "testCompId:sectionCompId" to SectionXMLCache object
   */
  protected HashMap<String, SectionXMLCache> sectionMap = new HashMap<String, SectionXMLCache>();

  /**
   * The package reader must be set before the walk, because every SectionXMLCache made during it
   * is handed this.getPackageReader(); sectionMap already exists from its field initializer when
   * the walk starts.
   */
  protected TestSetXMLCache(PackageXMLCache pkgXMLCache,
                            String pkgId, String pkgStructure,
                            TestSetData testSetData,
                            PackageReaderIF packageReader) {
    this.pkgXMLCache = pkgXMLCache;
    this.pkgId = pkgId;
    this.pkgStructure = pkgStructure;
    this.testSetData = testSetData;
    setPackageReader(packageReader);
    constructChildren(testSetData, "    ");
  }

  /**
   * Reports loaded as soon as a non-null test set was passed to the constructor; nothing here
   * clears it.
   */
  @Override
  public boolean isLoaded() {
    return testSetData != null;
  }

  @Override
  public String getIdentifier() {
    return "TEST_SET";
  }

  /**
   * The key must be the combined form, e.g. test "T1" and section "S2" are found under "T1:S2"; a
   * bare section id returns null.
   */
  public SectionXMLCache getSectionCache(String sectionId) {
    return sectionMap.get(sectionId);
  }

  /**
   * space is only the indentation prefix for log lines, and it grows by two spaces per tree level.
   */
  protected void constructChildren(CompDataBase parent, String space){
    if (parent instanceof LeafCompDataBase) return;

    if (parent instanceof SectionData) {
      SectionData sectionData = (SectionData)parent;
      String id = sectionData.getTestCompId() + ":" + sectionData.getCompId();
      sectionMap.put(id,
                     new SectionXMLCache(this.pkgXMLCache,
                                         pkgId, pkgStructure, sectionData,
                                         this.getPackageReader()));
      return;
    }

    // Any parent that is neither a leaf nor a section is cast to a node here; replacements are
    // written back into the array that getCompList returns.
    CompDataBase[] childList = ((NodeCompDataBase)parent).getCompList();
    for (int i = 0; i < childList.length; i++){
      if (!(childList[i] instanceof ItemData))
        Log.info("\t{}",  (space + childList[i].getCompId()));
      // A child already in the shared map is taken as it stands and not expanded again, so a
      // component met twice is built and walked once.
      if (this.pkgXMLCache.getComponentCacheMap().get(childList[i].getCompId()) != null) {
        childList[i] = this.pkgXMLCache.getComponentCacheMap().get(childList[i].getCompId());
      }
      else {
        childList[i] = pkgXMLCache.constructCompData(childList[i]);
        if (childList[i] instanceof TestData) {
          TestData testData = (TestData)childList[i];
          Log.info("\t{}", (space + "  Base Form Template = " +
                     testData.getBaseFormTemplate() + ", Base Form Code = "
                     + testData.getBaseFormCodeList()));
        }
        // Geographic, direction, break-unit and section objects are never put in the shared map,
        // so each occurrence of one is built afresh.
        if (!(childList[i] instanceof GisData) &&
            !(childList[i] instanceof DirectionData) &&
            !(childList[i] instanceof BreakUnitData) &&
            !(childList[i] instanceof SectionData)) {
          this.pkgXMLCache.getComponentCacheMap().put(childList[i].getCompId(), childList[i]);
        }
        // Recursion comes after the map entry is stored, so descendants that repeat this component
        // id find it.
        constructChildren(childList[i], space + "  ");
      }
    }
  }
}
