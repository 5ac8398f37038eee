/*
 * Wraps one TestSessionOverrideData object, set at construction and exposed through
 * getTestSessionOverrideData; the request has no other state.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.TestSessionOverrideData;

public class SetTestSessionOverride extends RequestBase {
    private static final long serialVersionUID = -1271274713244154615L;
    private TestSessionOverrideData overrideData;

    public SetTestSessionOverride(TestSessionOverrideData overrideData) {
        this.overrideData = overrideData;
    }

    public TestSessionOverrideData getTestSessionOverrideData() {
        return overrideData;
    }
}
