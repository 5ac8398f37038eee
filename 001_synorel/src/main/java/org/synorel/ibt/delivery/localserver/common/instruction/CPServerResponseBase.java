/*
 * Base for responses that carry a timestamp and define equality and hashing by their toString
 * text, so subclasses shape both only through toString.
 */
package org.synorel.ibt.delivery.localserver.common.instruction;

public abstract class CPServerResponseBase {

    private long timestamp;

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Equal text means equal, even across different subclasses; the timestamp only counts if
        // toString includes it.
        if (obj.toString().compareTo(toString()) == 0) {
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return toString().hashCode();
    }
}
