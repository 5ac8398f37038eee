package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

import org.synorel.util.classutil.ConstantObject;

/**
 * StationType represents an enumerated set of station types that are applicable with this delivery application. The set
 * of values is used for categorizing different stations.
 */
public class StationType extends ConstantObject implements Serializable {

    /**
     * A short code kept alongside the display name, for example "WKS" for "Work Station".
     */
    private String abbreviation;

    //constants
    public final static StationType ADMIN_STATION = new StationType("Admin Station", "ADM");
    public final static StationType WORK_STATION = new StationType("Work Station", "WKS");
    /** LOCAL_SERVER machine type constant. */
    public final static StationType LOCAL_SERVER = new StationType("Local Server", "LS");

    /**
     * StationType constructor
     * @param name String
     */
    protected StationType(String name, String abbreviation) {
        super(name);
        this.abbreviation = abbreviation;
    }

    /**
     * Gets this type's abbreviation.
     * @return String
     */
    public String getAbbreviation() {
        return abbreviation;
    }
}
