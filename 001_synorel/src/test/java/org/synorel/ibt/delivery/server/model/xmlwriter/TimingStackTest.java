package org.synorel.ibt.delivery.server.model.xmlwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.model.xmlwriter.Event.EEC;
import org.synorel.ibt.delivery.server.model.xmlwriter.Event.ESC;

/**
 * Popping by a component ID that no event on the stack has returns null and leaves the stack as
 * it was.
 */
class TimingStackTest {

    @Test
    void popOfUnknownIdReturnsNull() {
        TimingStack stack = new TimingStack();
        stack.push(new Event(EEC.ITEM, ESC.STARTED, 1, Calendar.getInstance(), "ITEM1", "SET1"));

        assertNull(stack.pop("ITEM2"));
        assertEquals(1, stack.getTimingStack().size());
    }
}
