/*
 * Component data with no state of its own, extending CompDataBase directly.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class NoOpData extends CompDataBase {

    private static final long serialVersionUID = 39733786211219714L;

    public NoOpData() {
        super();
    }

}
