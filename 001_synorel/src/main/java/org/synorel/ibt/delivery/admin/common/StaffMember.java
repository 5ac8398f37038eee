package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.Date;

/**
 * A member of the test center staff on an administration's staff roster, and whether they have
 * checked in. A station locks the member while working on them.
 */
public class StaffMember extends LockableObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private TCAProfile profile;
    private StaffMemberStatus status;

    public StaffMember(TCAProfile profile, StaffMemberStatus status) {
        this.profile = profile;
        this.status = status;
    }

    public TCAProfile getProfile() {
        return profile;
    }

    public StaffMemberStatus getStatus() {
        return status;
    }

    public void setStatus(StaffMemberStatus status) {
        this.status = status;
    }

    public boolean isCheckedIn() {
        return StaffMemberStatus.CHECKED_IN.equals(status);
    }

    @Override
    public String buildLockFailureErrorMessage() {
        return buildLockFailureErrorMessage(getLockedStationId(), getLockedTimestamp(), getLockReason());
    }

    @Override
    public String buildLockFailureErrorMessage(StationId lockedStationId, long lockedTimestamp, String lockReason) {
        return "Staff member " + profile.getStnUsername() + " is locked by station "
                + (lockedStationId == null ? null : lockedStationId.getName()) + "\n" + "Lock Time: "
                + new Date(lockedTimestamp) + "\n" + "Lock Reason: " + lockReason;
    }

    @Override
    public String toString() {
        return "StaffMember[" + profile.getStnUsername() + ", " + status + "]";
    }
}
