/*
 * Offers the node's components in their stored order and allows navigation only by jumping to an
 * index. createSelectionList uses the node's array itself as compList. getNextComp accepts only
 * the "go to component by index" instruction and returns the component at that index. It does not
 * store that component as the current component.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.GotoComp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * RoundRobin algorithm names all the components in their sequential order.
 */
public class RoundRobin extends AlgorithmBase {
    private static final Logger log = LoggerFactory.getLogger(RoundRobin.class);

    private static final long serialVersionUID = 6021809905279118170L;

    @Override
    public void createSelectionList() {
        NodeCompDataBase compData = super.getCompData();
        // No copy is made: compList and the node data refer to the same array.
        super.setCompList(compData.getCompList());
    }

    @Override
    public CompDataBase getNextComp(ServerInstruction instruction) {
        // An index outside the list leaves this null, and the current index is unchanged.
        CompDataBase comp = null;

        switch (instruction.getType()) {
            case 5202: // go to a component by index
                GotoComp gotoCompInstruction = (GotoComp) instruction;
                if (gotoCompInstruction.getCompIndex() >= 0 && gotoCompInstruction.getCompIndex() < getCompList().length) {
                    comp = getCompList()[gotoCompInstruction.getCompIndex()];
                    // Moves the index one past the end, not to the chosen index, so isLastComp
                    // returns false and getCurrentIndex returns the list length.
                    setCurrentIndex(getCompList().length);
                }
                break;
            default:
                log.info("getNextComp(): The Round-Robin algorithm accepts only the GOTO_COMP instruction - {}", instruction.toString());
                // Any other instruction type, including "next component" and "previous component",
                // is rejected with an exception.
                throw new CandidateProcessException("getNextComp(): The Round-Robin algorithm accepts only the GOTO_COMP instruction - " + instruction.toString());
        }

        return comp;
    }
}
