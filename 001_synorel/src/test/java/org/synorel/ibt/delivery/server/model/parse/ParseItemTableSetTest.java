package org.synorel.ibt.delivery.server.model.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;

/**
 * An item table set whose data section holds a tag other than the component unit tag skips that
 * section and reads the sections after it.
 */
class ParseItemTableSetTest {

    @Test
    void unknownNodeIsSkipped() throws Exception {
        byte[] data = {
            10, 0, 0, 0,                            // item table set tag 10
            (byte) 200, 0, 10, 0,                   // data section, 10 bytes
            (byte) 0xE7, 3, 6, 0, 1, 0,             // unknown tag 999, 6 bytes
            50, 0, 11, 0, 0, 0, 7, 0, 'A', 'B', 'C' // component ID "ABC"
        };
        NodeCompDataBase set = new NodeCompDataBase();
        new ParseItemTableSet("PKG", data).parseData(set);
        assertEquals("ABC", set.getCompId());
    }
}
