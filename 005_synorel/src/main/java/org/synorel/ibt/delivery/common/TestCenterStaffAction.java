package org.synorel.ibt.delivery.common;

import java.io.Serializable;

/**
 * An action taken by a member of the test center staff, as recorded by the server.
 */
public class TestCenterStaffAction implements Serializable {

    private static final long serialVersionUID = 1L;
}
