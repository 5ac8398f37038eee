package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

/**
 * Tells the cache proxy at cpUrl to stop its active test sessions (emergency pause).
 */
public class StopActiveCandidatesMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpUrl;

    public StopActiveCandidatesMsg(String cpUrl) {
        this.cpUrl = cpUrl;
    }

    public String getCpUrl() {
        return cpUrl;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tcpUrl = ").append(cpUrl).append("\n");
        return buf.toString();
    }
}
