package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.InstructionData;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

/**
 * Builds the test-state item for a break unit: entry message, break display, timers and admin
 * override options.
 */
public class BreakUnitBuilder extends LeafCompBuilderBase implements
        ComponentTestStateIF {
	private static final long serialVersionUID = -7645776918070684017L;

	/**
     * compInitialization - initializes the break unit component
     * 
     * @param cif
     *            - CompIF
     * @param cmpif
     *            - CandidateManagerProcessIF
     * @param cdb
     *            - CompDataBase
     */
    @Override
    public void compInitialization(CompIF cif, CandidateManagerProcessIF cmpif,
            CompDataBase cdb) {
        super.compInitialization(cif, cmpif, cdb);

        int programCode = getProcessData().getPackageData()
                .getFirstSessionData().getProgramCode();
        BreakUnitData breakUnitData = (BreakUnitData) cdb;

        // For program codes 1 and 2 the break is not dismissed by an admin
        // override and the exit of the break has to be confirmed.
        if ((programCode == 1)
                || (programCode == 2)) {
            breakUnitData.setBreakDismissedAO(false);
            breakUnitData.setDisplayExitBreakConfirm(true);
        }
    }

    /**
     * buildCompTestState - builds the test state item of the break
     * 
     * @param tse
     *            - TestStateExtension
     * @param compLocationMap
     *            - HashMap
     */
    @Override
    public void buildCompTestState(TestStateExtension tse,
            HashMap<String, ArrayList<CacheCompData>> compLocationMap) {

        BreakUnitData ecd = (BreakUnitData) super.getCompData();
        ecd.setTestStateBuilt(true);

        int sectionNumber = getProcessData().getSectionNumber();
        int compId = getProcessData().getNextCompIndex();
        ((NodeCompBuilderBase) getParentComp()).setInstCompMap(compId,
                (CompDataBase) ecd);

        // Create the new Item
        tse.addItem(new Item(), true);
        // The component id string carries the mandatory flag, for example "Break Item
        // Instructions:true".
        tse.getItem().setComponentId(
                "Break Item Instructions:" + ecd.isMandatory());
        // Put the admin override for the Item
        tse.getItem().setAdminOverrideGroupIndex(
                getProcessData().getPackageAdminOverrideIndex());

        // If the break is not mandatory, display the break entry message first
        if (!ecd.isMandatory()) {
            MessageBuilder msgBuilder = (MessageBuilder) super
                    .loadComponent(new MessageData(ecd.getBreakEntryMsgId()));

            MessageInstruction mi = msgBuilder.createMessageInstruction();

            // On the optional entry message, button 0 goes to the next item (the break) and button
            // 1 moves the pointer one past it with MoveStateItemPointer(itemIndex + 1, 1).
            mi.addButtonInstruction(0, new MoveToNextItem());
            mi.addButtonInstruction(1, new MoveStateItemPointer(
                    tse.getItemIndex() + 1, 1));

            ClientInstruction[] ci = mi.getInstruction();

            for (int i = 0; i < ci.length; ++i) {
                tse.addGroupInstruction(ci[i],
                        9, false);

                addComponentToCache(compLocationMap,
                        mi.getCacheComponent(i), tse.getItemIndex(),
                        tse.getInstructionIndex(), sectionNumber);
            }
            tse.groupInstructionFinalize(true, true);
        }

        // For ADA Break add ADA Tool Button.
        if ((getCandidateManager().getADAProcess() != null)
                && getCandidateManager().getADAProcess().isAdaBreak()) {
            tse.addInstruction(getCandidateManager().getADAProcess().makeADATool(false),
                    true);
        }

        // If we have to display a message - add the UI Instruction as well
        UIData uid = new UIData();
        uid.setTitleCenter("Break");
        uid.setTitleRight("");
        tse.addInstruction(new UIInstruction(uid),
                false);

        // If the break is mandatory, use the empty admin override group
        if (ecd.isMandatory()) {

            tse.addInstruction(new SetAOGroupInCurrentItem(getProcessData()
                    .getEmptyAdminOverrideIndex()),
                    false);
        }

        // Timers are added before the break message group, so they sit ahead of it in the item.
        addBreakTimers(tse, compLocationMap);
        // Now display the message
        MessageBuilder msgBuilder = (MessageBuilder) super
                .loadComponent(new MessageData(ecd.getBreakMsgId()));
        MessageInstruction mi = msgBuilder.createMessageInstruction();
        ClientInstruction[] ciArr = mi.getInstruction();

        for (int i = 0; i < ciArr.length; ++i) {

            // DisplayMessage is replaced by DisplayBreak carrying this break's component index.
            // All other message instructions pass through unchanged.
            if (ciArr[i] instanceof DisplayMessage) {
                DisplayMessage displayMessageInst = (DisplayMessage) ciArr[i];

                // Display the message as a break
                MessageData messageData = displayMessageInst.getMessageData();
                DisplayBreak displayBreak = new DisplayBreak(messageData,
                        compId);

                tse.addGroupInstruction(displayBreak,
                        9, false);

            } else {

                tse.addGroupInstruction(ciArr[i],
                        9, false);
            }

            addComponentToCache(compLocationMap,
                    mi.getCacheComponent(i), tse.getItemIndex(),
                    tse.getInstructionIndex(), sectionNumber);
        }
        tse.groupInstructionFinalize(true, true);

        // If the break has a scheduled time limit, then the timer button
        // needs to be showing. Otherwise display no button
        if (ecd.getTimeLimit() > 0) {
            UIData uidb = new UIData();

            // Add the Timer Icon
            ButtonAttributes ba = new ButtonAttributes(ToolbarButton.TIME_HIDE);
            ba.setEnabled(true);
            uidb.addToolbarButton(ba);

            // Hide the group time button
            ButtonAttributes baGB = new ButtonAttributes(
                    ToolbarButton.GROUP_TIME);
            baGB.setVisible(false);
            uidb.addToolbarButton(baGB);

            tse.addInstruction(new UIInstruction(uidb), false);
        }
    }

    /**
     * addBreakTimers - adds the pre-break, break and break lock timers
     * 
     * @param tse
     *            - TestStateExtension
     * @param compLocationMap
     *            - HashMap
     */
    private void addBreakTimers(TestStateExtension tse,
            HashMap<String, ArrayList<CacheCompData>> compLocationMap) {
        // Adds a pre-break timer which, when it expires, starts the break timer. When the break
        // timer expires, the break-end or AO actions run and the optional lock timer starts.
        BreakUnitData ecd = (BreakUnitData) super.getCompData();

        if (ecd.getTimeLimit() > 0) {

            int timeLimit = ecd.getTimeLimit();

            if (getCandidateManager().getADAProcess() != null) {
                TimeMultiplierData tmd = getCandidateManager().getADAProcess()
                        .getTimeMultiplierData();

                if ((tmd != null) && (tmd.getBreakMultiplier() > 0)) {
                    // The ADA multiplier applies only when positive. For example, a limit of 600
                    // with multiplier 2 becomes 1200.
                    timeLimit *= tmd.getBreakMultiplier();
                }
            }

            // Instructions executed when the break time limit expires
            ArrayList<ClientInstruction> ciList = new ArrayList<>();

            String breakLockTimerName = null;

            // The lock time is looked up per program system code and is in minutes. It is
            // converted to seconds below, for example 5 becomes 300.
            Integer breakLockTime = (Integer) ServerProperties.getBreakLockTime().get(
                    getProcessData().getPackageAdminData()
                            .getProgramSystemCode());

            if ((breakLockTime != null) && (breakLockTime.intValue() > 0)) {
                breakLockTimerName = String.valueOf(getProcessData()
                        .getTimerId())
                        + " - " + "Break Lock Timer";
            }

            String breakTimerName = String.valueOf(getProcessData()
                    .getTimerId()) + " - " + "Break Timer";

            // With AO dismissal, timer expiry only switches to the AO group, and the administrator
            // ends the break through its options. Otherwise the break-end instructions run
            // directly on expiry.
            if (ecd.isBreakDismissedAO()) {
                int adminOverrideIndex = buildAdminOverrideGroup(tse,
                        compLocationMap, breakTimerName, breakLockTimerName);

                ciList.add(new SetAOGroupInCurrentItem(adminOverrideIndex));

                // for non mandatory break set the admin override index
                // right away
                if (!ecd.isMandatory()) {
                    // A non-mandatory break gets the AO group at once, because it is not switched
                    // to the empty group.
                    tse.addInstruction(new SetAOGroupInCurrentItem(
                            adminOverrideIndex), false);
                }
            } else {
                InstructionData breakEndInstructions = buildBreakEndInstructions(
                        breakTimerName, breakLockTimerName);

                ciList.addAll(Arrays.asList(breakEndInstructions
                        .getInstruction()));

                // Add cache component
                int sectionNumber = getProcessData().getSectionNumber();

                // The loop bound is ciList.size(), which equals the break-end instruction count
                // here because the list held only those instructions.
                for (int i = 0; i < ciList.size(); ++i) {
                    addComponentToCache(compLocationMap,
                            breakEndInstructions.getCacheComponent(i),
                            tse.getItemIndex(), 0, sectionNumber);
                }
            }

            // If a lock time is defined, the test is shut down when the
            // candidate does not resume the test within that number of
            // minutes.
            if ((breakLockTime != null) && (breakLockTime.intValue() > 0)) {

                Shutdown shutdown = new Shutdown(
                        "This test did not continue within a secured time "
                                + "after the break."
                                + "\nThe test will now be shut down "
                                + "and cannot be restarted.  If the "
                                + "test\nshould be restarted, "
                                + "the administrator is required to "
                                + "call the Help Desk.", true, false, false);
                // The shutdown message is shown for 120 seconds. BreakLockTimeExpired is sent to
                // the server before shutting down.
                shutdown.setTimeShutdownMessageSeconds(120);

                // Send to the server the callback
                shutdown.setCallbackBeforeShutdown(new BreakLockTimeExpired());

                ClientTimerData ctd = new ClientTimerData(breakLockTimerName,
                        7,
                        (breakLockTime.intValue() * 60),
                        new ClientInstruction[] { shutdown });

                ctd.setTimeInitialyDisplayable(false);
                ctd.setTimerDisplayed(false);
                ciList.add(new StartTimer(ctd));
            }

            ClientInstruction[] ci = new ClientInstruction[ciList.size()];
            ciList.toArray(ci);

            ClientTimerData ctd = new ClientTimerData(breakTimerName,
                    7, timeLimit, ci);

            ctd.setSaveRecoveryInterval(-1);
            ctd.setSendServerTimeExpiredMessage(false);

            ClientInstruction[] instruction = { new StartTimer(ctd) };

            // The pre-break timer starts the break timer when it expires
            String preBreakTimerName = String.valueOf(getProcessData()
                    .getTimerId())
                    + " - " + "Break Timer";

            ClientTimerData preBreakMod = new ClientTimerData(
                    preBreakTimerName,
                    11,
                    ecd.getPreBreakTime(), instruction);

            preBreakMod.setTimeInitialyDisplayable(false);
            preBreakMod.setTimerDisplayed(false);
            preBreakMod.setSaveRecoveryInterval(-1);
            preBreakMod.setSendServerTimeExpiredMessage(false);
            // The lock-timer name is computed before the break timer name. Both read getTimerId(),
            // which may yield the same id.
            tse.addInstruction(new StartTimer(preBreakMod), true);

            // Put the Timer button on the toolbar, disabled
            UIData uidb = new UIData();

            ButtonAttributes ba = new ButtonAttributes(ToolbarButton.TIME_HIDE);
            ba.setEnabled(false);
            uidb.addToolbarButton(ba);

            tse.addInstruction(new UIInstruction(uidb), false);
        }
    }

    /**
     * buildAdminOverrideGroup - builds the admin override group of the break
     * 
     * @param tse
     *            - TestStateExtension
     * @param compLocationMap
     *            - HashMap
     * @param breakTimerName
     *            - String
     * @param breakLockTimerName
     *            - String
     * @return int - the index of the admin override group
     */
    private int buildAdminOverrideGroup(TestStateExtension tse,
            HashMap<String, ArrayList<CacheCompData>> compLocationMap,
            String breakTimerName, String breakLockTimerName) {

        // Build admin override group now...
        AdminOverrideGroup aog = new AdminOverrideGroup();

        // The group is registered before options are added. The options are added to the same
        // object afterwards.
        int adminOverrideIndex = tse.addAdminOverrideGroup(aog);

        // Do not add this AO for a multi-day test
        if ((getCandidateManager().getRegistrationProcess() == null)
                || !ServerUtility.isMultiDayTest(getCandidateManager()
                        .getRegistrationProcess().getRegistrationData())) {

            // build the break end instructions
            InstructionData breakEndInstructions = buildBreakEndInstructions(
                    breakTimerName, breakLockTimerName);
            ClientInstruction[] instArr = breakEndInstructions.getInstruction();

            aog.addOptions("Stop the Break", instArr);

            // Add cache component
            int sectionNumber = getProcessData().getSectionNumber();

            for (int i = 0; i < instArr.length; ++i) {
                addComponentToCache(compLocationMap,
                        breakEndInstructions.getCacheComponent(i),
                        tse.getItemIndex(), 0, sectionNumber);
            }
        }

        // Stopping the session notifies the server, logs the admin override, then shuts the client
        // down, in that order.
        aog.addOptions("Stop the Current Testing Session",
                new ClientInstruction[] { new ServerCallback(
                        new AOStopTest()),
                        new ServerCallback(new LogEvent(
                                28,
                                "Admin Override")),
                        new Shutdown("AO Shutdown", false, false, true) });

        return adminOverrideIndex;
    }

    /**
     * buildBreakEndInstructions - builds the instructions which end the break
     * 
     * @param breakTimerName
     *            - String
     * @param breakLockTimerName
     *            - String
     * @return InstructionData
     */
    private InstructionData buildBreakEndInstructions(String breakTimerName,
            String breakLockTimerName) {

        BreakUnitData ecd = (BreakUnitData) super.getCompData();

        InstructionData id = new InstructionData();

        // The break timer must be canceled.
        id.addInstruction(new CancelTimer(breakTimerName));

        // Cancel the break lock timer as well
        if (breakLockTimerName != null) {
            id.addInstruction(new CancelTimer(breakLockTimerName));
        }

        // Switches to the no-USB admin override group while the post-break message is showing.
        id.addInstruction(new SetAOGroupInCurrentItem(getProcessData()
                .getAdminOverrideNoUSBIndex()));

        if (ecd.isBreakDismissedAO()) {
            // In such case it has to be logged as well
            id.addInstruction(new ServerCallback(new ClientAction(
                    "Stop the Break")));
            id.addInstruction(new ServerCallback(new LogEvent(
                    28, "Admin Override")));
        }

        // This is the message displayed when the break ends.
        MessageBuilder msgBuilder = (MessageBuilder) super
                .loadComponent(new MessageData(ecd.getPostBreakMsgId()));

        MessageInstruction mi = msgBuilder.createMessageInstruction();

        // With confirmation enabled, the post-break message's button 0 dismisses the break and
        // then shows the confirmation page. Only the confirmation's button restores the package AO
        // group and moves on.
        if (ecd.isDisplayExitBreakConfirm()) {

            // This is the second page in sequence
            MessageBuilder msgBuilderConf = (MessageBuilder) super
                    .loadComponent(new MessageData(ecd
                            .getBreakConfirmMsgId()));
            
            MessageInstruction miConf = msgBuilderConf
                    .createMessageInstruction();

            // Confirming sets the AO, dismisses the break and continues.
            miConf.setButtonInstruction(0, new ClientInstruction[] {
                    new SetAOGroupInCurrentItem(getProcessData()
                            .getPackageAdminOverrideIndex()),
                    new DismissBreak(),
                    new MoveToNextItem() });

            // In this case, the dismiss break inst
            // should be added to the first message
            mi.addButtonInstruction(0, new DismissBreak());
            mi.addButtonInstruction(0, miConf.getInstruction());
            mi.addCacheComponent(miConf.getAllCacheComponent());

        } else {
            mi.setButtonInstruction(0, new ClientInstruction[] {
                    new SetAOGroupInCurrentItem(getProcessData()
                            .getPackageAdminOverrideIndex()),
                    new DismissBreak(),
                    new MoveToNextItem() });
        }

        // For ADA Break add the ADA Tool Button first
        if ((getCandidateManager().getADAProcess() != null)
                && getCandidateManager().getADAProcess().isAdaBreak()) {
            // The ADA tool instruction is placed ahead of the message's other button instructions.
            mi.addButtonInstructionFirst(getCandidateManager().getADAProcess().makeADATool(true));
        }

        id.addInstruction(mi);

        return id;
    }
}
