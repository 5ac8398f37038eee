package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;

/**
 * The implement class of RandomAll algorithm. The algorithm selects all components of the 
 * composite instance. 
 */
public class RandomAll extends AlgorithmBase
{
    /**
     * Generated serialization ID
     */
    private static final long serialVersionUID = -5727503073063211228L;

    /**
     * Create the components selection list.
     */
    @Override
    public void createSelectionList()
    {
        // Every component is kept; only the order comes from RandomMethods.
        CompDataBase[] compList = super.getCompData().getCompList();
        int[] list = RandomMethods.getAllElements(compList.length);
        // Maps the returned indexes back to components in that order.
        super.sortCompList(list);
    }
}
