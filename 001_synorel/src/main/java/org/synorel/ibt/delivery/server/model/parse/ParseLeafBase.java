/*
 * Base for leaf parsers, adding a helper that stores a parsed component ID in leaf component data.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;

public abstract class ParseLeafBase extends ParseBase
{
    private static final long serialVersionUID = 5902906245847612130L;

    protected ParseLeafBase(String pkgId)
    {
        super(pkgId);
    }

    /**
     * Returns the section size minus the base size; for example, 20 minus 6 gives 14.
     */
    protected int parseCompID(LeafCompDataBase compData)
    {
        StrTagData strTagData = parseCompID();
        compData.setCompId(strTagData.getData());
        // Return the size of String data
        return (strTagData.getSectionSize() - strTagData.getBaseSize());
    }


}
