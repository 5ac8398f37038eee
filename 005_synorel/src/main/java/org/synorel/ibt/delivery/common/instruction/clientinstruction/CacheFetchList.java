/*
 * Carries a cache fetch list and its sequence number to the client. Both fields are set only by
 * the constructor and read through getters, and myToString prints both for logging.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.Vector;

import org.synorel.util.str.StringHelper;

/** The client instruction used to transfer the cache fetch list to the client */

public class CacheFetchList extends ClientInstructionBase
{

    private static final long serialVersionUID = -4347181924163408572L;

    /**
     * Sequence number sent with the list; it stays 0 when the no-argument constructor is used.
     */
    private int fetchListSeqNum;

    private Vector fetchList;

    public CacheFetchList( int fetchListSeqNum, Vector fetchList )
    {
        this.fetchListSeqNum = fetchListSeqNum;
        this.fetchList = fetchList;
    }

    public CacheFetchList()
    {
    }

    public int getType()
    {
        return 4002;
    }

    public String getPackageComponentID()
    {
        // Unlike the other getters, this and getAuthenticationID throw on every call, so any
        // caller that reads them through the base type gets an UnsupportedOperationException for
        // this instruction.
        throw new UnsupportedOperationException();
    }

    public String getAuthenticationID()
    {
        throw new UnsupportedOperationException();
    }

    public int getFetchListSeqNum()
    {
        return fetchListSeqNum;
    }

    public Vector getFetchList()
    {
        return fetchList;
    }

    public String myToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "\t" ).append( "fetchListSeqNum = " ).append(
                fetchListSeqNum ).append( "\n" );

        sb.append( "\t" ).append(
                StringHelper.listToString( "fetchList", fetchList ) )
                .append( "\n" );

        return sb.toString();
    }

}
