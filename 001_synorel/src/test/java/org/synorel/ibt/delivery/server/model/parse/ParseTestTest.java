package org.synorel.ibt.delivery.server.model.parse;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.intSection;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.node;
import static org.synorel.ibt.delivery.server.model.parse.ParseSections.strSection;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;

/**
 * A test whose parameter section holds an image tag before any button tag skips that image and
 * reads the tags after it.
 */
class ParseTestTest {

    @Test
    void imageBeforeAnyButtonIsSkipped() {
        ByteArrayOutputStream param = new ByteArrayOutputStream();
        strSection(param, 829, "IMG");
        intSection(param, 317, 1);       // score test

        byte[] data = node(4, param);    // test tag

        TestData test = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            TestData testData = new TestData();
            new ParseTest("PKG", data).parseData(testData);
            return testData;
        });
        assertTrue(test.isScoreTest());
    }
}
