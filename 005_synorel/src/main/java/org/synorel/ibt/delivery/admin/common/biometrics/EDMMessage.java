package org.synorel.ibt.delivery.admin.common.biometrics;

/**
 * The Class EDMMessage.
 */
public class EDMMessage {

    /** The tca match. */
    private boolean tcaMatch = true;

    /** The cancelled. */
    private boolean cancelled = true;

    /**
     * Sets the tCA match.
     * 
     * @param match
     *            the match
     */
    public void setTCAMatch(boolean match) {
        // The parser only ever sets this to false, on a NoMatch found action.
        this.tcaMatch = match;
    }

    /**
     * Gets the tCA match.
     * 
     * @return the tCA match
     */
    public boolean getTCAMatch() {
        return this.tcaMatch;
    }

    /**
     * Checks if is cancelled.
     * 
     * @return true, if is cancelled
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Sets the cancelled.
     * 
     * @param cancelled
     *            the new cancelled
     */
    public void setCancelled(boolean cancelled) {
        // This starts true so an EDM message with no FingerPrint element reads as cancelled.
        this.cancelled = cancelled;
    }
}
