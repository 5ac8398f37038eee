package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;

/**
 * The implement class of RandomMultiple algorithm. The algorithm selects a given
 * number of components from the composite instance.
 */
public class RandomMultiple extends AlgorithmBase 
{
    /**
     * Generated serialization ID
     */
    private static final long serialVersionUID = 4931860446920539774L;
    /**
     * Set only through the three-argument initialize. The two-argument initialize leaves it at 0.
     */
    private int numElement;

    /**
     * Initialize the RandomMultiple algorithm.
     *
     * @param candidateManager The candidate manager
     * @param compData The Node component data
     * @param count The number of component to select
     */
    public void initialize(CandidateManagerProcessIF candidateManager, 
            NodeCompDataBase compData, int count)
    {
        // Resets currIndex to -1 before the count is stored.
        super.initialize(candidateManager, compData);
        numElement = count;
    }

    /**
     * Create the components selection list.
     */
    @Override
    public void createSelectionList()
    {
        CompDataBase[] compList = super.getCompData().getCompList();
        // Draws numElement indexes out of the composite's length. How a count greater than the
        // length is handled is left to RandomMethods.
        int[] list = RandomMethods.getElements(numElement, compList.length);
        super.sortCompList(list);
    }
}
