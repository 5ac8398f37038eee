/*
 * Carries a registration record and its extra registration data together as one request; both are
 * set only in the constructor, stored as given, and read back unchanged through the two getters.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;

/** Used to create/update test registration data.
 */
public class UpdateRegData extends RequestBase {

    private static final long serialVersionUID = 5999870256533187576L;
    private RegData regData;
    private ExtraRegData extraData;

    /** Constructor
     */
    public UpdateRegData(RegData regData, ExtraRegData extraData) {
        this.regData = regData;
        this.extraData = extraData;
    }

    /**
     * @return the regData
     */
    public RegData getRegData() {
        return regData;
    }

    /**
     * @return the extraData
     */
    public ExtraRegData getExtraData() {
        return extraData;
    }

}
