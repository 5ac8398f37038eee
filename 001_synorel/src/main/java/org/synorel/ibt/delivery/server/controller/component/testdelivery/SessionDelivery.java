package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.common.state.ClientTimerData;

/**
 * <p><b>Description:</b></p>
 *    Session Delivery component: 
 *        Process the Session level delivery event
 *        Keep reference of test section data
 */
public class SessionDelivery extends NodeCompDeliveryBase implements InitialResultIF
{
    /** The log object for the component which is common to all instances */
    private static final Logger Log = LoggerFactory.getLogger(SessionDelivery.class);
    
    /** Local serial Version UID to ensure serialization compatibility */
    private static final long serialVersionUID = -3452112646199237445L;
    
    /**
     * Initialize the component through the super class
     */
    @Override
    public void compInitialization(CompIF compParent, CandidateManagerProcessIF candidateManager,
        CompDataBase initSessionData)
    {
        super.compInitialization(compParent, candidateManager, initSessionData);
    }
    
    /**
     * Initialize session result data
     * 1. Get session data
     * 2. Create new session result data
     * 3. Set termination score code
     */
    @Override
    public void initializeResultData() {
       SessionData sessionData = (SessionData)super.getCompData();
       SessionResultData sessionResultData = 
           new SessionResultData(getProcessData().getCandidateId(), sessionData.getCompId(), 1);
       sessionResultData.setFunctionCode(getProcessData().getPackageAdminData().getFunctionCode());
       sessionResultData.setRestartCount(0);
       // This sets the cancel code on the session data, not on the result data.
       sessionData.setScoreReportCancelCode(2);
       // default termination code
       sessionResultData.setTerminationCode("8");
       sessionData.setResultData(sessionResultData);
    }
    
    /**
     * Execute behavior of super class
     * 1. Get session result data
     * 2. Increment restart count
     * 3. Set last restart code to be termination code
     */
    @Override
    public void processRecovery() 
    {
        SessionData sessionData = (SessionData)super.getCompData();
        SessionResultData sessionResultData
            = (SessionResultData)sessionData.getResultData();
        // Recovery counts the restart and records the termination code in effect at restart,
        // before the base recovery runs.
        sessionResultData.incRestartCount();
        sessionResultData.setLastRestartCode(sessionResultData.getTerminationCode());
        super.processRecovery();
    }
    
    /**
     * Process all instructions arrive at this level
     * 1. Get instruction and session data from data bundle
     * 2. Switch event according to its type
     * 3. Default behavior
     */
    @Override
    public void processEvent(DataBundleIF dataBundle)
    {
        super.preProcessEvent(dataBundle);

        Instruction inst = (Instruction)dataBundle.getProcessInstruction();
        SessionData sessionData = (SessionData)super.getCompData();
        SessionResultData sessionResultData = 
            (SessionResultData)sessionData.getResultData();
        
        switch (inst.getType())
        {
            // End test
            case 2031 : {
                getCandidateManager().setCurrentDeliveryComponent(this);
                // Test state is written and persisted only in live runs: not when results go to
                // XML and not for a review launch.
                if (!getCandidateManager().isWriteResultToXML()
                    && !getProcessData().getIbtParam().isReviewLaunch()) {
                    getCandidateManager().getTestStateProcess().writeAllDelta();
                    getCandidateManager().persistTestState(1);
                }
                break;
            }
            // Time Expired
            case 5001 : {
                TimeExpiredServer expiredTimeInst = (TimeExpiredServer)inst;
                // Only the session timer (type 1) swaps in a SetCompCurrent and zeroes remaining
                // time; for any timer type the session is then terminated and completed.
                if (expiredTimeInst.getTimerData().getType() == ClientTimerData.SESSION_SEAT_TIMER) { 
                    SetCompCurrent setCompInst = new SetCompCurrent();
                    setCompInst.setTimestamp(expiredTimeInst.getTimestamp());
                    setCompInst.setEventAction("Time Expired");
                    dataBundle.setProcessInstruction(setCompInst);
                    sessionResultData.setRemainingTime(0);
                }
                setTerminationCode(expiredTimeInst);
                compCompleted(dataBundle, null);
                break;
            }
            
            // Save Remaining Time
            case 5002 : {
                SaveRemainingTime timerInst = (SaveRemainingTime)inst;
                // Only the session timer is stored here; other timer types are passed to the
                // parent.
                if (timerInst.getTimerData().getType() == ClientTimerData.SESSION_SEAT_TIMER) {
                    sessionResultData.setRemainingTime(
                        (int)timerInst.getTimerData().getRemainingTime());
                }
                else {
                    ((CompDeliveryIF)getParentComp()).processEvent(dataBundle);
                }
                break;
            }
            default: {
                super.processEvent(dataBundle);
                break;
            }
        }
    }
    
    /**
     * SKM: post the test start and session start events
     */
    public void postInitialSKMEvent()
    {
        if (isProcessSKM(null)) {
            SessionData sessionData = (SessionData)getCompData();            
            // The test start event 1, carrying the SKM code, must come before session start event
            // 3.
            getCandidateManager().getSKMScore().postSKM90Event(
                    new SKMData(1, 
                            getProcessData().getPackageAdminData().getSkmCode()));
            getCandidateManager().getSKMScore().postSKM90Event(
                    new SKMData(3, sessionData.getCompId()));
        }        
    }
}
