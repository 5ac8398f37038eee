package org.synorel.ibt.plugin.client;

/**
 * Result codes returned by show: OK is 1 and CANCEL is -1, so callers compare against these
 * constants rather than a boolean.
 */
public interface ConfirmationDisplay {
    public static final int OK = 1;
    public static final int CANCEL = -1;

    /**
     * Displays the confirm dialog with two options 'OK' and 'Cancel'
     *
     * @param text user defined message
     * @return OK if user selects the 'OK' option, CANCEL otherwise
     */
    public int show( String text );
}
