package org.synorel.ibt.cacheserver.common.instruction;

/**
 * Asks for the component ids of a package's content; answered by a {@link GetPkgInfoResponse}.
 */
public class GetPkgInfoInstruction extends CacheInstruction {

    private static final long serialVersionUID = 1L;

    private final String pkgId;

    public GetPkgInfoInstruction(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgId() {
        return pkgId;
    }
}
