package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * Identifies a program administration at a test center: the administration name and its program.
 */
public class ProgramAdminKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String adminName;
    private Program program;

    public ProgramAdminKey(String adminName, Program program) {
        this.adminName = adminName;
        this.program = program;
    }

    public String getAdminName() {
        return adminName;
    }

    public Program getProgram() {
        return program;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProgramAdminKey)) {
            return false;
        }
        ProgramAdminKey other = (ProgramAdminKey) obj;
        return java.util.Objects.equals(adminName, other.adminName) && java.util.Objects.equals(program, other.program);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(adminName, program);
    }

    @Override
    public String toString() {
        return adminName + "/" + (program == null ? null : program.getSTNProgramCode());
    }
}
