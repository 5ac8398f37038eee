/*
 * Delivers a single test item: it captures the candidate's response, turns it into result data and
 * stored response rows, scores it, and logs item events. Component setup seeds an omitted score
 * when no response exists yet, and keeps any existing response as the original. processEvent then
 * routes instructions by type, and response instructions flow through processSetItemResponse,
 * recordItemResponse and saveResponse. Full scoring runs in logEventHeader, either on the
 * score-once instruction or at completion; after the score-once instruction, the isItemScored flag
 * makes later calls return early. Completion and recovery both compare the current response with
 * the original to count a revision, then clear the two response fields.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.CleanComponent;
import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreSKMImpl;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.instruction.SetItemScore;
import org.synorel.iset.common.AudioItemResponse;
import org.synorel.iset.common.CompositeItemResponse;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringEditCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Delivery component implementation for Item Component
 * 
 *
 */
public class ItemDelivery extends LeafCompDeliveryBase implements
	InitialResultIF {

    /**
     * Log class
     */
    private static final Logger logger = LoggerFactory
	    .getLogger(ItemDelivery.class);

    private static final long serialVersionUID = 8310440727211885528L;

    /**
     * Response already stored on the item when the component is initialized with a non-zero
     * response count, and null otherwise. It is the baseline that countRevisedResponse compares
     * against, and it is cleared on completion and recovery.
     */
    private ItemResponse origResponseData;
    /**
     * Latest response decoded from a set-item-response instruction. It is cleared after the
     * revision check in compCompleted and processRecovery, so a later check without a new response
     * counts nothing.
     */
    private ItemResponse currResponseData;

    /*
     * Item Delivery Event Capture
     */
    private boolean isStartEventPosted;

    /**
     * Item-end log event held back from the event log until test completion or a test state
     * change, which stamp it, queue it and clear it. A newer buffered event replaces an older one
     * that was not yet queued.
     */
    private LogData itemEndLogData;

    /**
     * Set once the score-once instruction has run scoring, so logEventHeader returns at once when
     * compCompleted calls it later. It is reset on each initialization.
     */
    private boolean isItemScored;

    @Override
    public void compInitialization(
	    CompIF parentComp,
	    CandidateManagerProcessIF candidateProcess,
	    CompDataBase compData) {

	super.compInitialization(parentComp, candidateProcess, compData);

	// Each entry into the item starts a fresh visit: no start event posted yet, no score computed,
	// and no buffered end event.
	this.isStartEventPosted = false;
	this.isItemScored = false;
	this.itemEndLogData = null;

	ItemData itemData = (ItemData) super.getCompData();
	ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
	// Every initialization resets the termination code to "8". The test-state change handling
	// checks for this value and reports the backup termination code instead.
	itemResultData.setTerminationCode("8");

	// When no response is recorded yet, the item is given the omitted score up front; when one
	// exists, it is kept as the original response instead.
	if (itemResultData.getRespCount() == 0) {

	    ItemScoreDataIF scoredItem;
	    try {

		// Items flagged ECP-in-MST ask for the omitted score with null in place of scoring info;
		// all other items pass the item's scoring data.
		if (itemData.isECPInMST()) {
		    scoredItem = super
			    .getCandidateManager()
			    .getItemScoring()
			    .getOmittedItemScore(
				    ServerUtility.getAccessionName(itemData.getCompId()),
				    null);

		} else {
		    scoredItem = super
			    .getCandidateManager()
			    .getItemScoring()
			    .getOmittedItemScore(
				    ServerUtility.getAccessionName(itemData.getCompId()),
				    itemData.getItemInfo().getItemScoreInfo());
		}
	    } catch (ItemScoreException e) {
		// A scoring lookup failure is logged with the candidate id and aborts processing as a
		// CandidateProcessException naming the failing call.
		logger.error("{}: item scoring error",
			super.getCandidateManager().getProcessData()
				.getCandidateId());
		throw new CandidateProcessException(getCompName()
			+ ".getOmittedItemScore()", e);
	    }

	    itemResultData.setScoreValue(scoredItem.getScore());
	    itemResultData.setEditCode(String
		    .valueOf(scoredItem.getEditCode()));
	    // The edit code is mirrored to the current item in the test state, so the two stay in
	    // step.
	    super.getProcessData().getTestState().getCurrentItem()
		    .setScore(itemResultData.getEditCode());

	} else {
	    this.origResponseData = itemData.getItemResponse();
	}

	logger.debug("  Help ID = {}", itemData.getItemInfo().getHelpId());
    }

    /**
     * Builds the initial result through ItemData, handing it the candidate id, the scoring service
     * and the current section's essay entry mode. It then fills the defaults that the XML result
     * output and sequencing need.
     */
    @Override
    public void initializeResultData() {
	ItemData itemData = (ItemData) super.getCompData();

	itemData.initialResult(super.getCandidateManager()
		.getIbtStartParameter().getCandidateId(),
		super.getCandidateManager().getItemScoring(), super
			.getProcessData().getCurrSectionData().getEssEntryMode());

	ItemResultData itemResultData = (ItemResultData) itemData
		.getResultData();

	// When results are written to XML, an unset marked flag defaults to "N"; an existing value is
	// kept.
	if (super.getCandidateManager().isWriteResultToXML()
		&& itemResultData.getItemMarked() == null) {
	    itemResultData.setItemMarked("N");
	}

	// The delivery sequence is assigned only while it is still 0. For example, if the section's
	// item count is 3 at the first initialization, the sequence stays 3 on later visits.
	if (itemResultData.getItemDeliverySeq() == 0) {

	    itemResultData.setItemDeliverySeq(this.getProcessData()
		    .getItemCountInSection());
	}
    }

    /**
     * Dispatches on the instruction's numeric type after preProcessEvent. Several cases finish by
     * passing the bundle to the base class or to the parent component, and types not listed go
     * straight to the base class.
     */
    @Override
    public void processEvent(DataBundleIF dataBundle) {

	super.preProcessEvent(dataBundle);

	ServerInstruction instruction = dataBundle.getProcessInstruction();
	ItemData itemData = (ItemData) super.getCompData();
	ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
	LogData logData;
	switch (instruction.getType()) {

	// test completed
	case 2008:

	    TestCompleted testCompleted = (TestCompleted) instruction;

	    // A buffered item-end event is stamped with the test-completed time and queued before the
	    // base class handles completion. It is then cleared so it is not queued again.
	    if (this.itemEndLogData != null) {
		this.itemEndLogData.setTimeStamp(testCompleted.getTimestamp());
		super.getCandidateManager().getEventLog()
			.addEventLogQueue(this.itemEndLogData);
		this.itemEndLogData = null;
	    }

	    super.processEvent(dataBundle);
	    break;

	// set item response
	case 3007:
	    // capture item response
	    this.processSetItemResponse(instruction);
	    break;

	// toggle item marked
	case 3009:

	    // Each toggle writes a log entry and sets the result's marked flag to "Y" or "N" from the
	    // instruction's state, so the last toggle wins.
	    ToggleItemMarked itemMarked = (ToggleItemMarked) instruction;

	    logData = new LogData();
	    logData.setCandidateId(super.getCandidateManager()
		    .getIbtStartParameter().getCandidateId());
	    logData.setTimeStamp(instruction.getTimestamp());
	    logData.setCompId(itemData.getCompId());
	    logData.setParentCompId(itemData.getParentCompId());
	    logData.setEventAction("Mark");
	    logData.setEventType("97");
	    logData.setEventStatus("99");

	    if (itemMarked.isMarked()) {

		logData.setCompDesc("Item is marked");
		itemResultData.setItemMarked("Y");

	    } else {

		logData.setCompDesc("Item is unmarked");
		itemResultData.setItemMarked("N");
	    }

	    super.getCandidateManager().getEventLog()
		    .addEventLogQueue(logData);
	    break;

	// time expired; timer type 4 is handled by this item
	case 5001:

	    TimeExpiredServer timeExpired = (TimeExpiredServer) instruction;
	    // Only timer type 4 is kept on the item, and when it expires the remaining time is set to
	    // 0. Any other timer type is forwarded to the parent component.
	    if (timeExpired.getTimerData().getType() == 4) {

		itemResultData.setRemainingTime(0);

	    } else {
		CompDeliveryIF comp = (CompDeliveryIF) super.getParentComp();
		comp.processEvent(dataBundle);
	    }
	    break;

	// save remaining time; timer type 4 is handled by this item
	case 5002:
	    SaveRemainingTime remainingTime = (SaveRemainingTime) instruction;

	    ClientTimerData timerData = remainingTime.getTimerData();
	    // Type 4 timer values are saved on the item after a cast to int; other timer types go to
	    // the parent component.
	    if (timerData.getType() == 4) {

		itemResultData.setRemainingTime((int) timerData
			.getRemainingTime());

	    } else {
		CompDeliveryIF comp = (CompDeliveryIF) super.getParentComp();
		comp.processEvent(dataBundle);
	    }
	    break;

	/*
	 * Go to another test state
	 */
	case 5003:
	    TestStateGoto stateGoto = (TestStateGoto) instruction;

	    // A pending item-end event is always queued on a state change. Only the review
	    // go-to-question action replaces its timestamp with the action time; for other actions it
	    // keeps the timestamp it was buffered with.
	    if (this.itemEndLogData != null) {
		if (stateGoto.getAction().equals(
			ToolbarButton.REVIEW_GOTO_QUESTION.getText())) {
		    this.itemEndLogData.setTimeStamp(stateGoto
			    .getActionTimestamp());
		}

		super.getCandidateManager().getEventLog()
			.addEventLogQueue(this.itemEndLogData);
		this.itemEndLogData = null;
	    }

	    // Index 0 only records a supplied termination code on this item and stops here. Any other
	    // index first fills in a missing termination code from the item, then lets the base class
	    // carry out the change. If the item's code is still the initial "8", the backup
	    // termination code is used; otherwise the item's own code is used.
	    if (stateGoto.getIndex() == 0) {
		if (stateGoto.getTermCode() != null)
		    itemResultData.setTerminationCode(stateGoto.getTermCode());
	    } else {
		if (stateGoto.getTermCode() == null) {
		    if (itemResultData.getTerminationCode().equals("8")) {
			stateGoto.setTermCode(itemResultData
				.getBackupTerminationCode());
		    } else {
			stateGoto.setTermCode(itemResultData
				.getTerminationCode());
		    }
		}
		super.processEvent(dataBundle);
	    }

	    break;

	// log event from the server
	case 5004:
	    // Server log events are handled only when results go to XML. Only events of type "24" are
	    // changed: they get the parent id and a description built from the item's count, class and
	    // type.
	    if (super.getCandidateManager().isWriteResultToXML()) {
		LogEventServer logEventServer = (LogEventServer) instruction;
		logData = logEventServer.getData();

		if (logData.getEventType() != null
			&& logData.getEventType().equals("24")) {
		    logData.setParentCompId(itemData.getParentCompId());
		    logData.setCompDesc("Item Component; "
			    + itemData.getItemCountDisplayForm() + "; Class = "
			    + itemData.getItemInfo().getItemClass() + "; Type = "
			    + itemData.getItemInfo().getItemType());

		    // The first status "1" event of a visit is queued at once as the start event. Any
		    // other type "24" event, including a repeated status "1", is buffered as the item-end
		    // event and waits for a state change or completion.
		    if (logData.getEventStatus().equals("1")
			    && !this.isStartEventPosted) {
			super.getCandidateManager().getEventLog()
				.addEventLogQueue(logData);
			this.isStartEventPosted = true;
		    } else {
			this.itemEndLogData = logData;
		    }
		}
	    }
	    break;

	// score the item once
	case 5013:
	    // Scoring runs before the flag is set, because setting the flag first would make
	    // logEventHeader return without scoring. Afterwards, compCompleted's call returns early.
	    this.logEventHeader();
	    this.isItemScored = true;
	    break;

	/*
	 * Item score set from outside
	 */
	case 7006:
	    SetItemScore itemScore = (SetItemScore) instruction;

	    // An externally set score replaces the stored one and drives the edit code. For example,
	    // 0.5 gives "1", while 0.0 or a negative score gives "0".
	    itemResultData.setScoreValue(itemScore.getScoreValue());
	    if (itemScore.getScoreValue() > 0.0) {
		itemResultData.setEditCode("1");
	    } else {
		itemResultData.setEditCode("0");
	    }
	    break;

	default:
	    super.processEvent(dataBundle);
	    break;
	}
    }

    /**
     * 
     * @param serverInstruction
     */
    protected void processSetItemResponse(ServerInstruction serverInstruction) {

	// get response bytes
	SetItemResponse spm = (SetItemResponse) serverInstruction;
	// Decodes the instruction's response bytes into an ItemResponse, keeps it as the current
	// response for the revision count, and records it. For items with the "SR" attribute, the
	// first session's score report cancel code is then set from the first rebuilt response row,
	// which is why this step follows recordItemResponse.
	currResponseData = (ItemResponse) ServerUtility
		.convertByteToObject(spm.getResponse());

	this.recordItemResponse(currResponseData);

	/*
	 * Score Report cancel / calculate for SR item
	 */
	ItemData itemData = (ItemData) super.getCompData();

	SessionResultData sr = (SessionResultData) super.getProcessData()
		.getPackageData().getFirstSessionData().getResultData();
	// The cancel code is 1 when the first row's data equals "1", 0 for any other data, and 2 when
	// the item has no response rows at all.
	if (itemData.isContainAttribute("SR")) {
	    if (itemData.getItemRespData().size() > 0) {
		ItemResponseData irData = (ItemResponseData) itemData
			.getItemRespData().get(0);
		sr.setScoreReportCancelCode("1".compareTo(irData.getRespData()) == 0 ? 1
			: 0);
	    } else
		sr.setScoreReportCancelCode(2);
	}

    }

    /**
     * 
     * @param itemResponse
     */
    private void recordItemResponse(ItemResponse itemResponse) {

	// Stores the response on the item, fills the result fields by response type, then rebuilds the
	// stored response rows. Score lookup failures become a CandidateProcessException. A response
	// of any other type updates only the stored response and the rows.
	ItemData itemData = (ItemData) super.getCompData();
	itemData.setItemResponse(itemResponse);
	ItemResultData itemResultData = (ItemResultData) itemData
		.getResultData();

	if (itemResponse instanceof CompositeItemResponse) {

	    CompositeItemResponse compItemResp = (CompositeItemResponse) itemResponse;
	    Map<String, ItemResponse> itemResponseMap = compItemResp
		    .getPartresponseMap();

	    // A composite counts as scorable only when no part is an essay or audio response; a single
	    // such part switches the whole item to the not-scored score.
	    boolean isAllResponseScorable = true;
	    for (ItemResponse itemRespEach : itemResponseMap.values()) {
		if (itemRespEach instanceof EssayItemResponse
			|| itemRespEach instanceof AudioItemResponse) {

		    logger.debug("One of responses is the type of EssayItemResponse or AudioItemResponse");
		    isAllResponseScorable = false;
		    break;
		}
	    }

	    ItemScoreDataIF itemScore = null;
	    try {

		if (isAllResponseScorable) {
		    itemScore = super
			    .getCandidateManager()
			    .getItemScoring()
			    .getOmittedItemScore(
				    ServerUtility.getAccessionName(itemData
					    .getCompId()),
				    itemData.getItemInfo().getItemScoreInfo());

		} else {
		    itemScore = super
			    .getCandidateManager()
			    .getItemScoring()
			    .getNotScoredItemScore(
				    ServerUtility.getAccessionName(itemData
					    .getCompId()),
				    itemData.getItemInfo().getItemScoreInfo());
		}
	    } catch (ItemScoreException e) {
		logger.error("{}: Error to get omitted item score",
			super.getCandidateManager().getProcessData()
				.getCandidateId());
		throw new CandidateProcessException(getCompName()
			+ ".saveItemResponse()", e);
	    }

	    // With responses, only the edit code and format are taken from the lookup, and the score
	    // value is left as it was. With none, the item is treated as omitted, including its score,
	    // and the format is cleared.
	    if (compItemResp.getResponseCount() > 0) {

		itemResultData.setRespCount(compItemResp.getResponseCount());
		itemResultData.setEditCode(String.valueOf(itemScore
			.getEditCode()));
		itemResultData.setRespFormatCode(String.valueOf(compItemResp
			.getResponseFormat()));

	    } else {
		itemResultData.setRespCount(0);
		itemResultData.setScoreValue(itemScore.getScore());
		itemResultData
			.setEditCode(String.valueOf(itemScore.getEditCode()));
		itemResultData.setRespFormatCode(null);
	    }

	} else if (itemResponse instanceof GenericItemResponse) {

	    GenericItemResponse genItemResp = (GenericItemResponse) itemResponse;

	    ItemScoreDataIF itemScore = null;
	    try {
		// The same ECP-in-MST rule as at initialization applies: those items look up the omitted
		// score without scoring info.
		if (itemData.isECPInMST()) {
		    itemScore = super
			    .getCandidateManager()
			    .getItemScoring()
			    .getOmittedItemScore(
				    ServerUtility.getAccessionName(itemData.getCompId()),
				    null);
		} else {
		    itemScore = super
			    .getCandidateManager()
			    .getItemScoring()
			    .getOmittedItemScore(
				    ServerUtility.getAccessionName(itemData.getCompId()),
				    itemData.getItemInfo().getItemScoreInfo());
		}
	    } catch (ItemScoreException e) {
		logger.error("{}: Error to get omitted item score",
			super.getCandidateManager().getProcessData()
				.getCandidateId());
		throw new CandidateProcessException(getCompName()
			+ ".saveItemResponse()", e);
	    }

	    // As for composites, a generic response with entries keeps its score value and takes the
	    // lookup's edit code until logEventHeader scores it. An empty one takes the full omitted
	    // score.
	    if (genItemResp.getResponseCount() > 0) {

		itemResultData.setRespCount(genItemResp.getResponseCount());
		itemResultData.setEditCode(String.valueOf(itemScore
			.getEditCode()));
		itemResultData.setRespFormatCode(String.valueOf(genItemResp
			.getResponseFormat()));

	    } else {
		itemResultData.setRespCount(0);
		itemResultData.setScoreValue(itemScore.getScore());
		itemResultData
			.setEditCode(String.valueOf(itemScore.getEditCode()));
		itemResultData.setRespFormatCode(null);
	    }

	} else if (itemResponse instanceof EssayItemResponse) {

	    EssayItemResponse esyItemResp = (EssayItemResponse) itemResponse;
	    // An essay always counts as one response and gets the not-scored score and edit code,
	    // whatever its text.
	    itemResultData.setRespCount(1);

	    ItemScoreDataIF notScoredItem;
	    try {
		notScoredItem = super
			.getCandidateManager()
			.getItemScoring()
			.getNotScoredItemScore(
				ServerUtility.getAccessionName(itemData
					.getCompId()),
				itemData.getItemInfo().getItemScoreInfo());
	    } catch (ItemScoreException e) {
		logger.error("{}: Error to get not scored item score",
			super.getCandidateManager().getProcessData()
				.getCandidateId());
		throw new CandidateProcessException(getCompName()
			+ ".saveItemResponse()", e);
	    }

	    itemResultData.setScoreValue(notScoredItem.getScore());
	    itemResultData.setEditCode(String.valueOf(notScoredItem
		    .getEditCode()));
	    itemResultData.setRespFormatCode(String.valueOf(esyItemResp
		    .getResponseFormat()));

	} else if (itemResponse instanceof AudioItemResponse) {

	    AudioItemResponse audItemResp = (AudioItemResponse) itemResponse;
	    // Audio likewise counts as one response with the not-scored score, and its size and URL
	    // come from the response's length and id.
	    itemResultData.setRespCount(1);

	    ItemScoreDataIF notScoredItem;
	    try {
		notScoredItem = super
			.getCandidateManager()
			.getItemScoring()
			.getNotScoredItemScore(
				ServerUtility.getAccessionName(itemData
					.getCompId()),
				itemData.getItemInfo().getItemScoreInfo());
	    } catch (ItemScoreException e) {
		logger.error("{}: Error to get not scored item score",
			super.getCandidateManager().getProcessData()
				.getCandidateId());
		throw new CandidateProcessException(getCompName()
			+ ".getNotScoredItemScore()", e);
	    }

	    itemResultData.setScoreValue(notScoredItem.getScore());
	    itemResultData.setEditCode(String.valueOf(notScoredItem
		    .getEditCode()));
	    itemResultData.setAudioFileSize(audItemResp.getLengthOfResponse());
	    itemResultData.setAudioFileURL((String) audItemResp.getId());
	    itemResultData.setRespFormatCode(String.valueOf(audItemResp
		    .getResponseFormat()));

	}

	// saveResponse only appends rows, so the old rows are cleared first; otherwise rows from an
	// earlier answer would stay alongside the new ones. The top-level call passes no part id and
	// part sequence 0.
	itemData.clearItemRespData();
	this.saveResponse(null, 0, itemResponse);

    }

    /**
     * 
     * @param partId
     * @param partSeq
     * @param itemResponse
     */
    protected void saveResponse(String partId, int partSeq,
	    ItemResponse itemResponse) {

	// Converts a response into ItemResponseData rows on the item, tagging each row with the given
	// part id and sequence. Response types other than the four handled add no rows.
	ItemData itemData = (ItemData) super.getCompData();

	if (itemResponse instanceof CompositeItemResponse) {

	    CompositeItemResponse compItemResp = (CompositeItemResponse) itemResponse;
	    // Each part of a composite is saved recursively with its own part id and a part sequence
	    // counting from 1 in the map's iteration order. For example, parts A and B, iterated in
	    // that order, get sequences 1 and 2.
	    int respPartSeq = 1;
	    Map<String, ItemResponse> itemResponseMap = compItemResp
		    .getPartresponseMap();

	    for (String partIdOfItemResp : itemResponseMap.keySet()) {

		ItemResponse itemRespEach = itemResponseMap.get(partIdOfItemResp);
		logger.debug(
			"CompositeItemResponse Part = {}, Response = {}",
			partIdOfItemResp, itemRespEach);

		this.saveResponse(partIdOfItemResp, respPartSeq++, itemRespEach);
	    }

	} else if (itemResponse instanceof GenericItemResponse) {

	    GenericItemResponse genItemResp = (GenericItemResponse) itemResponse;

	    // One row is added per response entry, numbered from 1. A generic response with three
	    // entries yields rows 1, 2 and 3, all carrying the same part id and sequence.
	    for (int i = 0; i < genItemResp.getResponseCount(); i++) {
		ItemResponseData itemRespData = new ItemResponseData(super
			.getProcessData().getCandidateId(),
			itemData.getSessionCompId(), itemData.getTestCompId(),
			itemData.getSectionCompId(), itemData.getCompId(), i + 1);

		String respData = genItemResp.getResponse(i);

		itemRespData.setPartId(partId);
		itemRespData.setPartSeq(partSeq);
		itemRespData.setDataLen(respData.length());
		itemRespData.setRespData(respData);
		itemRespData.setRespType(itemResponse.getResponseType());
		itemRespData.setRespClass(itemResponse.getResponseClass());
		itemData.addItemRespData(itemRespData);
	    }

	    // An empty part of a composite still gets one row without data, so every part is
	    // represented. An empty top-level generic response, which has a null part id, adds no
	    // rows.
	    if (partId != null && genItemResp.getResponseCount() == 0) {
		ItemResponseData itemRespData = new ItemResponseData(super
			.getProcessData().getCandidateId(),
			itemData.getSessionCompId(), itemData.getTestCompId(),
			itemData.getSectionCompId(), itemData.getCompId(), 1);

		itemRespData.setPartId(partId);
		itemRespData.setPartSeq(partSeq);
		itemRespData.setRespType(itemResponse.getResponseType());
		itemRespData.setRespClass(itemResponse.getResponseClass());
		itemData.addItemRespData(itemRespData);
	    }

	} else if (itemResponse instanceof EssayItemResponse) {

	    // An essay is stored as a single row holding its complete text, plus the current section's
	    // essay entry mode.
	    ItemResponseData itemRespData = new ItemResponseData(super
		    .getProcessData().getCandidateId(),
		    itemData.getSessionCompId(), itemData.getTestCompId(),
		    itemData.getSectionCompId(), itemData.getCompId(), 1);

	    String completeText = ((EssayItemResponse) itemResponse)
		    .getCompleteText();

	    itemRespData.setPartId(partId);
	    itemRespData.setPartSeq(partSeq);
	    itemRespData.setDataLen(completeText.length());
	    itemRespData.setRespData(completeText);
	    itemRespData.setRespType(itemResponse.getResponseType());
	    itemRespData.setRespClass(itemResponse.getResponseClass());
	    itemRespData.setEssayEntryMode(String.valueOf(super
		    .getProcessData().getCurrSectionData().getEssEntryMode()));
	    itemData.addItemRespData(itemRespData);

	} else if (itemResponse instanceof AudioItemResponse) {

	    AudioItemResponse audItemResp = (AudioItemResponse) itemResponse;
	    // An audio response is stored as a single row whose data is the response id, which is also
	    // used as the audio URL, along with the audio size.
	    ItemResponseData itemRespData = new ItemResponseData(super
		    .getProcessData().getCandidateId(),
		    itemData.getSessionCompId(), itemData.getTestCompId(),
		    itemData.getSectionCompId(), itemData.getCompId(), 1);

	    String id = (String) audItemResp.getId();

	    itemRespData.setPartId(partId);
	    itemRespData.setPartSeq(partSeq);
	    itemRespData.setDataLen(id.length());
	    itemRespData.setRespData(id);
	    itemRespData.setRespType(audItemResp.getResponseType());
	    itemRespData.setRespClass(audItemResp.getResponseClass());
	    itemRespData.setAudioFileSize(audItemResp.getLengthOfResponse());
	    itemRespData.setAudioFileURL((String) audItemResp.getId());
	    itemData.addItemRespData(itemRespData);
	}
    }

    /**
     * Scores the current item response, unless it was already scored.
     */
    private void logEventHeader() {

	// Stops right away after the score-once instruction has scored this item. Null responses, and
	// types other than composite or generic, are not scored here and keep the values
	// recordItemResponse set.
	if (this.isItemScored) {
	    return;
	}

	ItemData itemData = (ItemData) super.getCompData();
	ItemScoreDataIF itemScore = null;

	ItemResponse itemResponse = itemData.getItemResponse();
	if (itemResponse != null
		&& (itemResponse instanceof CompositeItemResponse)) {

	    CompositeItemResponse compositeItemResp = (CompositeItemResponse) itemResponse;

	    Map<String, ItemResponse> itemResponseMap = compositeItemResp
		    .getPartresponseMap();

	    // Composite scoring needs every part to be generic; a single part of another type leaves
	    // the result as recordItemResponse set it.
	    for (ItemResponse itemRespEach : itemResponseMap.values()) {
		if (!(itemRespEach instanceof GenericItemResponse)) {

		    logger.debug("One of responses is not a type of GenericItemResponse, therefore item scoring is not performed.");
		    return;
		}
	    }

	    // Only parts with at least one response go into the map sent to the scorer, as part id
	    // mapped to its list of responses; empty parts are left out.
	    Map<String, List<String>> responseMap = new HashMap<String, List<String>>();

	    for (String partIdOfItemResp : itemResponseMap.keySet()) {

		GenericItemResponse itemRespEach = (GenericItemResponse) itemResponseMap
			.get(partIdOfItemResp);

		if (itemRespEach.getResponseCount() > 0) {
		    responseMap.put(partIdOfItemResp, itemRespEach
			    .getAllResponses());
		}
	    }

	    try {

		itemScore = super
			.getCandidateManager()
			.getItemScoring()
			.scoreItem(
				ServerUtility.getAccessionName(itemData
					.getCompId()), responseMap);

		// An INVALID_ITEM edit code is always logged. Outside production it is thrown, so the
		// catch below treats it as a scoring failure.
		if (itemScore.getEditCode() == FieldScoringEditCode.INVALID_ITEM
			.getEditCode().value()) {

		    logger.error(
			    "scoreItem(): Invalid item, edit code = {}",
			    FieldScoringEditCode.INVALID_ITEM.getEditCode()
				    .value());

		    if (!ServerProperties.isProduction()) {

			throw new ItemScoreException(
				"Invalid item, edit code = "
					+ FieldScoringEditCode.INVALID_ITEM
						.getEditCode().value());
		    }
		}

	    } catch (ItemScoreException e) {
		logger.error(
			"scoreItem(): unable to score the item - {}: {}",
			itemData.getCompId(), e.getMessage());

		// In production with the SKM-based scoring implementation, the score carried by the
		// exception is used and delivery continues. In any other setup, the session is shut down
		// with a ShutdownException.
		if (super.getCandidateManager().getServerPropertyData()
			.isProduction()
			&& super.getCandidateManager().getItemScoring() instanceof ItemScoreSKMImpl) {
		    itemScore = e.getItemScore();
		} else {

		    logger.error(
			    "{}: Item scoring exception",
			    super.getProcessData()
				    .getCandidateId(), e);

		    throw new ShutdownException(super.getProcessData()
			    .getCandidateId()
			    + "There is scoring exception. Test session is not recoverable.");
		}
	    }

	    ItemResultData itemResultData = (ItemResultData) itemData
		    .getResultData();
	    // The composite's score and edit code are overwritten with the scorer's result.
	    itemResultData.setScoreValue(itemScore.getScore());
	    itemResultData.setEditCode(String.valueOf(itemScore.getEditCode()));

	    logger.debug("  Score: {}", itemResultData.getScoreValue());
	    logger.debug("  Score Edit Code: {}", itemResultData.getEditCode());

	} else if (itemResponse != null
		&& (itemResponse instanceof GenericItemResponse)) {

	    ItemResultData itemResultData = (ItemResultData) itemData
		    .getResultData();

	    GenericItemResponse itemResp = (GenericItemResponse) itemResponse;

	    if (itemResp.getResponseCount() > 0) {

		logger.debug("Item score - {} {}", itemData.getCompId(),
			itemData.getItemCountDisplayForm());
		logger.debug("  Class: {}", itemData.getItemInfo()
			.getItemClass());
		logger.debug("  Type: {}", itemData.getItemInfo().getItemType());

		/*
		 * scoring info
		 */
		ScoringData scoringData = itemData.getItemInfo()
			.getItemScoreInfo();
		// Without scoring info the response still counts, with score 0.0 and edit code "1".
		if (scoringData == null) {
		    /*
		     * not item scoreable
		     */
		    logger.debug("  Item isn't score-able");

		    itemResultData.setRespCount(itemResp.getResponseCount());
		    itemResultData.setScoreValue(0.0);
		    itemResultData.setEditCode("1");

		} else {

		    logger.debug("  Score Method: {}",
			    scoringData.getScoringMethod());
		    logger.debug("  Key: {}", scoringData.toString());
		    logger.debug("  Keyset Count: {}",
			    scoringData.getKeysetCount());
		    logger.debug("  Omit Weight: {}",
			    scoringData.getOmitWeight());
		    logger.debug("  Right Weight: {}",
			    scoringData.getRightWeight());
		    logger.debug("  Wrong Weight: {}",
			    scoringData.getWrongWeight());
		    logger.debug("  Score Threshold: {}",
			    scoringData.getScoreThreshold());
		    logger.debug("  Table Const: {}",
			    scoringData.getTableConst());
		    logger.debug("  Response: {}",
			    itemResponse.getDescription());

		    try {

			// The response is wrapped as a ScoringResponse and scored with the item's scoring
			// data, using the same invalid-item and failure handling as the composite branch.
			ScoringResponse resp = toScoringResponse(itemResponse);
			itemScore = super
				.getCandidateManager()
				.getItemScoring()
				.scoreItem(
					ServerUtility.getAccessionName(itemData
						.getCompId()), resp,
					scoringData);
			if (itemScore.getEditCode() == FieldScoringEditCode.INVALID_ITEM
				.getEditCode().value()) {
			    logger.error(
				    "scoreItem(): Invalid item, edit code = {}",
				    FieldScoringEditCode.INVALID_ITEM
					    .getEditCode().value());

			    if (!ServerProperties.isProduction()) {
				throw new ItemScoreException(
					"Invalid item, edit code = "
						+ FieldScoringEditCode.INVALID_ITEM
							.getEditCode().value());
			    }
			}
		    } catch (ItemScoreException e) {
			logger.error(
				"scoreItem(): unable to score the item - {}: {}",
				itemData.getCompId(), e.getMessage());

			if (super.getCandidateManager().getServerPropertyData()
				.isProduction()
				&& super.getCandidateManager()
					.getItemScoring() instanceof ItemScoreSKMImpl) {
			    itemScore = e.getItemScore();
			} else {

			    logger.error(
				    "{}: Item scoring exception",
				    super.getProcessData()
					    .getCandidateId(), e);

			    throw new ShutdownException(
				    super.getProcessData().getCandidateId()
					    + "There is scoring exception. Test session is not recoverable.");
			}
		    }

		    /*
		     * score result
		     */
		    itemResultData.setRespCount(itemResp.getResponseCount());
		    itemResultData.setScoreValue(itemScore.getScore());
		    itemResultData.setEditCode(String.valueOf(itemScore
			    .getEditCode()));

		    logger.debug("  Score: {}", itemResultData.getScoreValue());
		    logger.debug("  Score Edit Code: {}",
			    itemResultData.getEditCode());
		}

	    } else {

		// With no entries, the item is scored as omitted, following the ECP-in-MST rule for
		// scoring info. Here a lookup failure outside the production SKM setup throws a
		// CandidateProcessException rather than a ShutdownException.
		itemResultData.setRespCount(0);

		try {
		    if (itemData.isECPInMST()) {
			itemScore = super
				.getCandidateManager()
				.getItemScoring()
				.getOmittedItemScore(
					ServerUtility.getAccessionName(itemData
						.getCompId()), null);
		    } else {

			itemScore = super
				.getCandidateManager()
				.getItemScoring()
				.getOmittedItemScore(
					ServerUtility.getAccessionName(itemData
						.getCompId()),
					itemData.getItemInfo()
						.getItemScoreInfo());
		    }
		} catch (ItemScoreException e) {
		    logger.error("ItemScoring.getOmittedItemScore() error");

		    if (super.getCandidateManager().getServerPropertyData()
			    .isProduction()
			    && super.getCandidateManager().getItemScoring() instanceof ItemScoreSKMImpl) {
			itemScore = e.getItemScore();
		    } else {
			logger.error(
				"{}: Item scoring exception",
				super.getCandidateManager().getProcessData()
					.getCandidateId());
			throw new CandidateProcessException(getCompName()
				+ ".scoreItem()", e);
		    }
		}

		itemResultData.setScoreValue(itemScore.getScore());
		itemResultData
			.setEditCode(String.valueOf(itemScore.getEditCode()));
	    }
	}
    }

    /**
     * 
     * @param itemResponse
     * @return
     */
    private ScoringResponse toScoringResponse(final ItemResponse itemResponse) {

	// Adapts a response to ScoringResponse by delegating the count and the entries to
	// GenericItemResponse. Any other type is rejected with a CandidateProcessException only when a
	// method is called, not when the adapter is built.
	ScoringResponse response = new ScoringResponse() {
	    @Override
	    public int getResponseCount() {
		if (itemResponse instanceof GenericItemResponse) {
		    return ((GenericItemResponse) itemResponse)
			    .getResponseCount();
		} else {
		    throw new CandidateProcessException(
			    "ScoringResponse.getResponseCount(): unsupported response type: "
				    + itemResponse);
		}
	    }

	    @Override
	    public String getResponse(int responseIndex) {
		if (itemResponse instanceof GenericItemResponse) {
		    return ((GenericItemResponse) itemResponse)
			    .getResponse(responseIndex);
		} else {
		    throw new CandidateProcessException(
			    "ScoringResponse.getResponse(): unsupported response type: "
				    + itemResponse);
		}
	    }

	};

	return response;
    }

    @Override
    public void compCompleted(DataBundleIF dataBundle) {

	// The revision check has to run before the response fields are cleared further down.
	this.countRevisedResponse();

	ItemData itemData = (ItemData) super.getCompData();
	ItemResultData itemResultData = (ItemResultData) itemData
		.getResultData();

	ServerInstruction processInstruction = dataBundle
		.getProcessInstruction();

	// Scoring runs only for a non-null instruction that is not CleanComponent, and only when no
	// test score exists yet or results go to XML. A prior score-once instruction still makes
	// logEventHeader return early.
	if (processInstruction != null
		&& !(processInstruction instanceof CleanComponent)
		&& (super.getProcessData().getTestScore() == null || super
			.getCandidateManager().isWriteResultToXML())) {

	    this.logEventHeader();
	}

	// The result's edit code, whether scored here or not, is copied to this item's entry in the
	// test state extension.
	super.getProcessData().getTestStateExtension()
		.findItem(itemData.getCompId())
		.setScore(itemResultData.getEditCode());

	/*
	 * ---------------------------------------------------------
	 * special operations for SKM
	 * ---------------------------------------------------------
	 */
	if (this.isProcessSKM(processInstruction)) {
	    // For SKM processing, the score, the edit code parsed to an Integer, and the choice count
	    // are posted as an SKM event for this item.
	    SKMData data = new SKMData(13, itemData.getCompId());
	    data.setItemScore(itemResultData.getScoreValue());
	    data.setItemEditCode(new Integer(itemResultData.getEditCode()));
	    data.setItemChoice(itemData.getItemInfo().getItemChoiceCount());
	    super.getCandidateManager().getSKMScore().postSKM90Event(data);
	}

	// Clearing both responses before base completion keeps a later revision check from counting
	// this visit's answer again.
	this.origResponseData = null;
	this.currResponseData = null;

	super.compCompleted(dataBundle);
    }

    @Override
    public void processRecovery() {

	// Recovery also counts a revision and resets the response fields and event capture, but it
	// does not reset isItemScored.
	this.countRevisedResponse();

	this.origResponseData = null;
	this.currResponseData = null;

	/*
	 * Item Delivery Event Capture
	 */
	this.isStartEventPosted = false;
	this.itemEndLogData = null;

	super.processRecovery();
    }

    /**
     * Counts a revision when the current generic response differs from the
     * original one.
     */
    private void countRevisedResponse() {

	// Composite, essay and audio answers never change the revised count. A revision is also
	// counted when there was no original response, so answering a fresh item counts one revision.
	ItemData itemData = (ItemData) super.getCompData();
	ItemResultData itemResultData = (ItemResultData) itemData
		.getResultData();

	if (this.currResponseData != null
		&& this.currResponseData instanceof GenericItemResponse) {

	    if (this.origResponseData == null
		    || !this.origResponseData.equals(this.currResponseData)) {

		itemResultData.incItemRevisedCount();
	    }
	}
    }
}
