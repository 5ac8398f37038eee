package org.synorel.ibt.utilities.common.request;

/**
 * Request with no parameters. All the information it carries is its type.
 */
public class GetTestPlanParameters extends RequestBase {

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 4142396331783581675L;

    /**
     * Creates a new GetTestPlanParameters instance.
     */
    public GetTestPlanParameters() {}
}
