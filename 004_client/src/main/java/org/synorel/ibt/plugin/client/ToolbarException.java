package org.synorel.ibt.plugin.client;

/**
 * This exception class is for ToolbarView exceptions that
 * occur. These exceptions are thrown at all of the ToolbarView
 * level functions.
 */
public class ToolbarException extends ViewException {

    /**
     * ViewException wrapper for strings
     * @param message exception message
     */
    public ToolbarException(String message) {
        super(message);
    }

    /**
     * ViewException wrapper for strings and throwables
     * @param message exception message
     * @param cause the inciting throwable
     */
    public ToolbarException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * ViewException wrapper for invalid id ranges
     * @param id the invalid toolbar button id
     */
    public ToolbarException(int id) {
        // Used for a toolbar button id outside the accepted range; the id appears in the message.
        super("The id if out of range: " + id);
    }

}
