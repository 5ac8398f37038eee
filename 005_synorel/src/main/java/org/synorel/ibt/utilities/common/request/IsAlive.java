package org.synorel.ibt.utilities.common.request;

/**
 * Request with no fields, used for a liveness check. All the information it carries is its type.
 */
public class IsAlive extends RequestBase {

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 2496973967384785556L;

    /**
     * Creates a new IsAlive instance.
     */
    public IsAlive() {}

}
