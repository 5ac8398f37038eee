/*
 * Builds a quality-control test session for one fixed candidate, package and item list when a GET
 * request arrives, then stores it as a compressed session record. doGet derives a registration
 * system id and calls generateItemQCData. That method clears old recovery data, loads the package,
 * has buildTestState assemble the test state and has createCMP write registration, appointment and
 * session data. buildTestState adds hidden start and end items, a section of the chosen items with
 * toolbar and navigation instructions, and an optional end-section message. A map from component
 * id to CacheCompData lists is passed through every step, and addComponentToCache records each
 * component against the test state's current item and instruction index, so each component must be
 * cached right after the item or instruction it belongs to.
 */
package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.MessageData;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientEventOverride;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CommitAll;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToPreviousItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.RedisplayCurrentItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.process.TestStateProcess;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.DependencyCache;
import org.synorel.ibt.delivery.server.model.cache.MSTCompCache;
import org.synorel.ibt.delivery.server.model.cache.PackageCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet whose GET handler drives the whole build; it keeps no per-request fields, so each helper
 * receives its inputs and the shared cache map as arguments.
 */
public class ItemQCToolServlet extends HttpServlet {

  private static final Logger Log = LoggerFactory.getLogger(ItemQCToolServlet.class);

  /**
   * Reads nothing from the request and writes nothing to the response: the candidate id, package
   * id and item component ids are fixed in this method.
   */
  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    String candidateId = "8844021420170002";
    String pkgId = "TELXMLDSD00003000PKG001";
    String regSysId = generateRegSysId(pkgId);

    /**
     * Preload data to local server
     */
    CacheManager.getInstance().getLoadedPackage(pkgId);

    /**
     * The list of itemId which will be created in CMP
     */
    List<String> itemList = new ArrayList<String>();
    // Order matters: buildTestState shows the items in this list order, numbering them from 1 and
    // titling each one "n of 6".
    itemList.add("TELXMLVC518867000CTL001");
    itemList.add("TELXMLVC298179000CTL001");
    itemList.add("TELXMLVC389214000CTL001");
    itemList.add("TELXMLVC509018000CTL001");
    itemList.add("TELXMLVE511171000CTL001");
    itemList.add("TELXMLVF642474000CTL001");

    /**
     * Do generating item qc data
     */
    generateItemQCData(candidateId, regSysId, pkgId, itemList);
  }

  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
  }
  
  /**
   * The method will help to generate regSysId for item QC test registration
   * @param pkgId
   * @return
   */
  public String generateRegSysId(String pkgId){
    // Maps the package's program system code to a Program, maps that program's STN code to a
    // registration system code, and appends "_QC", so a code X becomes "X_QC".
    PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
    Program program = ServerUtility.getIbtProgramCodeMap().get(pkgAdminData.getProgramSystemCode());
    String regSysId = ProgramDataProvider.getInstance().getData().getREGSYS_CODE_MAP_ALL().get(program.getSTNProgramCode());
    // If the lookup yields null, string concatenation produces "null_QC" rather than throwing.
    regSysId += "_QC";
    
    return regSysId;
  }

  public void generateItemQCData(String candidateId, String regSysId, String pkgId,
      List<String> itemList)
      throws ServletException {
    // The trailing arguments fill the four {} placeholders in order, so the logged size is the
    // number of requested items.
    Log.info("generateItemQCData(): candidateId = {}, regSysId = {}, pkgId = {}, itemList size = {}",
        candidateId, regSysId, pkgId, itemList.size());

    Log.debug("generateItemQCData(): item list");
    for (String itemId : itemList) {
      Log.debug("  {}", itemId);
    }

    /*
     * Remove existing recovery data for this candidate and registration system
     */
    ServerUtility.getResult1AccessTestSession().deleteRecovery(candidateId, regSysId, true);

    /*
     * Create the TestState object
     */
    TestStateExtension testState = new TestStateExtension(new TestState(candidateId, pkgId));

    /*
     * Create the local cache list to help the test state cache/clear logic
     */
    HashMap<String, ArrayList<CacheCompData>> processCacheList =
        new HashMap<String, ArrayList<CacheCompData>>();

    // Runs before getLoadedPackage below, which reads the admin data from the loaded package
    // cache.
    ServerUtility.getCacheAccess().ensurePackageLoaded(pkgId, null, true);

    /*
     * Get the package admin data
     */
    PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);

    /*
     * Build TestState
     */
    buildTestState(candidateId, itemList, pkgAdminData, testState, processCacheList);

    /*
     * Create CMP and save to database
     */
    createCMP(candidateId, regSysId, pkgAdminData, testState, processCacheList);
  }

  /**
   * Build test state. The UIData object is cloned for each displayed item.
   * 
   * @param candidateId
   * @param itemList
   * @param pkgAdminData
   * @param testState
   * @param cacheList
   * @throws ServletException
   */
  private void buildTestState(String candidateId, List<String> itemList,
      PackageAdminData pkgAdminData, TestStateExtension testState,
      HashMap<String, ArrayList<CacheCompData>> cacheList) throws ServletException {
    String pkgId = pkgAdminData.getPkgId();
    // The mode is set on the wrapped TestState before any item is added.
    testState.getTestState().setMode(1);

    /*
     * The test internal id = test name
     */
    PackageData packageData =
        CacheManager.getInstance().getPackageCache(pkgId).getPackage("NA");
    // The package title becomes the "current_test_name" token; packageData is reused later to look
    // up the end-section message.
    testState.addItemToken("current_test_name", packageData.getTitle());

    /*
     * Get item list of this package
     */
    MSTCompCache mstCache = CacheManager.getInstance().getMSTCompCache(pkgId);
    // Full item list of the package, used only as a lookup source for the requested ids.
    List<ItemData> itemDataList = mstCache.getItemList(pkgAdminData);

    /*
     * Build select item data list
     */
    Map<String, ItemData> itemDataMap = new HashMap<String, ItemData>();
    // Indexes the package items by component id; if an id occurs twice, the later ItemData
    // replaces the earlier one.
    for (ItemData itemData : itemDataList) {
      itemDataMap.put(itemData.getCompId(), itemData);
    }
    List<ItemData> selectItemDataList = new ArrayList<ItemData>();
    // The selected list follows the caller's order, not the package's, and has one entry per
    // requested id.
    for (String itemId : itemList) {
      selectItemDataList.add(itemDataMap.get(itemId));
    }

    /*
     * Create start item (hidden)
     */
    testState.getTestState().setStartItem(new Item());
    testState.getTestState().setEndItem(new Item());
    Item startItem = testState.getTestState().getStartItem();
    startItem.setComponentId("Start Item");
    // The start item only sends a server callback logging event 23 with the package id.
    startItem.addInstruction(new ServerCallback(new LogEvent(23, pkgId)));

    /*
     * Create end item (hidden)
     */
    Item endItem = testState.getTestState().getEndItem();
    endItem.setComponentId("End Item");
    // CommitAll is placed before the closing log event in the end item's instruction list.
    endItem.addInstruction(new CommitAll());
    endItem.addInstruction(new ServerCallback(new LogEvent(24, pkgId)));

    /*
     * Section start
     */
    Item sectionStart = new Item();
    sectionStart.setComponentId("Section start instructions");
    // Added first so that the client-event override and the two UI instructions below follow it in
    // the test state.
    testState.addItem(sectionStart, false);

    /*
     * Add client event instructions
     */
    testState.addInstruction(buildClientEvent(), false);

    /*
     * Clone the package and dependency caches so they can be modified locally
     */
    PackageCache pkgCache; // clone of the original package cache
    DependencyCache dependencyCache; // clone of the original dependency cache
    try {
      // Button and dependency data changed below are taken from these clones; a failure in either
      // clone aborts the build as a ServletException.
      pkgCache =
          (PackageCache) ReflectionUtil
            .clone(CacheManager.getInstance().getPackageCache(pkgId));
      dependencyCache =
          (DependencyCache) ReflectionUtil
            .clone(CacheManager.getInstance().getDependencyCache(pkgId));
    } catch (Exception e) {
      Log.error("Error to clone", e);
      throw new ServletException("Error to clone", e);
    }

    // create uiInstruction
    UIData uiData1 = new UIData();
    // The first UI instruction carries only the optional timer and view buttons found in the
    // package.
    testState.addInstruction(new UIInstruction(uiData1), false);

    // Add the optional toolbar buttons and add them also to the instruction cache list
    ButtonAttributes showButton = pkgCache.getButton(ToolbarButton.TIME_SHOW);
    // A button the package does not define comes back null and is skipped, so any subset of the
    // six optional buttons may appear.
    if (showButton != null) {
      uiData1.addToolbarButton(showButton);
      // All four icon variants (normal, gray, over, pressed) are cached with the same index pair,
      // since they belong to one instruction.
      addComponentToCache(cacheList, showButton.getIconID(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, showButton.getIconIDGray(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, showButton.getIconIDOver(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, showButton.getIconIDPressed(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
    }
    ButtonAttributes hideButton = pkgCache.getButton(ToolbarButton.TIME_HIDE);
    if (hideButton != null) {
      uiData1.addToolbarButton(hideButton);
      addComponentToCache(cacheList, hideButton.getIconID(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, hideButton.getIconIDGray(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, hideButton.getIconIDOver(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, hideButton.getIconIDPressed(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
    }
    ButtonAttributes textButton = pkgCache.getButton(ToolbarButton.TOOL_VIEW_TEXT);
    if (textButton != null) {
      uiData1.addToolbarButton(textButton);
      addComponentToCache(cacheList, textButton.getIconID(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, textButton.getIconIDGray(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, textButton.getIconIDOver(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, textButton.getIconIDPressed(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
    }
    ButtonAttributes questionButton = pkgCache.getButton(ToolbarButton.TOOL_VIEW_QUESTION);
    if (questionButton != null) {
      uiData1.addToolbarButton(questionButton);
      addComponentToCache(cacheList, questionButton.getIconID(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, questionButton.getIconIDGray(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, questionButton.getIconIDOver(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, questionButton.getIconIDPressed(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
    }
    ButtonAttributes simplifiedButton =
        pkgCache.getButton(ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED);
    if (simplifiedButton != null) {
      uiData1.addToolbarButton(simplifiedButton);
      addComponentToCache(cacheList, simplifiedButton.getIconID(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, simplifiedButton.getIconIDGray(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, simplifiedButton.getIconIDOver(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, simplifiedButton.getIconIDPressed(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
    }
    ButtonAttributes traditionalButton =
        pkgCache.getButton(ToolbarButton.TOOL_VIEW_CH_TRADITIONAL);
    if (traditionalButton != null) {
      uiData1.addToolbarButton(traditionalButton);
      addComponentToCache(cacheList, traditionalButton.getIconID(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, traditionalButton.getIconIDGray(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, traditionalButton.getIconIDOver(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, traditionalButton.getIconIDPressed(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
    }

    // create uiInstruction
    UIData uiData2 = new UIData();
    // The second UI instruction holds the navigation buttons and shows the package id as its
    // centre title; it is also the template cloned for every item.
    uiData2.setTitleCenter(pkgId);
    testState.addInstruction(new UIInstruction(uiData2), false);

    // Add the navigation buttons and add them also to the instruction cache list
    ButtonAttributes nextButton = pkgCache.getButton(ToolbarButton.TOOL_NEXT);
    // The package is expected to define Next; it is forced visible and enabled, and its
    // instructions are replaced with a single MoveToNextItem.
    nextButton.setVisible(true);
    nextButton.setEnabled(true);
    nextButton.replaceInstructions(new ClientInstruction[] {
      new MoveToNextItem()
    });
    uiData2.addToolbarButton(nextButton);
    addComponentToCache(cacheList, nextButton.getIconID(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);
    addComponentToCache(cacheList, nextButton.getIconIDGray(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);
    addComponentToCache(cacheList, nextButton.getIconIDOver(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);
    addComponentToCache(cacheList, nextButton.getIconIDPressed(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);

    ButtonAttributes prevButton = pkgCache.getButton(ToolbarButton.TOOL_PREVIOUS);
    // Previous is treated the same way, with MoveToPreviousItem; the first item's copy later
    // disables it.
    prevButton.setVisible(true);
    prevButton.setEnabled(true);
    prevButton.replaceInstructions(new ClientInstruction[] {
      new MoveToPreviousItem()
    });
    uiData2.addToolbarButton(prevButton);
    addComponentToCache(cacheList, prevButton.getIconID(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);
    addComponentToCache(cacheList, prevButton.getIconIDGray(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);
    addComponentToCache(cacheList, prevButton.getIconIDOver(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);
    addComponentToCache(cacheList, prevButton.getIconIDPressed(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);

    /*
     * Create item sections
     */
    int count = 0;
    // count is the 1-based position of the item being built; total is the requested list size,
    // equal to the size of selectItemDataList.
    int total = itemList.size();

    /*
     * items
     */
    for (ItemData itemData : selectItemDataList) {
      count++;
      Item item = new Item();
      // The set leader id is copied from ItemData so items of the same set stay linked.
      item.setComponentId(itemData.getCompId());
      item.setSetLeaderId(itemData.getSetCompId());
      // The item's component is cached right after addItem, so the recorded item index is this
      // item's own.
      testState.addItem(item, false);

      // add display item to cache data...
      addComponentToCache(cacheList, itemData.getCompId(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);

      // DisplayItem receives count as the position number of the item.
      DisplayItem displayItemInst = new DisplayItem(itemData.getCompId(), count);
      // Each item gets a clone of uiData2, so the title and button changes below apply to that
      // clone and not to the shared template.
      UIData data = (UIData) clone(uiData2);
      // For the third of six items with id X, the right title reads "3 of 6 (X)".
      data.setTitleRight(count + " of " + total + " (" + itemData.getCompId() + ")");

      // the previous button should be disabled if this is the first item
      if (count == 1) {
        // Only the first item disables Previous; the loop stops at the first toolbar button with
        // the TOOL_PREVIOUS id.
        for (ButtonAttributes button : data.getToolbarButtons()) {
          if (button.getToolbarButtonID().equals(ToolbarButton.TOOL_PREVIOUS)) {
            button.setEnabled(false);
            break;
          }
        }
      }
      displayItemInst.setUIData(data);
      testState.addInstruction(displayItemInst, false);

      /*
       * add post-section message instruction, if this is the last item
       */
      if (count == selectItemDataList.size()) {
        DisplayMessage msgInst =
            buildEndSectionMessage(pkgId, packageData, testState, cacheList, dependencyCache);
        if (msgInst != null) {
          testState.addInstruction(msgInst, false);
        }
      }
    }

    /*
     * Section end
     */
    Item sectionEnd = new Item();
    sectionEnd.setComponentId("Section end instructions");
    // Closing section item; the section-start and section-end items bracket the displayed items.
    testState.addItem(sectionEnd, false);

    /*
     * Set the cache encryption key
     */
    SecretKey key;
    try {
      // The key is derived from the server encryption password and stored in TestState; a failure
      // aborts the build as a ServletException.
      key = EncryptionHelper.generateSecretKey(ServerUtility.getEncryptionPassword());
    } catch (Exception e) {
      throw new ServletException("Failed to generate key for cache encryption", e);
    }
    testState.getTestState().setCacheEncryptionPassword(key);

    /*
     * Move state pointer
     */
    testState.getTestState().moveStatePointer(1, 1);

    Log.info("Building Test State is completed. Package = {}, Candidate = {}", pkgId, candidateId);
  }

  /**
   * Create CMP and save to database.
   * 
   * @param candidateId
   * @param regSysId
   * @param pkgAdminData
   * @param testState
   * @param cacheList
   * @throws ServletException
   */
  private void createCMP(String candidateId, String regSysId, PackageAdminData pkgAdminData,
      TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList)
      throws ServletException {
    String pkgId = pkgAdminData.getPkgId();
    // Taken once, so every administration window below is checked against the same instant.
    long currTime = System.currentTimeMillis();

    /*
     * Determine admin code
     */
    String adminCode = null;
    // Takes the first active administration whose adjusted window contains the current time, start
    // inclusive and end exclusive. For a window from 1000 to 2000, 1000 matches and 2000 does not.
    // If none matches, adminCode stays null and the registration gets a null administration id.
    for (AdminData adminData : pkgAdminData.getActiveAdmin()) {
      if (adminData.getAdjAdminStartDate() <= currTime && currTime < adminData.getAdjAdminEndDate()) {
        adminCode = adminData.getAdminCode();
        break;
      }
    }

    // package cache
    PackageData pkgData =
        ServerUtility.getCacheAccess().getPackageData(pkgId, ServerProperties.getServerId());

    // create a registration
    RegData regData;
    try {
      // Registration, appointment and form codes are written in one try block; any failure is
      // logged and rethrown, so no session record is stored.
      regData = RegData.getDummyLaunchData(candidateId, regSysId, pkgId);
      regData.setAdministrationId(adminCode);
      ServerUtility.getResult1AccessRegistration().createRegistration(regData, new ExtraRegData());

      // create appointment data
      TestAppointmentData appData =
          ServerUtility.getResult1AccessTestSession().getAppointmentData(candidateId, regSysId,
            false);

      // The appointment's test set ids come from the package admin data.
      appData.setTestSetIdList(pkgAdminData.getTestSetIdList(false));

      // The form code for each test set is read from the package's first session data.
      for (String testSetId : appData.getTestSetIdList()) {
        SessionData sessionData = pkgData.getFirstSessionData();
        appData.addFormCode(testSetId, sessionData.getMSTFormCode(testSetId));
      }

      ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(appData, 14);
    } catch (Exception e) {
      // SLF4J treats the trailing exception as the throwable to log, so its stack trace is printed
      // after the two placeholders are filled.
      Log.info("Unable to create registration. Candidate = {}, regSysid = {}", candidateId,
          regSysId, e);
      throw new ServletException(e);
    }

    // object that will record the CMP data
    IbtStartParameters param = new IbtStartParameters(candidateId, regSysId, pkgId, false, null);

    // get the cmp parameter
    CMPStartParameter cmpParam = ServerUtility.getCacheAccess().getCMPStartParameter(pkgId);

    // regData is always assigned here, because the catch block above always throws.
    CandidateManagerProcess cmp =
        new CandidateManagerProcess(param, regData, cmpParam, pkgData, true);
    // The built test state and shared cache list are handed to the process data; finalizeCacheList
    // runs after setProcessCacheList so it works on this build's entries.
    cmp.getProcessData().setTestStateExtension(testState);
    cmp.getProcessData().setProcessCacheList(cacheList);
    cmp.getProcessData().finalizeCacheList();
    // The TestStateProcess wraps the same TestState object built by buildTestState.
    cmp.setTestStateProcess(new TestStateProcess(cmp, testState.getTestState()));

    // save CMP to database
    int nextSeq =
        ServerUtility.getResult1AccessTestSession().getSessionRecordNextSeq(candidateId, regSysId,
          1);
    // The record is keyed by candidate, registration system and the next sequence number from the
    // session store.
    TestSessionData testSessionData = new TestSessionData(candidateId, regSysId, 1, nextSeq);
    // The whole CandidateManagerProcess is serialized and compressed, and stored with both the
    // uncompressed and the compressed byte counts.
    byte[] uncompressedData = ServerUtility.convertObjectToByte(cmp);
    byte[] compressedData = ServerUtility.compressData(uncompressedData);
    testSessionData.setRecoveryData(compressedData, uncompressedData.length,
      compressedData.length);

    ServerUtility.getResult1AccessTestSession().insertSessionRecordData(testSessionData);

    Log.info("Building CMP is completed. Candidate = {}, regSysid = {}", candidateId, regSysId);
  }

  /**
   * Build client event objects here.
   * 
   * @return override client event instruction
   */
  private ClientEventOverride buildClientEvent() {
    // Each event id with a message lookup, plus three item events, gets a ClientEvent whose only
    // instruction is NoOp.
    List<ClientEvent> clientEventList = new ArrayList<ClientEvent>();

    // Override every event that has a message lookup with a no-op
    HashMap<ClientEvent.ClientEventID, Integer> eventMsgLookup = MessageID.getClientEventMessageLookup();
    // HashMap key order is unspecified, so the event order in the array can vary between runs.
    for (ClientEvent.ClientEventID eventId : eventMsgLookup.keySet()) {
      ClientEvent clientEvent = new ClientEvent(eventId);
      clientEvent.addInstruction(new NoOp());
      clientEventList.add(clientEvent);
    }

    // ITEM_TIME_STARTED is ignored
    ClientEvent eventItemTimeStarted = new ClientEvent(ClientEvent.ITEM_TIME_STARTED);
    eventItemTimeStarted.addInstruction(new NoOp());
    clientEventList.add(eventItemTimeStarted);

    // ITEM_CONFIRM_EARLY_EXIT is ignored
    ClientEvent eventItemConfirm = new ClientEvent(ClientEvent.ITEM_CONFIRM_EARLY_EXIT);
    eventItemConfirm.addInstruction(new NoOp());
    clientEventList.add(eventItemConfirm);

    // ITEM_TIME_EXPIRED is ignored
    ClientEvent eventItemTimeExp = new ClientEvent(ClientEvent.ITEM_TIME_EXPIRED);
    eventItemTimeExp.addInstruction(new NoOp());
    clientEventList.add(eventItemTimeExp);

    // convert to array
    ClientEvent[] clientEvents = new ClientEvent[clientEventList.size()];
    // The array is sized exactly, so toArray fills it and returns that same array.
    clientEventList.toArray(clientEvents);

    return new ClientEventOverride(clientEvents);
  }

  /**
   * Add to instruction cache list.
   * 
   * @param cacheList
   * @param compId
   * @param itemIndex
   * @param instIndex
   * @param dependencyCache
   */
  private void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> cacheList,
      String compId, int itemIndex, int instIndex, DependencyCache dependencyCache) {
    // do nothing for null component id
    if (compId == null) {
      // Buttons without an icon variant pass a null id, which is skipped here.
      return;
    }

    // for quality control mode, assume everything is in Section 1
    DependencyData dependencyData = dependencyCache.getDependencyData(compId);
    // The setters run on every call, so the dependency entry ends up holding the latest item and
    // instruction indexes with section 1.
    dependencyData.setItemIndex(itemIndex);
    dependencyData.setInstIndex(instIndex);
    dependencyData.setSectionNum(1);

    // add to cacheList
    if (cacheList.get(compId) != null) {
      ArrayList<CacheCompData> dataList = cacheList.get(compId);

      int i;
      for (i = 0; i < dataList.size(); i++) {
        CacheCompData data = dataList.get(i);
        if (data.getSectionNum() == 1) {
          data.addCacheIndex(itemIndex, instIndex);
          break;
        }
      }

      // add new CacheCompData if needed
      if (i >= dataList.size()) {
        dataList.add(new CacheCompData(dependencyData));
      }
    } else {
      ArrayList<CacheCompData> dataList = new ArrayList<CacheCompData>();
      // A first call creates a one-entry list built from the updated dependency data.
      dataList.add(new CacheCompData(dependencyData));
      cacheList.put(compId, dataList);
    }
  }

  /**
   * This method builds an end-section message instruction.
   * @param pkgId package id
   * @param packageData package data
   * @param testState test state object
   * @param cacheList instruction cache list
   * @param dependencyCache component dependency data
   * @return end-section message instruction
   */
  private DisplayMessage buildEndSectionMessage(String pkgId, PackageData packageData,
      TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList,
      DependencyCache dependencyCache) {
    // get cache data of the end-section message
    MessageCacheData msgCacheData =
        ServerUtility.getCacheAccess().getMessage(pkgId,
          packageData.getFirstSessionData().getCompId(), 5);

    // The message looked up with argument 5 for the first session's component is optional; without
    // it the caller adds no message.
    if (msgCacheData == null) {
      return null; // bail out if end-section msg was not defined
    }

    // create uiInstruction
    MessageData msgData = msgCacheData.getMessageData();
    // The message instruction is built before the button changes below, which act on the same
    // msgData object.
    DisplayMessage displayInst = new DisplayMessage(msgData, 0);

    // add display message to cache data...
    addComponentToCache(cacheList, msgData.getComponentId(), testState.getItemIndex(),
        testState.getInstructionIndex(), dependencyCache);

    // if the first button of the test summary message is Proceed, use it in place of
    // button 1 of the end-section message
    MessageCacheData data =
        ServerUtility.getCacheAccess().getMessage(pkgId,
          packageData.getFirstSessionData().getCompId(), 3);

    // Only the first button of the message looked up with argument 3 is examined; if it has the
    // Proceed id, removeButton(1) runs and the Proceed button is appended.
    ButtonAttributes proceedButton = data.getMessageData().getMessageButtons()[0];
    if (proceedButton != null
        && proceedButton.getToolbarButtonID().equals(ToolbarButton.BTN_ID_PROCEED)) {
      msgData.removeButton(1);
      msgData.addMessageButton(proceedButton);
    }

    // Whatever button is now first in the message gets RedisplayCurrentItem in place of its own
    // instructions.
    ButtonAttributes returnButton = msgData.getMessageButtons()[0];
    returnButton.replaceInstructions(new ClientInstruction[] {
      new RedisplayCurrentItem()
    });

    // add the message buttons to cache data
    for (ButtonAttributes btn : msgData.getMessageButtons()) {
      // Icons of every message button, including an appended Proceed button, are cached with the
      // current index pair.
      addComponentToCache(cacheList, btn.getIconID(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, btn.getIconIDGray(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, btn.getIconIDOver(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
      addComponentToCache(cacheList, btn.getIconIDPressed(), testState.getItemIndex(),
          testState.getInstructionIndex(), dependencyCache);
    }

    return displayInst;
  }
  
  /**
   * Clone method
   * 
   * @param object object to clone
   * @return object the same type
   * @throws ServletException
   */
  private Object clone(Serializable object) throws ServletException {
    try {
      // Any clone failure is logged with the object's string form and rethrown as a
      // ServletException.
      return ReflectionUtil.clone(object);
    } catch (Exception e) {
      Log.error("{} - could not clone", object);
      throw new ServletException("could not clone)", e);
    }
  }
}
