/*
 * Selects a fixed number of distinct components, in random order, from the node's component list.
 * The count comes from the three-argument initialize, and createSelectionList passes the chosen
 * indexes to sortCompList.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;

/*
 * RandomMultiple algorithm selects multiple components at random.
 */
public class RandomMultiple extends AlgorithmBase {
    private static final long serialVersionUID = 4931860446920539774L;

    /**
     * Stays 0 if only the inherited two-argument initialize is used, which gives an empty
     * selection.
     */
    private int numElement;

    public void initialize(CandidateManagerProcessIF candidateManager, NodeCompDataBase compData, int numElement) {
        super.initialize(candidateManager, compData);
        this.numElement = numElement;
    }

    @Override
    public void createSelectionList() {
        CompDataBase[] comps = super.getCompData().getCompList();
        // numElement must not exceed comps.length, because the draw calls nextInt on a range that
        // shrinks to 0.
        int[] selectedComps = RandomMethods.getElements(numElement, comps.length);
        super.sortCompList(selectedComps);
    }

}
