package org.synorel.ibt.delivery.server.model.xmlwriter;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Calendar;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;

/**
 * After a workstation goes down, the end of the item it was showing may still arrive; the timings
 * of the log must survive it.
 */
class CustomerEventsTest {

    private static final String ITEM = "24";
    private static final String STARTED = "1";
    private static final String ENDED = "2";
    private static final String DOWN = "3";

    @Test
    void anItemEndAfterADownKeepsTheTimings() throws Exception {
        CustomerEvents events = new CustomerEvents((JAXBContext) null, new ObjectFactory());
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(1_700_000_000_000L);

        events.addEvent(ITEM, 1, (Calendar) t.clone(), "ITEM1", "SET1", null, null, STARTED);
        t.add(Calendar.SECOND, 30);
        events.addEvent(ITEM, 2, (Calendar) t.clone(), "ITEM1", "SET1", null, null, DOWN);
        t.add(Calendar.SECOND, 60);
        events.addEvent(ITEM, 3, (Calendar) t.clone(), "ITEM1", "SET1", null, null, ENDED);

        assertFalse(events.isTimingCalcError());
    }
}
