/*
 * Tells the client to cancel one timer named by its ID. It reports start and finish log events 25
 * and 26 and uses the timer ID as the logged component ID.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * This client instruction is used to instruct the client to cancel the
 * specified timer.
 * 
 */
public class CancelTimer extends ClientInstructionBase implements
        LogEventInstruction
{

    private static final long serialVersionUID = -1138725740246289231L;

    private String timerId;

    public CancelTimer( String timerId )
    {
        super();
        // Goes through the protected setter, so a subclass that overrides setTimerId also sees the
        // value given at construction.
        setTimerId( timerId );
    }

    public CancelTimer()
    {
    }

    protected void setTimerId( String timerId )
    {
        this.timerId = timerId;
    }

    public String getTimerId()
    {
        return timerId;
    }

    public int getType()
    {
        return 1009;
    }

    public int getStartedInstructionLogEvent()
    {
        return 25;
    }

    public int getFinishedInstructionLogEvent()
    {
        return 26;
    }

    public String getLogComponentID()
    {
        return getTimerId();
    }

    public String myToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "\t" ).append( "timerId = " ).append( timerId ).append(
                "\n" );

        return sb.toString();
    }

    public void setLogEventInstType()
    {
        // Marks this instance as a log-event instruction through the inherited flag setter.
        this.setLogEventInst(true);
    }
}
