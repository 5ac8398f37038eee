/*
 * Runs one candidate's test session on the server in the "TSO" state mode. The constructor records
 * the appointment, and processInstruction then dispatches each client instruction by its numeric
 * type, returning what goes back to the client: a Startup on client start, otherwise an empty
 * array. Batched instructions are checked for clock drift and appended to instructionQueue; some
 * are dispatched at once, and the queue is written as a numbered delta after a configured number
 * of non-empty batches. The rollback/commit grouping maps are shared with ProcessUtilities, and
 * removeAll records an interrupted status and flushes the queue when the session ends. Failures
 * become ShutdownException, except database errors when isLrcAvailable is true.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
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
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps mutable per-session state that both processInstruction and removeAll read and write. The
 * class itself contains no locking.
 */
public class DeltaPersistentProcess implements ProcessIF
{
  private static final Logger logger = LoggerFactory.getLogger(DeltaPersistentProcess.class);
  
  private static final long serialVersionUID = -9129262533649217994L;

  private IbtStartParameters ibtParam;
  private RegistrationProcess registrationProcess;
  private ServerPropertyData serverPropertyData;
  
  /**
   * Marked transient, so Java serialization skips it. The constructor is the only place in this
   * class that assigns it, and alertProcess below works the same way.
   */
  private transient Result1AccessTestSessionIF result1Access;
  
  /**
   * Receives every instruction from each batch, the 2008 instruction itself and the event-log
   * entries from addEventLog. ProcessUtilities writes it out as deltas.
   */
  private ArrayList<ServerInstruction> instructionQueue;
  /**
   * Counts the non-empty batches since the last delta write. It returns to 0 each time it reaches
   * getNumHeartbeatWriteDB.
   */
  private int heartbeatCount;  
  /**
   * Pre-incremented just before each write, so the first delta written is numbered 1.
   */
  private int deltaSeq;
  
  /**
   * Together with serverInitTimeStamp, fixes the client/server clock baseline on the first
   * SendBatch. A serverInitTimeStamp of 0 means no baseline exists yet.
   */
  private long candidateInitTimeStamp;
  private long serverInitTimeStamp;

  /**
   * Set only by instruction type 2008. When true, removeAll skips the interrupted status and the
   * event-log entry.
   */
  private boolean isTestCompleted;
  
  /**
   * Set to null at the end of processClientStarted once the Startup has been built from it.
   */
  private PreBuildObjectData preBuiltObject;
  private String encryptionPassword;
  private transient AlertProcess alertProcess;
  private ProcessUtilities processUtilities;

  /**
   * These two collections hold the grouping state that
   * ProcessUtilities.groupInstructionRollbackCommit reads and updates on every batch and rollback
   * call.
   */
  private TreeMap<Integer, String> unCommitIdList;
  private HashMap<Integer, ArrayList<ServerInstruction>> rollbackInstList;

  /**
   * Starts true, so removeAll sends a TEST_INTERRUPTED alert by default. Types 2011, 2009 and
   * 2020, and the WRONG_CANDIDATE and TEST_QUIT_BY_ADMIN status alerts, switch it off.
   */
  private boolean isSendISERInterruptedEvent;
  /**
   * Holds the sequence number of the latest batch whose number was not -1. It is passed along with
   * every delta write.
   */
  private int lastBatchSeq;
  
  /**
   * Holds the reason text that removeAll reports when the test did not complete. If it is still
   * null there, it becomes "Bean Timeout".
   */
  private String substatus;
  /**
   * Updated by pointer instructions 3005 and 3006. itemIndex also appears in exception e-mails and
   * in the exception data.
   */
  private int itemIndex;
  private int instIndex;
  
  /**
   * Guards the "Test Delivered" status so it is set only on the first numbered batch.
   */
  private boolean isClientStarted;

  public DeltaPersistentProcess(IbtStartParameters ibtParam,
      RegData data, PreBuildObjectData preBuiltObject)
  {
    this.instructionQueue = new ArrayList<ServerInstruction>();
    this.unCommitIdList = new TreeMap<Integer, String>();
    this.rollbackInstList = new HashMap<Integer, ArrayList<ServerInstruction>>();
    // Leaving this true is what makes an unexplained end of session raise the interrupted alert in
    // removeAll.
    this.isSendISERInterruptedEvent = true;
    
    this.logger.info("Running Mode = TSO");
    this.ibtParam = ibtParam;
    
    // Writes the prebuilt object's id and short form into the shared start parameters, so the same
    // object carries them everywhere it is held.
    this.ibtParam.setPrebuiltObjectId(preBuiltObject.getObjectId());
    this.ibtParam.setPrebuiltObjectFormCode(preBuiltObject.getShortForm());
    this.registrationProcess = new RegistrationProcess(this, data);
    this.preBuiltObject = preBuiltObject;
    
    this.encryptionPassword = ServerUtility.getEncryptionPassword();

    this.alertProcess = new AlertProcess(this);
    
    this.logger.info("Test Startup Process (ClientStarted): AlertProcess construction is completed");

    this.processUtilities = new ProcessUtilities(this);
    this.serverPropertyData = ServerProperties.getServerPropertyData();
    this.result1Access = ServerUtility.getResult1AccessTestSession();
    
    // Any earlier recovery data for this candidate and registration system is deleted before the
    // appointment is written.
    if (ibtParam.isDeleteRecovery())
    {
      this.result1Access.deleteRecovery(ibtParam.getCandidateId(), 
        ibtParam.getRegistrationSystemId(), true);        
    }

    TestAppointmentData data1 = new TestAppointmentData(ibtParam.getCandidateId(), 
      ibtParam.getRegistrationSystemId(), ServerUtility.getSystemVersionId(), 0);
    data1.setPackageId(ibtParam.getPackageId());
    data1.setObjectCode(preBuiltObject.getObjectId());
    data1.setFormCode(preBuiltObject.getShortForm());
    data1.setTestConfigInfo(preBuiltObject.getTestConfigInfo());
    
    if (ibtParam.getExcludeForms() != null && ibtParam.getExcludeForms().size() > 0)
    {
      data1.setExcludeForms(ibtParam.getExcludeFormsSource() + ": " 
         + ibtParam.getExcludeForms());
    }
    
    // An explicit admin code from the start parameters wins. Otherwise the registration data's
    // administration id is used.
    if (ibtParam.getAdminCode() != null)
    {
      data1.setAdminCode(ibtParam.getAdminCode());
    }
    else
    {
      data1.setAdminCode(this.registrationProcess.getRegistrationData().getAdministrationId());
    }
    
    data1.setPackageCode(preBuiltObject.getPackageCode());
    
    // processClientStarted later reads this start date back from the stored appointment and uses
    // it as the server test start time.
    data1.setTestStartDate(System.currentTimeMillis());
    PrometricStartParameters prometricStartParameters = ibtParam.getPrometricStartParameters();
    // The test-center fields are optional. Without these parameters, the appointment is stored
    // without them.
    if (prometricStartParameters != null)
    {
      data1.setPrometricAppointId(prometricStartParameters.getPrometricId());
      data1.setTestCenterCode(prometricStartParameters.getSiteCode());
      data1.setTestCenterLabCode(prometricStartParameters.getLabCode());
      data1.setTestCenterSeatCode(prometricStartParameters.getSeatCode());
    }
 
    this.result1Access.createOrUpdateAppointment(data1, 2);
    
    this.logger.info("Test Startup Process (ClientStarted): appointment is updated");
  }
  
  /**
   * Returns a non-null array in every normal path. Batch handling calls this method again for each
   * nested instruction it dispatches, so the state changes below also apply to instructions that
   * arrive inside a SendBatch.
   */
  @Override
  public ClientInstruction[] processInstruction(ServerInstruction instruction)
  {
    ClientInstruction[] instructions = null;

    try
    {
      this.logger.debug("processInstruction(): {}", instruction);

      switch (instruction.getType())
      {
        case 2011:
        {
          this.isSendISERInterruptedEvent = false;
          this.registrationProcess.setStatus(31, "");
          break;
        }
        case 2007:
        {
          ClientAction action = (ClientAction) instruction;
          // A failed microphone check only records the substatus, leaving the status for removeAll
          // to set. A seat-time expiry sets status 52 at once.
          if (action.getAction().equals("Quit Test - Microphone Check Failed"))
            this.substatus = "Microphone Check Failed";
          else if (action.getAction().equals("Session Seat Time Expired")) {
            this.registrationProcess.setStatus(52, "Session Seat Time Expired");
          }

          break;
        }
        case 2004:
        {
          instructions = processClientStarted(instruction);
          break;
        }
        case 2008:
        {
          // The stop instruction is queued so it is part of the final delta written by removeAll.
          this.instructionQueue.add(instruction);
          this.isTestCompleted = true;
          this.registrationProcess.setStatus(500, "");
          break;
        }
        case 3005:
        {
          MoveStateItemPointer pointer = (MoveStateItemPointer) instruction;
          itemIndex = pointer.getItemIndex();
          instIndex = pointer.getInstructionIndex();
          break;
        }
        case 3006:
        {
          instIndex = ((MoveStateInstructionPointer) instruction).getInstructionIndex();
          break;
        }
        case 2001:
        {
          instructions = processSendBatch(instruction);
          break;
        }
        case 2017:
        {
          processRollbackInstruction(instruction);
          break;
        }
        case 2012:
        {
          SetTerminationCode code = (SetTerminationCode) instruction;
          // Only code "5" changes the status. The break inside the if leaves the switch, so a
          // restartable package gets status 32 and skips the 52 below.
          if (code.getCode().equals("5"))
          {
            if (ServerUtility.getCacheAccess().isPackageRestartable(this.ibtParam.getPackageId()))
            {
              this.registrationProcess.setStatus(32, ""); break;
            }
            this.registrationProcess.setStatus(52, "");
          }
          break;
        }
        case 2009:
        {
          this.isSendISERInterruptedEvent = false;
          this.registrationProcess.setStatus(33, 
            ServerUtility.buildClientFailedSubstatus((ClientFailed)instruction));
          break;
        }        
        // A default label in the middle of a switch does not stop the later case labels from
        // matching. Only types with no case reach it, and they do nothing.
        default:
        {
          break;
        }
        case 2022:
        {
          this.logger.info("Log message from client (candidate id = {}): {}", 
            instruction.getCandidateId(), ((PrintServerLogMessage)instruction).getMessage());
          break;
        }
        case 2027:
        {
          this.registrationProcess.setStatus(51, "Break Lock Time Expired");
          break;
        }
        case 2020:
        {
          this.isSendISERInterruptedEvent = false;
          this.registrationProcess.setStatus(31, "Exit On Confirmation");
          break;
        }
        case 2018:
        {
          this.alertProcess.processAdminAlert(instruction);
          break;
        }
        case 2019:
        {
          ClientStatusAlert alert = (ClientStatusAlert) instruction;
          
          // Both status alerts still go to alertProcess below. They only also stop removeAll from
          // sending its own interrupted alert.
          if ((alert.getStatusAlert().equals(StatusAlert.WRONG_CANDIDATE)) || 
               (alert.getStatusAlert().equals(StatusAlert.TEST_QUIT_BY_ADMIN)))
          {
            this.isSendISERInterruptedEvent = false;
          }
          
          this.alertProcess.processStatusAlert(instruction);
          break;
        }
      }
      
      // processSendBatch and the status-only cases leave instructions null. The caller therefore
      // always receives an array, never null.
      if (instructions == null)
      {
        instructions = new ClientInstruction[0];
      }

      // The logging runs only when JVM assertions are enabled. logResultInstructions always
      // returns true, so the assertion cannot fail.
      assert (logResultInstructions(instructions));
      return instructions;
    }
    catch (ShutdownException e)
    {
      // Rethrown unchanged so it is not wrapped a second time. This also covers a
      // ShutdownException already built by a nested call made from processSendBatch.
      throw e;
    }
    catch (DatabaseAccessException e)
    {
      // When isLrcAvailable is true, the original DatabaseAccessException is rethrown rather than
      // turned into a shutdown. If setting status 34 also fails, exception data carrying the
      // failover warning is attached first.
      if (this.ibtParam.isLrcAvailable())
      {
        this.logger.info("Database access exception occurred", e);
        
        try
        {
          this.registrationProcess.setStatus(34, "Database Access Exception");
        }
        catch (Throwable ex)
        {
          this.logger.error("Unable to set the status to 34", e);
          e.setServerExceptionData(buildExceptionData(e, 
              "Database access exception; force LRC failover"));
        }
        
        throw e;
      }
      
      // With no LRC available, a database error is treated like any other failure.
      throw createShutdownException(e);
    }
    catch (Throwable e)
    {
      // Catches every other Throwable, including the CandidateProcessException thrown by
      // processClientStarted.
      throw createShutdownException(e);
    }
  }
  
  /**
   * Sets substatus to "System Exception" so a later removeAll reports that reason. Alert data is
   * attached only when e-mail alerts are enabled and the matching address list is non-empty. The
   * exception data is always set, even when buildExceptionData returns null.
   */
  private ShutdownException createShutdownException(Throwable e)
  {
    this.logger.info("Server Side Exception", e);
    this.substatus = "System Exception";
    
    ShutdownException e1 = new ShutdownException("There is an error on the iBT server.  " 
        + "Please inform the administrator that \nyour test must be launched again.  " 
        + "You will be able to continue from the \npoint where the error occurred.");
    if (ServerProperties.isEmailAlertEnabled())
    {
      String[] emailList = ServerProperties.getEmailList();
      String serverId = ServerProperties.getServerId();

      if ((emailList != null) && (emailList.length > 0))
      {
        EmailAlertData data = new EmailAlertData();
        data.setFromMailAddress(ServerProperties.getEmailSender());
        data.setToMailAddress(emailList);
        data.setSubject("Exception occurred for candidate " + 
            this.ibtParam.getCandidateId() + " at " + serverId);
        PrometricStartParameters prometricStartParameters = this.ibtParam.getPrometricStartParameters();

        // The test-center fields fall back to empty strings when no test-center parameters were
        // given.
        data.setEmailText("iBT Server's Exception occurred on " 
          + ServerUtility.getSimpleDateFormat(new Date()) 
          + ". The details are " + "recorded on the master server's exception list.\n" 
          + "  Candidate ID: " + this.ibtParam.getCandidateId() + "\n" 
          + "  Prometric ID: " + (prometricStartParameters != null ? prometricStartParameters.getPrometricId() : "") + "\n" 
          + "  Test Center: " + (prometricStartParameters != null ? prometricStartParameters.getSiteCode() : "") + "\n" 
          + "  Instance: " + serverId + "\n" 
          + "  Current Item Index: " + this.itemIndex
          + "\n\nException: " + e.toString());
        e1.setEmailAlter(data);
      }

      // This is a second, shorter alert with its own recipient list and only the time in its body.
      String[] shortMessageList = ServerProperties.getShortMessageList();
      if ((shortMessageList != null) && (shortMessageList.length > 0))
      {
        EmailAlertData data = new EmailAlertData();
        data.setFromMailAddress(ServerProperties.getEmailSender());
        data.setToMailAddress(shortMessageList);
        data.setSubject("iBT Exception for " + this.ibtParam.getCandidateId() 
          + " at " + serverId);
        data.setEmailText("iBT Server's Exception occurred on " 
          + ServerUtility.getSimpleDateFormat(new Date()));

        e1.setShortMessageAlert(data);
      }
    }

    e1.setServerExceptionData(buildExceptionData(e, null));
    
    return e1;
  }
  
  /**
   * Returns null unless the cache option is "REMOTE" or "SLAVE". The status is fixed at 20 and the
   * mode at "TSO".
   */
  private ServerExceptionData buildExceptionData(Throwable e, String warningMsg)
  {
    if (!ServerProperties.getCacheOption().equals("REMOTE") && 
        !ServerProperties.getCacheOption().equals("SLAVE"))
    {
      return null;
    }
    PrometricStartParameters prometricStartParameters = this.ibtParam.getPrometricStartParameters();
    ServerExceptionData data = new ServerExceptionData(
        this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), 
        this.ibtParam.getPackageId());
    if (prometricStartParameters != null)
    {
      data.setPrometricId(prometricStartParameters.getPrometricId());
      data.setTestCenter(prometricStartParameters.getSiteCode());
      data.setLabCode(prometricStartParameters.getLabCode());
      data.setSeatCode(prometricStartParameters.getSeatCode());
    }
    data.setInstanceName(ServerProperties.getServerId());
    data.setCurrItemIndex(this.itemIndex);
    data.setStatus(20);
    data.setTestStateMode("TSO");
    
    //  set exception text, appending up to 10 nested causes
    String exText = StringHelper.getStackTrace(e);
    Throwable cause = e;
    // The walk ends at a null cause, at a cause that is its own cause, or after 10 steps. For e
    // caused by c1 caused by c2, the text is trace(e), then trace(c1), then trace(c2), each
    // separated by a newline.
    for (int i = 0; (cause != null) && (cause != cause.getCause()) && (i < 10); i++)
    {
      cause = cause.getCause();
      if (cause != null)
        exText = exText + "\n" + StringHelper.getStackTrace(cause);
    }

    // The warning, when given, goes before all stack traces.
    if (warningMsg != null)
      exText = warningMsg + "\n" + exText;
    data.setExceptionText(exText);
    
    return data;
  }
  
  private boolean logResultInstructions(ClientInstruction[] instructions)
  {
    this.logger.debug("DeltaPersistentProcess result instructions:");
    
    for (ClientInstruction instruction : instructions)
    {
      // A Startup is logged by name only. Its contents include the secret key passed to its
      // constructor.
      this.logger.debug("{}", instruction instanceof Startup ? 
          "Startup instruction" : instruction.toString());
    }
    
    return true;
  }
  
  private ClientInstruction[] processClientStarted(ServerInstruction instruction)
  {
    // getTimeInMillis is epoch milliseconds whatever the zone. The time zone and locale only
    // affect how the timestamps are formatted in the messages.
    Calendar serverCal = Calendar.getInstance(this.ibtParam.getTimeZone(), this.ibtParam.getLocale());
    long wsTimeDiff = Math.abs(serverCal.getTimeInMillis() - instruction.getTimestamp());
    // For example, with 60000 ms allowed and a client clock 90000 ms off in either direction, the
    // difference is 90000 and the session shuts down. Nothing below runs in that case.
    if (wsTimeDiff > this.serverPropertyData.getWorkstationTimeDifferenceAllowed())
    {
      this.substatus = "Incorrect Workstation Timestamp";
      
      StringBuffer buffer = new StringBuffer(256);
      buffer.append("Client workstation's date/time is set incorrectly");
      buffer.append("\nServer time = ");
      buffer.append(ServerUtility.formatTimestamp(serverCal.getTimeInMillis(), 
        this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
      buffer.append("\nCandidate time = ");
      buffer.append(ServerUtility.formatTimestamp(instruction.getTimestamp(), 
        this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
      buffer.append("\nAllowed time diff = ");
      buffer.append(this.serverPropertyData.getWorkstationTimeDifferenceAllowed());
      
      this.logger.info("{}: {}", this.ibtParam.getCandidateId(), buffer.toString());
      
      throw new ShutdownException("Client workstation's date/time is " 
          + "set incorrectly\nServer time = " 
          + ServerUtility.formatTimestamp(serverCal.getTimeInMillis(), 
              this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
    }
    
    // The status is recorded only after the clock check has passed.
    this.registrationProcess.setStatus(20, "Client Started");
    
    Startup startup;
    try
    {
      // The Startup's key is derived from the package's key password. The prebuilt test state is
      // initialized before AIDI data is optionally attached and before the state is handed to the
      // Startup.
      SecretKey serverPassword = EncryptionHelper.generateSecretKey(ServerUtility.getCacheAccess().
        getKeyPassword(this.ibtParam.getPackageId()));
      this.preBuiltObject.getTestState().getTestState().initialize();
      
      // AIDI data is attached only when the test state asks for it and the cache has data for the
      // package's program system code. Otherwise it is left unset.
      if (this.preBuiltObject.getTestState().isSetAIDIData())
      {
        PackageAdminData loadedPackage = ServerUtility.getCacheAccess().getLoadedPackage(this.ibtParam.getPackageId());
        
        AIDIData aidiData = ServerUtility.getCacheAccess().getAIDIData(loadedPackage.getProgramSystemCode());
        if (aidiData != null)
        {
          this.preBuiltObject.getTestState().setAIDIData(aidiData);
        }
      }
      
      startup = new Startup(this.preBuiltObject.getTestState().getTestState(), serverPassword);
      
      startup.setInputTextLocale(ServerUtility.getCacheAccess().
        getSessionParameters(this.ibtParam.getPackageId()).getInputTextLocale());
    }
    catch (Exception e)
    {
      throw new CandidateProcessException("DeltaPersistentProcess.processClientStarted()", e);
    }
    
    CacheStartupData data = new CacheStartupData(
        this.ibtParam.getPackageId(), this.preBuiltObject.getClientCacheList());
    startup.setCacheData(data);
    
    //  create all md5sum values
    try
    {
      // Produces one checksum set for the cache list just placed in the startup data, so the
      // client receives the list and its sums together.
      String[] md5checksums = CacheServiceHandler.getDataManager().
        generateMd5sums(this.ibtParam.getPackageId(), data.getCacheList());
      data.setMd5checksums(md5checksums);
    }
    catch (Exception e)
    {
      throw new CandidateProcessException("DeltaPersistentProcess.processClientStarted()", e);
    }    
    
    // For example, a heartbeat write count of 5 gives 1.5 × 5 = 7.5, which the cast truncates to
    // 7.
    int historySize = (int)(1.5D * this.serverPropertyData.getNumHeartbeatWriteDB());
    startup.setNumBatchSaved(historySize);
    
    TestState testState = startup.getTestState();
    testState.initialize();
    testState.setCandidateId(this.ibtParam.getCandidateId());
    // The examinee name is built as first name, a space, then last name, for example "Ann Lee".
    testState.setItemTokenValue("examinee_name", 
        this.registrationProcess.getRegistrationData().getTestTakerName().getFirstName() + " " 
        + this.registrationProcess.getRegistrationData().getTestTakerName().getLastName());
    testState.setItemTokenValue("examinee_id", this.ibtParam.getCandidateId());
    
    // Reads back the appointment that the constructor wrote. getTestStartDate is used without a
    // null check, so that stored start date must exist.
    TestAppointmentData appointmentData = this.result1Access.getAppointmentData(
        this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), true);
    
    if (appointmentData.getCandidatePhoto() != null)
    {
      testState.setItemTokenValue("examinee_photo", appointmentData.getCandidatePhoto());
    }
    testState.setServerTestStartTime(appointmentData.getTestStartDate().getTime());
    
    try
    {
      testState.setCacheEncryptionPassword(EncryptionHelper.generateSecretKey(this.encryptionPassword));
    }
    catch (Exception e)
    {
      throw new CandidateProcessException("DeltaPersistentProcess.processClientStarted()", e);
    }
    
    // The system properties must contain a Properties object under "ibt.client.properties", and
    // this cast relies on it.
    Properties prop = (Properties) System.getProperties().get("ibt.client.properties");
    // The token has the form codeBase|candidateId|millis. The final value appends a pipe and the
    // hex of an MD5 digest of that token plus a fixed salt suffix, which gives four pipe-separated
    // fields.
    String cacheAuthToken = prop.getProperty("code.base") + "|" + this.ibtParam.getCandidateId()
    + "|" + System.currentTimeMillis();
    
    try
    {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] digest = md5.digest((cacheAuthToken + "|" + "<CACHE_AUTH_SALT>").getBytes());
      
      testState.setCacheAuthToken(cacheAuthToken + "|" + StringHelper.toHex(digest, 0, digest.length));
    }
    catch (NoSuchAlgorithmException e)
    {
      this.logger.error("{}: MessageDigest.getInstance() error", this.ibtParam.getCandidateId());
      throw new CandidateProcessException("CandidateManagerProcess.processClientStarted()", e);
    }
    
    ClientInstruction[] instructions = new ClientInstruction[1];
    instructions[0] = startup;
    
    // From here on, preBuiltObject is null.
    this.preBuiltObject = null;    //  can be released
     
    return instructions;
  }
  
  /**
   * Always returns null, which processInstruction turns into an empty array. The baseline taken on
   * the first call is reused for every later batch.
   */
  private ClientInstruction[] processSendBatch(ServerInstruction instruction) throws Throwable
  {
    ClientInstruction[] instructions = null;
    
    if (this.serverInitTimeStamp == 0L)
    {
      this.candidateInitTimeStamp = instruction.getTimestamp();
      this.serverInitTimeStamp = System.currentTimeMillis();
    }
   
    long timeNow = System.currentTimeMillis();
       
    // candidateDiff is the clock offset at the baseline and serverDiff is the current offset, and
    // any change beyond the limit ends the session. For example, a baseline of server 10000 and
    // client 9000 gives 1000; later, server 70000 and client 75000 give 5000; the change is 4000,
    // above a 3000 limit. Because abs is taken, offsets of +1000 and -1000 look the same.
    long candidateDiff = Math.abs(this.serverInitTimeStamp - this.candidateInitTimeStamp);
    long serverDiff = Math.abs(timeNow - instruction.getTimestamp());

    long tsDiff = Math.abs(candidateDiff - serverDiff);    
    if (tsDiff > this.serverPropertyData.getInstTimeDifferenceAllowed())
    {
      this.substatus = "Client Alter Timestamp";
      
      StringBuffer buffer = new StringBuffer(256);
      buffer.append("Server initial time = ");
      buffer.append(ServerUtility.formatTimestamp(this.serverInitTimeStamp, 
        this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
      buffer.append("\nCandidate initial time = ");
      buffer.append(ServerUtility.formatTimestamp(this.candidateInitTimeStamp, 
        this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
      buffer.append("\nServer current time = ");
      buffer.append(ServerUtility.formatTimestamp(timeNow, 
        this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
      buffer.append("\nCandidate current time = ");
      buffer.append(ServerUtility.formatTimestamp(instruction.getTimestamp(), 
        this.ibtParam.getTimeZone(), this.ibtParam.getLocale()));
      
      this.logger.info("{}", buffer.toString());
      
      throw new ShutdownException("The iBT server has detected your workstation's time is altered!");
    }

    SendBatch batchInstruction = (SendBatch) instruction;
    ServerInstruction[] instructions1 = batchInstruction.getInstructions();

    // A sequence number of -1 neither marks the test as delivered nor updates lastBatchSeq.
    if (batchInstruction.getSequenceNumber() != -1)
    {
      if (!this.isClientStarted)
      {
        this.registrationProcess.setStatus(20, "Test Delivered");
        this.isClientStarted = true;
      }

      this.lastBatchSeq = batchInstruction.getSequenceNumber();
    }

    for (ServerInstruction instruction1 : instructions1)
    {
      // Every nested instruction is queued first, whether or not it is then dispatched.
      this.instructionQueue.add(instruction1);

      if (instruction1 instanceof SetCommitPoint)
      {
        processInstruction(instruction1);
      }
      else if (!this.processUtilities.groupInstructionRollbackCommit(null, instruction1, this.unCommitIdList, this.rollbackInstList, null, null)
          && isDirectInstruction(instruction1))
      {
        processInstruction(instruction1);
      }
      else if ((instruction1 instanceof BreakLockTimeExpired))
      {
        processInstruction(instruction1);
      }
    }
    
    // Batches with no instructions do not count toward the next delta write.
    if (instructions1.length > 0)
    {
      this.heartbeatCount += 1;
    }

    // For example, with a write count of 3, the third non-empty batch writes delta 1 and resets
    // the count. If the queue is empty at that point, the count still resets and deltaSeq is not
    // consumed.
    if (this.heartbeatCount == this.serverPropertyData.getNumHeartbeatWriteDB())
    {
      if (!this.instructionQueue.isEmpty()) {
        this.processUtilities.writeValidDelta(this.instructionQueue, 
          ++this.deltaSeq, this.lastBatchSeq);
      }
      this.heartbeatCount = 0;
    }

    return instructions;
  }
  
  /**
   * The grouping call fills the list with the instructions released by this rollback instruction.
   * Of those, only direct types are dispatched here.
   */
  private void processRollbackInstruction(ServerInstruction instruction) throws Throwable
  {
    ArrayList list = new ArrayList();
    this.processUtilities.groupInstructionRollbackCommit(null, instruction, 
      this.unCommitIdList, this.rollbackInstList, null, list);

    if (list.size() > 0)
    {
      for (ServerInstruction instruction1 : (ArrayList<ServerInstruction>) list)
      {
        if (!isDirectInstruction(instruction1))
          continue;
        processInstruction(instruction1);
      }
    }
  }
  
  /**
   * These are the instruction types dispatched as soon as they are released. BreakLockTimeExpired
   * is not among them and is handled separately in processSendBatch.
   */
  private boolean isDirectInstruction(ServerInstruction instruction)
  {
    return  (instruction instanceof AOStopTest) ||            //  AOStop
      (instruction instanceof SetTerminationCode) ||          //  2012 -----TermCode
      (instruction instanceof ClientAdminAlert) ||            //  2018 -----AdminComment
      (instruction instanceof ClientStatusAlert) ||           //  2019 -----StatusComment
      (instruction instanceof SetCommitPoint) ||              //  CommitPoint
      (instruction instanceof ClientAction) ||                //  2007 -----Admin Action  
      (instruction instanceof MoveStateItemPointer) ||        //  3005 -----MoveItemPointer
      (instruction instanceof MoveStateInstructionPointer) ||  //  3006 -----MoveInstPointer
      (instruction instanceof PrintServerLogMessage);         //  2022 -----Client Log message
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
   * Only status 4 stores anything; any other status does nothing. The start parameters,
   * registration data and encryption password are serialized, compressed and stored along with
   * both the original and compressed lengths.
   */
  @Override
  public void persistTestState(int status)
  {
    if (status == 4)
    {
      TestSessionData data = new TestSessionData(
        this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), 
        status, 1);

      Object[] objects = { this.ibtParam, 
                           this.registrationProcess.getRegistrationData(), 
                           this.encryptionPassword };
      byte[] sourceData = ServerUtility.convertObjectToByte(objects);
      byte[] targetData = ServerUtility.compressData(sourceData);
      data.setRecoveryData(targetData, sourceData.length, targetData.length);
      
      this.result1Access.insertSessionRecordData(data);
    }
  }
  
  @Override
  public void activation()
  {
  }
  
  @Override
  public RegistrationProcess getRegistrationProcess()
  {
    return this.registrationProcess;
  }
  
  @Override
  public Result1AccessTestSessionIF getResult1Access()
  {
    return this.result1Access;
  }
  
  /**
   * Both isWriteResultToXML and isWriteResultToDB always return false for this process.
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
   * The order matters: the status is set, the "98" event is added to the queue and the alert is
   * sent before the flush, so the event is included in the last delta written. The flush uses
   * writeAllDelta rather than writeValidDelta.
   */
  @Override
  public void removeAll()
  {
    TestAppointmentData appointmentData = ServerUtility.getResult1AccessTestSession().getAppointmentData(
        this.ibtParam.getCandidateId(), this.ibtParam.getRegistrationSystemId(), false);
    if (!this.isTestCompleted)
    {
      if (this.substatus == null) this.substatus = "Bean Timeout";
      // Passes the stored status code and substatus along with 33 and the recorded reason.
      this.registrationProcess.setStatusBeanTimeout(appointmentData.getStatusCode(), appointmentData.getSubStatus(), 33, this.substatus);
      addEventLog("98");
      if (this.isSendISERInterruptedEvent)
        this.alertProcess.processStatusAlert(new ClientStatusAlert(StatusAlert.TEST_INTERRUPTED));
    }
    if (!this.instructionQueue.isEmpty())
      this.processUtilities.writeAllDelta(this.instructionQueue, ++this.deltaSeq, this.lastBatchSeq);
  }

  /**
   * Estimates the current time on the client's clock as candidateInitTimeStamp plus the server
   * time elapsed since serverInitTimeStamp. For example, baselines of 9000 and 10000 at a server
   * time of 70000 give 69000, raised to 69500 if that is the last queued timestamp. Before any
   * batch, both baselines are 0, so the plain server time is used.
   */
  private void addEventLog(String statusEvent)
  {
    long ts = this.candidateInitTimeStamp + System.currentTimeMillis() - this.serverInitTimeStamp;
    if (this.instructionQueue.size() > 0) {
      ts = Math.max(ts, ((ServerInstruction)this.instructionQueue.get(this.instructionQueue.size() - 1)).getTimestamp());
    }
    LogData data = new LogData();
    data.setCandidateId(this.ibtParam.getCandidateId());
    data.setTimeStamp(ts);
    data.setEventType(statusEvent);
    data.setEventStatus("3");
    data.setCompDesc("");

    // Event "98" is queued as a WorkstationStatus. Any other event is queued as a ServerStatus.
    if (statusEvent.equals("98"))
      this.instructionQueue.add(new WorkstationStatus(data));
    else
      this.instructionQueue.add(new ServerStatus(data));
  }

  /**
   * Returns the last value set by a 3005 pointer instruction, or 0 if none has arrived.
   */
  public int getItemIndex()
  {
    return this.itemIndex;
  }

  /**
   * Returns the last instruction index set by a 3005 or 3006 instruction, or 0 if none has
   * arrived.
   */
  public int getInstrunctionIndex() {
    return this.instIndex;
  }
}
