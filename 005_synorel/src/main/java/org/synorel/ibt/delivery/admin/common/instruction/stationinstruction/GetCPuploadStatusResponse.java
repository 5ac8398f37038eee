/*
 * Reports whether a CP upload has completed, as a single boolean fixed at construction and carried
 * in a serializable station instruction response.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class GetCPuploadStatusResponse extends StationInstructionBase
        implements Serializable {

    private boolean uploadCompleted;

    public GetCPuploadStatusResponse(boolean uploadStatus) {
        uploadCompleted = uploadStatus;
    }

    public int getType() {
        return 8006;
    }

    public boolean isUploadCompleted() {
        return uploadCompleted;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        // The label prints as isuploadCompleted, so anything that reads these logs must match that
        // exact text.
        buffer.append("\tisuploadCompleted = ").append(uploadCompleted).append("\n");
        return buffer.toString();
    }
}
