/*
 * Returns a ProgramSpecificData object, holding check-in and test setup data, as a serializable
 * station instruction response.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramSpecificData;

public class GetProgramSpecificDataResponse extends StationInstructionBase
        implements Serializable{

    private ProgramSpecificData psd;
    public GetProgramSpecificDataResponse(ProgramSpecificData psd){
        this.psd = psd;
    }

    public ProgramSpecificData getPsd(){
        return psd;
    }

    /**
     * Logs the element count of the check-in data and of the test setup data, or a No line for
     * each part that is null. psd itself must be non-null. Counts end with a period and no
     * newline, so counts of 3 and 5 give CheckinData has 3 elements.TestSetupData has 5 elements.
     * run together.
     */
    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer("GetProgramSpecificDataResponse:");
        if(psd.getCheckInData() != null){
            buffer.append("CheckinData has ").append(psd.getCheckInData().size()).append(" elements.");
        }
        else
            buffer.append("No CheckInData\n");

        if(psd.getTestSetupData() != null){
            buffer.append("TestSetupData has ").append(psd.getTestSetupData().size()).append(" elements.");
        }
        else
            buffer.append("No TestSetupData\n");
        return buffer.toString();
    }

    public int getType() {
        return 8016;
    }
}
