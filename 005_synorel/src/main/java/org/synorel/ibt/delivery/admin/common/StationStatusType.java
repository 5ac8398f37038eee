package org.synorel.ibt.delivery.admin.common;

import org.synorel.util.classutil.ConstantObject;

/**
 * Typed constants for the lifecycle states of a station as tracked on the admin system.
 */
public class StationStatusType extends ConstantObject {

  //constants
    public static final StationStatusType CONNECTED = new StationStatusType("CONNECTED");
    public static final StationStatusType RESERVED = new StationStatusType("RESERVED");
    public static final StationStatusType READY_FOR_CANDIDATE = new StationStatusType("READY_FOR_CANDIDATE");
    public static final StationStatusType READY_FOR_RESERVED_CANDIDATE = new StationStatusType("READY_FOR_RESERVED_CANDIDATE");
    public static final StationStatusType CANDIDATE_ASSIGNED = new StationStatusType("CANDIDATE_ASSIGNED");
    public static final StationStatusType RUNNING_CANDIDATE = new StationStatusType("RUNNING_CANDIDATE");
    public static final StationStatusType COMPLETED_CANDIDATE = new StationStatusType("COMPLETED_CANDIDATE");
    public static final StationStatusType STOPPED = new StationStatusType("STOPPED");

  //constructors
    protected StationStatusType(String name){
        super(name);
    }

    /**
     * equals compares this StationStatusType to the given Object to determine if the two objects are equivalent.
     * @param obj the object to compare this object to for equality test
     * @return boolean indicating if two objects are equivalent
     */
    public boolean equals(Object obj){
        // Equality is by name only, so two separately built instances with the same name compare
        // equal.
        if(obj!=null && obj instanceof StationStatusType){
            StationStatusType compObj = (StationStatusType)obj;
            return 0 == this.getName().compareTo(compObj.getName());
        }
        else{
            return false;
        }
    }

    /**
     * hashCode returns a hash code value for this object
     * @return int hash value based on the name
     */
    public int hashCode(){
        // This hashes toString(), which returns getName(), so equal names give equal hashes,
        // consistent with equals.
        return this.toString().hashCode();
    }

    /**
     * toString returns a String representation of this object
     * @return String the String representation of this object
     */
    public String toString(){
        return this.getName();
    }

}
