package org.synorel.businessdata.component;

/**
 * A component id is not valid.
 */
public class ComponentIDException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComponentIDException(String message, Throwable cause) {
        super(message, cause);
    }
}
