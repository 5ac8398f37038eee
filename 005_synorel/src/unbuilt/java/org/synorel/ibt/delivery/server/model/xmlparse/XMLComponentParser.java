/*
 * Turns a component's stored bytes into text and hands it to the XML parser that matches the
 * component's runtime type, which fills the component in place. The text is decoded with the
 * encoding name from ServerProperties, falling back to the platform default charset if that name
 * is unsupported. An unknown component type is logged and reported as false. A parse failure is
 * logged and rethrown as EJBException, so callers see true, false or a runtime exception.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.io.UnsupportedEncodingException;

import javax.ejb.EJBException;

import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLComponentParser implements ComponentParserIF {

    private static final Logger logger = LoggerFactory.getLogger(ParseXMLBase.class);
    private static final long serialVersionUID = -461685934811164518L;

    public XMLComponentParser() {}

    /**
     * Parse the given component data and fill out the remaining data for NodeCompDataBase object.
     * 
     * @param key - Component key.
     * @param compInfo - Component data in encoded string.
     * @param ncd - NodeCompDataBase object that needs to be populated with the complete component data.
     * @return true if succeeded, false otherwise.
     */
    @Override
    public boolean parseCompData(ComponentKey key, ComponentData compInfo, NodeCompDataBase ncd) {
        try {
            final byte[] encoded = compInfo.getData();

            String xml_string = null;
            try {
                xml_string = new String(encoded, ServerProperties.getStringEncodingNameIPackage());
            } catch (UnsupportedEncodingException usex) {
                logger.error("parseCompData(): Unsupported Encoding = {}", ServerProperties.getStringEncodingNameIPackage(),
                        usex);
                // The fallback decodes with the platform default charset, and parsing goes on with
                // that text.
                xml_string = new String(encoded);
            }

            ParseXMLBase bs = null;

            // The first matching type wins; every parser gets the key's package id along with the
            // decoded text.
            if (ncd instanceof PackageData) {
                bs = new ParseXMLPackage(key.getPkgId(), xml_string);
            } else if (ncd instanceof SessionData) {
                bs = new ParseXMLSession(key.getPkgId(), xml_string);
            } else if (ncd instanceof TestSetData) {
                bs = new ParseXMLTestSet(key.getPkgId(), xml_string);
            } else if (ncd instanceof TestData) {
                bs = new ParseXMLTest(key.getPkgId(), xml_string);
            } else if (ncd instanceof SectionData) {
                bs = new ParseXMLSection(key.getPkgId(), xml_string);
            } else if (ncd instanceof MSTData) {
                bs = new ParseXMLMST(key.getPkgId(), xml_string);
            } else if (ncd instanceof ItemTableData) {
                bs = new ParseXMLItemTable(key.getPkgId(), xml_string);
            } else {
                // A null ncd fails every instanceof test and reaches this line, where getCompId
                // throws NullPointerException.
                logger.info("parseCompData(): unknown component type - {}", ncd.getCompId());
                return false;
            }

            // Parsing writes straight into ncd, so when an XMLParseException occurs ncd may
            // already hold part of the data.
            bs.parseXML(ncd);
            return true;
        } catch (XMLParseException ex) {
            logger.error("parseCompData(): {}", ncd.getCompId(), ex);
            // Only XMLParseException is caught here; other runtime exceptions, such as a
            // ClassCastException inside a parser, pass through unchanged.
            throw new EJBException("parseCompData(): " + ncd.getCompId(), ex);
        }
    }
}
