package org.synorel.ibt.external.services.ibis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.registration.RegistrationServiceIT;

/**
 * Admin data of the sample package submitted to the hosted service (SOAP 1.2): an admin that starts in a month is
 * stored; one that has ended is refused.
 */
class CompositeAdminDataServiceIT {

	private static String submit(String adminCode, int startDays, int endDays) throws Exception {
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		return RegistrationServiceIT.soap("/internal/services/CompositeAdminDataService", true,
				"http://ibis.services.external.ibt.synorel.org/", "<p:submitAdminData><programCode>GRE</programCode>"
						+ "<testCode>PPT</testCode><adminName>Admin " + adminCode + "</adminName><adminCode>" + adminCode
						+ "</adminCode><startDate>" + now.plus(startDays, ChronoUnit.DAYS) + "</startDate><endDate>"
						+ now.plus(endDays, ChronoUnit.DAYS) + "</endDate><status>Finalized</status><compositePackages>"
						+ "<compositeEntry><compositeSubFormData><compositeWeightData><deliveryGroupName>G1</deliveryGroupName>"
						+ "<deliveryGroupWeight>1.0</deliveryGroupWeight></compositeWeightData><subFormCode>F1</subFormCode>"
						+ "</compositeSubFormData><packageName>GREPPTPP100001000PKG001</packageName><packageStatus>Certified"
						+ "</packageStatus></compositeEntry></compositePackages></p:submitAdminData>");
	}

	@Test
	void adminThatStartsInAMonthIsStoredAndOneThatHasEndedIsRefused() throws Exception {
		String answer = submit("IT" + System.currentTimeMillis(), 30, 60);
		assertTrue(answer.contains("<responseCode>Success</responseCode>"), answer);

		answer = submit("IT" + System.currentTimeMillis(), -10, -5);
		assertTrue(answer.contains("<description>Admin end date is invalid</description>")
				&& answer.contains("<responseCode>InvalidParameter</responseCode>"), answer);
	}
}
