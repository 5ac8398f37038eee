package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;

/**
 * The implement class of RandomSingle algorithm. The algorithm selects a component from 
 * all components in the composite instance based on the weight.
 */
public class RandomSingle extends AlgorithmBase
{
    /**
     * Generated serialization ID
     */
    private static final long serialVersionUID = 6332670392389761136L;

    /**
     * Create the components selection list.
     */
    @Override
    public void createSelectionList()
    {
        CompDataBase[] compList = super.getCompData().getCompList();
        // With no components the selection list stays as it was, possibly null.
        if (compList == null || compList.length == 0)
        {
            return;
        }
        
        double[] weight = new double[compList.length];
        for (int i = 0; i < weight.length; i++)
        {
            // Weights stay aligned with array positions, so the returned index maps straight back.
            weight[i] = compList[i].getWeight();
        }
        
        // The selection always holds exactly one component.
        int[] list = new int[] {RandomMethods.getElement(weight)};
        super.sortCompList(list);
    }
    
    /**
     * Create the components selection based on the specified attribute. The algorithm 
     * searches the components with the specified attribute by the order of the array.
     * If there is a component with the specified attribute, the component is selected.
     * If there is no component with the specified attribute, the algorithm selects a
     * component based on the weight. 
     */
    @Override
    public void createSelectionList(String attribute)
    {
        CompDataBase[] compList = super.getCompData().getCompList();
        if (compList == null || compList.length == 0)
        {
            return;
        }
        
        // Scans in array order; the first component with a case-insensitive match wins.
        for (int i = 0; i < compList.length; i++)
        {
            String[] compAttr = compList[i].getAttribute();
            if (compAttr != null)
            {
                for (String attr : compAttr)
                {
                    if (attr.equalsIgnoreCase(attribute))
                    {
                        int[] list = new int[] {i};
                        super.sortCompList(list);
                        return;
                    }
                }
            }
        }
        
        // Falls back to a weighted draw only when no attribute matches.
        double[] weight = new double[compList.length];
        for (int i = 0; i < weight.length; i++)
        {
            weight[i] = compList[i].getWeight();
        }
        
        int[] list = new int[] {RandomMethods.getElement(weight)};
        super.sortCompList(list);
    }
}
