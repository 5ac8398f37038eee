package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.common.instruction.InstructionBase;

/**
 * The common implementation class for all Instructions between the Admin Server and Clients.
 * 
 * 
 */

abstract public class AdminServerInstructionBase extends InstructionBase implements Serializable, AdminServerInstruction
{

    /** The station I.D. that originated this instruction. May be null. **/
    private StationId stationId;

    /**
     * Indicates the time this object was stamped, in milliseconds after the epoch. A value of zero or less means not set.
     */
    private long timestamp;

    /**
     * The getStationId method returns the StationId that generated this instruction
     */
    public StationId getStationId()
    {
        // Null when no station has been assigned.
        return stationId;
    }

    public void setStationId(StationId computerId)
    {
        this.stationId = computerId;
    }

    /**
     * The getTimestamp method returns the timestamp this object had when it was "recorded" sometime in the past.
     * 
     * @return long
     */
    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * The setTimestamp method sets the timestamp to a known time. This is used when the object is deserialized from the wire or other persisted state to reset its real
     * timestamp.
     */
    public final void setTimestamp(long ts)
    {
        // Any value is accepted. Zero or a negative value puts the instruction back into the
        // not-set state, so a later setTimestampIfNotAlreadySet will replace it with the current
        // time.
        this.timestamp = ts;
    }

    /**
     * The resetTimestamp method sets the timestamp for this AdminServerInstruction to be the current time. This indicates the time this instruction is formally issued.
     * 
     * @return computed timestamp value.
     */
    public final long resetTimestamp()
    {

        timestamp = System.currentTimeMillis();
        return timestamp;
    }

    /**
     * The setTimestampIfNotAlreadySet method sets the timestamp to the current time ONLY IF the timestamp was not already set. Use of this function should be adhered to
     * only when interacting with objects sent via Serialized form. In this case, the timestamp is sent as a non-zero value when the serialized object is sent across the
     * network.
     * 
     * @return computed timestamp value, or the old one. Always a non-zero value.
     */
    public final long setTimestampIfNotAlreadySet()
    {
        // Returns the existing value when it is above zero, otherwise the current time in
        // milliseconds, which is also stored.
        return isTimestampSet() ? timestamp : resetTimestamp();
    }

    /**
     * The isTimestampSet method indicates if the timestamp for this object has been "set" by any means. If not, the "setTimestampIfNotAlreadySet" method will reset it
     * to the current time.
     * 
     * @return boolean indicating if timestamp has been set.
     */
    public final boolean isTimestampSet()
    {
        // Treats zero and negative values alike as unset, so the default field value of zero
        // counts as unset.
        return timestamp > 0L;
    }

    /**
     * The myAdminServerInstructionToString method returns the instruction-specific part of the string representation. This method is invoked by myToString.
     * 
     * @return String
     */
    abstract public String myAdminServerInstructionToString();

    /**
     * The myToString method returns the string representation of an AdminServerInstruction object. It lists the class, station and timestamp state, followed by the
     * implementation specific content returned by myAdminServerInstructionToString.
     * 
     * @return java.lang.String
     */
    public String myToString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tclass = " + getClass().getName() + "\n");

        buffer.append("\tstationId = " + stationId + "\n");
        // The unset branch appends no newline, so the subclass text that follows starts on the
        // same line.
        if (timestamp > 0)
        {
            buffer.append("\ttimestamp = <set>\n");
        }
        else
        {
            buffer.append("\ttimestamp = <negative value - not set>");
        }

        // A newline is added after the subclass part even when that part already ends in one.
        buffer.append(myAdminServerInstructionToString() + "\n");
        return buffer.toString();
    }
}
