/*
 * Wraps a ServerInstruction so the client can send it to the server at once, optionally tagged
 * with an index. The one-argument constructor passes NO_INDEX_AVAILABLE on to the two-argument
 * one, and myToString prints both fields for logging.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

public class AskServer extends SendImmediatelyClientInstruction implements
        Indexical
{

    private static final long serialVersionUID = -6494549712038718483L;

    /**
     * Sentinel index meaning no index was given; it is the field's default, so both the
     * one-argument and the no-argument constructors leave the index at -1.
     */
    public static final int NO_INDEX_AVAILABLE = -1;

    private ServerInstruction serverInstruction;

    private int index = NO_INDEX_AVAILABLE;

    public AskServer( ServerInstruction serverInstruction )
    {
        this( serverInstruction, NO_INDEX_AVAILABLE );
    }

    public AskServer()
    {
    }

    public AskServer( ServerInstruction serverInstruction, int index )
    {
        this.serverInstruction = serverInstruction;
        this.index = index;
    }

    public int getType()
    {
        return 1015;
    }

    public int getIndex()
    {
        return index;
    }

    public ServerInstruction getServerInstruction()
    {
        return serverInstruction;
    }

    public String myToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "\tindex = " ).append( index ).append( "\n" );

        sb.append( "\tserverInstruction = " ).append(
                ( serverInstruction == null ) ? "null"
                        : serverInstruction.toString().replaceAll("\n", "\n\t").trim() )
                .append( "\n" );

        return sb.toString();
    }
}
