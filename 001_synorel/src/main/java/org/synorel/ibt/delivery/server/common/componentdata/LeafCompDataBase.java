/*
 * Abstract base for leaf components; adds no state beyond CompDataBase.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public abstract class LeafCompDataBase extends CompDataBase {

    private static final long serialVersionUID = -454196794095864146L;
    public LeafCompDataBase() {
        super();
    }

}
