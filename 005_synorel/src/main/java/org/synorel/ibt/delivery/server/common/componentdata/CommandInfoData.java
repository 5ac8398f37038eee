/*
 * Serializable record of a single command. The site code and cp id are given to the constructor
 * and have no setters. The sequence number, type, status, station type and id, start and end
 * timestamps, reason and appointment id are filled in afterwards through setters.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Generic data holder class with attributes suitable for a command.
 */
public class CommandInfoData implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 829663099931797378L;

    private String siteCode;
    private String cpId;
    /**
     * Starts at -1 rather than 0, so a caller reads -1 until setCommandSeq runs, and a sequence of
     * 0 set on purpose stays distinguishable.
     */
    private int commandSeq = -1;
    private String commandType;
    private String commandStatus;
    private String stationType;
    private String stationId;
    /**
     * The Timestamp objects are stored and returned as the same references, so mutating one
     * through a caller's handle also changes the value held here.
     */
    private Timestamp commandStart;
    private Timestamp commandEnd;
    private String reason;

    /**
     * Every other field starts null, except the sequence number.
     */
    public CommandInfoData(String siteCode, String cpId) {
        this.siteCode = siteCode;
        this.cpId = cpId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getCPId() {
        return cpId;
    }

    public int getCommandSeq() {
        return commandSeq;
    }

    public void setCommandSeq(int commandSeq) {
        this.commandSeq = commandSeq;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(String commandStatus) {
        this.commandStatus = commandStatus;
    }

    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Timestamp getCommandStart() {
        return commandStart;
    }

    public void setCommandStart(Timestamp commandStart) {
        this.commandStart = commandStart;
    }

    public Timestamp getCommandEnd() {
        return commandEnd;
    }

    public void setCommandEnd(Timestamp commandEnd) {
        this.commandEnd = commandEnd;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /** appointment the command is for; empty for a station command */
    private String appointmentId;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getReason() {
        return reason;
    }
}
