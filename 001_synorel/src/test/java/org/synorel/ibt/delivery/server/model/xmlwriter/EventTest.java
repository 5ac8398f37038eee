package org.synorel.ibt.delivery.server.model.xmlwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.model.xmlwriter.Event.EEC;
import org.synorel.ibt.delivery.server.model.xmlwriter.Event.ESC;

/**
 * A revisit of an item is merged into the stored item entry, whose item-set times take in the
 * revisit's.
 */
class EventTest {

    @Test
    void revisitTimeIsAddedToStoredItemSetTime() {
        Event stored = new Event(EEC.ITEM, ESC.ENDED, 1, Calendar.getInstance(), "ITEM1", "SET1");
        stored.getCalculations().addItemSetTime("SET1", new JPDDuration(1000L));
        Event revisit = new Event(EEC.ITEM, ESC.ENDED, 2, Calendar.getInstance(), "ITEM1", "SET1");
        revisit.getCalculations().addItemSetTime("SET1", new JPDDuration(500L));

        stored.accummulateItemCalculations(revisit);

        assertEquals(1500L, stored.getCalculations().getItemSetTimings().get(0).getElapsedTime().getMillis());
    }
}
