package org.synorel.ibt.delivery.server.controller.candidate;

import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.SectionNumbering;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.synorel.skm.oasys.service.fieldscoring.FieldTestScore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data of one candidate process (CandidateManagerProcess): start parameters, package, test state,
 * the component cache lists built with the test state, counters for component indexes and ids, section
 * and test numbering, scores and the responses kept for the result XML. It is serialized with the process.
 */
public class ProcessData implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger Log = LoggerFactory.getLogger(ProcessData.class);

    /** component type of a numbered (operational) section */
    private static final int SECTION_COMP_TYPE = 103;

    private final CandidateManagerProcess candidateManager;

    private IbtStartParameters ibtParam;
    private CMPStartParameter cmpStartParameter;
    private PackageAdminData packageAdminData;
    private PackageData packageData;
    private TestStateExtension testStateExtension;
    private SessionData currentSessionData;
    private SectionData currSectionData;

    private int option;
    private int serverExecutionMode;
    private boolean testSession;
    private boolean recovery;
    private boolean itemQC;
    private boolean startedWithLRC;
    private boolean objectRemoved;
    private boolean testCompleted;
    private boolean updatedTestStatePersisted;
    private long candidateInitTimeStamp;
    private long serverInitTimeStamp;

    // counters
    private int compIndex;
    private long uniqueId;
    private int testStateWrapperId;
    private int deltaSeq;
    private int itemCountInSection;
    private int audioResponseCount;
    private int essayResponseCount;

    // section and test numbering, in the order they are first asked for
    private int sectionNumber;
    private int sectionNumberTSP;
    private Map<String, SectionNumbering> sectionNumberMap = new HashMap<String, SectionNumbering>();
    private Map<String, Integer> testNumberMap = new HashMap<String, Integer>();

    // admin override groups and timers of the session
    private int emptyAdminOverrideIndex;
    private int packageAdminOverrideIndex;
    private int adminOverrideNoUSBIndex;
    private String sessionSeatTimerId;
    private EnableItem disableDIInstruction;

    // component cache lists: per component id while building, then one sorted list for the server
    private HashMap<String, ArrayList<CacheCompData>> processCacheList = new HashMap<String, ArrayList<CacheCompData>>();
    private ArrayList<CacheCompData> cacheList = new ArrayList<CacheCompData>();
    private ArrayList<CacheCompData> backupServerCacheList = new ArrayList<CacheCompData>();
    private HashMap<String, ItemParameters> itemParamList = new HashMap<String, ItemParameters>();

    // per test set
    private Map<String, List<String>> itemTableList = new LinkedHashMap<String, List<String>>();
    private Map<String, CombAssignData> combAssignDataMap = new HashMap<String, CombAssignData>();
    private Map<String, MessageCacheData> scoreReportMsgMap = new HashMap<String, MessageCacheData>();
    private Map<String, Map<String, SKMScoreData>> testScoreMap = new LinkedHashMap<String, Map<String, SKMScoreData>>();
    private Set<String> possibleScoreMismatch = new HashSet<String>();

    // background questions answered in the test, written to the result XML
    private String educationStatus;
    private List<ItemResponseData> howDidYouPrepareResponse;
    private List<ItemResponseData> timeToAnswerResponse;
    private List<ItemResponseData> frenchBestKnownLangResponse;
    private List<ItemResponseData> spanishBestKnownLangResponse;
    private List<ItemResponseData> germanBestKnownLangResponse;
    private List<ItemResponseData> frenchExperienceResponse;
    private List<ItemResponseData> spanishExperienceResponse;
    private List<ItemResponseData> germanExperienceResponse;

    public ProcessData(CandidateManagerProcess candidateManager) {
        this.candidateManager = candidateManager;
    }

    /**
     * Starts the numbering of a new build or delivery: sections, tests and the item count. Component
     * indexes and ids keep counting, so they stay unique within the process.
     */
    public void initialize() {
        sectionNumber = 0;
        sectionNumberTSP = 0;
        sectionNumberMap.clear();
        testNumberMap.clear();
        itemCountInSection = 0;
        currSectionData = null;
    }

    /**
     * Creates a new test state for the candidate (start and end items only) and clears the lists of
     * the previous build.
     *
     * @param regData the registration of the candidate; null when a form is only validated
     */
    public void initializeTestState(RegData regData) {
        String pkgCode = (regData != null) ? regData.getTestPackageCode() : getPackageId();
        testStateExtension = new TestStateExtension(new TestState(getCandidateId(), pkgCode));
        // its start item (log event 23) and end item (commit all, log event 24), the examinee tokens
        TestStateWrapper.initializeTestState(testStateExtension, regData);
        processCacheList = new HashMap<String, ArrayList<CacheCompData>>();
        itemParamList = new HashMap<String, ItemParameters>();
        cacheList = new ArrayList<CacheCompData>();
        itemTableList.clear();
        combAssignDataMap.clear();
        initialize();
    }

    /**
     * Prepares the test state for use after this object was read back (items attached again).
     */
    public void testStateInitialize() {
        if (getTestState() != null) {
            getTestState().initialize();
        }
    }

    /**
     * Keeps a copy of the complete server cache list of the built test state; the working list may
     * shrink in recovery, the copy does not.
     */
    public void finalizeTestState() {
        backupServerCacheList = new ArrayList<CacheCompData>(cacheList);
    }

    public IbtStartParameters getIbtParam() {
        return ibtParam;
    }

    public void setIbtParam(IbtStartParameters ibtParam) {
        this.ibtParam = ibtParam;
    }

    public String getCandidateId() {
        return ibtParam.getCandidateId();
    }

    public String getRegistrationSystemId() {
        return ibtParam.getRegistrationSystemId();
    }

    public String getPackageId() {
        return ibtParam.getPackageId();
    }

    public TimeZone getTimeZone() {
        return ibtParam.getTimeZone();
    }

    public Locale getLocale() {
        return ibtParam.getLocale();
    }

    public void setOption(int option) {
        this.option = option;
    }

    public CMPStartParameter getCMPStartParameter() {
        return cmpStartParameter;
    }

    public void setCMPStartParameter(CMPStartParameter cmpStartParameter) {
        this.cmpStartParameter = cmpStartParameter;
    }

    public PackageAdminData getPackageAdminData() {
        return packageAdminData;
    }

    public void setPackageAdminData(PackageAdminData packageAdminData) {
        this.packageAdminData = packageAdminData;
    }

    public PackageData getPackageData() {
        return packageData;
    }

    public void setPackageData(PackageData packageData) {
        this.packageData = packageData;
    }

    public TestStateExtension getTestStateExtension() {
        return testStateExtension;
    }

    public void setTestStateExtension(TestStateExtension testStateExtension) {
        this.testStateExtension = testStateExtension;
    }

    public TestState getTestState() {
        return (testStateExtension == null) ? null : testStateExtension.getTestState();
    }

    public SessionData getCurrentSessionData() {
        return currentSessionData;
    }

    public void setCurrentSessionData(SessionData currentSessionData) {
        this.currentSessionData = currentSessionData;
    }

    public SectionData getCurrSectionData() {
        return currSectionData;
    }

    public void setCurrSectionData(SectionData currSectionData) {
        this.currSectionData = currSectionData;
    }

    public int getServerExecutionMode() {
        return serverExecutionMode;
    }

    public void setServerExecutionMode(int serverExecutionMode) {
        this.serverExecutionMode = serverExecutionMode;
    }

    public boolean isTestSession() {
        return testSession;
    }

    public void setTestSession(boolean testSession) {
        this.testSession = testSession;
    }

    public boolean isRecovery() {
        return recovery;
    }

    public void setRecovery(boolean recovery) {
        this.recovery = recovery;
    }

    public boolean isItemQC() {
        return itemQC;
    }

    public void setItemQC(boolean itemQC) {
        this.itemQC = itemQC;
    }

    public boolean isStartedWithLRC() {
        return startedWithLRC;
    }

    public void setStartedWithLRC(boolean startedWithLRC) {
        this.startedWithLRC = startedWithLRC;
    }

    public boolean isObjectRemoved() {
        return objectRemoved;
    }

    public void setObjectRemoved(boolean objectRemoved) {
        this.objectRemoved = objectRemoved;
    }

    public boolean isTestCompleted() {
        return testCompleted;
    }

    public void setTestCompleted(boolean testCompleted) {
        this.testCompleted = testCompleted;
    }

    public boolean isUpdatedTestStatePersisted() {
        return updatedTestStatePersisted;
    }

    public void setUpdatedTestStatePersisted(boolean updatedTestStatePersisted) {
        this.updatedTestStatePersisted = updatedTestStatePersisted;
    }

    public long getCandidateInitTimeStamp() {
        return candidateInitTimeStamp;
    }

    public void setCandidateInitTimeStamp(long candidateInitTimeStamp) {
        this.candidateInitTimeStamp = candidateInitTimeStamp;
    }

    public long getServerInitTimeStamp() {
        return serverInitTimeStamp;
    }

    public void setServerInitTimeStamp(long serverInitTimeStamp) {
        this.serverInitTimeStamp = serverInitTimeStamp;
    }

    /** @return the next component index of the test state (1, 2, ...) */
    public int getNextCompIndex() {
        return ++compIndex;
    }

    /** @return a new id, unique within this process (timer ids) */
    public long getUniqueId() {
        return ++uniqueId;
    }

    public int getNextTestStateWrapperId() {
        return ++testStateWrapperId;
    }

    /** @param deltaSeq the last delta record sequence already stored */
    public void setDeltaSeq(int deltaSeq) {
        this.deltaSeq = deltaSeq;
    }

    /** @return the sequence of the next delta record */
    public int getNextDeltaSeq() {
        return ++deltaSeq;
    }

    public void setItemCountInSection(int itemCountInSection) {
        this.itemCountInSection = itemCountInSection;
    }

    /**
     * Counts the item being delivered in the current section.
     *
     * @return the position of this item in the section (1, 2, ...)
     */
    public int getItemCountInSection() {
        return ++itemCountInSection;
    }

    public int getAudioResponseCount() {
        return audioResponseCount;
    }

    public void incAudioResponseCount() {
        audioResponseCount++;
    }

    public int getEssayResponseCount() {
        return essayResponseCount;
    }

    public void incEssayResponseCount() {
        essayResponseCount++;
    }

    /** @return the cache number of the last section numbered (0 before the first) */
    public int getSectionNumber() {
        return sectionNumber;
    }

    /**
     * Numbers a section the first time it is asked for: the cache number counts every section, the
     * TSP number (shown to the candidate as "Section N") counts only operational sections (type 103).
     *
     * @param sectionCompId the section component id
     * @return the numbering of the section
     */
    public SectionNumbering getSectionNumber(String sectionCompId) {
        SectionNumbering numbering = sectionNumberMap.get(sectionCompId);
        if (numbering == null) {
            sectionNumber++;
            if (ServerUtility.getCompType(sectionCompId) == SECTION_COMP_TYPE) {
                sectionNumberTSP++;
            }
            numbering = new SectionNumbering(sectionNumber, sectionNumberTSP);
            sectionNumberMap.put(sectionCompId, numbering);
        }
        return numbering;
    }

    /**
     * @param testCompId the test component id
     * @return the number of the test in delivery order (1, 2, ...)
     */
    public int getTestNumber(String testCompId) {
        Integer number = testNumberMap.get(testCompId);
        if (number == null) {
            number = testNumberMap.size() + 1;
            testNumberMap.put(testCompId, number);
        }
        return number;
    }

    public int getEmptyAdminOverrideIndex() {
        return emptyAdminOverrideIndex;
    }

    public void setEmptyAdminOverrideIndex(int emptyAdminOverrideIndex) {
        this.emptyAdminOverrideIndex = emptyAdminOverrideIndex;
    }

    public int getPackageAdminOverrideIndex() {
        return packageAdminOverrideIndex;
    }

    public void setPackageAdminOverrideIndex(int packageAdminOverrideIndex) {
        this.packageAdminOverrideIndex = packageAdminOverrideIndex;
    }

    public int getAdminOverrideNoUSBIndex() {
        return adminOverrideNoUSBIndex;
    }

    public void setAdminOverrideNoUSBIndex(int adminOverrideNoUSBIndex) {
        this.adminOverrideNoUSBIndex = adminOverrideNoUSBIndex;
    }

    public String getSessionSeatTimerId() {
        return sessionSeatTimerId;
    }

    public void setSessionSeatTimerId(String sessionSeatTimerId) {
        this.sessionSeatTimerId = sessionSeatTimerId;
    }

    public EnableItem getDisableDIInstruction() {
        return disableDIInstruction;
    }

    public void setDisableDIInstruction(EnableItem disableDIInstruction) {
        this.disableDIInstruction = disableDIInstruction;
    }

    public HashMap<String, ItemParameters> getItemParamList() {
        return itemParamList;
    }

    public void setItemParamList(HashMap<String, ItemParameters> itemParamList) {
        this.itemParamList = itemParamList;
    }

    public HashMap<String, ArrayList<CacheCompData>> getProcessCacheList() {
        return processCacheList;
    }

    public void setProcessCacheList(HashMap<String, ArrayList<CacheCompData>> processCacheList) {
        this.processCacheList = processCacheList;
    }

    /**
     * Adds the cache entries of newly built components to the process cache list.
     */
    public void addProcessCacheList(HashMap<String, ArrayList<CacheCompData>> newCacheList) {
        for (Map.Entry<String, ArrayList<CacheCompData>> entry : newCacheList.entrySet()) {
            ArrayList<CacheCompData> list = processCacheList.get(entry.getKey());
            if (list == null) {
                processCacheList.put(entry.getKey(), new ArrayList<CacheCompData>(entry.getValue()));
            } else {
                list.addAll(entry.getValue());
            }
        }
    }

    /**
     * Puts all cache entries of the given component lists into one list ordered by the item and
     * instruction index of their first use, numbered in that order.
     */
    public ArrayList<CacheCompData> generateCacheList(HashMap<String, ArrayList<CacheCompData>> compCacheList) {
        ArrayList<CacheCompData> list = new ArrayList<CacheCompData>();
        for (ArrayList<CacheCompData> dataList : compCacheList.values()) {
            for (CacheCompData data : dataList) {
                data.sortIndexList();
                list.add(data);
            }
        }
        Collections.sort(list, (d1, d2) -> d1.getItemIndex() != d2.getItemIndex()
                ? Integer.compare(d1.getItemIndex(), d2.getItemIndex())
                : Integer.compare(d1.getInstIndex(), d2.getInstIndex()));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSequence(i + 1);
        }
        return list;
    }

    /**
     * Makes the server cache list from the process cache list.
     */
    public void finalizeCacheList() {
        cacheList = generateCacheList(processCacheList);
    }

    public ArrayList<CacheCompData> getServerCacheList() {
        return cacheList;
    }

    public void setCacheList(ArrayList<CacheCompData> cacheList) {
        this.cacheList = cacheList;
    }

    public ArrayList<CacheCompData> getBackupServerCacheList() {
        return backupServerCacheList;
    }

    /** @return the dependencies the client caches, from the server cache list */
    public ArrayList<DependencyData> getClientCacheList() {
        return getClientCacheList(cacheList);
    }

    /** @return the dependencies the client caches for the given cache entries, in their order */
    public ArrayList<DependencyData> getClientCacheList(ArrayList<CacheCompData> compCacheList) {
        ArrayList<DependencyData> list = new ArrayList<DependencyData>();
        for (CacheCompData data : compCacheList) {
            list.add(data.getDependencyData());
        }
        return list;
    }

    /**
     * Recovery: drops the cache entries of the sections before the current section.
     */
    public void removeCacheCompSection() {
        if (currSectionData == null || sectionNumberMap.get(currSectionData.getCompId()) == null) {
            return;
        }
        int currSection = sectionNumberMap.get(currSectionData.getCompId()).getSectionNumCache();
        for (Iterator<CacheCompData> iter = cacheList.iterator(); iter.hasNext();) {
            if (iter.next().getSectionNum() < currSection) {
                iter.remove();
            }
        }
    }

    /**
     * Recovery: drops the cache entries no longer used from the current position of the test state.
     */
    public void removeCacheCompItem() {
        TestState testState = getTestState();
        if (testState == null) {
            return;
        }
        int itemIndex = testState.getCurrentItemIndex();
        int instIndex = testState.getCurrentInstructionIndex();
        for (Iterator<CacheCompData> iter = cacheList.iterator(); iter.hasNext();) {
            if (!iter.next().isCacheDataNeeded(itemIndex, instIndex)) {
                iter.remove();
            }
        }
    }

    public void setItemTableList(String testSetId, List<String> itemTableIds) {
        itemTableList.put(testSetId, new ArrayList<String>(itemTableIds));
    }

    public List<String> getItemTableList(String testSetId) {
        return itemTableList.get(testSetId);
    }

    /** Records an item table selected for a test set while the test state is built. */
    public void addItemTable(String testSetId, String itemTableId) {
        List<String> list = itemTableList.get(testSetId);
        if (list == null) {
            list = new ArrayList<String>();
            itemTableList.put(testSetId, list);
        }
        list.add(itemTableId);
    }

    public boolean isItemTableSpecified(String testSetId, String itemTableId) {
        List<String> list = itemTableList.get(testSetId);
        return list != null && list.contains(itemTableId);
    }

    /** @return the item tables of each test set, for log messages */
    public String getItemTableListForLog() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : itemTableList.entrySet()) {
            sb.append("TestSet = ").append(entry.getKey()).append(", ITB = ").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    public void addCombAssignData(String testSetId, CombAssignData combAssignData) {
        combAssignDataMap.put(testSetId, combAssignData);
    }

    public CombAssignData getCombAssignData(String testSetId) {
        return combAssignDataMap.get(testSetId);
    }

    public void addScoreReportMsgMap(String testSetId, MessageCacheData msgCacheData) {
        scoreReportMsgMap.put(testSetId, msgCacheData);
    }

    public MessageCacheData getScoreReportMsgData(String testSetId) {
        return scoreReportMsgMap.get(testSetId);
    }

    public Map<String, Map<String, SKMScoreData>> getTestScoreMap() {
        return testScoreMap;
    }

    public void setTestScoreMap(Map<String, Map<String, SKMScoreData>> testScoreMap) {
        this.testScoreMap = testScoreMap;
    }

    /**
     * @return the test scores of a test set, or null if it has none
     */
    public List<SKMScoreData> getTestScore(String testSetId) {
        Map<String, SKMScoreData> scores = testScoreMap.get(testSetId);
        if (scores == null) {
            return null;
        }
        return new ArrayList<SKMScoreData>(scores.values());
    }

    /** Keeps the test scores of a test set, by score id. */
    public void setTestScore(String testSetId, SKMScoreData[] scoreData) {
        Map<String, SKMScoreData> scores = new LinkedHashMap<String, SKMScoreData>();
        if (scoreData != null) {
            for (SKMScoreData score : scoreData) {
                scores.put(score.getScoreId(), score);
            }
        }
        testScoreMap.put(testSetId, scores);
    }

    /** Keeps the field (eSKM) test scores of a test set as its test scores. */
    public void setTestScores(String testSetId, List<FieldTestScore> testScores) {
        Map<String, SKMScoreData> scores = new LinkedHashMap<String, SKMScoreData>();
        for (FieldTestScore fieldScore : testScores) {
            SKMScoreData score = new SKMScoreData(SKMScoreData.TEST_SCORE);
            score.setScoreId(fieldScore.getScoreId());
            score.setScoreName(fieldScore.getScoreName());
            score.setScoreValue(fieldScore.getScoreValue());
            scores.put(score.getScoreId(), score);
        }
        testScoreMap.put(testSetId, scores);
    }

    /** Marks a test set whose recovery point may give scores that differ from the field scores. */
    public void setPossibleScoreMismatch(String testSetId, boolean isPossible) {
        if (isPossible) {
            possibleScoreMismatch.add(testSetId);
        } else {
            possibleScoreMismatch.remove(testSetId);
        }
    }

    /**
     * Compares the scores of the result XML with the test scores kept in delivery.
     *
     * @return true if every XML score has a kept score of the same id and value; false if the test set
     *         has no kept scores or a score differs
     */
    public boolean isXMLScoreMatchFieldScore(String testSetId, List<FieldTestScore> xmlScores) {
        Map<String, SKMScoreData> scores = testScoreMap.get(testSetId);
        if (scores == null) {
            return false;
        }
        for (FieldTestScore xmlScore : xmlScores) {
            SKMScoreData score = scores.get(xmlScore.getScoreId());
            if (score == null || score.getScoreValue() == null
                    || !score.getScoreValue().equals(xmlScore.getScoreValue())) {
                if (possibleScoreMismatch.contains(testSetId)) {
                    Log.info("Score {} of test set {} differs; the recovery point was marked as a possible mismatch",
                            xmlScore.getScoreId(), testSetId);
                }
                return false;
            }
        }
        return true;
    }

    public String getEducationStatus() {
        return educationStatus;
    }

    public void setEducationStatus(String educationStatus) {
        this.educationStatus = educationStatus;
    }

    public List<ItemResponseData> getHowDidYouPrepareResponse() {
        return howDidYouPrepareResponse;
    }

    public void setHowDidYouPrepareResponse(List<ItemResponseData> response) {
        this.howDidYouPrepareResponse = response;
    }

    public List<ItemResponseData> getTimeToAnswerResponse() {
        return timeToAnswerResponse;
    }

    public void setTimeToAnswerResponse(List<ItemResponseData> response) {
        this.timeToAnswerResponse = response;
    }

    public List<ItemResponseData> getFrenchBestKnownLangResponse() {
        return frenchBestKnownLangResponse;
    }

    public void setFrenchBestKnownLangResponse(List<ItemResponseData> response) {
        this.frenchBestKnownLangResponse = response;
    }

    public List<ItemResponseData> getSpanishBestKnownLangResponse() {
        return spanishBestKnownLangResponse;
    }

    public void setSpanishBestKnownLangResponse(List<ItemResponseData> response) {
        this.spanishBestKnownLangResponse = response;
    }

    public List<ItemResponseData> getGermanBestKnownLangResponse() {
        return germanBestKnownLangResponse;
    }

    public void setGermanBestKnownLangResponse(List<ItemResponseData> response) {
        this.germanBestKnownLangResponse = response;
    }

    public List<ItemResponseData> getFrenchExperienceResponse() {
        return frenchExperienceResponse;
    }

    public void setFrenchExperienceResponse(List<ItemResponseData> response) {
        this.frenchExperienceResponse = response;
    }

    public List<ItemResponseData> getSpanishExperienceResponse() {
        return spanishExperienceResponse;
    }

    public void setSpanishExperienceResponse(List<ItemResponseData> response) {
        this.spanishExperienceResponse = response;
    }

    public List<ItemResponseData> getGermanExperienceResponse() {
        return germanExperienceResponse;
    }

    public void setGermanExperienceResponse(List<ItemResponseData> response) {
        this.germanExperienceResponse = response;
    }
}
