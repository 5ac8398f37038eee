/*
 * Node component data whose children are picked by the RandomSingle selection algorithm set in its
 * constructor.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class ItemTableSetData extends NodeCompDataBase {
    private static final long serialVersionUID = 2888605809025883696L;

    public ItemTableSetData() {
         super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle");
    }

}
