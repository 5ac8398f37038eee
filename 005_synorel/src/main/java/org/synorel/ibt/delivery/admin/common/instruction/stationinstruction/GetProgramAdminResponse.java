/*
 * Returns a ProgramAdmin record to the client as a serializable station instruction response.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

public class GetProgramAdminResponse extends StationInstructionBase
        implements Serializable {

    private ProgramAdmin programAdmin;

    public GetProgramAdminResponse(ProgramAdmin programAdmin) {
        this.programAdmin = programAdmin;
    }

    public ProgramAdmin getProgramAdmin() {
        return programAdmin;
    }

    @Override
    public String myStationInstructionToString() {
        // Calls toString directly, so programAdmin must be non-null whenever this response is
        // logged.
        return "\tprogramAdmin = " + programAdmin.toString() + "\n";
    }

    public int getType() {
        return 8013;
    }
}
