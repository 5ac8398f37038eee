package org.synorel.ibt.plugin.client;

/**
 * Exception for font loading failure.
 */
public class FontNotFoundException extends ViewException {

    /**
     * Constructor.
     *
     * @param message exception message
     */
    public FontNotFoundException( String message ) {

        // Carries only the message of the failed font load.
        super( message );
    }

    /**
     * Constructor.
     *
     * @param message exception message
     * @param cause   exception cause
     */
    public FontNotFoundException( String message, Throwable cause ) {

        // Keeps the underlying failure as cause.
        super( message, cause );
    }
}
