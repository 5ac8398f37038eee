package org.synorel.ibt.utilities.common.paramdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData.CompDataInfo;

/**
 * A component that is not available is shown with its whole id and attributes, then its blocking
 * status.
 */
class TestBuilderDataTest {

    @Test
    void blockedComponentIsShownWhole() {
        CompDataInfo comp = new CompDataInfo();
        comp.setCompId("C1");
        comp.setStatus("Blocked");
        assertEquals("C1; Blocking = Blocked", comp.getCompDisplay());

        comp.setAttribute(new String[] {"A1", "A2"});
        assertEquals("C1; Attributes = A1, A2; Blocking = Blocked", comp.getCompDisplay());

        comp.setCompId("");
        comp.setAttribute(null);
        assertEquals("; Blocking = Blocked", comp.getCompDisplay());
    }
}
