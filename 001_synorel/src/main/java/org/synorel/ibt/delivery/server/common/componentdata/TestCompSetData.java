package org.synorel.ibt.delivery.server.common.componentdata;

/**
 * This component is to organize a selected subset of Test Components in a TestSet.
 * For example, there are 4 sections in Reading TestSet, 3 of 4 reading sections are selected. Then those 3 selected
 * sections will be organized under a TestCompSet in a TestSet. 
 */

public class TestCompSetData extends NodeCompDataBase
{
    private static final long serialVersionUID = -1573861187949237217L;
    
    /**
     * A TestCompSet is selected with a random single selection algorithm, not the linear one used
     * by Session and Test.
     */
    public TestCompSetData()
    {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.TestCompSet");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle");
    }
}
