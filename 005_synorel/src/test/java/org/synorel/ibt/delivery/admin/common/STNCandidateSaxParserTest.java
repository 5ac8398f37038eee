package org.synorel.ibt.delivery.admin.common;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class STNCandidateSaxParserTest {

    @Test
    void aNotCompletedAppointmentIsReadBackAsNotCompleted() {
        STNCandidate candidate = new STNCandidate();
        candidate.setStatus(STNCandidateStatus.NOT_COMPLETED);
        STNCandidate parsed = new STNCandidateSaxParser().parse(candidate.convertToXML());
        assertSame(STNCandidateStatus.NOT_COMPLETED, parsed.getStatus());
    }
}
