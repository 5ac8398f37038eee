/*
 * Defines a closed set of ID-check outcomes as shared constants built on ConstantObject, each
 * carrying a display name that CandidateCheckinData.toString prints through getName. The outcomes
 * combine whether acceptable ID was shown with whether the date of birth matched and, if it did
 * not, whether the mismatch can be fixed.
 */
package org.synorel.ibt.delivery.admin.common;

import org.synorel.util.classutil.ConstantObject;

public class CandidateCheckinIdState extends ConstantObject {

    public static final CandidateCheckinIdState VALID_ID_DOB_MATCHES = new CandidateCheckinIdState("ID Valid and DOB Matches");
    public static final CandidateCheckinIdState VALID_ID_DOB_NO_MATCH_FIXABLE = new CandidateCheckinIdState("ID Valid but DOB does not match, can be fixed");
    public static final CandidateCheckinIdState VALID_ID_DOB_NO_MATCH_NOT_FIXABLE = new CandidateCheckinIdState("ID Valid but DOB does not match, cannot be fixed");
    public static final CandidateCheckinIdState NO_ID_DOB_MATCHES = new CandidateCheckinIdState("No acceptable id and DOB Matches");
    public static final CandidateCheckinIdState NO_ID_DOB_NO_MATCH_FIXABLE = new CandidateCheckinIdState("No acceptable id and DOB does not match, can be fixed");
    public static final CandidateCheckinIdState NO_ID_DOB_NO_MATCH_NOT_FIXABLE = new CandidateCheckinIdState("No acceptable id and DOB does not match, cannot be fixed");
    public static final CandidateCheckinIdState ID_SCREEN_NOT_REACHED = new CandidateCheckinIdState("Checkin ID screen not reached");

    /**
     * Protected, so only classes in this package or subclasses can create states beyond the
     * constants above.
     */
    protected CandidateCheckinIdState(String name) {
        super(name);
    }

}
