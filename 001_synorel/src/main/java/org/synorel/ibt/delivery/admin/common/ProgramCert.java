package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * A program a test center administrator is certified for, until the given time (milliseconds).
 */
public class ProgramCert implements Serializable {

    private static final long serialVersionUID = 1L;

    private Program program;
    private long expirationTimestamp;

    public ProgramCert(Program program, long expirationTimestamp) {
        this.program = program;
        this.expirationTimestamp = expirationTimestamp;
    }

    public Program getProgram() {
        return program;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

}
