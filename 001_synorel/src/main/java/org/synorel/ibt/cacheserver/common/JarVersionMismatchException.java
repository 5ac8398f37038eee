package org.synorel.ibt.cacheserver.common;

/**
 * The cache proxy's jar files differ from the server's; the local cache is cleared on restart.
 */
public class JarVersionMismatchException extends VersionMismatchException {

    private static final long serialVersionUID = 1L;

    public JarVersionMismatchException(String message) {
        super(message);
    }
}
