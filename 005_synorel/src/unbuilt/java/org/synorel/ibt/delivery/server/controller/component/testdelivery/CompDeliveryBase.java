/*
 * Shared event handling for delivery components arranged as a tree, where each component knows its
 * parent and may hold one child. Subclasses call preProcessEvent to validate and log a bundle,
 * then processEvent switches on the instruction type: some types stamp a termination code on the
 * result data and complete the component, and unknown types climb to the parent until one handles
 * them or the root throws. Completion runs upward: compCompleted calls the parent's
 * childCompleted, which clears its child and reprocesses the same bundle.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ResultIF;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.CleanComponent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompBase;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.process.TestStateProcess;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompDeliveryBase extends CompBase implements CompDeliveryIF {

    private static final Logger logger = LoggerFactory.getLogger(CompDeliveryBase.class);
    
    private static final long serialVersionUID = -4258466994527649223L;

    /**
     * Result data is set up only after the inherited initialization has run, and only for
     * components that also implement InitialResultIF.
     */
    @Override
    public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData) {
        super.compInitialization(parentComp, candidateManager, compData);
        if (this instanceof InitialResultIF)
            ((InitialResultIF)this).initializeResultData();
    }

    /**
     * Marks this component's result, when it has one, with termination code "8", then repeats on
     * the parent, walking the chain up to a component that has no parent.
     */
    @Override
    public void processRecovery() {
        if (getCompData() instanceof ResultIF) {
            ResultDataBase rdb = (ResultDataBase)((ResultIF)getCompData()).getResultData();
            if (rdb != null)
                rdb.setTerminationCode("8");
        }
        
        if (getParentComp() != null) {
            ((CompDeliveryIF)getParentComp()).processRecovery();
        }
    }

    /**
     * Must run before processEvent, which does not itself check for a null bundle or instruction;
     * both cases are logged at info level and raised as CandidateProcessException.
     */
    protected void preProcessEvent(DataBundleIF dataBundle) {
        if (dataBundle == null) {
            logger.info("processEvent(): data bundle is null");
            throw new CandidateProcessException("processEvent(): data bundle is null");
        }
        ServerInstruction instruction = dataBundle.getProcessInstruction();
        if (instruction == null) {
            logger.info("processEvent(): instruction is null");
            throw new CandidateProcessException("processEvent(): instruction is null");
        }
        logEventHeader();
        logger.debug("  Processing instruction: {}", instruction.toString());
        
    }
    
    /**
     * Builds a header such as "----- in Name processEvent() (id; count) -----" for item data,
     * "(id) -----" for other data with an id, or just " -----" when the id is null; getCompData()
     * must be non-null.
     */
    private void logEventHeader() {
        // print log: a event goes through the processEvent
        StringBuffer logMsg = new StringBuffer("----- in " + getCompName() + " processEvent()");
        if (getCompData().getCompId()!=null) {
            logMsg.append(" (").append(getCompData().getCompId());

            if (getCompData() instanceof ItemData) {
                logMsg.append("; ").append(((ItemData)getCompData()).getItemCountDisplayForm()).append(") -----");
            }
            else {
                logMsg.append(") -----");
            }
        }
        else {
            logMsg.append(" -----");
        }
        
        logger.debug("{}", logMsg.toString());
    }
    
    @Override
    public void processEvent(DataBundleIF dataBundle) {

        // retrieve the instruction
        ServerInstruction instruction = dataBundle.getProcessInstruction();
        
        switch (instruction.getType()) {
            // Cases 2008, 2009 and 2011 share one path: setTerminationCode picks the code from the
            // instruction type, then the component completes.
            case 2008:
                setTerminationCode(instruction);
                compCompleted(dataBundle);
                break;
            case 2009:
                setTerminationCode(instruction);
                compCompleted(dataBundle);
                break;
            case 2011:
                setTerminationCode(instruction);
                compCompleted(dataBundle);
                break;
            case 2012: {
                // User specific termination code is set from the instruction
                if (getCompData() instanceof ResultIF) {
                    ResultDataBase rdb = (ResultDataBase)((ResultIF)getCompData()).getResultData();
                    if (rdb != null)
                        rdb.setTerminationCode( ((SetTerminationCode)instruction).getCode() );
                }
                // After the code is recorded locally, the same bundle goes to the parent, so each
                // ancestor up to the root can record it too.
                if (getParentComp() != null) {
                    ((CompDeliveryIF)getParentComp()).processEvent(dataBundle);
                }
                
                break;
            }
            case 5005:
                // Registers this component as the one currently being delivered; nothing is
                // completed or forwarded.
                getCandidateManager().setCurrentDeliveryComponent(this);
                break;
            case 5008:
                compCompleted(dataBundle);
                break;
            case 5012:
                // Consumed here without effect, so it is neither forwarded to the parent nor
                // reported as unhandled.
                break;
            default: 
                logger.debug("processEvent(): unhandled instruction = {}", instruction.toString());
                // other instructions
                if (getParentComp() != null) {
                    ((CompDeliveryIF)getParentComp()).processEvent(dataBundle);
                }
                else { // no parent component to handle instruction
                    logger.info("{}: no parent component to handle instruction {}",
                            getCandidateManager().getProcessData().getCandidateId(), instruction.toString());
                    // An unhandled type reaching the root raises an error: the candidate id is
                    // logged, and the exception names this component and the instruction.
                    throw new CandidateProcessException(getCompName() + ".processEvent(): "
                            +  "no parent component to handle instruction "
                            + instruction.toString() );
                }
        }
    }

    /**
     * The child reference is cleared first, then the same bundle runs through this component's
     * switch; for example, a 2008 that completed an item also sets this component's code and
     * completes it, cascading up the tree.
     */
    @Override
    public void childCompleted(DataBundleIF dataBundle) {
        setChildComp(null);
        processEvent(dataBundle);
    }

    @Override
    public void compCompleted(DataBundleIF dataBundle) {
        logger.debug("compCompleted() is processed");
        // A root component has no parent to notify, so for it completion only logs.
        if (getParentComp() != null) {
            ((CompDeliveryIF)getParentComp()).childCompleted(dataBundle);
        }
    }

    protected void setTerminationCode(ServerInstruction instruction) {
        // Nothing changes unless the data is a ResultIF with non-null result data whose
        // termination code is already set; a null code returns early.
        if (getCompData() instanceof ResultIF && ((ResultDataBase)((ResultIF)getCompData()).getResultData())!= null) { // Has result data
            ResultDataBase rdb = (ResultDataBase)((ResultIF)getCompData()).getResultData();
            if (rdb.getTerminationCode() == null)
                return;
            
            // Case order does not matter here: 2009 still matches its own label even though it
            // comes after default.
            switch (instruction.getType()) {
                case 2008:
                    // Check if candidate entered Quit Test before entering termination code
                    TestStateProcess tsp = getCandidateManager().getTestStateProcess();
                    // Example: a last action containing "Quit" together with a process termination
                    // code of "5" gives "5"; any other combination, including a null last action,
                    // gives "0".
                    if (tsp.getLastAction() != null && tsp.getLastAction().indexOf("Quit") >= 0 &&
                            tsp.getTerminationCode() !=null && tsp.getTerminationCode().equals("5")) {
                        rdb.setTerminationCode("5");
                    }
                    else {
                        rdb.setTerminationCode("0");
                    }
                    break;
                    
                case 5001:
                    // Timer type 1 yields "12" and every other timer type yields "3"; this class's
                    // processEvent has no 5001 branch, so this case is reached only through other
                    // callers.
                    if (((TimeExpiredServer)instruction).getTimerData().getType()==1)
                        rdb.setTerminationCode("12");
                    else {
                        rdb.setTerminationCode("3");
                    }
                    
                    break;
                    
                case 2011:
                    rdb.setTerminationCode("6");
                    break;
                    
                default:
                    rdb.setTerminationCode("8");
                    break;

                case 2009:
                    rdb.setTerminationCode("7");
                    break;
                    
            }
        }
    }
    
    /**
     * True only when all of these hold: not a review launch, the package is a score test, its
     * score module equals "SKM", and the instruction is null or is neither a CleanComponent nor an
     * AOStopTest.
     */
    protected boolean isProcessSKM(ServerInstruction instruction) {
        if (!getProcessData().getIbtParam().isReviewLaunch()) {
            if (getProcessData().getPackageAdminData().isScoreTest()) {
                if (getProcessData().getPackageAdminData().getScoreModule().equals("SKM")) {
                    if (instruction==null ||
                            (!(instruction instanceof CleanComponent) &&
                                    !(instruction instanceof AOStopTest) ) ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    

    
}
