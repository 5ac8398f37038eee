package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.ArrayList;

import org.synorel.util.str.StringHelper;

/**
 * Instructs the client to cancel all timers in the session
 * 
 */
public class CancelAllTimers extends ClientInstructionBase
{

    private static final long serialVersionUID = 3928886272399806530L;

    /**
     * Starts empty so getExcludedTimers never returns null, and an empty list means every timer is
     * cancelled.
     */
    private ArrayList<String> excludedTimers = new ArrayList<String>();

    public CancelAllTimers()
    {
    }

    /**
     * Adds the specified timer to the list of timers that the client must not
     * cancel
     * 
     * @param timer
     */
    public void addExcludedTimer( String timer )
    {
        // Null names are dropped silently; duplicates are kept, since the list does not check for
        // them.
        if ( timer != null )
        {
            excludedTimers.add( timer );
        }
    }

    /**
     * Returns the list of timers that the client must not cancel
     * 
     * @return the list of timers
     */
    public ArrayList<String> getExcludedTimers()
    {
        return excludedTimers;
    }

    @Override
    public int getType()
    {
        return 1062;
    }

    @Override
    public String myToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "\t" ).append(
                StringHelper.listToString( "excludedTimers", excludedTimers ) )
                .append( "\n" );

        return sb.toString();
    }

}
