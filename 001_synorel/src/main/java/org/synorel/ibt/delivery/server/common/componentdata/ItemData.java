/*
 * Holds the server-side state of one delivered test item: its place in the test hierarchy
 * (session, test, section, item table, set and group ids), its type, timing, display buttons,
 * collected responses and its result record. The item type comes from the component's PRETEST,
 * SAMPLE and WARMUP attributes, and those attributes take priority over any type set explicitly.
 * initialResult builds the ItemResultData once, from the cached item info and a not-seen score
 * from the scoring service. resetItemResultForXMLGen later clears the responses and counters on
 * that same record. setResultData can replace the record, but only with an ItemResultData.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.iset.common.ItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemData extends LeafCompDataBase implements ResultIF {

    private static final Logger Log =
            LoggerFactory.getLogger(ItemData.class);

    /**
     * Item type codes stored in itemType; isOperational, isPretest and isSample compare against
     * these, and initialResult copies the code into the result record.
     */
    public static final int ITEM_TYPE_OPERATIONAL = 0;
    public static final int ITEM_TYPE_PRETEST = 1;
    public static final int ITEM_TYPE_SAMPLE = 2;

    private static final long serialVersionUID = 1676410170332887195L;

    private ItemResultData itemResultData; // NOSONAR
    private ItemResponse itemResponse; // NOSONAR

    /**
     * Starts empty, so add and clear work before any setter call; a list passed to setItemRespData
     * is stored as is and must be non-null and mutable for addItemRespData and clearItemRespData
     * to work.
     */
    private List<ItemResponseData> itemRespList = new ArrayList<ItemResponseData>(); // NOSONAR

    // test part ids
    private String sessionCompId;
    private String testSetCompId;
    private String testCompId;
    private String sectionCompId;
    private String itbCompId;
    private int timeLimit;
    // parent item set
    private String setCompId;
    private int setTotalNumber;
    /**
     * setNumber, firstSetNumber and numChoice start at -1 until assigned; isLastItemInSet compares
     * setNumber with setTotalNumber - 1.
     */
    private int setNumber = -1;
    private int firstSetNumber = -1;
    private String setParaphrase;
    // item group
    private ItemGroupData itemGroupData;
    private String itemCountDisplayForm;
    private int itemCount;
    private int itemTableNumber; // zero-based item sequence number in the item table
    private int totalItemInITB;
    private String itemDesc;
    private int itemType; // the item type affiliated to test group. operational: 0, pretest 1, sample: 2
    private double score;
    private String respDirId;
    // response
    private boolean completed; // used to determine whether the item is completed
    private int numChoice = - 1;

    private boolean isCalculatorOn;
    /**
     * Guards initialResult so the result record is built at most once; it is set only after the
     * scoring lookup succeeds.
     */
    private boolean isResultInitialized;
    private ItemInfoCacheData itemInfo;

    private ButtonAttributes viewText; // NOSONAR - this is a view button for displaying passage contents
    private ButtonAttributes viewQuestion; // NOSONAR - this is a view button for displaying question contents
    private boolean isECPInMST; // used to flag whether the ECP is used in MST module
    
    private String testMeasure;
    private String testMeasureType; 

    /**
     * Sets the controller class name and derives itemType from whatever attributes the base
     * already holds; with none of PRETEST, SAMPLE or WARMUP present, itemType stays 0
     * (operational).
     */
    public ItemData() {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Item");
        setItemType();
    }
    
    @Override
    public ResultDataBase getResultData() {        
        return itemResultData;
    }

    @Override
    public void setResultData(final ResultDataBase resultData) {
        // A null argument also fails the instanceof test, so it throws rather than clearing the
        // record; the compId is logged first so the failing item can be identified.
        if (resultData instanceof ItemResultData) {
            this.itemResultData = (ItemResultData) resultData;
        } else {
            Log.info("{} - result isn't the type of ItemResultData", getCompId());
            throw new CandidateProcessException("ItemData.setResultData(): result isn't the type of ItemResultData");
        }
    }
    
    public List<ItemResponseData> getItemRespData() {
        return itemRespList;
    }

    public void setItemRespData(final List<ItemResponseData> itemRespList) {
        this.itemRespList = itemRespList;
    }

    public void addItemRespData(final ItemResponseData itemResp) {
        this.itemRespList.add(itemResp);
    }
    
    public void clearItemRespData() {
        itemRespList.clear();
    }

    public ItemGroupData getItemGroupData() {
        return itemGroupData;
    }

    public void setItemGroupData(final ItemGroupData itemGroupData) {
        this.itemGroupData = itemGroupData;
    }

    public String getSetCompId() {
        return setCompId;
    }

    public void setSetCompId(final String setCompId) {
        this.setCompId = setCompId;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(final int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(final int itemCount) {
        this.itemCount = itemCount;
    }

    public String getItemCountDisplayForm() {
        return itemCountDisplayForm;
    }

    public void setItemCountDisplayForm(final String itemCountDisplayForm) {
        this.itemCountDisplayForm = itemCountDisplayForm;
    }

    public String getTestCompId() {
        return testCompId;
    }

    public void setTestCompId(final String testCompId) {
        this.testCompId = testCompId;
    }

    public String getSessionCompId() {
        return sessionCompId;
    }

    public void setSessionCompId(final String sessionCompId) {
        this.sessionCompId = sessionCompId;
    }

    public String getTestSetCompId() {
        return testSetCompId;
    }

    public void setTestSetCompId(final String testSetCompId) {
        this.testSetCompId = testSetCompId;
    }

    public String getSectionCompId() {
        return sectionCompId;
    }

    public void setSectionCompId(final String sectionCompId) {
        this.sectionCompId = sectionCompId;
    }

    public String getItbCompId() {
        return itbCompId;
    }

    public void setItbCompId(final String itbCompId) {
        this.itbCompId = itbCompId;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(final String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public int getItemTableNumber() {
        return itemTableNumber;
    }

    public void setItemTableNumber(final int itemTableNumber) {
        this.itemTableNumber = itemTableNumber;
    }

    public int getTotalItemInITB() {
        return totalItemInITB;
    }

    public void setTotalItemInITB(final int totalItemInITB) {
        this.totalItemInITB = totalItemInITB;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(final int setNumber) {
        this.setNumber = setNumber;
    }

    public int getFirstSetNumber() {
        return firstSetNumber;
    }

    public void setFirstSetNumber(final int firstSetNumber) {
        this.firstSetNumber = firstSetNumber;
    }

    public String getSetParaphrase() {
        return setParaphrase;
    }

    public void setSetParaphrase(final String setParaphrase) {
        this.setParaphrase = setParaphrase;
    }

    /**
     * Determines only if the item is operational.
     */
    public boolean isOperational() {
        return this.itemType == ITEM_TYPE_OPERATIONAL;
    }

    public boolean isPretest() {
        return this.itemType == ITEM_TYPE_PRETEST;
    }

    public boolean isSample() {
        return this.itemType == ITEM_TYPE_SAMPLE;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(final int itemType) {
        // An explicit type is ignored whenever a PRETEST, SAMPLE or WARMUP attribute is present,
        // so the attribute-derived type wins: calling setItemType(0) on an item carrying SAMPLE
        // leaves itemType unchanged.
        if ((!isContainAttribute("PRETEST")) && (!isContainAttribute("SAMPLE")) && (!isContainAttribute("WARMUP"))) {
            this.itemType = itemType;
        }
    }

    public void setItemType() {
        // PRETEST is tested first, so an item with both PRETEST and SAMPLE becomes pretest (1);
        // WARMUP maps to the same code as SAMPLE (2). With none of the three, itemType is left as
        // it was.
        if (this.isContainAttribute("PRETEST")) {
            this.itemType = ITEM_TYPE_PRETEST;
        } else if (this.isContainAttribute("SAMPLE") || this.isContainAttribute("WARMUP")) {
            this.itemType = ITEM_TYPE_SAMPLE;
        }
    }

    public double getScore() {
        return score;
    }

    public void setScore(final double score) {
        this.score = score;
    }

    public String getRespDirId() {
        return respDirId;
    }

    public void setRespDirId(final String respDirId) {
        this.respDirId = respDirId;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setCompleted(final boolean completed) {
        this.completed = completed;
    }

    public int getSetTotalNumber() {
        return setTotalNumber;
    }

    public void setSetTotalNumber(final int setTotalNumber) {
        this.setTotalNumber = setTotalNumber;
    }

    public int getNumChoice() {
        return numChoice;
    }

    public void setNumChoice(final int numChoice) {
        this.numChoice = numChoice;
    }

    /**
     * Only an item inside a set can be last: with setTotalNumber 4, setNumber 3 returns true, so
     * setNumber counts from zero here. Without a set id the result is false whatever the numbers
     * are.
     */
    public boolean isLastItemInSet() {
        if (setCompId != null) {
            return (setNumber == (setTotalNumber - 1));
        }
        return false;
    }

    public boolean isCalculatorOn() {
        return isCalculatorOn;
    }

    public void setCalculatorOn(final boolean calculatorOn) {
        isCalculatorOn = calculatorOn;
    }

    public ItemInfoCacheData getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(final ItemInfoCacheData itemInfo) {
        this.itemInfo = itemInfo;
    }

    public ButtonAttributes getViewQuestion() {
        return viewQuestion;
    }

    public void setViewQuestion(final ButtonAttributes viewQuestion) {
        this.viewQuestion = viewQuestion;
    }


    public boolean isECPInMST() {
        return isECPInMST;
    }

    public void setECPInMST(final boolean flag) {
        this.isECPInMST = flag;
    }

    public ButtonAttributes getViewText() {
        return viewText;
    }

    public void setViewText(final ButtonAttributes viewText) {
        this.viewText = viewText;
    }

    public ItemResponse getItemResponse() {
        return itemResponse;
    }

    public void setItemResponse(final ItemResponse itemResponse) {
        this.itemResponse = itemResponse;
    }
    

	public String getTestMeasure() {
		return testMeasure;
	}

	public void setTestMeasure(String testMeasure) {
		this.testMeasure = testMeasure;
	}

	public String getTestMeasureType() {
		return testMeasureType;
	}

	public void setTestMeasureType(String testMeasureType) {
		this.testMeasureType = testMeasureType;
	}

	/**
	 * Builds the result record on the first successful call only; later calls do nothing, even
	 * with other arguments. itemInfo must be set beforehand, since its score info and item type
	 * are read without a null check.
	 */
	public void initialResult(final String candidateId,
            final ItemScoreIF itemScoring, final int essayEntryMode) {
        if (!isResultInitialized) {
            ItemScoreDataIF itemScore;
            // get item scoring information
            try {
                // The accession name is derived from this item's compId. A scoring failure is
                // rethrown as CandidateProcessException before the flag is set, so a later call
                // tries again.
                itemScore = itemScoring.getNotSeenItemScore(
                        ServerUtility.getAccessionName(super.getCompId()),
                        itemInfo.getItemScoreInfo());
            } catch (final ItemScoreException e) {
                Log.error("ItemScoring.getNotSeenItemScore() error");
                throw new CandidateProcessException(
                        "ItemScoring.getNotSeenItemScore()", e);
            }
            isResultInitialized = true;
            // Sequence values are made one-based: itemCount 4 is stored as 5, and itemTableNumber
            // 0 (zero-based) becomes table sequence 1.
            itemResultData = new ItemResultData(candidateId,
                    sessionCompId, testCompId, sectionCompId,
                    super.getCompId(), itemCount + 1);
            // The item table id is taken from this item's parent component id.
            itemResultData.setItemTableCompId(super.getParentCompId());
            itemResultData.setItemType(itemType);
            itemResultData.setItemTableSeqNum(itemTableNumber + 1);
            // setting score type code
            if (itemInfo.getItemScoreInfo() != null) {
                itemResultData.setScoreTypeCode(String.valueOf(itemInfo
                        .getItemScoreInfo().getScoringMethod()));
            }
            // setting response type code
            itemResultData.setRespTypeCode(String.valueOf(itemInfo
                    .getItemType()));
            // A new record starts with no responses, the score and edit code from the not-seen
            // scoring, and the item unmarked ("N").
            itemResultData.setRespCount(0);
            itemResultData.setScoreValue(itemScore.getScore());
            itemResultData.setEditCode(String.valueOf(itemScore
                    .getEditCode()));
            // setting item set comp ID
            itemResultData.setItemSetCompId(setCompId);
            itemResultData.setItemMarked("N");
            // set response type and essayEntryModeCode
            itemResultData.setRespType(itemInfo.getItemType());
            // Only response type 6 also records the essay entry mode passed in; for other types
            // that argument is ignored.
            if (itemInfo.getItemType() == 6) {
                itemResultData.setEssayEntryModeCode(String
                        .valueOf(essayEntryMode));
            }
        }
    }
    
    /**
    * Clears the item responses and resets the revised and response
    * counts of the item result before the xml for the item result
    * gets generated.
    */
    @Override
    public void resetItemResultForXMLGen() {
        this.itemRespList.clear();
        // The result may still be null if initialResult has not run; in that case only the
        // response list is cleared.
        if (itemResultData!=null) {
            itemResultData.resetItemRevisedCount();
            itemResultData.setRespCount(0);
        }
    }



}
