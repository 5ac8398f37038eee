/*
 * Handles server-side delivery for a single test item. It records the candidate's responses, keeps
 * the item's result data (response count, score, edit code, response format, mark flag, remaining
 * time, termination code) and scores the item. compInitialization prepares the result,
 * processEvent dispatches each incoming instruction by its numeric type, and compCompleted scores
 * any unscored responses, copies the edit code into the test state and resets per-item state
 * before the base class finishes. Responses reach processSetItemResponse, which stores each one in
 * currResponseMap by component id; a response for the item's own id is also written into the
 * result and into ItemResponseData rows by saveItemResponse and saveResponse. Item start and end
 * log events are held back so a start is queued once and the end is queued when an instruction
 * that leaves the item arrives.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.KeystrokeLogging;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStationLogEvent;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.CleanComponent;
import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF;
import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreSKMImpl;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.utility.GPOScoreUtility;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.TOEFLScoreUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.utilities.common.instruction.SetItemScore;
import org.synorel.iset.common.AudioItemResponse;
import org.synorel.iset.common.CompositeItemResponse;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.GenericStringCRItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringEditCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Please see super-class for functional details.<br>
 * <br>
 * The following instructions are processed.<br>
 * <br>
 * <li>Set item response</li>
 * {@link #processSetItemResponse(ServerInstruction)}<br>
 * <li>Toggle item marked</li>
 * Post log event queue.<br>
 * <li>Time expired</li>
 * Set {@link ItemResultData#setRemainingTime(int)}<br>
 * <li>Save remaining time</li>
 * Set itemResultData.setRemainingTime(timerInst.getTimerData().getRemainingTime());<br>
 * <li>Log event</li>
 * <li>Set item score</li>
 */

public class ItemDelivery extends LeafCompDeliveryBase implements InitialResultIF
{
    private static final long serialVersionUID = -2351881090522984282L;

    private static final Logger Log = LoggerFactory.getLogger(ItemDelivery.class);
    
    /**
     * Response the item already had when the component was initialised. incItemRevisedCount
     * compares it with the current response to decide whether the candidate revised the answer. It
     * is cleared on completion and on recovery.
     */
    private ItemResponse origResponse;
    
    /**
     * Latest response per response component id, keyed by what getResponseComponentId returns. A
     * later response for the same id replaces the earlier one. The no-argument scoreItem scores
     * every entry, and compCompleted empties the map.
     */
    private Map<String, ItemResponse> currResponseMap = new HashMap<String, ItemResponse>();
    
    /**
     * Set once a type "24" log with status "1" has been queued for this visit. Later logs of that
     * type, including a repeated start, are then held as end logs instead of being queued.
     */
    private boolean isStartEventPosted;
    
    /**
     * Most recent held end-of-item log; only the last one survives, because each new one
     * overwrites it. Instruction types 2008, 2031 and 5003 queue it and set it back to null.
     */
    private LogData itemEndLogData;
    
    /**
     * Set after a 5013 instruction has run scoreItem. The no-argument scoreItem returns at once
     * while this is true, so the later call from compCompleted does not score again.
     */
    private boolean isItemScored;
    
    /**
     * This method initializes all instance variables.<br>
     * If the user doesn't answer the current item, then record the item information, but not response body.
     * 
     * @param parent
     * @param candidateManager
     * @param initItemData
     */
    public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
            CompDataBase initItemData)
    {
        // The base initialisation must run first, because it sets up the component data that
        // getCompData returns on the next lines.
        super.compInitialization(parent, candidateManager, initItemData);
        // Per-visit flags are reset so a component that is initialised again starts with no posted
        // start event, no pending end log and no scored mark.
        isStartEventPosted = false;
        isItemScored = false;
        itemEndLogData = null;
        
        ItemData itemData = (ItemData) super.getCompData();
        ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
        // Default termination code. Case 5003 treats a result that still holds "8" as having no
        // code of its own and passes the backup termination code on instead.
        itemResultData.setTerminationCode("8");
        
        // With no responses recorded, the item gets the omitted-item score and edit code right
        // away, so an item the candidate never answers still has a complete result. Otherwise the
        // stored response becomes the baseline for revision counting.
        if (itemResultData.getRespCount() == 0) {
        	ItemScoreDataIF itemScoreData;
        	 try {
        	        ItemScoreIF itemScore = getCandidateManager().getItemScoring(
        	        	itemData.getTestSetCompId());
        	        // When isECPInMST is true, the omitted score is requested with null in place
        	        // of the item's scoring data. The same split appears in saveItemResponse and
        	        // scoreItem.
        	        if(itemData.isECPInMST()){
        	        	itemScoreData = itemScore.getOmittedItemScore(
        	        			ServerUtility.getAccessionName(itemData.getCompId()), null);
        	        }else{
        	        	itemScoreData = itemScore.getOmittedItemScore(
        	        			ServerUtility.getAccessionName(itemData.getCompId()),
                     itemData.getItemInfo().getItemScoreInfo());
        	        }
        } catch (ItemScoreException e) {
        	Log.error("{}: item scoring error", 
        			getCandidateManager().getProcessData().getCandidateId());
            // A scoring failure here aborts the candidate process; the ItemScoreException is kept
            // as the cause and the method name is part of the message.
            throw new CandidateProcessException(getCompName() + ".getOmittedItemScore()", e);
        }
        itemResultData.setScoreValue(itemScoreData.getScore());
        itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));        	
        // Copies the edit code into the current item of the test state, in the same way
        // compCompleted later does through the test state extension.
        getProcessData().getTestState().getCurrentItem().setScore(itemResultData.getEditCode());
        } else {
            // The stored response becomes both the revision baseline and the current response for
            // the item's own id. It is therefore scored at completion even if no new response
            // arrives during this visit. A null response is not put in the map.
            this.origResponse = itemData.getItemResponse();
            if (origResponse != null) {
                currResponseMap.put(itemData.getCompId(), origResponse);
            }
        }
        
        Log.debug("  Help ID = {}", itemData.getItemInfo().getHelpId());
    }
    
    /**
    *If the user doesn't answer the current item, then record the item information.<br>
    */
    public void initializeResultData()
    {
        ItemData itemData = (ItemData) super.getCompData();
        ItemScoreIF itemScore = getCandidateManager()
                .getItemScoring(itemData.getTestSetCompId());
        // ItemData.initialResult builds the starting result from the candidate id, the scorer for
        // the item's test set and the current section's essay entry mode.
        itemData.initialResult(getCandidateManager().getIbtStartParameter().getCandidateId(),
                itemScore, super.getProcessData().getCurrSectionData().getEssEntryMode());
        
        ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
        // When results are written to XML, an unset mark flag defaults to "N", so the output never
        // has an empty marked field.
        if(getCandidateManager().isWriteResultToXML() && itemResultData.getItemMarked()==null){
            itemResultData.setItemMarked("N");
        }

        // A delivery sequence of 0 means none has been assigned yet, and the current item count in
        // the section is used. A non-zero value that is already set is kept.
        if (itemResultData.getItemDeliverySeq() == 0) {
            itemResultData.setItemDeliverySeq(getProcessData().getItemCountInSection());
        }
    }

    /**
     * This method process set item response, log events, and score the item when a
     * score item instruction is received.
     * 
     * @param dataBundle
     */
    public void processEvent(DataBundleIF dataBundle)
    {
        // Base pre-processing runs for every instruction before the switch, including the types
        // that later fall through to the base processEvent.
        super.preProcessEvent(dataBundle);
        ServerInstruction inst = dataBundle.getProcessInstruction();
        ItemData itemData = (ItemData) super.getCompData();
        ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
        
        // Dispatches on the instruction's numeric type; most cases cast the instruction to the
        // class that type carries. Types not listed go to the base class.
        switch (inst.getType())
        {
            case 2008: {
                // The held end log takes the completion instruction's timestamp, so the item's end
                // is recorded at test completion rather than at the time the log arrived. It is
                // queued before the base class handles the completion.
                TestCompleted testCompletedInst = (TestCompleted) inst;
                
                // set correct timestamp then write log event
                if(itemEndLogData != null){
                	itemEndLogData.setTimeStamp(testCompletedInst.getTimestamp());
                	getCandidateManager().getEventLog().addEventLogQueue(itemEndLogData);
                	itemEndLogData = null;
                }
                super.processEvent(dataBundle);
                
                break;
            }
            case 2031: {
            	
            	// Any held end log is queued with the timestamp it already has, before the base
            	// class handles the instruction.
            	if(itemEndLogData != null){
            		// write log event
            		getCandidateManager().getEventLog().addEventLogQueue(itemEndLogData);
            		itemEndLogData = null;
            	}
                super.processEvent(dataBundle);
                break;
            }
            case 2034: {
                TestAppointmentData appData = getCandidateManager().getTestAppointmentData();
                KeystrokeLogging keystrokeInst = (KeystrokeLogging) inst;
                // When results are written to XML, keystrokes accumulate on the result data.
                // Otherwise they are handled only for launch mode 1: the instruction is stamped
                // with candidate, registration, section and item sequence data and passed to
                // ServerUtility.writeDeltaToS3. In any other launch mode the keystroke goes
                // nowhere in this method.
                if(getCandidateManager().isWriteResultToXML()){
                    itemResultData.addKeystroke(keystrokeInst.getKeystroke());
                }else if(appData.getLaunchMode() == 1){
                    keystrokeInst.setCandidateId(appData.getCandidateId());
                    keystrokeInst.setRegistrationSystemId(appData.getRegistrationSystemId());
                    ExtraRegData extraRegData = getCandidateManager().getRegistrationProcess().getExtraRegistrationData();
                    // The customer number is set as the ETS id only when the extra registration
                    // data is an ATSExtraRegData; for other kinds the field is left unchanged.
                    if(extraRegData instanceof ATSExtraRegData){
                        keystrokeInst.setEtsId(((ATSExtraRegData)extraRegData).getCustomerNumber());
                    }
                    int sectionNum = getProcessData().getSectionNumber(itemData.getSectionCompId()).getSectionNumCache();
                    keystrokeInst.setSectionNum(sectionNum);
                    keystrokeInst.setItemSeqNum(itemResultData.getSequenceNum());
                    // The last batch sequence from the test state process is sent as text,
                    // together with the appointment's test start date and the keystroke's own
                    // timestamp.
                    String batchSeq = String.valueOf(getCandidateManager().getTestStateProcess().getLastBatchSeq());
                    Timestamp testDate = appData.getTestStartDate();
                    
                    Log.info("Export the keystroke to s3. candidateId = {}, regSysId = {}, batchSeq = {}, testDate = {}, \nkeystrokeInst = {}", 
                        appData.getCandidateId(), appData.getRegistrationSystemId(), batchSeq, testDate, keystrokeInst);   
                    
                    ServerUtility.writeDeltaToS3(
                        appData.getCandidateId(),
                        appData.getRegistrationSystemId(),
                        batchSeq,
                        testDate,
                        keystrokeInst.getTimestamp(),
                        keystrokeInst);
                }
                break;
            }
            case 3007:
                // Response payloads are decoded, checked and stored by processSetItemResponse.
                processSetItemResponse(inst);
                break;
                
            case 3009: {
                ToggleItemMarked toggleInst = (ToggleItemMarked) inst;
                // Each toggle queues its own log event and sets the mark flag to "Y" or "N";
                // toggling twice gives two events and leaves the flag where it started.
                LogData logData = new LogData();
                logData.setCandidateId(getCandidateManager().getIbtStartParameter().getCandidateId());
                logData.setTimeStamp(inst.getTimestamp());
                logData.setCompId(itemData.getCompId());
                logData.setParentCompId(itemData.getParentCompId());
                logData.setEventAction("Mark");
                logData.setEventType("97");
                logData.setEventStatus("99");
                if(toggleInst.isMarked()) {
                    logData.setCompDesc("Item is marked");
                    itemResultData.setItemMarked("Y");
                }
                else {
                    logData.setCompDesc("Item is unmarked");
                    itemResultData.setItemMarked("N");
                }
                
                getCandidateManager().getEventLog().addEventLogQueue(logData);
                break;
            }
            case 5001: {
                TimeExpiredServer expiredTimeInst = (TimeExpiredServer) inst;
                ClientTimerData timer = expiredTimeInst.getTimerData();
    
                // Only the item's own timer is handled here, by setting its remaining time to 0.
                // Any other timer type is passed up to the parent component's processEvent with
                // the same bundle.
                if (timer.getType() == ClientTimerData.ITEM_TIMER) {
                    itemResultData.setRemainingTime(0);
                }
                else {
                    ((CompDeliveryIF) getParentComp()).processEvent(dataBundle);
                }
                break;
            }
            case 5002: {
                SaveRemainingTime timerInst = (SaveRemainingTime) inst;
                ClientTimerData timer = timerInst.getTimerData();
                if (timer.getType() == ClientTimerData.ITEM_TIMER) {
                    // The cast narrows the timer's remaining time to int before it is stored.
                    // Other timer types go to the parent, as for an expired timer.
                    itemResultData.setRemainingTime((int) timer.getRemainingTime());
                }
                else {
                    ((CompDeliveryIF) getParentComp()).processEvent(dataBundle);
                }
                break;
            }
                
            case 5004:{            
            	// Log events are processed only when results are written to XML; otherwise this
            	// type does nothing.
            	if(getCandidateManager().isWriteResultToXML()){
                LogData logData = ((LogEventServer)inst).getData();                
            
            // Only type "24" logs are changed here: they get the parent component id and a
            // description built from the item's display count, class and type. A status "1" log is
            // queued the first time it arrives; any other such log, including a repeated start, is
            // held and replaces an earlier held one. Logs of other types are neither queued nor
            // held.
            if (logData.getEventType() != null && logData.getEventType().equals("24")) {
                logData.setParentCompId(itemData.getParentCompId());
                logData.setCompDesc("Item Component; " 
                        + itemData.getItemCountDisplayForm() 
                        + "; Class = " + itemData.getItemInfo().getItemClass() 
                        + "; Type = " + itemData.getItemInfo().getItemType());
                
                if(logData.getEventStatus().equals("1") && !isStartEventPosted ){
                    getCandidateManager().getEventLog().addEventLogQueue(logData);
                    isStartEventPosted = true;
                }else{
                    // it will save the last item end log data, but can't save other item data
                	itemEndLogData = logData;
                }
            }
            }
            
            break;
            }
            
            case 5013:
                // Scores all collected responses, then marks the item as scored so compCompleted
                // does not score it a second time.
                scoreItem();
                isItemScored = true;
                break;
                
            case 7006:
                // Sets the score directly from the instruction, without going through the scorer.
                SetItemScore scoreInst = (SetItemScore) inst;
                itemResultData.setScoreValue(scoreInst.getScoreValue());
                // A positive score gives edit code "1" and zero or a negative score gives "0"; for
                // example 0.5 gives "1" and 0 gives "0".
                if (scoreInst.getScoreValue().compareTo(new BigDecimal("0")) > 0) {
                    itemResultData.setEditCode("1");
                } else {
                    itemResultData.setEditCode("0");
                }
                break;
            case 5003: {
                TestStateGoto gotoInst = (TestStateGoto) inst;
                
                // set correct timestamp then write log event
                if(itemEndLogData != null){

                	// Only the review go-to-question action retimes the held end log to the action
                	// timestamp; for other go-to actions it is queued with the timestamp it
                	// already has.
                	if(gotoInst.getAction().equals(ToolbarButton.REVIEW_GOTO_QUESTION.getText())){
                		itemEndLogData.setTimeStamp(gotoInst.getActionTimestamp());
                	}
                	getCandidateManager().getEventLog().addEventLogQueue(itemEndLogData);
                    itemEndLogData = null;
                }
                // Index 0 only copies a supplied termination code into this item's result, and the
                // base class is not called. For any other index, a missing code on the instruction
                // is filled from the result before the base class handles it. If the result still
                // holds the default "8", the backup termination code is sent instead; otherwise
                // the result's own code is sent.
                if (gotoInst.getIndex() == 0) {
                    if (gotoInst.getTermCode() != null) {
                        itemResultData.setTerminationCode(gotoInst.getTermCode());
                    }
                } else {
                    if (gotoInst.getTermCode() == null) {
                        if (itemResultData.getTerminationCode().equals("8")) {
                            gotoInst.setTermCode(itemResultData.getBackupTerminationCode());
                        } else {
                            gotoInst.setTermCode(itemResultData.getTerminationCode());
                        }
                    }
                    super.processEvent(dataBundle);
                }
                break;
            }
            default:
                super.processEvent(dataBundle);
        }
    }

    /*
     * This method processes the response data which has unknow definition.
     * 
     * @param inst
     *            SetItemResponse
     */
    protected void processSetItemResponse(ServerInstruction inst)
    {
        SetItemResponse setItemInst = (SetItemResponse) inst;

        // The response arrives as serialized bytes and is turned back into an object; the cast
        // requires that object to be an ItemResponse.
        ItemResponse itemResponse = (ItemResponse) ServerUtility.convertByteToObject(setItemInst
                .getResponse());
        String compId = itemResponse.getComponentID();

        ItemData itemData = (ItemData) getCompData();
        if(getCandidateManager().isWriteResultToXML())  {              
            // With XML result output, a response whose component id is exactly 23 characters long
            // and differs from this item's id is rejected with a mismatch error. Null ids and ids
            // of any other length are not checked here; getResponseComponentId maps them to the
            // item's own id.
            if (compId!=null && compId.length()== 23 && !itemData.getCompId().equals(compId)) { 
                throw new CandidateProcessException("CMP Item / Response are mis-matched:<br>" 
                        + "\n\tItem Component Id = " + itemData.getCompId()
                        + "<br>\n\tResponse Component Id = " + compId
                        + "<br>\n\tResponse = \"" + itemResponse + "\""); 
            }
        }
        
        String responseCompId = getResponseComponentId(itemResponse);
        
        // warn when a long essay response is suddenly replaced by an empty one
        if(itemResponse instanceof EssayItemResponse){
            // The check needs an earlier response stored under the same id. Both texts are trimmed
            // before measuring, so a new text of only whitespace counts as empty. A previous text
            // of exactly 200 trimmed characters does not trigger the warning, while 201 does.
            if(currResponseMap.get(responseCompId)!=null){
                String essayText = ((EssayItemResponse)itemResponse).getCompleteText();
                String prevText = ((EssayItemResponse)currResponseMap.get(responseCompId)).getCompleteText();
                
                if(essayText!=null && essayText.trim().length()==0 && prevText!=null&& prevText.trim().length()>200){
                    TestAppointmentData appData = getCandidateManager().getTestAppointmentData(); 
                    String msg = "Essay response (null) warning. candidateId = " + appData.getCandidateId() 
                        + ", regSysId = " + appData.getRegistrationSystemId() 
                        + ", package = " + appData.getPackageId() 
                        + ", previous response = " + prevText;
                    
                    Log.info(msg);
                    // The warning is always logged. For launch mode 5 or higher it is also posted
                    // as a station log event on the LSMessageQueue, but only when not running as a
                    // serverless container and the ibt.cplaunch.param.resultsdir system property
                    // is set.
                    if(appData.getLaunchMode()>=5){
                        if (!ServerProperties.isServerlessContainer() && System.getProperty("ibt.cplaunch.param.resultsdir")!=null){
                            LSStationLogEvent event = new LSStationLogEvent(msg);
                            LSMessageQueue.getInstance().postMessage(event);
                        }else{
                            Log.warn("Null essay found: CacheProxyConstants.CP_LAUNCH_PARAM_RESULTS_DIR is not set, skipping call to LSMessage Queue.");
                        }
                    }
                }
            }
        }
        
            // Every response is stored, including those for other component ids, so the
            // no-argument scoreItem later scores them too.
            currResponseMap.put(responseCompId,itemResponse);
        
        // Only a response for this item's own id changes the item's stored response, result fields
        // and response rows. Responses for other ids are only kept for scoring.
        if(itemData.getCompId().equals(responseCompId)){
            
            saveItemResponse(itemResponse);
        }
        
        // set score report opt-out or not
        SessionData sessionData = getProcessData().getPackageData().getFirstSessionData();
        // For an item with the "SR" attribute, the first response row sets the score report cancel
        // code: data equal to "1" gives 1, any other data gives 0, and no rows gives 2. This runs
        // after saveItemResponse has rebuilt the rows, so it reads the new answer.
        if(itemData.isContainAttribute("SR")){
            if(itemData.getItemRespData().size()>0){
                ItemResponseData response = itemData.getItemRespData().get(0);
                int code = (0==response.getRespData().compareTo("1"))? 1:0;
                sessionData.setScoreReportCancelCode(code);
            }else {
                // no opt-out response received
                sessionData.setScoreReportCancelCode(2);
            }
        }
    }

    /* set response to a response map and itemResultData */
    private void saveItemResponse(ItemResponse itemResponse)
    {
        ItemData itemData = (ItemData) super.getCompData();
        // The response is stored on the item data first. The branches below then set response
        // count, score, edit code and format on the result according to the response's type.
        itemData.setItemResponse(itemResponse);
        ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
        ItemScoreIF itemScore = getCandidateManager().getItemScoring(
                itemData.getTestSetCompId());

        ItemScoreDataIF itemScoreData;
        
        // A composite takes the omitted score when every part is free of essay and audio
        // responses, and the not-scored value as soon as one part is an essay or audio response.
        // The loop stops at the first such part.
        if (itemResponse instanceof CompositeItemResponse) {
            CompositeItemResponse compResponse = (CompositeItemResponse) itemResponse;
            HashMap<String, ItemResponse> respMap = compResponse.getPartresponseMap();
            
            boolean isGenericResp = true;
            for(ItemResponse resp:respMap.values()){
                if (resp instanceof EssayItemResponse || resp instanceof AudioItemResponse){
                    Log.debug("One of responses is the type of EssayItemResponse or AudioItemResponse");
                    isGenericResp = false;
                    break;             
                }
            }          
            
            try {
                if (isGenericResp) {
                itemScoreData = itemScore.getOmittedItemScore(ServerUtility
                        .getAccessionName(itemData.getCompId()), itemData.getItemInfo()
                        .getItemScoreInfo());
                }else{
                    itemScoreData = itemScore.getNotScoredItemScore(ServerUtility
                        .getAccessionName(itemData.getCompId()), itemData.getItemInfo()
                        .getItemScoreInfo());
                }
            } catch (ItemScoreException e) {
            	Log.error("{}: Error to get omitted item score", 
            			getCandidateManager().getProcessData().getCandidateId());
                throw new CandidateProcessException(getCompName() + ".saveItemResponse()", e);
            }

            // With at least one response, only the count, edit code and format are set, and the
            // score value already on the result is kept until scoreItem runs. With none, the count
            // becomes 0, the score is set and the format is cleared.
            if (compResponse.getResponseCount() > 0) {
                itemResultData.setRespCount(compResponse.getResponseCount());
                itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
                itemResultData.setRespFormatCode(String.valueOf(compResponse
                        .getResponseFormat()));
            } else {
                itemResultData.setRespCount(0);
                itemResultData.setScoreValue(itemScoreData.getScore());
                itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
                itemResultData.setRespFormatCode(null);
            }
        } else if (itemResponse instanceof GenericItemResponse) {
            GenericItemResponse genericResponse = (GenericItemResponse) itemResponse;
            try {
            		// As in compInitialization, isECPInMST selects the omitted score requested
            		// without the item's scoring data.
            		if(itemData.isECPInMST()){
            			itemScoreData = itemScore.getOmittedItemScore(ServerUtility
                    .getAccessionName(itemData.getCompId()), null);
            			}else{
            		itemScoreData = itemScore.getOmittedItemScore(ServerUtility
                        .getAccessionName(itemData.getCompId()), itemData.getItemInfo()
                        .getItemScoreInfo()); 
            			}
            } catch (ItemScoreException e) {
            	Log.error("{}: Error to get omitted item score", 
            			getCandidateManager().getProcessData().getCandidateId());
                throw new CandidateProcessException(getCompName() + ".saveItemResponse()", e);
            }

            // Same rule as for composites: answered responses keep the current score value until
            // scoring, while unanswered ones take the omitted score now.
            if (genericResponse.getResponseCount() > 0) {
                itemResultData.setRespCount(genericResponse.getResponseCount());
                itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
                itemResultData.setRespFormatCode(String.valueOf(genericResponse
                        .getResponseFormat()));
            } else {
                itemResultData.setRespCount(0);
                itemResultData.setScoreValue(itemScoreData.getScore());
                itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
                itemResultData.setRespFormatCode(null);
            }
        } else if (itemResponse instanceof EssayItemResponse) {
            EssayItemResponse essayResp = (EssayItemResponse) itemResponse;
            // Essay, string constructed-response and audio responses always count as one response
            // and take the not-scored value. scoreItem only scores composite and generic
            // responses, so this value stays unless a 7006 instruction sets a score.
            itemResultData.setRespCount(1);
            try {
                itemScoreData = itemScore.getNotScoredItemScore(ServerUtility
                        .getAccessionName(itemData.getCompId()), itemData.getItemInfo()
                        .getItemScoreInfo());
            } catch (ItemScoreException e) {
            	Log.error("{}: Error to get not scored item score", 
            			getCandidateManager().getProcessData().getCandidateId());
                throw new CandidateProcessException(getCompName() + ".saveItemResponse()", e);
            }
            itemResultData.setScoreValue(itemScoreData.getScore());
            itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
            itemResultData.setRespFormatCode(String.valueOf(essayResp.getResponseFormat()));
            
        } else if (itemResponse instanceof GenericStringCRItemResponse) {
            GenericStringCRItemResponse gsResponse = (GenericStringCRItemResponse) itemResponse;
            itemResultData.setRespCount(1);
            try {
                itemScoreData = itemScore.getNotScoredItemScore(ServerUtility
                        .getAccessionName(itemData.getCompId()), itemData.getItemInfo()
                        .getItemScoreInfo());
            } catch (ItemScoreException e) {
            	Log.error("{}: Error to get not scored item score", 
            			getCandidateManager().getProcessData().getCandidateId());
                throw new CandidateProcessException(getCompName() + ".saveItemResponse()", e);
            }
            itemResultData.setScoreValue(itemScoreData.getScore());
            itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
            itemResultData.setRespFormatCode(String.valueOf(gsResponse.getResponseFormat()));
        } else if (itemResponse instanceof AudioItemResponse) {
            AudioItemResponse audioResponse = (AudioItemResponse) itemResponse;
            itemResultData.setRespCount(1);
            try {
                itemScoreData = itemScore.getNotScoredItemScore(ServerUtility
                        .getAccessionName(itemData.getCompId()), itemData.getItemInfo()
                        .getItemScoreInfo());
            } catch (ItemScoreException e) {
            	Log.error("{}: Error to get not scored item score", 
            			getCandidateManager().getProcessData().getCandidateId());
                throw new CandidateProcessException(getCompName() + ".getNotScoredItemScore()", e);
            }
            itemResultData.setScoreValue(itemScoreData.getScore());
            itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
            // The response length is stored as the audio file size, and the response id, cast to
            // String, as the audio file URL.
            itemResultData.setAudioFileSize(audioResponse.getLengthOfResponse());
            itemResultData.setAudioFileURL((String) audioResponse.getId());
            itemResultData.setRespFormatCode(String.valueOf(audioResponse.getResponseFormat()));
        }

        // Existing response rows are dropped before saveResponse rebuilds them from the new
        // response, so rows from an earlier answer do not remain next to the new ones.
        itemData.clearItemRespData();
        // Top-level call with no part id and sequence 0; composite responses recurse from there
        // with their own part ids.
        saveResponse(null, 0, itemResponse);
    }

    /**
     * This method saves the response to the current item component.<br>
     * Note: response's part Id and seq are null or 0, if the item is not a composite item.
     * 
     * @param partId
     *              string value
     * @param seq
     *              int value
     * @param itemResponseData
     *              ItemResponse
     */
    protected void saveResponse(String partId, int seq, ItemResponse itemResponseData)
    {
        ItemData itemData = (ItemData) super.getCompData();
        if (itemResponseData instanceof CompositeItemResponse) {
            HashMap<String, ItemResponse> partResponseMap = ((CompositeItemResponse) itemResponseData)
                    .getPartresponseMap();
            // Each part is saved with its map key as part id and a sequence starting at 1. The
            // order follows HashMap key iteration, which is not defined by insertion, so two parts
            // get sequences 1 and 2 in whatever order the map yields them. Nested composites are
            // handled by the same recursion.
            int count = 1;

            for (String id : partResponseMap.keySet()) {
                ItemResponse response = partResponseMap.get(id);
                Log.debug("CompositeItemResponse Part = {}, Response = {}", id, response);
                saveResponse(id, count++, response);
            }
        } else if (itemResponseData instanceof GenericItemResponse
                || itemResponseData instanceof GenericStringCRItemResponse) {
            int respCount;
            
            if( itemResponseData instanceof GenericItemResponse){
                respCount = ((GenericItemResponse) itemResponseData).getResponseCount();
            }else{
                respCount = ((GenericStringCRItemResponse) itemResponseData).getResponseCount();
            }
            
            // One row per answer, numbered from 1; a generic response with three answers adds rows
            // 1, 2 and 3, each holding one answer's text and its length.
            for (int i = 0; i < respCount; i++) {
                ItemResponseData itemResp = new ItemResponseData(getProcessData().getCandidateId(),
                        itemData.getSessionCompId(), 
                        itemData.getTestCompId(), 
                        itemData.getSectionCompId(), 
                        itemData.getCompId(), 
                        i + 1);
                String data;
                
                if( itemResponseData instanceof GenericItemResponse){
                    data = ((GenericItemResponse) itemResponseData).getResponse(i);
                }else{
                    data = ((GenericStringCRItemResponse) itemResponseData).getResponse(i);
                }
                itemResp.setPartId(partId);
                itemResp.setPartSeq(seq);
                // Each answer string must be non-null here, because its length is read before it
                // is stored.
                itemResp.setDataLen(data.length());
                itemResp.setRespData(data);
                itemResp.setRespType(itemResponseData.getResponseType());
                itemResp.setRespClass(itemResponseData.getResponseClass());
                itemData.addItemRespData(itemResp);
            }

            // An unanswered part of a composite still gets one row, numbered 1, with part id,
            // sequence, type and class but no data, so every part appears in the rows. A top-level
            // response with no answers adds no rows at all.
            if (partId != null && respCount == 0) {
                ItemResponseData itemResp = new ItemResponseData(getProcessData().getCandidateId(),
                        itemData.getSessionCompId(), itemData.getTestCompId(), itemData
                                .getSectionCompId(), itemData.getCompId(), 1);
                itemResp.setPartId(partId);
                itemResp.setPartSeq(seq);
                itemResp.setRespType(itemResponseData.getResponseType());
                itemResp.setRespClass(itemResponseData.getResponseClass());
                itemData.addItemRespData(itemResp);
            }
        } else if (itemResponseData instanceof EssayItemResponse) {
            ItemResponseData itemResp;
            // An essay becomes a single row numbered 1 holding the complete text, its length and
            // the current section's essay entry mode. The text must be non-null because its length
            // is read.
            itemResp = new ItemResponseData(getProcessData().getCandidateId(),
                    itemData.getSessionCompId(), itemData.getTestCompId(), itemData
                            .getSectionCompId(), itemData.getCompId(), 1);
            
            EssayItemResponse essayResponse = (EssayItemResponse) itemResponseData;
            String data = essayResponse.getCompleteText();
            
            itemResp.setPartId(partId);
            itemResp.setPartSeq(seq);
            itemResp.setDataLen(data.length());
            itemResp.setRespData(data);
            itemResp.setRespType(itemResponseData.getResponseType());
            itemResp.setRespClass(itemResponseData.getResponseClass());
            itemResp.setEssayEntryMode(String.valueOf(getProcessData().getCurrSectionData().getEssEntryMode()));
            itemData.addItemRespData(itemResp);
            
        } else if (itemResponseData instanceof AudioItemResponse) {
            ItemResponseData itemResp;
            itemResp = new ItemResponseData(getProcessData().getCandidateId(),
                    itemData.getSessionCompId(), itemData.getTestCompId(), itemData
                            .getSectionCompId(), itemData.getCompId(), 1);
            AudioItemResponse audioResponse = (AudioItemResponse) itemResponseData;
            // The audio row stores the response id as its data and also as the file URL, along
            // with the response length as file size.
            String data = (String) audioResponse.getId();
            itemResp.setPartId(partId);
            itemResp.setPartSeq(seq);
            itemResp.setDataLen(data.length());
            itemResp.setRespData(data);
            itemResp.setRespType(itemResponseData.getResponseType());
            itemResp.setRespClass(itemResponseData.getResponseClass());
            itemResp.setAudioFileSize(audioResponse.getLengthOfResponse());
            itemResp.setAudioFileURL((String) audioResponse.getId());
            itemData.addItemRespData(itemResp);
            
        }
    }

    /**
     * This method scores the item response.
     */
    private void scoreItem() 
    {
        // Both case 5013 and compCompleted call this method; once isItemScored is set, later calls
        // return here without scoring again.
        if (isItemScored) { // is already scored
            return;
        }
        
        // Scores every collected response, including those stored under other component ids. Only
        // a response whose id equals the item's id writes into the item's result.
        for (String responseCompId : currResponseMap.keySet()) {
            ItemResponse itemResponse = currResponseMap.get(responseCompId);

            scoreItem(responseCompId, itemResponse);
        }
    }

    private void scoreItem(String responseCompId, ItemResponse itemResponse) 
    {
        ItemData itemData = (ItemData) super.getCompData();
        // The match is decided before scoring. Responses for other ids are still sent to the
        // scorer, but their scores are not written anywhere here.
        boolean isResponseMatched = itemData.getCompId().equals(responseCompId);
        ItemScoreDataIF itemScoreData = null;
        ItemScoreIF itemScore;

        
        itemScore = getCandidateManager()
                .getItemScoring(itemData.getTestSetCompId());
  
        // A null entry in the map is skipped without scoring.
        if (itemResponse==null){
            return;
        }
        // For CompositeItemResponse only
        if (itemResponse instanceof CompositeItemResponse) {
            
            // get GenericItemResponse from CompositeItemResponse
            CompositeItemResponse compResp = (CompositeItemResponse)itemResponse;
            HashMap<String, ItemResponse> respMap = compResp.getPartresponseMap();
            
            for(ItemResponse resp:respMap.values()){

                // A composite is scored only when every part is a GenericItemResponse. Any other
                // part type stops here, and the result keeps what saveItemResponse set.
                if (!(resp instanceof GenericItemResponse)){
                    Log.debug("One of responses is not a type of GenericItemResponse, therefore item scoring is not performed.");               
                    return;
                }                               
            }  
                        
            Map<String, List<String>> scoreResponse = new HashMap<String, List<String>>();
            
            // Parts with no answers are left out of the map sent to the scorer. For parts A with
            // two answers and B with none, only A is sent, mapped to its two answers.
            for(String partId : respMap.keySet()){
                GenericItemResponse genericResponse = (GenericItemResponse)respMap.get(partId);
                if (genericResponse.getResponseCount() > 0) {
                    scoreResponse.put(partId,genericResponse.getAllResponses());
                }
            }
            try {
                itemScoreData = itemScore.scoreItem(ServerUtility.getAccessionName(responseCompId), scoreResponse);
                // An INVALID_ITEM edit code is logged. Outside production it becomes an
                // ItemScoreException, which the catch below turns into a ShutdownException; in
                // production the returned score data is used unchanged.
                if (itemScoreData.getEditCode() == FieldScoringEditCode.INVALID_ITEM.getEditCode().value())	
                {
                	Log.error("scoreItem(): Invalid item, edit code = {}", FieldScoringEditCode.INVALID_ITEM.getEditCode().value());
                	if (!ServerProperties.isProduction())
                	{
                		throw new ItemScoreException("Invalid item, edit code = " + FieldScoringEditCode.INVALID_ITEM.getEditCode().value());
                	}
                }
            } catch (ItemScoreException e) {
                Log.error("scoreItem(): unable to score the item - {}: {}", responseCompId, e.getMessage());
                // In production with an ItemScoreSKMImpl scorer, the score carried by the
                // exception is used and delivery continues. Any other setup ends the session with
                // a ShutdownException.
                if (getCandidateManager().getServerPropertyData().isProduction() && itemScore instanceof ItemScoreSKMImpl) {
                    itemScoreData = e.getItemScore();
                }
                else {
                	Log.error("{}: Item scoring exception", getProcessData().getCandidateId(), e);
                    throw new ShutdownException(getProcessData().getCandidateId() + 
                    		"There is scoring exception. Test session is not recoverable.");
                }
            }
            
            if (isResponseMatched) {
                ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
                itemResultData.setScoreValue(itemScoreData.getScore());
                itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode())); 
                
                Log.debug("  Score: {}", itemResultData.getScoreValue());
                Log.debug("  Score Edit Code: {}", itemResultData.getEditCode());
            }
        }

        // only for GenericItemResponse
        else if (itemResponse != null && itemResponse instanceof GenericItemResponse) {
            ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
            GenericItemResponse genericResponse = (GenericItemResponse) itemResponse;
            
            // A generic response with answers is scored against the item's scoring data; one
            // without answers takes the omitted score instead.
            if (genericResponse.getResponseCount() > 0) 
            {
                Log.debug("Item score - {} {}", itemData.getCompId(),
                		itemData.getItemCountDisplayForm());
                Log.debug("  Class: {}", itemData.getItemInfo().getItemClass());
                Log.debug("  Type: {}", itemData.getItemInfo().getItemType());
                
                ScoringData scoringData = itemData.getItemInfo().getItemScoreInfo();
                
                // Without scoring data the item is recorded as answered with score 0 and edit code
                // "1", and the scorer is not called. This branch writes the result whether or not
                // the response id matches the item.
                if(scoringData==null){
                    Log.debug("  Item isn't score-able");
                    itemResultData.setRespCount(genericResponse.getResponseCount());
                    itemResultData.setScoreValue(BigDecimal.ZERO);
                    itemResultData.setEditCode("1");
                } else{
                    Log.debug("  Score Method: " + scoringData.getScoringMethod());
                    Log.debug("  Key: " + scoringData.toString());
                    Log.debug("  Keyset Count: " + scoringData.getKeysetCount());
                    Log.debug("  Omit Weight: " + scoringData.getOmitWeight());
                    Log.debug("  Right Weight: " + scoringData.getRightWeight());
                    Log.debug("  Wrong Weight: " + scoringData.getWrongWeight());
                    Log.debug("  Score Threshold: " + scoringData.getScoreThreshold());
                    Log.debug("  Table Const: " + scoringData.getTableConst());
                    Log.debug("  Response: " + itemResponse.getDescription());
                    try {
                        ScoringResponse scoreResponse = createScoringResponse(itemResponse);
                        itemScoreData = itemScore.scoreItem(ServerUtility.getAccessionName(responseCompId),
                                scoreResponse, scoringData);
                        // Same invalid-item handling as in the composite branch: logged always,
                        // thrown only outside production.
                        if (itemScoreData.getEditCode() == FieldScoringEditCode.INVALID_ITEM.getEditCode().value())	
                        {
                        	Log.error("scoreItem(): Invalid item, edit code = {}", FieldScoringEditCode.INVALID_ITEM.getEditCode().value());
                        	if (!ServerProperties.isProduction())
                        	{
                        		throw new ItemScoreException("Invalid item, edit code = " + FieldScoringEditCode.INVALID_ITEM.getEditCode().value());
                        	}
                        }

                    } catch (ItemScoreException e) {
                        Log.error("scoreItem(): unable to score the item - {}: {}", responseCompId, e.getMessage());
                        if (getCandidateManager().getServerPropertyData().isProduction() && itemScore instanceof ItemScoreSKMImpl) {
                            itemScoreData = e.getItemScore();
                        }
                        else {
                        	Log.error("{}: Item scoring exception", getProcessData().getCandidateId(), e);
                            throw new ShutdownException(getProcessData().getCandidateId() + 
                            		"There is scoring exception. Test session is not recoverable.");
                        }
                    }
                    if (isResponseMatched) {
                        // The response count is rewritten together with score and edit code, so
                        // all three follow the response that was scored.
                        itemResultData.setRespCount(genericResponse.getResponseCount());
                        itemResultData.setScoreValue(itemScoreData.getScore());
                        itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
                        Log
                                .debug("  Score: " + itemResultData.getScoreValue());
                        Log.debug("  Score Edit Code: "
                                + itemResultData.getEditCode());
                    }
                }
            } else {
                // Unlike the answered path, a failure here outside the production SKM case raises
                // a CandidateProcessException rather than a ShutdownException.
                try {
                	if(itemData.isECPInMST()){
                		itemScoreData = itemScore.getOmittedItemScore(
                        ServerUtility.getAccessionName(responseCompId), null);
                	}
                	else {
                    itemScoreData = itemScore.getOmittedItemScore(
                            ServerUtility.getAccessionName(responseCompId),
                            itemData.getItemInfo().getItemScoreInfo());
                	}
                } catch (ItemScoreException e) {
                	Log.error("ItemScoring.getOmittedItemScore() error");
                    if (getCandidateManager().getServerPropertyData().isProduction() && itemScore instanceof ItemScoreSKMImpl) {
                        itemScoreData = e.getItemScore();
                    }
                    else {
                        Log.error("{}: Item scoring exception", 
                        		getCandidateManager().getProcessData().getCandidateId());
                        throw new CandidateProcessException(getCompName() + ".scoreItem()", e);
                    }
                }
                
                if (isResponseMatched) {
                    itemResultData.setRespCount(0);
                    itemResultData.setScoreValue(itemScoreData.getScore());
                    itemResultData.setEditCode(String.valueOf(itemScoreData.getEditCode()));
                }
            }
        }
        
        try{
            // Extra essay handling in server cloud mode. Essay responses skip both scoring
            // branches above, so this is the only step that acts on them here. Any exception
            // inside is logged and swallowed, so it cannot stop scoring or completion.
            if(ServerProperties.isServerCloudMode() && itemResponse !=null && itemResponse instanceof EssayItemResponse){
                
                // A paid appointment, as judged by the first utility, creates an object only if
                // none exists for the characters at indexes 6 to 13 of the response id. Otherwise
                // a practice appointment, as judged by the second utility, gets scores created,
                // and any other case is only logged. The substring needs an id of at least 14
                // characters; a shorter one lands in the catch.
                if(GPOScoreUtility.isAPaidGPOAppoinment(getCandidateManager()) && !GPOScoreUtility.isGPOEraterObjectExists(getCandidateManager(), responseCompId.substring(6, 14))){
                    GPOScoreUtility.createERaterObjectInS3(itemResponse, getCandidateManager(), responseCompId, itemData.getItemInfo().getItemName());
                    Log.info(" ********************** Score Edit Code: {}", responseCompId);
                }else if (TOEFLScoreUtility.isATOEFLPracticeAppoinment(getCandidateManager())){
                    TOEFLScoreUtility.createAcresScores(itemResponse, getCandidateManager(), responseCompId, itemData.getItemInfo().getItemName());
                    Log.info(" ********************** Score Edit Code: {}", responseCompId);
                }else{
                    Log.debug(" ********************** Score Edit Code: {}", responseCompId);
                }
            }
         }catch(Exception e){
        	 Log.error("{}, {}: Item scoring for eRater triggering point failed", 
        		 getCandidateManager().getProcessData().getCandidateId(), responseCompId, e);
         }
    }

    /*
     * Gets ScoringResponce instance for score engine, create an anonymous class here.
     */
    private ScoringResponse createScoringResponse(final ItemResponse itemResponseData)
    {
        // Adapts a response to the scorer's ScoringResponse interface without copying it; both
        // methods read the wrapped response on every call. For anything but a GenericItemResponse
        // they throw CandidateProcessException. In this class it is only built from the generic
        // branch of scoreItem.
        return new ScoringResponse() {
            public int getResponseCount()
            {
                if (itemResponseData instanceof GenericItemResponse) {
                    return ((GenericItemResponse) itemResponseData)
                            .getResponseCount();
                } else {
                    throw new CandidateProcessException(
                            "ScoringResponse.getResponseCount(): "
                                    + "unsupported response type: "
                                    + itemResponseData);
                }
            }
            
            public String getResponse(int i)
            {
                if (itemResponseData instanceof GenericItemResponse) {
                    return ((GenericItemResponse) itemResponseData).getResponse(i);
                } else {
                    throw new CandidateProcessException(
                            "ScoringResponse.getResponse(): "
                                    + "unsupported response type: " + itemResponseData);
                }
            }
        };
    }

    /**
     * This method updates item revise count and does item scoring, if the response is type of
     * GenericItemResponse. Its behavior relies on {@link #currResponseMap},
     * {@link #origResponse}, and {@link #isItemScored}.
     */
    public void compCompleted(DataBundleIF dataBundle, Exception exception)
    {
        // Revision counting runs before currResponseMap is cleared further down, because it reads
        // the item's current response from that map.
        incItemRevisedCount();
        ItemData itemData = (ItemData) super.getCompData();
        ItemResultData itemResultData = (ItemResultData) itemData.getResultData();
        
        ServerInstruction inst = dataBundle.getProcessInstruction();
        // A null instruction or a CleanComponent skips scoring. Otherwise scoring runs when the
        // test set has no test score yet or results are written to XML, and still only once
        // because of isItemScored.
        if (inst != null && !(inst instanceof CleanComponent)) {
            
            // score the item response if it's not scored before
            if (getProcessData().getTestScore(itemData.getTestSetCompId()) == null || 
                    getCandidateManager().isWriteResultToXML()) {
                scoreItem();
            }
        }
        
        // The edit code is copied to the item's entry in the test state extension whether or not
        // scoring ran above.
        getProcessData().getTestStateExtension().findItem(
                itemData.getCompId()).setScore(itemResultData.getEditCode());
        
        // send item score and edit code to SKM
        if (isProcessSKM(inst)) {
            SKMData skmData = new SKMData(13, itemData.getCompId());
            skmData.setItemScore(itemResultData.getScoreValue());
            skmData.setItemEditCode(new Integer(itemResultData.getEditCode()));
            skmData.setItemChoice(itemData.getItemInfo().getItemChoiceCount());
            super.getCandidateManager().getSKMScore().postSKM90Event(skmData);
        }
        
        // Per-item response state is cleared before the base class completes the component. The
        // base call receives null instead of the exception passed to this method.
        origResponse = null;
        currResponseMap.clear();
        super.compCompleted(dataBundle, null);
    }
    
    /**
     * This method is called for processing recovery.
     */
    public void processRecovery()
    {
        // Counts a revision from the current response before the baseline is dropped.
        // currResponseMap and isItemScored are kept, while the log state is reset so the start
        // event can be queued again.
        incItemRevisedCount();
        origResponse = null;
        isStartEventPosted = false;
        itemEndLogData = null;
        super.processRecovery();
    }
    
    /**
     * This method increases item revised count.
     */
    private void incItemRevisedCount()
    {
        ItemData itemData = (ItemData) super.getCompData();
        ItemResultData itemResultData = (ItemResultData) itemData.getResultData();

        // Only the response stored under the item's own id is compared; responses kept for other
        // component ids never count as revisions.
        ItemResponse currResponseData = currResponseMap.get(itemData.getCompId());
        // no response recorded for this item
        if(currResponseData == null) 
            return;
        
        // Only generic responses count. The count goes up when there was no original response or
        // the current one does not equal it; for example a first answer on a fresh item adds one
        // each time this runs, while the unchanged original response adds nothing.
        if (currResponseData instanceof GenericItemResponse &&
                (origResponse == null || !origResponse.equals(currResponseData))) {
            itemResultData.incItemRevisedCount();
        }
    }
    
    /**
     * Returns the component id of the response. If the response comp Id is missing or not
     * 23 characters long, the item's Id is used.
     * 
     * @return String value
     */
    private String getResponseComponentId(ItemResponse itemResponse)
    {
        ItemData itemData = (ItemData) super.getCompData();
        String compId = itemResponse.getComponentID();
        // Any id that is not exactly 23 characters, such as null or a shorter part id, is replaced
        // by the item's own id, so such a response updates this item's result.
        if (compId == null || compId.length() != 23) {
            compId = itemData.getCompId();
        }
        return compId;
    }
}
