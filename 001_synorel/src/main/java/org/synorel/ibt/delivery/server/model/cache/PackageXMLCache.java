/*
 * Builds a package's component tree from XML into memory. Child stubs are replaced, recursively,
 * by constructed data, and components seen before are reused through compCacheMap. Test sets, and
 * sections of comp type 109, are handed to their own caches instead of being expanded here. In a
 * non-composite package, every test set under a session is merged into the one whose id sorts
 * first. Item tables and items also fill the shared item-set, item-group and help caches and set
 * the package-level institution and major flags.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.model.xmlparse.XMLComponentParser;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageXMLCache extends PackageCache {
    private static final Logger Log = LoggerFactory.getLogger(PackageXMLCache.class);
    private static final long serialVersionUID = -8189720652809060325L;

    /**
     * Keyed by test set comp id. Entries are added when a test set is met in constructChildren and
     * removed when that test set is merged into another.
     */
    protected Map<String, TestSetXMLCache> testSetMap = new HashMap<String, TestSetXMLCache>();

    protected PackageXMLCache(String pkgId, String pkgStructure, String programCode, boolean isMultiplePackage, PackageReaderIF packageReader) {
        super(pkgId, pkgStructure, programCode, isMultiplePackage, packageReader);
        // Used when MST item tables are re-read through the package reader.
        parser = new XMLComponentParser();
    }


    @Override
    protected void constructChildren(CompDataBase parent, String space) {
        
		// Leaf components have no children, so the recursion stops here.
		if (parent instanceof LeafCompDataBase) {
			return;
		}
		
		// A test set's subtree is loaded by its own TestSetXMLCache, so nothing below it is
		// expanded here.
		if (parent instanceof TestSetData) {
			TestSetData testSetData = (TestSetData) parent;
			testSetMap.put(testSetData.getCompId(),
			        new TestSetXMLCache(this, pkgId, pkgStructure, testSetData,
			                getPackageReader()));
			return;
		} else if (parent instanceof SectionData
		        && ServerUtility.getCompType(parent.getCompId()) == 109) {
			SectionData sectionData = (SectionData) parent;
			String id = sectionData.getTestCompId() + ":" + sectionData.getCompId();
			sectionMap.put(id, new SectionXMLCache(this, pkgId, pkgStructure, sectionData, getPackageReader()));
			return;
		}

		// The cast holds because leaves have already returned. Entries of this array are
		// overwritten in place with constructed or cached instances.
		CompDataBase[] childList 	= ((NodeCompDataBase) parent).getCompList();

			// MST components of a session are loaded before its children are walked.
			if (parent instanceof SessionData
			        && ((SessionData) parent).getMSTComp().size() > 0) {
				loadMSTComponent((SessionData) parent);
			}

		for (int i = 0; i < childList.length; i++) {
			if (!(childList[i] instanceof ItemData))
				Log.info("\t{}", space + childList[i].getCompId());
			// A component already constructed is reused as the same instance and is not descended
			// into again.
			if (compCacheMap.get(childList[i].getCompId()) != null) {
				childList[i] = compCacheMap.get(childList[i]
						.getCompId());
			} else {
				childList[i] = constructCompData(childList[i]);
				// In MST-structured packages, each newly constructed test set is given the MST
				// selection algorithm class.
				if(childList[i] instanceof TestSetData && this.pkgStructure.equals("MST"))
				{
					TestSetData testSetData = (TestSetData)childList[i];
					testSetData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.TestSetMST");
				}

				// GIS, direction, break unit and section data are kept out of the shared map, so
				// each occurrence is built anew.
				if (!(childList[i] instanceof GisData)
						&& !(childList[i] instanceof DirectionData)
						&& !(childList[i] instanceof BreakUnitData)
						&& !(childList[i] instanceof SectionData))
					compCacheMap.put(childList[i].getCompId(), childList[i]);
				// Two extra spaces of indentation per level only affect the log output.
				constructChildren(childList[i], space + "  ");
			}
		}
		
		// The merge runs after all children are constructed, so each test set under the session is
		// already registered in testSetMap.
		if (!isCompositePackage && parent instanceof SessionData) {
			SessionData sessionData = (SessionData) parent;
			List<TestSetData> tssList = new ArrayList<TestSetData>();
			for (CompDataBase data: sessionData.getCompList()) {
				if (data instanceof TestSetData) {
					tssList.add((TestSetData) data);
				}
			}
			List<TestSetData> tssListToRemove = new ArrayList<TestSetData>();
			if (tssList.size() > 0) {
				// Ids compare as strings, so "TS10" sorts before "TS2" and becomes the surviving
				// test set.
				Collections.sort(tssList, new Comparator<TestSetData>() {
					public int compare(TestSetData o1, TestSetData o2) {
						return o1.getCompId().compareTo(o2.getCompId());
					}
				});
				TestSetData firstTSS = tssList.get(0);
				TestSetXMLCache firstTSSCache = testSetMap.get(firstTSS.getCompId());
				for (TestSetData data: tssList) {
					if (!data.getCompId().equals(firstTSS.getCompId())) {
						// Tests and sections are relabelled first, so they refer to the surviving
						// test set once they are moved.
						setChildTestSetId(data.getCompList(), firstTSS.getCompId());
						// move the comp list into first tss
						CompDataBase[] compList =  data.getCompList();
						firstTSS.addCompList(compList);
						for (CompDataBase compData: compList) {
							if (compData instanceof TestData) {
								TestData testData = (TestData)compData;
								// Each moved test's base form mapping is recorded under the
								// surviving test set's form mapping cache.
								FormMappingCache cache = CacheLoader.getInstance().getFormMappingCache(firstTSS.getPkgId(), firstTSS.getCompId());
								cache.setBaseFormToBaseFormTemplate(testData.getBaseFormCodeList(), testData.getBaseFormTemplate());
							}
						}
						// merge section cache
						TestSetXMLCache tssCache = testSetMap.get(data.getCompId()); 
						// Sections of the merged test set become reachable through the surviving
						// cache; an equal section id replaces the earlier entry.
						for (String sectionId: tssCache.sectionMap.keySet()) {
							firstTSSCache.sectionMap.put(sectionId, 
									tssCache.sectionMap.get(sectionId));
						}
						tssListToRemove.add(data);
					}
					
				}
			}
			// Removal happens only after every merge is done, leaving just the first test set in
			// both the session and testSetMap.
			for (TestSetData data: tssListToRemove) {
				((SessionData) parent).removeCompList(data);
				testSetMap.remove(data.getCompId());
			}
		}
    }

    /**
     * Recurses into tests only. Sections get the new id, but their children are not visited.
     */
    private void setChildTestSetId(CompDataBase[] compList,
            String testSetId) {
        for (CompDataBase compData: compList) {
            if (compData instanceof TestData) {
                TestData testData = (TestData)compData;
                testData.setTestSetCompId(testSetId);
                setChildTestSetId(testData.getCompList(), testSetId);
            } else if (compData instanceof SectionData) {
                SectionData sectionData = (SectionData)compData;
                sectionData.setTestSetCompId(testSetId);
            }
        }
    }

    public TestSetXMLCache getTestSetCache(String testSetId) {
        return testSetMap.get(testSetId);
    }

    public Map<String, TestSetXMLCache> getTestSetMap() {
        return testSetMap;
    }

    /**
     * The package-level sectionMap is checked first, then the test set's own cache. The method
     * returns null when the test set has not been loaded.
     */
    @Override
    public SectionCache getSectionCache(String testSetId, String sectionId) {
        SectionCache cache = sectionMap.get(sectionId);
        if (cache != null) {
            return cache;
        }
        TestSetXMLCache tssCache = testSetMap.get(testSetId);
        if (tssCache == null) {
            Log.info("The test set [" + testSetId + "] has NOT been loaded");
            return null;
        }
        return tssCache.getSectionCache(sectionId);
    }

    /**
     * Returns the live map, so changes made by a caller change this cache.
     */
    public HashMap<String, CompDataBase> getComponentCacheMap() {
    	return compCacheMap;
    }
    
    @Override
	public CompDataBase constructCompData(CompDataBase compData) {
		try {
			if (compData instanceof ItemTableData) {
				compData.setPkgId(pkgId);
				Log.debug("Constructing the component = {}", compData);
				ItemTableData itbData = (ItemTableData) compData;
				// An MST item table is re-read in full through the package reader, and the result
				// replaces the stub that was passed in.
				if (itbData.isMST()) {
					itbData = (ItemTableData) getPackageReader().getComponent(itbData, parser);
					if (itbData == null) {
						throw new PackageCacheException("PackageCache.constructCompData(): component data is null "
								+ compData.getCompId());
					}

				}
				for (ItemSetData itemSetData : itbData.getItemSetDataList()) {
					ItemSetCache itemSetCache = CacheLoader.getInstance().getItemSetCache(itemSetData.getPkgId());
					// Each item set is registered once per package. Dependency, direction and
					// button setup run only for its first occurrence.
					if (!itemSetCache.isItemSetCacheDataExist(itemSetData.getCompId())) {
						itemSetCache.setItemSetCacheData(itemSetData.getCompId(), itemSetData);
						if (itemSetData.getSetLeaderID() != null) {
							getPackageReader()
									.buildDependencyData(itemSetData.getPkgId(), itemSetData.getSetLeaderID());
						}
						// Both the direction component and the help cache entry are built, keyed
						// by the item set's parent id.
						if (itemSetData.hasDirection()) {
							constructDirection(itemSetData.getDirection());
							HelpCache helpCache = CacheLoader.getInstance().getHelpCache(itemSetData.getPkgId());
							helpCache.setDirection(getParentId(itemSetData.getCompId()), itemSetData.getCompId(),
									new DirectionBehaviourData(itemSetData.getDirection().getCompId(), 17));
						}

						constructButton(itemSetData.getSetLeaderButton());
					}
				}
				for (ItemGroupData itemGroupData : itbData.getItemGroupDataList()) {
					ItemGroupCache itemGroupCache = CacheLoader.getInstance().getItemGroupCache(itemGroupData.getPkgId());
					// Item groups follow the same first-occurrence rule as item sets.
					if (!itemGroupCache.isItemGroupDataExist(itemGroupData.getCompId())) {
						itemGroupCache.addItemGroupData(itemGroupData);
						if (itemGroupData.hasDirection()) {
							constructDirection(itemGroupData.getDirection());
							HelpCache helpCache = CacheLoader.getInstance().getHelpCache(itemGroupData.getPkgId());
							helpCache.setDirection(getParentId(itemGroupData.getCompId()), itemGroupData.getCompId(),
									new DirectionBehaviourData(itemGroupData.getDirection().getCompId(), 16));
						}
					}
				}
				// The child components of an MST item table are constructed in turn.
				if (itbData.isMST() && itbData.getCompList() != null) {
					for (CompDataBase data : itbData.getCompList()) {
						constructCompData(data);
					}
				}
				return itbData;
			} else if (compData instanceof ItemData) {
				ItemData itemData = (ItemData) compData;
				// The program code is applied to the item before its dependencies and type are
				// resolved.
				itemData.appendProgramCodeClassName(programCode);
				getPackageReader().buildDependencyData((LeafCompDataBase) compData);
				uniqueItemSet.add(itemData.getCompId());
				itemData.setItemType();

				// These package flags only ever change from false to true; later items never clear
				// them.
				if((itemData.isContainAttribute("IM")||itemData.isContainAttribute("PRXUM")||itemData.isContainAttribute("PRXGM")||itemData.isContainAttribute("PRXCA")) && packageData.isIntendedMajor()==false)
				{
					packageData.setIntendedMajor(true);
				}
				if((itemData.isContainAttribute("AI")||itemData.isContainAttribute("AI2")||itemData.isContainAttribute("PRXAI"))&& packageData.isAttendedInstitution()==false)
				{
					packageData.setAttendedInstitution(true);
				}
				if((itemData.isContainAttribute("DI")||itemData.isContainAttribute("DI2")||itemData.isContainAttribute("PRXDI"))&& packageData.isDestinationInstitution()==false)
				{
					packageData.setDestinationInstitution(true);
				}
				return itemData;
			}
        } catch (Exception e) {
            Log.info("Error to construct the component", e);
            throw new PackageCacheException("PackageXMLCache.constructCompData()\n" + e.getMessage(), e);
        }
        // Reached only for types other than item tables and items. Exceptions from the superclass
        // are not wrapped here.
        return super.constructCompData(compData);
    }
}
