package org.synorel.ibt.delivery.common.exceptions;

/**
 * A failure of the server while it processes an instruction sent by a client.
 */
public class ServerInstructionProcessingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServerInstructionProcessingException(String message) {
        super(message);
    }

    public ServerInstructionProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
