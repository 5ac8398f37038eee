package org.synorel.ibt.delivery.server.controller.algorithm;

/**
 * The implement class of Linear algorithm. the algorithm selects the next component along 
 * the array of components. 
 */
public class Linear extends AlgorithmBase
{
    /**
     * Generated serialization ID
     */
    private static final long serialVersionUID = -821785231326755632L;

    /**
     * Create the components selection list.
     */
    @Override
    public void createSelectionList()
    {
        // The selection shares the composite's array itself, in its original order.
        super.setCompList(super.getCompData().getCompList());
    }
}
