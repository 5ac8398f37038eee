package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import java.util.List;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The staff roster of an administration.
 */
public class GetStaffRosterResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<StaffMember> staffRoster;

    public GetStaffRosterResponse(List<StaffMember> staffRoster) {
        this.staffRoster = staffRoster;
    }

    public List<StaffMember> getStaffRoster() {
        return staffRoster;
    }

    public int getType() {
        return AdminInstructionTypes.GET_STAFF_ROSTER_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tstaffRoster = ").append(staffRoster).append("\n");
        return buffer.toString();
    }
}
