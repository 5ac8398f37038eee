package org.synorel.ibt.delivery.server.controller.algorithm;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;

/**
 * The interface of a navigation algorithm. The navigation algorithm is responsible for 
 * selecting the next component to be processed and providing the component to the caller.
 */
public interface AlgorithmIF extends Serializable
{
    /**
     * Initialize the algorithm.
     * 
     * @param candidateManager  The candidate manager
     * @param compData   The Node component data
     */
    public void initialize(CandidateManagerProcessIF candidateManager, 
            NodeCompDataBase compData);
    
    /**
     * Get the next component to be processed based on the Navigate server instruction.
     * 
     * @param inst   The navigate server instruction
     * @return The next component
     */
    public CompDataBase getNextComp(ServerInstruction inst);
    
    /**
     * Get the current selected component in the selection list.
     * 
     * @return The current selected component
     */
    public CompDataBase getCurrentComp();
    
    /**
     * Set the current selected component in the selection list.
     * 
     * @param compData   The current selected component
     */
    public void setCurrentComp(CompDataBase compData);
    
    /**
     * Get the current component index in the selection list.
     * 
     * @return The current selected component index
     */
    public int getCurrentIndex();
    
    /**
     * Set the current selected component index in the selection list. 
     * 
     * @param index   The current selected component index
     */
    public void setCurrentIndex(int index);
    
    /**
     * Get the selection list
     * 
     * @return The selection list
     */
    public CompDataBase[] getCompList();
    
    /**
     * Set the selection list.
     * 
     * @param compList   The selection list
     */
    public void setCompList(CompDataBase[] compList);
    
    /**
     * Create the components selection.
     */
    public void createSelectionList();
    
    /**
     * Create the components selection based on the specified attribute.
     * 
     * @param attribute   The specified attribute.
     */
    public void createSelectionList(String attribute);
    
    /**
     * Return whether current component is the last component in the selection list
     * 
     * @return Whether current component is the last component
     */
    public boolean isLastComp();
}
