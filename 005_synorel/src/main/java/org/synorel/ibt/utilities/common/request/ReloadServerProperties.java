package org.synorel.ibt.utilities.common.request;

/**
 * Request with no parameters, used to reload server properties.
 */
public class ReloadServerProperties extends RequestBase {

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -7529629498618967731L;

    /**
     * Creates a new ReloadServerProperties instance.
     */
    public ReloadServerProperties() {}
}
