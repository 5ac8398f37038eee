/*
 * Reads an XML file into one string, dropping line breaks and any text before the first tag on the
 * first line; any failure is logged and gives null.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseXMLUtilities {
    private static final Logger logger = LoggerFactory.getLogger(ParseXMLUtilities.class);

    public static String readXMLFile(String xmlName) {
        String myResponse = null;
        try {
            final StringBuffer sb = new StringBuffer();

            final File xmlFile = new File(xmlName);
            String primer = null;
            int start = 0;
            // InputStreamReader with no charset decodes using the platform default.
            final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile)));
            primer = br.readLine();
            // skip anything in front of the first tag on the first line
            start = primer.indexOf("<");
            // If the first line has no '<', substring(-1) throws; an empty file makes primer null
            // and indexOf throws; both end in the catch and return null.
            primer = primer.substring(start);
            while (primer != null) {
                // Lines are joined with no separator, so "<a>" then " <b/>" become "<a> <b/>".
                sb.append(primer);
                primer = br.readLine();
            }
            br.close();
            myResponse = sb.toString();
        } catch (Exception e) {
            logger.error("readXMLFile() {}", xmlName, e);
            myResponse = null;
        }
        return myResponse;
    }

}
