package org.synorel.ibt2.cloud.services;

import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.registration.CompleteRegistrationData;

/**
 * The registrations kept by the cloud services. A Spring bean of the cloud deployment.
 */
public interface RegistrationServices {

	TestAppointmentData getAppointmentData(String appointmentId, String regSysId, boolean forUpdate);

	CompleteRegistrationData getRegistrationData(String regSysId, String appointmentId);

	void savePhoto(String appointmentId, String regSysId, byte[] photo);
}
