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
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;

/**
 * An item group's parameter section is read to its end when an image tag comes before any dismiss
 * button, or when the dismiss button comes before any direction.
 */
class ParseItemGroupTest {

    private static ItemGroupData parse(byte[] data) {
        return assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            ItemGroupData group = new ItemGroupData();
            new ParseItemGroup("PKG", data).parseData(group);
            return group;
        });
    }

    @Test
    void imageBeforeDismissButtonIsSkipped() {
        ByteArrayOutputStream param = new ByteArrayOutputStream();
        strSection(param, 829, "IMG");
        strSection(param, 336, "PARA");
        assertEquals("PARA", parse(node(14, param)).getParaphrase());
    }

    @Test
    void dismissButtonWithoutDirectionIsIgnored() {
        ByteArrayOutputStream param = new ByteArrayOutputStream();
        intSection(param, 836, 1);
        strSection(param, 336, "PARA");
        ItemGroupData group = parse(node(14, param));
        assertEquals("PARA", group.getParaphrase());
        assertFalse(group.hasDirection());
    }
}
