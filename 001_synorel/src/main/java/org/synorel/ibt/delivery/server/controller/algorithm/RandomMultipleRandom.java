package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;

/**
 * The implement class of RandomMultipleRandom algorithm. The algorithm selects
 * components of the composite instance at random.
 */
public class RandomMultipleRandom extends AlgorithmBase
{
    /**
     * Generated serialization ID
     */
    private static final long serialVersionUID = -3848519465001807861L;

    /**
     * Create the components selection list.
     */
    @Override
    public void createSelectionList()
    {
        CompDataBase[] compList = super.getCompData().getCompList();
        // The number of picks is decided by RandomMethods from the length alone.
        int[] list = RandomMethods.getElements(compList.length);
        super.sortCompList(list);
    }
}
