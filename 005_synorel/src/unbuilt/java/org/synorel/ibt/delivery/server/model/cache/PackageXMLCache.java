/*
 * Builds a package's component tree from XML, walking it depth first through constructChildren and
 * constructCompData. Each component id is constructed once and shared through compCacheMap, except
 * direction, break-unit, GIS and section data. Test sets and type-109 sections go to their own
 * TestSetXMLCache and SectionXMLCache instead of being walked here. Item tables register their
 * item sets, item groups and directions in the package-wide caches from CacheLoader, and items set
 * the package's intended-major, attended- and destination-institution flags. Unless the package is
 * multiple, all test sets of a session are merged into the first after the session's children are
 * built.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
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
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.model.xmlparse.XMLComponentParser;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageXMLCache extends PackageCache
{
	private static final Logger          logger           = LoggerFactory.getLogger(PackageXMLCache.class);

	private static final long             serialVersionUID = -8189720652809060325L;

	protected Map<String, TestSetXMLCache> testSetMap;          // testSetId --> testSetCache

	/**
	 * When false, the test sets of each session are merged into the first one at the end of
	 * constructChildren.
	 */
	private boolean                        isMultiplePackage;

	protected PackageXMLCache(String pkgId, String pkgStructure, String programCode, boolean isMultiplePackage, PackageReaderIF packageReader)
	{

		super(pkgId, pkgStructure, programCode, packageReader);
		testSetMap = new HashMap<String, TestSetXMLCache>();
		// The parser is inherited; getComponent uses it below to read full MST table data.
		parser = new XMLComponentParser();
		this.isMultiplePackage = isMultiplePackage;

	}

	/**
	 * Recursive walk in which sb is the indentation prefix for the log and grows by two spaces per
	 * level.
	 */
	protected void constructChildren(CompDataBase baseComp, String sb)
	{

		if (baseComp instanceof LeafCompDataBase)
		{ // if the component is a leaf, then get out
			return;
		}
		else if (baseComp instanceof TestSetData)
		{ // if the component is a test set
			TestSetData testSet = (TestSetData) baseComp;
			// The test set is not walked any further here; its subtree is left to the
			// TestSetXMLCache.
			testSetMap.put(testSet.getCompId(), new TestSetXMLCache(this, pkgId, pkgStructure, testSet, getPackageReader()));
			return;
		}
		else if (baseComp instanceof SectionData && ServerUtility.getCompType(baseComp.getCompId()) == 109)
		{ // if the data is the section data
			SectionData sectionData = (SectionData) baseComp;
			// Section caches are keyed by the test component id and the section id joined with a
			// colon.
			String key = sectionData.getTestCompId() + ":" + sectionData.getCompId();
			sectionMap.put(key, new SectionXMLCache(this, pkgId, pkgStructure, sectionData, getPackageReader()));
			return;
		}
		else
		{ // any other node component
			// Any component that is not a leaf, a test set or a type-109 section is cast to a
			// node, so any other kind fails with ClassCastException.
			CompDataBase[] compList = ((NodeCompDataBase) baseComp).getCompList();

			if (baseComp instanceof SessionData)
			{
				SessionData temp = (SessionData) baseComp;
				if (temp.getMSTComp().size() > 0)
				{
					// Sessions that have MST components load them before their children are
					// walked.
					loadMSTComponent(temp);// HARD-LOADING MST COMPONENTS
				}
			}
			for (int i = 0; i < compList.length; i++)
			{
				if (!(compList[i] instanceof ItemData))
					logger.info("\t{}", sb + compList[i].getCompId());

				// A component already built under the same id replaces the parsed entry, so shared
				// components are constructed and walked only once.
				if (compCacheMap.get(compList[i].getCompId()) != null)
				{
					compList[i] = compCacheMap.get(compList[i].getCompId());
				}
				else
				{
					/*
					 * construct the component data and save the newly
					 * constructed component data to compList array
					 */
					compList[i] = constructCompData(compList[i]);
					// In an MST package, each newly built test set gets the MST selection
					// algorithm class name.
					if (compList[i] instanceof TestSetData && pkgStructure.equals("MST"))
					{
						((TestSetData) compList[i]).setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.TestSetMST");
					}
					// Put the newly generated component cache data into the
					// compCacheMap that is specific to the current Package
					if (!(compList[i] instanceof GisData) && !(compList[i] instanceof DirectionData) && !(compList[i] instanceof BreakUnitData)
							&& !(compList[i] instanceof SectionData))
					{
						// GIS, direction, break-unit and section data are left out of the map, so
						// each occurrence of them is rebuilt and walked again.
						compCacheMap.put(compList[i].getCompId(), compList[i]);
					}
					constructChildren(compList[i], sb + "  "); // recurrsive
				}
			}
			// Merge all test sets of a session into the first one
			if (!isMultiplePackage)
			{
				if (baseComp instanceof SessionData)
				{
					SessionData sessionData = (SessionData) baseComp;
					TestSetData master = null;
					List<TestSetData> slaves = new ArrayList<TestSetData>();

					// Scans the session after its children are built: the first test set becomes
					// the master and later ones hand it their components, so TS1(A), TS2(B),
					// TS3(C) leaves TS1 holding A, B and C and removes TS2 and TS3.
					for (CompDataBase comp : sessionData.getCompList())
					{
						if (comp instanceof TestSetData)
						{
							if (master == null)
							{
								master = (TestSetData) comp;
							}
							else
							{
								TestSetData testSet = (TestSetData) comp;
								master.addCompList(testSet.getCompList());
								slaves.add(testSet);
							}
						}
					}
					// The other test sets are removed only after the scan has finished.
					for (TestSetData slave : slaves)
					{
						((SessionData) baseComp).removeCompList(slave);
					}
				}
			}

		}
	}

	public TestSetXMLCache getTestSetCache(String testSetId)
	{
		return testSetMap.get(testSetId);
	}

	public Map<String, TestSetXMLCache> getTestSetMap()
	{
		return testSetMap;
	}

	/**
	 * Checks the package-level section map by sectionId first, then asks the named test set's
	 * cache; returns null if neither has the section.
	 */
	public SectionCache getSectionCache(String testSetId, String sectionId)
	{
		SectionCache sectionCache = sectionMap.get(sectionId);
		if (sectionCache != null)
		{
			return sectionCache;
		}
		else
		{ // get the section cache through test set cache
			TestSetXMLCache tsc = testSetMap.get(testSetId);
			if (tsc != null)
			{
				return tsc.getSectionCache(sectionId);
			}
			else
			{
				logger.info("The test set [" + testSetId + "] has NOT been loaded");
				return null;
			}
		}
	}

	public HashMap<String, CompDataBase> getComponentCacheMap()
	{
		return compCacheMap;
	}

	/**
	 * Construct the given component data. Item tables register their item
	 * sets and item groups and, for MST tables, load and construct their
	 * components; items get their dependencies built and set the package
	 * flags. Any other component is constructed by the parent class.
	 *
	 * @param baseComp
	 *            the component to construct
	 * @return the constructed component data
	 */
	public CompDataBase constructCompData(CompDataBase baseComp)
	{
		try
		{

			if (baseComp instanceof ItemTableData)
			{
				baseComp.setPkgId(pkgId);
				logger.debug("Constructing the component = {}", baseComp);
				ItemTableData itemTableComp = (ItemTableData) baseComp;

				// HARD - LOADING MST COMPONENT HERE
				if (itemTableComp.isMST())
				{
					// An MST table is replaced by the full component read through the package
					// reader; a null result aborts with PackageCacheException.
					itemTableComp = (ItemTableData) getPackageReader().getComponent(itemTableComp, parser);
					if (itemTableComp == null)
					{
						throw new PackageCacheException("PackageCache.constructCompData(): component data is null " + baseComp.getCompId());
					}
				}

				// Double cast through the raw List so the returned list can be read as
				// ItemSetData; an element of another type would fail inside the loop.
				List<ItemSetData> itemSetDatas = (List<ItemSetData>) (List) itemTableComp.getItemSetDataList();
				for (ItemSetData itemSetData : itemSetDatas)
				{
					// The item set cache is found by the set's own package id, which need not be
					// this package, so that package must already be present in CacheLoader.
					ItemSetCache itemSetCache = CacheLoader.getInstance().getItemSetCache(itemSetData.getPkgId());
					// Only the first occurrence of a set id does the registration, dependency,
					// direction and button work; repeats reached through other tables are skipped.
					if (!itemSetCache.isItemSetCacheDataExist(itemSetData.getCompId()))
					{
						itemSetCache.setItemSetCacheData(itemSetData.getCompId(), itemSetData);
						if (itemSetData.getSetLeaderID() != null)
						{
							getPackageReader().buildDependencyData(itemSetData.getPkgId(), itemSetData.getSetLeaderID());
						}
						if (itemSetData.hasDirection())
						{
							constructDirection(itemSetData.getDirection());
							HelpCache helpCache = CacheLoader.getInstance().getHelpCache(itemSetData.getPkgId());
							// Item set directions get behaviour value 17 and item group directions
							// get 16; each direction is stored under the parent of the set or
							// group id.
							DirectionBehaviourData directionBehaviourData = new DirectionBehaviourData(itemSetData.getDirection().getCompId(),
									17);
							helpCache.setDirection(getParentId(itemSetData.getCompId()), itemSetData.getCompId(), directionBehaviourData);
						}
						// add item set leader button into button cache
						constructButton(itemSetData.getSetLeaderButton());
					}
				}

				List<ItemGroupData> itemGroupDataList = (List<ItemGroupData>) (List) itemTableComp.getItemGroupDataList();
				for (ItemGroupData itemGroup : itemGroupDataList)
				{
					ItemGroupCache itemGroupCache = CacheLoader.getInstance().getItemGroupCache(itemGroup.getPkgId());
					if (!itemGroupCache.isItemGroupDataExist(itemGroup.getCompId()))
					{
						itemGroupCache.addItemGroupData(itemGroup);
						if (itemGroup.hasDirection())
						{
							constructDirection(itemGroup.getDirection());
							HelpCache helpCache = CacheLoader.getInstance().getHelpCache(itemGroup.getPkgId());
							DirectionBehaviourData directionBehaviourData = new DirectionBehaviourData(itemGroup.getDirection().getCompId(),
									16);
							helpCache.setDirection(getParentId(itemGroup.getCompId()), itemGroup.getCompId(), directionBehaviourData);
						}
					}
				}

				// Now construct all the components of the MST item table
				if (itemTableComp.isMST())
				{
					if (itemTableComp.getCompList() != null)
					{
						CompDataBase[] components = itemTableComp.getCompList();
						for (CompDataBase component : components)
						{
							// Each child also passes through this method, so items inside the
							// table build their dependencies and set the package flags.
							constructCompData(component);
						}

					}
				}
				// For an MST table, the returned object may differ from baseComp.
				return itemTableComp;

			}
			else if (baseComp instanceof ItemData)
			{
				ItemData itemComp = (ItemData) baseComp;
				itemComp.appendProgramCodeClassName(programCode);
				// component data, now walk through dependents to build
				// dependencies
				getPackageReader().buildDependencyData((LeafCompDataBase) baseComp);

				// This check runs only when assertions are enabled; with them off,
				// countUniqueItems is never called.
				assert countUniqueItems(itemComp.getCompId());

				// Each flag is only ever turned on here: once any item carries one of its
				// attributes, the flag stays true for the package.
				if ((itemComp.isContainAttribute("IM") || itemComp.isContainAttribute("PRXUM") || itemComp.isContainAttribute("PRXGM") || itemComp
						.isContainAttribute("PRXCA")) && !packageData.isIntendedMajor())
				{
					packageData.setIntendedMajor(true);
				}
				if ((itemComp.isContainAttribute("AI") || itemComp.isContainAttribute("AI2") || itemComp.isContainAttribute("PRXAI"))
						&& !packageData.isAttendedInstitution())
				{
					packageData.setAttendedInstitution(true);
				}
				if ((itemComp.isContainAttribute("DI") || itemComp.isContainAttribute("DI2") || itemComp.isContainAttribute("PRXDI"))
						&& !packageData.isDestinationInstitution())
				{
					packageData.setDestinationInstitution(true);
				}
				return itemComp;
			}
		}
		catch (Exception e)
		{
			// Every exception, including the PackageCacheException thrown above, is logged and
			// wrapped again in a new PackageCacheException.
			logger.info("Error to construct the component", e);
			throw new PackageCacheException("PackageXMLCache.constructCompData()", e);
		}

		// Components that are neither item tables nor items fall through to the parent class's
		// construction.
		return super.constructCompData(baseComp);
	}

}
