package org.synorel.ibt.delivery.common.componentdata;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class ADAParametersTest {

    @Test
    void settingsThatDifferOnlyInTheScreenReaderAreNotEqual() {
        ADAParameters withReader = new ADAParameters();
        withReader.setScreenReaderActive(true);
        assertNotEquals(new ADAParameters(), withReader);
    }
}
