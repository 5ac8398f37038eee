package org.synorel.ibt.cacheserver.common.instruction;

/**
 * Asks a cache server for components of a package; the answer is a map of component id to
 * component data, holding the components the server has.
 */
public class GetCompsInstruction extends CacheInstruction {

    private static final long serialVersionUID = 1L;

    private final String[] compIds;
    private final String pkgId;
    /** The requesting candidate's session. */
    private final String sessionId;
    /** Version of the request protocol the client speaks. */
    private final int version;

    public GetCompsInstruction(String[] compIds, String pkgId, String sessionId, int version) {
        this.compIds = compIds;
        this.pkgId = pkgId;
        this.sessionId = sessionId;
        this.version = version;
    }

    public String[] getCompIds() {
        return compIds;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
