/*
 * Runs the session level of a delivery. It creates fresh session result data, counts restarts
 * during recovery and handles timers of type 1 itself, handing other SaveRemainingTime timers to
 * the parent. postInitialSKMEvent posts the opening SKM events. compCompleted posts the closing
 * events and stores the test scores that the SKM scorer returns.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessMST;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionDelivery extends NodeCompDeliveryBase implements InitialResultIF
{
  private static final Logger logger = LoggerFactory.getLogger(SessionDelivery.class);
 
	private static final long serialVersionUID = -3452112646199237445L;

  @Override
public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateProcess, CompDataBase compData)
  {
    super.compInitialization(parentComp, candidateProcess, compData);
  }

  /**
   * Always replaces any result data already attached with a new SessionResultData. It starts with
   * restart count 0, score report cancel code 2 and termination code "8". When the candidate
   * manager is a CandidateManagerProcessMST, it also records the delivery template id and
   * constraint.
   */
  @Override
public void initializeResultData()
  {
    SessionData sessionData = (SessionData)super.getCompData();
    PackageData packageData = getProcessData().getPackageData();

    SessionResultData sessionResultData = new SessionResultData(getProcessData().getCandidateId(), sessionData.getCompId(), 1);

    sessionResultData.setFunctionCode(packageData.getTestFunctionCode());
    sessionResultData.setRestartCount(0);

    sessionResultData.setScoreReportCancelCode(2);

    sessionResultData.setTerminationCode("8");

    if ((getCandidateManager() instanceof CandidateManagerProcessMST)) {
      DeliveryTemplateData deliveryGroupData = ((CandidateManagerProcessMST)getCandidateManager()).getDeliveryTemplateProcess().getDeliveryTemplateData();

      sessionResultData.setDeliveryTemplateId(deliveryGroupData.getDelTempId());
      sessionResultData.setDeliveryGroup(deliveryGroupData.getConstraint());
    }

    sessionData.setResultData(sessionResultData);
  }

  /**
   * The current termination code is saved as the last restart code and the restart count is raised
   * before the base recovery runs.
   */
  @Override
public void processRecovery()
  {
    SessionData sessionData = (SessionData)super.getCompData();
    SessionResultData sessionResultData = (SessionResultData)sessionData.getResultData();

    sessionResultData.incRestartCount();
    sessionResultData.setLastRestartCode(sessionResultData.getTerminationCode());
    super.processRecovery();
  }

  @Override
public void processEvent(DataBundleIF dataBundle)
  {
    super.preProcessEvent(dataBundle);
    Instruction instruction = dataBundle.getProcessInstruction();

    SessionData sessionData = (SessionData)super.getCompData();
    SessionResultData sessionResultData = (SessionResultData)sessionData.getResultData();
    getCandidateManager()
      .getTestAppointmentData();

    int instType = instruction.getType();

    CompDeliveryIF parentComp = null;

    switch (instType)
    {
      // For a type 1 timer, the instruction is swapped for SetCompCurrent, which carries the
      // original timestamp and the action "Time Expired", and remaining time is set to 0. Every
      // timer type, not only type 1, then sets the termination code and completes the session.
      case 5001:
        TimeExpiredServer timeExpiredServer = (TimeExpiredServer)instruction;
        ClientTimerData timerData = timeExpiredServer.getTimerData();

        if (timerData.getType() == 1)
        {
          SetCompCurrent setCompCurrent = new SetCompCurrent();
          setCompCurrent.setTimestamp(timeExpiredServer.getTimestamp());
          setCompCurrent.setEventAction("Time Expired");
          dataBundle.setProcessInstruction(setCompCurrent);

          sessionResultData.setRemainingTime(0);
        }

        setTerminationCode(timeExpiredServer);
        compCompleted(dataBundle);

        break;
      // Only type 1 remaining times are stored here, truncated to int; other types go to the
      // parent.
      case 5002:
        SaveRemainingTime saveRemainingTime = (SaveRemainingTime)instruction;

        timerData = saveRemainingTime.getTimerData();
        if (timerData.getType() == 1)
        {
          sessionResultData.setRemainingTime((int)timerData.getRemainingTime());
        } else {
          parentComp = (CompDeliveryIF)getParentComp();
          parentComp.processEvent(dataBundle);
        }
        break;
      default:
        super.processEvent(dataBundle);
    }
  }

  /**
   * With SKM processing on, it posts code 4 for the session comp id and code 2 for the package SKM
   * unit code, then collects all test scores. A null result leaves the process data's test score
   * untouched. The base completion always runs last.
   */
  @Override
public void compCompleted(DataBundleIF dataBundle)
  {
    if (isProcessSKM(dataBundle.getProcessInstruction())) {
      SKMScoreData[] testScores = null;

      SKMData skmCompEnd = new SKMData(4, getCompData()
        .getCompId());
      getCandidateManager().getSKMScore().postSKM90Event(skmCompEnd);

      SKMData skmTestEnd = new SKMData(2, getProcessData().getPackageData().getSkmUnitCode());

      getCandidateManager().getSKMScore().postSKM90Event(skmTestEnd);

      logger.debug("Perform the SKM test scoring (iBT Session) ......");

      testScores = getCandidateManager().getSKMScore().getAllTestScores();
      if (testScores != null) {
        getProcessData().setTestScore(testScores);
        logger.debug("SKM test scoring (iBT Session) is completed");
      }
      else {
        logger.debug("SKM does not generate the test scoring (iBT Session)");
      }
    }
    super.compCompleted(dataBundle);
  }

  /**
   * Posts code 1 for the package SKM unit code and then code 3 for the session comp id, mirroring
   * the code 4 and code 2 pair that compCompleted posts.
   */
  public void postInitialSKMEvent()
  {
    if (isProcessSKM(null)) {
      SessionData sessionData = (SessionData)getCompData();

      SKMData skmTestStart = new SKMData(1, getProcessData().getPackageData().getSkmUnitCode());

      SKMData skmCompStart = new SKMData(3, sessionData
        .getCompId());

      getCandidateManager().getSKMScore().postSKM90Event(skmTestStart);
      getCandidateManager().getSKMScore().postSKM90Event(skmCompStart);
    }
  }
}
