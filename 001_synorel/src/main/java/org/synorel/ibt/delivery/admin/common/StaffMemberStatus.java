package org.synorel.ibt.delivery.admin.common;

import org.synorel.util.classutil.ConstantObject;

/**
 * Whether a member of the test center staff has checked in for an administration.
 */
public final class StaffMemberStatus extends ConstantObject {

    private static final long serialVersionUID = 1L;


    public static final StaffMemberStatus NOT_CHECKED_IN = new StaffMemberStatus("Not checked-in");

    public static final StaffMemberStatus CHECKED_IN = new StaffMemberStatus("Checked-in");

    private StaffMemberStatus(String name) {
        super(name);
    }
}
