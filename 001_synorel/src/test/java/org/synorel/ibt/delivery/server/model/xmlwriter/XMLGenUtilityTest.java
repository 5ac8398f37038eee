package org.synorel.ibt.delivery.server.model.xmlwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;

/**
 * A result date read back from its XML form keeps its day and time.
 */
class XMLGenUtilityTest {

    @Test
    void aTimeWithoutMillisecondsKeepsItsDate() throws Exception {
        Calendar cal = XMLGenUtility.getCalendar(
                DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-05-17T10:20:30Z"));

        assertEquals(2024, cal.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, cal.get(Calendar.MONTH));
        assertEquals(17, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cal.get(Calendar.SECOND));
    }
}
