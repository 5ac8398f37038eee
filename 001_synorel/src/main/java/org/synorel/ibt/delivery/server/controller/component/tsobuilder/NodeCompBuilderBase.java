/*
 * Drives the non-leaf components of a test delivery tree on the server. On initialization a node
 * pushes override levels (message, direction, help, button, help-suppress, attribute, review) onto
 * the candidate manager's component override, records its section and builds its selection
 * algorithm; compCompleted() pops the levels again under the same conditions, so the two calls
 * must be paired. In test mode, processTestModeEvent answers list-building events (7001, 7003) by
 * sending the client a ComponentList of selectable children, and selection events (7002) by moving
 * the algorithm to the chosen child and handing control down to that child or up to the parent.
 * prepareTestState walks the tree to record component ids in TestStateWrapper objects, forking one
 * wrapper per child at TestSetData and TestCompSetData levels, and generateTestState later replays
 * a wrapper's ids to build the test state. buildClientEvent turns configured messages into client
 * event overrides.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientEventOverride;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageID;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionIF;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.HelpExtensionIF;
import org.synorel.ibt.delivery.server.common.componentdata.HelpIF;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.MessageData;
import org.synorel.ibt.delivery.server.common.componentdata.MessageIF;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.ReviewIF;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestCompSetData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.componentdata.TutorialData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.GotoComp;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.algorithm.AlgorithmBase;
import org.synorel.ibt.delivery.server.controller.algorithm.AlgorithmIF;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomSingle;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.common.MessageInstruction;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.instruction.BuildComponentList;
import org.synorel.ibt.utilities.common.instruction.ComponentList;
import org.synorel.ibt.utilities.common.instruction.SelectedComponent;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.synorel.ibt.utilities.common.paramdata.TestBuilderData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NodeCompBuilderBase extends CompBuilderBase implements NodeCompBuilderIF
{
    private static final Logger Log =
            LoggerFactory.getLogger(NodeCompBuilderBase.class);
    private static final long serialVersionUID = -6075982973733706124L;

    /**
     * Guards the one-time call to buildCompTestState in processTestModeEvent, so repeated
     * test-mode events on the same builder instance do not rebuild this node's test state.
     */
    private boolean isTestStateBuilt;

    @Override
    public void compInitialization(CompIF parent,
            CandidateManagerProcessIF candidateManager, CompDataBase compData)
    {
        // The superclass initialization runs first, because every check below reads the component
        // data through compData or getCompData().
        super.compInitialization(parent, candidateManager, compData);

        // Each push below is keyed by this node's comp id and is matched by a pop in
        // compCompleted() under the identical condition; adding a push here without the matching
        // pop leaves the override stack unbalanced for later components.
        if (compData instanceof MessageIF
                && ((MessageIF) compData).hasMessageOverride())
        {
            candidateManager.getComponentOverride().pushMessageLevel(
                    compData.getCompId());
        }

        if (compData instanceof DirectionIF
                && ((DirectionIF) compData).hasDirection())
        {
            candidateManager.getComponentOverride().pushDirectionLevel(
                    compData.getCompId());
        }

        if (compData instanceof HelpIF && ((HelpIF) compData).hasHelpOverride())
        {
            candidateManager.getComponentOverride().pushHelpLevel(
                    compData.getCompId());
        }

        if (compData instanceof HelpExtensionIF
                && ((HelpExtensionIF) compData).hasHelpScreen())
        {
            candidateManager.getComponentOverride().pushButtonLevel(
                    compData.getCompId());
        }

        if (compData instanceof HelpExtensionIF
                && ((HelpExtensionIF) compData).hasHelpSuppress())
        {
            candidateManager.getComponentOverride().pushHelpSuppressLevel(
                    compData.getCompId());
        }
        
        // Section nodes always push an attribute level, with no flag check, and compCompleted()
        // pops it for every SectionData as well.
        if (compData instanceof SectionData)
        {
            candidateManager.getComponentOverride().pushAttributeLevel(
                    compData.getCompId());
        }   
        
        if (compData instanceof ReviewIF
                && ((ReviewIF) compData).hasReviewParam())
        {
            candidateManager.getComponentOverride().pushReviewLevel(
                    compData.getCompId());
        }

        // The current section stays set in the process data until compCompleted() clears it back
        // to null for this same section node.
        if (this.getCompData() instanceof SectionData)
        {
            this.getProcessData().setCurrSectionData(
                    (SectionData) this.getCompData());
        }

        // The selection algorithm is built last, after the override levels and section are in
        // place, and is stored on the component data for later getNextComp and getCurrentIndex
        // calls.
        createSelAlg();
    }

    @Override
    public void setInstCompMap(int compIndex, CompDataBase selectedCompData)
    {
        // Non-node data is ignored. For a node, the index is mapped to the given data here, and
        // each ancestor then maps the same index to its own child's data; for example, index 12
        // registered for an item under a section stores 12 -> item in the section and 12 ->
        // section data in the section's parent.
        if (this.getCompData() instanceof NodeCompDataBase)
        {
            ((NodeCompDataBase) this.getCompData()).getInstCompMap().put(
                    compIndex, selectedCompData);
            if (super.getParentComp() != null)
            {
                ((NodeCompBuilderIF) super.getParentComp())
                        .setInstCompMap(compIndex, this.getCompData());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void processTestModeEvent(DataBundleIF dataBundle,
            TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList,
            HashMap<String, ItemParameters> itemParamList)
    {
        // Builds this node's test state only on the first test-mode event it receives, and only if
        // the builder also implements ComponentTestStateIF.
        if (!isTestStateBuilt && this instanceof ComponentTestStateIF)
        {
            ((ComponentTestStateIF) this).buildCompTestState(testState,
                    cacheList);
            isTestStateBuilt = true;
        }

        ServerInstruction inst = dataBundle.getProcessInstruction();
        switch (inst.getType())
        {
            case 7001:
            case 7003:
                // Must run before buildTestBuilderData, because it may replace the algorithm that
                // buildTestBuilderData reads for isLastComp and getCurrentIndex.
                setAlgorithmTestMode();
                TestBuilderData testModeData = buildTestBuilderData();
                // A null result means this node has nothing left to offer (its algorithm is at the
                // last component, or it is a set that already has a current index), so control
                // passes back up through compCompleted.
                if (testModeData != null)
                {
                    NodeCompDataBase selCompData =
                            (NodeCompDataBase) this.getCompData();
                    CompDataBase[] compList = selCompData.getCompList();
                    int index = testModeData.getSelectedIndex();
                    // A selected index of -1 is taken to mean all children, so every child in the
                    // list is prepared.
                    if (testModeData.getSelectedIndex() == -1)
                    {
                        index = compList.length;
                    }

                    // Children before the selected index are loaded and given test state now, each
                    // with a fresh comp index that is registered in this node's map and propagated
                    // to every ancestor through setInstCompMap.
                    for (int i = 0; i < index; i++)
                    {
                        // Children whose test state is already built are skipped, so they keep
                        // their existing comp index and map entries.
                        if (!compList[i].isTestStateBuilt())
                        {
                            int compIndex =
                                    this.getProcessData().getNextCompIndex();
                            compList[i].setCompIndex(compIndex);
                            selCompData.getInstCompMap().put(compIndex,
                                    compList[i]);
                            if (getParentComp() != null)
                            {
                                ((NodeCompBuilderIF) getParentComp())
                                        .setInstCompMap(compIndex, selCompData);
                            }
                            CompIF comp =
                                    loadComponent(compList[i]);
                            if (comp instanceof ComponentTestStateIF)
                            {
                                ((ComponentTestStateIF) comp)
                                        .buildCompTestState(testState,
                                                cacheList);
                            }
                        }
                    }
                    // The list goes to the client, and this node is recorded as the candidate
                    // manager's current builder component, ahead of the follow-up selection event.
                    dataBundle.addInstruction(new ComponentList(testModeData));
                    this.getCandidateManager().setCurrentBuilderComponent(this);
                }
                else
                {
                    compCompleted(dataBundle, testState, cacheList, itemParamList);
                }
                break;

            case 7002:
                TestBuilderData.CompDataInfo selectedComp =
                        ((SelectedComponent) inst).getSelectedComp();
                NodeCompDataBase nodeCompData = (NodeCompDataBase) this.getCompData();
                // GotoComp positions the algorithm at the index the client picked; the returned
                // data is null when the algorithm yields no component there.
                CompDataBase data = nodeCompData.getAlgorithm().getNextComp(
                        new GotoComp(selectedComp.getIndex()));
                // for TestSetData, keep only the selected component in the list
                if (data != null && nodeCompData instanceof TestSetData)
                {
                    CompDataBase[] dataList = { data };
                    nodeCompData.setCompList(dataList);
                }
                // A leaf that is not the algorithm's last component keeps control in this node:
                // the bundle's instruction is replaced with BuildComponentList and this method is
                // re-entered with it.
                if (data != null && data instanceof LeafCompDataBase
                        && !nodeCompData.getAlgorithm().isLastComp())
                {
                    dataBundle.setProcessInstruction(new BuildComponentList(
                            selectedComp));
                    processTestModeEvent(dataBundle, testState, cacheList, itemParamList);
                }
                else if (data != null && data instanceof NodeCompDataBase)
                {
                    loadChildComponent(data);
                    dataBundle.setProcessInstruction(new BuildComponentList(
                            selectedComp));
                    ((CompBuilderIF) this.getChildComp()).processTestModeEvent(
                            dataBundle, testState, cacheList, itemParamList);
                }
                else
                {
                    // Here data is null, or it is the last leaf, so this node's override levels
                    // are popped and the parent receives the rebuilt instruction; at the root
                    // nothing further is dispatched.
                    dataBundle.setProcessInstruction(new BuildComponentList(
                            selectedComp));
                    compCompleted(); // to take care of the overrides
                    if (super.getParentComp() != null)
                    {
                        ((CompBuilderIF) getParentComp()).processTestModeEvent(
                                dataBundle, testState, cacheList, itemParamList);
                    }
                }

                break;
        }
    }

    public void compCompleted()
    {
        if (getCompData() instanceof MessageIF
                && ((MessageIF) getCompData()).hasMessageOverride())
        {
            this.getCandidateManager().getComponentOverride().popMessageLevel();
        }
        if (getCompData() instanceof DirectionIF
                && ((DirectionIF) getCompData()).hasDirection())
        {
            this.getCandidateManager().getComponentOverride()
                    .popDirectionLevel();
        }
        if (getCompData() instanceof HelpIF
                && ((HelpIF) getCompData()).hasHelpOverride())
        {
            this.getCandidateManager().getComponentOverride().popHelpLevel();
        }
        if (getCompData() instanceof HelpExtensionIF
                && ((HelpExtensionIF) getCompData()).hasHelpScreen())
        {
            this.getCandidateManager().getComponentOverride().popButtonLevel();
        }
        if (getCompData() instanceof HelpExtensionIF
                && ((HelpExtensionIF) getCompData()).hasHelpSuppress())
        {
            this.getCandidateManager().getComponentOverride()
                    .popHelpSuppressLevel();
        }
        if (getCompData() instanceof SectionData)
        {
            this.getCandidateManager().getComponentOverride()
                    .popAttributeLevel();
        }
        if (getCompData() instanceof ReviewIF
                && ((ReviewIF) getCompData()).hasReviewParam())
        {
            this.getCandidateManager().getComponentOverride().popReviewLevel();
        }

        if (this.getCompData() instanceof SectionData)
        {
            this.getProcessData().setCurrSectionData(null);
        }
    }

    @SuppressWarnings("unchecked")
    public void compCompleted(DataBundleIF dataBundle,
            TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList)
    {
        // The parent is given the same bundle and maps, so it decides what to offer next once this
        // node is finished; without a parent the call ends after the overrides are popped.
        compCompleted(); // to take care of the overrides
        if (this.getParentComp() != null)
        {
            ((CompBuilderIF) this.getParentComp()).processTestModeEvent(
                    dataBundle, testState, cacheList, itemParamList);
        }
    }

    private void createSelAlg()
    {
        // Casts without a check, so it requires this builder's component data to be a
        // NodeCompDataBase.
        createSelAlg((NodeCompDataBase) getCompData());
    }

    protected void createSelAlg(NodeCompDataBase data)
    {
        // The algorithm class is loaded from the name held in the data, so changing the name (as
        // setAlgorithmTestMode does) and calling this again yields a different algorithm.
        AlgorithmIF selAlg =
                (AlgorithmBase) ServerUtility.loadClass(data.getSelAlgName());
        selAlg.initialize(this.getCandidateManager(), data);
        // Section nodes skip createSelectionList; every other node builds its list from the
        // algorithm attribute when one is set, and from the defaults otherwise.
        if (!(data instanceof SectionData))
        {
            if (data.getAlgAttribute() != null)
            {
                selAlg.createSelectionList(data.getAlgAttribute());
            }
            else
            {
                selAlg.createSelectionList();
            }
        }
        data.setAlgorithm(selAlg);
        Log.debug("  createSelAlg(): Algorithm is successfully created: {}",
                data.getSelAlgName());
    }

    public TestBuilderData buildTestBuilderData()
    {
        NodeCompDataBase nodeCompData = (NodeCompDataBase) this.getCompData();
        CompDataBase[] compList = nodeCompData.getCompList();
        // A list is built only when the algorithm is not at its last component; for TestSetData
        // and TestCompSetData it is also required that nothing is selected yet (current index
        // below zero), so a set offers its choice only once.
        if (!(nodeCompData.getAlgorithm().isLastComp())
                && ((!(nodeCompData instanceof TestSetData)
                        && !(nodeCompData instanceof TestCompSetData)) || (nodeCompData
                        .getAlgorithm().getCurrentIndex() < 0)))
        {
            TestBuilderData testModeData = new TestBuilderData();
            TestBuilderData.CompDataInfo[] list =
                    new TestBuilderData.CompDataInfo[compList.length];

            boolean isSingleCompEnabled = false;
            boolean isAllCompShouldEnabled = false;
            // Set-type nodes enable every child and preselect index 0; all other nodes enable at
            // most one child.
            if (nodeCompData instanceof TestSetData
                    || nodeCompData instanceof TestCompSetData
                    || nodeCompData instanceof ItemBlockSetData
                    || nodeCompData instanceof ItemTableSetData)
            {
                isAllCompShouldEnabled = true;
                testModeData.setSelectedIndex(0);
            }

            for (int i = 0; i < compList.length; i++)
            {
                list[i] = new TestBuilderData.CompDataInfo();
                CompDataBase data = compList[i];
                list[i].setCompId(data.getCompId());
                list[i].setParentCompId(nodeCompData.getCompId());
                // The status text is derived from each child's block type through CompBlockData,
                // and the index is the child's position in this node's list.
                list[i].setStatus(
                        CompBlockData.getBlockDesc(data.getBlockType()));
                list[i].setAttribute(data.getAttribute());
                list[i].setIndex(i);

                if (isAllCompShouldEnabled)
                {
                    list[i].setEnabled(true);
                }
                else if ((!isSingleCompEnabled)
                        && (i > nodeCompData.getAlgorithm().getCurrentIndex())
                        && !(data instanceof GisData
                                || data instanceof ScoreReportData || data instanceof TutorialData))
                {
                    list[i].setEnabled(true);
                    isSingleCompEnabled = true;
                    testModeData.setSelectedIndex(i);
                }
            }
            testModeData.setCompList(list);
            testModeData.setParentCompId(nodeCompData.getCompId());
            return testModeData;
        }
        else
        {
            return null;
        }
    }

    /**
     * Process Linear algorithm instead of RandomSingle algorithm
     */
    private void setAlgorithmTestMode()
    {
        // Only sets driven by RandomSingle are switched; any other node or algorithm keeps its
        // current one.
        NodeCompDataBase nodeCompData = (NodeCompDataBase) this.getCompData();
        if ((nodeCompData instanceof TestSetData || nodeCompData instanceof TestCompSetData)
                && nodeCompData.getAlgorithm() instanceof RandomSingle)
        {
            nodeCompData
                    .setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
            // Rebuilding replaces the algorithm stored on the data, so any position the old
            // RandomSingle instance held is not carried over.
            createSelAlg();
        }
    }

    protected ClientEventOverride buildClientEvent(
            ArrayList<Object> cacheCompList)
    {
        // One message builder is loaded and then reused for every event by swapping its component
        // data, so each pass must set its own MessageData before creating an instruction.
        MessageBuilder msgComp =
                (MessageBuilder) super.loadComponent(new MessageData(1));
        ArrayList<ClientEvent> clientEventList = new ArrayList<ClientEvent>();
        HashMap<ClientEvent.ClientEventID, Integer> eventMsgLookup =
                MessageID.getClientEventMessageLookup();
        // Iterates a HashMap key set, so the order of events in the returned override follows hash
        // order, not any configured order.
        for (ClientEvent.ClientEventID eventId : eventMsgLookup.keySet())
        {
            ClientEvent clientEvent = new ClientEvent(eventId);
            int msgSlotNum = eventMsgLookup.get(eventId);
            MessageData messageData = new MessageData(msgSlotNum);
            // Each message slot is resolved in this node's package, so the same event can produce
            // different messages in different packages.
            messageData.setPkgId(super.getCompData().getPkgId());

            msgComp.setCompData(messageData);
            MessageInstruction msgInst = msgComp.createMessageInstruction(null);
            // Events without a defined message are logged and left out of the result entirely,
            // including their cache components.
            if (msgInst == null)
            {
                Log.info(
                        "buildClientEvent(): No message is defined for the client event = {}, message = {}",
                        eventId, msgSlotNum);
                continue;
            }

            // custom client event builders
            if (clientEvent.getEventId().equals(
                    ClientEvent.MICROPHONE_ADJUSTMENT_FAILURE))
            {
                // For microphone failure, button 0 logs the event to the server and returns the
                // candidate to where it was, and button 1 is replaced with a server-side quit
                // action followed by a client shutdown.
                ClientInstruction[] inst1 =
                        {
                                new ServerCallback(
                                        new LogEvent(
                                                4,
                                                "MICROPHONE_ADJUSTMENT_FAILURE")),
                                new ReturnToWhereIWas(true) };
                msgInst.setButtonInstruction(0, inst1);
                ClientInstruction[] inst2 =
                        {
                                new ServerCallback(
                                        new ClientAction(
                                                "Quit Test - Microphone Check Failed")),
                                new Shutdown("Microphone Adjustment Failure",
                                        false, false, false) };

                msgInst.replaceButtonInstruction(1, inst2);
            }
            else if (clientEvent.getEventId().equals(
                    ClientEvent.STOP_TALKING))
            {
                // The termination code "0" is sent first both when a button is pressed and,
                // through the loop below, when any StartTimer in the message expires, so either
                // path records it before the rest of the instructions.
                msgInst.addButtonInstructionFirst(new ServerCallback(
                        new SetTerminationCode("0")));
                ClientInstruction[] insts = msgInst.getInstruction();
                for (ClientInstruction inst : insts)
                {
                    if (inst instanceof StartTimer)
                    {
                        ClientTimerData timerData =
                                ((StartTimer) inst).getClientTimer();
                        ArrayList<ClientInstruction> timeoutInst =
                                new ArrayList<ClientInstruction>(
                                        Arrays.asList(timerData
                                                .getTimeoutInstructions()));
                        // Inserting at position 0 puts the termination callback ahead of the
                        // timer's existing timeout instructions; the list copy is needed because
                        // the timer holds an array.
                        timeoutInst.add(0, new ServerCallback(
                                new SetTerminationCode("0")));
                        ClientInstruction[] newTimeoutInst =
                                new ClientInstruction[timeoutInst.size()];
                        timeoutInst.toArray(newTimeoutInst);
                        timerData.setTimeoutInstructions(newTimeoutInst);
                    }
                }
            }
            else if (clientEvent.getEventId().equals(
                    ClientEvent.SET_LEADER_NOT_SCROLLED))
            {
                // The proceed button's instruction identified by 1028 is swapped for a return to
                // the previous position.
                msgInst.replaceButtonInstruction(
                        ToolbarButton.BTN_ID_PROCEED,
                        1028, new ReturnToWhereIWas());
            }
            else if (clientEvent.getEventId().equals(
                    ClientEvent.MORE_DIRECTIONS))
            {
                // The return-to-directions button's instruction identified by 1040 is swapped for
                // a NoOp.
                msgInst.replaceButtonInstruction(
                        ToolbarButton.BTN_ID_RET_TO_DIR,
                        1040, new NoOp());
            }
            else if (clientEvent.getEventId().equals(
                    ClientEvent.INACTIVITY_TIMEOUT))
            {
                ClientInstruction[] instList = msgInst.getInstruction();
                for (ClientInstruction inst : instList)
                {
                    if (inst instanceof StartTimer)
                    {
                        ClientTimerData timerData =
                                ((StartTimer) inst).getClientTimer();
                        ArrayList<ClientInstruction> timeoutInst =
                                new ArrayList<ClientInstruction>();
                        // On inactivity, each timer's timeouts drop MoveToNextItemWait and end
                        // with a shutdown instead, so an expired timer closes the session rather
                        // than advancing.
                        for (ClientInstruction clientInst : timerData
                                .getTimeoutInstructions())
                        {
                            // remove MoveToNextItemWait()
                            if (!(clientInst instanceof MoveToNextItemWait))
                            {
                                timeoutInst.add(clientInst);
                            }                            
                        }
                        timeoutInst.add(new Shutdown("Inactivity Timeout",
                                false));
                        ClientInstruction[] newTimeoutInst =
                                new ClientInstruction[timeoutInst.size()];
                        timeoutInst.toArray(newTimeoutInst);
                        timerData.setTimeoutInstructions(newTimeoutInst);
                    }
                }
                ClientInstruction[] insts =
                        { new Shutdown("Inactivity Timeout", false) };
                // Button 0 is replaced outright with a single shutdown, so both the timer and the
                // button end the session.
                msgInst.setButtonInstruction(0, insts);

            }

            // The finished instructions, including the edits above, are attached to the event, and
            // every cache component they reference is appended to the caller's list.
            clientEvent.addInstructions(msgInst.getInstruction());
            clientEventList.add(clientEvent);
            cacheCompList.addAll(Arrays.asList(msgInst.getAllCacheComponent()));
        }

        ClientEvent[] clientEvents = new ClientEvent[clientEventList.size()];
        clientEventList.toArray(clientEvents);
        return new ClientEventOverride(clientEvents);
    }

    @Override
    public void prepareTestState(
            HashMap<Integer, TestStateWrapper> tsoList,
            PackageData packageData, String testSetId)
    {
        Log.debug("prepareTestState()");
        // Only wrappers registered for this node's comp id path are processed; a null result means
        // none apply and the method does nothing.
        TestStateWrapper[] tsoProcessList =
                getTestStateWrapper(tsoList, this.getCompIdPath(true));

        if (tsoProcessList != null)
        {
            for (TestStateWrapper tsoProcess : tsoProcessList)
            {
                NodeCompDataBase thisCompData =
                        (NodeCompDataBase) this.getCompData();
                CompDataBase[] compList = thisCompData.getCompList();
                // Package, session and test data whose comp type code is 102 pass every child into
                // the same wrapper, recursing depth-first.
                if (thisCompData instanceof PackageData
                        || thisCompData instanceof SessionData
                        || (thisCompData instanceof TestData
                        && ServerUtility.getCompType(thisCompData
                                        .getCompId()) == 102))
                {
                    for (CompDataBase comp : compList)
                    {
                        // Test sets other than the requested testSetId are skipped entirely, so
                        // their ids are never recorded and their subtrees never prepared.
                        if (comp instanceof TestSetData
                                && !comp.getCompId().equals(testSetId))
                        {
                            // if it is a TestSetData but not the one target to
                            // build, then ignore.
                        }
                        else
                        {
                            tsoProcess.addCompId(comp.getCompId());
                            // Wrappers cloned earlier for this comp id must see the same child id
                            // as the original wrapper, so the id is copied into each clone held in
                            // tsoList.
                            List<Integer> cloneList =
                                    tsoProcess.getCloneList(thisCompData
                                            .getCompId());
                            if (cloneList.size() > 0)
                            {
                                for (Integer integer : cloneList)
                                {
                                    int id = integer;
                                    TestStateWrapper data =
                                            tsoList.get(id);
                                    data.addCompId(comp.getCompId());
                                }
                            }
                            // Each prepared child gets a fresh comp index from the process data
                            // before it is loaded, so indexes grow in depth-first visiting order.
                            int compIndex =
                                    this.getProcessData().getNextCompIndex();
                            comp.setCompIndex(compIndex);
                            CompBuilderIF compBuilder =
                                    (CompBuilderIF) loadComponent(comp);
                            compBuilder.prepareTestState(tsoList, packageData,
                                    testSetId);
                        }
                    }
                }
                else if (thisCompData instanceof TestSetData
                        || thisCompData instanceof TestCompSetData)
                {
                    // A set forks the wrapper: slot 0 keeps the original and each further child
                    // gets a clone with a new object id, so with three children the original
                    // covers child 0 and two clones cover children 1 and 2.
                    TestStateWrapper[] tsoWrapperList =
                            new TestStateWrapper[compList.length];
                    tsoWrapperList[0] = tsoProcess;
                    ArrayList<Integer> cloneList = new ArrayList<Integer>();
                    for (int i = 1; i < compList.length; i++)
                    {
                        try
                        {
                            tsoWrapperList[i] =
                                    tsoProcess.clone(this.getProcessData()
                                            .getNextTestStateWrapperId());
                        }
                        catch (CloneNotSupportedException e)
                        {
                            Log.error("TestStateWrapper clone error");
                            // A clone failure is logged and rethrown as a
                            // CandidateProcessException, aborting preparation of the whole tree.
                            throw new CandidateProcessException(
                                    "NodeCompBuilderBase.prepareTestState(): "
                                            + e);
                        }
                        tsoList.put(tsoWrapperList[i].getObjectId(),
                                tsoWrapperList[i]);
                        cloneList.add(tsoWrapperList[i].getObjectId());
                    }
                    // The clone ids are registered against this node's comp id path so that later
                    // steps can find every clone made at this level.
                    tsoProcess.addCloneList(tsoList, this.getCompIdPath(true),
                            cloneList);

                    for (int i = 0; i < tsoWrapperList.length; i++)
                    {
                        tsoWrapperList[i].addCompId(compList[i].getCompId());

                        // When a child's comp type code is 102 it is cast to TestData and its base
                        // form template is copied into that wrapper's test state extension.
                        if (ServerUtility.getCompType(compList[i].getCompId()) == 102)
                        {
                            tsoWrapperList[i]
                                    .getTestStateExtension()
                                    .setBaseFormTemplate(
                                            ((TestData) compList[i])
                                                    .getBaseFormTemplate());
                        }

                        // each wrapper gets an algorithm over its single component
                        NodeCompDataBase nodeData =
                                (NodeCompDataBase) this.getCandidateManager()
                                        .getProcessUtilities().getCompData(
                                                thisCompData.getCompId(),
                                                packageData);
                        CompDataBase[] dataList = new NodeCompDataBase[1];
                        dataList[0] = nodeData.getCompList()[i];
                        if (nodeData.getAlgorithm() == null)
                        {
                            createSelAlg(nodeData);
                        }
                        nodeData.getAlgorithm().setCompList(dataList);

                        CompBuilderIF comp =
                                (CompBuilderIF) loadComponent(dataList[0]);
                        comp.prepareTestState(tsoList, packageData, testSetId);
                    }
                }
            }
        }
    }

    @Override
    public void generateTestState(TestStateWrapper tsoWrapper)
    {
        // Builds this node's own test state into the wrapper before any children are visited.
        if (this instanceof ComponentTestStateIF)
        {
            ((ComponentTestStateIF) this).buildCompTestState(
                    tsoWrapper.getTestStateExtension(),
                    tsoWrapper.getCacheList());
        }
        NodeCompDataBase nodeData = (NodeCompDataBase) this.getCompData();
        if (ServerUtility.getCompType(nodeData.getCompId()) == 102)
        {
            tsoWrapper.getTestStateExtension().setBaseFormTemplate(
                    ((TestData) nodeData).getBaseFormTemplate());
        }
        // The wrapper picks which of this node's children were recorded for it during
        // prepareTestState; a null result leaves the list unchanged and no child is visited.
        CompDataBase[] dataList =
                tsoWrapper.getCompData(nodeData.getCompList());

        if (dataList != null)
        {
            // Both the data and its algorithm are narrowed to the recorded children, creating the
            // algorithm first when none is set, so later selection only sees those children.
            nodeData.setCompList(dataList);
            if (nodeData.getAlgorithm() == null)
            {
                createSelAlg(nodeData);
            }
            nodeData.getAlgorithm().setCompList(dataList);

            // Children are visited in the wrapper's order, each loaded and asked to add its own
            // test state recursively.
            for (CompDataBase data : dataList)
            {
                CompBuilderIF comp =
                        (CompBuilderIF) loadComponent(data);

                comp.generateTestState(tsoWrapper);
            }
        }
        // Pops the override levels and clears the section that initialization set for this node;
        // this runs whether or not any children were recorded.
        this.compCompleted();
    }
}
