/*
 * Carries a failure message and a stack trace as plain strings, both set only by the two-argument
 * constructor. It inherits the send-immediately flag, which starts as true.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import java.io.Serializable;

public class ClientFailed extends SendImmediatelyServerInstruction implements Serializable {
    private static final long serialVersionUID = -1457558306687317542L;
    
    // Fields.
    private String stackTrace;
    private String message;
    
    /**
     * The message comes first and the stack trace second, although the body assigns them in the
     * opposite order.
     */
    public ClientFailed(String message, String stackTrace) {
        this.stackTrace = stackTrace;
        this.message = message;
    }
    
    public ClientFailed() {
    }
    
    @Override
    public int getType() {
        return 2009;
    }
    
    /**
     * @return Returns the stackTrace.
     */
    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * @return Returns the message.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        b.append("\tmessage = ").append(message).append("\n");
        // The whole stack-trace string is appended after the message, so this text can span many
        // lines.
        b.append("\tstackTrace = ").append(stackTrace).append("\n");
        return b.toString();
    }
    
}
