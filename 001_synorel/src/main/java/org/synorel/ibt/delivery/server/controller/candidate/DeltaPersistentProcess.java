/*
 * Drives one candidate's test session on the server. The constructor stamps the test-set
 * parameters and records the appointment. processInstruction then dispatches each incoming server
 * instruction by its type code, updating registration status, alerts and item pointers. Batches
 * from the client are unpacked, every inner instruction is queued, and selected ones are fed back
 * through processInstruction, so processing can recurse one level. The queue is written to storage
 * as a delta after a configured number of non-empty batches and once more in removeAll, and most
 * failures become a ShutdownException carrying optional alerts and exception data.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.PrometricStartParameters;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.componentdata.TestSetParam;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheStartupData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Startup;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.PrintServerLogMessage;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.controller.common.ServerPropertyData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-candidate state that lasts across calls: the pending instruction queue, the heartbeat
 * and delta counters, the first server and client timestamps used for clock checks, and the
 * substatus that removeAll reports if the test ends without completing.
 */
public class DeltaPersistentProcess implements ProcessIF
{
	private static final Logger Log = LoggerFactory.getLogger(DeltaPersistentProcess.class);
	private static final long serialVersionUID = -9129262533649217994L;
	private IbtStartParameters ibtParam;
	private RegistrationProcess registrationProcess;
	private ServerPropertyData serverPropertyData;
	/**
	 * Marked transient along with alertProcess, so neither is written if this object is
	 * serialized; the constructor sets both.
	 */
	private transient Result1AccessTestSessionIF result1Access;
	/**
	 * Receives every instruction from each batch, plus the down instruction from removeAll; it is
	 * only appended to here and is handed whole to writeValidDelta and writeAllDelta.
	 */
	private ArrayList<ServerInstruction> instructionQueue = new ArrayList<ServerInstruction>();
	/**
	 * Counts batches that carried at least one instruction since the last delta write.
	 */
	private int heartbeatCount;
	/**
	 * Pre-incremented at each write, so the first delta gets sequence 1 and the next 2, shared
	 * between processSendBatch and removeAll.
	 */
	private int deltaSeq;
	/**
	 * Both this and serverInitTimeStamp stay 0 until the first batch sets them together; the clock
	 * checks and addDownInstruction measure elapsed time from this pair.
	 */
	private long candidateInitTimeStamp;
	private long serverInitTimeStamp;
	/**
	 * Set only by the case that also sets status 500; while it is false, removeAll treats the
	 * session as interrupted.
	 */
	private boolean isTestCompleted;
	/**
	 * Set to null once processClientStarted has built the startup instruction, so that method can
	 * succeed only once per process.
	 */
	private PreBuildObjectData preBuiltObject;
	private String encryptionPassword;
	private transient AlertProcess alertProcess;
	private ProcessUtilities processUtilities;
	/**
	 * Kept across calls together with rollbackInstList; both are read and written here only
	 * through processUtilities.groupInstructionRollbackCommit, which receives them by reference.
	 */
	private TreeMap<Integer, String> unCommitIdList = new TreeMap<Integer, String>();
	private HashMap<Integer, ArrayList<ServerInstruction>> rollbackInstList = new HashMap<Integer, ArrayList<ServerInstruction>>();
	/**
	 * Starts true and is cleared by the client-failed case, case 2011, the exit-on-confirmation
	 * case and two status alerts; removeAll sends the TEST_INTERRUPTED alert only while it is
	 * still true.
	 */
	private boolean isSendISERInterruptedEvent = true;
	/**
	 * Sequence number of the latest batch whose sequence is not -1, passed along with each delta
	 * write.
	 */
	private int lastBatchSeq;
	/**
	 * Null until a case records a reason; removeAll falls back to "Bean Timeout" while it is still
	 * null.
	 */
	private String substatus;

	/**
	 * Updated by the item-pointer and instruction-pointer cases; itemIndex also appears in
	 * exception emails and exception data.
	 */
	private int itemIndex;
	private int instIndex;
	/**
	 * Guards the one-time "Test Delivered" status on the first sequenced batch.
	 */
	private boolean isClientStarted;

	public DeltaPersistentProcess(IbtStartParameters ibtParam,
								  RegData iSerLaunchData,
								  PreBuildObjectData preBuiltObject)
	{
		Log.info("Running Mode = {}", "TSO");
		this.ibtParam = ibtParam;

		// Each test-set parameter gets the prebuilt object id before anything else reads the
		// parameters.
		for (TestSetParam tsParam : ibtParam.getTestSetParamList())
		{
			tsParam.setPrebuiltObjId(preBuiltObject.getObjectId());
		}

		// Created before the appointment is built because the admin-code fallback below reads its
		// registration data.
		this.registrationProcess = new RegistrationProcess(this, iSerLaunchData);
		this.preBuiltObject = preBuiltObject;
		// Password to encrypt the cache
		this.encryptionPassword = ServerUtility.getEncryptionPassword();
		this.alertProcess = new AlertProcess(this);
		Log.info("Test Startup Process (ClientStarted): AlertProcess construction is completed");

		this.processUtilities = new ProcessUtilities(this);
		this.serverPropertyData = ServerProperties.getServerPropertyData();
		this.result1Access = ServerUtility.getResult1AccessTestSession();
		// When the start parameters ask for it, any stored recovery for this candidate is deleted
		// before the appointment is created or updated.
		if (this.ibtParam.isDeleteRecovery())
		{
			this.result1Access.deleteRecovery(this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), true);
		}

		TestAppointmentData aptData = new TestAppointmentData(this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), ServerUtility.getSystemVersionId(), 0);
		aptData.setPackageId(this.ibtParam.getPackageId());
		aptData.addPrebuiltObjectId(preBuiltObject.getTestSetId(), preBuiltObject.getObjectId());
		aptData.addFormCode(preBuiltObject.getTestSetId(), preBuiltObject.getShortForm());
		aptData.addTestConfigInfo(preBuiltObject.getTestSetId(), preBuiltObject.getTestConfigInfo());

		if (!ibtParam.isExcludeFormEmpty())
		{
			aptData.setExcludeForms(ibtParam.getExcludeInfo());
		}
		// An explicit admin code wins; otherwise the registration's administration id is used.
		if (this.ibtParam.getAdminCode() != null)
		{
			aptData.setAdminCode(this.ibtParam.getAdminCode());
		}
		else
		{
			aptData.setAdminCode(this.registrationProcess.getRegistrationData().getAdministrationId());
		}
		aptData.setPackageCode(preBuiltObject.getPackageCode());
		// processClientStarted reads this start date back and sends it to the client as the server
		// test start time.
		aptData.setTestStartDate(System.currentTimeMillis());
		PrometricStartParameters promData = this.ibtParam.getPrometricStartParameters();
		// Test-center fields are copied only when these start parameters are present; otherwise
		// they stay unset.
		if (promData != null)
		{
			aptData.setPrometricAppointId(promData.getPrometricId());
			aptData.setTestCenterCode(promData.getSiteCode());
			aptData.setTestCenterLabCode(promData.getLabCode());
			aptData.setTestCenterSeatCode(promData.getSeatCode());
		}
		this.result1Access.createOrUpdateAppointment(aptData, 2);

		Log.info("Test Startup Process (ClientStarted): appointment is updated");
	}

	/**
	 * Always returns a non-null array, empty when the case produced nothing; only the
	 * client-started case returns an instruction. Exceptions leave either as a ShutdownException
	 * (passed through, or built by processException) or, when isLrcAvailable is true, as the
	 * original DatabaseAccessException. processSendBatch and processSetCommitPoint call this
	 * method for inner instructions, so an inner failure reaches the outer call already converted,
	 * and a ShutdownException passes straight through rather than being wrapped twice.
	 */
	@Override
	public ClientInstruction[] processInstruction(ServerInstruction inst)
	{
		ClientInstruction[] retInst = null;

		try
		{
			Log.debug("processInstruction(): {}", inst);

			switch (inst.getType())
			{
				case 2004:
					retInst = processClientStarted(inst);
					break;

				// Marks the test completed, which stops removeAll from recording a timeout or
				// sending the interrupted alert.
				case 2008:
				{
					instructionQueue.add(inst);
					this.isTestCompleted = true;
					this.registrationProcess.setStatus(500, "");
				}
				break;

				case 2001:
				{
					retInst = processSendBatch(inst);
					break;
				}

				case 2017:
					processSetCommitPoint(inst);
					break;

				// Casts to ClientFailed to build the substatus; like cases 2011 and 2020 it clears
				// the interrupted-event flag.
				case 2009:
				{
					this.isSendISERInterruptedEvent = false;
					this.registrationProcess.setStatus(33, ServerUtility.buildClientFailedSubstatus((ClientFailed) inst));
				}
				break;
				case 2011:
				{
					this.isSendISERInterruptedEvent = false;
					this.registrationProcess.setStatus(31, "");
				}
				break;
				// The instruction is cast to SetTerminationCode and only code "5" changes status;
				// it picks 32 or 52 by whether the cache reports the package as restartable. Any
				// other code is ignored here.
				case 2012:
				{
					String terminationCode = ((SetTerminationCode) inst).getCode();
					if (terminationCode.equals("5"))
					{
						if (ServerUtility.getCacheAccess().isPackageRestartable(this.ibtParam.getPackageId()))
						{
							this.registrationProcess.setStatus(32, "");
						}
						else
						{
							this.registrationProcess.setStatus(52, "");
						}
					}
				}
				break;

				case 2018:
				{
					this.alertProcess.processAdminAlert(inst);
					break;
				}
				case 2022:
				{
					Log.info("Log message from client (candidate id = {}): {}", inst.getCandidateId(), ((PrintServerLogMessage) inst).getMessage());
					break;
				}
				// WRONG_CANDIDATE and TEST_QUIT_BY_ADMIN suppress the later interrupted alert;
				// every status alert is still handed to alertProcess.
				case 2019:
				{
					ClientStatusAlert statusInst = (ClientStatusAlert) inst;
					if (statusInst.getStatusAlert().equals(StatusAlert.WRONG_CANDIDATE) ||
							statusInst.getStatusAlert().equals(StatusAlert.TEST_QUIT_BY_ADMIN))
					{
						isSendISERInterruptedEvent = false;
					}
					this.alertProcess.processStatusAlert(inst);
					break;
				}
				case 2020:
				{
					this.isSendISERInterruptedEvent = false;
					this.registrationProcess.setStatus(31, "Exit On Confirmation");
					break;
				}
				// An item-pointer move sets both indexes; the instruction-pointer case below
				// changes only instIndex.
				case 3005:
				{
					MoveStateItemPointer moveInst = (MoveStateItemPointer) inst;
					this.itemIndex = moveInst.getItemIndex();
					this.instIndex = moveInst.getInstructionIndex();
					break;
				}
				case 3006:
				{
					MoveStateInstructionPointer moveInst = (MoveStateInstructionPointer) inst;
					this.instIndex = moveInst.getInstructionIndex();
					break;
				}
				case 2027:
				{
					this.registrationProcess.setStatus(51, "Break Lock Time Expired");
					break;
				}
				// Only two action strings are matched exactly. The microphone case just records a
				// substatus for removeAll, while the seat-time case sets status 52 at once; any
				// other action is ignored.
				case 2007:
				{
					ClientAction actionInst = (ClientAction) inst;
					if (actionInst.getAction().equals("Quit Test - Microphone Check Failed"))
					{
						this.substatus = "Microphone Check Failed";
					}
					else if (actionInst.getAction().equals("Session Seat Time Expired"))
					{
						this.registrationProcess.setStatus(52, "Session Seat Time Expired");
					}
					break;
				}
			}

			if (retInst == null)
			{
				retInst = new ClientInstruction[0];
			}
			// Inside assert, so the debug listing runs only when assertions are enabled;
			// logReturnInst returns true, so the assert never fails.
			assert logReturnInst(retInst);
		}
		catch (ShutdownException e)
		{
			throw e;
		}
		catch (DatabaseAccessException e)
		{
			if (this.ibtParam.isLrcAvailable())
			{
				Log.info("Database access exception occurred", e);
				try
				{
					this.registrationProcess.setStatus(34, "Database Access Exception");
				}
				catch (Throwable e1)
				{
					Log.error("Unable to set the status to 34", e);
					e.setServerExceptionData(createServerExceptionData(e, "Database access exception; force LRC failover"));
				}
				throw e;
			}
			else
			{
				throw processException(e);
			}
		}
		catch (Throwable e)
		{
			throw processException(e);
		}

		return retInst;
	}

	/**
	 * Builds the ShutdownException but does not throw it; the caller throws it. The "System
	 * Exception" substatus set here is what removeAll later records. Email and short-message
	 * alerts are attached only when email alerts are enabled and the matching address list is
	 * non-null and non-empty; only the email gets the full details.
	 */
	private ShutdownException processException(Throwable e)
	{
		Log.info("Server Side Exception", e);

		substatus = "System Exception";

		// Send email and/or short message if needed.
		ShutdownException shutdownExp = new ShutdownException("There is an error on the iBT server.  Please inform the administrator that \n" +
				"your test must be launched again.  You will be able to continue from the \n" +
				"point where the error occurred.");

		if (ServerProperties.isEmailAlertEnabled())
		{
			String[] toEmailAddress = ServerProperties.getEmailList();
			String instance = ServerProperties.getServerId();
			if (toEmailAddress != null && toEmailAddress.length > 0)
			{
				EmailAlertData alertData = new EmailAlertData();
				alertData.setFromMailAddress(ServerProperties.getEmailSender());
				alertData.setToMailAddress(toEmailAddress);
				alertData.setSubject("Exception occurred for candidate " + this.ibtParam.getCandidateId() + " at " + instance);
				PrometricStartParameters prometricParam = this.ibtParam.getPrometricStartParameters();
				// Prometric start parameters may be absent, in which case their fields show as
				// null.
				alertData.setEmailText("iBT Server's Exception occurred on " + ServerUtility.getSimpleDateFormat(new Date()) +
						". The details are recorded on the master server's exception list." +
						"\n  Candidate ID: " + this.ibtParam.getCandidateId() +
						"\n  Prometric ID: " + (prometricParam != null ? prometricParam.getPrometricId() : null) +
						"\n  Test Center: " + (prometricParam != null ? prometricParam.getSiteCode() : null) +
						"\n  Instance: " + instance +
						"\n  Current Item Index: " + this.itemIndex +
						"\n\nException: " + e.toString());
				shutdownExp.setEmailAlter(alertData);
			}

			String[] shortMessageAddress = ServerProperties.getShortMessageList();
			if (shortMessageAddress != null && shortMessageAddress.length > 0)
			{
				EmailAlertData alertData = new EmailAlertData();
				alertData.setFromMailAddress(ServerProperties.getEmailSender());
				alertData.setToMailAddress(shortMessageAddress);
				alertData.setSubject("iBT Exception for " + this.ibtParam.getCandidateId() + " at " + instance);
				alertData.setEmailText("iBT Server's Exception occurred on " + ServerUtility.getSimpleDateFormat(new Date()));
				shutdownExp.setShortMessageAlert(alertData);
			}
		}

		// Attached on every path, but the value is null unless the cache option is "SLAVE".
		shutdownExp.setServerExceptionData(createServerExceptionData(e, null));

		return shutdownExp;
	}

	/**
	 * Returns null unless the cache option equals "SLAVE". Otherwise it fills in candidate,
	 * package and test-center details, marks the status as running and the mode as "TSO", and
	 * builds the text from the stack trace of e followed by each cause's trace, with msg on the
	 * first line when given.
	 */
	private ServerExceptionData createServerExceptionData(Throwable e, String msg)
	{
		if (ServerProperties.getCacheOption().equals("SLAVE"))
		{
			PrometricStartParameters prometricParam = this.ibtParam.getPrometricStartParameters();
			ServerExceptionData expData = new ServerExceptionData(this.ibtParam.getCandidateId(),
					this.ibtParam.getRegistrationSystemId(), this.ibtParam.getPackageId());
			if (prometricParam != null)
			{
				expData.setPrometricId(prometricParam.getPrometricId());
				expData.setTestCenter(prometricParam.getSiteCode());
				expData.setLabCode(prometricParam.getLabCode());
				expData.setSeatCode(prometricParam.getSeatCode());
			}
			expData.setInstanceName(ServerProperties.getServerId());
			expData.setCurrItemIndex(this.itemIndex);

			expData.setStatus(StatusBroker.STATUS_CODE_TEST_RUNNING);
			expData.setTestStateMode("TSO");

			String exceptionText = StringHelper.getStackTrace(e);
			Throwable causeExcption = e;
			// Follows at most 10 links of the cause chain and stops at a null cause or one that
			// points to itself; for example, e caused by A caused by B yields three stack traces
			// joined by newlines.
			int level = 0;
			while ((causeExcption != null) && (causeExcption != causeExcption.getCause()) && (level < 10))
			{
				causeExcption = causeExcption.getCause();
				if (causeExcption != null)
				{
					exceptionText = exceptionText + "\n" + StringHelper.getStackTrace(causeExcption);
				}
				level++;
			}
			if (msg != null)
			{
				expData.setExceptionText(msg + "\n" + exceptionText);
			}
			else
			{
				expData.setExceptionText(exceptionText);
			}

			return expData;
		}
		else
		{
			return null;
		}
	}

	private boolean logReturnInst(ClientInstruction[] retInst)
	{
		Log.debug("DeltaPersistentProcess result instructions:");
		for (ClientInstruction inst : retInst)
		{
			// Startup instructions are logged only by name, not through toString.
			Log.debug("{}", inst instanceof Startup ? "Startup instruction" : inst.toString());
		}
		return true;
	}

	/**
	 * Precondition: preBuiltObject must still be set, which holds only for the first call. Checks
	 * the workstation clock and sets status 20, then builds one Startup instruction carrying the
	 * test state, package key, cache list with MD5 checksums, candidate tokens, cache encryption
	 * key and cache auth token.
	 */
	private ClientInstruction[] processClientStarted(ServerInstruction inst)
	{
		Calendar date = Calendar.getInstance(this.ibtParam.getTimeZone(), this.ibtParam.getLocale());
		// getTimeInMillis is epoch time whatever the zone and locale, so this compares raw clocks;
		// with 300,000 ms allowed, a client 360,000 ms ahead is rejected and the substatus becomes
		// "Incorrect Workstation Timestamp".
		if (Math.abs(date.getTimeInMillis() - inst.getTimestamp()) > serverPropertyData.getWorkstationTimeDifferenceAllowed())
		{
			this.substatus = "Incorrect Workstation Timestamp";

			StringBuffer buffer = new StringBuffer(256);
			buffer.append("Client workstation's date/time is set incorrectly");
			buffer.append("\nServer time = ");
			buffer.append(ServerUtility.formatTimestamp(date.getTimeInMillis(), this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
			buffer.append("\nCandidate time = ");
			buffer.append(ServerUtility.formatTimestamp(inst.getTimestamp(), this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
			buffer.append("\nAllowed time diff = ");
			buffer.append(serverPropertyData.getWorkstationTimeDifferenceAllowed());

			Log.info("{}: {}", this.ibtParam.getCandidateId(), buffer.toString());

			// This ShutdownException passes through processInstruction unchanged, so no email
			// alert is built for it.
			throw new ShutdownException("Client workstation's date/time is set incorrectly\nServer time = " +
					ServerUtility.formatTimestamp(date.getTimeInMillis(), this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
		}

		this.registrationProcess.setStatus(20, "Client Started");

		Startup startupInst;
		try
		{
			// The Startup key comes from the package's key password, separate from the cache
			// encryption key built from encryptionPassword further down.
			String keyPassword = ServerUtility.getCacheAccess().getKeyPassword(this.ibtParam.getPackageId());
			SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
			this.preBuiltObject.getTestState().getTestState().initialize();

			// AIDI data is looked up through the loaded package's program system code and set only
			// when the flag is on and the lookup returns non-null.
			if (this.preBuiltObject.getTestState().isSetAIDIData())
			{
				PackageAdminData adminData = ServerUtility.getCacheAccess().getLoadedPackage(this.ibtParam.getPackageId());
				AIDIData aidiData = ServerUtility.getCacheAccess().getAIDIData(adminData.getProgramSystemCode());
				if (aidiData != null)
				{
					this.preBuiltObject.getTestState().setAIDIData(aidiData);
				}
			}

			startupInst = new Startup(this.preBuiltObject.getTestState().getTestState(), secretKey);
			startupInst.setInputTextLocale(ServerUtility.getCacheAccess().getSessionParameters(this.ibtParam.getPackageId()).getInputTextLocale());
		}
		catch (Exception e)
		{
			throw new CandidateProcessException("DeltaPersistentProcess.processClientStarted()", e);
		}

		// Send the client cache list with its checksums
		CacheStartupData cacheData = new CacheStartupData(this.ibtParam.getPackageId(), this.preBuiltObject.getClientCacheList());
		startupInst.setCacheData(cacheData);
		// Checksums are generated for the list returned by cacheData.getCacheList() for this
		// package; a failure is wrapped like the key steps above.
		try
		{
			cacheData.setMd5checksums(CacheServiceHandler.getDataManager()
					.generateMd5Checksum(this.ibtParam.getPackageId(), cacheData.getCacheList()));
		}
		catch (Exception e)
		{
			throw new CandidateProcessException("DeltaPersistentProcess.processClientStarted()", e);
		}

		// The saved batch count is 1.5 times the heartbeat write interval, truncated: 10 gives 15,
		// 3 gives 4.
		startupInst.setNumBatchSaved((int) (1.5 * serverPropertyData.getNumHeartbeatWriteDB()));

		// initialize the flags of TestState and set the candidate Id
		TestState testState = startupInst.getTestState();
		testState.initialize();
		testState.setCandidateId(this.ibtParam.getCandidateId());
		// examinee_name is the first name, a space, then the last name.
		testState.setItemTokenValue(new ItemTokenKey("examinee_name"), this.registrationProcess.getRegistrationData().getTestTakerName().getFirstName()
				+ " " + this.registrationProcess.getRegistrationData().getTestTakerName().getLastName());
		testState.setItemTokenValue(new ItemTokenKey("examinee_id"), this.ibtParam.getCandidateId());

		TestAppointmentData aptData = this.result1Access.getAppointmentData(this.ibtParam.getCandidateId(),
				this.ibtParam.getRegistrationSystemId(), true);
		// The photo token is set only when the appointment has a photo.
		if (aptData.getCandidatePhoto() != null)
		{
			testState.setItemTokenValue(new ItemTokenKey("examinee_photo"), aptData.getCandidatePhoto());
		}
		testState.setServerTestStartTime(aptData.getTestStartDate().getTime());

		// Build the encryption key to encrypt cache data
		try
		{
			SecretKey key = EncryptionHelper.generateSecretKey(this.encryptionPassword);
			testState.setCacheEncryptionPassword(key);
		}
		catch (Exception e)
		{
			throw new CandidateProcessException("DeltaPersistentProcess.processClientStarted()", e);
		}

		// Reads a Properties object stored under this key in the system properties; if none is
		// there, the getProperty call below throws and processInstruction converts the failure.
		Properties clientProperties = (Properties) System.getProperties().get("ibt.client.properties");

		// Build the cache authorization token
		String plainText = clientProperties.getProperty("code.base") + "|" + this.ibtParam.getCandidateId() + "|" + System.currentTimeMillis();

		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] digested = digest.digest((plainText + "|" + "<CACHE_AUTH_SALT>").getBytes());
			digested = Arrays.copyOf(digested, 16);
			String token = plainText + "|" + StringHelper.toHex(digested, 0, digested.length);
			testState.setCacheAuthToken(token);
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.error("{}: MessageDigest.getInstance() error", this.ibtParam.getCandidateId());
			throw new CandidateProcessException("CandidateManagerProcess.processClientStarted()", e);
		}

		ClientInstruction[] retInst = new ClientInstruction[1];
		retInst[0] = startupInst;

		preBuiltObject = null;

		return retInst;
	}

	/**
	 * Always returns null; processInstruction replaces that with an empty array.
	 */
	private ClientInstruction[] processSendBatch(ServerInstruction inst) throws Throwable
	{
		ClientInstruction[] retInst = null;

		// The first batch fixes the reference pair of server and client times; a
		// serverInitTimeStamp of 0 means no batch has arrived yet.
		if ((this.serverInitTimeStamp) == 0L)
		{
			this.candidateInitTimeStamp = inst.getTimestamp();
			this.serverInitTimeStamp = System.currentTimeMillis();
		}

		long serverTime = System.currentTimeMillis();
		// Compares the server-client offset now with the offset at the first batch. For example, a
		// first batch at server 1,000,000 and client 400,000 gives 600,000, and a later batch at
		// server 1,060,000 and client 520,000 gives 540,000; that drift of 60,000 ms ends the
		// session if the allowed difference is smaller.
		if (Math.abs(Math.abs(this.serverInitTimeStamp - this.candidateInitTimeStamp) - Math
				.abs(serverTime - inst.getTimestamp())) > serverPropertyData.getInstTimeDifferenceAllowed())
		{
			this.substatus = "Client Alter Timestamp";

			StringBuffer buffer = new StringBuffer(256);
			buffer.append("Server initial time = ");
			buffer.append(ServerUtility.formatTimestamp(this.serverInitTimeStamp, this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
			buffer.append("\nCandidate initial time = ");
			buffer.append(ServerUtility.formatTimestamp(this.candidateInitTimeStamp, this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
			buffer.append("\nServer current time = ");
			buffer.append(ServerUtility.formatTimestamp(serverTime, this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
			buffer.append("\nCandidate current time = ");
			buffer.append(ServerUtility.formatTimestamp(inst.getTimestamp(), this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));

			Log.info("{}", buffer.toString());

			throw new ShutdownException("The iBT server has detected your workstation's time is altered!");
		}

		SendBatch batch = (SendBatch) inst;
		ServerInstruction[] instList = batch.getInstructions();
		// Batches with sequence -1 neither set the delivered status nor update lastBatchSeq.
		if (batch.getSequenceNumber() != -1)
		{
			if (isClientStarted == false)
			{
				registrationProcess.setStatus(20, "Test Delivered");
				isClientStarted = true;
			}
			
			lastBatchSeq = batch.getSequenceNumber();
		}
		
		// Every inner instruction is queued before any processing. SetCommitPoint is processed at
		// once; other instructions are processed only when the grouping helper returns false and
		// they are in the isInstructionNeedProcess set. BreakLockTimeExpired is not in that set,
		// so it is processed whatever the helper returns.
		for (ServerInstruction instruction : instList)
		{
			this.instructionQueue.add(instruction);
			if (instruction instanceof SetCommitPoint)
			{
				processInstruction(instruction);
			}
			else if (!this.processUtilities.groupInstructionRollbackCommit(
					null, instruction, unCommitIdList, rollbackInstList, null, null)
					&& isInstructionNeedProcess(instruction))
			{
				processInstruction(instruction);
			}
			else if (instruction instanceof BreakLockTimeExpired)
			{
				processInstruction(instruction);
			}
		}

		// Empty batches do not count towards the write interval.
		if (instList.length > 0)
		{
			this.heartbeatCount++;
		}

		// With getNumHeartbeatWriteDB of 5, the fifth non-empty batch writes the queue as one
		// delta with the next delta sequence and lastBatchSeq; the count then restarts at 0 even
		// if the queue was empty.
		if (this.heartbeatCount == this.serverPropertyData.getNumHeartbeatWriteDB())
		{
			if (!this.instructionQueue.isEmpty())
			{
				this.processUtilities.writeValidDelta(this.instructionQueue, ++this.deltaSeq, lastBatchSeq);
			}
			this.heartbeatCount = 0;
		}

		return retInst;
	}

	/**
	 * The helper is given an output list. After it returns, each instruction it placed there that
	 * is in the isInstructionNeedProcess set is run through processInstruction in list order.
	 */
	private void processSetCommitPoint(ServerInstruction inst) throws Throwable
	{
		ArrayList<ServerInstruction> instList = new ArrayList<ServerInstruction>();
		this.processUtilities.groupInstructionRollbackCommit(
				null, inst, unCommitIdList, rollbackInstList, null, instList);

		if (instList.size() > 0)
		{
			for (ServerInstruction commitInst:instList)
			{
				if (this.isInstructionNeedProcess(commitInst))
				{
					this.processInstruction(commitInst);
				}
			}
		}
	}

	/**
	 * Instruction classes that are acted on when they arrive in a batch or from a commit point;
	 * apart from BreakLockTimeExpired, others are only queued and written in deltas.
	 */
	private boolean isInstructionNeedProcess(ServerInstruction inst)
	{
		return inst instanceof AOStopTest ||
				inst instanceof SetTerminationCode ||
				inst instanceof ClientAdminAlert ||
				inst instanceof ClientStatusAlert ||
				inst instanceof SetCommitPoint ||
				inst instanceof ClientAction ||
				inst instanceof MoveStateItemPointer ||
				inst instanceof MoveStateInstructionPointer||
				inst instanceof PrintServerLogMessage;
	}
	
	@Override
	public IbtStartParameters getIbtStartParameter()
	{
		return this.ibtParam;
	}

	@Override
	public ServerPropertyData getServerPropertyData()
	{
		return this.serverPropertyData;
	}

	/**
	 * Only type 4 writes anything. ibtParam, the registration data and the encryption password are
	 * serialized together, compressed, and stored with both lengths under the next session-record
	 * sequence for that type.
	 */
	@Override
	public void persistTestState(int type)
	{
		if (type == 4)
		{
			TestSessionData data = new TestSessionData(this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), type,
					ServerUtility.getResult1AccessTestSession().getSessionRecordNextSeq(this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), type));
			Object[] obj = {this.ibtParam, this.registrationProcess.getRegistrationData(), this.encryptionPassword};

			byte[] uncompressedData = ServerUtility.convertObjectToByte(obj);
			byte[] compressedData = ServerUtility.compressData(uncompressedData);
			data.setRecoveryData(compressedData, uncompressedData.length, compressedData.length);
			this.result1Access.insertSessionRecordData(data);
		}
	}

	@Override
	public void activation()
	{
		// there is no activation
	}

	@Override
	public RegistrationProcess getRegistrationProcess()
	{
		return registrationProcess;
	}

	@Override
	public Result1AccessTestSessionIF getResult1Access()
	{
		return result1Access;
	}

	/**
	 * Both this and isWriteResultToDB report false for this process.
	 */
	@Override
	public boolean isWriteResultToXML()
	{
		return false;
	}

	public boolean isWriteResultToDB()
	{
		return false;
	}

	/**
	 * If the test was not completed, records the timeout status with the stored substatus, queues
	 * a "98" down instruction and, unless suppressed, sends a TEST_INTERRUPTED alert; whatever is
	 * queued is then written with writeAllDelta. A non-null subStatus overrides the appointment's
	 * substatus before that substatus is passed to setStatusBeanTimeout.
	 */
	@Override
	public void removeAll(String subStatus, String subStatusDetail)
	{
		TestAppointmentData appointmentData = ServerUtility.getResult1AccessTestSession().getAppointmentData(this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), false);

		if (subStatus != null)
		{
			appointmentData.setSubStatus(subStatus);
		}

		if (this.isTestCompleted == false)
		{
			if (this.substatus == null)
			{
				this.substatus = "Bean Timeout";
			}
			this.registrationProcess.setStatusBeanTimeout(appointmentData.getStatusCode(), appointmentData.getSubStatus(), 33, substatus);

			// Queued before the final write below, so the down event is part of the last delta.
			this.addDownInstruction("98");
			if (isSendISERInterruptedEvent)
			{
				alertProcess.processStatusAlert(new ClientStatusAlert(StatusAlert.TEST_INTERRUPTED));
			}

		}

		if (!this.instructionQueue.isEmpty())
		{
			this.processUtilities.writeAllDelta(this.instructionQueue, ++this.deltaSeq, lastBatchSeq);
		}
	}

	/**
	 * Builds a LogData with event status "3" and queues it as a WorkstationStatus for type "98",
	 * or as a ServerStatus for any other type.
	 */
	private void addDownInstruction(String type)
	{
		// Estimates the client clock from the first-batch pair: client 400,000 at server 1,000,000
		// and a server time of 1,030,000 now gives 430,000. With no batch yet, both fields are 0
		// and this is just the server time.
		long currTime = this.candidateInitTimeStamp + System.currentTimeMillis() - this.serverInitTimeStamp;

		// Taking the max with the last queued timestamp keeps the new entry from being dated
		// before it.
		if (this.instructionQueue.size() > 0)
		{
			ServerInstruction inst = this.instructionQueue.get(this.instructionQueue.size() - 1);
			currTime = Math.max(currTime, inst.getTimestamp());
		}

		LogData logData = new LogData();
		logData.setCandidateId(this.ibtParam.getCandidateId());
		logData.setTimeStamp(currTime);
		logData.setEventType(type);
		logData.setEventStatus("3");
		logData.setCompDesc("");
		if (type.equals("98"))
		{
			this.instructionQueue.add(new WorkstationStatus(logData));
		}
		else
		{
			this.instructionQueue.add(new ServerStatus(logData));
		}
	}

	public int getItemIndex()
	{
		return itemIndex;
	}

	/**
	 * Returns instIndex as last set by either pointer instruction.
	 */
	public int getInstrunctionIndex()
	{
		return instIndex;
	}
}
