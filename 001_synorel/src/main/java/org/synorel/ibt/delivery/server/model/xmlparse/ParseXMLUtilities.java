/*
 * Reads a text file into one string for XML parsing, logging the error and returning null on any
 * failure.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseXMLUtilities {
    private static final Logger Log = LoggerFactory.getLogger(ParseXMLUtilities.class);

    public static String
            readXMLFile(final String file) {

        try {

            StringBuffer xml = new StringBuffer();
            File acdFile = new File(file);
            // The reader decodes the bytes with the platform default charset.
            try (BufferedReader reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(acdFile)))) {

                // Skip anything before the first tag on the first line
                String s = reader.readLine();
                // Everything before the first '<' on the first line is dropped. An empty file, or
                // a first line without '<', throws here and ends in the null return.
                s = s.substring(s.indexOf("<"));
                // Lines are joined with no separator, so "<a>" and "b</a>" become "<a>b</a>".
                for (; s != null; s = reader.readLine()) {
                    xml.append(s);
                }
            }

            return xml.toString();

        } catch (Exception e) {

            Log.error("readXMLFile() {}", file, e);
            return null;
        }
    }

}
