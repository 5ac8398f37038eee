package org.synorel.ibt.delivery.common;

import java.io.Serializable;

/**
 * What the adaptive access manager (OAAM) needs to know about the station that authenticates a
 * user: its MAC address, digital signature, site code and the function (application) asking,
 * and the station's id, type, OAAM session and digital cookie.
 */
public class OAAMParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Station type of a local server (cache proxy) station. */
    public static final String LOCAL_SERVER = "LOCAL_SERVER";

    private String macAddress;
    private String digitalSignature;
    private String siteCode;
    private String functionCode;
    private String stationId;
    private String stationType;
    private String sessionId;
    private String digitalCookie;

    public OAAMParams(String macAddress, String digitalSignature, String siteCode, String functionCode) {
        this.macAddress = macAddress;
        this.digitalSignature = digitalSignature;
        this.siteCode = siteCode;
        this.functionCode = functionCode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDigitalSignature() {
        return digitalSignature;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDigitalCookie() {
        return digitalCookie;
    }

    public void setDigitalCookie(String digitalCookie) {
        this.digitalCookie = digitalCookie;
    }
}
