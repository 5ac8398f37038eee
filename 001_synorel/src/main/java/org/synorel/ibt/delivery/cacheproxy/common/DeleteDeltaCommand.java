package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Tells the cache proxy to delete a delta file of a candidate's results.
 */
public class DeleteDeltaCommand implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private final String candidateId;
    private final String regSysId;
    private final String fileName;

    public DeleteDeltaCommand(String candidateId, String regSysId, String fileName) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.fileName = fileName;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Has no effect; the receiver deletes the file.
     */
    @Override
    public void execute() {
        // Not used
    }
}
