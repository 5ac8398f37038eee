package org.synorel.ibt.delivery.server.controller.candidate;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.startup.StartupProcessImpl;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Candidate manager for the EJB path. It drives one primary process and, in dual TSO/CMP mode, a
 * second CMP process whose failures never reach the client.
 */
public abstract class CandidateManagerEJBImpl extends CandidateManagerBase {

	private static final Logger Log = LoggerFactory
			.getLogger(CandidateManagerEJBImpl.class);

	private static final long serialVersionUID = 248275138292266133L;

	/**
	 * Start option taken from initialize; 8 bypasses recovery and demo-reuse checks and builds a
	 * CandidateManagerProcess directly with its last argument false.
	 */
	private int startOption;

	// CMP process that runs alongside the TSO process in dual mode.
	private ProcessIF processCMP;

	@Override
	public void initialize(RegData regData) {
		// Resets all per-candidate state so a reused bean carries no process or start option from
		// a previous candidate.
		setRegistrationData(regData);
		setProcessImpl(null);
		startOption = 0;
		processCMP = null;
	}

	/**
	 * Initializes the candidate manager and starts the test.
	 *
	 * @param startParameter
	 *            IbtStartParameters
	 * @param startOption
	 */
	@Override
	public void initialize(IbtStartParameters startParameter, int startOption) {
		// Create dummy registration data if none has been set
		if (getRegistrationData() == null) {
			// Without registration data, dummy launch data is built with the candidate id used for
			// both id arguments, so later null checks on registration data pass.
			setRegistrationData(RegData.getDummyLaunchData(
					startParameter.getCandidateId(),
					startParameter.getCandidateId(),
					startParameter.getPackageId()));
		}

		setProcessImpl(null);
		// Must be set before startTest, which reads it to choose the option 8 path.
		this.startOption = startOption;
		processCMP = null;
		startTest(startParameter);
	}

	@Override
	public void remove() {

		// With a live process, its removeAll is the teardown; the appointment status is only
		// written here when no process was ever created.
		if (getProcessImpl() != null) {
			Log.debug("remove(): executing getProcessImpl().removeAll() ......");

			getProcessImpl().removeAll();
			setProcessImpl(null);
		} else if (getRegistrationData() != null) {
			// setting candidateManager status here
			Log.debug("remove(): setting status ......");
			String candidateId = getRegistrationData().getAppointmentId();
			String rsId = getRegistrationData().getRegistrationSystemId();
			// Status 33 is written only when not already set, so repeated removal does not rewrite
			// the "Bean Timeout" status. No status is written when the lookup finds no record.
			TestAppointmentData appointData = ServerUtility.getResult1AccessTestSession()
					.getAppointmentData(candidateId, rsId, false);
			if (appointData != null && appointData.getStatusCode() != 33) {
				ServerUtility.getResult1AccessTestSession()
						.updateAppointmentStatus(candidateId, rsId,
								33, "Bean Timeout",
								null, 10);
			}
		}
		// The dual-mode CMP process is torn down independently of the primary branch above.
		if (processCMP != null) {
			Log.debug("remove(): executing processCMP.removeAll() ......");
			processCMP.removeAll();
			processCMP = null;
		}
		// Cleared last because the status branch above reads it.
		setRegistrationData(null);
		Log.info("CandidateManager is removed");
	}

	/**
	 * Test Start-up Process.
	 *
	 * @param startParameter
	 *            IbtStartParameters
	 */
	@Override
	public void startTest(IbtStartParameters startParameter) {

		// Verify the parameter
		if (startParameter == null) {
			// A null parameter ends the session with ShutdownException instead of a
			// NullPointerException later.
			Log.info("startTest(): Error/Exception");
			throw new ShutdownException(
					"The parameter IbtStartParameters must not be null");
		}

		// Check if the package is ready. If the package is not ready, force
		// the candidate to re-try later.
		if (!StartupProcessImpl.isPackageLoaded()) {
			Log.info("startTest(): Error/Exception");
			throw new ShutdownException(startParameter.getCandidateId()
					+ ": packages aren't ready yet, "
					+ "please retry in few minutes");
		}

		// Load the package admin data
		setPackageAdminData(startParameter);

		// Set AppointmentData for recovery
		TestAppointmentData appointData = ServerUtility
				.getResult1AccessTestSession().getAppointmentData(
						startParameter.getCandidateId(),
						startParameter.getRegistrationSystemId(), false);


		// Option 8 skips recovery entirely and never looks at appointData; cache failures become
		// ShutdownException.
		if (startOption == 8) {
			try {
				CMPStartParameter cMPStartParameter = ServerUtility
						.getCacheAccess().getCMPStartParameter(startParameter.getPackageId());


				PackageData packageData = ServerUtility.getCacheAccess()
						.getPackageData(startParameter.getPackageId(),
								ServerProperties.getServerId());


				setProcessImpl(new CandidateManagerProcess(startParameter,
						getRegistrationData(), cMPStartParameter, packageData,
						false));


			} catch (Exception e) {
				Log.error("startTest()", e);
				throw new ShutdownException(startParameter.getCandidateId()
						+ ": Error to access cache");
			}
		} else if (!startParameter.isReviewLaunch()
				&& isDemoPackageReuseCandidateId(startParameter, appointData)) {
			// Demo packages that reuse a candidate id discard any earlier session record so the
			// new start does not recover it.
			startParameter.setDeleteRecovery(true);
			startTestNoRecovery(startParameter);
		}
		// If pre-built object loaded
		else if (startParameter.getPrebuiltObjectId() != -1) {
			// A pre-built object id other than -1 always starts fresh, without recovery.
			startTestNoRecovery(startParameter);
		} else if (startParameter.isDeleteRecovery()
				|| appointData == null || appointData.getFormCode() == null) {
			Log.info("Test Startup Process (ClientStarted): startup; "
					+ "cache proxy check completed");
			startTestNoRecovery(startParameter);
		} else {
			Log.info("Test Startup Process (ClientStarted): recovery; "
					+ "cache proxy check completed");
			// Recovery needs both appointment data and a form code; any missing piece falls back
			// to a fresh start above.
			startTestRecovery(startParameter, appointData);
		}
	}

	/**
	 * Chooses the delivery process for a fresh start. Admin data and registration data must both
	 * be present; the order of branches below decides priority: MST, then ADA/NONE/INFO, then
	 * scored/review/practice, then the pre-built object mode.
	 */
	private void startTestNoRecovery(IbtStartParameters startParameter) {

		if (getPackageAdminData() == null) {
			Log.info("startTestNoRecovery(): Admin data = null");
			throw new ShutdownException(startParameter.getCandidateId()
					+ ": packages aren't ready yet, "
					+ "please retry in few minutes");
		}

		// Check if the RegistrationData have been received. If not, force the
		// candidate to re-try later.
		if (getRegistrationData() == null) {
			Log.info("startTestNoRecovery(): Registration data = null");
			throw new ShutdownException(startParameter.getCandidateId()
					+ ": packages aren't ready yet, "
					+ "please retry in few minutes");
		}

		// MST mode; start MST CMPprocess
		if (getPackageAdminData().getPkgStructure().equals("MST")
				&& !startParameter.isReviewLaunch()) {
			// MST packages always use the MST CMP process unless this is a review launch.
			setProcessImpl(initialCMPProcessMST(startParameter));
		} 
		// ADA candidate or no pre-built objects
		else if (!startParameter.isReviewLaunch()
				&& (getRegistrationData().isAdaCandidate()
				|| getPackageAdminData().getPreBuiltObjectMode()
				.equals("NONE") || getPackageAdminData()
				.getPreBuiltObjectMode().equals("INFO"))) {
			// Initialize the CandidateManagerProcess
			try {
				CMPStartParameter cMPStartParameter = ServerUtility
						.getCacheAccess().getCMPStartParameter(
								startParameter.getPackageId());

				PackageData packageData = ServerUtility.getCacheAccess()
						.getPackageData(startParameter.getPackageId(),
								ServerProperties.getServerId());

				// Unless only pre-built item info is loaded, set
				// the pre-built object Id to -1.
				if (!getPackageAdminData().getPreBuiltObjectMode().equals(
						"INFO")) {
					// Only INFO mode keeps the pre-built object id; other modes reset it to -1 so
					// no pre-built object is used.
					startParameter.setPrebuiltObjectId(-1);
				}

				setProcessImpl(new CandidateManagerProcess(startParameter,
						getRegistrationData(), cMPStartParameter, packageData,
						true));
				Log.info("Construct CandidateManagerProcess");
			} catch (Exception e) {
				Log.error("startTestNoRecovery()", e);
				throw new ShutdownException(startParameter.getCandidateId()
						+ ": Error to access cache");
			}

		} else if (getPackageAdminData().isScoreTest()
				|| startParameter.isReviewLaunch()
				|| getPackageAdminData().getPkgType().equals("PRACTICE")
				|| getPackageAdminData().getPkgType().equals("REVIEW")) {
			// Use CMP

			setProcessImpl(initialCMPProcess(startParameter));

		} 
		

		// Choose the delivery object, TSO vs CMP
		else {
			// Mode strings are compared by equals; a mode not matching DUAL, TSO or CMP leaves the
			// process unset, and sendInstruction will then throw CMPNotExistException.
			if (getPackageAdminData().getPreBuiltObjectMode().equals(
					"DUAL")) {
				if (ServerProperties.isProduction()) {
					Log.info("startTestNoRecovery(): Error/Exception");
					throw new ShutdownException(startParameter
							.getCandidateId()
							+ ": The production mode does "
							+ "not support dual TSO/CMP mode!");
				}

				// Dual TSO / CMP mode is enabled
				// Both option must use pre-built item object
				setProcessImpl(initialTSOProcess(startParameter));
				// BEGIN VALIDATE
				if (startParameter.getPrebuiltObjectId() <= 0) {

					Log.info("startTestNoRecovery(): Error/Exception");
					throw new ShutdownException(startParameter.getCandidateId()
							+ ": The pre-built objects must "
							+ "be loaded if both TSO and CMP options are enabled");

				}
				// END VALIDATE

				// Create the TSO process first; then create the CMP process
				try {
					// The CMP process gets its own copy so the DUAL id and delete-recovery flag do
					// not alter the parameters used by the TSO process.
					IbtStartParameters startParameter2 = (IbtStartParameters) ReflectionUtil
							.clone(startParameter);
					// Mark the cloned parameters for dual mode
					startParameter2.setRegistrationSystemId("DUAL");
					// Delete the ET session record if any;
					// otherwise, the earlier one will be recovered.
					startParameter2.setDeleteRecovery(true);
					processCMP = initialCMPProcess(startParameter2);
				} catch (Exception e) {
					Log.error("startTestNoRecovery()", e);
					throw new ShutdownException(startParameter.getCandidateId()
							+ ": Could not clone IbtStartParameters");
				}

			} else if (getPackageAdminData().getPreBuiltObjectMode().equals(
					"TSO")) {
				// TSO only; Initialize TSO process
				setProcessImpl(initialTSOProcess(startParameter));
				// Use CMP only if the pre-built object mode is CMP
			} else if (getPackageAdminData().getPreBuiltObjectMode().equals(
					"CMP")) {
				setProcessImpl(initialCMPProcess(startParameter));
			}
		}
	}

	/**
	 * Tries recovery sources in order and falls back to a fresh start. ShutdownException passes
	 * through unchanged; any other exception becomes ShutdownException.
	 */
	private void startTestRecovery(IbtStartParameters startParameter,
			TestAppointmentData appointData) {
		try {
			boolean lrcExist = ServerUtility
			.getResult1AccessTestSession().isLRCExist(
					startParameter.getCandidateId(),
					startParameter.getRegistrationSystemId());
			InstanceRecordData rdata = ServerUtility.
			getLastInstanceDataStatusRestartable(
					startParameter.getCandidateId(),
					startParameter.getRegistrationSystemId());
			
			// MST Same recovery method
			if ((getPackageAdminData().getPkgStructure().equals("MST") && 
					!startParameter.isReviewLaunch())
					|| lrcExist
					|| (rdata != null
							&& rdata.getSubStatusCode() != null 
							&& rdata.getSubStatusCode().equals("Server Down"))) {
				// Session records of type 2 are dropped for MST, when an LRC exists, or after a
				// "Server Down" substatus, before any recovery attempt.
				ServerUtility.getResult1AccessTestSession()
				.deleteSessionRecordByType(
						startParameter.getCandidateId(),
						startParameter.getRegistrationSystemId(), 2);

			}
			
			// LRC exists
			if (lrcExist && (recoverFromInitialCMP
					(startParameter, 3)
					|| recoverFromTSO(startParameter, appointData))) {
				
			} 
			// LRC does not exist
			else if (!lrcExist && (recoverFromUpdatedCMP(startParameter)
					|| recoverFromInitialCMP(startParameter,
							3)
					|| recoverFromTSO(startParameter, appointData))) {
			} 
			// Cannot recover
			else {
				Log.info("Server can't recover from previous test, "
						+ "start from beginning ...");
				startTestNoRecovery(startParameter);
			}
		} catch (ShutdownException e) {
			Log.error("startTestRecovery()", e);
			throw e;
		} catch (Exception e) {
			Log.error("startTestRecovery()", e);
			throw new ShutdownException(startParameter.getCandidateId()
					+ ": Error recovering the test");
		}
	}

	/**
	 *
	 * @param instruction
	 *            ServerInstruction
	 */
	@Override
	public ClientInstruction[] sendInstruction(ServerInstruction instruction) {

		// Dual mode: the CMP copy sees every instruction first, but its database and shutdown
		// errors are logged and dropped so only the primary process affects the client.
		if (processCMP != null) {
			try {
				processCMP.processInstruction(instruction);
			} catch (DatabaseAccessException e) {
				Log.error("DatabaseAccessException from CMP is ignored in dual mode");
			} catch (ShutdownException e) {
				Log.error("ShutdownException from CMP is ignored in dual mode");
			}
		}

		if (getProcessImpl() == null) {
			throw new CMPNotExistException("CandidateManagerProcess does not exist");
		}

		return getProcessImpl().processInstruction(instruction);
	}

	@Override
	public void clear(){
		// Also drops the dual-mode CMP process, which the base class does not know about.
		super.clear();
		processCMP=null;
	}

}
