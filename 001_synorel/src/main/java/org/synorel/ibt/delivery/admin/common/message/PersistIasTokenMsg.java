package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

/**
 * Tells the cache proxy at cpUrl to keep the launch token of an appointment.
 */
public class PersistIasTokenMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String iasToken;
    private String apptId;
    private String regSysId;
    private String cpUrl;

    public PersistIasTokenMsg(String iasToken, String apptId, String regSysId, String cpUrl) {
        this.iasToken = iasToken;
        this.apptId = apptId;
        this.regSysId = regSysId;
        this.cpUrl = cpUrl;
    }

    public String getIasToken() {
        return iasToken;
    }

    public String getApptId() {
        return apptId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public String getCpUrl() {
        return cpUrl;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tiasToken = <hidden>\n");
        buf.append("\tapptId = ").append(apptId).append("\n");
        buf.append("\tregSysId = ").append(regSysId).append("\n");
        buf.append("\tcpUrl = ").append(cpUrl).append("\n");
        return buf.toString();
    }
}
