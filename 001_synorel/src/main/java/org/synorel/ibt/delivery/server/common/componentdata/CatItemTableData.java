/*
 * Node component data with nothing beyond what NodeCompDataBase provides.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class CatItemTableData extends NodeCompDataBase{

    private static final long serialVersionUID = -7527930461023269607L;

}
