package org.synorel.ibt.delivery.server.model.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;

/**
 * A session whose data section starts with a rationale unit (tag 219) lists that unit as a
 * component of its own.
 */
class ParseSessionTest {

    @Test
    void rationaleUnitFirstIsListed() throws Exception {
        byte[] data = {
            3, 0, 0, 0,                            // session tag 3
            (byte) 200, 0, 12, 0,                  // data section, 12 bytes
            (byte) 219, 0, 8, 0, 0, 0, 0, 0        // rationale unit, 8 bytes
        };
        SessionData session = new SessionData();
        session.setCompId("SES");
        new ParseSession("PKG", data).parseData(session);

        CompDataBase[] list = session.getCompList();
        assertEquals(1, list.length);
        assertEquals("Rational Unit", list[0].getCompId());
        assertEquals("SES", list[0].getParentCompId());
    }
}
