package org.synorel.ibt.registration.ats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.registration.RegistrationServiceIT;

/**
 * A registration of ATS made at the hosted service (SOAP 1.2), its candidate's name and date of birth changed by
 * updateRegistrationSelectFields and read back; the service's refusals of a package without an ATS friendly name and
 * of an update of an unknown appointment.
 */
class ATSRegistrationSubsystemIT {

	private static String call(String operation, String regData, String extraData) throws Exception {
		boolean select = operation.equals("updateRegistrationSelectFields");
		return RegistrationServiceIT.soap("/internal/services/ATSRegistrationSubsystem", true,
				"http://ats.registration.ibt.synorel.org/", "<p:" + operation + ">" + (select ? "<arg0>" : "<regData>") + regData
						+ (select ? "</arg0><arg1>" : "</regData><extraData>") + extraData
						+ (select ? "</arg1>" : "</extraData>") + "</p:" + operation + ">");
	}

	private static String newAppointment() {
		return String.valueOf(4000000000000000L + System.nanoTime() % 1000000000000000L);
	}

	private static String regData(String appointment, String packageId, String lastName) {
		return "<accessCodeRequired>false</accessCodeRequired><adaCandidate>false</adaCandidate><adminDate>"
				+ new java.sql.Timestamp(System.currentTimeMillis()).toInstant() + "</adminDate><administrationId>PRACTICE1"
				+ "</administrationId><apipPreferences/><appointmentId>" + appointment + "</appointmentId>"
				+ "<registrationSystemId>SIM</registrationSystemId><testCenter><cacheProxyServer>false</cacheProxyServer>"
				+ "<interruptedFlag>false</interruptedFlag><testCenterCode>LOCAL01</testCenterCode></testCenter><testPackageCode>"
				+ packageId + "</testPackageCode><testTakerName><firstName>Ann</firstName><lastName>" + lastName
				+ "</lastName></testTakerName>";
	}

	@Test
	void registrationIsCreatedAndItsSelectFieldsUpdated() throws Exception {
		String appointment = newAppointment();
		String answer = call("createRegistrationWebMethod", regData(appointment, "GRIGENAUO00045000PKG001", "Lee"),
				"<customerNumber>C100</customerNumber>");
		assertTrue(answer.contains("<statusDescription>Success</statusDescription>"), answer);

		answer = call("updateRegistrationSelectFields", regData(appointment, "GRIGENAUO00045000PKG001", "Long"),
				"<customerNumber>C100</customerNumber><dobMonth>4</dobMonth><dobDay>7</dobDay><dobYear>1990</dobYear>");
		assertTrue(answer.contains("<statusDescription>Success</statusDescription>"), answer);

		answer = RegistrationServiceIT.soap("/internal/services/ATSRegistrationSubsystem", true,
				"http://ats.registration.ibt.synorel.org/", "<p:getRegistrationWebMethod><apntmtId>" + appointment
						+ "</apntmtId><regSysId>SIM</regSysId></p:getRegistrationWebMethod>");
		assertTrue(answer.contains("<dobDay>7</dobDay><dobMonth>4</dobMonth><dobYear>1990</dobYear>")
				&& answer.contains("<lastName>Long</lastName>"), answer);
	}

	@Test
	void packageWithoutFriendlyNameAndUnknownAppointmentAreRefused() throws Exception {
		String answer = call("createRegistrationWebMethod", regData(newAppointment(), "GREPPTPP100001000PKG001", "Lee"),
				"<customerNumber>C100</customerNumber>");
		assertTrue(answer.contains("<statusDescription>Failure</statusDescription>")
				&& answer.contains("Could not determine friendly name"), answer);

		answer = call("updateRegistrationSelectFields", regData(newAppointment(), "GRIGENAUO00045000PKG001", "Lee"),
				"<dobMonth>4</dobMonth><dobDay>7</dobDay><dobYear>1990</dobYear>");
		assertTrue(answer.contains("Registration not found."), answer);
	}
}
