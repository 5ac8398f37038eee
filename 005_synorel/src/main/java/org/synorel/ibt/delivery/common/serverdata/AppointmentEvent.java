package org.synorel.ibt.delivery.common.serverdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An event recorded for an appointment, such as a remote proctoring event, with its payload.
 */
public class AppointmentEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appointmentId;
    private String regSysId;
    private String eventType;
    private String payload;
    private Timestamp createTime;
    private int createUId;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public void setRegSysId(String regSysId) {
        this.regSysId = regSysId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public int getCreateUId() {
        return createUId;
    }

    public void setCreateUId(int createUId) {
        this.createUId = createUId;
    }
}
