/*
 * Node component data for an MST module; its constructor sets the linear selection algorithm.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class MSTData extends NodeCompDataBase {
    private static final long serialVersionUID = -171136751807281120L;

    public MSTData() {
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }

}
