/*
 * Builds the test-state part of a score report unit, unless the server execution mode is 7.
 * buildCompTestState adds a non-response "Score Unit" item and gives the unit a new component
 * index. It then adds a report-or-cancel dialog and the score report screens, in an order set by
 * the cancel option, and ends with a second item that holds a NoOp. The helper methods read the
 * component index back from the same ScoreReportData, so buildCompTestState must set it before
 * calling them. buildTimer supplies an optional timeout timer for each dialog, and
 * findStartTimerId pulls that timer's ID back out so the buttons can cancel it.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AskServer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayGPOFreeSummary;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayGPOPaidSummary;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayToeflFreeScoreReport;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.paramdata.InstructionGroup;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.util.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: eTS Java Deliver Project</p>
 * <p>Description: Score Report Unit Builder.</p>
 * Builds the Score Report Unit test state.
 */
public class ScoreReportBuilder extends LeafCompBuilderBase implements ComponentTestStateIF
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ScoreReportBuilder.class);
    private static final long serialVersionUID = -5793450376846723204L;

    /**
     * Component Initialization.
     *
     * @param parent CompIF parent Component
     * @param candidateManager CandidateManager Candidate Manager
     * @param compData CompDataBase component data
     */
    public void compInitialization(CompIF parent,
            CandidateManagerProcessIF candidateManager, CompDataBase compData) {
        super.compInitialization(parent, candidateManager, compData);
    }

    /**
     * Builds the Score Report Unit test state.
     * @param testState TestStateExtension test state.
     * @param cacheList HashMap&lt;String, ArrayList&lt;CacheCompData&gt;&gt; cache component list
     */
    public void buildCompTestState(TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList) {

        // In mode 7 the method returns before it adds any item, allocates a component index or
        // marks the data as built.
        if (getProcessData().getServerExecutionMode() == 7) {
            Log.info("skipping the Score Report for generating pre-built object");
            return;
        }

        // The cast assumes the component data given at initialization is a ScoreReportData.
        ScoreReportData scoreData = (ScoreReportData) super.getCompData();

        //Add Score Item
        testState.addItem(new Item(), false);
        testState.getItem().setComponentId("Score Unit");
        testState.getItem().setNonResponseItem(true);
        // The first item uses the package admin-override group, which buildTimer also restores
        // when a timer expires.
        testState.getItem().setAdminOverrideGroupIndex(
            getProcessData().getPackageAdminOverrideIndex());

        //Add Component Index
        int compIndex = getProcessData().getNextCompIndex();
        // The helper methods read this index back through scoreData.getCompIndex(), so it must be
        // set before they run.
        scoreData.setCompIndex(compIndex);
        scoreData.setTestStateBuilt(true);

        ((NodeCompBuilderBase) getParentComp()).setInstCompMap(compIndex, scoreData);
        // Sends the client back to the server for this unit's component index when the item
        // starts.
        testState.addInstruction(new ServerCallback(new GotoComponent(compIndex)), false);

        UIData uiData = new UIData();
        // An empty centre title blanks whatever title the previous screen showed.
        uiData.setTitleCenter("");
        testState.addInstruction(new UIInstruction(uiData), false);

        // Only three cases are handled: with cancel option 0 or 1 the cancel dialog comes before
        // the score screens, with option 2 it comes after them, and with cancelling allowed but
        // any other option neither screen is built.
        if (scoreData.isAllowCancel()) {
            if (scoreData.getCancelOption() == 0 ||
                    scoreData.getCancelOption() == 1) {
                //Add Cancel Instruction
                buildReportCancelScoreScreen(testState, cacheList);

                //Send Get Score request and display score
                buildScoreReportScreen(testState, cacheList);
            }
            else if (scoreData.getCancelOption() == 2) {
                //Send Get Score request and display score
                buildScoreReportScreen(testState, cacheList);

                //Add Cancel Instruction
                buildReportCancelScoreScreen(testState, cacheList);
            }
        }
        else {
            //Send Get Score request and display score
            buildScoreReportScreen(testState, cacheList);
        }

        //Add Score Item to complete the Score request
        testState.addItem(new Item(), false);
        // This closing item is the one that MoveStateItemPointer(getItemIndex() + 1, 1) in the
        // cancel dialog targets, because no other item is added between the first Score Unit item
        // and this one.
        testState.getItem().setComponentId("Score Unit");
        testState.getItem().setNonResponseItem(true);
        testState.addInstruction(new NoOp(), false);
    }

    /**
     * Builds score report cancellation screen.
     */
    private void buildReportCancelScoreScreen(TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList) {
        ScoreReportData scoreData = (ScoreReportData) super.getCompData();
        // The section number is passed to the cache increased by one; for example, section number
        // 0 is recorded as 1.
        int sectionNum = getProcessData().getSectionNumber() + 1;

        //Create Report Candidate Cancels Score Screen
        MessageData reportCancelMessage = new MessageData(MessageID.MSG_REPORT_OR_CANCEL);
        reportCancelMessage.setCompIndex(scoreData.getCompIndex());
        // The dialog uses the unit's own component index, and its float time is the same timeout
        // that buildTimer uses.
        reportCancelMessage.setFloatTime(scoreData.getTimeout());
        MessageBuilder reportCancelComp = (MessageBuilder) super.loadComponent(reportCancelMessage);
        MessageInstruction reportCancelInst = reportCancelComp.createMessageInstruction();

        //Create timer for the MessageInstruction
        ArrayList<ClientInstruction> reportCancelTimer = buildTimer();
        // buildTimer returns null when the timeout is zero or less, so no timer instructions or
        // cancel buttons are added in that case. Otherwise the timer's instructions go into the
        // message group before the dialog's own instructions.
        if (reportCancelTimer != null) {
            for (ClientInstruction inst : reportCancelTimer) {
                testState.addGroupInstruction(inst, InstructionGroup.GROUP_TYPE_MESSAGE, true);
            }

            //Add Cancel Timer instruction for the buttons
            reportCancelInst.setButtonInstruction(0, new CancelTimer(findStartTimerId(reportCancelTimer)));
            // Each button cancels this dialog's timer before any of the button actions added
            // below. findStartTimerId cannot return null here, because every non-null list from
            // buildTimer ends with a StartTimer.
            reportCancelInst.setButtonInstruction(1, new CancelTimer(findStartTimerId(reportCancelTimer)));
        }

        //Create Confirm Candidate Never Show Score
        MessageData confirmCancelMessage = new MessageData(MessageID.MSG_CONFIRM_CANCEL);
        MessageBuilder confirmCancelComp = (MessageBuilder) super.loadComponent(confirmCancelMessage);
        // Shown when the candidate picks button 0 (cancel) on the report-or-cancel dialog; see the
        // display-message wiring further down.
        MessageInstruction confirmCancelInst = confirmCancelComp.createMessageInstruction();

        //Create timer for the MessageInstruction
        ArrayList<ClientInstruction> confirmCancelTimer = buildTimer();
        // Each buildTimer call creates its own timer ID, so this confirmation dialog's buttons
        // cancel only its own timer.
        if (confirmCancelTimer != null) {
            //Add Cancel Timer instruction for the buttons
            confirmCancelInst.setButtonInstruction(0, new CancelTimer(findStartTimerId(confirmCancelTimer)));
            confirmCancelInst.setButtonInstruction(1, new CancelTimer(findStartTimerId(confirmCancelTimer)));
        }

        // With option 0 a confirmed cancel simply moves on. With option 1 the dialog comes before
        // the score screens in the same item, so jumping to the next item skips those screens.
        if (scoreData.getCancelOption() == 0) {
            //Move to Next Item
            confirmCancelInst.addButtonInstruction(0, new MoveToNextItem());
        }
        else {
            //Jump to after the Report Attempt Message
            confirmCancelInst.addButtonInstruction(0,
                   new MoveStateItemPointer(testState.getItemIndex() + 1, 1));
        }
        // Button 1 (go back or decline) always moves to the next item, whatever the cancel option.
        confirmCancelInst.addButtonInstruction(1, new MoveToNextItem());

        if (confirmCancelTimer != null) {
            // The confirmation dialog's timer is not added to the group. It is attached to button
            // 0 of the first dialog, so it starts only when that button leads to this
            // confirmation.
            reportCancelInst.addButtonInstruction(0, confirmCancelTimer);
        }

        //Create Confirm Candidate Wants Score
        MessageData confirmReportMessage = new MessageData(MessageID.MSG_CONFIRM_REPORT);
        MessageBuilder confirmReportComp = (MessageBuilder) super.loadComponent(confirmReportMessage);
        // Shown when the candidate picks button 1 (report) on the report-or-cancel dialog.
        MessageInstruction confirmReportInst = confirmReportComp.createMessageInstruction();

        //Create timer for the MessageInstruction
        ArrayList<ClientInstruction> confirmReportTimer = buildTimer();
        if (confirmReportTimer != null) {
            //Add Cancel Timer instruction for the buttons
            confirmReportInst.setButtonInstruction(0, new CancelTimer(findStartTimerId(confirmReportTimer)));
            // As above, this timer ID differs from the other two dialogs' timers.
            confirmReportInst.setButtonInstruction(1, new CancelTimer(findStartTimerId(confirmReportTimer)));
        }

        // The same jump rule as the cancel confirmation: option 0 moves to the next item, any
        // other option jumps to the closing Score Unit item.
        if (scoreData.getCancelOption() == 0) {
            //Move to Next Item
            confirmReportInst.addButtonInstruction(0, new MoveToNextItem());
        }
        else {
            //Jump to after the Report Attempt Message
            confirmReportInst.addButtonInstruction(0,
                   new MoveStateItemPointer(testState.getItemIndex() + 1, 1));
        }
        // Button 1 of the report confirmation always moves to the next item.
        confirmReportInst.addButtonInstruction(1, new MoveToNextItem());
        if (confirmReportTimer != null) {
            // This timer runs only when button 1 of the first dialog leads into the report
            // confirmation.
            reportCancelInst.addButtonInstruction(1, confirmReportTimer);
        }

        //Add Second Dialog to Report Cancel Screen
        reportCancelInst.addButtonInstruction(0, confirmCancelInst.getDisplayMessage());
        // These display messages are added after the timer lists on each button, so on a button
        // press the timer is started before the confirmation is shown.
        reportCancelInst.addButtonInstruction(1, confirmReportInst.getDisplayMessage());


        //Add report cancellation message
        for (int i=0; i < reportCancelInst.getInstruction().length; i++) {
            // Only the first dialog's instructions are put into the group; the two confirmations
            // reach the client only through its button actions.
            testState.addGroupInstruction(reportCancelInst.getInstruction()[i],
                    InstructionGroup.GROUP_TYPE_MESSAGE, true);
        }
        // Finalizing here closes the group, so the item and instruction indexes used for caching
        // below point past the dialog.
        testState.groupInstructionFinalize(true, false);

        //Add cache component to the list
        addComponentToCache(cacheList,
            confirmCancelInst.getAllCacheComponent(),
            testState.getItemIndex(),
            testState.getInstructionIndex(),
            sectionNum);

        // All three dialogs register their cache components at the same item and instruction
        // index.
        addComponentToCache(cacheList,
            confirmReportInst.getAllCacheComponent(),
            testState.getItemIndex(),
            testState.getInstructionIndex(),
            sectionNum);

        // The first dialog's own components are cached last, at the same indexes as the two
        // confirmations.
        addComponentToCache(cacheList,
            reportCancelInst.getAllCacheComponent(),
            testState.getItemIndex(),
            testState.getInstructionIndex(),
            sectionNum);
    }

    /**
     * Look for Start Timer CI from the list.
     *
     * @param instList ArrayList&lt;ClientInstruction&gt; instruction list
     * @return timer ID if found otherwise null
     */
    private String findStartTimerId(ArrayList<ClientInstruction> instList) {
        // Returns the ID of the first StartTimer in the list, or null if the list holds none.
        for (ClientInstruction inst : instList) {
            if (inst instanceof StartTimer) {
                return ((StartTimer) inst).getClientTimer().getTimerId();
            }
        }

        return null;
    }

    /**
     * Create the timer for score report.
     *
     * @return ArrayList&lt;ClientInstruction&gt; list of timer client instructions
     */
    private ArrayList<ClientInstruction> buildTimer() {
        ScoreReportData scoreData = (ScoreReportData) super.getCompData();

        ArrayList<ClientInstruction> instList = null;
        // A timeout of zero or less means no timer, and the null result makes every caller skip
        // its timer wiring.
        if (scoreData.getTimeout() > 0) {
            instList = new ArrayList<ClientInstruction>();
            // While the timer runs, the item switches to the empty admin-override group; the
            // timeout actions switch it back to the package group.
            instList.add(new SetAOGroupInCurrentItem(
                getProcessData().getEmptyAdminOverrideIndex()));

            String timerId = String.valueOf(getProcessData().getUniqueId());
            // For example, a unique ID of 42 gives "42 - Score Cancellation Timer". CancelTimer
            // looks the timer up by this same string.
            timerId += " - Score Cancellation Timer";

            ArrayList<ClientInstruction> timeoutInstList = new ArrayList<ClientInstruction>();
            timeoutInstList.add(new SetAOGroupInCurrentItem(
                getProcessData().getPackageAdminOverrideIndex()));

            // When an ADA break is active, the ADA tool is built with false when the timer starts
            // and with true when it expires.
            if ((getCandidateManager().getADAProcess() != null) &&
                getCandidateManager().getADAProcess().isAdaBreak()){
                instList.add(getCandidateManager().getADAProcess().makeADATool(false));
                timeoutInstList.add(getCandidateManager().getADAProcess().makeADATool(true));
            }

            // On expiry the timer first cancels itself, then moves on.
            timeoutInstList.add(new CancelTimer(timerId));
            // Options 0 and 1 move straight to the next item; option 2, and any other value, uses
            // MoveToNextItemWait instead.
            if (scoreData.getCancelOption() == 0 ||
                scoreData.getCancelOption() == 1) {
                timeoutInstList.add(new MoveToNextItem());
            }
            else {
            	timeoutInstList.add(new MoveToNextItemWait());
            }

            ClientInstruction[] timeoutInst = new ClientInstruction[timeoutInstList.size()];
            timeoutInstList.toArray(timeoutInst);

            // The timeout value becomes the timer's duration, and the array built above becomes
            // its expiry actions.
            ClientTimerData timer = new ClientTimerData(timerId,
                10, scoreData.getTimeout(), timeoutInst);

            timer.setTimeInitialyDisplayable(false);
            timer.setTimerDisplayed(false);
            // The timer is not shown to the candidate, either at first or later.
            timer.setSaveRecoveryInterval(-1);

            // StartTimer is always last, so the list runs in this order: admin-override switch,
            // optional ADA tool, then StartTimer.
            instList.add(new StartTimer(timer));
        }

        return instList;
    }

    /**
     * Builds the score report screen.
     *
     * @param testState TestStateExtension Test State
     * @param cacheList HashMap&lt;String, ArrayList&lt;CacheCompData&gt;&gt; cache component list
     */
    private void buildScoreReportScreen(TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList) {
        ScoreReportData scoreData = (ScoreReportData) super.getCompData();
        // The section number is incremented by one, as in the cancel dialog.
        int sectionNum = getProcessData().getSectionNumber() + 1;
        //Display Get Score Screen
        //Get Score Unit
        testState.addGroupInstruction(new AskServer(new ScoreData(),
            scoreData.getCompIndex()), InstructionGroup.GROUP_TYPE_MESSAGE, false);

        //Create Score Report Screen
        int scReportCount = 1;
        // One score report message is built per test set ID. With an empty list, only the
        // AskServer and the group finalize remain.
        List<String> testSetIdList = getCandidateManager().getTestAppointmentData().getTestSetIdList();

        for (String testSetId : testSetIdList) {
            MessageData msgData = new MessageData(MessageID.MSG_SCORE_REPORT);
            MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);

            // Each test set supplies its own cached message data, so the reports differ in content
            // but share one message ID.
            MessageCacheData msgCacheData = getProcessData().getScoreReportMsgData(testSetId);

            MessageInstruction scoreReport = msgComp.createMessageInstruction(null, msgCacheData);

            // Button changes and the "n of m" title are applied only when the message has more
            // than one button.
            if (scoreReport.getDisplayMessage().getMessageData().getMessageButtons().length > 1) {
                // Button 0 of the first report has nowhere to go back to, so it is removed.
                if (scReportCount == 1) {
                    //First Score report so remove BACK button
                    scoreReport.removeButton(0);
                }
                else {
                    //Previous report exists so set Back Button to Move Back
                    ClientInstruction[] inst = {
                        new ServerCallback(new ClientAction("Previous")),
                        new MoveStateInstructionPointer(testState.getInstructionIndex())
                    };

                    // Later reports make button 0 call the server with "Previous" and then move
                    // the instruction pointer to the current instruction index. That index is read
                    // before this report's instructions are added.
                    scoreReport.replaceButtonInstruction(0, inst);
                }

                //Add Score Report Message
                UIData uiData = new UIData();
                // For example, with three test set IDs the second report is titled "Score Report 2
                // of 3".
                uiData.setTitleRight("Score Report " + scReportCount + " of " + testSetIdList.size());

                scoreReport.getDisplayMessage().setUIData(uiData);
            }

            // The counter advances even for reports with one button, so numbering still follows
            // the position in the list.
            scReportCount++;

            for (ClientInstruction inst : scoreReport.getInstruction()) {
                PackageAdminData pkgAdminData = getCandidateManager().getProcessData().getPackageAdminData();
                // Every DisplayMessage instruction is swapped for a package-specific summary. The
                // checks run in this order: package type "GPOFREE", package type "GPOPAID", then a
                // package ID containing "TELTPP"; the first match wins. Non-display instructions
                // are always added unchanged.
                if (pkgAdminData.getPkgType().equals("GPOFREE")
                    && inst instanceof DisplayMessage) {
                    testState.addGroupInstruction(new DisplayGPOFreeSummary(),
                        InstructionGroup.GROUP_TYPE_MESSAGE, false);
                }
                else if (pkgAdminData.getPkgType().equals("GPOPAID")
                    && inst instanceof DisplayMessage) {
                    testState.addGroupInstruction(new DisplayGPOPaidSummary(),
                        InstructionGroup.GROUP_TYPE_MESSAGE, false);
                }
                else if (pkgAdminData.getPkgId().contains("TELTPP")
                    && inst instanceof DisplayMessage) {
                    testState.addGroupInstruction(new DisplayToeflFreeScoreReport(),
                        InstructionGroup.GROUP_TYPE_MESSAGE, false);
                }
                else {
                    // This path is taken by each non-display instruction, and by display messages
                    // when none of the package checks match.
                    testState.addGroupInstruction(inst,
                        InstructionGroup.GROUP_TYPE_MESSAGE, false);
                }
            }

            //Add cache component to the list
            addComponentToCache(cacheList, scoreReport.getAllCacheComponent(),
                testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
        }
        // The group holding all score reports is closed before the mismatch message is prepared.
        testState.groupInstructionFinalize(true, false);

        //Score match validation message
        MessageData msgData = new MessageData(MessageID.MSG_SKM_MISMATCH);
        // The score-mismatch message is not added to the test state here; only its cache
        // components are registered, at the index reached after the reports.
        MessageBuilder msgComp = (MessageBuilder) super.loadComponent(msgData);
        MessageInstruction scoreMismatch = msgComp.createMessageInstruction();

        //Add cache component to the list
        addComponentToCache(cacheList, scoreMismatch.getAllCacheComponent(),
            testState.getItemIndex(), testState.getInstructionIndex(), sectionNum);
    }
}
