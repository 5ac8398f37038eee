/*
 * Node component data whose constructor sets the selection algorithm name to the RandomSingle
 * algorithm class.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class ItemBlockSetData extends NodeCompDataBase{

    private static final long serialVersionUID = 3038900965180162202L;
    
    public ItemBlockSetData() {
        super();
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle");
    }

}
