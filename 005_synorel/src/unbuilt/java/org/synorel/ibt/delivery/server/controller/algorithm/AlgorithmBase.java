/*
 * Keeps a cursor over a list of selected components and moves it in answer to server instructions.
 * initialize stores the candidate manager and node data and puts the cursor before the first
 * entry; a subclass's createSelectionList then fills compList, through sortCompList or
 * setCompList, before getNextComp or isLastComp are called, since both read its length.
 * getNextComp steps forward, steps back or jumps by index, and remembers the result as the current
 * component. logBlockedComp writes the blocked components of section tree nodes to the candidate
 * manager's event log.
 */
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

/*
 * AlgorithmBase class implements the common functionality of AlgorithmIF interface.
 */
public abstract class AlgorithmBase implements AlgorithmIF {
    private static final Logger log = LoggerFactory.getLogger(AlgorithmBase.class);

    private final static long serialVersionUID = 4043230406486721312L;

    private CandidateManagerProcessIF candidateManager;
    private NodeCompDataBase compData;
    private CompDataBase[] compList;
    /**
     * Position in compList of the current component; -1 means no component has been taken yet.
     */
    private int currIndex;
    /**
     * Result of the last getNextComp call, or null when that move was refused.
     */
    private CompDataBase currComp;

    @Override
    public void initialize(CandidateManagerProcessIF candidateManager, NodeCompDataBase compData) {
        this.candidateManager = candidateManager;
        this.compData = compData;
        // Starting at -1 makes the first "next component" instruction land on index 0.
        this.currIndex = -1;
    }

    @Override
    public CompDataBase getNextComp(ServerInstruction instruction) {
        // Cleared first, so a refused move returns null while currIndex keeps its old value.
        currComp = null;

        switch (instruction.getType()) {
            case 5200: // next component
                // At the last entry the cursor stays put; for example, with 3 entries and
                // currIndex 2, the call returns null and currIndex stays 2.
                if (currIndex < compList.length - 1) {
                    currIndex++;
                    currComp = compList[currIndex];
                }
                break;
            case 5201: // previous component
                // From index 0, or from the starting -1, stepping back is refused and null is
                // returned.
                if (currIndex > 0) {
                    currIndex--;
                    currComp = compList[currIndex];
                }
                break;
            case 5202: // go to a component by index
                GotoComp gotoCompInstruction = (GotoComp) instruction;
                // An index outside 0..length-1 changes nothing and yields null.
                if (gotoCompInstruction.getCompIndex() >= 0 && gotoCompInstruction.getCompIndex() < compList.length) {
                    currIndex = gotoCompInstruction.getCompIndex();
                    currComp = compList[currIndex];
                }
                break;
            default:
                log.info("The instruction isn't supported - {}", instruction.toString());
                // Any other instruction type is logged and then rejected with an exception, so
                // callers must only send the three handled types.
                throw new CandidateProcessException("getNextComp(): instruction isn't supported - " + instruction.toString());
        }

        return currComp;
    }

    @Override
    public CompDataBase getCurrentComp() {
        return currComp;
    }

    @Override
    public void setCurrentComp(CompDataBase currComp) {
        this.currComp = currComp;
    }

    @Override
    public int getCurrentIndex() {
        return currIndex;
    }

    @Override
    public void setCurrentIndex(int currIndex) {
        this.currIndex = currIndex;
    }

    /*
     * createSelectionList(String): This base class throws an exception.
     */
    @Override
    public void createSelectionList(String selectionAttribute) {
        log.info("Attribute based selection algorithm is not supported");
        throw new CandidateProcessException("Attribute based selection algorithm is not supported");
    }

    public CandidateManagerProcessIF getCandidateManager() {
        return candidateManager;
    }

    public ProcessData getProcessData() {
        return candidateManager.getProcessData();
    }

    public NodeCompDataBase getCompData() {
        return compData;
    }

    @Override
    public CompDataBase[] getCompList() {
        return compList;
    }

    @Override
    public void setCompList(CompDataBase[] compList) {
        this.compList = compList;
    }

    @Override
    public boolean isLastComp() {
        // With an empty compList, length - 1 is -1, so this is already true in the starting state.
        return currIndex == compList.length - 1;
    }

    /**
     * For each entry whose component data is a NodeCompDataBase, each of its blocked components is
     * logged against that node's id; a null array or a null blocked list adds nothing.
     */
    protected void logBlockedComp(SectionTreeData[] datas) {
        if (datas == null) {
            return;
        }

        // add blocking logs
        for (SectionTreeData data : datas) {
            if (data.getCompData() instanceof NodeCompDataBase) {
                NodeCompDataBase compData = (NodeCompDataBase) data.getCompData();
                CompBlockData[] blockedCompList = compData.getBlockedCompList();
                if (blockedCompList != null) {
                    for (CompBlockData blockedComp : blockedCompList) {
                        candidateManager.getEventLog().addEventLog(blockedComp, compData.getCompId());
                    }
                }
            }
        }
    }

    protected void logBlockedComp(SectionTreeData data) {
        if (data == null) {
            return;
        }

        // Wraps the single entry in an array so both overloads share one loop.
        logBlockedComp(new SectionTreeData[] { data });
    }

    /*
     * sortCompList(): Place the output from the selection algorithm into "compList".
     */
    protected void sortCompList(int[] indexes) {
        // Maps each selection index to the node's full component list and keeps the order of the
        // indexes; for example, indexes {2, 0} give compList = [comps[2], comps[0]]. A repeated
        // index gives a repeated entry. currIndex is not reset here.
        ArrayList<CompDataBase> selectedComps = new ArrayList<CompDataBase>();
        CompDataBase[] comps = compData.getCompList();

        // Get the selected comps in the order of indexes
        for (int index : indexes) {
            selectedComps.add(comps[index]);
        }

        // Copy to compList
        CompDataBase[] list = new CompDataBase[indexes.length];
        selectedComps.toArray(list);
        this.compList = list;
    }
}
