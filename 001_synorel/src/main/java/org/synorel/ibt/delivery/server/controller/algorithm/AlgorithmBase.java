package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.GotoComp;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.SectionTreeData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for all algorithm classes that provides common functionality.
 */
public abstract class AlgorithmBase implements AlgorithmIF
{
    /**
     * Shared by all subclasses. The static logger is not part of the serialized state.
     */
    private static final Logger Log = LoggerFactory.getLogger(AlgorithmBase.class);
    
    /**
     * Generated serialization ID
     */
    private static final long serialVersionUID = 4043230406486721312L;
    private CandidateManagerProcessIF candidateManager;
    
    /**
     * The composite's full component array. sortCompList always indexes into this array, not into
     * compList.
     */
    private NodeCompDataBase compData;
    
    /**
     * The selection list that navigation walks. It stays null until createSelectionList or
     * setCompList runs, so navigation before that throws NullPointerException.
     */
    private CompDataBase[] compList;

    /**
     * The current selected component index
     */
    private int currIndex;
    
    /**
     * The current selected component 
     */
    private CompDataBase currComp;
    
    
    /**
     * Initialize the algorithm.
     * 
     * @param candidateManager  The candidate manager
     * @param compData  The current composite instance component data
     */
    @Override
    public void initialize(CandidateManagerProcessIF candidateManager, NodeCompDataBase compData)
    {
        this.candidateManager = candidateManager;
        this.compData = compData;
        // -1 means nothing is selected yet, so the first advance lands on index 0.
        currIndex = -1;
    }
    
    /**
     * Get the next selected component.
     * 
     * @param inst   The Navigate server instruction
     * @return The next selected component
     */
    @Override
    public CompDataBase getNextComp(ServerInstruction inst)
    {
        // Cleared first, so an out-of-range move returns null and also leaves getCurrentComp null.
        currComp = null;
        
        switch (inst.getType())
        {
        // Moves forward one step. With 3 entries and index 2, no move happens, null is returned
        // and the index stays 2.
        case 5200 :
            if (currIndex < compList.length - 1)
            {
                currComp = compList[++currIndex];
            }
            break;
            
        case 5201 :
            // Moves back one step. At index 0 or -1 this returns null and the index is left
            // unchanged.
            if (currIndex > 0)
            {
                currComp = compList[--currIndex];
            }
            break;
            
        case 5202 :
            // Type 5202 is expected to be a GotoComp; any other class throws ClassCastException
            // here.
            GotoComp gotoInst = (GotoComp)inst;
            // An out-of-range target leaves currIndex unchanged and returns null.
            if (gotoInst.getCompIndex() >= 0 && gotoInst.getCompIndex() < compList.length)
            {
                currIndex = gotoInst.getCompIndex();
                currComp = compList[currIndex];
            }
            break;
            
        default :
            Log.info("The instruction isn't supported - {}", inst.toString());
            // Unknown types are logged and then rethrown, not ignored, so the caller sees the
            // failure.
            throw new CandidateProcessException(
                    "getNextComp(): instruction isn't supported - " + inst.toString());
        }
        
        return currComp;
    }

    /**
     * Get the current selected component
     * 
     *@return The current selected component 
     */
    @Override
    public CompDataBase getCurrentComp()
    {
        return currComp;
    }

    /**
     * Set the current selected component.
     * 
     * @param compData The selected component 
     */
    @Override
    public void setCurrentComp(CompDataBase compData)
    {
        // Not synchronized with currIndex; the caller keeps the two consistent.
        currComp = compData;
    }
    
    /**
     * Get the current component index. 
     * 
     * @return the current component index
     */
    @Override
    public int getCurrentIndex()
    {
        return currIndex;
    }

    /**
     * Set the current selected component index.
     * 
     * @param index The component index
     */
    @Override
    public void setCurrentIndex(int index)
    {
        // Not range-checked; values outside the list affect isLastComp and later moves.
        currIndex = index;
    }
    
    /**
     * Create the components selection based on the specified attribute. The default 
     * implementation doesn't support attribute based selection. 
     */
    @Override
    public void createSelectionList(String attribute)
    {
        Log.info("Attribute based selection algorithm is not supported");
        throw new CandidateProcessException("Attribute based selection algorithm is not supported");
    }

    public CandidateManagerProcessIF getCandidateManager()
    {
        return candidateManager;
    }
    
    public ProcessData getProcessData()
    {
        return candidateManager.getProcessData();
    }
    
    public NodeCompDataBase getCompData()
    {
        return compData;
    }
    
    /**
     * Get the selection list. The list is set by the algorithm instance. 
     * 
     * @return the selection list
     */
    @Override
    public CompDataBase[] getCompList()
    {
        return compList;
    }
    
    /**
     * Set the selection list. The list is set by the algorithm instance. 
     * 
     * @param compList   The selection list
     */
    @Override
    public void setCompList(CompDataBase[] compList)
    {
        this.compList = compList;
    }
    
    /**
     * Return whether the current component is the last component in the selection
     * list.
     */
    @Override
    public boolean isLastComp()
    {
        // Before the first move currIndex is -1, so with an empty list this is true.
        return (currIndex == compList.length - 1);
    }
    
    /**
     * Log the blocked components of the section nodes to the event log.
     * 
     * @param dataList The component data list
     */
    protected void logBlockedComp(SectionTreeData[] dataList)
    {
        // A null array is ignored. A null element inside it would throw NullPointerException.
        if (dataList == null)
        {
            return;
        }
        
        for (SectionTreeData data : dataList)
        {
            // Only node components carry a blocked list; leaf data is skipped.
            if (data.getCompData() instanceof NodeCompDataBase)
            {
                NodeCompDataBase nodeData = (NodeCompDataBase)data.getCompData();
                CompBlockData[] blockedDataList = nodeData.getBlockedCompList();
                
                if (blockedDataList != null)
                {
                    for (CompBlockData blockedData : blockedDataList)
                    {
                        // Adds one event per blocked entry, tagged with the id of the node that
                        // blocked it.
                        candidateManager.getEventLog().addEventLog(blockedData, nodeData.getCompId());
                    }
                }
            }
        }
    }
    
    /**
     * Log the blocked components of the section node to the event log.
     * 
     * @param data The component data
     */
    protected void logBlockedComp(SectionTreeData data)
    {
        if (data == null)
        {
            return;
        }
        
        // Wraps the single item so both overloads share one logging path.
        SectionTreeData[] dataArray = new SectionTreeData[]{data};

        logBlockedComp(dataArray);
    }
    
    /**
     * Build the selection list from the given component indexes.
     * 
     * @param indexList   The selection components index list
     */
    protected void sortCompList(int[] indexList)
    {
        ArrayList<CompDataBase> list = new ArrayList<CompDataBase>();
        CompDataBase[] origCompList = compData.getCompList();
        
        for (int index : indexList)
        {
            // Order follows indexList. For example, [2,0] over [A,B,C] gives [C,A].
            list.add(origCompList[index]);
        }
        
        CompDataBase[] compList = new CompDataBase[indexList.length];
        list.toArray(compList);
        
        // Replaces the selection but does not reset currIndex.
        this.compList = compList;
    }
}
