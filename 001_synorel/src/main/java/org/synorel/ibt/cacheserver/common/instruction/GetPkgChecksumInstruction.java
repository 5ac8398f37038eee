package org.synorel.ibt.cacheserver.common.instruction;

/**
 * Asks for the MD5 checksums of a package's components; answered by a {@link GetPkgChecksumResponse}.
 */
public class GetPkgChecksumInstruction extends CacheInstruction {

    private static final long serialVersionUID = 1L;

    private final String pkgId;

    public GetPkgChecksumInstruction(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgId() {
        return pkgId;
    }
}
