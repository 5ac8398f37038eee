/*
 * Holds a candidate's government ID entry: a sequence number, an ID string, a description and a
 * type, with TYPE_US_CITIZEN (1) and TYPE_NON_US_CITIZEN (2) as the type constants. toString
 * returns just the description, and equals and hashCode are both derived from that string. So two
 * entries with the same description are equal whatever their other fields, and toLogString is the
 * form that shows all four values.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

/**
 * Class to store the government id details of the Candidate
 *
 */
public class GovernmentIdData implements Serializable {

    public static final int TYPE_US_CITIZEN = 1;
    public static final int TYPE_NON_US_CITIZEN = 2;

    private int govtIdSeq;
    private String govtId;
    private String govtIdDesc;
    private int govtIdType;

    private static final long serialVersionUID = -526526127015706539L;

    public GovernmentIdData(int govtIdSeq, String govtId, String govtIdDesc, int govtIdType) {
        this.govtIdSeq = govtIdSeq;
        this.govtId = govtId;
        this.govtIdDesc = govtIdDesc;
        this.govtIdType = govtIdType;
    }

    public int getGovernmentIdSeq(){
        return govtIdSeq;
    }

    public String getGovernmentId(){
        return govtId;
    }

    public String getGovernmentIdDesc(){
        return govtIdDesc;
    }

    public int getGovtIdType(){
        return govtIdType;
    }

    public String toLogString(){
        // Example: new GovernmentIdData(2, "Unknown", "Unknown", TYPE_US_CITIZEN) logs as [2,
        // Unknown, Unknown, 1].
        return "[" + govtIdSeq + ", " + govtId + ", " + govtIdDesc + ", " + govtIdType + "]";
    }

    @Override
    public String toString(){
        return govtIdDesc;
    }

    public boolean equals(Object o){
        return (o instanceof GovernmentIdData) && o.toString().compareTo(toString()) == 0;
    }

    public int hashCode(){
        return toString().hashCode();
    }

}
