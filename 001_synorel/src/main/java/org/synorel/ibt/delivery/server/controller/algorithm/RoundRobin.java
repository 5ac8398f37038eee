package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.GotoComp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the implement class of RoundRobin algorithm. the algorithm expects the Goto component
 * instruction only.
 */
public class RoundRobin extends AlgorithmBase
{
    private static final Logger Log = LoggerFactory.getLogger(RoundRobin.class);    
    
    /**
     * Generated serialization ID
     */
    private static final long serialVersionUID = 6021809905279118170L;

    /**
     * Create the components selection list. 
     */
    @Override
    public void createSelectionList()
    {
        // Uses the composite's array directly; a Goto addresses it by position.
        super.setCompList(super.getCompData().getCompList());
    }
    
    /**
     * Get the next selected component. The algorithm only accepts the GOTO_COMP 
     * instruction. Other instructions aren't supported
     * 
     * @param inst   The navigate server instruction
     * @return The next selected component
     */
    @Override
    public CompDataBase getNextComp(ServerInstruction inst)
    {
        CompDataBase compDeliver = null;
        
        switch (inst.getType())
        {
        case 5202 :
            GotoComp gotoInst = (GotoComp)inst;
            // An out-of-range index returns null and leaves the current index unchanged.
            if (gotoInst.getCompIndex() >= 0 && gotoInst.getCompIndex() < getCompList().length)
            {
                compDeliver = getCompList()[gotoInst.getCompIndex()];
                // Moves the index one past the last position, so isLastComp returns false
                // afterwards. The current component field is not updated.
                setCurrentIndex(getCompList().length);
            }
            break;
            
        default :
            // Any type other than 5202 is rejected here, even types that the base class accepts.
            Log.info(
                    "getNextComp(): The Round-Robin algorithm accepts only the GOTO_COMP instruction - {}",
                    inst.toString());
            throw new CandidateProcessException(
                    "getNextComp(): The Round-Robin algorithm accepts only the GOTO_COMP instruction - "
                            + inst.toString());
        }

        return compDeliver;
    }
}
