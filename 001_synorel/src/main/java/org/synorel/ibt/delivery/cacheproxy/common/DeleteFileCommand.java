package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Tells the cache proxy to delete a file of its results directory.
 */
public class DeleteFileCommand implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private final String fileName;

    public DeleteFileCommand(String fileName) {
        this.fileName = fileName;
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
