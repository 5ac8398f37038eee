/*
 * Tells XBTs whether they must transmit their upload log, with an optional error message, as a
 * serializable response. Both values are fixed at construction.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class GetXbtUploadLogCommandResponse extends StationInstructionBase
implements Serializable {

    private boolean uploadLogRequired;
    private String errorMsg;

    /**
     * Leaves errorMsg null, which logs as errorMsg = null.
     */
    public GetXbtUploadLogCommandResponse(boolean uploadFlag) {
        this.uploadLogRequired = uploadFlag;
    }

    public GetXbtUploadLogCommandResponse(boolean uploadFlag, String error) {
        this.uploadLogRequired = uploadFlag;
        this.errorMsg = error;
    }

    /**
     * Returns true if the XBTs must transmit their log
     */
    public boolean isRequired() {
        return uploadLogRequired;
    }

    /**
     * Return error message if error occurred
     */
    public String getErrorMessage() {
        return errorMsg;
    }

    public int getType() {
        return 8019;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tuploadLogRequired = ").append(uploadLogRequired).append("\n");
        buffer.append("\terrorMsg = ").append(errorMsg).append("\n");
        return buffer.toString();
    }
}
