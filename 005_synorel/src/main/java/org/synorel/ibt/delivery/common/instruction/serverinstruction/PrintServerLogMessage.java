package org.synorel.ibt.delivery.common.instruction.serverinstruction;

/**
* PrintServerLogMessage is a ServerInstruction that instructs the 
* server to issue a print statement to its log.
*/
public class PrintServerLogMessage extends ServerInstructionBase {
    /**
     * The message is final, so each instance carries exactly one message for its lifetime.
     */
    private static final long serialVersionUID = 2666644282958245090L;

    // Fields.
    private final String message;
    
    public PrintServerLogMessage(String message) {
        this.message = message;
    }

    public PrintServerLogMessage() {
        // The no-argument form uses an empty message instead of null.
        this.message = "";
    }

    /**
     * @return Returns the message.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String myServerInstructionToString() {
        return "\tmessage = " + message + "\n";
    }

    @Override
    public int getType() {
        return 2022;
    }


}
