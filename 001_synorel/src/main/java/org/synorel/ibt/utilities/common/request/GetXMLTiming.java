/*
 * Carries one XML string, stored as given and returned unchanged by getXml.
 */
package org.synorel.ibt.utilities.common.request;

public class GetXMLTiming extends RequestBase {
    private static final long serialVersionUID = -4965624251450470586L;
    private String xml;
    
    public GetXMLTiming(String xml) {
        this.xml = xml;
    }
    
    public String getXml() {
        return xml;
    }
}
