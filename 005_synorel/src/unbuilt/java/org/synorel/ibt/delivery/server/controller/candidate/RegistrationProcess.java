/*
 * Tracks and publishes appointment status for one candidate process. setStatus filters each
 * request against the last applied status, may convert it, optionally notifies the StatusBroker,
 * and writes the applied status through the parent's Result1 access. setStatusBeanTimeout adds a
 * further gate in front of setStatus. The constructor loads ExtraRegData unless the registration
 * system id is DUAL, and the static isTestStartable returns null when a test may start or a
 * message otherwise.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.PrometricStartParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.registration.StatusBrokerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationProcess implements Serializable {
	private static final Logger logger = LoggerFactory
			.getLogger(RegistrationProcess.class);
	private static final long serialVersionUID = 3532298216245311839L;

	private RegData regData;
	private ExtraRegData extraRegData;
	private ProcessIF parent;
	/**
	 * Baseline for the setStatus filter. It starts at 20 and then holds the last status actually
	 * written.
	 */
	private int updatedStatus = 20;

	public RegistrationProcess(ProcessIF parent, RegData regData) {
		this.parent = parent;
		this.regData = regData;

		if (!parent.getIbtStartParameter().getRegistrationSystemId()
				.equals("DUAL")) {
			try {
				extraRegData = ServerUtility.getResult1AccessRegistration()
						.getExtraRegData(
								parent.getIbtStartParameter().getCandidateId(),
								parent.getIbtStartParameter()
										.getRegistrationSystemId());
			} catch (Exception e) {
				// On failure extraRegData stays null, so getExtraRegistrationData may return null.
				logger.info("Unable to retrieve ExtraRegData", e);
			}
		}
	}

	/**
	 * Because && binds tighter than ||, a request applies when it is neither 33 nor 500, when it
	 * is 500 and the last status is not 52, or when the last status is 20. Example: from 20 a 33
	 * is applied; once 33 is stored, a second 33 is ignored.
	 */
	public void setStatus(int status, String description) {
		// statuses 33 and 500 are only applied in these cases
		if (status != 33 && status != 500
				|| status == 500 && updatedStatus != 52
				|| updatedStatus == 20) {
			// status 33 on the last allowed recover attempt becomes 53
			if (status == 33
					&& parent.getServerPropertyData().getRecoverCount() > 0
					&& (parent.getServerPropertyData().getRecoverCount() == parent
							.getResult1Access().getStatusCount(
									parent.getIbtStartParameter()
											.getCandidateId(),
									parent.getIbtStartParameter()
											.getRegistrationSystemId(),
									33))) {
				// Example: a recover count of 2 with two stored status-33 records turns this 33
				// into 53, and 53 is what ends up in updatedStatus.
				status = 53;
			}

			// Parents other than CandidateManagerProcess always notify. For that process, all of
			// these are required: container type 1, a package type other than PRACTICE or REVIEW,
			// a non-DUAL system, execution mode 1 or 2, and no review launch.
			boolean notifyBroker = true;
			if (parent instanceof CandidateManagerProcess) {
				CandidateManagerProcess process = ((CandidateManagerProcess) parent);
				String pkgType = process.getProcessData()
						.getPackageAdminData().getPkgType();
				notifyBroker = ServerProperties.getContainerType() == 1
						&& !pkgType.equals("PRACTICE")
						&& !pkgType.equals("REVIEW")
						&& !process.getProcessData().getRegistrationSystemId()
								.equals("DUAL")
						&& (process.getProcessData().getServerExecutionMode() == 2 || process
								.getProcessData().getServerExecutionMode() == 1)
						&& !process.getProcessData().getIbtParam()
								.isReviewLaunch();
			}
			// A Launch Attempted description is never sent to the broker. A broker failure is only
			// logged, so the appointment update below still runs.
			if (notifyBroker
					&& !description.equals("Launch Attempted")) {
				try {
					StatusBroker.getDefaultInstance().setTestDeliveryStatus(
							parent.getIbtStartParameter().getCandidateId(),
							parent.getIbtStartParameter()
									.getRegistrationSystemId(), status, "");
				} catch (StatusBrokerException e) {
					logger.error("[{}, {}]: setTestDeliveryStatus() error, status = {}",
			                new Object[]{parent.getIbtStartParameter()
									.getCandidateId(), parent
									.getIbtStartParameter()
									.getRegistrationSystemId(), status});
					logger.error("", e);
				}
			}

			int cfType;
			if (parent instanceof CandidateManagerProcess) {
				cfType = 3;
			} else {
				cfType = 2;
			}
			// Statuses up to 500 carry the site, lab and seat codes; higher ones use the overload
			// without them.
			if (status <= 500) {
				PrometricStartParameters prometricStartParameters = parent
						.getIbtStartParameter().getPrometricStartParameters();
				parent.getResult1Access().updateAppointmentStatus(
						parent.getIbtStartParameter().getCandidateId(),
						parent.getIbtStartParameter()
								.getRegistrationSystemId(), status, description,
						null, prometricStartParameters.getSiteCode(),
						prometricStartParameters.getLabCode(),
						prometricStartParameters.getSeatCode(), cfType);
			} else {
				parent.getResult1Access().updateAppointmentStatus(
						parent.getIbtStartParameter().getCandidateId(),
						parent.getIbtStartParameter()
								.getRegistrationSystemId(), status, description,
						null, cfType);
			}
			updatedStatus = status;
		}
	}

	public void setStatusBeanTimeout(int fromStatus, String lastInstruction,
			int toStatus, String description) {
		// Forwards only a move to 33 from a status other than 31, 32, 33, 34, 51 or 52, below 500,
		// and not after Exit On Confirmation. setStatus then applies its own filter.
		if (toStatus == 33
				&& !(fromStatus == 33)
				&& !(fromStatus == 31)
				&& !(fromStatus == 32)
				&& !(fromStatus == 34)
				&& !(fromStatus == 51)
				&& !(fromStatus == 52)
				&& fromStatus < 500
				&& (lastInstruction == null || (!(lastInstruction
						.equals("Exit On Confirmation") 
								)))) {
			setStatus(toStatus, description);
		}
	}

	public static String isTestStartable(TestAppointmentData apt) {
		// With container type 1 or 3 and status 20 it always refuses; otherwise the checks run in
		// order. Example: status 34 updated 60000 ms ago is inside the 180000 ms window and gets
		// the retry message. At 200000 ms it falls through and returns null if the versions match.
		if ((ServerProperties.getContainerType() != 1 && ServerProperties
				.getContainerType() != 3)
				|| (apt.getStatusCode() != 20)) {
			if (apt.getStatusCode() == 34
					&& (System.currentTimeMillis() - apt.getStatusUpdated()
							.getTime()) < 180000L) {
				return "Please re-try in three minutes (status = 34).";
			}

			if (apt.getStatusCode() >= 500) {
				return "You have tried to recover a completed test session"
						+ " (status = " + apt.getStatusCode() + ").";
			} else if ((apt.getStatusCode() == 51)
					|| (apt.getStatusCode() == 52)
					|| (apt.getStatusCode() == 53)) {
				return "The test session is not restartable (status = "
						+ apt.getStatusCode() + ").";
			} else if ((apt.getApplicationVersion() != ServerUtility
					.getSystemVersionId())
					&& (apt.getTestStartDate() != null)) {
				return "Server can't recover the test: system version is mis-matched; "
						+ "system version = "
						+ ServerUtility.getSystemVersionId()
						+ ", candidate's test version = "
						+ apt.getApplicationVersion();
			}
			return null;
		}

		return "You can not start a new test session until three minutes after the\n"
				+ "previous test session is completely closed  (status = 20).";
	}

	public RegData getRegistrationData() {
		return regData;
	}

	/**
	 * Resets the setStatus baseline; setting 20 lets the next 33 through.
	 */
	public void setUpdatedStatus(int updatedStatus) {
		this.updatedStatus = updatedStatus;
	}

	public ExtraRegData getExtraRegistrationData() {
		return extraRegData;
	}
}
