package org.synorel.ibt.delivery.admin.common;

import org.synorel.util.classutil.ConstantObject;

/**
 * Kind of a program administration: an operational one, where candidates test, or one where test
 * center staff certify.
 */
public final class ProgramAdminType extends ConstantObject {

    private static final long serialVersionUID = 1L;


    public static final ProgramAdminType OPERATIONAL = new ProgramAdminType("OPERATIONAL");

    public static final ProgramAdminType CERTIFICATION = new ProgramAdminType("CERTIFICATION");

    private ProgramAdminType(String name) {
        super(name);
    }
}
