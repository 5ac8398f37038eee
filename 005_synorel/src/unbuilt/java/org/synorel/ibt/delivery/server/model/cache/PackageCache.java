/*
 * Builds an in-memory tree of one package's component data and fills the per-package caches that
 * other parts of the server read. constructTree creates the root, constructCompData fetches each
 * component through the package reader and registers its type-specific extras (messages, help,
 * directions, review parameters, buttons, item sets and groups, references, GIS), and
 * constructChildren recurses depth-first. constructChildren reuses components already built under
 * the same id and hands sections off to SectionCache objects. The session and test ids recorded
 * during the walk feed getParentId, so parent chains depend on the top-down order of construction.
 * MST sessions either restore a prebuilt component set from the database or a file, or build it
 * and save it for the next load.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionIF;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.HelpExtensionIF;
import org.synorel.ibt.delivery.server.common.componentdata.HelpIF;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.MessageIF;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ReviewIF;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.synorel.ibt.delivery.server.model.parse.LegacyComponentParser;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cache entry for one package. It is inert after construction until constructTree runs, and most
 * accessors need packageData to be set by then.
 */
public class PackageCache extends CacheableImpl
{
	private final static Logger	logger	= LoggerFactory.getLogger(PackageCache.class);

	private static final long	serialVersionUID	= -4165268184273239130L;

	/**
	 * Null until constructTree runs. constructButton and the ItemData branch of constructCompData
	 * read this field, so both need the root to exist first.
	 */
	protected PackageData				packageData;
	protected String					pkgId;
	/**
	 * Compared with "MST" in constructChildren using equals on this field. It must therefore be
	 * non-null once any TestSetData child is built.
	 */
	protected String					pkgStructure;

	/**
	 * Stored upper-cased, or left null when null is passed. It is appended to each item's class
	 * name in constructCompData.
	 */
	protected String					programCode;

	/**
	 * Hold the id of the most recently constructed session and test. getParentId reads them when
	 * it builds parent chains, so their values reflect wherever the depth-first walk currently is.
	 */
	private String						sessionId;
	private String						testId;
	private String						setId;

	/**
	 * Set when a session is constructed. Message overrides built before any session, such as those
	 * at package level, see false and are therefore marked mouse-used.
	 */
	private boolean						isKeyBoard;

	/**
	 * One parser per package cache, passed to every getComponent call made by this class.
	 */
	protected ComponentParserIF			parser;
	/**
	 * Maps a component id to the first instance built for it, so a component that appears under
	 * several parents is fetched and constructed only once. GIS, direction, break unit and section
	 * components are never stored here, so they are rebuilt every time they occur.
	 */
	protected HashMap<String, CompDataBase>	compCacheMap	= new HashMap<String, CompDataBase>();
	/**
	 * Keyed by "testCompId:sectionCompId", so the same section under two tests gets two separate
	 * SectionCache entries.
	 */
	protected HashMap<String, SectionCache>	sectionMap		= new HashMap<String, SectionCache>();
	/**
	 * Holds the last index handed out per component id by getNextComponentIndex.
	 */
	private HashMap<String, Integer>	roundRobinIndexMap	= new HashMap<String, Integer>();
	/**
	 * Filled only through the assert in constructCompData, so it stays null unless the JVM runs
	 * with assertions enabled.
	 */
	private HashSet<String>				uniqueItemList;

	/**
	 * Only records identity and the reader. No component is read until constructTree is called.
	 */
	protected PackageCache(String pkgId, String pkgStructure, String programCode, PackageReaderIF pkgReader)
	{
		super();
		this.pkgId = pkgId;
		this.pkgStructure = pkgStructure;
		if (programCode != null)
		{
			this.programCode = programCode.toUpperCase();
		}
		this.parser = new LegacyComponentParser();
		setPackageReader(pkgReader);
	}

	/**
	 * Returns the same fixed key for every package cache instance.
	 */
	@Override
	public String getIdentifier()
	{
		return "PACKAGE";
	}

	/**
	 * Turns true as soon as constructTree assigns the root object, which happens before the
	 * children are built.
	 */
	@Override
	public boolean isLoaded()
	{
		return (packageData != null);
	}

	/**
	 * Returns a fixed text whatever the load state is.
	 */
	@Override
	public String getStatusMessage()
	{
		return "Loaded";
	}

	public ComponentParserIF getParser()
	{
		return parser;
	}

	/**
	 * Needs a loaded package; packageData is dereferenced without a check.
	 */
	public void setPrebuiltObjectGeneratable(boolean flag)
	{
		// This method set the flag to generate the prebuilt object. After set this package
		// is ok to generate this object.
		packageData.setPrebuiltObjectGeneratable(flag);
	}

	/***************************************************************************************/
	/***************************** PACKAGE ACCESS METHODS **********************************/
	/**************************************************************************************/
	public PackageData getPackage(String serverId)
	{
		// A caller passing this server's own id receives a copy made by ReflectionUtil.clone,
		// while any other id receives the cached instance itself. A null serverId throws at
		// equals, and a clone failure is rethrown as PackageCacheException.
		try
		{
			if (serverId.equals(ServerProperties.getServerId()))
			{
				return (PackageData) ReflectionUtil.clone(packageData);
			}
			else
			{
				return packageData;
			}
		}
		catch (Exception e)
		{
			logger.error("PackageData clone error", e);
			throw new PackageCacheException("PackageCache.getPackageData()", e);
		}
	}

	/**
	 * Delegates to the root, so it needs constructTree to have run.
	 */
	public boolean isRestartable()
	{
		return packageData.isRestart();
	}

	/**
	 * Rotates through 0..size-1 separately for each component id. The first call for an id returns
	 * 0 whatever the size is. For example, with size 3 successive calls return 0, 1, 2, 0, 1. A
	 * size of 0 on any call after the first throws ArithmeticException from the modulo.
	 */
	public int getNextComponentIndex(String compId, int size)
	{
		Integer index = roundRobinIndexMap.get(compId);
		if (index == null)
		{
			index = 0;
		}
		else
		{
			index = (index + 1) % size;
		}
		roundRobinIndexMap.put(compId, index);
		return index;
	}

	/**
	 * Looks the map up by the section id alone; testCompId is not used.
	 */
	public SectionCache getSectionCache(String testCompId, String sectionCompId)
	{
		return sectionMap.get(sectionCompId);
	}

	/***************************************************************************************/
	/******************************* PACKAGE CONSTRUCTION **********************************/
	/**************************************************************************************/
	public void constructTree()
	{
		// Builds the whole tree. The root is seeded with pkgId as both its component id and
		// package id, replaced by the reader's instance, and then expanded. Image ids are
		// refreshed afterwards, and the load timestamp is set only when every step succeeds. A
		// construction failure propagates as PackageCacheException and leaves packageData pointing
		// at the partly built root.
		logger.info("PACKAGE LOADING: Starting Constructing the Package = {}", pkgId);
		packageData = new PackageData();
		packageData.setCompId(pkgId);
		packageData.setPkgId(pkgId);
		// The reader returns a different object, so the field must be reassigned before children
		// are built from it.
		packageData = (PackageData) this.constructCompData(packageData);
		// The prefix only indents log lines and grows by two spaces per level.
		constructChildren(packageData, "");
		// -- Setting image ids
		this.refreshImageCompIds();
		logger.info("PACKAGE LOADING: Completed Constructing the Package = {}", pkgId);
		this.setLoadTimestamp(System.currentTimeMillis());
	}

	/**
	 * Leaves stop the recursion. Sections are not expanded here; each one becomes a SectionCache
	 * keyed by test and section id. Other nodes load MST data first when their session has MST
	 * components, then walk their children. A child not yet built is constructed, written back
	 * into list[i], registered in compCacheMap unless it is one of the excluded types, and
	 * recursed into. A child already built has list[i] replaced by the cached instance.
	 */
	protected void constructChildren(CompDataBase compData, String prefix)
	{
		CompDataBase[] list;
		NodeCompDataBase parent;
		if (compData instanceof LeafCompDataBase)
			return;
		if (compData instanceof SectionData)
		{
			SectionData sectionData = (SectionData) compData;
			// For example, test id "T1" and section id "S1" give the key "T1:S1".
			String cacheKey = sectionData.getTestCompId() + ":" + sectionData.getCompId();
			sectionMap.put(cacheKey,
					new SectionCache(this, pkgId, pkgStructure, sectionData, this.getPackageReader()));
			return;
		}

		parent = (NodeCompDataBase) compData;
		list = parent.getCompList();

		// Runs before the child loop, so MST caches are ready before any sibling under the session
		// is constructed.
		if ((compData instanceof SessionData) && (((SessionData) compData).getMSTComp().size() > 0))
		{
			loadMSTComponent((SessionData) compData);
		}

		for (int i = 0; i < list.length; i++)
		{
			if (!(list[i] instanceof ItemData))
				logger.info("\t{}", prefix + list[i].getCompId());

			if (compCacheMap.get(list[i].getCompId()) == null)
			{
				CompDataBase compData1;
				// Sections are constructed here, while still inside the parent loop. The recursive
				// call below then reaches the SectionData branch at the top of this method and
				// only creates the SectionCache.
				compData1 = list[i] = this.constructCompData(list[i]);
				// print the BASE_FORM_TEMPLATE in log file.
				if (compData1 instanceof TestData)
				{
					TestData testData = (TestData) compData1;
					logger.info("\t{}", prefix + "  Base Form Template = " + testData.getBaseFormTemplate());
				}
				// Assign the TestSetMST algo to item sets if the package is MST
				if ((compData1 instanceof TestSetData) && pkgStructure.equals("MST"))
				{
					TestSetData testSetData = (TestSetData) compData1;
					testSetData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.TestSetMST");
				}

				// Components of these four types bypass the id cache, so the lookup above never
				// finds them and each occurrence is constructed again.
				if (!((list[i] instanceof GisData) || (list[i] instanceof DirectionData)
						|| (list[i] instanceof BreakUnitData) || (list[i] instanceof SectionData)))
				{
					compCacheMap.put(list[i].getCompId(), list[i]);
				}
				constructChildren(list[i], prefix + "  ");
			}
			else
			{
				// Makes every parent that lists this id share one constructed object.
				list[i] = compCacheMap.get(list[i].getCompId());
			}
		}
	}

	/**
	 * Linear scan that matches on component id only and returns the first hit in HashMap iteration
	 * order. If the same section sits under several tests, which cache comes back is unspecified.
	 * Returns null when nothing matches.
	 */
	protected SectionCache findSectionCache(SectionData sectionData)
	{
		for (SectionCache sCache : sectionMap.values())
		{
			if (sCache.getSectionData().getCompId().equals(sectionData.getCompId()))
			{
				return sCache;
			}
		}
		return null;
	}

	/**
	 * Every source and save target uses the same five-part Object[] layout: the MST component map,
	 * the dependency data array, the item set map, the item group map, and the item info map. The
	 * database is used when package lists come from it; otherwise a file in the package cache
	 * directory is used, outside production only. When nothing usable is found, the MST set is
	 * built from the session and saved. When it is found, the five parts are pushed into their
	 * caches.
	 */
	protected void loadMSTComponent(SessionData sessionData)
	{
		ServerUtility.printMemoryInfo("MEMORY: start loading MST data", true);

		Map mstComponentCache = null;
		DependencyData[] dependencyDataList = null;
		Map itemSetCacheDataMap = null;
		Map itemGroupDataMap = null;
		Map itemInfoCacheMap = null;

		if (ServerProperties.isLoadPackageListFromDatabase())
		{
			try
			{
				// A null result leaves every part null, which sends control to the rebuild branch
				// below.
				Object[] objArr = ServerUtility.getResult1AccessUtilities().getMSTComponent(pkgId,
						ServerUtility.getSystemVersionId());
				if (objArr != null)
				{
					mstComponentCache = (Map) objArr[0];
					dependencyDataList = (DependencyData[]) objArr[1];
					itemSetCacheDataMap = (Map) objArr[2];
					itemGroupDataMap = (Map) objArr[3];
					itemInfoCacheMap = (Map) objArr[4];
					logger.info("MST: MST component is retrieved from DB");
				}
			}
			catch (Exception e)
			{
				logger.error("MST: unable to retrieve MST component from DB", e);
				try
				{
					// Removes the stored object for this package and version. Because the map
					// stayed null, the rebuild branch below then runs and inserts a fresh copy.
					ServerUtility.getResult1AccessUtilities().deletePreBuildObject(pkgId,
							ServerUtility.getSystemVersionId());
				}
				catch (Exception e1)
				{
					logger.error("MST: Unable to delete MST component from DB", e1);
				}
			}
		}
		else if (!ServerProperties.isProduction())
		{
			// The file name is pkgId plus "_MST" plus the system version id. For example,
			// directory "/cache", package "P1" and version "7" give "/cache/P1_MST7".
			File file = new File(ServerProperties.getPackageCacheDirectory() + File.separator + pkgId + "_MST"
					+ ServerUtility.getSystemVersionId());
			if (file.exists())
			{
				try
				{
					// The whole file is read into a buffer sized from its length and deserialized
					// into the same layout that the save branch writes. Any failure is only
					// logged, which leads to a rebuild.
					byte[] buffer = new byte[(int) file.length()];
					FileInputStream stream = new FileInputStream(file);
					stream.read(buffer);
					Object[] objArr = (Object[]) ServerUtility.convertByteToObject(buffer);
					mstComponentCache = (Map) objArr[0];
					dependencyDataList = (DependencyData[]) objArr[1];
					itemSetCacheDataMap = (Map) objArr[2];
					itemGroupDataMap = (Map) objArr[3];
					itemInfoCacheMap = (Map) objArr[4];
					stream.close();
					logger.info("MST: MST component is retrieved from file {}", file.getCanonicalPath());
				}
				catch (Exception e)
				{
					logger.error("MST: unable to retrieve MST component from file ", e);
				}
			}
		}

		// -- Initialize the MST cache
		MSTCompCache mst = CacheLoader.getInstance().getMSTCompCache(pkgId);
		// An empty map counts the same as a missing one and triggers a rebuild.
		if (mstComponentCache == null || mstComponentCache.size() == 0)
		{
			List mstCompList = sessionData.getMSTComp();
			// itemIndex sums item counts across all tables, so an item listed in two tables counts
			// twice; itemNo only numbers the log lines. For example, tables holding 3 and 5 items
			// give a total of 8.
			int itemIndex = 0;
			int itemNo = 1;
			MSTData mstData;
			for (Iterator<MSTData> iter = mstCompList.iterator(); iter.hasNext();)
			{
				// Each MST entry is fetched through constructCompData. Every child must be an
				// ItemTableData, or the cast below throws, and the failure is not caught in this
				// method.
				mstData = (MSTData) constructCompData(iter.next());
				CompDataBase[] childComps = mstData.getCompList();
				
				for (int i = 0, n = childComps.length; i < n; i++)
				{
					ItemTableData itemTable = (ItemTableData) childComps[i];
					// Set before the table is constructed because the ItemTableData branch of
					// constructCompData builds the table's items only when the returned table
					// reports isMST.
					itemTable.setMST(true);
					itemTable = (ItemTableData) this.constructCompData(itemTable);
					String accName = ServerUtility.getAccessionName(itemTable.getCompId());
					int itemCount = itemTable.getCompList().length;
					itemIndex += itemCount;
					logger.info("{}", "    " + (itemNo++) + ". " + accName + " - " + itemTable.getCompId() + " : " + itemCount);
					// Registered under the accession name derived from the table id. The
					// constructed table is kept only in the MST cache and is not written back into
					// childComps.
					mst.addMSTComponent(accName, itemTable);
				}
			}
			logger.info("{}", "    Total non-unique items = " + itemIndex);
			// The set exists only when assertions are on. It is logged and then discarded, so a
			// later MST load starts counting from empty.
			if (uniqueItemList != null)
			{
				logger.info("{}", "    Total unique items = " + uniqueItemList.size());
				uniqueItemList.clear();
				uniqueItemList = null;
			}

			if (ServerProperties.isLoadPackageListFromDatabase())
			{
				try
				{
					Object[] objArr = new Object[5];
					// Gathers the five parts in the same order the load code expects. A failed
					// database save is only logged, and the in-memory caches stay populated.
					objArr[0] = mst.getMSTComponent();
					objArr[1] = CacheLoader.getInstance().getDependencyCache(pkgId).getAllDependencyData();
					objArr[2] = CacheLoader.getInstance().getItemSetCache(pkgId).getItemSetCacheData();
					objArr[3] = CacheLoader.getInstance().getItemGroupCache(pkgId).getItemGroupDataList();
					objArr[4] = CacheLoader.getInstance().getItemInfoCache(pkgId).getItemInfoCacheDataList();
					ServerUtility.getResult1AccessUtilities().insertMSTComponent(pkgId,
							ServerUtility.getSystemVersionId(), objArr);
					logger.info("MST: MST component is saved to DB");
				}
				catch (Exception e)
				{
					logger.error("MST: unable to save MST component", e);
				}
			}
			else if (!ServerProperties.isProduction())
			{
				Object[] objArr = new Object[5];
				objArr[0] = mst.getMSTComponent();
				objArr[1] = CacheLoader.getInstance().getDependencyCache(pkgId).getAllDependencyData();
				objArr[2] = CacheLoader.getInstance().getItemSetCache(pkgId).getItemSetCacheData();
				objArr[3] = CacheLoader.getInstance().getItemGroupCache(pkgId).getItemGroupDataList();
				objArr[4] = CacheLoader.getInstance().getItemInfoCache(pkgId).getItemInfoCacheDataList();
				// Creates the cache directory on first use so that the save call has somewhere to
				// write.
				File file = new File(ServerProperties.getPackageCacheDirectory());
				if (!file.exists())
				{
					file.mkdirs();
				}
				ServerUtility.saveObjectToFile(objArr,
						new File(ServerProperties.getPackageCacheDirectory() + File.separator + pkgId + "_MST"
								+ ServerUtility.getSystemVersionId()), "MST: MST component is saved");
			}
		}
		else
		{
			// Restores the prebuilt state directly, skipping component construction for the MST
			// tables entirely.
			mst.setMSTComponent(mstComponentCache);
			CacheLoader.getInstance().getDependencyCache(pkgId).setDependencyData(dependencyDataList);
			CacheLoader.getInstance().getItemSetCache(pkgId).setItemSetCacheData(itemSetCacheDataMap);
			CacheLoader.getInstance().getItemGroupCache(pkgId).setItemGroupDataList(itemGroupDataMap);
			CacheLoader.getInstance().getItemInfoCache(pkgId).setItemInfoCacheDataList(itemInfoCacheMap);
		}
		ServerUtility.printMemoryInfo("MEMORY: completed loading MST data", true);
	}

	/**
	 * Each of the three optional image ids on the root is swapped for its latest component id
	 * before being registered as a dependency, so the dependency records the resolved id. Ids that
	 * are null are skipped.
	 */
	private void refreshImageCompIds()
	{
		if (packageData.getEtsLogoImageId() != null)
		{
			String imageId = CacheLoader.getInstance().getLatestCompIdCache(packageData.getPkgId())
					.getLatestCompId(packageData.getEtsLogoImageId());
			packageData.setEtsLogoImageId(imageId);
			this.getPackageReader().buildDependencyData(packageData.getPkgId(), packageData.getEtsLogoImageId());
		}
		if (packageData.getVolumeSliderImagerId() != null)
		{
			String imageId = CacheLoader.getInstance().getLatestCompIdCache(packageData.getPkgId())
					.getLatestCompId(packageData.getVolumeSliderImagerId());
			packageData.setVolumeSliderImagerId(imageId);
			this.getPackageReader().buildDependencyData(packageData.getPkgId(), packageData.getVolumeSliderImagerId());
		}
		if (packageData.getVolumeSliderKnobImagerId() != null)
		{
			String imageId = CacheLoader.getInstance().getLatestCompIdCache(packageData.getPkgId())
					.getLatestCompId(packageData.getVolumeSliderKnobImagerId());
			packageData.setVolumeSliderKnobImagerId(imageId);
			this.getPackageReader().buildDependencyData(packageData.getPkgId(), packageData.getVolumeSliderKnobImagerId());
		}
	}

	/***************************************************************************************/
	/****************************** COMPONENT CONSTRUCTION *********************************/
	/**************************************************************************************/
	public CompDataBase constructCompData(CompDataBase compData)
	{
		// Stamps pkgId on the input, resolves node components through the reader, and registers
		// leaf components as dependencies, where the input itself is the result. It then builds
		// the input's direction and runs the extras for the result's type. Any exception,
		// including a PackageCacheException raised here, is logged and wrapped in a new
		// PackageCacheException.
		try
		{
			compData.setPkgId(pkgId);
			logger.debug("Constructing the component = {}", compData);
			CompDataBase rtValue = compData;
			if (compData instanceof NodeCompDataBase)
			{
				// Returns a separate object; callers must use the return value, as
				// constructChildren does by writing it back into the child list.
				rtValue = this.getPackageReader().getComponent((NodeCompDataBase) compData, parser);
				if (rtValue == null)
				{
					throw new PackageCacheException(
							"PackageCache.constructCompData(): component data is null " + compData.getCompId());
				}
			}
			else if (compData instanceof LeafCompDataBase)
			{
				this.getPackageReader().buildDependencyData((LeafCompDataBase) compData);
			}
			// -- construct the direction first
			if ((compData instanceof DirectionIF) && (((DirectionIF) compData).hasDirection()))
			{
				DirectionData directionData = ((DirectionIF) compData).getDirection();
				directionData.setPkgId(compData.getPkgId());
				this.constructDirection(directionData);
			}

			if (rtValue instanceof PackageData)
			{
				// This local shadows the field. During the root pass the field still holds the
				// seed object created in constructTree.
				PackageData packageData = (PackageData) rtValue;
				// Runs first so that constructButton calls made by the later steps can fill
				// missing button texts from ButtonTextCache.
				constructButtonTextList(packageData);
				constructMessageOverride(packageData);
				// constructHelpOverride is the only step here that creates a HelpCache when none
				// exists. constructHelpScreen, which follows, uses the cache without a null check.
				constructHelpOverride(packageData);
				constructHelpScreen(packageData);
				constructHelpAttribute(packageData);
				constructReviewParameter(packageData);
				packageData.setPinVersionCode(CacheLoader.getInstance().getCompBlockCache(packageData.getPkgId()).getPinVersionCode());
				// -- ADA button dependency
				constructButton(packageData.getAdaBreakButton());
				constructButton(packageData.getAdaOptionButton());
				constructButton(packageData.getZoomLevelUpButton());
				constructButton(packageData.getZoomLevelDownButton());
			}
			else if (rtValue instanceof SessionData)
			{
				SessionData sessionData = (SessionData) rtValue;
				// -- input type 1 is keyboard
				this.isKeyBoard = (sessionData.getInputType() == 1);
				// Recorded before the override steps so that getParentId calls made during them
				// see this session.
				this.sessionId = sessionData.getCompId();
				constructMessageOverride(sessionData);
				constructHelpOverride(sessionData);
				constructHelpScreen(sessionData);
				constructHelpAttribute(sessionData);
				constructHelpSuppress(sessionData);
				constructReviewParameter(sessionData);
				// -- program specific button dependency
				constructButton(sessionData.getProgramSpecificButton());
				// -- build program specific cache
				FormMappingCache formCache = new FormMappingCache(sessionData);
				formCache.reloadCache();
				CacheLoader.getInstance().putCache(sessionData.getPkgId(), formCache);
			}
			else if (rtValue instanceof TestData)
			{
				TestData testData = (TestData) rtValue;
				// Recorded first so that getParentId calls made in the steps below include this
				// test.
				this.testId = testData.getCompId();
				constructMessageOverride(testData);
				constructHelpOverride(testData);
				// constructDirectionBehaviour uses the HelpCache without a null check, so a help
				// cache must already exist for the package by this point.
				constructDirectionBehaviour(testData);
				constructHelpScreen(testData);
				constructHelpAttribute(testData);
				constructHelpSuppress(testData);
				constructReviewParameter(testData);
				// -- Build the test direction data
				if (testData.hasDirection())
				{
					DirectionData testDirData = testData.getDirection();
					testDirData.setPkgId(testData.getPkgId());
					this.constructDirection(testDirData);
				}
			}
			else if (rtValue instanceof SectionData)
			{
				SectionData sectionData = (SectionData) rtValue;
				constructMessageOverride(sectionData);
				constructHelpOverride(sectionData);
				constructDirectionBehaviour(sectionData);
				constructHelpScreen(sectionData);
				constructHelpAttribute(sectionData);
				constructHelpSuppress(sectionData);
				// Section-only step: loads the reference set named by the section, if it has one.
				constructReferenceSet(sectionData);
				constructReviewParameter(sectionData);
				constructButton(sectionData.getAllTools());
				// -- Build the sec direction data
				if (sectionData.hasDirection())
				{
					sectionData.getDirection().setPkgId(sectionData.getPkgId());
					this.constructDirection(sectionData.getDirection());
				}

				// Playback and record directions are optional extras beside the main direction and
				// are resolved the same way.
				if (sectionData.getPlaybackDirection() != null)
				{
					sectionData.getPlaybackDirection().setPkgId(sectionData.getPkgId());
					this.constructDirection(sectionData.getPlaybackDirection());
				}
				if (sectionData.getRecordDirection() != null)
				{
					sectionData.getRecordDirection().setPkgId(sectionData.getPkgId());
					this.constructDirection(sectionData.getRecordDirection());
				}
			}
			else if (rtValue instanceof ScoreReportData)
			{
				ScoreReportData scoreReportData = (ScoreReportData) rtValue;
				String[] msgIds = scoreReportData.getScoreMsgId();
				// A score report without message ids contributes no dependencies.
				if (msgIds != null)
				{
					for (String msgId : msgIds)
					{
						this.getPackageReader().buildDependencyData(rtValue.getPkgId(), msgId);
					}
				}
			}
			else if (rtValue instanceof GisData)
			{
				GisData gisData = (GisData) rtValue;
				if (gisData.getDismissButton() != null)
				{
					ButtonAttributes btnAttr = gisData.getDismissButton();
					constructButton(btnAttr);
					// The dismiss button is first resolved like any other button, then given an
					// instruction to move to the next item.
					btnAttr.setInstruction(new MoveToNextItem());
				}
				// -- GIS
				CacheLoader.getInstance().getGisCache(gisData.getPkgId())
						.setGIS(((GisData) gisData).getGISData());
				// -- add gis to the package dependency
				this.getPackageReader().buildDependencyData(gisData.getPkgId(), gisData.getCompId());
			}else if (rtValue instanceof ItemTableData) {
				ItemTableData itemTableData = (ItemTableData) rtValue;
				// Only MST tables, as flagged by loadMSTComponent, have their items built here,
				// each through this same method. The returned items are not written back into the
				// table.
				if (itemTableData.isMST() && itemTableData.getCompList() != null) {
					CompDataBase[] childComps = itemTableData.getCompList();
					
					for (CompDataBase childComp : childComps) {
						this.constructCompData(childComp);
						
					}
				}
			}
			else if (rtValue instanceof ItemData)
			{
				ItemData itemData = (ItemData) rtValue;
				// programCode may be null if the cache was created without one.
				itemData.appendProgramCodeClassName(this.programCode);
				// Placed in an assert, so the unique-item count is collected only when assertions
				// are enabled.
				assert countUniqueItems(itemData.getCompId());
				if (itemData.getSetCompId() != null)
				{
					ItemSetCache itemSetCache = CacheLoader.getInstance().getItemSetCache(itemData.getPkgId());
					// An item set is fetched and set up once per set id. Later items in the same
					// set find it in ItemSetCache and skip this block.
					if (!itemSetCache.isItemSetCacheDataExist(itemData.getSetCompId()))
					{
						ItemSetData setData = new ItemSetData();
						setData.setPkgId(itemData.getPkgId());
						setData.setCompId(itemData.getSetCompId());
						setData = (ItemSetData) this.getPackageReader().getComponent(setData, parser);
						// -- add the item set component to cache
						itemSetCache.setItemSetCacheData(itemData.getSetCompId(), setData);
						if (setData.getSetLeaderID() != null)
						{
							this.getPackageReader().buildDependencyData(setData.getPkgId(), setData.getSetLeaderID());
						}
						if (setData.hasDirection())
						{
							this.constructDirection(setData.getDirection());
							CacheLoader
									.getInstance()
									.getHelpCache(setData.getPkgId())
									.setDirection(
											getParentId(setData.getCompId()),
											setData.getCompId(),
											new DirectionBehaviourData(setData.getDirection().getCompId(),
													17));
						}
						constructButton(setData.getSetLeaderButton());
					}
				}
				if (itemData.getItemGroupData() != null)
				{
					ItemGroupData igData = itemData.getItemGroupData();
					ItemGroupCache itemGroupCache = CacheLoader.getInstance().getItemGroupCache(itemData.getPkgId());
					// Like item sets, each item group is fetched only the first time its id is
					// seen.
					if (!itemGroupCache.isItemGroupDataExist(igData.getCompId()))
					{
						igData.setPkgId(itemData.getPkgId());
						igData = (ItemGroupData) this.getPackageReader().getComponent(igData, parser);
						itemGroupCache.addItemGroupData(igData);
						if (igData.hasDirection())
						{
							this.constructDirection(igData.getDirection());
							CacheLoader
									.getInstance()
									.getHelpCache(itemData.getPkgId())
									.setDirection(
											getParentId(itemData.getItemGroupData().getCompId()),
											itemData.getItemGroupData().getCompId(),
											new DirectionBehaviourData(igData.getDirection().getCompId(),
													16));
						}
					}
				}
				// -- add intended major to package data
				if (itemData.isContainAttribute("IM") || itemData.isContainAttribute("PRXUM")
						|| itemData.isContainAttribute("PRXGM") || itemData.isContainAttribute("PRXCA"))
				{
					if (!packageData.isIntendedMajor())
					{
						packageData.setIntendedMajor(true);
					}
				}
				// -- add attended institution to package data
				if (itemData.isContainAttribute("AI") || itemData.isContainAttribute("AI2")
						|| itemData.isContainAttribute("PRXAI"))
				{
					if (!packageData.isAttendedInstitution())
					{
						packageData.setAttendedInstitution(true);
					}
				}

				// -- add destination institution to package data
				if (itemData.isContainAttribute("DI") || itemData.isContainAttribute("DI2")
						|| itemData.isContainAttribute("PRXDI"))
				{
					if (!packageData.isDestinationInstitution())
					{
						packageData.setDestinationInstitution(true);
					}
				}
			}
			return rtValue;
		}
		catch (Exception e)
		{
			logger.error("Error to construct the component", e);
			throw new PackageCacheException("PackageCache.constructCompData()", e);
		}

	}

	/**
	 * The id is resolved to its latest version before the dependency is built, so the dependency
	 * records the resolved id. The dismiss button, if any, is resolved after that.
	 */
	public void constructDirection(DirectionData directionData) throws RemoteException
	{
		LatestCompIdCache latestcompIdCache = CacheLoader.getInstance().getLatestCompIdCache(
				directionData.getPkgId());
		directionData.setCompId(latestcompIdCache.getLatestCompId(directionData.getCompId()));
		this.getPackageReader().buildDependencyData(directionData.getPkgId(), directionData.getCompId());
		constructButton(directionData.getDismissButton());
	}

	/**
	 * Reads the XML blob of icon entries and adds one text per icon to ButtonTextCache. A missing
	 * blob and any parse failure both end in PackageCacheException. A package without a button
	 * text id leaves the cache untouched.
	 */
	private void constructButtonTextList(PackageData packageData)
	{
		if (packageData.getButtonTextCompId() == null)
			return;
		try
		{
			ComponentData buttonCompData = this.getPackageReader().getBlob(packageData.getPkgId(), packageData.getButtonTextCompId());
			if (buttonCompData == null)
			{
				throw new PackageCacheException(
						"PackageCache.constructButtonTextList(): unable to retrieve the button text component "
								+ packageData.getButtonTextCompId());
			}
			ButtonTextCache buttonCache = CacheLoader.getInstance().getButtonTextCache(packageData.getPkgId());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// -- do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// setFeature throws ParserConfigurationException when the parser does not support a
			// feature; that exception is caught and wrapped below.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document xmlDoc = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(buttonCompData.getData()));
			NodeList buttonCompList = xmlDoc.getDocumentElement().getChildNodes();
			for (int n = 0, i = buttonCompList.getLength(); n < i; n++)
			{
				Node buttonNode = buttonCompList.item(n);
				if (buttonNode.getNodeName().equals("icon"))
				{
					NodeList buttonChildNodes = buttonNode.getChildNodes();
					String gifId = null;
					String text = null;
					// A pair is added the moment a voice_text node is read, so the comp node must
					// come first within its icon, or the text is added under a null or previous
					// id. For example, an icon containing comp "G1" followed by voice_text "Next"
					// adds ("G1", "Next"). An empty voice_text adds "". An empty comp throws,
					// because it has no first child.
					for (int m = 0, k = buttonChildNodes.getLength(); m < k; m++)
					{
						Node childNode = buttonChildNodes.item(m);
						if (childNode.getNodeName().equals("comp"))
						{
							gifId = childNode.getFirstChild().getNodeValue();
							logger.debug("GIF ID <comp> = {}", gifId);
						}
						else if (childNode.getNodeName().equals("voice_text"))
						{
							text = "";
							if (childNode.getFirstChild() != null)
							{
								text = childNode.getFirstChild().getNodeValue();
							}
							buttonCache.addButtonText(gifId, text);
							logger.debug("Text <voice_text> = {}", text);
						}
					}
				}
			}
			// The assert runs the printout only when assertions are enabled.
			assert buttonCache.printButtonTextList();
		}
		catch (Exception e)
		{
			throw new PackageCacheException("PackageCache.constructButtonTextList()", e);
		}
	}

	/**
	 * Applies only to components that implement MessageIF and carry overrides. Every override
	 * button is resolved and registered even when the button list is then cleared because the
	 * message is not button-dismissed. The message cache is created on first use; the first
	 * component stores its messages by its own id, and later ones store them with their parent
	 * chain.
	 */
	private void constructMessageOverride(CompDataBase compData) throws RemoteException
	{
		if ((compData instanceof MessageIF) && ((MessageIF) compData).hasMessageOverride())
		{
			logger.debug("Message override for {}", (compData.getClass().getName() + ":"));
			MessageCacheData[] messageOvrData = ((MessageIF) compData).getMessageOverride();
			for (MessageCacheData element : messageOvrData)
			{
				logger.debug("{} ", (element.getMsgId() + 1) + " - " + element.getCompId());
				// Tracks the latest session's input type; see isKeyBoard.
				element.setMouseUsed(!isKeyBoard);
				for (ButtonAttributes element2 : (List<ButtonAttributes>) (List) element.getMsgButton())
				{
					constructButton(element2);
				}
				if (!element.isBtnDismissed())
				{
					element.setMsgButton(null);
				}

				// -- message component
				getPackageReader().buildDependencyData(compData.getPkgId(), element.getCompId());
			}
			// add message cache to the package
			MessageCache msgCache = CacheLoader.getInstance().getMessageCache(compData.getPkgId());
			if (msgCache == null)
			{
				MessageCache cache = new MessageCache(compData.getPkgId());
				CacheLoader.getInstance().putCache(compData.getPkgId(), cache);
				cache.setMessage(compData.getCompId(), messageOvrData);
			}
			else
			{
				msgCache.setMessage(getParentId(compData.getCompId()), compData.getCompId(), messageOvrData);
			}
		}
	}

	/**
	 * A null array is a no-op. Null elements are skipped by the single-button overload.
	 */
	public void constructButton(ButtonAttributes[] buttons) throws RemoteException
	{
		if (buttons == null)
			return;
		for (ButtonAttributes element : buttons)
		{
			constructButton(element);
		}
	}

	/**
	 * Resolves each icon id to its latest version and registers it as a dependency against the
	 * root's package id rather than a per-component id, so packageData must be set. Only the main
	 * icon also pulls a missing text from ButtonTextCache; that relies on constructButtonTextList
	 * having filled the cache earlier.
	 */
	public void constructButton(ButtonAttributes button) throws RemoteException
	{
		if (button == null)
			return;

		LatestCompIdCache latestcompIdCache = CacheLoader.getInstance().getLatestCompIdCache(
				packageData.getPkgId());
		if (button.getIconID() != null)
		{
			button.setIconID(latestcompIdCache.getLatestCompId(button.getIconID()));
			this.getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconID());
			if (button.getText() == null)
			{
				CacheLoader.getInstance().getButtonTextCache(packageData.getPkgId()).setButtonText(button);
			}
		}
		if (button.getIconIDGray() != null)
		{
			button.setIconIDGray(latestcompIdCache.getLatestCompId(button.getIconIDGray()));
			this.getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconIDGray());
		}
		if (button.getIconIDOver() != null)
		{
			button.setIconIDOver(latestcompIdCache.getLatestCompId(button.getIconIDOver()));
			this.getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconIDOver());
		}
		if (button.getIconIDPressed() != null)
		{
			button.setIconIDPressed(latestcompIdCache.getLatestCompId(button.getIconIDPressed()));
			this.getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconIDPressed());
		}
	}

	/**
	 * Registers every help lookup target as a dependency, then stores the overrides in HelpCache,
	 * creating that cache when absent. The component that creates the cache stores its overrides
	 * under its own id; later components store theirs with their parent chain.
	 */
	private void constructHelpOverride(CompDataBase compData) throws RemoteException
	{
		HelpCache helpCache;
		if ((compData instanceof HelpIF) && ((HelpIF) compData).hasHelpOverride())
		{
			logger.debug("Help override for {}", (compData.getClass().getName() + ":"));
			HelpLookupData[] helpOvrData = ((HelpIF) compData).getHelpOverride();
			for (HelpLookupData element : helpOvrData)
			{
				logger.debug("  {}", element.toString());
				// -- build dependency
				getPackageReader().buildDependencyData(compData.getPkgId(), element.getCompId());
			}

			helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
			if (helpCache == null)
			{
				helpCache = new HelpCache(compData.getPkgId());
				CacheLoader.getInstance().putCache(compData.getPkgId(), helpCache);
				helpCache.setHelp(compData.getCompId(), helpOvrData);
			}
			else
			{
				helpCache.setHelp(getParentId(compData.getCompId()), compData.getCompId(), helpOvrData);
			}
		}
	}

	/**
	 * Registers the direction as a dependency and records its behaviour in HelpCache. A test is
	 * stored by its own id, a section or item set with its parent chain, and an item under its
	 * item group's chain, so the item must have a group. The HelpCache is not null-checked.
	 */
	private void constructDirectionBehaviour(CompDataBase compData) throws RemoteException
	{
		if ((compData instanceof DirectionIF) && ((DirectionIF) compData).hasDirection())
		{
			DirectionData dData = ((DirectionIF) compData).getDirection();
			HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
			this.getPackageReader().buildDependencyData(compData.getPkgId(), dData.getCompId());
			// -- Type 14 - Test Level, 15 - Section Level, 16 - Item Group, 17 - Item Set
			if (compData instanceof TestData)
			{
				helpCache.setDirection(compData.getCompId(), new DirectionBehaviourData(dData.getCompId(),
						14));
			}
			else if (compData instanceof SectionData)
			{
				helpCache.setDirection(getParentId(compData.getCompId()), compData.getCompId(),
						new DirectionBehaviourData(dData.getCompId(), 15));
			}
			else if (compData instanceof ItemSetData)
			{
				helpCache.setDirection(getParentId(compData.getCompId()), compData.getCompId(),
						new DirectionBehaviourData(dData.getCompId(), 17));
			}
			else if (compData instanceof ItemData)
			{
				ItemData itemData = (ItemData) compData;
				helpCache.setDirection(
						getParentId(itemData.getItemGroupData().getCompId()),
						itemData.getItemGroupData().getCompId(),
						new DirectionBehaviourData(dData.getCompId(), 16));
			}
		}
	}

	/**
	 * Each screen's button must be non-null. Its keyboard component id is resolved separately
	 * because constructButton does not handle that field. The root stores its screens by its own
	 * id; other components store theirs with their parent chain.
	 */
	private void constructHelpScreen(CompDataBase compData) throws Exception
	{
		HelpScreenData[] helpScreen;
		HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
		if ((compData instanceof HelpExtensionIF) && ((HelpExtensionIF) compData).hasHelpScreen())
		{
			helpScreen = ((HelpExtensionIF) compData).getHelpScreen();
			LatestCompIdCache latestcompIdCache = CacheLoader.getInstance().getLatestCompIdCache(
					compData.getPkgId());
			for (HelpScreenData data : helpScreen)
			{
				ButtonAttributes button = data.getButton();
				
				if (button.getKeyboardCompId() != null)
				{
					button.setKeyboardCompId(latestcompIdCache.getLatestCompId(button.getKeyboardCompId()));
					getPackageReader().buildDependencyData(compData.getPkgId(), button.getKeyboardCompId());
				}
				constructButton(button);
			}

			if (compData instanceof PackageData)
			{
				helpCache.setHelpScreen(compData.getCompId(), ((HelpExtensionIF) compData).getHelpScreen());
			}
			else
			{
				helpCache.setHelpScreen(getParentId(compData.getCompId()), compData.getCompId(),
						((HelpExtensionIF) compData).getHelpScreen());
			}
		}
	}

	/**
	 * Silently does nothing when the package has no HelpCache yet. Each level gets a fresh
	 * attribute: the root turns typing and high resolution off, a session sets keyboard from its
	 * input type, and a test keeps the defaults.
	 */
	private void constructHelpAttribute(CompDataBase compData)
	{
		HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
		if (helpCache == null)
			return;
		HelpGroup.Attribute attribute = new HelpGroup.Attribute();
		if (compData instanceof PackageData)
		{
			attribute.setTyping(false);
			attribute.setHighResolution(false);
			helpCache.setAttribute(compData.getCompId(), attribute);
		}
		else if (compData instanceof SessionData)
		{
			attribute.setKeyboard(((SessionData) compData).getInputType() == 1);
			helpCache.setAttribute(getParentId(compData.getCompId()), compData.getCompId(), attribute);
		}
		else if (compData instanceof TestData)
		{
			helpCache.setAttribute(getParentId(compData.getCompId()), compData.getCompId(), attribute);
		}
		else if (compData instanceof SectionData)
		{
			SectionData secData = (SectionData) compData;
			// The scientific flag takes priority over the RPN flag; any other section gets the
			// generic calculator. The timer parameter must be non-null.
			if (secData.isScientificCalculator())
			{
				attribute.setCalcType("Scientific Calculator");
			}
			else if (secData.isScientificRPNCalculator())
			{
				attribute.setCalcType("RPN Calculator");
			}
			else
			{
				attribute.setCalcType("Generic Calculator");
			}
			attribute.setTimelimit(secData.getTimerParam().getTimeLimit());
			helpCache.setAttribute(getParentId(secData.getCompId()), secData.getCompId(), attribute);
		}
	}

	/**
	 * Only sessions, tests and sections are stored. Other HelpExtensionIF components that have a
	 * suppress setting are ignored. A session is keyed by its own id; tests and sections by their
	 * parent chain.
	 */
	private void constructHelpSuppress(CompDataBase compData)
	{
		if ((compData instanceof HelpExtensionIF) && ((HelpExtensionIF) compData).hasHelpSuppress())
		{
			HelpSuppressedData helpSuppress = ((HelpExtensionIF) compData).getHelpSuppress();
			HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
			if (compData instanceof SessionData)
			{
				helpCache.setHelpSuppress(compData.getCompId(), helpSuppress);
			}
			else if ((compData instanceof TestData) || (compData instanceof SectionData))
			{
				helpCache.setHelpSuppress(getParentId(compData.getCompId()), compData.getCompId(), helpSuppress);
			}
		}
	}

	private void constructReferenceSet(CompDataBase compData) throws RemoteException
	{
		if (compData instanceof SectionData)
		{
			SectionData sectionData = (SectionData) compData;
			if (sectionData.getRccParseRef() != null)
			{
				// read the component
				ReferenceSetData referenceSetData = new ReferenceSetData();
				referenceSetData.setPkgId(compData.getPkgId());
				referenceSetData.setCompId(sectionData.getRccParseRef());
				// Each content entry is fetched through the reader, written back into the array,
				// and its content component registered as a dependency. The group is then stored
				// under the section id.
				referenceSetData = (ReferenceSetData) this.getPackageReader().getComponent(referenceSetData, parser);
				ReferenceSetData.Content[] contentList = (ReferenceSetData.Content[]) referenceSetData.getCompList();
				for (int i = 0; i < contentList.length; i++)
				{
					contentList[i].setPkgId(compData.getPkgId());
					contentList[i] = (ReferenceSetData.Content) this.getPackageReader().getComponent(contentList[i], parser);
					// -- build dependency
					getPackageReader().buildDependencyData(compData.getPkgId(), contentList[i].getContentCompId());
				}
				ReferenceGroup reference = new ReferenceGroup();
				reference.setReferenceContent(referenceSetData.getContent());
				CacheLoader.getInstance().getReferenceCache(compData.getPkgId())
						.setReference(sectionData.getCompId(), reference);
			}
		}
	}

	/**
	 * Resolves the review component to its latest id before registering it, and resolves each
	 * review button. Only the root, sessions, tests and sections are stored in ReviewCache; other
	 * ReviewIF components are resolved but not stored.
	 */
	private void constructReviewParameter(CompDataBase compData) throws RemoteException
	{
		if ((compData instanceof ReviewIF) && ((ReviewIF) compData).hasReviewParam())
		{
			ReviewParameter reviewParameter = ((ReviewIF) compData).getReviewParam();
			reviewParameter.setCompId(CacheLoader.getInstance().getLatestCompIdCache(compData.getPkgId())
					.getLatestCompId(reviewParameter.getCompId()));
			getPackageReader().buildDependencyData(compData.getPkgId(), reviewParameter.getCompId());
			if (reviewParameter.getReviewButton() != null)
			{
				ButtonAttributes[] buttons = reviewParameter.getReviewButton();
				for (ButtonAttributes button : buttons)
				{
					this.constructButton(button);
				}
			}
			ReviewCache reviewCache = CacheLoader.getInstance().getReviewCache(compData.getPkgId());
			if (compData instanceof PackageData)
			{
				PackageData packageData = (PackageData) compData;
				reviewCache.setReviewParameter(packageData.getCompId(), packageData.getReviewParam());
			}
			else if (compData instanceof SessionData || compData instanceof TestData
					|| compData instanceof SectionData)
			{
				NodeCompDataBase node = (NodeCompDataBase) compData;
				reviewCache.setReviewParameter(getParentId(node.getCompId()), node.getCompId(),
						((ReviewIF) node).getReviewParam());
			}
		}
	}

	/**
	 * Chooses the ancestor list by the component type that ServerUtility reports for the id,
	 * filling it from the fields as they stand at call time. Types not listed give null. For
	 * example, an id of type 103, 108 or 109 yields {testId, sessionId, pkgId}.
	 */
	protected String[] getParentId(String compId)
	{
		switch (ServerUtility.getCompType(compId))
		{
			case 100:
				return new String[]
				{ pkgId };

			case 102:
				return new String[]
				{ sessionId, pkgId };

			case 103:
			case 108:
			case 109:
				return new String[]
				{ testId, sessionId, pkgId };

			case 113:
				return new String[]
				{ sessionId, testId };

			case 115:
				return new String[]
				{ setId, sessionId, testId };
		}
		return null;
	}

	/**
	 * Always returns true, so the assert that calls it can never fail. The set is created lazily
	 * on the first call.
	 */
	protected boolean countUniqueItems(String itemId)
	{
		if (uniqueItemList == null)
		{
			uniqueItemList = new HashSet<String>();
		}
		uniqueItemList.add(itemId);
		return true;
	}

}
