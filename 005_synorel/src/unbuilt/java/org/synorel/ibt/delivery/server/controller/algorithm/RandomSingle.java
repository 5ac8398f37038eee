package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;

/*
 * RandomSingle algorithm selects one component at random.
 */
public class RandomSingle extends AlgorithmBase {
    private static final long serialVersionUID = 6332670392389761136L;

    @Override
    public void createSelectionList() {
        // Get the component list
        CompDataBase[] comps = super.getCompData().getCompList();

        // With no components compList is left as it was, possibly null.
        if (comps == null || comps.length == 0) {
            return;
        }

        double[] weightList = new double[comps.length];

        for (int i = 0; i < weightList.length; i++) {
            weightList[i] = comps[i].getWeight();
        }

        int[] selectedIndex = new int[1];

        // Use getElement(double[]) method to account for the weights of components
        selectedIndex[0] = RandomMethods.getElement(weightList);
        super.sortCompList(selectedIndex);
    }

    /*
     * createSelectionList(String): select the component with the designated attribute,
     * otherwise pick one according to the weights.
     */
    @Override
    public void createSelectionList(String selectionAttribute) {
        // Get the component list
        CompDataBase[] comps = super.getCompData().getCompList();

        if (comps == null || comps.length == 0) {
            return;
        }

        // Find specifically designated components first
        for (int i = 0; i < comps.length; i++) {
            String[] compAttributes = comps[i].getAttribute();
            if (compAttributes != null) {
                for (String attribute : compAttributes) {
                    // The first component with a matching attribute wins, ignoring case; weights
                    // play no part in that case.
                    if (attribute.equalsIgnoreCase(selectionAttribute)) {
                        super.sortCompList(new int[] { i });
                        return;
                    }
                }
            }
        }

        double[] weightList = new double[comps.length];
        for (int i = 0; i < weightList.length; i++) {
            weightList[i] = comps[i].getWeight();
        }

        int[] selectedIndex = new int[1];

        // Pick one according to the weights
        selectedIndex[0] = RandomMethods.getElement(weightList);
        super.sortCompList(selectedIndex);
    }

}
