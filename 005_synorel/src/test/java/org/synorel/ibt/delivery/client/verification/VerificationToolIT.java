package org.synorel.ibt.delivery.client.verification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;

/**
 * The verification tool's checks that need nobody at the screen run to their results on this machine: the
 * communication check against the hosted server, the accommodations check finding no Windows software.
 */
class VerificationToolIT {

    @Test
    void checksRunToTheirResults() {
        System.setProperty(CommunicationTest.PROPERTY_VERIFICATION_URL,
                System.getProperty("ibt.server.url", "http://localhost:8080") + "/ibt");
        CandidateKey key = CandidateKeyFactory.buildKey(VerificationTool.CANDIDATEID_VERIFICATIONTOOL, "STN1111", "SYS",
                CandidateKeyFactory.Type.getDefault(false));
        BaseTest communication = new CommunicationTest(null, VerificationTool.OpMode.FULL, key);
        BaseTest accommodations = new ADATest(null, VerificationTool.OpMode.FULL, key);

        communication.runTestTemplate();
        accommodations.runTestTemplate();

        assertEquals("[checkid=connectivity;passed=true;msg=passed]", Arrays.toString(communication.getResults()));
        assertEquals("[checkid=accessbridge;passed=false;msg=Access Bridge not installed, "
                + "checkid=magnifyinstalled;passed=false;msg=ZoomText not installed, "
                + "checkid=magnifyfunctional;passed=false;msg=ZoomText not functioning]",
                Arrays.toString(accommodations.getResults()));
    }
}
