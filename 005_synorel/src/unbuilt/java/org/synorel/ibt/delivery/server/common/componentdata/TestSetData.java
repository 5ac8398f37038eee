/*
 * Identifies a test set within a session by that session's component ID. Its base is given the
 * TestSet component class and the RandomSingle selection algorithm, unlike the Linear algorithm
 * used for sessions and tests.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class TestSetData extends NodeCompDataBase {

    private static final long serialVersionUID = -9029691545896984122L;
    private String sessionCompId;

    public TestSetData() {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.TestSet");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle");
    }

    public String getSessionCompId() {
        return sessionCompId;
    }

    public void setSessionCompId(String argComp) {
        sessionCompId = argComp;
    }
}
