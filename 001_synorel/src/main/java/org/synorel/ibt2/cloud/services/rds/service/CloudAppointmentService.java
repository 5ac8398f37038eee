package org.synorel.ibt2.cloud.services.rds.service;

import java.util.List;

import org.synorel.ibt2.cloud.services.rds.domain.CloudApntmt;

/**
 * The appointments kept in the cloud database. A Spring bean of the cloud deployment.
 */
public interface CloudAppointmentService {

	List<CloudApntmt> getAppointmentUsingApNo(String appointmentNo, String regSysId);

	List<CloudApntmt> getAppointmentUsingApNoAndTestTitle(String appointmentNo, String regSysId, String testTitle);
}
