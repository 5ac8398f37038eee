/*
 * Records a numbered log event for a component ID, with an optional message that only the
 * three-argument constructor sets. All fields are fixed at construction.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class LogEvent extends ServerInstructionBase {
    private static final long serialVersionUID = -1986160019801777210L;

    // Fields.
    private int logEventID;
    private String componentID;
    private String message;

    /**
     * Leaves the message null.
     */
    public LogEvent(int logEventID, String componentID) {
        this.logEventID = logEventID;
        this.componentID = componentID;
    }
    
    public LogEvent() {
    }
    
    public LogEvent(int logEventID, String componentID, String message) {
        this.logEventID = logEventID;
        this.componentID = componentID;
        this.message = message;
    }

    @Override
    public int getType() {
        return 2003;
    }

    /**
     * @return Returns the logEventID.
     */
    public int getLogEventID() {
        return logEventID;
    }

    /**
     * @return Returns the componentID.
     */
    public String getComponentID() {
        return componentID;
    }
    
    /**
     * Null unless the three-argument constructor was used.
     */
    public String getMessage() {
        return message;
    }
    
    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        b.append("\tlogEventID = ").append(logEventID).append("\n");
        // Prints the event number and the component ID. The message is not part of this text.
        b.append("\tcomponentID = ").append(componentID).append("\n");
        return b.toString();
    }
}
