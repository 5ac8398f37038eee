/*
 * Serializable envelope for a payload, stamped with its creation time in milliseconds; equality
 * and hash cover both payload and timestamp.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

public class CFMessage implements Serializable {
    public static final String MESSAGE_CENTER_ID = "MessageCenter";

    /**
     * Set at construction by either constructor and never changed, since there is no setter for
     * it.
     */
    private long timestamp = System.currentTimeMillis();
    private Object payload;

    public CFMessage() {
        super();
    }

    public CFMessage(Object payload) {
        this();
        this.payload = payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((payload == null) ? 0 : payload.hashCode());
        // Folds the 64-bit timestamp into an int by XORing its high and low halves before mixing
        // it in.
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        CFMessage other = (CFMessage) obj;
        if(payload == null) {
            if(other.payload != null) {
                return false;
            }
        }
        else if(!payload.equals(other.payload)) {
            return false;
        }
        // Because the timestamp counts, two messages with equal payloads created in different
        // milliseconds are unequal.
        if(timestamp != other.timestamp) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the class name alone when payload is null, otherwise the name, a colon and the
        // payload.
        return getClass().getSimpleName() + (payload != null ? ":" + payload : "");
    }
}
