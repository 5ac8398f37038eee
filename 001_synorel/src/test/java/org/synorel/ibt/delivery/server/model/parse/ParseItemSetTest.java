package org.synorel.ibt.delivery.server.model.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.intSection;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.node;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.strSection;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;

/**
 * An item set whose dismiss button comes before any direction ignores that button and its images,
 * and reads the tags after them.
 */
class ParseItemSetTest {

    @Test
    void dismissButtonWithoutDirectionAndItsImagesAreSkipped() {
        ByteArrayOutputStream param = new ByteArrayOutputStream();
        intSection(param, 836, 1);
        strSection(param, 829, "IMG");
        strSection(param, 336, "PARA");

        byte[] data = node(15, param);   // item set tag

        ItemSetData set = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            ItemSetData itemSet = new ItemSetData();
            new ParseItemSet("PKG", data).parseData(itemSet);
            return itemSet;
        });
        assertEquals("PARA", set.getParaphrase());
        assertFalse(set.hasDirection());
    }
}
