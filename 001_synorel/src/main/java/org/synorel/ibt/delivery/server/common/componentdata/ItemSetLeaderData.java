/*
 * Leaf component data for an item set leader, naming its controller class in the constructor and
 * carrying a time limit that defaults to zero.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class ItemSetLeaderData extends LeafCompDataBase {

    private static final long serialVersionUID = 1627687410982660474L;
    private int timeLimit;

    public ItemSetLeaderData() {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.ItemSetLeader");
    }
    public int getTimeLimit() {
        return timeLimit;
    }
    public void setTimeLimit(final int timeLimit) {
        this.timeLimit = timeLimit;
    }

}
