/*
 * Outcome of a cancel: it is built either with the portal's link hrefs or with error info, never
 * both. The links constructor leaves the inherited error null, so isError is true only after the
 * error constructor.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.util.List;

/**
 * A response from cancel <br>
 * 
 */
public class CancelResponse extends ClepResponse implements Serializable {
    private static final long serialVersionUID = -4672415762079377670L;

    private List links = null;

    public CancelResponse(List<String> inLinks) {
        links = inLinks;
    }

    public CancelResponse(CompleteErrorInfo completeErrorInfo) {
        super(completeErrorInfo);
    }

    public List getLinks() {
        return links;
    }
}
