/*
 * Read-only pair of a program administration timestamp and an int center offset.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

import java.sql.Timestamp;

public class StnProgramAdminDateData {
    private Timestamp programAdminDate;

    private int centerOffset;

    public Timestamp getProgramAdminDate() {
        return programAdminDate;
    }

    public int getCenterOffset() {
        return centerOffset;
    }
}
