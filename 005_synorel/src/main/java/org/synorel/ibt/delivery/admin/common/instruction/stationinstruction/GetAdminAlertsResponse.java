/*
 * Carries a list of admin alert queue entries back as a serializable station instruction response.
 * It hands the list out through a getter and renders it for logs with StringHelper.listToString
 * under the label alerts.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.util.str.StringHelper;

public class GetAdminAlertsResponse extends StationInstructionBase
        implements Serializable {

    private List<AdminAlertQueueEntry> alerts;

    public GetAdminAlertsResponse(List<AdminAlertQueueEntry> xAlerts) {
        // Keeps the caller's list reference as given, so later changes to that list show through
        // getAlerts.
        alerts = xAlerts;
    }


    public List<AdminAlertQueueEntry> getAlerts() {
        return alerts;
    }

    @Override
    public String myStationInstructionToString() {
        return StringHelper.listToString("alerts", alerts);
    }

    public int getType() {
        return 8005;
    }
}
