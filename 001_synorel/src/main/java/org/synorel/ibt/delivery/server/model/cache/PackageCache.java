/*
 * Loads one test package's component tree from a package reader into memory and spreads its pieces
 * into the per-package caches that CacheLoader holds. constructTree fetches the package root, and
 * constructChildren then walks the tree depth-first, calling constructCompData on each node.
 * constructCompData fetches the full component through the parser and, by component type, feeds
 * messages, help, review settings, references, buttons, form mappings, item sets and item groups
 * into their caches, and builds dependency data for the components they refer to. Sections end the
 * walk and become SectionCache entries, and MST sessions load their item tables into MSTCompCache.
 * While it walks, the code keeps the current session, test and test set ids in fields, and
 * getParentId uses them to key cache entries, so a parent must be constructed before its children.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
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
 * Holds one package's constructed tree plus the lookup state built while walking it, and one
 * instance serves one pkgId. Its construct methods assume packageData has already been assigned,
 * because constructButton and the item attribute flags read it directly.
 */
public class PackageCache extends CacheableImpl
{
    private static final Logger Log = LoggerFactory.getLogger(PackageCache.class);
    /**
     * Custom serial version UID
     */
    private static final long serialVersionUID = -4165268184273239130L;

    /**
     * Package id that constructCompData copies onto every component; it is also the key for every
     * per-package cache fetched from CacheLoader.
     */
    protected String pkgId;
    /**
     * Structure tag of the package. The walk compares it with "MST" to assign the test set
     * selection algorithm, and with "Legacy" to decide whether a test's base forms are written
     * into its form mapping.
     */
    protected String pkgStructure;
    /**
     * Stored upper-cased, or left null when null is passed in; the ItemData branch of
     * constructCompData appends it to each item's class name.
     */
    protected String programCode;
    /**
     * When true, every test set with a non-empty form mapping gets its own FormMappingCache. When
     * false, only the test set chosen as testSetId in the session branch gets one.
     */
    protected boolean isCompositePackage;

    /**
     * packageData should never be null for all the child methods. <br>
     * null packageData is allowed only during package loading.
     */
    protected PackageData packageData;

    // used to avoid duplicate component
    protected HashMap<String, CompDataBase> compCacheMap = new HashMap<String, CompDataBase>();

    // hashmap to categorize section - key is <test component id>:<section component-id>
    protected HashMap<String, SectionCache> sectionMap = new HashMap<String, SectionCache>();

    // hashmap for round robin items
    private HashMap<String, Integer> roundRobinIndexMap = new HashMap<String, Integer>();

    /**
     * Parser handed to the package reader on every getComponent call; the constructor installs a
     * LegacyComponentParser.
     */
    protected ComponentParserIF parser;

    /**
     * Ids of the items constructed since loadMSTComponent last cleared it. Because it is a set, an
     * item reached through several tables counts once, which is what the "unique items" log line
     * reports.
     */
    protected Set<String> uniqueItemSet = new HashSet<String>();

    /**
     * Traversal state: sessionId holds the id of the most recently constructed session, and
     * getParentId builds ancestor keys from it together with testId, so these values are only
     * meaningful while the depth-first walk is positioned under those components.
     */
    private String sessionId;
    /**
     * Lexicographically smallest test set id of the latest non-composite session. In a
     * non-composite package this is the only test set given a form mapping cache, and the only one
     * whose tests write base forms into it.
     */
    private String testSetId;
    /**
     * Id of the most recently constructed test; getParentId places it first in the keys for
     * component types 103, 108 and 109.
     */
    private String testId;
    /**
     * Ancestor id that getParentId places first for component type 115.
     */
    private String setId;
    /**
     * Set when a session is constructed, true when its input type is 1. constructMessage turns it
     * into each message's mouse-used flag, so a session must be constructed before its messages.
     */
    private boolean isKeyBoard;

    /**
     * Running count of session children whose component type is 108, added to across sessions. Its
     * current value is passed to each FormMappingCache created afterwards.
     */
    protected int ecsNum;

    /**
     * Last useful button seen for each of nine navigation and view toolbar ids; constructButton
     * fills it and getButton reads it.
     */
    private Map<ToolbarButton, ButtonAttributes> buttonMap =
            new HashMap<ToolbarButton, ButtonAttributes>();

    /**
     * Builds no tree: packageData stays null, so isLoaded reports false until constructTree
     * assigns it.
     */
    protected PackageCache(String pkgId, String pkgStructure, String programCode,
            boolean isCompositePackage, PackageReaderIF packageReader)
    {
        this.pkgId = pkgId;
        this.pkgStructure = pkgStructure;
        // A null program code is kept as null rather than upper-cased, so
        // appendProgramCodeClassName later receives null.
        if (null != programCode) {
            this.programCode = programCode.toUpperCase();
        }
        this.isCompositePackage = isCompositePackage;
        parser = new LegacyComponentParser();
        setPackageReader(packageReader);
    }

    /**
     * Fixed identifier shared by every PackageCache instance, whatever its package id.
     */
    @Override
    public String getIdentifier()
    {
        return "PACKAGE";
    }

    @Override
    public boolean isLoaded()
    {
        // Turns true as soon as constructTree assigns the root stub, which happens before the
        // children are walked, so it marks the start of a load rather than its end.
        return packageData != null;
    }

    /**
     * Constant text that does not depend on isLoaded.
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
     * Writes straight through to packageData, so it may only be called after constructTree; before
     * that packageData is null.
     */
    public void setPrebuiltObjectGeneratable(boolean prebuiltObjectGeneratable)
    {
        packageData.setPrebuiltObjectGeneratable(prebuiltObjectGeneratable);
    }

    /**
     * A caller on the local server, whose instance equals ServerProperties.getServerId(), receives
     * a reflective clone it may change freely; any other instance gets the shared cached object
     * itself. A null instance throws inside the try block and, like a failed clone, comes back as
     * a PackageCacheException.
     */
    public PackageData getPackage(String instance)
    {
        try {
            if (instance.equals(ServerProperties.getServerId())) {
                return (PackageData) ReflectionUtil.clone(packageData);
            } else {
                return packageData;
            }
        } catch (Exception e) {
            Log.error("PackageData clone error", e);
            throw new PackageCacheException("PackageCache.getPackageData()", e);
        }
    }

    /**
     * Reads packageData directly, so it is only valid once the package is loaded.
     */
    public boolean isRestartable()
    {
        return packageData.isRestart();
    }

    /**
     * Round-robin counter keyed by component id. The first call for an id returns 0, and later
     * calls step the stored index modulo numComp, so with numComp 3 the calls return 0, 1, 2, 0.
     * If numComp shrinks, the modulo keeps the result in range: a stored 4 with numComp 3 gives (4
     * + 1) % 3 = 2. A numComp of 0 is tolerated only on the first call; after that the modulo
     * throws ArithmeticException.
     */
    public int getNextComponentIndex(String compId, int numComp)
    {
        Integer lastIndex = roundRobinIndexMap.get(compId);
        int index = 0;
        if (null != lastIndex) {
            index = (lastIndex + 1) % numComp;
        }
        roundRobinIndexMap.put(compId, index);
        return index;
    }

    /**
     * constructChildren keys sectionMap by the test component id and the section id joined with a
     * colon, so sectionId must be that combined string, for example "T1:S1", for the lookup to
     * find an entry.
     */
    public SectionCache getSectionCache(String testSetId, String sectionId)
    {
        // the test set id is not used; the lookup is by section id only
        return sectionMap.get(sectionId);
    }

    /**
     * Builds the entire package tree by the construct methods from the object id to raw object
     * (byte array)
     */
    public void constructTree()
    {
        // Each run builds a new root, but compCacheMap, sectionMap, buttonMap, roundRobinIndexMap
        // and the traversal ids are not reset here, so a second call on the same instance starts
        // with the first call's entries.
        Log.info("PACKAGE LOADING: Starting Constructing the Package = {}", pkgId);

        // we construct the package data in a generic way
        // package node
        packageData = new PackageData();
        // The stub carries the package id so that constructCompData can fetch the full package. It
        // also lets constructButton, which reads packageData.getPkgId(), work while the package's
        // own buttons are built, before the fetched object replaces the stub.
        packageData.setCompId(pkgId);
        packageData.setPkgId(pkgId);
        // Replaces the stub with the object the reader returned. All children are then constructed
        // against this final instance, which the item attribute flags and constructImages update.
        packageData = (PackageData) constructCompData(packageData);
        // constructing the children
        constructChildren(packageData, "");

        // image construction
        constructImages();

        // Images are resolved only after the whole tree exists, so the log line and the timestamp
        // below are reached only when every construct step succeeded; any failure throws a
        // PackageCacheException first.
        Log.info("PACKAGE LOADING: Completed Constructing the Package = {}", pkgId);

        setLoadTimestamp(System.currentTimeMillis());
    }

    /**
     * Depth-first walk that constructs each child of parent through constructCompData and then
     * recurses into it; space only widens the indentation of the log lines. Each child is
     * constructed before its own children, which keeps sessionId, testId and testSetId pointing at
     * the right ancestors for getParentId.
     */
    protected void constructChildren(CompDataBase parent, String space)
    {
        CompDataBase[] childList;
        // leaf components have no children to construct
        if (parent instanceof LeafCompDataBase) {
            return;
        } else if (parent instanceof SectionData) {
            // put the new section cache in the section cache map
            SectionData sectionData = (SectionData) parent;
            // Sections are not walked further here: the constructed section becomes a SectionCache
            // keyed by "<test id>:<section id>", and the walk stops. A section under two tests
            // gets two entries, while the same pair met twice replaces the earlier entry.
            String id = sectionData.getTestCompId() + ":" + sectionData.getCompId();
            sectionMap.put(id, new SectionCache(this, pkgId, pkgStructure, sectionData,
                            getPackageReader()));
            return;
        } else {
            // Anything that is neither a leaf nor a section is treated as a node, so a type
            // outside all three would fail this cast.
            childList = ((NodeCompDataBase) parent).getCompList();
        }

        // if it is session and there is mst data
        if (parent instanceof SessionData && ((SessionData) parent).getMSTComp().size() > 0) {
            // MST components are loaded before the loop, so their item tables reach MSTCompCache
            // before any of the session's ordinary children are constructed.
            loadMSTComponent((SessionData) parent);
        }

        for (int i = 0; i < childList.length; i++) {
            if (!(childList[i] instanceof ItemData)) {
                Log.info("\t{}", space + childList[i].getCompId());
            }

            // check if the component already exist in the comp cache
            if (compCacheMap.get(childList[i].getCompId()) != null) {
                // A component already constructed elsewhere in the tree is reused. The array entry
                // is swapped for the cached instance and its subtree is not walked again, so both
                // parents share one object.
                childList[i] = compCacheMap.get(childList[i].getCompId());
            } else {
                // The constructed result may be a different object from the stub in the list; it
                // is written back into the array returned by getCompList.
                childList[i] = constructCompData(childList[i]);
                if (childList[i] instanceof TestData) {
                    TestData testData = (TestData) childList[i];
                    Log.info("\t{}", space
                        + "  Base Form Template = "
                            + testData.getBaseFormTemplate()
                            + ", Base Form Code = "
                            + testData.getBaseFormCodeList());
                }
                // set the selection algorithm for MST
                if (childList[i] instanceof TestSetData && pkgStructure.equals("MST")) {
                    // In MST packages each test set's selection algorithm is set to this fixed
                    // class name, replacing whatever the parsed data carried.
                    TestSetData testSetData = (TestSetData) childList[i];
                    testSetData.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.TestSetMST");
                }
                // GIS, direction, break unit and section components never go into compCacheMap, so
                // each of their occurrences is constructed again. For sections, this is what gives
                // every occurrence its own SectionCache.
                if (!(childList[i] instanceof GisData)
                        && !(childList[i] instanceof DirectionData)
                        && !(childList[i] instanceof BreakUnitData)
                        && !(childList[i] instanceof SectionData)) {
                    compCacheMap.put(childList[i].getCompId(), childList[i]);
                }
                // Only newly constructed components are recursed into; the indentation grows by
                // two spaces per level.
                constructChildren(childList[i], space + "  ");

            }
        }
    }

    /**
     * Linear scan that matches on the section component id alone and ignores the test part of the
     * map key. If the same section sits under several tests, which entry comes back depends on
     * HashMap iteration order. Returns null when no section matches.
     */
    protected SectionCache findSectionCache(SectionData sectionData)
    {
        for (SectionCache sectionCache : sectionMap.values()) {
            SectionData data = sectionCache.getSectionData();
            if (data.getCompId().equals(sectionData.getCompId())) {
                return sectionCache;
            }
        }
        return null;
    }

    /**
     * Constructs each MST component and every item table under it, then registers each table in
     * the package's MSTCompCache under its accession name, logging per-table and total item
     * counts.
     */
    protected void loadMSTComponent(SessionData sessionData)
    {
        ServerUtility.printMemoryInfo("MEMORY: start loading MST data", true);

        // get mst component cache
        MSTCompCache mstCache = CacheLoader.getInstance().getMSTCompCache(pkgId);
        // retrieve the mst components
        List<MSTData> mstDataList = sessionData.getMSTComp();
        int totalItemCount = 0;
        int count = 1;

        for (MSTData mstData : mstDataList) {
            // The constructed MST component is only used through this local variable; the
            // session's MST list keeps its original element.
            mstData = (MSTData) constructCompData(mstData);

            for (CompDataBase data : mstData.getCompList()) {
                // Every child of an MST component is treated as an item table, so any other type
                // fails this cast.
                ItemTableData itbData = (ItemTableData) data;
                // The MST flag must be set before construction, because the ItemTableData branch
                // of constructCompData only constructs a table's items when the flag is set.
                itbData.setMST(true);
                itbData = (ItemTableData) constructCompData(itbData);

                String auId = ServerUtility.getAccessionName(itbData.getCompId());
                int itemCount = itbData.getCompList().length;
                // Counts items per table, so an item listed in two tables is counted twice. For
                // example, tables of 10 and 12 items sharing 3 give 22 non-unique and 19 unique,
                // provided uniqueItemSet held no other ids beforehand.
                totalItemCount += itemCount;
                Log.info("{}", "    " + (count++) + ". "
                    + auId
                        + " - "
                        + itbData.getCompId()
                        + " : "
                        + itemCount);

                // Keyed by the accession name derived from the table id, not by the table id
                // itself.
                mstCache.addMSTComponent(auId, itbData);
            }
        }

        Log.info("{}", "    Total non-unique items = " + totalItemCount);
        Log.info("{}", "    Total unique items = " + uniqueItemSet.size());
        // The unique count covers every item id added since the previous clear, not only MST
        // items; clearing starts the count afresh for the next MST session.
        uniqueItemSet.clear();

        ServerUtility.printMemoryInfo("MEMORY: completed loading MST data", true);
    }

    /**
     * Runs after the whole tree is built. Each of the three package-level image ids, when present,
     * is resolved to its latest component id, written back into packageData, and has its
     * dependency data built.
     */
    private void constructImages()
    {
        // image ids can be null; skip them to avoid calling getLatestCompId with null
        if (packageData.getEtsLogoImageId() != null) {
            String id =
                    CacheLoader.getInstance().getLatestCompIdCache(packageData.getPkgId()).getLatestCompId(
                        packageData.getEtsLogoImageId());
            packageData.setEtsLogoImageId(id);
            getPackageReader().buildDependencyData(packageData.getPkgId(),
                packageData.getEtsLogoImageId());
        }

        if (packageData.getVolumeSliderImagerId() != null) {
            String id =
                    CacheLoader.getInstance().getLatestCompIdCache(packageData.getPkgId()).getLatestCompId(
                        packageData.getVolumeSliderImagerId());
            packageData.setVolumeSliderImagerId(id);
            getPackageReader().buildDependencyData(packageData.getPkgId(),
                packageData.getVolumeSliderImagerId());
        }

        if (packageData.getVolumeSliderKnobImagerId() != null) {
            String id =
                    CacheLoader.getInstance().getLatestCompIdCache(packageData.getPkgId()).getLatestCompId(
                        packageData.getVolumeSliderKnobImagerId());
            packageData.setVolumeSliderKnobImagerId(id);
            getPackageReader().buildDependencyData(packageData.getPkgId(),
                packageData.getVolumeSliderKnobImagerId());
        }
    }

    /**
     * Central per-component step. It stamps the package id, fetches node components through the
     * reader and parser (leaves only get their dependency data built), then dispatches on the
     * fetched object's type to fill the shared caches. Callers must use the returned object in
     * place of the argument. Any exception, including PackageCacheExceptions thrown here or by the
     * construct helpers, is logged and wrapped again as a PackageCacheException.
     */
    public CompDataBase constructCompData(CompDataBase compData)
    {
        try {
            compData.setPkgId(pkgId);
            Log.debug("Constructing the component = {}", compData);

            CompDataBase retCompData = compData;
            // For a node the argument is only a stub carrying ids; the reader returns the full
            // object, which may be a different instance.
            if (compData instanceof NodeCompDataBase) {
                retCompData =
                        getPackageReader().getComponent((NodeCompDataBase) compData,
                            parser);

                // make sure compData is not null
                if (null == retCompData) {
                    // This exception is caught by the method's own catch block and wrapped a
                    // second time.
                    throw new PackageCacheException("PackageCache.constructCompData(): component data is null "
                        + compData.getCompId());
                }
            } else if (compData instanceof LeafCompDataBase) {
                // Leaves are not fetched again, so for them the argument itself is returned.
                getPackageReader().buildDependencyData((LeafCompDataBase) compData);
            }

            // This check reads the argument, not the fetched object; for leaves the two are the
            // same instance.
            if ((compData instanceof DirectionIF) && ((DirectionIF) compData).hasDirection()) {
                DirectionData directionData = ((DirectionIF) compData).getDirection();
                directionData.setPkgId(compData.getPkgId());
                constructDirection(directionData);
            }

            if (retCompData instanceof PackageData) {
                // Button texts are loaded first because every later constructButton call fills a
                // button's missing text from the ButtonTextCache that constructButtonTextList
                // populates.
                PackageData pkgData = (PackageData) retCompData;
                // construct the button texts
                constructButtonTextList(pkgData);

                // construct message
                constructMessage(pkgData);
                // construct help
                constructHelp(pkgData);
                // construct helpscreen
                constructHelpScreen(pkgData);
                // construct help attributes
                constructHelpAttribute(pkgData);
                // construct review
                constructReview(pkgData);

                // The pin version code is taken from the package's CompBlockCache rather than from
                // the parsed package data.
                CompBlockCache compBlockCache =
                        CacheLoader.getInstance().getCompBlockCache(pkgData.getPkgId());
                pkgData.setPinVersionCode(compBlockCache.getPinVersionCode());

                // constructing the tool bar button
                constructButton(pkgData.getAdaBreakButton());
                // Each of these calls does nothing when the package omits that button, because
                // constructButton returns on null.
                constructButton(pkgData.getAdaOptionButton());
                constructButton(pkgData.getZoomLevelUpButton());
                constructButton(pkgData.getZoomLevelDownButton());
            } else if (retCompData instanceof SessionData) {
                SessionData sessionData = (SessionData) retCompData;

                // Recorded before the session's messages are built, because constructMessage
                // derives each message's mouse-used flag from isKeyBoard. sessionId is likewise
                // needed by getParentId in the calls that follow.
                isKeyBoard = (sessionData.getInputType() == 1);
                sessionId = sessionData.getCompId();

                // construct message
                constructMessage(sessionData);
                // construct help
                constructHelp(sessionData);
                // construct helpscreen
                constructHelpScreen(sessionData);
                // construct help attributes
                constructHelpAttribute(sessionData);
                // construct help suppress
                constructHelpSuppress(sessionData);
                // construct review
                constructReview(sessionData);

                // construct button
                ButtonAttributes[] toolList = sessionData.getProgramSpecificButton();
                constructButton(toolList);

                // Adds this session's children of component type 108 to the running ecsNum, so the
                // total carries over from earlier sessions.
                for (CompDataBase data : sessionData.getCompList()) {
                    if (ServerUtility.getCompType(data.getCompId()) == 108) {
                        ++ecsNum;
                    }
                }

                // build form mapping
                if (!isCompositePackage) {
                    // A non-composite package maps forms through one test set: the smallest id, by
                    // String.compareTo, among this session's test sets.
                    List<String> testSetIdList = new ArrayList<String>();

                    for (CompDataBase data : sessionData.getCompList()) {
                        if (data instanceof TestSetData) {
                            TestSetData testSetData = (TestSetData) data;
                            testSetIdList.add(testSetData.getCompId());
                        }
                    }

                    // Plain lexicographic order, so for example "TS10" sorts before "TS9".
                    Collections.sort(testSetIdList, new Comparator<String>()
                    {
                        public int compare(String o1, String o2)
                        {
                            return o1.compareTo(o2);
                        }
                    });

                    // A session with no test set children makes get(0) throw
                    // IndexOutOfBoundsException, which surfaces as a PackageCacheException.
                    testSetId = testSetIdList.get(0);

                    for (CompDataBase data : sessionData.getCompList()) {
                        if ((data instanceof TestSetData) && data.getCompId().equals(testSetId)) {
                            TestSetData testSetData = (TestSetData) data;
                            testSetData.setPkgId(sessionData.getPkgId());
                            // The session's form mapping is copied onto the chosen test set, and
                            // its FormMappingCache is registered now, before constructChildren
                            // constructs the test set itself.
                            testSetData.setFormMapping(sessionData.getFormMapping());

                            FormMappingCache formMappingCache = new FormMappingCache(testSetData);

                            formMappingCache.setECSNum(ecsNum);
                            CacheLoader.getInstance().putCache(testSetData.getPkgId(),
                                testSetData.getCompId(), formMappingCache);

                            break;
                        }
                    }
                }
            } else if (retCompData instanceof TestSetData) {
                TestSetData testSetData = (TestSetData) retCompData;

                // build form mapping
                if ((testSetData.getFormMapping() != null) && !testSetData.getFormMapping().isEmpty()) {
                    // A composite package gives every test set with a non-empty form mapping its
                    // own cache. Otherwise only the test set picked in the session branch
                    // qualifies, which relies on that session having been constructed first.
                    if (isCompositePackage || testSetData.getCompId().equals(testSetId)) {
                        FormMappingCache formMappingCache = new FormMappingCache(testSetData);

                        formMappingCache.setECSNum(ecsNum);
                        CacheLoader.getInstance().putCache(testSetData.getPkgId(),
                            testSetData.getCompId(), formMappingCache);
                    }
                }
            } else if (retCompData instanceof TestData) {
                TestData testData = (TestData) retCompData;
                // Recorded first so that getParentId can place this test above its descendants of
                // types 103, 108 and 109.
                testId = testData.getCompId();

                constructMessage(testData);
                constructHelp(testData);

                // construct 'on-top' help
                constructDirectionHelp(testData);
                constructHelpScreen(testData);
                constructHelpAttribute(testData);
                constructHelpSuppress(testData);
                constructReview(testData);

                // construct the direction
                if (testData.hasDirection()) {
                    DirectionData directionData = testData.getDirection();
                    directionData.setPkgId(testData.getPkgId());
                    constructDirection(directionData);
                }

                // construct base form mapping in the form mapping for legacy package
                if (ServerUtility.getCompType(testData.getCompId()) == 102) {
                    if (pkgStructure.equals("Legacy")
                        && (isCompositePackage || testData.getTestSetCompId().equals(testSetId))) {
                        FormMappingCache cache =
                                CacheLoader.getInstance().getFormMappingCache(
                                    testData.getPkgId(),
                                    testData.getTestSetCompId());
                        if (null == cache) {
                            Log.info("Form mapping is missing, TSS = {}",
                                testData.getTestSetCompId());
                            throw new PackageCacheException("PackageCache.constructCompData(): Form mapping is missing, TSS = "
                                + testData.getTestSetCompId());
                        }
                        cache.setBaseFormToBaseFormTemplate(testData.getBaseFormCodeList(),
                            testData.getBaseFormTemplate());
                    }
                }
            } else if (retCompData instanceof SectionData) {
                // The section is fully constructed here, including its reference content and
                // tools, before constructChildren wraps it in a SectionCache.
                SectionData sectionData = (SectionData) retCompData;

                // construct message
                constructMessage(sectionData);
                // construct help
                constructHelp(sectionData);
                // construct 'on-top' help
                constructDirectionHelp(sectionData);
                constructHelpScreen(sectionData);
                constructHelpAttribute(sectionData);
                constructHelpSuppress(sectionData);
                constructReference(sectionData);
                constructReview(sectionData);

                // construct button
                ButtonAttributes[] toolList = sectionData.getAllTools();
                constructButton(toolList);

                // construct direction, playback direction and record direction
                if (sectionData.hasDirection()) {
                    // Each of the three directions receives the section's package id before
                    // constructDirection, which uses it to find the latest-id cache.
                    sectionData.getDirection().setPkgId(sectionData.getPkgId());
                    constructDirection(sectionData.getDirection());
                }
                if (sectionData.getPlaybackDirection() != null) {
                    sectionData.getPlaybackDirection().setPkgId(sectionData.getPkgId());
                    constructDirection(sectionData.getPlaybackDirection());
                }
                if (sectionData.getRecordDirection() != null) {
                    sectionData.getRecordDirection().setPkgId(sectionData.getPkgId());
                    constructDirection(sectionData.getRecordDirection());
                }
            } else if (retCompData instanceof ScoreReportData) {
                // Score messages are not cached in this branch; only their dependency data is
                // built, and a null array is skipped.
                String scoreMsgId[] = ((ScoreReportData) retCompData).getScoreMsgId();
                if (scoreMsgId != null) {
                    for (String id : scoreMsgId) {
                        getPackageReader().buildDependencyData(retCompData.getPkgId(), id);
                    }
                }
            } else if (retCompData instanceof GisData) {
                // GIS components are never put into compCacheMap, so this branch runs for every
                // occurrence and sets the package's GisCache each time.
                GisData gisData = (GisData) retCompData;
                if (gisData.getDismissButton() != null) {
                    ButtonAttributes button = gisData.getDismissButton();
                    constructButton(button);
                    // The instruction is attached after constructButton has resolved the button's
                    // icons.
                    button.setInstruction(new MoveToNextItem());
                }
                GisCache gisCache = CacheLoader.getInstance().getGisCache(gisData.getPkgId());
                gisCache.setGIS(gisData.getGISData());
                getPackageReader().buildDependencyData(gisData.getPkgId(), gisData.getCompId());
            } else if (retCompData instanceof ItemTableData) {
                ItemTableData itbData = (ItemTableData) retCompData;
                // if mst, cache the child components
                if (itbData.isMST() && null != itbData.getCompList()) {
                    for (CompDataBase data : itbData.getCompList()) {
                        constructCompData(data);
                    }
                }
            } else if (retCompData instanceof ItemData) {
                ItemData itemData = (ItemData) retCompData;
                itemData.appendProgramCodeClassName(programCode);

                // put the item id in the list to check unique items
                uniqueItemSet.add(itemData.getCompId());

                // construct itemSet
                if (itemData.getSetCompId() != null) {
                    // An item set is fetched and cached, and its leader, direction and leader
                    // button are built, only by the first item that names it; later items find it
                    // in ItemSetCache and skip all of this.
                    ItemSetCache itemSetCache =
                            CacheLoader.getInstance().getItemSetCache(itemData.getPkgId());
                    if (!itemSetCache.isItemSetCacheDataExist(itemData.getSetCompId())) {
                        ItemSetData itemSetData = new ItemSetData();
                        itemSetData.setPkgId(itemData.getPkgId());
                        itemSetData.setCompId(itemData.getSetCompId());
                        itemSetData =
                                (ItemSetData) getPackageReader().getComponent(itemSetData, parser);
                        itemSetCache.setItemSetCacheData(itemData.getSetCompId(), itemSetData);

                        // build the dependency of the set leader
                        if (itemSetData.getSetLeaderID() != null) {
                            getPackageReader().buildDependencyData(itemSetData.getPkgId(),
                                itemSetData.getSetLeaderID());
                        }

                        // direction for itemset
                        if (itemSetData.hasDirection()) {
                            constructDirection(itemSetData.getDirection());

                            HelpCache helpCache =
                                    CacheLoader.getInstance().getHelpCache(itemSetData.getPkgId());
                            // The item set's direction is registered in the help cache under the
                            // set's ancestor chain with behaviour code 17, the same code
                            // constructDirectionHelp uses for item sets.
                            helpCache.setDirection(getParentId(itemSetData.getCompId()),
                                itemSetData.getCompId(), new DirectionBehaviourData(
                                    itemSetData.getDirection().getCompId(),
                                    17));
                        }

                        constructButton(itemSetData.getSetLeaderButton());
                    }
                }

                // construct item group
                if (itemData.getItemGroupData() != null) {
                    ItemGroupData itemGroupData = itemData.getItemGroupData();
                    ItemGroupCache itemGroupCache =
                            CacheLoader.getInstance().getItemGroupCache(itemData.getPkgId());
                    // check if the data is already in the cache
                    if (!itemGroupCache.isItemGroupDataExist(itemGroupData.getCompId())) {
                        itemGroupData.setPkgId(itemData.getPkgId());
                        itemGroupData =
                                (ItemGroupData) getPackageReader().getComponent(itemGroupData,
                                    parser);
                        itemGroupCache.addItemGroupData(itemGroupData);

                        // construct cache the direction of the item
                        if (itemGroupData.hasDirection()) {
                            constructDirection(itemGroupData.getDirection());

                            HelpCache helpCache =
                                    CacheLoader.getInstance().getHelpCache(itemData.getPkgId());
                            helpCache.setDirection(
                                getParentId(itemData.getItemGroupData().getCompId()),
                                itemData.getItemGroupData().getCompId(),
                                new DirectionBehaviourData(itemGroupData.getDirection().getCompId(),
                                    16));
                        }
                    }
                }
                // These flags live on the package, not on the item, and are only ever switched on:
                // once any item carries one of the listed attributes, the package keeps the flag
                // for the rest of the load. Reading packageData here requires constructTree to
                // have assigned it.
                if ((itemData.isContainAttribute("IM") || itemData.isContainAttribute("PRXUM")
                    || itemData.isContainAttribute("PRXGM") || itemData.isContainAttribute("PRXCA"))
                    && !packageData.isIntendedMajor()) {
                    packageData.setIntendedMajor(true);
                }
                if ((itemData.isContainAttribute("AI") || itemData.isContainAttribute("AI2") || itemData.isContainAttribute("PRXAI"))
                    && !packageData.isAttendedInstitution()) {
                    packageData.setAttendedInstitution(true);
                }
                if ((itemData.isContainAttribute("DI") || itemData.isContainAttribute("DI2") || itemData.isContainAttribute("PRXDI"))
                    && !packageData.isDestinationInstitution()) {
                    packageData.setDestinationInstitution(true);
                }
            }
            return retCompData;
        } catch (Exception e) {
            Log.error("Error to construct the component", e);
            throw new PackageCacheException("PackageCache.constructCompData()", e);
        }
    }

    /**
     * Resolves the direction to its latest component id and builds its dependencies.
     * 
     * @param directionData
     *            data retrieved by the Component Parser referred by any component
     * @throws RemoteException
     */
    public void constructDirection(DirectionData directionData) throws RemoteException
    {
        // construct direction image ID
        LatestCompIdCache cache =
                CacheLoader.getInstance().getLatestCompIdCache(directionData.getPkgId());
        // The direction's package id must already be set, because it selects the latest-id cache.
        // The resolved id replaces the parsed one before dependency data is built for it.
        directionData.setCompId(cache.getLatestCompId(directionData.getCompId()));

        getPackageReader().buildDependencyData(directionData.getPkgId(), directionData.getCompId());

        constructButton(directionData.getDismissButton());
    }

    /**
     * Reads an XML blob whose root holds icon elements. Inside each icon, a comp element names the
     * icon component, and each voice_text element after it records spoken text for that icon in
     * the package's ButtonTextCache. For example,
     * <icon><comp>A</comp><voice_text>Next</voice_text></icon> adds the text "Next" for "A". Other
     * root children, such as whitespace text nodes, fail the name check and are skipped.
     */
    private void constructButtonTextList(PackageData pkgData)
    {
        if (pkgData.getButtonTextCompId() != null) {
            try {
                ComponentData data =
                        getPackageReader().getBlob(pkgData.getPkgId(),
                            pkgData.getButtonTextCompId());

                if (data == null) {
                    throw new PackageCacheException("PackageCache.constructButtonTextList(): unable to retrieve the button text component "
                        + pkgData.getButtonTextCompId());
                }

                ButtonTextCache textCache =
                        CacheLoader.getInstance().getButtonTextCache(pkgData.getPkgId());
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new ByteArrayInputStream(data.getData()));
                Node root = document.getDocumentElement(); // <buttontextlist>
                NodeList nodeList = root.getChildNodes(); // button type

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    // get the button type such as icon and hover
                    String childName = node.getNodeName();
                    if (childName.equals("icon")) {
                        // construct text
                        NodeList childNodeList = node.getChildNodes();
                        // compId carries over within one icon element, so comp must come before
                        // its voice_text; a voice_text seen first is stored with a null id.
                        String compId = null;

                        for (int j = 0; j < childNodeList.getLength(); j++) {
                            Node child = childNodeList.item(j);
                            if (child.getNodeName().equals("comp")) {
                                // A comp element with no text child throws here, which becomes a
                                // PackageCacheException.
                                compId = child.getFirstChild().getNodeValue();
                                Log.debug("GIF ID <comp> = {}", compId);

                            } else if (child.getNodeName().equals("voice_text")) {
                                // An empty voice_text element is stored as an empty string rather
                                // than skipped.
                                String text = "";
                                if (null != child.getFirstChild()) {
                                    text = child.getFirstChild().getNodeValue();
                                }

                                textCache.addButtonText(compId, text);
                                Log.debug("Text <voice_text> = {}", text);
                            }
                        }
                    }
                }
                // The listing runs only when assertions are enabled, and it must then return true;
                // with assertions off the call is skipped entirely. An AssertionError is an Error,
                // so the catch below does not wrap it.
                assert textCache.printButtonTextList();
            } catch (Exception e) {
                // Parser configuration errors, parse errors and a missing blob all surface as
                // PackageCacheException.
                throw new PackageCacheException("PackageCache.constructButtonTextList()", e);
            }
        }
    }

    /**
     * Constructs the MessageCacheData objects to put inside the MessageCache.
     * 
     * @param compData
     *            data retrieved by the Component Parser referred by any component
     * @throws RemoteException
     */
    private void constructMessage(CompDataBase compData) throws RemoteException
    {
        if (compData instanceof MessageIF) {
            MessageIF messageIF = (MessageIF) compData;
            if (messageIF.hasMessageOverride()) {
                MessageCacheData[] msgList = messageIF.getMessageOverride();

                Log.debug("Message override for {}", compData.getClass().getName() + ":");

                // Each message's buttons are constructed even when they are then dropped. For
                // messages not flagged as button-dismissed the list is cleared afterwards, but the
                // icons' dependency data and any buttonMap entries that constructButton made
                // remain.
                for (MessageCacheData msgData : msgList) {
                    Log.debug("{} ", ((msgData.getMsgId() + 1) + " - " + msgData.getCompId()));
                    // set mouse used flag
                    msgData.setMouseUsed(!isKeyBoard);
                    // construct the buttons for this message
                    for (ButtonAttributes button : msgData.getMsgButton()) {
                        constructButton(button);
                    }
                    if (!msgData.isBtnDismissed()) {
                        msgData.setMsgButton(null);
                    }
                    getPackageReader().buildDependencyData(compData.getPkgId(),
                        msgData.getCompId());
                }

                MessageCache msgCache =
                        CacheLoader.getInstance().getMessageCache(compData.getPkgId());
                // The first component to register messages creates the package's MessageCache and
                // is stored by its own id alone; every later component is stored under the
                // ancestor chain from getParentId.
                if (msgCache == null) {
                    msgCache = new MessageCache(compData.getPkgId());
                    CacheLoader.getInstance().putCache(compData.getPkgId(), msgCache);
                    msgCache.setMessage(compData.getCompId(), msgList);
                } else {
                    msgCache.setMessage(getParentId(compData.getCompId()), compData.getCompId(),
                        msgList);
                }
            }
        }
    }

    /**
     * A null array is ignored; each element goes through the single-button version, which also
     * ignores null elements.
     */
    public void constructButton(ButtonAttributes[] buttonList) throws RemoteException
    {
        if (buttonList != null) {
            for (ButtonAttributes button : buttonList) {
                constructButton(button);
            }
        }
    }

    /**
     * Resolves each of the four icon ids to its latest component id and builds its dependency
     * data, always against packageData's package id, so it may only run once packageData is
     * assigned. Text is filled from ButtonTextCache only when the button has a main icon and no
     * text of its own.
     */
    public void constructButton(ButtonAttributes button) throws RemoteException
    {
        if (button == null) {
            return;
        }

        LatestCompIdCache cache =
                CacheLoader.getInstance().getLatestCompIdCache(packageData.getPkgId());

        // construct icon id
        if (button.getIconID() != null) {
            button.setIconID(cache.getLatestCompId(button.getIconID()));
            getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconID());
            // construct text
            if (null == button.getText()) {
                CacheLoader.getInstance().getButtonTextCache(packageData.getPkgId()).setButtonText(
                    button);
            }
        }

        // icon id gray
        if (button.getIconIDGray() != null) {
            button.setIconIDGray(cache.getLatestCompId(button.getIconIDGray()));
            getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconIDGray());
        }

        // icon id mouse over
        if (button.getIconIDOver() != null) {
            button.setIconIDOver(cache.getLatestCompId(button.getIconIDOver()));
            getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconIDOver());
        }

        // icon id pressed
        if (button.getIconIDPressed() != null) {
            button.setIconIDPressed(cache.getLatestCompId(button.getIconIDPressed()));
            getPackageReader().buildDependencyData(packageData.getPkgId(), button.getIconIDPressed());
        }

        // For these nine toolbar ids the button is also remembered for getButton. The first one
        // seen is always kept, and a later one replaces it only if it has an icon id or text. For
        // example, a NEXT button with an icon followed by one with neither leaves the first in
        // place, while a third with text replaces it.
        if ((button.getToolbarButtonID() == ToolbarButton.TOOL_NEXT)
            || (button.getToolbarButtonID() == ToolbarButton.TOOL_PREVIOUS)
            || (button.getToolbarButtonID() == ToolbarButton.BTN_ID_RET_TO_WHERE)
            || (button.getToolbarButtonID() == ToolbarButton.TIME_SHOW)
            || (button.getToolbarButtonID() == ToolbarButton.TIME_HIDE)
            || (button.getToolbarButtonID() == ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED)
            || (button.getToolbarButtonID() == ToolbarButton.TOOL_VIEW_CH_TRADITIONAL)
            || (button.getToolbarButtonID() == ToolbarButton.TOOL_VIEW_TEXT)
            || (button.getToolbarButtonID() == ToolbarButton.TOOL_VIEW_QUESTION)) {
            ButtonAttributes buttonInMap = buttonMap.get(button.getToolbarButtonID());
            // set in the map only in the following 2 cases
            // 1. button in the map is null
            // 2. 'button' has icon id or text
            if (null == buttonInMap || null != button.getIconID() || null != button.getText()) {
                buttonMap.put(button.getToolbarButtonID(), button);
            }
        }
    }

    /**
     * Returns null for ids outside the nine tracked ones and for tracked ids whose button was
     * never constructed.
     */
    public ButtonAttributes getButton(ToolbarButton id)
    {
        return buttonMap.get(id);
    }

    /**
     * For components with a help override, builds dependency data for each lookup's component,
     * then stores the lookups in the package's HelpCache, creating and registering the cache when
     * none exists yet. As with messages, the creating component is keyed by its own id and later
     * ones by their ancestor chain. The later help steps call into the HelpCache without a null
     * check, so it has to exist by the time they run.
     */
    private void constructHelp(CompDataBase compData) throws RemoteException
    {
        if (compData instanceof HelpIF) {
            HelpIF helpIF = (HelpIF) compData;
            if (helpIF.hasHelpOverride()) {
                Log.debug("Help override for {}", compData.getClass().getName() + ":");

                HelpLookupData[] help = helpIF.getHelpOverride();
                for (HelpLookupData data : help) {
                    Log.debug("  {}", data.toString());
                    getPackageReader().buildDependencyData(compData.getPkgId(), data.getCompId());
                }

                HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
                if (helpCache == null) {
                    helpCache = new HelpCache(compData.getPkgId());
                    CacheLoader.getInstance().putCache(compData.getPkgId(), helpCache);
                    helpCache.setHelp(compData.getCompId(), help);
                } else {
                    helpCache.setHelp(getParentId(compData.getCompId()), compData.getCompId(), help);
                }
            }
        }
    }

    /**
     * Assigns types by array position. Index 34 gets type 1, indexes 39 to 58 get 2 to 21, 61 to
     * 64 get 22 to 25, and 66 to 69 get 26 to 29, so the types form one unbroken run from 1 to 29;
     * for example, index 62 gets 62 - 39 = 23. Every other index keeps its existing type.
     */
    private void setHelpType(HelpLookupData[] help)
    {
        // map help event index ranges to help types
        for (int i = 0; i < help.length; i++) {
            if (i == 34) {
                help[i].setType(1);
            } else {
                if ((i >= 39) && (i <= 58)) {
                    help[i].setType(i - 37);
                } else if ((i >= 61) && (i <= 64)) {
                    help[i].setType(i - 39);
                } else if ((i >= 66) && (i <= 69)) {
                    help[i].setType(i - 40);
                }
            }
        }
    }

    /**
     * Registers a component's direction in the HelpCache with a behaviour code chosen by component
     * type: 14 for a test, keyed by its own id, 15 for a section, 17 for an item set and 16 for an
     * item. The item case keys on its item group rather than on the item itself. Dependency data
     * is built first for the direction id as it stands at this point, and other DirectionIF types
     * build the dependency but store nothing.
     */
    private void constructDirectionHelp(CompDataBase compData) throws RemoteException
    {
        if (compData instanceof DirectionIF) {
            DirectionIF directionIF = (DirectionIF) compData;
            if (directionIF.hasDirection()) {
                DirectionData direction = directionIF.getDirection();

                HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());

                // build dependency
                getPackageReader().buildDependencyData(compData.getPkgId(), direction.getCompId());

                if (compData instanceof TestData) {
                    helpCache.setDirection(compData.getCompId(), new DirectionBehaviourData(
                            direction.getCompId(), 14));
                } else if (compData instanceof SectionData) {
                    helpCache.setDirection(getParentId(compData.getCompId()),
                        compData.getCompId(), new DirectionBehaviourData(direction.getCompId(),
                            15));
                } else if (compData instanceof ItemSetData) {
                    helpCache.setDirection(getParentId(compData.getCompId()), compData.getCompId(),
                        new DirectionBehaviourData(direction.getCompId(),
                            17));
                } else if (compData instanceof ItemData) {
                    ItemData itemData = (ItemData) compData;
                    helpCache.setDirection(getParentId(itemData.getItemGroupData().getCompId()),
                        itemData.getItemGroupData().getCompId(), new DirectionBehaviourData(
                            direction.getCompId(), 16));
                }
            }
        }
    }

    /**
     * Prepares each help screen's button, resolving its keyboard component id to the latest id
     * before the general button construction. It then stores the whole screen array: a package
     * under its own id, anything else under its ancestor chain.
     */
    private void constructHelpScreen(CompDataBase compData) throws Exception
    {
        HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
        if (compData instanceof HelpExtensionIF) {
            if (((HelpExtensionIF) compData).hasHelpScreen()) {
                HelpScreenData[] helpScreen = ((HelpExtensionIF) compData).getHelpScreen();
                LatestCompIdCache cache =
                        CacheLoader.getInstance().getLatestCompIdCache(compData.getPkgId());

                for (HelpScreenData data : helpScreen) {
                    ButtonAttributes button = data.getButton();

                    if (button.getKeyboardCompId() != null) {
                        button.setKeyboardCompId(cache.getLatestCompId(button.getKeyboardCompId()));
                        getPackageReader().buildDependencyData(compData.getPkgId(),
                            button.getKeyboardCompId());
                    }

                    constructButton(button);
                }

                if (compData instanceof PackageData) {
                    helpCache.setHelpScreen(compData.getCompId(),
                        ((HelpExtensionIF) compData).getHelpScreen());
                } else {
                    helpCache.setHelpScreen(getParentId(compData.getCompId()),
                        compData.getCompId(), ((HelpExtensionIF) compData).getHelpScreen());
                }
            }
        }
    }

    /**
     * Builds one HelpGroup.Attribute for a package, session, test or section and stores it in the
     * HelpCache. Other component types, and any call made before a HelpCache exists, store
     * nothing. Sessions record keyboard input when their input type is 1, sections record
     * calculator type and time limit, and tests keep the attribute's defaults.
     */
    private void constructHelpAttribute(CompDataBase compData)
    {
        // nothing to do when there is no help cache
        HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());
        if (helpCache == null) {
            return;
        }

        HelpGroup.Attribute attribute = new HelpGroup.Attribute();

        if (compData instanceof PackageData) {
            attribute.setTyping(false);
            attribute.setHighResolution(false);
            helpCache.setAttribute(compData.getCompId(), attribute);
        } else if (compData instanceof SessionData) {
            attribute.setKeyboard(((SessionData) compData).getInputType() == 1);
            helpCache.setAttribute(getParentId(compData.getCompId()), compData.getCompId(),
                attribute);
        } else if (compData instanceof TestData) {
            helpCache.setAttribute(getParentId(compData.getCompId()), compData.getCompId(),
                attribute);
        } else if (compData instanceof SectionData) {
            SectionData sectionData = (SectionData) compData;

            // Scientific is checked before RPN, so a section flagged for both is labelled
            // Scientific Calculator, and a section with neither flag gets Generic Calculator.
            if (sectionData.isScientificCalculator()) {
                attribute.setCalcType("Scientific Calculator");
            } else if (sectionData.isScientificRPNCalculator()) {
                attribute.setCalcType("RPN Calculator");
            } else {
                attribute.setCalcType("Generic Calculator");
            }

            attribute.setTimelimit(sectionData.getTimerParam().getTimeLimit());
            helpCache.setAttribute(getParentId(sectionData.getCompId()), sectionData.getCompId(),
                attribute);
        }
    }

    /**
     * Stores the suppression data for sessions under their own id and for tests and sections under
     * their ancestor chain; other types with suppression data are ignored.
     */
    private void constructHelpSuppress(CompDataBase compData)
    {
        if (compData instanceof HelpExtensionIF) {
            if (((HelpExtensionIF) compData).hasHelpSuppress()) {
                HelpSuppressedData helpSuppress = ((HelpExtensionIF) compData).getHelpSuppress();
                HelpCache helpCache = CacheLoader.getInstance().getHelpCache(compData.getPkgId());

                if (compData instanceof SessionData) {
                    helpCache.setHelpSuppress(compData.getCompId(), helpSuppress);
                } else if (compData instanceof TestData || compData instanceof SectionData) {
                    helpCache.setHelpSuppress(getParentId(compData.getCompId()),
                        compData.getCompId(), helpSuppress);
                }
            }
        }
    }

    private void constructReference(CompDataBase compData) throws RemoteException
    {
        /*
         * If a section should have reference content, the section data must have rccParseRef id not null.
         */

        if (compData instanceof SectionData) {
            SectionData sectionData = (SectionData) compData;

            // Fetches the reference set named by rccParseRef, then fetches each content entry in
            // turn, writes it back into the array from getCompList, and builds dependency data for
            // its content component. Finally the set's content is cached under the section id.
            if (sectionData.getRccParseRef() != null) {
                // construct RCC component to get the reference id
                ReferenceSetData referenceSetData = new ReferenceSetData();
                referenceSetData.setPkgId(compData.getPkgId());
                referenceSetData.setCompId(sectionData.getRccParseRef());

                referenceSetData =
                        (ReferenceSetData) getPackageReader().getComponent(referenceSetData, parser);

                // The set's children are treated as Content entries, so the array cast fails if
                // the reader returns another array type.
                ReferenceSetData.Content[] dataList =
                        (ReferenceSetData.Content[]) referenceSetData.getCompList();

                for (int i = 0; i < dataList.length; i++) {
                    // construct reference content component to get the image id
                    dataList[i].setPkgId(compData.getPkgId());
                    dataList[i] =
                            (ReferenceSetData.Content) getPackageReader().getComponent(
                                dataList[i],
                                parser);
                    getPackageReader().buildDependencyData(compData.getPkgId(),
                        dataList[i].getContentCompId());
                }

                ReferenceGroup referenceData = new ReferenceGroup();
                referenceData.setReferenceContent(referenceSetData.getContent());

                // cache the reference component id (image ids cached already)
                ReferenceCache referenceCache =
                        CacheLoader.getInstance().getReferenceCache(compData.getPkgId());
                referenceCache.setReference(sectionData.getCompId(), referenceData);
            }
        }
    }

    /**
     * Resolves the review component id to its latest id, builds its dependency data and constructs
     * the review buttons, then stores the parameter in the ReviewCache. A package is stored under
     * its own id, and a session, test or section under its ancestor chain; other ReviewIF types
     * are resolved but not stored.
     */
    private void constructReview(CompDataBase compData) throws RemoteException
    {
        if (compData instanceof ReviewIF) {
            if (((ReviewIF) compData).hasReviewParam()) {
                ReviewParameter reviewParam = ((ReviewIF) compData).getReviewParam();
                // modify the review image id to Latest if exist
                LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(
                        compData.getPkgId());
                String id = cache.getLatestCompId(reviewParam.getCompId());
                reviewParam.setCompId(id);
                getPackageReader().buildDependencyData(compData.getPkgId(), reviewParam.getCompId());

                if (reviewParam.getReviewButton() != null) {
                    ButtonAttributes buttonList[] = reviewParam.getReviewButton();
                    for (ButtonAttributes button : buttonList) {
                        constructButton(button);
                    }
                }

                ReviewCache reviewCache =
                        CacheLoader.getInstance().getReviewCache(compData.getPkgId());

                if (compData instanceof PackageData) {
                    PackageData data = (PackageData) compData;
                    reviewCache.setReviewParameter(data.getCompId(), data.getReviewParam());
                } else if (compData instanceof SessionData || compData instanceof TestData
                    || compData instanceof SectionData) {
                    NodeCompDataBase data = (NodeCompDataBase) compData;
                    reviewCache.setReviewParameter(getParentId(data.getCompId()), data.getCompId(),
                        ((ReviewIF) data).getReviewParam());
                }
            }
        }
    }

    /**
     * Builds the ancestor key for a child from its component type code and the ids the walk last
     * recorded; for example, type 103 gives {testId, sessionId, pkgId}. Types 113 and 115 give
     * {sessionId, testId} and {setId, sessionId, testId}, and unlisted types return null. The
     * result is only right while construction stays depth-first under the intended session and
     * test.
     */
    protected String[] getParentId(String childId)
    {
        switch (ServerUtility.getCompType(childId)) {
            case 100: return new String[] { pkgId };
            case 102: return new String[] { sessionId, pkgId };
            case 103:
            case 108:
            case 109: return new String[] { testId, sessionId, pkgId };
            case 113: return new String[] { sessionId, testId };
            case 115: return new String[] { setId, sessionId, testId };
            default: return null;
        }
    }
}
