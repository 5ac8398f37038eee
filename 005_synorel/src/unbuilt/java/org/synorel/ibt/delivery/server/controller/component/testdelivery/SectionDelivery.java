/*
 * Runs one test section for a candidate. compInitialization clears the ITB tracking, posts a code
 * 7 SKM event for the section and, unless the section's algorithm is SectionCAT, prepares item
 * results and fills unPostedSKMITBList with every ITB id. processEvent handles TestStateGoto,
 * TimeExpiredServer and SaveRemainingTime itself: it loads item sets and loadable entries as child
 * components and hands timers of other types to the parent. Each child load goes through
 * postSKMITBEvent, which keeps currITBId and posts ITB change events. compCompleted then closes
 * the current ITB and any ITB still unposted before the section's closing event.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.Enumeration;
import java.util.Hashtable;

import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.NoOpData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;
import org.synorel.ibt.delivery.server.common.instruction.SetCompCurrent;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionAlgorithmIF;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.controller.skmwrapper.SKMData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionDelivery extends NodeCompDeliveryBase implements InitialResultIF {
  private static final Logger logger = LoggerFactory.getLogger(SectionDelivery.class);
 
	private static final long serialVersionUID = 1192140094108250951L;

  /**
   * Parent comp id of the last item or item set loaded. It is null until the first load, and
   * postSKMITBEvent compares each new item against it to detect a change of ITB.
   */
  private String currITBId;
  /**
   * Used as a set, with each key equal to its value, of ITB ids whose not-seen items are still to
   * be posted. It is filled by initializeUnpostedITBList and drained by postSKMNotSeenItemEvent2.
   * For CAT sections it stays empty, so that method returns at once for every ITB.
   */
  private Hashtable<String, String> unPostedSKMITBList = null;

  /**
   * super runs first so that getCompData and getProcessData refer to this section. The ITB state
   * and the section item count are then reset, so a reused instance starts with no current ITB.
   */
  @Override
public void compInitialization(CompIF parentCompIF, CandidateManagerProcessIF processObject, CompDataBase compData) {
    super.compInitialization(parentCompIF, processObject, compData);
    this.currITBId = null;
    this.unPostedSKMITBList = new Hashtable();
    getProcessData().setItemCountInSection(0);
    // logEventHeader reads the operational and pretest totals from the section's result data, so
    // when SKM processing applies, that result data must already be attached at this point.
    logEventHeader();

    // CAT sections select items adaptively, so item results are not prepared up front
    if (!(((SectionData)super.getCompData()).getAlgorithm() instanceof SectionCAT)) {
      initializeItemResults();
      initializeUnpostedITBList();
    }
  }

  /**
   * Builds result data only when none is attached to the section. Existing result data is kept,
   * but each field below is overwritten, including the remaining time and the termination code.
   */
  @Override
public void initializeResultData() {
    CandidateManagerProcessIF candidateManager = super.getCandidateManager();
    SectionData sectionData = (SectionData)super.getCompData();
    SectionResultData sectionResultData = (SectionResultData)sectionData
      .getResultData();
    if (sectionResultData == null) {
      sectionResultData = new SectionResultData(getProcessData()
        .getCandidateId(), sectionData.getSessionCompId(), 
        sectionData.getTestCompId(), sectionData.getCompId());
      sectionData.setResultData(sectionResultData);
    }
    sectionResultData.setIsinitialized(true);
    sectionResultData.setSequenceNum(getProcessData()
      .getSectionNumber(sectionData.getCompId())
      .getSectionNumCache());
    sectionResultData.setSectionType(sectionData.getSectionType());
    // Essay-item sections get content type 11. Otherwise a title equal to "SPEAKING" in any letter
    // case gives 10. Any other section leaves the content type as it was.
    if (sectionData.isEssItems()) {
      sectionResultData.setContentType(11);
    }
    else if ((sectionData.getTitle() != null) && 
      (sectionData.getTitle().equalsIgnoreCase("SPEAKING"))) {
      sectionResultData.setContentType(10);
    }
    sectionResultData.setOriginalTime(sectionData.getTimerParam()
      .getTimeLimit());

    TimeMultiplierData timeMultiplierData = candidateManager
      .getADAProcess().getTimeMultiplierData();
    // The multiplier applies only when it is positive, and the product is truncated to int: a
    // limit of 1000 with multiplier 1.25 gives 1250, and 100 with 1.333 gives 133.
    if ((timeMultiplierData != null) && 
      (timeMultiplierData.getSectionMultiplier() > 0.0D)) {
      sectionResultData.setOriginalTime((int)(sectionResultData
        .getOriginalTime() * timeMultiplierData
        .getSectionMultiplier()));
    }

    // The section starts with its full, possibly scaled, time remaining.
    sectionResultData.setRemainingTime(sectionResultData
      .getOriginalTime());
    sectionResultData.setDeliveryMode(String.valueOf(sectionData.getType()));
    sectionResultData.setOperationalCompId(sectionData
      .getOperationalCompId());
    sectionResultData.setPretestCompId(sectionData.getNonOpRef());
    SectionAlgorithmIF algorithm = (SectionAlgorithmIF)sectionData
      .getAlgorithm();
    sectionResultData.setTotalOperational(algorithm.getTotalOperational());
    sectionResultData.setTotalPretest(algorithm.getTotalPretest());

    // processEvent checks for "8" when the section ends and, if the result still holds it,
    // replaces it with the backup termination code.
    sectionResultData.setTerminationCode("8");
    sectionData.setResultData(sectionResultData);
  }

  /**
   * Adds every ITB id of the section to unPostedSKMITBList; a duplicate id collapses into one
   * entry. A null array leaves the list empty.
   */
  public void initializeUnpostedITBList()
  {
    SectionData sectionData = (SectionData)super.getCompData();
    String[] allITB = sectionData.getAllITB();
    if (allITB != null) {
      logger.debug("Delivered ITB IDs:");
      for (String itbId : allITB) {
        this.unPostedSKMITBList.put(itbId, itbId);
        logger.debug("  {}", itbId);
      }
    }
  }

  @Override
public void processEvent(DataBundleIF dataBundle)
  {
    super.preProcessEvent(dataBundle);

    Instruction instruction = dataBundle.getProcessInstruction();

    SectionData sectionData = (SectionData)super.getCompData();
    SectionResultData resultData = (SectionResultData)sectionData
      .getResultData();

    int instType = instruction.getType();
    
    switch (instType)
    {
      // The goto index selects a child through the instruction-to-component map. Index 0, or an
      // index with no entry, ends navigation within this section.
      case 5003:
        TestStateGoto gotoInst = (TestStateGoto)instruction;
        int compIndex = gotoInst.getIndex();

        logger.debug("Test state: compIndex = {}", compIndex);

        CompDataBase componentData = (CompDataBase)sectionData
          .getInstCompMap().get(  Integer.valueOf(compIndex));

        // The termination code is settled in this order. A code on the instruction wins. If the
        // result still holds the initial "8", the backup code is written to both the result and
        // the instruction. Otherwise the result's code is copied onto the instruction, so both
        // agree.
        if ((compIndex == 0) || (componentData == null)) {
          if (resultData != null)
          {
            if (gotoInst.getTermCode() != null) {
              resultData.setTerminationCode(gotoInst.getTermCode());
            } else if (resultData.getTerminationCode().equals("8")) {
              resultData.setTerminationCode(resultData
                .getBackupTerminationCode());
              gotoInst.setTermCode(resultData
                .getBackupTerminationCode());
            }
            else {
              gotoInst.setTermCode(resultData.getTerminationCode());
            }
          }

          // Only a positive index completes the section. Index 0, or a negative unmapped index,
          // returns without calling compCompleted.
          if (compIndex > 0) {
            compCompleted(dataBundle);
          }

          return;
        }

        logger.debug("The component is found - {}", componentData.getClass().getName());

        // A NoOp entry loads no child; the section itself becomes the current delivery component.
        if ((componentData instanceof NoOpData)) {
          getCandidateManager().setCurrentDeliveryComponent(this);
          break;
        }
        // The ITB event is posted before loading, so currITBId already refers to the set's ITB.
        // The goto instruction reaches the child unchanged, whereas the loadable branch below
        // swaps it for SetCompCurrent.
        if ((componentData instanceof ItemSetData))
        {
          postSKMITBEvent(componentData);
          loadChildComponent(componentData);

          if (getCandidateManager()
            .isWriteResultToXML()) {
            getCandidateManager().getEventLog()
              .addEventLog(componentData, 
              gotoInst.getTimestamp(), "1", null);
          }

          CompDeliveryIF childComp = (CompDeliveryIF)getChildComp();
          childComp.processEvent(dataBundle);
        } else {
          // Other loadable components are made current through a new SetCompCurrent in place of
          // the goto. Non-loadable ones leave this section current.
          if (componentData.isLoadable())
          {
            postSKMITBEvent(componentData);
            loadChildComponent(componentData);
            dataBundle.setProcessInstruction(new SetCompCurrent());
            CompDeliveryIF childComp = (CompDeliveryIF)getChildComp();
            childComp.processEvent(dataBundle);
          }
          else {
            getCandidateManager().setCurrentDeliveryComponent(this);
          }
        }
        break;

      // Only timer type 2 is handled here, and only by setting the remaining time to 0, without
      // completing the section. Every other type goes up to the parent.
      case 5001:
        TimeExpiredServer timeExpiredServer = (TimeExpiredServer)instruction;

        ClientTimerData timerData = timeExpiredServer.getTimerData();
        int timeType = timerData.getType();
        if (timeType == 2)
        {
          resultData.setRemainingTime(0);
        } else {
          CompDeliveryIF parentComp = (CompDeliveryIF)getParentComp();
          parentComp.processEvent(dataBundle);
        }
        break;
      // For timer type 2, the remaining time is stored and the minimum time left is recomputed on
      // the same timer object. For example, original 1200 and remaining 900 give 300 elapsed; with
      // a section minimum of 600 the timer minimum becomes 300, and once 600 or more has elapsed
      // it becomes 0.
      case 5002:
        SaveRemainingTime saveRemainingTime = (SaveRemainingTime)instruction;

        timerData = saveRemainingTime.getTimerData();
        if (timerData.getType() == 2)
        {
          // The cast drops any fraction of the remaining time.
          resultData.setRemainingTime((int)timerData.getRemainingTime());

          if (timerData.getMinTime() > 0)
          {
            int durationTime = resultData.getOriginalTime() - 
              resultData.getRemainingTime();
            if (durationTime >= sectionData.getTimerParam().getMinTime())
            {
              timerData.setMinTime(0);
            }
            else
            {
              timerData.setMinTime(sectionData.getTimerParam()
                .getMinTime() - durationTime);
            }
          }

          // Each save queues one event log entry, type "97" and status "99", carrying the
          // remaining time.
          LogData log = new LogData();
          log.setCandidateId(super.getCandidateManager().getIbtStartParameter().getCandidateId());

          log.setTimeStamp(saveRemainingTime.getTimestamp());
          log.setCompId(sectionData.getCompId());
          log.setParentCompId(sectionData.getParentCompId());
          log.setEventType("97");
          log.setEventStatus("99");
          log.setCompDesc("Section remaining time = " + 
            timerData.getRemainingTime());
          getCandidateManager().getEventLog()
            .addEventLogQueue(log);
        } else { CompDeliveryIF parentComp = (CompDeliveryIF)getParentComp();
          parentComp.processEvent(dataBundle);
        }
        break;
      // Any other instruction type goes to the base class handler.
      default:
        super.processEvent(dataBundle);
    }
  }

  /**
   * Posts nothing unless isProcessSKM(null) holds. Otherwise it posts a code 7 event for the
   * section carrying the result's operational and pretest totals.
   */
  private void logEventHeader()
  {
    if (!(isProcessSKM(null)))
    {
      return;
    }

    SectionData sectionData = (SectionData)super.getCompData();
    SectionResultData resultData = (SectionResultData)sectionData
        .getResultData();
    SKMData skmData = new SKMData(7, sectionData.getCompId());
    skmData.setTotalOperational(resultData.getTotalOperational());
    skmData.setTotalPretest(resultData.getTotalPretest());

    super.getCandidateManager().getSKMScore().postSKM90Event(skmData);
  }

  /**
   * Expects each entry of the comp list to be either an ItemSetData or an ItemData; the casts
   * throw on anything else. Each item gets initialResult with the candidate id, the item scoring
   * and the section's ess entry mode. A null comp list does nothing.
   */
  private void initializeItemResults()
  {
    SectionData sectionData = (SectionData)super.getCompData();
    CompDataBase[] compList = sectionData.getCompList();
    if (compList != null) {
      for (int i = 0; i < compList.length; ++i) {
        if ((compList[i] instanceof ItemSetData))
        {
          ItemSetData itemSet = (ItemSetData)compList[i];
          CompDataBase[] items = itemSet.getCompList();
          // Items inside a set receive no item info lookup from the cache before initialResult,
          // unlike standalone items below.
          for (int j = 0; j < items.length; ++j)
            ((ItemData)items[j])
              .initialResult(getCandidateManager()
              .getIbtStartParameter().getCandidateId(), 
              getCandidateManager()  .getItemScoring(), 
              sectionData
              .getEssEntryMode());
        }
        else
        {
          ItemData itemData = (ItemData)compList[i];
          // A standalone item without item info gets it from the cache, keyed by package id and
          // comp id, before its result is initialized.
          if (itemData.getItemInfo() == null) {
            itemData.setItemInfo(getCandidateManager()
              .getCacheAccess().getItemInfoCacheData(
              itemData.getPkgId(), itemData.getCompId()));
          }

          itemData.initialResult(getCandidateManager()
            .getIbtStartParameter().getCandidateId(), 
            getCandidateManager()
            .getItemScoring(), sectionData
            .getEssEntryMode());
        }
  }}
  }

  /**
   * With SKM processing on, the current ITB gets its not-seen items and then a code 10 event. Each
   * ITB left in unPostedSKMITBList then gets code 9, its not-seen items and code 10. A code 8
   * event for the section follows, and only then the base completion.
   */
  @Override
public void compCompleted(DataBundleIF dataBundle) {
    CandidateManagerProcessIF candidateProcess = super.getCandidateManager();
    SectionData sectionData = (SectionData)super.getCompData();

    if (isProcessSKM(dataBundle.getProcessInstruction())) {
      if (this.currITBId != null)
      {
        postSKMNotSeenItemEvent2(this.currITBId);

        SKMData skmITB = new SKMData(10, this.currITBId);
        candidateProcess.getSKMScore().postSKM90Event(skmITB);
      }
      Enumeration keys = this.unPostedSKMITBList.keys();
      while (keys.hasMoreElements()) {
        String itbId = (String)keys.nextElement();
        SKMData skmITB = new SKMData(9, itbId);
        candidateProcess.getSKMScore().postSKM90Event(skmITB);
        postSKMNotSeenItemEvent2(itbId);
        skmITB = new SKMData(10, itbId);
        candidateProcess.getSKMScore().postSKM90Event(skmITB);
      }

      SKMData skmSection = new SKMData(8, sectionData.getCompId());
      candidateProcess.getSKMScore().postSKM90Event(skmSection);
    }

    super.compCompleted(dataBundle);
  }

  /**
   * Does nothing unless the package is a score test and the ITB is still in unPostedSKMITBList, so
   * an ITB's not-seen items are posted at most once. Items are grouped by consecutive set comp id:
   * code 11 opens a set, code 12 closes it, and each item gets code 13 with its edit code, score 0
   * and choice count.
   */
  private void postSKMNotSeenItemEvent2(String itbId)
  {
    if ((!(getProcessData().getPackageAdminData().isScoreTest())) || 
      (this.unPostedSKMITBList.get(itbId) == null)) {
      return;
    }
    try {
      SectionData sectionData = (SectionData)super.getCompData();
      ItemData[] notSeenItems = sectionData.getNotSeenCompId(itbId);
      if ((notSeenItems != null) && (notSeenItems.length > 0))
      {
        String itemSetId = null;

        // Tracing items A(s1), B(s1), C(no set), D(s2) gives: 11 s1, 13 A, 13 B, then 12 s1 when C
        // arrives, 13 C, then 11 s2, 13 D, and a final 12 s2 after the loop.
        for (int i = 0; i < notSeenItems.length; ++i)
        {
          if ((itemSetId == null) && (notSeenItems[i].getSetCompId() != null)) {
            itemSetId = notSeenItems[i].getSetCompId();
            SKMData skmPostingAction = new SKMData(11, itemSetId);

            getCandidateManager().getSKMScore().postSKM90Event(skmPostingAction);
          }
          else if ((itemSetId != null) && 
            ((notSeenItems[i].getSetCompId() == null) || 
            (!(notSeenItems[i].getSetCompId().equals(itemSetId)))))
          {
            SKMData skmPostingAction = new SKMData(12, itemSetId);

            getCandidateManager().getSKMScore().postSKM90Event(skmPostingAction);

            itemSetId = notSeenItems[i].getSetCompId();
            if (itemSetId != null) {
              SKMData skmNextSet = new SKMData(11, itemSetId);

              getCandidateManager().getSKMScore().postSKM90Event(skmNextSet);
            }
          }

          SKMData skmItem = new SKMData(13, notSeenItems[i]
            .getCompId());

          skmItem.setItemEditCode(Integer.valueOf(((ItemResultData)notSeenItems[i]
            .getResultData()).getEditCode()));
          skmItem.setItemScore(0.0D);
          skmItem.setItemChoice(notSeenItems[i].getItemInfo()
            .getItemChoiceCount());
          getCandidateManager().getSKMScore().postSKM90Event(skmItem);
        }

        // The loop closes a set only when the set id changes, so the last open set is closed here.
        if (notSeenItems[(notSeenItems.length - 1)].getSetCompId() != null) {
          itemSetId = notSeenItems[(notSeenItems.length - 1)].getSetCompId();
          SKMData skmPostingAction = new SKMData(12, itemSetId);
          getCandidateManager().getSKMScore().postSKM90Event(skmPostingAction);
        }
      }
      // The ITB is removed even when it had no not-seen items. When an exception is thrown it
      // stays in the list, because the catch wraps and rethrows it.
      this.unPostedSKMITBList.remove(itbId);
    } catch (Exception e) {
      String msg = "{}: Error to post postSKMNotSeenItemEvent";
      logger.error(msg, getCandidateManager().getProcessData()
        .getCandidateId());
      throw new CandidateProcessException(getCompName()
        + ".postSKMNotSeenItemEvent()", e);
    }
  }

  /**
   * Derives the ITB from the parent comp id of the item, or of the first item of an item set. Any
   * other component type posts nothing. The first ITB gets code 9. A different ITB first gets the
   * previous one's not-seen items and code 10, then code 9 for the new one. The same ITB posts
   * nothing.
   */
  protected void postSKMITBEvent(CompDataBase compData)
  {
    if (!(isProcessSKM(null)))
    {
      return;
    }

    ItemData itemData = null;
    if ((compData instanceof ItemData))
      itemData = (ItemData)compData;
    else if ((compData instanceof ItemSetData))
    {
      ItemSetData itemSet = (ItemSetData)compData;
      CompDataBase[] items = itemSet.getCompList();
      itemData = (ItemData)items[0];
    } else {
      return;
    }

    SKMData skmData = null;
    if (this.currITBId == null) {
      this.currITBId = itemData.getParentCompId();
      skmData = new SKMData(9, this.currITBId);

      super.getCandidateManager().getSKMScore().postSKM90Event(skmData);
    }
    else if (!(itemData.getParentCompId().equals(this.currITBId)))
    {
      postSKMNotSeenItemEvent2(this.currITBId);

      skmData = new SKMData(10, this.currITBId);
      super.getCandidateManager().getSKMScore().postSKM90Event(skmData);

      this.currITBId = itemData.getParentCompId();
      skmData = new SKMData(9, this.currITBId);

      super.getCandidateManager().getSKMScore().postSKM90Event(skmData);
    }
  }
}
