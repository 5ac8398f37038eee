package org.synorel.ibt.cacheserver.common.instruction;

import java.io.Serializable;
import java.util.Map;

/**
 * The MD5 checksums of a package's components, by component id.
 */
public class GetPkgChecksumResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pkgCode;
    private final Map<String, byte[]> checksums;

    public GetPkgChecksumResponse(String pkgCode, Map<String, byte[]> checksums) {
        this.pkgCode = pkgCode;
        this.checksums = checksums;
    }

    public String getPkgCode() {
        return pkgCode;
    }

    public Map<String, byte[]> getChecksums() {
        return checksums;
    }
}
