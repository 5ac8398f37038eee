package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;

/** This request provides the delta which is different from previous submission.
 */
public class UpdateDelta extends RequestBase {

    private static final long serialVersionUID = -2855920108158851065L;
    /**
     * Held as given to the constructor; this request neither copies nor checks it, so a null
     * reaches the handler unchanged.
     */
    private TestSessionData    testRecoveryData;

    /** Constructor */
    public UpdateDelta(TestSessionData testRecoveryData) {
        this.testRecoveryData = testRecoveryData;
    }

    /** Gets the updated test recovery data.
     * @return TestRecoveryData
     */
    public TestSessionData getTestRecoveryData() {
        return testRecoveryData;
    }

    
}
