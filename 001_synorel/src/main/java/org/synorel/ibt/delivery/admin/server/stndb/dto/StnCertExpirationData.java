/*
 * Holds a login id, a program id and an expiration timestamp, exposed read-only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

import java.sql.Timestamp;

public class StnCertExpirationData {
    private String loginId;
    
    private String programId;

    private Timestamp expiration;
    
    public String getLoginId() {
        return loginId;
    }

    public String getProgramId() {
        return programId;
    }

    public Timestamp getExpiration() {
        return expiration;
    }
}
