package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import java.util.ArrayList;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.StationId;

/**
 * Staff members of an administration whose data changed, sent to the cache proxy and passed on to
 * the admin stations.
 */
public class UpdateStaffRoster extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProgramAdminKey programAdminKey;
    private ArrayList<StaffMember> staffMembers;
    private StationId updatingStation;

    public UpdateStaffRoster(ProgramAdminKey programAdminKey, ArrayList<StaffMember> staffMembers, StationId updatingStation) {
        this.programAdminKey = programAdminKey;
        this.staffMembers = staffMembers;
        this.updatingStation = updatingStation;
    }

    public ProgramAdminKey getProgramAdminKey() {
        return programAdminKey;
    }

    public ArrayList<StaffMember> getStaffMembers() {
        return staffMembers;
    }

    public void setStaffMembers(ArrayList<StaffMember> staffMembers) {
        this.staffMembers = staffMembers;
    }

    public StationId getUpdatingStation() {
        return updatingStation;
    }

    public String getAdminCode() {
        return programAdminKey == null ? null : programAdminKey.getAdminName();
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
        buf.append("\tstaffMembers = ").append(staffMembers).append("\n");
        buf.append("\tupdatingStation = ").append(updatingStation).append("\n");
        return buf.toString();
    }
}
