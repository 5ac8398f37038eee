/*
 * Selects a random number of distinct components, in random order, from the node's component list
 * and stores them through sortCompList.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;

/*
 * RandomMultipleRandom algorithm selects a random number of components in random order.
 */
public class RandomMultipleRandom extends AlgorithmBase {
    private static final long serialVersionUID = -3848519465001807861L;

    @Override
    public void createSelectionList() {
        NodeCompDataBase compData = super.getCompData();

        CompDataBase[] comps = compData.getCompList();

        // The count is drawn from 0 to length - 1, so every component is never chosen; an empty
        // list fails in nextInt(0).
        int[] selectedIndex = RandomMethods.getElements(comps.length);
        super.sortCompList(selectedIndex);
    }
}
