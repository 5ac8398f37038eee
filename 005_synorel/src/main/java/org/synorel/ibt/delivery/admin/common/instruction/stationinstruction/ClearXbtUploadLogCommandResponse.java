package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class ClearXbtUploadLogCommandResponse extends StationInstructionBase
implements Serializable {

    private boolean cleared;
    private String errorMsg;

    /**
     * The error message is left null when this constructor is used.
     */
    public ClearXbtUploadLogCommandResponse(boolean xbtLogClearedFlag) {
        cleared = xbtLogClearedFlag;
    }

    /**
     *
     * @param xbtLogClearedFlag the status of the log clear
     * @param error the error message
     */
    public ClearXbtUploadLogCommandResponse(boolean xbtLogClearedFlag,
            String error) {
        cleared = xbtLogClearedFlag;
        errorMsg = error;
    }

    /**
     * Returns true if the XBTs log file has been cleared
     * @return the status of the XBT's log file
     */
    public boolean isCleared() {
        return cleared;
    }

    /**
     * Return error message if error occurred
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMsg;
    }

    /**
     * Type code 8018 identifies this response among the station instructions.
     */
    public int getType() {
        return 8018;
    }

    @Override
    public String myStationInstructionToString() {
        // A null errorMsg is appended as the text "null", so the output never fails on a missing
        // message.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tcleared = ").append(cleared).append("\n");
        buffer.append("\terrorMsg = ").append(errorMsg).append("\n");
        return buffer.toString();
    }
}
