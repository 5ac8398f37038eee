/*
 * Node component data whose constructor sets the selection algorithm name to the Linear algorithm
 * class.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class ItemBlockData extends NodeCompDataBase {

    private static final long serialVersionUID = -3331730908769272139L;

    public ItemBlockData() {
        super();
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }
}
