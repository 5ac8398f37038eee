package org.synorel.ibt.delivery.server.model.xmlwriter;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * A result record that does not pass the crds.xsd validation is reported as a validation failure,
 * which the result processing records as such.
 */
class XMLWriterTest {

    private static final String XSD_DIR = "ibt.delivery.server.xsd.dir";

    @Test
    void aRecordFailingTheSchemaIsAValidationError() throws Exception {
        Properties props = ServerProperties.getServerProperties();
        String xsdDir = props.getProperty(XSD_DIR);
        props.setProperty(XSD_DIR, new File(getClass().getResource("/xsd/crds.xsd").toURI()).getParent());
        try {
            XMLWriter writer = new XMLWriter(new File("target/XMLWriterTest.xml.gz").getPath(), "9989201305171000",
                    "1", TimeZone.getTimeZone("UTC"), Locale.US);
            // a date where the schema asks for a date and time
            writer.getResults().getResults().setTestDate(DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-05-17"));

            assertThrows(XMLValidationException.class, writer::writeSessionEnd);
        } finally {
            props.setProperty(XSD_DIR, xsdDir);
        }
    }
}
