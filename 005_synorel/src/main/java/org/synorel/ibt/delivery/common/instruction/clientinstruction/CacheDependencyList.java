/*
 * Carries a dependency map from server to client as the type-4003 client instruction, and renders
 * the map through StringHelper.hashToString for logging.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.HashMap;

import org.synorel.util.str.StringHelper;

/**
 * The client instruction used to transfer the cache dependency list to the
 * client
 * 
 */
public class CacheDependencyList extends ClientInstructionBase
{

    private static final long serialVersionUID = 266089510605331780L;

    /**
     * Raw HashMap whose key and value types the code does not fix; the getter returns this same
     * object, and it stays null when the no-argument constructor is used.
     */
    private HashMap depList;

    public CacheDependencyList( HashMap depList )
    {
        super();
        this.depList = depList;
    }

    public CacheDependencyList()
    {
        super();
    }

    public int getType()
    {
        return 4003;
    }

    /**
     * @return the depList
     */
    public HashMap getDependencyList()
    {
        return depList;
    }

    public String myToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "\t" ).append( StringHelper.hashToString( "depList", depList ) )
                .append( "\n" );

        return sb.toString();
    }

}
