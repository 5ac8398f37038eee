/*
 * Declares one operation, which records a test center staff action and may fail with a
 * registration or a database access error.
 */
package org.synorel.ibt.delivery.server.model.result1;

import org.synorel.ibt.delivery.common.TestCenterStaffAction;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.registration.RegistrationException;

public interface Result1AccessTestCenterStaffActionIF {

	public void createTestCenterStaffAction(TestCenterStaffAction tcStaffAction)
	     throws RegistrationException, DatabaseAccessException;
}
