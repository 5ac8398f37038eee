package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.StationId;

/**
 * Asks the primary cache proxy to launch a candidate's test on a workstation, with a token the
 * launching cache proxy accepts.
 */
public class LaunchTestWithTokenMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private STNCandidate candidate;
    private StationId workstationId;

    public LaunchTestWithTokenMsg(STNCandidate candidate, StationId workstationId) {
        this.candidate = candidate;
        this.workstationId = workstationId;
    }

    public STNCandidate getCandidate() {
        return candidate;
    }

    public StationId getWorkstationId() {
        return workstationId;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tcandidate = ").append(candidate).append("\n");
        buf.append("\tworkstationId = ").append(workstationId).append("\n");
        return buf.toString();
    }
}
