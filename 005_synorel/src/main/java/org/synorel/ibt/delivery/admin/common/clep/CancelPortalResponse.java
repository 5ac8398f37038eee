/*
 * Wraps the CLEP portal's answer to a cancel call: the normalized XML text plus either the hrefs
 * of a links document or the portal's error details. Which one is set depends on the runtime type
 * of the unmarshalled object. A null object, or one of any other type, leaves both unset, so
 * getLinks returns null and isError returns false.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.external.client.clep.Error;
import org.synorel.ibt.external.client.clep.Link;
import org.synorel.ibt.external.client.clep.Links;

public class CancelPortalResponse implements Serializable {
    private static final long serialVersionUID = 5619324101649436295L;

    private String xml;

    private Error errorObj;

    private CompleteErrorInfo completeErrorInfo;

    private List<String> urlLinks;

    public CancelPortalResponse(final String xmlIn, final Object obj) {
        xml = xmlIn;
        if (obj == null) {
            return;
        }
        if (obj instanceof Links) {
            Links l = (Links) obj;
            urlLinks = new ArrayList<String>();
            // Keeps the hrefs in document order; an empty links element gives an empty list, not
            // null.
            for (Link link : l.getLink()) {
                urlLinks.add(link.getHref());
            }
        } else if (obj instanceof Error) {
            errorObj = (Error) obj;
            // The error code is copied, and the user message fills all three message slots of
            // CompleteErrorInfo.
            completeErrorInfo = new CompleteErrorInfo(errorObj.getErrorCode(), errorObj.getUserMessage(),
                    errorObj.getUserMessage(), errorObj.getUserMessage());
        }
    }

    /**
     * @return the links.
     */
    public List<String> getLinks() {
        return urlLinks;
    }

    /**
     * @return true if it represents an error.
     */
    public boolean isError() {
        return (errorObj != null);
    }

    /**
     * @return the completeErrorInfo.
     */
    public CompleteErrorInfo getCompleteErrorInfo() {
        return (completeErrorInfo != null ? completeErrorInfo : null);
    }

    /**
     * @return the xml.
     */
    public String getXml() {
        return xml;
    }
}
