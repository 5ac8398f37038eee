/*
 * Runs a candidate's test on the local server. startTest chooses a fresh start or a recovery from
 * the stored appointment record and builds the process that then answers every sendInstruction;
 * remove tears that process down or marks the appointment as timed out. Unlike
 * CandidateManagerEJBImpl it checks no package-loaded flag, has no dual TSO/CMP mode and recovers
 * only through recoverFromInitialCMP.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.localserver.common.LSCandCheckinEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Candidate manager used by the local server to start and drive a candidate's
 * test process.
 */
public class CandidateManagerLocal extends CandidateManagerBase {

	private static final Logger Log = LoggerFactory
			.getLogger(CandidateManagerLocal.class);

	private static final long serialVersionUID = 6886186146613058376L;

	/**
	 * The process stays null until startTest runs, so calling sendInstruction before then throws
	 * CMPNotExistException.
	 */
	public CandidateManagerLocal(RegData regData) {
		setRegistrationData(regData);
		setProcessImpl(null);
	}

	@Override
	public void startTest(IbtStartParameters startParameter) {
		// Verify the parameter
		if (startParameter == null) {
			Log.info("startTest(): Error/Exception");
			throw new ShutdownException(
					"The parameter IbtStartParameters must not be null");
		}

		// Set AppointmentData for recovery
		TestAppointmentData appointData = ServerUtility
				.getResult1AccessTestSession().getAppointmentData(
						startParameter.getCandidateId(),
						startParameter.getRegistrationSystemId(), false);

		// If pre-built object loaded
		if (startParameter.getPrebuiltObjectId() != -1) {
			// A pre-built object id other than -1 always forces a fresh start, even when recovery
			// data exists.
			startTestNoRecovery(startParameter);
		} else if (startParameter.isDeleteRecovery()
				|| appointData == null || appointData.getFormCode() == null) {
			Log.info("Test Startup Process (ClientStarted): new test started");

			// Strategic site: post the candidate check-in event

			if (getRegistrationData().getTestCenter().getSiteType().equals(
					"Strategic")) {
				// The check-in event is posted only for a Strategic site whose appointment exists
				// with launch mode 3; registration data must be set here because it is read
				// without a null check.
				if (appointData != null
						&& (appointData.getLaunchMode() == 3)) {
					// The loaded package supplies the program system code carried by the event.
					PackageAdminData packageData = ServerUtility
							.getCacheAccess().getLoadedPackage(
									startParameter.getPackageId());
					LSCandCheckinEvent lsCandCheckinEvent = new LSCandCheckinEvent(
							startParameter.getCandidateId(), startParameter
									.getRegistrationSystemId(), packageData
									.getProgramSystemCode(),
							"Candidate Checked-in");
					LSMessageQueue.getInstance().postMessage(lsCandCheckinEvent);
				}
			}

			startTestNoRecovery(startParameter);
		} else {
			Log.info("Test Startup Process (ClientStarted): recovery started");
			// Reached only when recovery is not suppressed and the appointment already has a form
			// code.
			startTestRecovery(startParameter);
		}
	}

	@Override
	public ClientInstruction[] sendInstruction(ServerInstruction instruction) {
		// Instructions go only to the single process built in startTest; there is no second
		// process as in the EJB dual mode.
		if (getProcessImpl() == null) {
			throw new CMPNotExistException("CandidateManagerProcess does not exist");
		}

		return getProcessImpl().processInstruction(instruction);
	}

	/**
	 * Package admin data comes straight from the cache and is not null-checked, unlike the EJB
	 * path. The review-launch flag affects only the MST branch.
	 */
	private void startTestNoRecovery(IbtStartParameters startParameter) {
		// Load the package admin data from the cache
		PackageAdminData packageData = ServerUtility.getCacheAccess()
				.getLoadedPackage(startParameter.getPackageId());

		// Branch order matters. MST wins over ADA and the NONE/INFO modes. Every other case,
		// including TSO, DUAL or CMP modes, falls to the normal CMP start.
		if (packageData.getPkgStructure().equals("MST")
				&& !startParameter.isReviewLaunch()) {
			setProcessImpl(initialCMPProcessMST(startParameter));
		} else if (getRegistrationData().isAdaCandidate()
				|| packageData.getPreBuiltObjectMode().equals("NONE")
				|| packageData.getPreBuiltObjectMode().equals("INFO")) {
			// Initialize the CandidateManagerProcess
			try {
				CMPStartParameter cMPStartParameter = ServerUtility
						.getCacheAccess().getCMPStartParameter(
								startParameter.getPackageId());

				PackageData packageData2 = ServerUtility.getCacheAccess()
						.getPackageData(startParameter.getPackageId(),
								ServerProperties.getServerId());

				// Unless only pre-built item info is loaded, set
				// the pre-built object Id to -1.
				if (!packageData.getPreBuiltObjectMode().equals("INFO")) {
					// For example, mode NONE sets the id to -1 so no pre-built object is used,
					// while mode INFO keeps the given id. An ADA candidate under any other mode
					// also gets -1.
					startParameter.setPrebuiltObjectId(-1);
				}

				// The final true argument matches the EJB fresh-start path; the EJB start option 8
				// path passes false.
				setProcessImpl(new CandidateManagerProcess(startParameter,
						getRegistrationData(), cMPStartParameter, packageData2,
						true));
				Log.info("Construct CandidateManagerProcess");
			} catch (Exception e) {
				// Any cache failure, such as a missing package, becomes a ShutdownException that
				// tells the client to stop.
				Log.error("startTestNoRecovery()", e);
				throw new ShutdownException(startParameter.getCandidateId()
						+ ": Error to access cache");
			}
		} else {
			// Normal mode
			setProcessImpl(initialCMPProcess(startParameter));
		}
	}

	private void startTestRecovery(IbtStartParameters startParameter) {
		try {
			// A false result means no recoverable state, so the test restarts from the beginning.
			if (!recoverFromInitialCMP(startParameter, 6)) {
				Log.info("Server can't recovere from previous test, "
						+ "start from beginning ...");
				startTestNoRecovery(startParameter);
			}
		} catch (ShutdownException e) {
			// A ShutdownException is rethrown unchanged so its message reaches the client; any
			// other error becomes a generic recovery failure.
			Log.error("startTestRecovery()", e);
			throw e;
		} catch (Exception e) {
			Log.error("startTestRecovery()", e);
			throw new ShutdownException(startParameter.getCandidateId()
					+ ": Error recovering the test");
		}
	}

	@Override
	public void remove() {
		// An existing process tears itself down. Status 33 is considered only when no process was
		// ever built.
		if (getProcessImpl() != null) {
			getProcessImpl().removeAll();
			setProcessImpl(null);
		} else if (getRegistrationData() != null) {
			// setting candidateManager status here
			String candidateId = getRegistrationData().getAppointmentId();
			String rsId = getRegistrationData().getRegistrationSystemId();
			// Status 33 is written only when not already set, as on the EJB path; nothing is
			// written when no appointment record exists.
			TestAppointmentData appointData = ServerUtility
					.getResult1AccessTestSession()
					.getAppointmentData(candidateId, rsId, false);
			if (appointData != null && appointData.getStatusCode() != 33) {
				ServerUtility.getResult1AccessTestSession()
						.updateAppointmentStatus(candidateId, rsId,
								33, "Bean Timeout",
								null, 10);
			}
		}
		// Registration data is cleared in every case, so a later remove on the same manager writes
		// no status.
		setRegistrationData(null);
		Log.info("CandidateManagerLocal is removed");
	}

}
