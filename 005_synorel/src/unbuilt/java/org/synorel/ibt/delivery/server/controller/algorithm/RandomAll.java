package org.synorel.ibt.delivery.server.controller.algorithm;

/*
 * RandomAll algorithm names all the components in random order.
 */
public class RandomAll extends AlgorithmBase {
    private static final long serialVersionUID = -5727503073063211228L;

    @Override
    public void createSelectionList() {
        // Selects every index once, so compList ends up as a random permutation of the whole list.
        int[] selectedComps = RandomMethods.getAllElements(super.getCompData().getCompList().length);
        super.sortCompList(selectedComps);
    }
}
