package org.synorel.ibt.delivery.admin.common.clep;

import java.util.List;

/**
 * The serverless CLEP portal's answer to a remote proctored check-in, with the candidate's ADA
 * accommodations.
 */
public class PortalRPCheckinResponse extends PortalCheckinResponse {

    private static final long serialVersionUID = 1L;

    private List<ADAData> adaList;
    /** The answer as logged, with personal data left out. */
    private String xmlloggingStr;

    public List<ADAData> getAdaList() {
        return adaList;
    }

    public String getXmlloggingStr() {
        return xmlloggingStr;
    }

}
