package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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

/**
 * CompBuilder class for node components
 */
public abstract class NodeCompBuilderBase extends CompBuilderBase implements
		NodeCompBuilderIF {

	private static final long serialVersionUID = -6075982973733706124L;

	private static final Logger logger = LoggerFactory
			.getLogger(NodeCompBuilderBase.class);

    // true if ComponentTestStateIF.buildCompTestState() was called for this componet
    private boolean isTestStateBuilt = false;

    /**
     * component initialization for node component
     * initialize selection algorithm
     * @param compif component object
     * @param cmif candidate manager
     * @param data node component data
     * @return none
     */
    @Override
    public void compInitialization(CompIF compif, CandidateManagerProcessIF cmif, CompDataBase data) {
      
      super.compInitialization(compif, cmif, data);

      // Every level pushed here must be popped by compCompleted() under exactly the same
      // conditions. Otherwise the override stacks get out of step with the component tree.
      if (data instanceof MessageIF && ((MessageIF)data).hasMessageOverride()) {
        cmif.getComponentOverride().pushMessageLevel(data.getCompId());
      }
     
      if (data instanceof DirectionIF && ((DirectionIF)data).hasDirection()) {
        cmif.getComponentOverride().pushDirectionLevel(data.getCompId());
      }

      if (data instanceof HelpIF && ((HelpIF)data).hasHelpOverride()) {
        cmif.getComponentOverride().pushHelpLevel(data.getCompId());
      }
      
      if (data instanceof HelpExtensionIF && ((HelpExtensionIF)data).hasHelpScreen()) {
        cmif.getComponentOverride().pushButtonLevel(data.getCompId());
      }
      
      if (data instanceof HelpExtensionIF && ((HelpExtensionIF)data).hasHelpSuppress()) {
        cmif.getComponentOverride().pushHelpSuppressLevel(data.getCompId());
      }
      
      if (data instanceof SectionData) {
        cmif.getComponentOverride().pushAttributeLevel(data.getCompId());
      }

      if (data instanceof ReviewIF && ((ReviewIF)data).hasReviewParam()) {
        cmif.getComponentOverride().pushReviewLevel(data.getCompId());
      }

      // push section data to process data if the component is section
      if (getCompData() instanceof SectionData) {
        getProcessData().setCurrSectionData((SectionData)getCompData());
      }

      // The algorithm is created last, after the override levels and the section data are in
      // place, because initialize() receives the candidate manager and may read them.
      createSelAlgForCurrentComp();
    }

    /**
     * Search unique instance id in the component data tree
     * and set this component for the unique instance id
     * @param instCompIndex unique instance id
     * @param compData component data
     */
    @Override
    public void setInstCompMap(int instCompIndex, CompDataBase compData) {
      // The entry is recorded here and then repeated up the parent chain, so every ancestor can
      // map the instance id. Each ancestor maps the id to its own direct child, not to the leaf.
      if (getCompData() instanceof NodeCompDataBase) {
        ((NodeCompDataBase)getCompData()).getInstCompMap().put(instCompIndex,
          compData);
          if (getParentComp() != null) {
            ((NodeCompBuilderIF)getParentComp()).setInstCompMap(instCompIndex, getCompData());
          }
      }
     }

    /**
     * Process test mode
     * Get next components until the algorithm indicate that component selection is done.
     * @param dbif data bundle
     * @param tobe test state extension which has instance ids
     * @param cclmap HashMap for cache lists
     * @param itmap HashMap for ItemParameters
     * @return none
     */
    @Override
    public void processTestModeEvent(DataBundleIF dbif,
        TestStateExtension tobe, HashMap<String, ArrayList<CacheCompData>> cclmap,
          HashMap<String, ItemParameters> itmap) {

      ComponentTestStateIF componentTestState;

      // The node's own test state is built only once per builder, even if test-mode events for it
      // repeat.
      if (!isTestStateBuilt) {
        if (this instanceof ComponentTestStateIF) {
          // generate CompTestState for this component
          componentTestState = (ComponentTestStateIF)this;
          componentTestState.buildCompTestState(tobe, cclmap);
          isTestStateBuilt = true;
        }
      }

      ServerInstruction si = dbif.getProcessInstruction();

      switch (si.getType()) {
        case 7001:
        case 7003:
          {
            // A RandomSingle set algorithm is replaced by Linear before the list is built, so test
            // mode walks the children in a fixed order.
            switchToLinearAlgorithm();
            // get list of components from the algorithm
            TestBuilderData tbdata = buildTestBuilderData();
            if (tbdata != null) {
              NodeCompDataBase compNodeData = (NodeCompDataBase)getCompData();
              CompDataBase[] compList = compNodeData.getCompList();

              // Algorithm has to populate the selected component index
              // Selected component index == -1 means there is no start point
              int lastIdxToLoad = tbdata.getSelectedIndex();
              // A selected index of -1 means the algorithm chose no start point, so every child in
              // the list is loaded and given a test state.
              if( tbdata.getSelectedIndex() == -1 )
              {
                lastIdxToLoad = compList.length;
              }
              // load the components before the selected index whose test state is not built yet
              for( int ii=0; ii<lastIdxToLoad; ii++ )
              {
                // A child whose test state is already built keeps its existing component index and
                // map entry, so it is not reindexed when this event repeats.
                if( !compList[ii].isTestStateBuilt() )
                {
                  // Each newly loaded child takes a fresh process-wide index, which is registered
                  // in this node's instance map and then in every ancestor's map, so the index
                  // resolves from any level.
                  int nextIndex = getProcessData().getNextCompIndex();
                  compList[ii].setCompIndex(nextIndex);
                  compNodeData.getInstCompMap().put( nextIndex, compList[ii] );
                  if( getParentComp() != null ) {
                    ((NodeCompBuilderIF)getParentComp()).setInstCompMap( nextIndex, compNodeData );
                  }
                  CompIF comp = loadComponent(compList[ii]);
                  if( comp instanceof ComponentTestStateIF )
                  {
                    ((ComponentTestStateIF)comp).buildCompTestState(tobe, cclmap);
                  }
                }
              }
              dbif.addInstruction(new ComponentList(tbdata));
              // set the current component to super class
              getCandidateManager().setCurrentBuilderComponent(this);
            }
            else
            {
              // A null result means this node has nothing left to offer, so control passes up to
              // the parent as a completed component.
              compCompleted(dbif, tobe, cclmap, itmap);
            }
            break;
          }
        case 7002:
          {
            CompDataBase nextCompData;
            // get selected component from the algorithm
            SelectedComponent selComp = (SelectedComponent)si;
            TestBuilderData.CompDataInfo tbdInfo = selComp.getSelectedComp();
            NodeCompDataBase compNodeData = (NodeCompDataBase)getCompData();
            GotoComp gotoComp = new GotoComp(tbdInfo.getIndex());
            nextCompData = compNodeData.getAlgorithm().getNextComp(gotoComp);

            // add compList to the compData
            if (nextCompData != null && compNodeData instanceof TestSetData) {
              CompDataBase[] compDataList = new CompDataBase[1];
              compDataList[0] = nextCompData;
              compNodeData.setCompList(compDataList);
            }

            // A leaf that is not the last child leads to a rebuild of this node's own list through
            // a recursive call with a BuildComponentList instruction. The same builder handles the
            // follow-up event.
            if (nextCompData != null &&
                nextCompData instanceof LeafCompDataBase &&
                !compNodeData.getAlgorithm().isLastComp()) {
              dbif.setProcessInstruction(new BuildComponentList(tbdInfo));
              processTestModeEvent(dbif, tobe, cclmap, itmap);
            } else if (nextCompData != null && nextCompData instanceof NodeCompDataBase) {
              // create component builder for the child
              loadChildComponent(nextCompData);
              dbif.setProcessInstruction(new BuildComponentList(tbdInfo));
              ((CompBuilderIF)getChildComp()).processTestModeEvent(dbif, tobe, cclmap, itmap);
            } else {
              // This branch covers three cases: no next component, the last leaf, or any other
              // type. In each, the event is passed to the parent. At the root, with no parent,
              // nothing more is issued.
              dbif.setProcessInstruction(new BuildComponentList(tbdInfo));
              if( this.getParentComp() != null ) {
                ((CompBuilderIF)getParentComp()).processTestModeEvent(dbif,
                  tobe, cclmap, itmap);
              }
            }
            break;
          }
      }

    }

    /**
     * called by child to indicate this component is completed
     * @param none
     * @return none
     */
    @Override
    public void compCompleted()
    {

      // These pops mirror the pushes in compInitialization() one for one, with the same type and
      // flag checks. Adding a push without a matching pop here leaves a stale override level on
      // the stack.
      if (getCompData() instanceof MessageIF && ((MessageIF)getCompData()).hasMessageOverride()) {
        getCandidateManager().getComponentOverride().popMessageLevel();
      }
     
      if (getCompData() instanceof DirectionIF && ((DirectionIF)getCompData()).hasDirection()) {
        getCandidateManager().getComponentOverride().popDirectionLevel();
      }

      if (getCompData() instanceof HelpIF && ((HelpIF)getCompData()).hasHelpOverride()) {
        getCandidateManager().getComponentOverride().popHelpLevel();
      }
      
      if (getCompData() instanceof HelpExtensionIF && ((HelpExtensionIF)getCompData()).hasHelpScreen()) {
        getCandidateManager().getComponentOverride().popButtonLevel();
      }
      
      if (getCompData() instanceof HelpExtensionIF && ((HelpExtensionIF)getCompData()).hasHelpSuppress()) {
        getCandidateManager().getComponentOverride().popHelpSuppressLevel();
      }
      
      if (getCompData() instanceof SectionData) {
        getCandidateManager().getComponentOverride().popAttributeLevel();
      }

      if (getCompData() instanceof ReviewIF && ((ReviewIF)getCompData()).hasReviewParam()) {
        getCandidateManager().getComponentOverride().popReviewLevel();
      }

      // clear section data in process data if the component is section
      if (getCompData() instanceof SectionData) {
        // Section data is cleared on completion, so later components do not see the section that
        // just ended.
        getProcessData().setCurrSectionData(null);
      }

    }
  
    /**
     * called by child to indicate this component is completed
     * @param dbif data bundle
     * @param tobe test state extension which has instance ids
     * @param cclmap HashMap for cache lists
     * @param itmap HashMap for ItemParameters
     * @return none
     */
    @Override
    public void compCompleted(DataBundleIF dbif, TestStateExtension tobe,
        HashMap<String, ArrayList<CacheCompData>> cclmap, HashMap<String, ItemParameters> itmap)
    {
        
      compCompleted();

      // After its own cleanup, the completed node hands the event to its parent, which then
      // chooses what comes next.
      if( this.getParentComp() != null ) {
        ((CompBuilderIF)getParentComp()).processTestModeEvent( dbif, tobe,
          cclmap, itmap);
      }
    }

    private void createSelAlgForCurrentComp() {
      NodeCompDataBase compDataNode = (NodeCompDataBase)this.getCompData();
      createSelAlg(compDataNode);
    }

    protected void createSelAlg(NodeCompDataBase compDataNode) {
      // The algorithm class is loaded by name, and a name that does not resolve to an
      // AlgorithmBase fails at this cast.
      AlgorithmIF selAlg = (AlgorithmBase) ServerUtility.loadClass(compDataNode.getSelAlgName());
      selAlg.initialize(getCandidateManager(), compDataNode);
      // Sections get no selection list at this point. Other nodes use the attribute form when an
      // algorithm attribute is present.
      if (!(compDataNode instanceof SectionData)) {
        if (compDataNode.getAlgAttribute() != null) {
          selAlg.createSelectionList(compDataNode.getAlgAttribute());
        }
        else {
          selAlg.createSelectionList();
        }
      }
      compDataNode.setAlgorithm(selAlg);
      logger.debug("  createSelAlg(): Algorithm is successfully created: {}", compDataNode.getSelAlgName());
    }

    /**
     * Create TestBuilderData
     * @return TestBuilderData if the algorithm is not completed, null if the candidate
     * has finished the component.
     */
    public TestBuilderData buildTestBuilderData() {
      
      TestBuilderData tbdata = null;
      TestBuilderData.CompDataInfo[] tbdInfos;
      NodeCompDataBase compDataNode = (NodeCompDataBase)getCompData();
      CompDataBase[] compList = compDataNode.getCompList();
      boolean isFirstEnabled = false;
      boolean isAllSetEnabled = false;
  
      // A list is built only while the algorithm still has children left. Test sets and test
      // component sets also require that nothing has been selected yet (current index below 0), so
      // a set is presented once.
      if (!compDataNode.getAlgorithm().isLastComp()
         && ((!(compDataNode instanceof TestSetData)
         && !(compDataNode instanceof TestCompSetData)) ||
         compDataNode.getAlgorithm().getCurrentIndex() < 0)) {
      } else {
        return null;
      }
      tbdata = new TestBuilderData();
      tbdInfos = new TestBuilderData.CompDataInfo[compList.length];
        
      // Enable all components for a component set
      if (compDataNode instanceof TestSetData ||
          compDataNode instanceof TestCompSetData ||
          compDataNode instanceof ItemBlockSetData ||
          compDataNode instanceof ItemTableSetData ) {
      
        // In a set, every child is enabled and the first one is preselected.
        isAllSetEnabled = true;
        // select the first component
        tbdata.setSelectedIndex(0);
      }
      
      for (int i=0; i<compList.length; i++) {
        CompDataBase comp = compList[i];
        
            tbdInfos[i] = new TestBuilderData.CompDataInfo();
            tbdInfos[i].setCompId( comp.getCompId() );
            tbdInfos[i].setParentCompId( compDataNode.getCompId() );
            tbdInfos[i].setStatus( CompBlockData.getBlockDesc(comp.getBlockType()) );
            tbdInfos[i].setAttribute(comp.getAttribute());
            tbdInfos[i].setIndex(i);

            if (isAllSetEnabled) {
              tbdInfos[i].setEnabled(true);
            }
            // Enable the first component after the current index
            else if (!isFirstEnabled && i > compDataNode.getAlgorithm().getCurrentIndex() &&
                     !( comp instanceof GisData ) && !( comp instanceof ScoreReportData ) &&
                     !( comp instanceof TutorialData ) ) {
              tbdInfos[i].setEnabled(true);
              tbdata.setSelectedIndex(i);
              isFirstEnabled = true;
            }
      }

      tbdata.setCompList(tbdInfos);
      tbdata.setParentCompId( compDataNode.getCompId() );
      return tbdata;
    }

    private void switchToLinearAlgorithm()
    {
        NodeCompDataBase compDataNode = (NodeCompDataBase) this.getCompData();
        // If the component is a TestSetData or a TestCompSetData and
        // it uses the RandomSingle algorithm, switch it to a Linear algorithm.
        if ((compDataNode instanceof TestSetData || compDataNode instanceof TestCompSetData)
                && compDataNode.getAlgorithm() instanceof RandomSingle)
        {
            compDataNode.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
            createSelAlgForCurrentComp();
        }
    }

    /**
     * Create ClientEvent objects and collect their cache components
     * @param cacheList cache components of the messages
     * @return ClientEventOverride
     */
    protected ClientEventOverride buildClientEvent(ArrayList<Object> cacheList) {

      ClientEventOverride ceo = null;
      ClientEvent ce;
      MessageBuilder mb;
      MessageInstruction mi;
      ClientEvent.ClientEventID eventID;
      // One message builder is reused for every event by swapping in new message data. The
      // MessageData(1) used here only serves to load the builder.
      mb = (MessageBuilder)super.loadComponent(new MessageData(1));
      ArrayList<ClientEvent> listCE = new ArrayList<ClientEvent>();

      //get all ClientEventID and related messageID
      HashMap<ClientEvent.ClientEventID, Integer> hm = MessageID.getClientEventMessageLookup();

      for (ClientEvent.ClientEventID itr : hm.keySet()) {
        eventID = itr;
        
        ce = new ClientEvent(eventID);
        // get the message id using event id
        int messageID = (Integer)hm.get(eventID);
        MessageData md = new MessageData(messageID);
        md.setPkgId(super.getCompData().getPkgId());
        mb.setCompData(md);
        mi = mb.createMessageInstruction(null);
        // A null instruction means no message is defined for the event. That event is logged and
        // left out of the override.
        if (mi != null) {
          // add on-click instructions for error messages
          if (ce.getEventId().equals(ClientEvent.MICROPHONE_ADJUSTMENT_FAILURE)) {
            ClientInstruction[] blcc = 
              {new ServerCallback(new LogEvent(4, "MICROPHONE_ADJUSTMENT_FAILURE")), 
                new ReturnToWhereIWas(true)};

            mi.setButtonInstruction(0, blcc);
            blcc = new ClientInstruction[] 
              { new ServerCallback(new ClientAction("Quit Test - Microphone Check Failed")),
                new Shutdown("Microphone Adjustment Failure",false,false,false) };
            
            mi.replaceButtonInstruction(1, blcc);

          }
          else if (ce.getEventId().equals(ClientEvent.STOP_TALKING)) {
            // must retrieve the response from the candidate
             mi.addButtonInstructionFirst(new ServerCallback(new SetTerminationCode("0")));
             
             // step thru all timers in the message instructions
             for (ClientInstruction ci : mi.getInstruction()) {
               if (ci instanceof StartTimer) {
                 ClientTimerData ctd = ((StartTimer)ci).getClientTimer();
                 // get the timeout instructions and insert a termination code setter first
                 
                 ArrayList<ClientInstruction> cil = new ArrayList<ClientInstruction>(Arrays.asList(ctd.getTimeoutInstructions()));
                 // Inserting at position 0 keeps the existing timeout instructions in their order
                 // after the new callback.
                 cil.add(0, new ServerCallback(new SetTerminationCode("0")));
                 ClientInstruction[] cilArray = new ClientInstruction[cil.size()];
                 cil.toArray(cilArray);
                 ctd.setTimeoutInstructions(cilArray);
                }
            }
          }
          else if (ce.getEventId().equals(ClientEvent.SET_LEADER_NOT_SCROLLED)) {
            // reset instruction for enable points
            mi.replaceButtonInstruction(ToolbarButton.BTN_ID_PROCEED,
              1028, new ReturnToWhereIWas());
          }
          else if (ce.getEventId().equals(ClientEvent.MORE_DIRECTIONS)) {
           
            // change the disabled state for the Return to Directions Button
            mi.replaceButtonInstruction(ToolbarButton.BTN_ID_RET_TO_DIR,
                1040, new NoOp());
          }
          else if (ce.getEventId().equals(ClientEvent.INACTIVITY_TIMEOUT)) {
             // step thru all timers in the message instructions
            for (ClientInstruction ci : mi.getInstruction()) {
              if (ci instanceof StartTimer) {
                ClientTimerData ctd = ((StartTimer)ci).getClientTimer();
                // drop MoveToNextItemWait from the timeout instructions and append a shutdown
                
                ArrayList<ClientInstruction> cil = new ArrayList<ClientInstruction>();
                ClientInstruction[] cisa = ctd.getTimeoutInstructions();
                for(ClientInstruction cii : cisa)
                {
                  // Any wait for the next item is dropped, so an inactivity timeout ends in
                  // shutdown instead of moving on.
                  if(!(cii instanceof MoveToNextItemWait))
                  {
                    cil.add(cii);
                  }
                }
                
                cil.add(new Shutdown("Inactivity Timeout", false));
                ClientInstruction[] cilArray = new ClientInstruction[cil.size()];
                cil.toArray(cilArray);
                ctd.setTimeoutInstructions(cilArray);
               }
           }
            // Button 0 is replaced, so dismissing the inactivity message also shuts down.
            ClientInstruction[] cis = {new Shutdown("Inactivity Timeout", false)};
            mi.setButtonInstruction(0, cis);
          }
          
          // get event and instruction
          ce.addInstructions(mi.getInstruction());
          listCE.add(ce);
          // collect the cache components of the message
          for (Object obj : mi.getAllCacheComponent()) {
            // The message's cache components are returned through the caller's list, which this
            // method only adds to.
            cacheList.add(obj);
          }
        }
        else {
          // no message is defined for this client event
          logger.info("buildClientEvent(): No message is defined for the client event = {}, message = {}",
          eventID, messageID);
        }
      }

      ClientEvent[] lce = new ClientEvent[listCE.size()];
      // get ClientEvent[]
      listCE.toArray(lce);
      // create ClientEventOverride
      ceo = new ClientEventOverride(lce);
      return ceo;
    }

    /**
     * prepare test state
     * @param testState HashMap, key: TestStateWrapper object id, value: TestStateWrapper
     * @param packageData selected package data
     */
    @Override
    public void prepareTestState(HashMap<Integer, TestStateWrapper> testState, PackageData packageData) {

      logger.debug("prepareTestState()");

      // get TestStateWrapper for the current component
      TestStateWrapper[] tsw = getTestStateWrapper(testState, getCompIdPath(true));
      if (tsw != null ) {
        for ( TestStateWrapper statewrapper : tsw) {
          NodeCompDataBase compDataNode = (NodeCompDataBase)getCompData();
          CompDataBase [] compDataList = compDataNode.getCompList();

            // Package and session nodes, and test data whose type is 102, pass the shared wrapper
            // to all their children. Every clone registered for this node also records each child
            // id.
            if (compDataNode instanceof PackageData || compDataNode instanceof SessionData ||
               (compDataNode instanceof TestData &&
               ServerUtility.getCompType( compDataNode.getCompId() ) ==
               102 ) ) {
                for (CompDataBase element : compDataList ) {
                  statewrapper.addCompId(element.getCompId());
                  // The clone list is looked up again for each child, but the node id does not
                  // change inside this loop.
                  int[] clone = statewrapper.getCloneList(compDataNode.getCompId());
                  if (clone != null) {
                    // add the component id to the cloned wrappers as well
                    for (int idx : clone) {
                      testState.get(idx).addCompId(element.getCompId());
                    }
                  }
                  // Each child gets a new process index before its builder runs, so indices follow
                  // the depth-first order.
                  element.setCompIndex(getProcessData().getNextCompIndex());
                  // call CompBuilder for the next component
                  CompBuilderIF compBuilder = (CompBuilderIF)loadComponent(element);
                  compBuilder.prepareTestState(testState, packageData);
                }
              } else if (compDataNode instanceof TestSetData || compDataNode instanceof TestCompSetData) {
                // create TestStateWrapper for each element
                TestStateWrapper[] elementTestState = new TestStateWrapper[compDataList.length];
                // the first element uses the current wrapper, the others get clones
                elementTestState[0] = statewrapper;
                ArrayList<Integer> cloneList = new ArrayList<Integer>();
                for (int i=1; i<compDataList.length; i++) {
                  try {
                    elementTestState[i] = statewrapper.clone(getProcessData().getNextTestStateWrapperId());
                  } catch (CloneNotSupportedException e) {
                    logger.error("TestStateWrapper clone error");
                    throw new CandidateProcessException("NodeCompBuilderBase.prepareTestState(): " + e);
                  }
                  // Clones are put into the shared map under their new object ids so that later
                  // recursion can find them.
                  testState.put(elementTestState[i].getObjectId(), elementTestState[i]);
                  cloneList.add(elementTestState[i].getObjectId());
                }
                statewrapper.addCloneList(testState, getCompIdPath(true), cloneList);

                for (int i=0; i<elementTestState.length; i++) {
                  elementTestState[i].addCompId(compDataList[i].getCompId());
                  if (ServerUtility.getCompType(compDataList[i].getCompId())
                     ==  102) {
                    elementTestState[i].getTestStateExtension().setBaseFormTemplate(((TestData)compDataList[i]).getBaseFormTemplate());
                  }

                  // get CompData for the current component from packageData
                  NodeCompDataBase ncd = (NodeCompDataBase)this.getCandidateManager().getProcessUtilities().getCompData(compDataNode.getCompId(), packageData);

                  CompDataBase [] elementCompList = new NodeCompDataBase[1];
                  // take the child by index
                  elementCompList[0] = ncd.getCompList()[i];
                  // create the algorithm if it is not loaded yet
                  if(ncd.getAlgorithm() == null)
                  {
                    createSelAlg(ncd);
                  }
                  
                  ncd.getAlgorithm().setCompList(elementCompList);
                  CompBuilderIF builder = (CompBuilderIF)loadComponent(elementCompList[0]);
                  builder.prepareTestState(testState, packageData);
               }
            }
        }
      } // end if tsw != null
    }

    /**
     * Generate the current state of the test execution
     * @param testStateWrapper test state information of a test
     */
    @Override
    @SuppressWarnings("unchecked")
    public void generateTestState(TestStateWrapper testStateWrapper){

      if (this instanceof ComponentTestStateIF) {
        ComponentTestStateIF componentTestState = (ComponentTestStateIF)this;
        // The node's own state is rebuilt first, from this wrapper's extension and cache list.
        componentTestState.buildCompTestState(testStateWrapper.getTestStateExtension(), testStateWrapper.getCacheList());
      }

      NodeCompDataBase compDataNode = (NodeCompDataBase)getCompData();
      if (ServerUtility.getCompType(compDataNode.getCompId())
            ==  102) {
        testStateWrapper.getTestStateExtension().setBaseFormTemplate(((TestData)compDataNode).getBaseFormTemplate());
      }

      // get the list of children saved in the test state
      CompDataBase [] compDataList = testStateWrapper.getCompData(compDataNode.getCompList());
      // A null list from the wrapper means no children were saved for this node, so the node
      // completes without going deeper.
      if (compDataList != null) {
        compDataNode.setCompList(compDataList);
        // The algorithm is created only if it is missing, because restoring must not reset one
        // that is already built.
        if(compDataNode.getAlgorithm() == null)
        {
            createSelAlg(compDataNode);
        }
        
        compDataNode.getAlgorithm().setCompList(compDataList);
  
        for(CompDataBase cdb : compDataList) {
          // call CompBuilder for the next component
          CompBuilderIF compBuilder = (CompBuilderIF)loadComponent(cdb);
          compBuilder.generateTestState(testStateWrapper);
        }
      }
      // The node is marked completed after its subtree is restored, which pops the override levels
      // it pushed.
      compCompleted();
    }
}
