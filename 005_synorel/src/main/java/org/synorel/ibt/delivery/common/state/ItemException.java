package org.synorel.ibt.delivery.common.state;

/**
 * This exception is thrown whenever an error occurs changing or reading the
 * state of an item, for example an invalid instruction index or a group index
 * that is out of range.
 */
public class ItemException extends RuntimeException {
    /**
     * This is unchecked, so callers are not forced to catch it even where a method declares it.
     */
    private static final long serialVersionUID = -647567468582915870L;

    /**
     * Constructor taking a message.
     * @param message The detail message (which is saved for later retrieval by the
     *                Throwable.getMessage() method).
     *
     */
    public ItemException(String message) {
        super(message);
    }
}
