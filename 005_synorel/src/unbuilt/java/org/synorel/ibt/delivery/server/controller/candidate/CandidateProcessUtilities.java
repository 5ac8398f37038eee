/*
 * Loads a candidate's test-session records through the parent process's result access, decodes
 * them, and writes reordered or reconciled deltas back. setDataForTestState fills a TestState with
 * display tokens and a cache authentication token. processResultsCollectorInstructions claims
 * records of type 7 and unseals their instructions with the test state's cache key. It drops stale
 * or repeated batches and events, then hands the rest to persistCollectedInstructions, which
 * stores them as one new LRC delta, moves trailing workstation-status deltas behind it and calls
 * reconcileRollbackGroups. generateUpdatedCMP rebuilds a CandidateManagerProcess from stored
 * records, and getCompData searches a package's component tree by ID.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Description:
*     This class is used to implement the common Candidate Manager Process (CMP) functionality.
*
*/

public class CandidateProcessUtilities extends ProcessUtilities
{

  //Logger reference
  private static final Logger logger =
  LoggerFactory.getLogger(CandidateProcessUtilities.class);

  /**
    Serial version ID
   */
  private static final long serialVersionUID = 4843346916338332523L;

  /**
   * The same object is handed to the superclass and kept here with its CandidateManagerProcessIF
   * type. Every method below reaches registration data, result access, start parameters and
   * process data through it, so it must not be null once those methods run.
   */
  private CandidateManagerProcessIF parent = null;

  /**
   * Nothing is fetched here; all lookups happen lazily through parent when a method is called.
   */
  public CandidateProcessUtilities(CandidateManagerProcessIF parent)
  {
    super(parent);
    this.parent = parent;
  }


  public void setDataForTestState(TestState parameter)
  {
    // The name token is the first name, one space, then the last name, so "Ann" and "Lee" give
    // "Ann Lee". A null part is concatenated as the text null.
    parameter.setItemTokenValue("examinee_name", parent
        .getRegistrationProcess()
        .getRegistrationData().getTestTakerName().getFirstName()
        + " "
        + parent.getRegistrationProcess()
        .getRegistrationData().getTestTakerName().getLastName());
    //Set the candidate ID to TestState
    parameter.setItemTokenValue("examinee_id", getCandidateId());


    // The appointment data must not be null, because its candidate photo is read below without a
    // check.
    TestAppointmentData testAppointmentData = parent.getResult1Access()
    .getAppointmentData(
        getCandidateId(),
        parent.getIbtStartParameter()
        .getRegistrationSystemId(), true);

    //HiSET don't have candidate photo
    String packageId = parent.getRegistrationProcess()
    .getRegistrationData().getTestPackageCode();
    // Photo display is switched off only when the package is loaded in the cache and its program
    // system code equals the HISET program code. A package that is not loaded, or a null program
    // code, leaves the token unset here.
    if(packageId != null && true){
      PackageAdminData pkgAdminData = 
        CacheManager.getInstance().getLoadedPackage(packageId);
      String programCode = null;
      
      
      // programCode is assigned inside the condition so that the null check and the comparison use
      // the same value.
      if(pkgAdminData != null && 
          (programCode = pkgAdminData.getProgramSystemCode()) != null &&
          programCode.equals(Program.ProgramId.HISET.getIbtProgramCode())){
        parameter.setItemTokenValue("display_examinee_photo", false);     
      }
    }
    
    // With no photo on the appointment, no examinee_photo token is set at all.
    if (testAppointmentData.getCandidatePhoto() != null)
      parameter.setItemTokenValue(
      "examinee_photo", testAppointmentData
      .getCandidatePhoto());

    //CLEP dob display
    ExtraRegData extraReg =
      parent.getRegistrationProcess().getExtraRegistrationData();

    // This runs after the HISET check, so for ClepExtraRegData the photo flag ends up false
    // whatever the program code is. The same extra data also supplies the date of birth and the
    // exam name.
    if (extraReg != null && extraReg instanceof ClepExtraRegData)
    {
      parameter.setItemTokenValue("birth_date",
      ((ClepExtraRegData) extraReg).getDob());
      parameter.setItemTokenValue("current_test_name",
      ((ClepExtraRegData) extraReg).getExamName());
      parameter.setItemTokenValue("display_examinee_photo",
      false);
    }

    try
    {
      // A missing MD5 provider is the only checked failure here, and it is rethrown as a
      // CandidateProcessException.
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // The client settings are held as a Properties object stored under a system property key,
      // hence the cast. The code below needs that entry to be present.
      Properties props = (Properties) System.getProperties().get(
      "ibt.client.properties");
      // The base has three fields, code base, candidate ID and current milliseconds, so "X", "C1"
      // and 1000 give "X|C1|1000".
      String baseStr = props.getProperty("code.base") + "|"
      + getCandidateId() + "|"
      + System.currentTimeMillis();
      // The digest covers the base plus "|CACHE_AUTH_SECRET", encoded with the platform default
      // charset, so the token can only be checked by hashing the same base with the same suffix.
      byte[] dig = md5.digest((baseStr + "|" + "CACHE_AUTH_SECRET").getBytes());

      // The token is the readable base followed by "|" and the hex form of the 16-byte digest, so
      // a reader can split off the last field and recompute it from the rest.
      String authToken = baseStr + "|"
      + StringHelper.toHex(dig, 0, dig.length);

      parameter.setCacheAuthToken(authToken);
    }
    catch (NoSuchAlgorithmException ex)
    {
      logger.error(getCandidateId() + 
          ": MessageDigest.getInstance() exception");
      throw new CandidateProcessException("CMP.initializeTestState()",
          ex);
    }
  }


  /**
   Process results collector instructions.
   This method should be called after testing state recovery.
   */
  public int processResultsCollectorInstructions()
  {
    try
    {
      // Firstly, get all of Results Collector's instruction processes to process
      int lastBatchSeq = 0;
      // With no type 7 records the whole block is skipped and the method returns 0.
      TestSessionData[] LRCList = parent.getResult1Access()
      .getSessionRecordDataByType(
          getCandidateId(),
          parent
          .getIbtStartParameter()
          .getRegistrationSystemId(),
          7);
      if (LRCList != null)
      {
        //Found Results Collector's instruction process(es) with unhandled LRC record
        TestSessionData[] deltaList = parent.getResult1Access()
        .getSessionRecordDataByType(
            getCandidateId(),
            parent.getIbtStartParameter()
            .getRegistrationSystemId(),
            3);
        // This stays null when there are no type 3 records. That disables the sequence gap check
        // and lets every batch through the staleness test.
        TestSessionData maxRecord = null;
        if (deltaList != null)
        {
          // Get the delta record with maximum sequence number
          maxRecord = deltaList[deltaList.length - 1];
        }
        //process results collector's instruction processes: log, batches ...
        ArrayList<Object> instructions = new ArrayList<Object>();
        // Each record is decoded and switched from type 7 to type 8 before the next one is read,
        // so an exception part-way leaves the later records at type 7.
        for (int i = 0; i < LRCList.length; i++)
        {
          Object object = ServerUtility.convertByteToObject(LRCList[i].getDeltaData());
          logger.debug("LRC object " + (i + 1) + " type = " + object);
          // An array payload holds serialized elements, so each element must be a byte[] and is
          // deserialized a second time. Any other payload is taken as one instruction.
          if (object instanceof Object[])
          {
            Object[] elements = (Object[]) object;
            for(Object element : elements)
            {
              logger.debug("  LRC array object element type = " + element);
              instructions.add(ServerUtility.convertByteToObject(
                (byte[])element));
            }          
          }
          else
          {
            instructions.add(object);
          }
          
          // Set record type to avoid two or more Results Collector threads 
          // process same instructions
          parent.getResult1Access()
          .updateSessionRecordType(
            getCandidateId(),
            parent.getIbtStartParameter()
            .getRegistrationSystemId(),
              LRCList[i].getRecordSeq(),
            7,
            8);
        }
        //Add current Results Collector process's instructions to array list 
        //if they are not equal with delta's instruction
        //Batches will be replace it is not unhandled, otherwise
        //it will be ignored.
        ArrayList<ServerInstruction> logEVent = new ArrayList<ServerInstruction>();
        // Keys are batch sequence numbers for batches and instruction timestamps for other
        // instructions; the value only marks a key as seen.
        HashMap<Long, String> timestamps = new HashMap<Long, String>();
        // The instructions must have been sealed with this same cache key. Unsealing fails
        // otherwise, and the failure surfaces as a CandidateProcessException.
        SecretKey sKey = parent.getProcessData().getTestState().getCacheEncryptionPassword();
        // Only the first batch with a real sequence number (not -1) is checked for a gap; batches
        // numbered -1 neither trigger the check nor end it.
        boolean checkFirstSeq= true;
        for (int i = 0; i < instructions.size(); i++)
        {
          // Every collected object must be a SealedObject holding a ServerInstruction; anything
          // else raises a ClassCastException that is wrapped below.
          SealedObject sealedObject = (SealedObject) instructions.get(i);
          ServerInstruction instruction = (ServerInstruction) sealedObject
          .getObject(sKey);
          logger.debug("LRC instruction " + (i + 1) + " = "
              + instruction);
          if (instruction instanceof SendBatch)
          {
            SendBatch batch = (SendBatch) instruction;
            logger.debug("Batch sequence = " + batch.getSequenceNumber());
            // If the newest delta's last batch is 5, a first batch of 6 continues it, 4 is just
            // skipped as old, and 7 leaves a gap that shuts the process down.
            if (checkFirstSeq && maxRecord != null 
                && batch.getSequenceNumber() != -1 &&
                batch.getSequenceNumber() > maxRecord.getLastBatchSeq() + 1)
            {
              logger.info("CM.processResultsCollectorInstructions(): " +
              		"batch sequence number is mis-matched; " +
              		"delta batch = " + maxRecord.getLastBatchSeq() +
              		", first batch = " + batch.getSequenceNumber());
              throw new ShutdownException("Batch sequence is mis-matched.");
            }
            // A batch is used only if it is newer than the delta's last batch, or if there is no
            // delta at all. With last batch 5, batches 5 and below are ignored. A -1 batch passes
            // only when maxRecord is null.
            if (maxRecord == null ||
                batch.getSequenceNumber() > maxRecord.getLastBatchSeq())
            {
              // Host workstation can resend batch with same sequence number,
              // so add duplica check
              if(timestamps.get(new Long(batch.getSequenceNumber())) == null)
              {
                logger.debug("Batch used, sequence = " 
                  + batch.getSequenceNumber());
                logEVent.addAll(Arrays
                    .asList(batch.getInstructions()));
                // The sequence is recorded so that a resent copy of the same batch later in the
                // list is skipped.
                timestamps.put((long)(batch.getSequenceNumber()),
                  "New Batch");
                // This is the sequence of the last accepted batch in collection order, not
                // necessarily the largest one. It becomes the returned value and the last batch
                // sequence of the new delta.
                lastBatchSeq = batch.getSequenceNumber();
              }
            }
            if(batch.getSequenceNumber() != -1)
            {
              checkFirstSeq = false;
            }
          }
          else
          {
            // Host workstation can resend logEvent,
            // so add duplica check
            if(timestamps.get(new Long(instruction.getTimestamp())) == null)
            {
              // A repeated timestamp marks a resent event, so only the first instruction with each
              // timestamp is kept.
              logEVent.add(instruction);
              timestamps.put(instruction.getTimestamp(), "New Instruction");
            }
          }
        }
        // With an empty list nothing is written.
        persistCollectedInstructions(deltaList, logEVent, lastBatchSeq);
      }
      // Returns 0 when nothing was found or no batch was accepted.
      return lastBatchSeq;
    }
    catch (ShutdownException ex)
    {
      // Rethrown unwrapped so that callers can tell a sequence gap apart from other failures,
      // which are wrapped below.
      throw ex;
    }
    catch (Exception ex)
    {
      logger.error("{}", getCandidateId()
          + ": Error to process result collection instructions", ex);
      throw new CandidateProcessException(
        "CMP.processResultsCollectorInstructions()", ex);
    }
  }


  private void persistCollectedInstructions(TestSessionData[] deltaList,
      ArrayList<ServerInstruction> instructionList, int lastBatchSeq) throws RemoteException
  {
      //Save effected delta's instructions
      ArrayList<TestSessionData> deltaRecords = new ArrayList<TestSessionData>();
      ServerInstruction list[] = null;
      // Deltas are only reshuffled when there is something new to store behind them.
      if(instructionList.size() > 0)
      {
        if(deltaList != null)
        {
          int index = deltaList.length -1;
          // This LRC count is fetched after the caller moved its records to type 8; a count of 2
          // or more stops the walk at the first delta that is not a lone WorkstationStatus.
          int dws = parent.getResult1Access().getLRCCount(getCandidateId(),
              parent.getIbtStartParameter().getRegistrationSystemId());
          // Walks from the newest delta backwards and stops at the first delta that cannot be
          // moved, so only a trailing run of deltas is affected.
          for(int i = index;i >= 0; i--)
          {
            list = (ServerInstruction []) ServerUtility.convertByteToObject
            (ServerUtility.uncompressData(deltaList[i].getDeltaData(),
                deltaList[i].getUncompressedSize()));
            // A delta holding anything more than a single WorkstationStatus can only be split if
            // it ends with a WorkstationStatus, is not an LRC delta, and fewer than two LRC
            // records exist.
            if(list.length != 1 || 
                !(list[0] instanceof WorkstationStatus))
            {
              if(deltaList[i].isLRC() || dws >= 2
                  || !(list[list.length - 1] instanceof WorkstationStatus))
              {
                break;
              }
              // The original record is marked type 9 and rewritten under its own sequence without
              // its final WorkstationStatus. For example, [A, B, WS] is stored as [A, B].
              parent.getResult1Access().updateSessionRecordType(
                getCandidateId(),
                parent.getIbtStartParameter().getRegistrationSystemId(),
                  deltaList[i].getRecordSeq(),
                deltaList[i].getDataType(), 
                9);
              // Prepending keeps deltaRecords in ascending sequence order even though the walk
              // runs downwards.
              deltaRecords.add(0, deltaList[i]);
              // The copy takes every element but the last, which is the WorkstationStatus checked
              // above.
              ServerInstruction array[] = new ServerInstruction[list.length -1];
              System.arraycopy(list, 0, array, 0, array.length);
              persistDelta(array, deltaList[i].getRecordSeq(),
                  deltaList[i].getLastBatchSeq(), deltaList[i].isLRC());
            }
            else
            {
              // A delta holding only a WorkstationStatus is marked type 9 and queued whole for
              // reinsertion.
              parent.getResult1Access().updateSessionRecordType(
                getCandidateId(),
                parent.getIbtStartParameter().getRegistrationSystemId(),
                  deltaList[i].getRecordSeq(),
                deltaList[i].getDataType(), 
                9);
              deltaRecords.add(0, deltaList[i]);
            }
          }
          // The oldest queued delta is dropped from reinsertion. With deltas [A, B ending in WS, C
          // lone WS], the walk stops at A, queues [B, C], and only C is reinserted after the new
          // delta.
          if(deltaRecords.size() > 0)
            deltaRecords.remove(0);
        }
      }

      //Capture and persist the collected instructions to database
      if (instructionList.size() > 0)
      {
        // The start and stop events take the first and last collected timestamps, so they span
        // exactly the collected instructions.
        long startTimestamp = instructionList.get(0).getTimestamp();
        // Client should sent one instruction at least
        long endTimestamp = instructionList.get(
          instructionList.size() - 1).getTimestamp();
        LogData logData0 = new LogData();
        logData0.setTimeStamp(startTimestamp);
        // Start and stop share event type 97 and differ only in their status, 1 for start and 2
        // for stop.
        logData0.setEventType("97");
        // Data Status 1 is for RC Server 'Start'
        logData0.setEventStatus("1");
        logData0.setCompDesc("Results collector is started");
        // Save the calculated as well as received log event
        instructionList.add(0, new LogEventServer(logData0));

        LogData logData1 = new LogData();
        logData1.setTimeStamp(endTimestamp);
        logData1.setEventType("97");
        // Data Status 2 is for RC Server 'Stop'
        logData1.setEventStatus("2");
        logData1.setCompDesc("Results collector is end");

        // This is read after the start event was prepended, so it is still the last collected
        // instruction.
        ServerInstruction instruction = instructionList
        .get(instructionList.size() - 1);
        if (instruction instanceof TestCompleted) 
        {
          // The stop event goes before the last two entries: [Start, I1, I2, TC] becomes [Start,
          // I1, Stop, I2, TC]. With only [Start, TC], it lands at index 0, ahead of Start.
          instructionList.add(instructionList.size() - 2,
          new LogEventServer(logData1));
        } 
        else
        {
          // Without a TestCompleted the client is taken to be down, so a WorkstationStatus with a
          // down event follows the stop event.
          instructionList.add(new LogEventServer(logData1));
          // Add client down log event after stop log event.
          LogData downLog = createDownLogData(endTimestamp,
              "98",
          "Client workstation is down");
          // Store into server group records.
          instructionList.add(new WorkstationStatus(downLog));
        }

        ServerInstruction[] instructions = new ServerInstruction[instructionList
        .size()];
        instructionList.toArray(instructions);

        // Using next delta's sequence number as the delta record number
        int sequenceNumber = parent.getProcessData()
        .getNextDeltaSeq();
        // The merged list is written as one LRC delta carrying the last accepted batch sequence.
        persistDelta(instructions, sequenceNumber, lastBatchSeq, true);
        // Reconcile previous rollback client instructions.
        reconcileRollbackGroups();
        //change effected delta's value in the database 
        for(TestSessionData sessionData: deltaRecords)
        {
          // Each reinserted delta takes whatever getNextDeltaSeq returns at that point, along with
          // the new last batch sequence, so these deltas are stored after the new LRC delta.
          sessionData.setRecordSeq(parent.getProcessData().getNextDeltaSeq());
          sessionData.setLastBatchSeq(lastBatchSeq);
          parent.getResult1Access().insertSessionRecordData(sessionData);
        }
      }
  }

  /**
   * Reconcile rollback group records.
   */
  private void reconcileRollbackGroups() throws RemoteException
  {
    //Process batch delta processes on LRC
    TestSessionData[] batchList = parent.getResult1Access()
    .getSessionRecordDataByType(
        getCandidateId(),
        parent.getIbtStartParameter()
        .getRegistrationSystemId(),
        3);
    // With no type 3 records there is nothing to reconcile.
    if (batchList != null)
    {
      ArrayList<TestSessionData> dataList = new ArrayList<TestSessionData>();
      // The newest delta is always taken; earlier ones are added only back to the first delta
      // whose last instruction is a WorkstationStatus or ServerStatus, which is itself left out.
      if (batchList.length > 1)
      {
        dataList.add(batchList[batchList.length - 1]);
        for (int j = batchList.length - 2; j >= 0; j--)
        {
          ServerInstruction[] tmpInstructions = (ServerInstruction[]) ServerUtility.convertByteToObject(
            ServerUtility.uncompressData(batchList[j].getDeltaData(),
              batchList[j].getUncompressedSize()));
          ServerInstruction tmpInstruction = tmpInstructions[tmpInstructions.length - 1];
          if (tmpInstruction instanceof WorkstationStatus
              || tmpInstruction instanceof ServerStatus)
          {
            break;
          }
          // Prepending keeps dataList in ascending order, so instructions reach the grouping call
          // oldest first.
          dataList.add(0, batchList[j]);
        }
      }
      else
      {
        dataList.add(batchList[0]);
      }
         
      TreeMap<Integer, ServerInstruction> groupRecords = 
        new TreeMap<Integer, ServerInstruction>();
      HashMap<Integer, ArrayList<ServerInstruction>> invalidGroupRecords =
        new HashMap<Integer, ArrayList<ServerInstruction>>();
      HashMap<Integer, HashMap<Long, TestSessionData>> deltaRecords =
        new HashMap<Integer, HashMap<Long, TestSessionData>>();
      for(TestSessionData batchData: dataList)
      {
        ServerInstruction[] instructions = (ServerInstruction[]) ServerUtility.convertByteToObject(
          ServerUtility.uncompressData(batchData.getDeltaData(), batchData
          .getUncompressedSize()));
        // The decoded instructions are kept on the record so that an affected delta can be
        // rewritten below without decoding it again.
        batchData.setInstructionList(instructions);
        for(ServerInstruction instruction:instructions)
        {
          // The group maps are filled by this inherited call and are shared across every delta in
          // the run, so a group can span several deltas.
          groupInstructionRollbackCommit(batchData, instruction, groupRecords,
              invalidGroupRecords, deltaRecords, null);
        }
      }  
      // Only groups placed in invalidGroupRecords lead to any writes; everything else is left as
      // it is.
      if(invalidGroupRecords.size() > 0)
      {
        Set<Integer> groupIds = invalidGroupRecords.keySet();
        for(Integer id : groupIds)
        {
          ArrayList<ServerInstruction> instructionList = 
            invalidGroupRecords.get(id);
          for(ServerInstruction instruction: instructionList)
          {
            // The instructions are flagged as invalid rather than removed.
            instruction.setValid(false);
          }
          // Deltas are keyed per group, so every delta touched by an invalid group is rewritten,
          // even if only one of its instructions belongs to that group.
          HashMap<Long,TestSessionData> deltaList = deltaRecords.get(id);
          Collection<TestSessionData> collectionDelta = 
            deltaList.values();
          for(TestSessionData data: collectionDelta)
          {
            // The record is marked type 9 and then stored again under its own sequence from its
            // kept instruction list.
            parent.getResult1Access().updateSessionRecordType(
                getCandidateId(),
                parent.getIbtStartParameter().getRegistrationSystemId(),
              data.getRecordSeq(), data.getDataType(), 
              9);
            persistDelta(data.getInstructionList(), data.getRecordSeq(),
                data.getLastBatchSeq(), data.isLRC());
          }
        }
      }
    }
  }



  /*
   Create down log data for client crash.
  */
  public LogData createDownLogData(long timestamp, String eventType,
      String description)
  {
    // Same shape as the start and stop events, but it also carries the candidate ID, and the
    // caller picks the event type.
    LogData logData = new LogData();
    logData.setCandidateId(getCandidateId());
    logData.setTimeStamp(timestamp);
    logData.setEventType(eventType);
    // Data Status 3 is for RC Server 'Down'
    logData.setEventStatus("3");
    logData.setCompDesc(description);

    return logData;
  }



  /*
   * Generate current Candidate Manager Process in order to generate result xml.
   */
  public CandidateManagerProcess generateUpdatedCMP(String candidateId,
  String registrationSystemId, boolean isReader)
  {
    try
    {
      // A type 2 record, when present, is the process that gets returned; the one rebuilt from
      // type 1 or type 4 records then only supplies its server cache list.
      CandidateManagerProcess candidateManagerProcess = null;
      TestSessionData[] childData = null;
      Result1AccessTestSessionIF result1Access = ServerUtility
      .getResult1AccessTestSession();
      childData = result1Access.getSessionRecordDataByType(candidateId, 
          registrationSystemId, 2);
      if(childData != null && childData.length > 0)
      {
        candidateManagerProcess = 
          (CandidateManagerProcess)ServerUtility.convertByteToObject(
          ServerUtility.uncompressData(childData[0].getDeltaData(), 
              childData[0].getUncompressedSize()));
      }
      TestSessionData[] deltaList = result1Access
      .getSessionRecordDataByType(candidateId,
          registrationSystemId,
          1);
      TestAppointmentData testAppointmentData = result1Access
      .getAppointmentData(candidateId,
                    registrationSystemId, false);
      CandidateManagerProcess candidateManagerProcess1 = null;
      // With no type 1 record, the process is built from scratch out of the type 4 initial
      // parameters.
      if (deltaList == null || deltaList.length == 0)
      { 
        
        TestSessionData[] initParamList = result1Access
        .getSessionRecordDataByType(candidateId,
            registrationSystemId,
            4);

        if (initParamList == null || initParamList.length == 0) {
          logger.info("GENERATE CMP: generate XML result error - " +
        		  "Server can't retrieve the initial parameters and deltas");
          return null;
        }

        // The parameter array is read by position: start parameters, registration data, then the
        // password phrase at index 2.
        Object[] parameters = (Object[]) ServerUtility.convertByteToObject(
          ServerUtility.uncompressData(initParamList[0].getDeltaData(),
            initParamList[0].getUncompressedSize()));
        
        IbtStartParameters startParameters = (IbtStartParameters) parameters[0];
        RegData regData = (RegData) parameters[1];
        PreBuildObjectData preBuiltObjData = null;
        CMPStartParameter cmpParameter = null;

        try {
          // The cache is tried first; only a PackageNotLoadedException falls back to the database,
          // and only when that is switched on.
          preBuiltObjData = ServerUtility.getCacheAccess().
          getPreBuildObject(startParameters.getPackageId(), 
              testAppointmentData.getObjectCode(), ServerProperties.getServerId());
          cmpParameter = ServerUtility.getCacheAccess()
            .getCMPStartParameter(startParameters.getPackageId());          
        } catch (PackageNotLoadedException ex) {
          if (ServerProperties.isLoadCMPFromDatabase())
          {
            logger.info("GENERATE CMP: unable to get the pre-built object " 
                + "(ID = {}) from cache, trying to load it from database ...",
                testAppointmentData.getObjectCode());
            
            preBuiltObjData = ServerUtility.getResult1AccessUtilities()
              .getPreBuildObject(startParameters.getPackageId(),
                 testAppointmentData.getApplicationVersion(),
                 testAppointmentData.getObjectCode());

            cmpParameter = ServerUtility.getResult1AccessUtilities()
              .getCMPParameterData(startParameters.getPackageId(),
                  testAppointmentData.getApplicationVersion());
            
            // Only a missing pre-built object aborts; a null CMP parameter from the database is
            // passed on as it is.
            if (preBuiltObjData == null)
            {
              logger.info("GENERATE CMP: unable to load the pre-built object " +
              		"(ID = {}) from database",
                      testAppointmentData.getObjectCode());
              return null;
            }              
            
          }
          else
          {
            logger.info("GENERATE CMP: unable to get the pre-built object " +
               "(ID = {}) from cache",
                        testAppointmentData.getObjectCode());
            return null;
            
          }
        }
          
        candidateManagerProcess1 = new CandidateManagerProcess(
              startParameters, regData, cmpParameter, preBuiltObjData, false);
        String passwordPhrase = (String)parameters[2];
        
        // The cache key is rebuilt from the stored phrase and installed on the test state before
        // activation and recovery run.
        SecretKey sKey = EncryptionHelper.generateSecretKey(passwordPhrase);
        candidateManagerProcess1.getProcessData().getTestState()
              .setCacheEncryptionPassword(sKey);     
        candidateManagerProcess1.activation();
        candidateManagerProcess1.processDeltaRecovery(false);
      }
      else
      {
        // A compressed size of 0 means the bytes are stored uncompressed and are deserialized
        // directly.
        if(deltaList[0].getCompressedSize() > 0)
        {
          candidateManagerProcess1 = 
            (CandidateManagerProcess)ServerUtility.convertByteToObject(ServerUtility.uncompressData
               (deltaList[0].getDeltaData(), 
                   deltaList[0].getUncompressedSize()));  
        }
        else
        {
          candidateManagerProcess1 = 
            (CandidateManagerProcess)(ServerUtility.convertByteToObject(deltaList[0].getDeltaData()));  
        }
        // Set the review launch flag
        candidateManagerProcess1.getProcessData().getIbtParam()
        .setReviewLaunch(isReader);
        // The object and form codes are refreshed from the current appointment, overriding the
        // values saved with the process.
        TestAppointmentData processAppointmentData = candidateManagerProcess1.getTestAppointmentData();
        processAppointmentData.setObjectCode(testAppointmentData.getObjectCode());
        processAppointmentData.setFormCode(testAppointmentData.getFormCode());
        //Activate CMP before delta recovery
        candidateManagerProcess1.activation();
        String pkgType = candidateManagerProcess1.getProcessData().getPackageAdminData().getPkgType();
        // Recovery is skipped only for a CandidateManagerProcessMST whose appointment status is
        // 500 or more and whose package type is not PRACTICE. Status 600 with type LIVE skips it,
        // while status 450 runs it.
        if((!(candidateManagerProcess1 instanceof CandidateManagerProcessMST)) 
            || testAppointmentData.getStatusCode() < 500 ||
            (pkgType != null && (pkgType.equals("PRACTICE"))))
        {
          candidateManagerProcess1.processDeltaRecovery(false);
        }
      }
      if (candidateManagerProcess == null)
      {
        // With no type 2 record, the rebuilt process is returned directly. Note that isReader is
        // only applied on the type 1 path.
        return candidateManagerProcess1;
      }
      
      candidateManagerProcess.getProcessData().setCacheList(candidateManagerProcess1
          .getProcessData().getServerCacheList());
       
      // The score module must not be null here, since equals is called on it.
      if(candidateManagerProcess.getProcessData().getPackageAdminData().getScoreModule().equals("eSKM"))
      {
        candidateManagerProcess.initializeESKM();
      }

      return candidateManagerProcess;
    }
    catch (Exception ex)
    {
      // Every failure, including bad casts, yields null after logging, so callers must check for
      // null.
      logger.error("GENERATE CMP: Error to generate CandidateManagerProcess",
      ex);
      return null;
    }
  }
  
  public CompDataBase getCompData(String compId, PackageData packageData)
  {
    // Top-level entries are never matched by ID themselves; each must be a NodeCompDataBase and
    // only its descendants are searched. Returns null when nothing matches.
    CompDataBase[] compDataList = packageData.getCompList();
    for (int i = 0; i < compDataList.length; i++)
    {
      CompDataBase compData = findCompData(compId, (NodeCompDataBase)compDataList[i]); 
      if(compData != null)
      {
        return compData;
      }
    }
    return null;
  }
  
  /*
   * If specified ID's CompData exists, return it 
   */
  private CompDataBase findCompData(String compId, 
      NodeCompDataBase compDataBase)
  {
    // The search is depth-first: each child's ID is compared before its own subtree is searched,
    // and siblings come after, so the first match in that order wins. A null child list yields
    // null.
    CompDataBase[] compDataList = compDataBase.getCompList();
    if(compDataList != null)
    {
      for(CompDataBase compData: compDataList)
      {
        if(compData.getCompId().equals(compId))
        {
          return compData;
        }
        if(compData instanceof NodeCompDataBase)
        {
          CompDataBase data = findCompData(compId, (NodeCompDataBase)
              compData);
          if(data != null)
          {
            return data;
          }
        }
      }
    }
    
    return null;
  }
}
