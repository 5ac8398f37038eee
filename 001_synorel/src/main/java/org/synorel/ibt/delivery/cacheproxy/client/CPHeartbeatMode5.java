/*
 * Dispatches each command received from the local server by its runtime type, handling site
 * messages, unlocks, file deletions, test-session shutdowns, system properties, status changes,
 * log uploads and task execution. Several branches act only when the CP finder or the proxy
 * reports this cache proxy as primary; on a secondary, status updates and log-upload requests are
 * forwarded instead. Shared state is reached through the CacheProxyMode5 singleton and its
 * persistable object. The status, log-upload and task commands, and any type not matched, are also
 * passed to the parent heartbeat's executeCommand.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.AsyncXbtUploadLogMsg;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNStatus;
import org.synorel.ibt.delivery.admin.common.message.UploadXbtLogsMsg;
import org.synorel.ibt.delivery.cacheproxy.common.ApplySiteMessage;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.DeleteDeltaCommand;
import org.synorel.ibt.delivery.cacheproxy.common.DeleteFileCommand;
import org.synorel.ibt.delivery.cacheproxy.common.ExecuteTaskCommand;
import org.synorel.ibt.delivery.cacheproxy.common.SetPropertyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.SetStatusCommand;
import org.synorel.ibt.delivery.cacheproxy.common.ShutdownTestSessionCommand;
import org.synorel.ibt.delivery.cacheproxy.common.UnlockAdminCommand;
import org.synorel.ibt.delivery.cacheproxy.common.UnlockCandidateCommand;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.client.cache.CacheException;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.localserver.common.LSCPSiteMsgAckEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**********************************************************************************
 * CPHeartbeatMode5 is used to handle commands received from LS
 * 
 **********************************************************************************/

public class CPHeartbeatMode5 extends CPHeartbeat {

  /** logging */
  private static Logger LOGGER = LoggerFactory.getLogger(CPHeartbeatMode5.class);

  /**
   * Package-private; the proxy and the interval are handed to the parent heartbeat.
   */
  CPHeartbeatMode5(CacheProxyMode5 cacheProxy, long interval) {
    super(cacheProxy, interval);
    LOGGER.info("CPHeartbeatMode5 is initialized.");
  }

  /** Process a CacheProxyCommand obtained from the LS */
  @Override
  protected void executeCommand(CacheProxyCommand command) throws CacheException {
    // A null command matches none of the branches below, since instanceof is false for null, and
    // ends in the final else, which passes it to the parent.
    if (command != null && command instanceof ApplySiteMessage) {

      LOGGER.info("CPHeartbeatMode5 received ApplySiteMessage.");
      // the site message is only applied when the CP finder reports this CP as primary
      if (!CacheProxyMode5.getInstance().getCPFinder().isPrimary()) {
        LOGGER.info("CPHeartbeatMode5 ApplySiteMessage is ignored as this is the primary CP.");
        return;
      }

      // Only the early return above can skip this, so on a secondary CP nothing is stored, sent or
      // acknowledged.
      ApplySiteMessage msgCommand = (ApplySiteMessage) command;
      List<ProgramAdminKey> adminList = msgCommand.getAdminList();

      List<ProgramAdminKey> successfullyAppliedAdmins = new ArrayList<>();

      // Each admin key gets its own alert entry, built from the same subject and message text.
      for (ProgramAdminKey key : adminList) {
        AdminAlertQueueEntry entry =
            new AdminAlertQueueEntry(key, msgCommand.getSubject(), msgCommand.getMessageText());
        AdminAlertMsg msg = new AdminAlertMsg(entry);

        // The CP's admin key list is copied again on every pass, so the membership check sees the
        // persistable object's current keys.
        List<ProgramAdminKey> cpAdminList =
            new ArrayList<>(CacheProxyMode5.getInstance().getPersistableObject()
                .getProgramAdminKey());
        // Keys this CP does not hold are skipped silently; they are neither stored nor
        // acknowledged.
        if (cpAdminList.contains(key)) {

          CacheProxyMode5.getInstance().getPersistableObject()
              .addOrReplaceAdminAlertQueueEntry(msg.getEntry());

          CacheProxyMode5.getInstance().sendAdminAlertToSpecificAdmins(msg, key);

          successfullyAppliedAdmins.add(key);
        }
      }

      // The acknowledgement lists only the admins that were applied, and none is posted when no
      // key matched, e.g. keys A and B sent with only B known here acknowledge just B.
      if (!successfullyAppliedAdmins.isEmpty()) {
        LSCPSiteMsgAckEvent ack =
            new LSCPSiteMsgAckEvent(msgCommand.getMessageId(), successfullyAppliedAdmins);
        LSMessageQueue.getInstance().postMessage(ack);
      }
    } else if (command != null && command instanceof UnlockAdminCommand) {
      LOGGER.info("CPHeartbeatMode5 received UnlockAdminCommand.");
      UnlockAdminCommand unlockCommand = (UnlockAdminCommand) command;
      CacheProxyMode5.getInstance().getPersistableObject()
          .unlockProgramAdmin(unlockCommand.getAdminCode());
      // the data is updated before the command is executed, so a refreshed
      // Admin UI shows the unlocked state
      command.execute();
    } else if (command != null && command instanceof UnlockCandidateCommand) {
      LOGGER.info("CPHeartbeatMode5 received UnlockCandidateCommand.");
      UnlockCandidateCommand unlockCommand = (UnlockCandidateCommand) command;
      CacheProxyMode5.getInstance().getPersistableObject()
          .unlockSTNCandidate(unlockCommand.getCandidateId(), unlockCommand.getRegSysId());
      // the data is updated before the command is executed, so a refreshed
      // Admin UI shows the unlocked state
      command.execute();
    } else if (command != null && command instanceof DeleteDeltaCommand) {
      LOGGER.info("CPHeartbeatMode5 received DeleteDeltaCommand.");
      DeleteDeltaCommand deleteCommand = (DeleteDeltaCommand) command;

      // The result directory is derived from the candidate id and registration system id; if it
      // does not exist, nothing is deleted and nothing is logged.
      File dir =
          new File(ServerUtility.getResultDirectory(deleteCommand.getCandidateId(),
              deleteCommand.getRegSysId()));
      if (dir.exists()) {
        File deleteFile = new File(dir, deleteCommand.getFileName());
        // The file name comes from the command, so the resolved path is checked to lie below the
        // result directory before deletion; a name such as "../x" is refused.
        if (isInsideDirectory(dir, deleteFile)) {
          // Logs the boolean returned by delete, which is false when the file was not there or
          // could not be removed.
          LOGGER.info("Deleted = " + deleteFile.delete());
        } else {
          LOGGER.warn("DeleteDeltaCommand: file is outside the result directory: "
              + deleteCommand.getFileName());
        }
      }
    } else if (command != null && command instanceof DeleteFileCommand) {
      LOGGER.info("CPHeartbeatMode5 received DeleteFileCommand.");
      DeleteFileCommand deleteCommand = (DeleteFileCommand) command;
      File file =
          new File(CacheProxyConfiguration.getResultsDirectory(), deleteCommand.getFileName());
      // Appending "." gives a File for the results directory itself, which canonicalisation
      // reduces to the directory path.
      File resultsDir = new File(CacheProxyConfiguration.getResultsDirectory(), ".");
      if (isInsideDirectory(resultsDir, file)) {
        LOGGER.info("Deleted = " + file.delete());
      } else {
        LOGGER.warn("DeleteFileCommand: file is outside the results directory: "
            + deleteCommand.getFileName());
      }
    } else if (command != null && command instanceof ShutdownTestSessionCommand) {
      LOGGER.info("CPHeartbeatMode5 received ShutdownTestSessionCommand.");
      ShutdownTestSessionCommand shutdownCommand = (ShutdownTestSessionCommand) command;
      // The shutdown reason text is prefixed with "Manual Instruction: ".
      Shutdown inst = new Shutdown("Manual Instruction: " + shutdownCommand.getMsgText(), true);

      // The command's prompt flag decides whether the client displays the shutdown message.
      inst.setDisplayShutdownMessage(shutdownCommand.isPrompt());
      // The instruction is queued for the one candidate and registration system named in the
      // command; the call's return value is what gets logged.
      LOGGER.info(ActiveCandidateProcess.setInstruction(shutdownCommand.getCandidateId(),
          shutdownCommand.getRegSysId(), new ClientInstruction[] {inst}));
    } else if (command != null && command instanceof SetPropertyCommand) {
      LOGGER.info("CPHeartbeatMode5 received SetPropertyCommand.");
      SetPropertyCommand setProperty = (SetPropertyCommand) command;

      // Sets a JVM-wide system property, visible to every component reading it afterwards.
      System.getProperties().put(setProperty.getPropertyName(), setProperty.getPropertyValue());
      // Only the exact name and the exact lowercase value "false" remove the hardware check;
      // "FALSE" or "true" just set the property, and nothing here restores the check.
      if (setProperty.getPropertyName().equals("ias.perform.hardware.check")
          && setProperty.getPropertyValue().equals("false")) {
        CacheProxyMode5.getInstance().removeHDCheck();
        LOGGER.info("CPHeartbeatMode5: HD check is removed");
      }
    } else if (command instanceof SetStatusCommand) {

      // call super class executemethod first.
      super.executeCommand(command);

      // Runs after the parent has handled the same command.
      handleSetStatusCommand(command);
    } else if (command instanceof XbtUploadLogCommand) {
      // wait until the persistable object is initialized
      while (((CacheProxyMode5) cp).getPersistableObject() == null) {
        try {
          Thread.sleep(500);
        } catch (Exception e) {
          LOGGER.error("interrrupt while waiting for persistableObject to be initialized");
        }
      }
      super.executeCommand(command);
      handleXbtUploadLogCommand(command);
    } else if (command instanceof ExecuteTaskCommand) {
      super.executeCommand(command);
      handleExecuteTaskCommand(command);
    } else {
      super.executeCommand(command);
    }
  }


  /**
   * Acts only when the candidate has appointment data in the test session and the status name maps
   * to an STN status; on the primary the status is updated in place, otherwise an UpdateSTNStatus
   * message is sent to the local server. Exceptions are logged and not rethrown.
   */
  private void handleSetStatusCommand(CacheProxyCommand command) {
    SetStatusCommand setStatusCommand = (SetStatusCommand) command;
    try {
      // check if the STN candidate exists in the current active candidate list
      if (ServerUtility.getResult1AccessTestSession().getAppointmentData(
          setStatusCommand.getCandidateId(), setStatusCommand.getRegSysId(), false) != null) {
        // get the candidate status map entry
        STNCandidateStatus stnStatus =
            AdminUtilities.IBT_STN_STATUS_MAP.get(setStatusCommand.getStatus());
        // does the status exist in the status map
        if (stnStatus != null) {
          // The program is looked up by the command's STN program code and goes into the admin
          // key.
          Program program =
              CacheProxyUtil.getProgramCodeMap().get(setStatusCommand.getStnProgramCode());
          // if this cacheproxy is the primary one, it handles the command
          if (CacheProxyMode5.getInstance().getCPFinder().isPrimary()) {
            ProgramAdminKey key = new ProgramAdminKey(setStatusCommand.getAdminCode(), program);
            CacheProxyMode5.getInstance().updateSTNCandidateStatus(key,
                setStatusCommand.getCandidateId(), setStatusCommand.getRegSysId(), stnStatus);
            LOGGER.info("SetStatusCommand: the status " + stnStatus + " is updated for ["
                + setStatusCommand.getCandidateId() + ", " + setStatusCommand.getRegSysId() + "]");
          } else {
            ProgramAdminKey key = new ProgramAdminKey(setStatusCommand.getAdminCode(), program);
            UpdateSTNStatus updateStatus =
                new UpdateSTNStatus(key, setStatusCommand.getCandidateId(),
                    setStatusCommand.getRegSysId(), stnStatus);
            updateStatus.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
            // "IASLocalServer" is the station id used as the target for the local server.
            updateStatus.setTargetStationId(new StationId("IASLocalServer")); // send status update
                                                                              // to the LS
            CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(updateStatus);
            LOGGER.info("SetStatusCommand: the status update message is sent");
          }
        } else
          LOGGER.info("SetStatusCommand: the status " + setStatusCommand.getStatus()
              + " does not have a corresponding STN status map");
      }
    } catch (Exception e) {
      LOGGER.error("CPHeartbeatMode5.executeCommand(): unable to set the status "
          + setStatusCommand.getStatus() + "[" + setStatusCommand.getCandidateId() + ", "
          + setStatusCommand.getRegSysId() + "]", e);
    }
  }
  
  /**
   * Runs the task through CodeExecutor only on the primary CP and prints and logs its feedback
   * when there is any; a secondary only logs.
   */
  public void handleExecuteTaskCommand(CacheProxyCommand command) {
    ExecuteTaskCommand exeCmd = (ExecuteTaskCommand) command;
    try {
      //check this cp is primary node.
      if (cp.isPrimary()) {
        LOGGER.info("ExecuteTaskCommand where cp.isPrimary = true");
        new CodeExecutor(exeCmd).execute();
        if (exeCmd.getFeedback() != null) {
          System.out.println("Result : "+exeCmd.getFeedback().getExecutableFeedback().toString());
          LOGGER.info("Result : {}", exeCmd.getFeedback().getExecutableFeedback().toString());
        }
      } else {
        LOGGER.info("ExecuteTaskCommand where cp.isPrimary = false");
      }
    } catch (Exception e) {}
  }
  
  /**
   * On the primary, an "ALL" request triggers uploadAllXbtLogs; otherwise the command is stored in
   * the persistable object and an upload message goes to each listed station that is currently
   * known. A secondary wraps the command in an AsyncXbtUploadLogMsg and sends it to the primary.
   */
  public void handleXbtUploadLogCommand(CacheProxyCommand command) {
    XbtUploadLogCommand xbtcmd = (XbtUploadLogCommand) command;
    //check this cp is primary node.
    if (cp.isPrimary()) {
      LOGGER.info("handleXbtUploadLog where cp.isPrimary = true");
      try {
        if (!isUploadAll(xbtcmd)) {
          // add command to persistancy
          ((CacheProxyMode5) cp).getPersistableObject().addXbtUploadLogCommand(xbtcmd);
          LOGGER.info("xbtuploadlogcommand added to persistable object: " + xbtcmd.toString());
          // send out message to each station.
          String[] stationIds = new String[xbtcmd.getStationID().size()];
          xbtcmd.getStationID().toArray(stationIds);
          // A single message object is reused, with its target reset for each station.
          UploadXbtLogsMsg uploadXbtLogsMsg = new UploadXbtLogsMsg();
          for (String stationId : stationIds) {
            LOGGER.info("uploadXbtLogs: sending uploadXbtLogsCommand to " + stationId);
            // Station ids with no match among the known stations get no message and are not
            // retried here.
            StationId match = findInConnectedStations(stationId);
            uploadXbtLogsMsg.setTargetStationId(match);
            uploadXbtLogsMsg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
            if (match != null) {
              try {
                CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(uploadXbtLogsMsg);
                LOGGER.info("sending uploadXbtLogsCommand to " + match);
                // Pauses for the configured station interval after each send, spacing the uploads
                // across stations.
                Thread.sleep(cp.getXbtUploadLogStationInterval());
              } catch (Exception e) {
                LOGGER.error("Unable send uloadXbtLogMessage to " +  match.getName() + ", adding to persistable object.");
                ((CacheProxyMode5) cp).getPersistableObject().addXbtUploadLogCommand(xbtcmd);
              }
            }
          }
        } else {
          CacheProxyMode5.getInstance().uploadAllXbtLogs();
        }
      } catch (Exception e) {
        LOGGER.error("Unable to Handle XbtUploadLogCommand", e);
      }
    } else {
      LOGGER.info("handleXbtUploadLog where cp.isPrimary = false");
      // forward the command to the primary CP as an async message
      AsyncXbtUploadLogMsg asyncXbtUploadLogMsg = new AsyncXbtUploadLogMsg(xbtcmd);
      CacheProxyMode5 cp5 = (CacheProxyMode5) cp;
      asyncXbtUploadLogMsg.setSenderStationId(cp5.getStationId());
      cp5.sendMessageToPrimary(new CFMessage(asyncXbtUploadLogMsg));
      LOGGER.info("sending asyncXbtUploadLogMsg to primary" + asyncXbtUploadLogMsg.myToString());
    }
  }

  /*
   * Returns the id of the known station with the given name, or null if there is none.
   */
  private StationId findInConnectedStations(String stationId) {
    // Linear scan by station name; the first station whose name matches exactly wins.
    List<StationStatusData> allStationList =
        CacheProxyMode5.getInstance().getStationStatus().getAllStations();
    for (StationStatusData data : allStationList) {
      if (data.getStationId().getName().equals(stationId)) {
        return data.getStationId();
      }
    }
    return null;
  }

  /*
   * Returns true if the given file resolves to a location below the given directory.
   */
  private static boolean isInsideDirectory(File dir, File file) {
    try {
      // Canonical paths resolve ".." and symbolic links before the comparison.
      Path base = dir.getCanonicalFile().toPath();
      Path target = file.getCanonicalFile().toPath();
      // Path.startsWith compares whole name elements, so for base /r the path /r/a passes but
      // /r2/a fails; the directory itself is also rejected.
      return target.startsWith(base) && !target.equals(base);
    } catch (IOException e) {
      LOGGER.error("Unable to resolve path " + file.getPath(), e);
      // A path that cannot be resolved counts as outside, so the caller deletes nothing.
      return false;
    }
  }

  private boolean isUploadAll(XbtUploadLogCommand xbtUploadLogCmd) {
    // Any entry equal to "ALL", ignoring case, makes the whole command an upload of all logs, e.g.
    // ["S1", "all"] gives true and S1 is not handled separately.
    List<String> stations = xbtUploadLogCmd.getStationID();
    for (String station : stations) {
      if (station.equalsIgnoreCase("ALL")) {
        LOGGER.info("xbtUploadLogCommand upload ALL. ");
        return true;
      }
    }
    return false;
  }

}
