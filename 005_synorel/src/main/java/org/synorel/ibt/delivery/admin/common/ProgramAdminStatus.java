package org.synorel.ibt.delivery.admin.common;

import org.synorel.util.classutil.ConstantObject;

/**
 * A status of a program administration at the test center. Statuses are equal by name, so a
 * status rebuilt from its stored name equals the constant of that name.
 */
public final class ProgramAdminStatus extends ConstantObject {

    private static final long serialVersionUID = 1L;

    /** Status of an administration that has not started yet. */
    public static final ProgramAdminStatus NOT_STARTED = new ProgramAdminStatus("Not started");

    /** The administration's day is over. */
    public static final ProgramAdminStatus ADMIN_EXPIRED = new ProgramAdminStatus("Admin expired");

    /** The staff finished the end-of-administration cleanup. */
    public static final ProgramAdminStatus CLEANUP_COMPLETED = new ProgramAdminStatus("Cleanup completed");

    public ProgramAdminStatus(String name) {
        super(name);
    }
}
