/*
 * Runs one test section of a candidate's delivery. Initialization resets the section's item count
 * and posts an SKM section-start event. For algorithms other than SectionCAT, it also prepares
 * each item's result and records every ITB id as unposted. processEvent handles section-timer
 * expiry and remaining-time saves itself, passes other timers up to the parent, and on a goto
 * either ends the section or loads the chosen child and forwards to it. postSKMITBEvent tracks the
 * current ITB in currITBId and posts start and terminate events when it changes. compCompleted
 * flushes the current and any unposted ITBs, posts the section end, does the GPO paid-package work
 * and then defers to the superclass.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.NoOpData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionAlgorithmIF;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.utility.GPOScoreUtility;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.cloud.services.gpo.score.service.GPOScoreService;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p><b>Description:</b></p>
 *    Section Delivery component: 
 *        Process the section level delivery event
 *        Keep reference of test section data
 */
public class SectionDelivery extends NodeCompDeliveryBase implements InitialResultIF 
{
    /** The log object for the component which is common to all instances */
    private static final Logger Log = LoggerFactory.getLogger(SectionDelivery.class);
    
    /** Local serial Version UID to ensure serialization compatibility */
    private static final long serialVersionUID = 1192140094108250951L;
    
    /**
     * SE : Keep track of the current active ITB which is different from the
     * grand parent of the item scoring communication and its terminating event
     */
    private String          currITBId;
    /** UnPosted ITB List : list of RC whose events are not posted yet */
    private Hashtable<String, String> unPostedSKMITBList; 

    /**
     * Initialize data structure for the fist time
     * 1. Initialize class variable
     * 2. Call super method
     * 3. Post event to notify SKM that the section is starting
     * 4. Initial item result data structure
     * 5. Initialize ITB list to be posted to SKM before termination
     * 6. Update the test info with the section info
     */
    @Override
    public void compInitialization(CompIF compParent,
            CandidateManagerProcessIF candidateManager,
            CompDataBase initSectionData)
    {
        // The superclass runs first; every later step reads this section's data back through
        // getCompData and getProcessData.
        super.compInitialization(compParent, candidateManager, initSectionData);
        
        // Resetting currITBId to null makes postSKMITBEvent treat the next delivered item as the
        // first ITB of the section and post a start event for it.
        currITBId = null;
        unPostedSKMITBList = new Hashtable<String, String>();
        
        // The section item count restarts at zero each time a section is initialized.
        super.getProcessData().setItemCountInSection(0);
        
        // When SKM processing is on, this reads the totals from the section's result data, so that
        // result data must already be attached at this point.
        postSectionSKMStartEvent();
        
        SectionData sectionData = (SectionData)super.getCompData();
        // For SectionCAT sections, item results are not prepared here and unPostedSKMITBList stays
        // empty, so compCompleted posts no events from that list.
        if( !(sectionData.getAlgorithm() instanceof SectionCAT)) {
            initialItemResult();
            initializeUnpostedITBList();
        }	   	  
	    
        // Reports the label built by getSectionInfo, either "Section n of m" or "BIQ", to the
        // candidate manager.
        candidateManager.updateTestInfo(getSectionInfo());	    	    
    }
    
    /**
     * The label uses the TSP section number. The count comes from the parent only when it is a
     * TestDelivery: number 2 in a 4-section test gives "Section 2 of 4", and with any other parent
     * the count stays 0, giving "Section 2 of 0".
     */
    private String getSectionInfo(){
    	SectionData sectionData = (SectionData)super.getCompData();
    	// only components of type 103 are numbered, everything else is reported as BIQ
    	if(ServerUtility.getCompType(sectionData.getCompId()) != 103){    		
    		return "BIQ";
    	}
    	int sectionNum = super.getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumTSP();
    	int sectionCount = 0;
    	if(super.getParentComp() instanceof TestDelivery){
    		TestDelivery testDelivery=(TestDelivery)super.getParentComp();
    		sectionCount = ((TestData)testDelivery.getCompData()).getNumSection();
    	}
    	return "Section " + sectionNum + " of " + sectionCount;
    }

    /**
     * Initialize Section Result Data
     * 1. Get compData
     * 2. Initialize section result data
     */
    @Override
    public void initializeResultData() 
    {
        CandidateManagerProcessIF cm = super.getCandidateManager();
        SectionData sectionData = (SectionData)super.getCompData();
        SectionResultData sectionResultData = (SectionResultData)sectionData.getResultData();
        // Result data already attached to the section is reused, so values stored on it earlier
        // are kept; a new object is created only when none exists.
        if (sectionResultData == null) {
            sectionResultData = new SectionResultData(getProcessData().getCandidateId(), 
                sectionData.getSessionCompId(), sectionData.getTestCompId(), sectionData.getCompId());
            sectionData.setResultData(sectionResultData);
        }  
        sectionResultData.setIsinitialized(true);
        // The sequence number uses the cached section numbering, whereas getSectionInfo uses the
        // TSP numbering.
        sectionResultData.setSequenceNum(getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumCache());
        sectionResultData.setSectionType(sectionData.getSectionType());
        
        // content type: 11 = essay, 10 = speaking
        if(sectionData.isEssItems()){
        	sectionResultData.setContentType(SectionResultData.CONTENT_TYPE_ESSAY);
        }
        else if(sectionData.getTitle()!= null && sectionData.getTitle().equalsIgnoreCase("SPEAKING"))
        	sectionResultData.setContentType(SectionResultData.CONTENT_TYPE_SPEAKING);
        
        // The unscaled timer limit is stored first so that the multiplier below can scale it in
        // place.
        sectionResultData.setOriginalTime(sectionData.getTimerParam().getTimeLimit());
        // apply the ADA section time multiplier, if any
        TimeMultiplierData data = cm.getADAProcess().getTimeMultiplierData();
        // The -1 sentinel means no multiplier; only a positive multiplier applies. For example, a
        // limit of 1800 with a multiplier of 1.5 gives 2700, and the int cast truncates, so 1001 ×
        // 1.25 = 1251.25 becomes 1251.
        double sectionMult = -1;
        if(data != null){
        	sectionMult = data.getSectionMultiplier();
        }
        if(sectionMult > 0.0){
        	sectionResultData.setOriginalTime((int)(sectionResultData.getOriginalTime() * sectionMult));        
        }
        // Remaining time starts equal to the possibly scaled original time; the 5002 handling
        // later measures elapsed time against this pair.
        sectionResultData.setRemainingTime(sectionResultData.getOriginalTime());
        sectionResultData.setDeliveryMode(String.valueOf(sectionData.getType()));
        sectionResultData.setOperationalCompId(sectionData.getOperationalCompId());
        sectionResultData.setPretestCompId(sectionData.getNonOpRef());
        
        // The cast requires the section's algorithm to implement SectionAlgorithmIF; the totals it
        // stores are what postSectionSKMStartEvent reads.
        SectionAlgorithmIF sectionAlg = (SectionAlgorithmIF)sectionData.getAlgorithm();        
        sectionResultData.setTotalOperational(sectionAlg.getTotalOperational());
        sectionResultData.setTotalPretest(sectionAlg.getTotalPretest());
        
        // default termination code
        sectionResultData.setTerminationCode("8");
        sectionData.setResultData(sectionResultData);
    }
    
    /**
     * Initialize ITB list to be posted to SKM before termination
     */
    public void initializeUnpostedITBList() {
        // Each ITB id is both key and value, so duplicate ids collapse into one entry. A null ITB
        // array leaves the list empty.
        SectionData sectionData = (SectionData)super.getCompData();
        String[] itbCompId = sectionData.getAllITB();        
        if (itbCompId != null) {
        	Log.debug("Delivered ITB IDs:");
        	// Entries stay in the list until postSKMNotSeenItemEvent removes them after posting
        	// that ITB's unseen items.
        	for (String compId:itbCompId) {
            	unPostedSKMITBList.put(compId, compId);
            	Log.debug("  {}", compId);
            }        	
        }
    }
    
    /**
     * Handle the event occurs at this level
     * 1. Get instruction and section data from data bundle
     * 2. Switch event according to its type
     * 3. Default behavior
     */
    @Override
    public void processEvent(DataBundleIF dataBundle)
    {
        // Common pre-processing runs before the instruction type is dispatched.
        super.preProcessEvent(dataBundle);
    
        Instruction inst = dataBundle.getProcessInstruction();
        SectionData sectionData = (SectionData)super.getCompData();
        SectionResultData sectionResultData = 
        	(SectionResultData)sectionData.getResultData();
        
        switch (inst.getType())
        {
            // Time Expired
            case 5001: {
                // A section-timer expiry only zeroes the remaining time and does not complete the
                // section here; any other timer type is forwarded unchanged to the parent.
                TimeExpiredServer expiredTimeInst = (TimeExpiredServer)inst;
                ClientTimerData timer = expiredTimeInst.getTimerData();
                if (timer.getType() == ClientTimerData.SECTION_TIMER) {
                    
                    sectionResultData.setRemainingTime(0);
                }
                else {
                    ((CompDeliveryIF)getParentComp()).processEvent(dataBundle);
                }
                break;
            }
            // Save Remaining Time
            case 5002: {
                SaveRemainingTime timerInst = (SaveRemainingTime)inst;
                ClientTimerData timer = timerInst.getTimerData();
                if (timer.getType() == ClientTimerData.SECTION_TIMER) {
                    // The client's remaining time is truncated to int before it is stored.
                    sectionResultData.setRemainingTime((int)timer.getRemainingTime());
                    // Example with original 1200, remaining 1000 and section minimum 300: 200
                    // seconds have elapsed, so the client minimum becomes 100. Once remaining is
                    // 900 or less, the elapsed time is at least 300 and the minimum is cleared.
                    // The guard reads the timer's own minimum, but the comparison uses the section
                    // parameter's.
                    if (timer.getMinTime() > 0) {
                        int timeDiff = sectionResultData.getOriginalTime() - sectionResultData.getRemainingTime();
                        if (timeDiff >= sectionData.getTimerParam().getMinTime()) {
                            timer.setMinTime(0); // Allow it to terminate
                        }
                        else {
                            timer.setMinTime(sectionData.getTimerParam().getMinTime() - timeDiff);
                        }
                   }
                   
                   // Event Log ---------------------------------------------------------------------------
                   LogData logData = new LogData();
                   // Queues an event-log entry of type 97 and status 99 that records the reported
                   // remaining time, stamped with the instruction's timestamp.
                   logData.setCandidateId(super.getCandidateManager().getIbtStartParameter().getCandidateId());
                   logData.setTimeStamp(timerInst.getTimestamp());
                   logData.setCompId(sectionData.getCompId());
                   logData.setParentCompId(sectionData.getParentCompId());
                   logData.setEventType("97");
                   logData.setEventStatus("99");
                   logData.setCompDesc("Section remaining time = " + timer.getRemainingTime());
                   getCandidateManager().getEventLog().addEventLogQueue(logData);
                }
                else {
                    ((CompDeliveryIF)getParentComp()).processEvent(dataBundle);
                }
                    
                break;
            }
            // Goto node instruction
            case 5003: {
                // Index 0, or an index with no entry in the instruction component map, ends the
                // section instead of selecting a child.
                TestStateGoto gotoInst = (TestStateGoto)inst; 
                int compIndex = gotoInst.getIndex();
                Log.debug("Test state: compIndex = {}", compIndex);
                CompDataBase selectedCompData
                    = sectionData.getInstCompMap().get(compIndex);
                if ((compIndex == 0) || (selectedCompData == null)) {
                    //set termination code according to section result code
                    if (sectionResultData != null) {
                        // The instruction's own code takes precedence. If none is given and the
                        // section still has the default "8", the backup code goes both to the
                        // result and back onto the instruction. Otherwise the section's code is
                        // copied onto the instruction, so later handlers see the same code.
                        if (gotoInst.getTermCode() != null) {
                            sectionResultData.setTerminationCode(gotoInst.getTermCode());
                        }
                        else if (sectionResultData.getTerminationCode()
                                .equals("8")) {
                            sectionResultData.setTerminationCode(
                                    sectionResultData.getBackupTerminationCode());
                            gotoInst.setTermCode(
                                    sectionResultData.getBackupTerminationCode());
                        }
                        else {
                            gotoInst.setTermCode(
                            		sectionResultData.getTerminationCode());
                        }
                    }
                    //Do not want first section completed
                    if (compIndex > 0) {
                        // Index 0 only settles the termination code; completion runs only for an
                        // unmapped positive index.
                        compCompleted(dataBundle, null);
                    }
                    break;
                }
                Log.debug("The component is found - {}", selectedCompData.getClass().getName());
                // A no-op entry loads nothing and keeps this section as the current delivery
                // component.
                if (selectedCompData instanceof NoOpData) {
                    getCandidateManager().setCurrentDeliveryComponent(this);
                    break;
                }                
                if (selectedCompData instanceof ItemSetData) {
                    // The SKM ITB transition is posted before the child loads, so start and
                    // terminate events follow delivery order. Item sets receive the original goto
                    // instruction and, in XML-result mode, get an event-log entry with status "1".
                    postSKMITBEvent(selectedCompData);
                    loadChildComponent(selectedCompData);
                    if (getCandidateManager().isWriteResultToXML()) {
                        getCandidateManager().getEventLog().addEventLog(
                                selectedCompData, gotoInst.getTimestamp(), "1", null);
                    }                    
                    ((CompDeliveryIF)getChildComp()).processEvent(dataBundle);
                } 
                else if (selectedCompData.isLoadable()) {
                    postSKMITBEvent(selectedCompData);
                    loadChildComponent(selectedCompData);
                    // Other loadable children receive a fresh SetCompCurrent instead of the goto
                    // instruction.
                    dataBundle.setProcessInstruction(new SetCompCurrent());
                    ((CompDeliveryIF)getChildComp()).processEvent(dataBundle);
                } 
                else {
                    // A non-loadable target leaves this section as the current delivery component.
                    getCandidateManager().setCurrentDeliveryComponent(this);
                }
                break;
            }
            // Handle this event at this level
            default : {
                // All other instruction types go to the superclass handling.
                super.processEvent(dataBundle);
                break;
            }
        }
    }
    
    /**
     * SKM: post the section start event
     */
    private void postSectionSKMStartEvent()
    {
        if (isProcessSKM(null)) {
            SectionData sectionData = (SectionData)super.getCompData();
            SectionResultData sectionResult = (SectionResultData)sectionData.getResultData();
            
            // SKM event code 7 carries the section id together with the operational and pretest
            // totals.
            SKMData skmData = new SKMData(7, sectionData.getCompId());
            skmData.setTotalOperational(sectionResult.getTotalOperational());
            skmData.setTotalPretest(sectionResult.getTotalPretest());
            super.getCandidateManager().getSKMScore().postSKM90Event(skmData);
        }
    }
    
    /**
     * Initialize the result data of every item in the section,
     * including the items inside item sets
     */
    private void initialItemResult()
    {
        SectionData sectionData = (SectionData)super.getCompData();
        ItemData itemData;
        // Every entry that is not an ItemSetData is cast to ItemData, so the section's list may
        // contain only items and item sets; a null list skips the loop.
        CompDataBase[] compList = sectionData.getCompList();
        if (compList != null) {
            for (CompDataBase comp : compList) {
                if (comp instanceof ItemSetData) {
                    CompDataBase[] cLL = ((ItemSetData)comp).getCompList(); 
                    for (CompDataBase childComp : cLL) {
                        itemData = (ItemData)childComp;
                        itemData.initialResult(
                                getCandidateManager().getIbtStartParameter().getCandidateId(),
                                getCandidateManager().getItemScoring(sectionData.getTestSetCompId()),
                                sectionData.getEssEntryMode()
                        );
                    }
                }
                else {
                    itemData = (ItemData)comp;
                    // Only direct items get missing item info filled from the cache, keyed by
                    // package id and component id; postSKMNotSeenItemEvent later reads the choice
                    // count from this info.
                    if (itemData.getItemInfo() == null) {
                        itemData.setItemInfo(getCandidateManager().getCacheAccess()
                                .getItemInfoCacheData(
                                        itemData.getPkgId(), itemData.getCompId()));
                    }
                    itemData.initialResult(
                            getCandidateManager().getIbtStartParameter().getCandidateId(),
                            getCandidateManager().getItemScoring(sectionData.getTestSetCompId()),
                            sectionData.getEssEntryMode()
                    );
                }
                
            } //for       
        }
    }

    /**
     * Post section completed event
     *     
     * 1. Get component and section data
     * 2. Post section SKM termination events
     * 3. Handle GPO paid package
     * 4. Post complete to super
     */
    @Override
    public void compCompleted(DataBundleIF dataBundle, Exception exception)
    {
        CandidateManagerProcessIF cm = super.getCandidateManager();
        SectionData sectionData = 
            (SectionData)super.getCompData();
        ServerInstruction inst = dataBundle.getProcessInstruction();
        
       	// Event order: the current ITB gets its unseen items and then code 10. Every ITB still in
       	// the unposted list then gets code 9, its unseen items and code 10. Code 8 closes the
       	// section. For score tests the current ITB is removed from the list by
       	// postSKMNotSeenItemEvent before the loop reaches it.
       	if (isProcessSKM(inst)) {
            // ITB without a termination code
            if (currITBId != null)  {
                postSKMNotSeenItemEvent(currITBId);
            	cm.getSKMScore().postSKM90Event(new SKMData(10, currITBId));
            }
            // ITBs whose the section completed before request for termination
            Enumeration en = unPostedSKMITBList.keys();
            String itbId;
            while (en.hasMoreElements()){                        
                itbId = (String)en.nextElement();
                cm.getSKMScore().postSKM90Event(new SKMData(9, itbId));                
                postSKMNotSeenItemEvent(itbId);
                cm.getSKMScore().postSKM90Event(new SKMData(10, itbId));
            }            
            cm.getSKMScore().postSKM90Event(new SKMData(8, sectionData.getCompId()));            
        }

        
        // writingSection sends "WRT" sections down the ESKM object path and keeps them out of the
        // mode 1 request path below.
        boolean writingSection = false;
        try {
        	if(sectionData.getIBISTestMeasureType() != null 
        			&& sectionData.getIBISTestMeasureType().startsWith("WRT")) {
        		writingSection = true;
        		// The essay count is the number of components in the section's list.
        		int essayCount = ((SectionData)super.getCompData()).getCompList().length;
                Log.info("essayCount essayCount={}", essayCount);

        		// if it a paid package
        		if(ServerProperties.isServerCloudMode() && GPOScoreUtility.isAPaidGPOAppoinment(cm)) {
        			// Is ESKM obj exists
        			if(!GPOScoreUtility.isGPOEskmObjectExists(cm)) {
        				// The ESKM object is created only in cloud mode, for a paid appointment,
        				// and only when none exists yet.
        				GPOScoreUtility.createEskmObjectInS3(cm, essayCount);
        			}
        		}
        	}
        } catch (Exception ex) {
        	// The failure is logged and not rethrown, so section completion goes on.
        	Log.error("{}: Error to post GPO Paid Package ", cm.getProcessData().getCandidateId(), ex);
    	}
        
        try {
        	// Only non-writing sections of cloud-mode paid appointments trigger the mode 1 request
        	// check.
        	if(ServerProperties.isServerCloudMode() && GPOScoreUtility.isAPaidGPOAppoinment(cm)
        			&& !writingSection) {
        		// call gpo-score service for mode 1
        		GPOScoreService gpoScoreService = SpringServiceLookup.getGPOScoreService();
        		gpoScoreService.checkAndWriteMode1ReqsToRDS(cm.getProcessData().getCandidateId(), cm.getProcessData().getRegistrationSystemId());
        	}
        	
        } catch (Exception ex) {
        	// As above, the failure is logged without stopping completion.
        	Log.error("{}: Error to post GPO Paid Package ", cm.getProcessData().getCandidateId(), ex);
    	}
        

        // The superclass completion runs only after the SKM and GPO steps.
        super.compCompleted(dataBundle, exception);

    }
    
    /**
     * No Show: post the events of the items of the ITB that were not seen
     * 1. Only for score tests
     * 2. Only if the ITB is not posted yet
    */
    private void postSKMNotSeenItemEvent(String itbId)
    {
        // Runs only for score tests, and only while the ITB is still unposted, so each ITB's
        // unseen items are reported at most once.
        if (super.getProcessData().getPackageAdminData().isScoreTest()
        		&& (unPostedSKMITBList.get(itbId) != null)) {
            try {                
                SectionData sectionData = (SectionData)super.getCompData();
                                 
                ItemData[] notSeenItem = sectionData.getNotSeenCompId(itbId);
                if (notSeenItem != null && notSeenItem.length > 0) {	                
	                String itemSetId = null;
	                
	                SKMData skmData;	                
	                // Opens and closes item-set brackets around the unseen items. Trace for A(S1),
	                // B(S1), C(none), D(S2): A posts 11 S1 then 13 A. B posts 13 B. C posts 12 S1,
	                // clears the set and posts 13 C. D posts 11 S2 then 13 D, and the final step
	                // posts 12 S2.
	                for(ItemData itemData : notSeenItem){
	                	//Deliverd Item set and the item should be in the same itemset
	                	//If Item set is null when item is delivered hen the last item should be part of the item set too
	                	if(itemSetId == null && itemData.getSetCompId()!= null){
	                		itemSetId = itemData.getSetCompId();
	                		skmData = new SKMData(11, itemSetId);
	                		getCandidateManager().getSKMScore().postSKM90Event(skmData);	                		
	                	}	                	
	                	else if(itemSetId != null && 
	                			(itemData.getSetCompId() == null || !itemData.getSetCompId().equals(itemSetId)) ) {
	                		skmData = new SKMData(12, itemSetId);
	                		getCandidateManager().getSKMScore().postSKM90Event(skmData);
	                		
	                		itemSetId = itemData.getSetCompId();
	                		if(itemSetId!= null){//There could be multiple item set in one eiswrap
		                		skmData = new SKMData(11, itemSetId);
		                		getCandidateManager().getSKMScore().postSKM90Event(skmData);
	                		}
	                	}	                	
	                	
	                	skmData = new SKMData(13, itemData.getCompId());
	                	String editCode = ((ItemResultData)itemData.getResultData()).getEditCode();
	                    // The edit code is parsed as an integer, so a null or non-numeric code
	                    // throws; the catch below rethrows it as a CandidateProcessException. An
	                    // unseen item is always scored zero.
	                    skmData.setItemEditCode(Integer.valueOf(editCode));
	                    skmData.setItemScore(BigDecimal.ZERO);
	                    skmData.setItemChoice(itemData.getItemInfo().getItemChoiceCount());
	                    getCandidateManager().getSKMScore().postSKM90Event(skmData);
	                }
	                
	                // Closes the set of the last unseen item, which the loop leaves open.
	                if(notSeenItem[notSeenItem.length - 1].getSetCompId()!= null){
	                	itemSetId = notSeenItem[notSeenItem.length - 1].getSetCompId();
	                	skmData = new SKMData(12, itemSetId);
                		getCandidateManager().getSKMScore().postSKM90Event(skmData);
	                }
                }
                // The ITB is removed even when it had no unseen items, so it is never reported
                // again.
                unPostedSKMITBList.remove(itbId); 	                        
            }
            catch (Exception e) {
                Log.error("{}: Error to post postSKMNotSeenItemEvent", getCandidateManager().getProcessData().getCandidateId());
                // Any failure is logged with the candidate id and rethrown with this component's
                // name and method.
                throw new CandidateProcessException(getCompName() + ".postSKMNotSeenItemEvent()", e);
            }        
        }
    }

    /**
     *  SKM 
     * 1. Perform start RC event
     * 2. Start new item set after the termination of the previous one
     */
    protected void postSKMITBEvent(CompDataBase selectedComp)
    {
        // The ITB is the parent id of the item, or of an item set's first child, which requires at
        // least one child. The first ITB posts 9. A different ITB posts the old one's unseen items
        // and 10, then 9 for the new one. The same ITB posts nothing.
        if (isProcessSKM(null)) {
            ItemData itemData = null;
            if (selectedComp instanceof ItemData) {
                itemData = (ItemData)selectedComp;
            }
            else if (selectedComp instanceof ItemSetData) {
                itemData = (ItemData)
                    ((ItemSetData)selectedComp).getCompList()[0];
            }
            else {
                // Components that are neither items nor item sets cause no SKM events.
                return;
            }
            SKMData skmData;
            if (currITBId == null) {
                currITBId = itemData.getParentCompId();
                                
                skmData = new SKMData(9, currITBId);
                super.getCandidateManager().getSKMScore().postSKM90Event(skmData);                                                
            }
            else if (!itemData.getParentCompId().equals(currITBId)) {
                // New terminate for previous item set
                postSKMNotSeenItemEvent(currITBId);
                
                // Post terminate event
                super.getCandidateManager().getSKMScore().postSKM90Event(
                        new SKMData(10, currITBId));                

                currITBId = itemData.getParentCompId();
                
                skmData = new SKMData(9, currITBId);
                super.getCandidateManager().getSKMScore().postSKM90Event(skmData);                                
            }
        }
    }
}
