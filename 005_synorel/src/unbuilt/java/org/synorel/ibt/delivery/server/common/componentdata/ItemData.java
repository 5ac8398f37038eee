/*
 * Holds the per-candidate state of one test item as a leaf component: the ids of its session,
 * test, section and set, its position numbers, its operational, pretest or sample type, its
 * responses, its display buttons and its cached item info. Most members are plain accessors, and
 * the PRETEST and SAMPLE attribute flags decide the type. initialResult builds the item's
 * ItemResultData once: it gets a score for an unseen item from the scoring service, then copies
 * this object's ids and one-based positions into the result. setResultData can replace that
 * result, but it accepts only an ItemResultData.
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

/**
 * ItemData is the class that control the properties of the item. This is a
 * Leaf component.
 * 
 */
public class ItemData extends LeafCompDataBase implements ResultIF {
	private static final Logger log = LoggerFactory.getLogger(ItemData.class);
	// item types
	public static final int ITEM_TYPE_OPERATIONAL = 0;
	/**
	 * These codes are stored in itemType, tested by isOperational, isPretest and isSample, and
	 * copied into the result data by initialResult; zero, the int default, makes an unflagged item
	 * operational.
	 */
	public static final int ITEM_TYPE_PRETEST = 1;
	public static final int ITEM_TYPE_SAMPLE = 2;

	private static final long serialVersionUID = 1676410170332887195L;

	/**
	 * Null until initialResult builds it or setResultData installs one.
	 */
	private ItemResultData itemResultData;

	private ItemResponse itemResponse;

	// List of ItemResponse
	private List<ItemResponseData> itemRespList;

	// comp id relative attributes
	private String sessionCompId;

	/**
	 * Along with the session and section ids, this is copied into the ItemResultData when
	 * initialResult builds it.
	 */
	private String testCompId;

	private String sectionCompId;

	// time limit for this item set
	private int timeLimit;

	// currently Item record the set comp id instead of the ItemSet object
	private String setCompId;

	// total number of set items (non-pretest) in an item set
	private int setTotalNumber;
	// item number in an item set, starting at zero;
	// when needed, addition 1 to a set number.
	private int setNumber;

	// First set number
	private int firstSetNumber;

	// set paraphrase
	private String setParaphrase;

	// item group association
	private ItemGroupData itemGroupData;

	// item count for a particular test
	private String itemCountDisplayForm;
	// item count for display purpose
	private int itemCount;

	// The index number of this item in Item table
	private int itemTableNumber;

	// total number of ItemData in the whole ITB
	private int totalItemInITB;

	private String itemDesc;

	// item type
	private int itemType;

	private double score;

	// user fill in response directory id
	private String respDirId;

	// to show whether the item has been completed
	private boolean completed;

	// number of choices in an objective item
	private int numChoice;

	// item attributes
	private boolean isCalculatorOn;

	// whether the result data has been initialized
	private boolean isResultInitialized;

	/**
	 * Must be set before initialResult runs, which reads its score info and item type without
	 * checking this field for null.
	 */
	private ItemInfoCacheData itemInfo;

	// FOR BUTTONS associated with stimulus component
	// viewText button
	private ButtonAttributes viewText;

	// viewQuestion button
	private ButtonAttributes viewQuestion;

	private boolean isECPInMST;

	public ItemData() {

		// -1 marks these numbers as not yet assigned, distinct from the zero-based first position;
		// isLastItemInSet compares setNumber against setTotalNumber - 1.
		this.numChoice = -1;
		this.itemRespList = new ArrayList<ItemResponseData>();
		this.setNumber = -1;
		this.firstSetNumber = -1;
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Item");
		// When neither flag is found, itemType keeps its default 0, ITEM_TYPE_OPERATIONAL;
		// setItemType repeats the same check each time it is called.
		if (this.isContainAttribute("PRETEST")) {
			this.itemType = ITEM_TYPE_PRETEST;
		} else if (this.isContainAttribute("SAMPLE")) {
			this.itemType = ITEM_TYPE_SAMPLE;
		}
	}

	@Override
	public ResultDataBase getResultData() {
		return this.itemResultData;
	}

	@Override
	public void setResultData(ResultDataBase itemResult) {
		// A null argument also fails this instanceof test, so this method can never store null or
		// another result type; the mismatch is logged and raised as CandidateProcessException.
		if (!(itemResult instanceof ItemResultData)) {
			log.info("{} - result isn't the type of ItemResultData", this.getCompId());
			throw new CandidateProcessException("ItemData.setResultData(): " + "result isn't the type of ItemResultData");
		}
		this.itemResultData = (ItemResultData) itemResult;
	}

	public List<ItemResponseData> getItemRespData() {
		// Returns the live list, so a caller that changes it changes this item's responses;
		// addItemRespData and clearItemRespData act on whatever list setItemRespData last
		// installed.
		return this.itemRespList;
	}

	public void setItemRespData(List<ItemResponseData> itemRespList) {
		this.itemRespList = itemRespList;
	}

	public void addItemRespData(ItemResponseData itemResp) {
		this.itemRespList.add(itemResp);
	}

	public void clearItemRespData() {
		this.itemRespList.clear();
	}

	public ItemGroupData getItemGroupData() {
		return this.itemGroupData;
	}

	public void setItemGroupData(ItemGroupData groupData) {
		this.itemGroupData = groupData;
	}

	public String getSetCompId() {
		return this.setCompId;
	}

	public void setSetCompId(String setCompId) {
		this.setCompId = setCompId;
	}

	public int getTimeLimit() {
		return this.timeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public int getItemCount() {
		return this.itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public String getItemCountDisplayForm() {
		return this.itemCountDisplayForm;
	}

	public void setItemCountDisplayForm(String itemCountDisplayForm) {
		this.itemCountDisplayForm = itemCountDisplayForm;
	}

	public String getTestCompId() {
		return this.testCompId;
	}

	public void setTestCompId(String testCompId) {
		this.testCompId = testCompId;
	}

	public String getSessionCompId() {
		return this.sessionCompId;
	}

	public void setSessionCompId(String sessionCompId) {
		this.sessionCompId = sessionCompId;
	}

	public String getSectionCompId() {
		return this.sectionCompId;
	}

	public void setSectionCompId(String sectionCompId) {
		this.sectionCompId = sectionCompId;
	}

	public String getItemDesc() {
		return this.itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public int getItemTableNumber() {
		return this.itemTableNumber;
	}

	public void setItemTableNumber(int itemTableNumber) {
		this.itemTableNumber = itemTableNumber;
	}

	public int getTotalItemInITB() {
		return this.totalItemInITB;
	}

	public void setTotalItemInITB(int totalItemInITB) {
		this.totalItemInITB = totalItemInITB;
	}

	public int getSetNumber() {
		return this.setNumber;
	}

	public void setSetNumber(int setNumber) {
		this.setNumber = setNumber;
	}

	public int getFirstSetNumber() {
		return this.firstSetNumber;
	}

	public void setFirstSetNumber(int firstSetNumber) {
		this.firstSetNumber = firstSetNumber;
	}

	public String getSetParaphrase() {
		return this.setParaphrase;
	}

	public void setSetParaphrase(String setParaphrase) {
		this.setParaphrase = setParaphrase;
	}

	public boolean isOperational() {
		return (this.itemType == ITEM_TYPE_OPERATIONAL);
	}

	public boolean isPretest() {
		return (this.itemType == ITEM_TYPE_PRETEST);
	}

	public boolean isSample() {
		return (this.itemType == ITEM_TYPE_SAMPLE);
	}

	public int getItemType() {
		return this.itemType;
	}

	/**
	 * An item flagged PRETEST or SAMPLE takes that type; the given value is ignored for such
	 * items.
	 */
	public void setItemType(int itemType) {
		// PRETEST is checked first, so an item carrying both flags becomes a pretest.
		if (this.isContainAttribute("PRETEST")) {
			this.itemType = ITEM_TYPE_PRETEST;
		} else if (this.isContainAttribute("SAMPLE")) {
			this.itemType = ITEM_TYPE_SAMPLE;
		} else {
			this.itemType = itemType;
		}
	}

	public double getScore() {
		return this.score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getRespDirId() {
		return this.respDirId;
	}

	public void setRespDirId(String respDirId) {
		this.respDirId = respDirId;
	}

	public boolean isCompleted() {
		return this.completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public int getSetTotalNumber() {
		return this.setTotalNumber;
	}

	public void setSetTotalNumber(int setTotalNumber) {
		this.setTotalNumber = setTotalNumber;
	}

	public int getNumChoice() {
		return this.numChoice;
	}

	public void setNumChoice(int numChoice) {
		this.numChoice = numChoice;
	}

	// set number starts at zero
	public boolean isLastItemInSet() {
		// An item outside any set is never last. Example: with setTotalNumber 5, the zero-based
		// setNumber 4 is the last item.
		if (this.setCompId != null) {
			return (this.setNumber == this.setTotalNumber - 1);
		} else {
			return false;
		}
	}

	public boolean isCalculatorOn() {
		return this.isCalculatorOn;
	}

	public void setCalculatorOn(boolean isCalculatorOn) {
		this.isCalculatorOn = isCalculatorOn;
	}

	public ItemInfoCacheData getItemInfo() {
		return this.itemInfo;
	}

	public void setItemInfo(ItemInfoCacheData itemInfo) {
		this.itemInfo = itemInfo;
	}

	public ButtonAttributes getViewQuestion() {
		return viewQuestion;
	}

	public void setViewQuestion(ButtonAttributes viewQuestion) {
		this.viewQuestion = viewQuestion;
	}

	public boolean isECPInMST() {
		return isECPInMST;
	}

	public void setECPInMST(boolean isECPInMST) {
		this.isECPInMST = isECPInMST;
	}

	public ButtonAttributes getViewText() {
		return viewText;
	}

	public void setViewText(ButtonAttributes viewText) {
		this.viewText = viewText;
	}

	public ItemResponse getItemResponse() {
		return this.itemResponse;
	}

	public void setItemResponse(ItemResponse itemResponse) {
		this.itemResponse = itemResponse;
	}

	
	public void initialResult(String sessionId, ItemScoreIF itemScoring, int essayEntryMode) {
		// The flag, not the result field, guards the build, so a result installed earlier through
		// setResultData is still overwritten on the first call, and every later call does nothing.
		if (!this.isResultInitialized) {
			ItemScoreDataIF itemScoreData = null;
			try {
				String accessionName = ServerUtility.getAccessionName(this.getCompId());
				// Asks the scoring service for the score of an item the candidate has not seen,
				// keyed by the accession name taken from this component id; a scoring failure is
				// logged and wrapped in CandidateProcessException.
				itemScoreData = itemScoring.getNotSeenItemScore(accessionName, itemInfo.getItemScoreInfo());
			} catch (ItemScoreException itemExcep) {
				log.error("ItemScoring.getNotSeenItemScore() error");
				throw new CandidateProcessException("ItemScoring.getNotSeenItemScore()", itemExcep);
			}
			// The flag is set only after scoring succeeds, so a call that throws leaves the item
			// uninitialized and a later call tries again.
			this.isResultInitialized = true;
			// Positions are stored one-based: itemCount 0 becomes item number 1, and below,
			// itemTableNumber 0 becomes table sequence 1.
			this.itemResultData = new ItemResultData(sessionId, this.sessionCompId, this.testCompId,
					this.sectionCompId, super.getCompId(), this.itemCount + 1);
			itemResultData.setItemTableCompId(super.getParentCompId());
			// Two different types are recorded: this object's operational, pretest or sample code
			// here, and the cached item info's type in respTypeCode and respType.
			itemResultData.setItemType(this.itemType);
			itemResultData.setItemTableSeqNum(this.itemTableNumber + 1);
			// The scoring method code is written only when the cached item info has score info;
			// otherwise this method does not set it.
			if (itemInfo.getItemScoreInfo() != null) {
				itemResultData.setScoreTypeCode(String.valueOf(itemInfo.getItemScoreInfo().getScoringMethod()));
			}
			itemResultData.setRespTypeCode(String.valueOf(itemInfo.getItemType()));
			// A new result starts with zero responses and the item unmarked, stored as the code
			// "N".
			itemResultData.setRespCount(0);
			itemResultData.setScoreValue(itemScoreData.getScore());
			itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
			itemResultData.setItemSetCompId(this.setCompId);
			itemResultData.setItemMarked("N");
			itemResultData.setRespType(itemInfo.getItemType());
			// Add ET response entry mode
			if (itemInfo.getItemType() == 6) {
				// The caller's essay entry mode is recorded only when the cached item type is 6.
				itemResultData.setEssayEntryModeCode(String.valueOf(essayEntryMode));
			}
		}
	}

	

	

	

}
