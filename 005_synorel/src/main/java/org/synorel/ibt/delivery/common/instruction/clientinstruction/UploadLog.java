package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to upload its log files, optionally logging its system properties first.
 */
public class UploadLog extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private boolean logClientProperties;

    public UploadLog() {
    }

    public UploadLog(boolean logClientProperties) {
        this.logClientProperties = logClientProperties;
    }

    public boolean isLogClientProperties() {
        return logClientProperties;
    }

    public int getType() {
        return 1056;
    }

    public String myToString() {
        return "\tlogClientProperties = " + logClientProperties + "\n";
    }
}
