package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * A program administration held at the test center on a given day: its name, description and
 * program, how many seats it has, the tests it delivers, and the statuses it went through. A
 * station locks it while it works on it.
 */
public class ProgramAdmin extends LockableObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String adminName;
    private String adminDescription;
    private Date adminDate;
    private Program program;
    private ProgramAdminType type;
    private int numSeats;
    private List<STNTest> stnTestList;
    private AdminConfigParam adminConfigParameters;
    private List<StatusChange> statusHistory = new ArrayList<StatusChange>();

    public ProgramAdmin(String adminName, String adminDescription, Date adminDate, Program program,
            ProgramAdminType type, int numSeats) {
        this.adminName = adminName;
        this.adminDescription = adminDescription;
        this.adminDate = adminDate;
        this.program = program;
        this.type = type;
        this.numSeats = numSeats;
        addStatus(ProgramAdminStatus.NOT_STARTED);
    }

    public ProgramAdminKey getProgramAdminKey() {
        return new ProgramAdminKey(adminName, program);
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminDescription(String adminDescription) {
        this.adminDescription = adminDescription;
    }

    public Date getAdminDate() {
        return adminDate;
    }

    public void setAdminDate(Date adminDate) {
        this.adminDate = adminDate;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public ProgramAdminType getType() {
        return type;
    }

    public void setType(ProgramAdminType type) {
        this.type = type;
    }

    public void setNumSeats(int numSeats) {
        this.numSeats = numSeats;
    }

    public void setStnTestList(List<STNTest> stnTestList) {
        this.stnTestList = stnTestList;
    }

    public void setAdminConfigParameters(AdminConfigParam adminConfigParameters) {
        this.adminConfigParameters = adminConfigParameters;
    }

    public synchronized void addStatus(ProgramAdminStatus status) {
        statusHistory.add(new StatusChange(status, new Date()));
    }

    /** The status the administration is in now. */
    public synchronized StatusChange getLastStatus() {
        return statusHistory.get(statusHistory.size() - 1);
    }

    /** True when the administration is held today. */
    public boolean isTodayAdminDate() {
        return adminDate != null && startOfDay(new Date()) == startOfDay(adminDate);
    }

    /** True when the administration's day is over. */
    public boolean isTodayAfterAdminDate() {
        return adminDate != null && startOfDay(new Date()) > startOfDay(adminDate);
    }

    /**
     * Marks the administration expired once its day is over, unless it is already expired or
     * cleaned up.
     */
    public synchronized void expireAdminIfNeeded() {
        ProgramAdminStatus status = getLastStatus().getStatus();
        if (isTodayAfterAdminDate() && !status.equals(ProgramAdminStatus.ADMIN_EXPIRED)
                && !status.equals(ProgramAdminStatus.CLEANUP_COMPLETED)) {
            addStatus(ProgramAdminStatus.ADMIN_EXPIRED);
        }
    }

    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Override
    public String buildLockFailureErrorMessage() {
        return buildLockFailureErrorMessage(getLockedStationId(), getLockedTimestamp(), getLockReason());
    }

    @Override
    public String buildLockFailureErrorMessage(StationId lockedStationId, long lockedTimestamp, String lockReason) {
        return "Administration " + adminName + " is locked by station "
                + (lockedStationId == null ? null : lockedStationId.getName()) + "\n" + "Lock Time: "
                + new Date(lockedTimestamp) + "\n" + "Lock Reason: " + lockReason;
    }

    @Override
    public String toString() {
        return "ProgramAdmin[" + getProgramAdminKey() + ", description=" + adminDescription + ", date=" + adminDate
                + ", type=" + type + ", seats=" + numSeats + ", status=" + getLastStatus() + "]";
    }

    /** A status the administration reached, and when. */
    public static class StatusChange implements Serializable {

        private static final long serialVersionUID = 1L;

        private final ProgramAdminStatus status;
        private final Date timestamp;

        public StatusChange(ProgramAdminStatus status, Date timestamp) {
            this.status = status;
            this.timestamp = timestamp;
        }

        public ProgramAdminStatus getStatus() {
            return status;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return status.getName() + " (" + timestamp + ")";
        }
    }
}
