/*
 * Parses a component's raw bytes into the matching node data record. parseCompData decodes the
 * bytes to text and picks a ParseXMLBase subclass from the runtime type of compData. It builds
 * that parser with the component key's package id and the text, then lets it fill compData in
 * place. It returns false for a type it has no parser for and true once parsing ends, while an
 * XMLParseException is logged and rethrown as CandidateProcessException.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.io.UnsupportedEncodingException;

import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLComponentParser implements ComponentParserIF {

    /**
     * Messages from this class are logged under ParseXMLBase's logger name.
     */
    private static final Logger Log = LoggerFactory.getLogger(ParseXMLBase.class);

    private static final long serialVersionUID = -461685934811164518L;

    @Override
    public boolean
            parseCompData(final ComponentKey compKey,
                          final ComponentData componentData,
                          final NodeCompDataBase compData) {
        ParseXMLBase parse;
        try {
            String xml = null;
            try {
                // The bytes are decoded with the configured package encoding. If the JVM does not
                // support that name, the fallback below decodes them with the platform default
                // charset instead.
                xml = new String(componentData.getData(), ServerProperties.getStringEncodingNameIPackage());
            } catch (UnsupportedEncodingException e) {
                Log.error("parseCompData(): Unsupported Encoding = {}", ServerProperties.getStringEncodingNameIPackage(), e);
                xml = new String(componentData.getData());
            }

            // The checks run in this order and the first match wins, so data that is an instance
            // of more than one listed type goes to the earlier parser.
            if (compData instanceof PackageData) {
                parse = new ParseXMLPackage(compKey.getPkgId(), xml);
            } else if (compData instanceof SessionData) {
                parse = new ParseXMLSession(compKey.getPkgId(), xml);
            } else if (compData instanceof TestSetData) {
                parse = new ParseXMLTestSet(compKey.getPkgId(), xml);
            } else if (compData instanceof TestData) {
                parse = new ParseXMLTest(compKey.getPkgId(), xml);
            } else if (compData instanceof SectionData) {
                parse = new ParseXMLSection(compKey.getPkgId(), xml);
            } else if (compData instanceof MSTData) {
                parse = new ParseXMLMST(compKey.getPkgId(), xml);
            } else if (compData instanceof ItemTableData) {
                parse = new ParseXMLItemTable(compKey.getPkgId(), xml);
            } else {
                Log.info("parseCompData(): unknown component type - {}", compData.getCompId());
                // An unknown type is only logged at info level and reported through the false
                // return; compData is left unfilled.
                return false;
            }
            parse.parseXML(compData);
            return true;
        } catch (XMLParseException e) {
            Log.error("parseCompData(): {}", compData.getCompId(), e);
            // CandidateProcessException is thrown without a throws clause, so it must be
            // unchecked; the parse exception is kept as its cause.
            throw new CandidateProcessException("parseCompData(): " + compData.getCompId(), e);
        }
    }

}
