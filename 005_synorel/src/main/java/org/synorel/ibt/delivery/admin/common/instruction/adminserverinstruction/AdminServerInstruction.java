package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.common.instruction.Instruction;

/**
 * The common interface for all AdminServerInstruction types. This interface exists primarily as a single unification of interface point for all middleware methods to
 * pass Instructions without having to specify each required object derivative.
 * 
 */
public interface AdminServerInstruction extends Instruction
{
    /**
     * The parameter is named computerId but sets the originating station.
     */
    public void setStationId(StationId computerId);

    public StationId getStationId();

    /**
     * The getTimestamp method returns the timestamp this object had when it was "recorded" sometime in the past.
     * 
     * @return long
     */
    public long getTimestamp();

    /**
     * The resetTimestamp method sets the timestamp to the current time. This indicates the time at which this instruction is formally issued.
     * 
     * @return computed timestamp value.
     */
    public long resetTimestamp();

    /**
     * The setTimestampIfNotAlreadySet method sets the timestamp to the current time ONLY IF the timestamp was not already set. Use of this function should be adhered to
     * only when interacting with objects sent via Serialized form. In this case, the timestamp is sent as a non-zero value when the serialized object is sent across the
     * network.
     * 
     * @return computed timestamp value, or the old one. Always a non-zero value.
     */
    public long setTimestampIfNotAlreadySet();

    /**
     * The isTimestampSet method indicates if the timestamp for this object has been "set" by any means. If not, the "setTimestampIfNotAlreadySet" method will reset it
     * to the current time.
     * 
     * @return boolean indicating if timestamp has been set.
     */
    public boolean isTimestampSet();
}
