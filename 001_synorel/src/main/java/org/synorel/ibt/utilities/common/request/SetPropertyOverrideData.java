/*
 * Wraps one PropertyOverrideData object in a serializable request; the constructor stores it as
 * given, and getPropertyOverrideData returns that same reference.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.PropertyOverrideData;

public class SetPropertyOverrideData extends RequestBase {
    private static final long serialVersionUID = -2777662910117767363L;
    private PropertyOverrideData overrideData;

    public SetPropertyOverrideData(PropertyOverrideData overrideData) {
        this.overrideData = overrideData;
    }

    public PropertyOverrideData getPropertyOverrideData() {
        return overrideData;
    }
}
