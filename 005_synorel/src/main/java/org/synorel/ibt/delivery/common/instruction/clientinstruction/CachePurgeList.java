/*
 * Passes a purge list to the client as the type-4005 instruction. The Vector is kept as given,
 * returned by its getter and printed through StringHelper.listToString.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.Vector;

import org.synorel.util.str.StringHelper;

/**
 * This client instruction is used to pass the PurgeList to the client
 * 
 */
public class CachePurgeList extends ClientInstructionBase
{

    private static final long serialVersionUID = -3686590595622892278L;

    private Vector purgeList;

    public CachePurgeList( Vector purgeList )
    {
        super();
        this.purgeList = purgeList;
    }

    public CachePurgeList()
    {
    }

    public int getType()
    {
        return 4005;
    }

    public String getPackageComponentID()
    {
        // Both ID accessors throw UnsupportedOperationException on every call, so callers that
        // handle instructions generically must not ask this type for a package component ID or
        // authentication ID.
        throw new UnsupportedOperationException();
    }

    public String getAuthenticationID()
    {
        throw new UnsupportedOperationException();
    }

    public Vector getPurgeList()
    {
        return purgeList;
    }

    public String myToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "\t" ).append(
                StringHelper.listToString( "purgeList", purgeList ) )
                .append( "\n" );

        return sb.toString();
    }

}
