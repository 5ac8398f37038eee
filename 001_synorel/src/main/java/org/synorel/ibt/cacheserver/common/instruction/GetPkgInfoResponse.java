package org.synorel.ibt.cacheserver.common.instruction;

import java.io.Serializable;

import org.synorel.ibt.cacheserver.common.ContentParam;

/**
 * The component ids of a package's content and the parameters the content was built with (null
 * where the server holds none).
 */
public class GetPkgInfoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pkgId;
    private final String[] compIds;
    private final ContentParam contentParam;

    public GetPkgInfoResponse(String pkgId, String[] compIds, ContentParam contentParam) {
        this.pkgId = pkgId;
        this.compIds = compIds;
        this.contentParam = contentParam;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String[] getCompIds() {
        return compIds;
    }

    public ContentParam getContentParam() {
        return contentParam;
    }
}
