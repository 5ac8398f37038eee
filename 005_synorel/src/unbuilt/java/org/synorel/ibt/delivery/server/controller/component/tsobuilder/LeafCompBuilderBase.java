package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.instruction.BuildComponentList;
import org.synorel.ibt.utilities.common.instruction.SelectedComponent;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

/**
 * Base class for leaf builders: it keeps the direction level stack balanced and builds a test
 * state for subclasses that implement ComponentTestStateIF.
 */
public abstract class LeafCompBuilderBase extends CompBuilderBase
{
  
  private static final long serialVersionUID = -2487910323740934906L;

  @Override
  public void compInitialization(CompIF parentComp,CandidateManagerProcessIF candidateManager,CompDataBase compData)
  {
    // An item in an item group pushes the group's direction level; compCompleted pops it under the
    // same condition, so every initialization needs exactly one completion.
    if(compData instanceof ItemData)
    {
      if(((ItemData)compData).getItemGroupData()!=null)
        candidateManager.getComponentOverride().pushDirectionLevel(((ItemData)compData).getItemGroupData().getCompId());
    }
    // The push happens before base initialization, so the base already sees the group level.
    super.compInitialization(parentComp,candidateManager, compData);
    
  }

  /*
   * Need to clear out the directionLevel Set in the initialization.
   */
  @Override
  public void compCompleted()
  {
    // The pop must match the push done in compInitialization; calling this twice would pop a level
    // belonging to an enclosing component.
    if(getCompData() instanceof ItemData)
    {
      if(((ItemData)getCompData()).getItemGroupData()!=null)
        getCandidateManager().getComponentOverride().popDirectionLevel();
    }
  }

  /**
   * This is the default completion method.  Now take out the directionLevel from the ComponentOverride stack
   * 
   */
  @Override
  public void compCompleted(DataBundleIF data,TestStateExtension ts,HashMap cacheList,HashMap itemParamsList)
  {
    compCompleted();
  }

  /**
   * To process the update Instruction based on the path passed.
   * Need to add the buildTestCompState if it's a leaf and implements the 
   * ComponentTestStateIF
   * @param data holds the process instruction
   * @param ts TestState object
   * @param cacheList cacheInfo
   * @param itemParamsList item parameter list
   */
  @Override
  public void processTestModeEvent(DataBundleIF data,TestStateExtension ts,HashMap<String,ArrayList<CacheCompData>> cacheList,HashMap<String,ItemParameters> itemParamsList)
  {
    // if the leaf class that implements the ComponentStateIF then executes the buildCompTestState
    if(this instanceof ComponentTestStateIF)
    {
      ((ComponentTestStateIF)this).buildCompTestState(ts,cacheList);
    }
    // The test state is built before the instruction is handled, even for instruction types other
    // than 7002.
    ServerInstruction sInst = data.getProcessInstruction();
    switch (sInst.getType())
    {
      // selected component: pass a build component list up to the parent
      case 7002:
        SelectedComponent selComp = (SelectedComponent)sInst;
        // The instruction in data is replaced, so the parent receives a build list rather than the
        // selection.
        data.setProcessInstruction(new BuildComponentList(selComp.getSelectedComp()));
        if(getParentComp()!=null)
          ((CompBuilderIF)getParentComp()).processTestModeEvent(data,ts,cacheList,itemParamsList);
        break;
      }
  }
 
  /**
   * The default implementation for a leaf component only completes it
   */
  @Override
  public void prepareTestState(HashMap<Integer,TestStateWrapper>testStateMap,PackageData packageData)
  {
    // Leaf components add nothing to the prepared map; they only finish and pop their direction
    // level.
    compCompleted();
  }
  /**
   * Support adding the testState for this component
   * To build the testState instruction if this component implements the 
   * ComponentTestStateIF
   */
  @Override
  public void generateTestState(TestStateWrapper testState)
  {
    // if the leaf class that implements the ComponentStateIF then executes the buildCompTestState
    if(this instanceof ComponentTestStateIF)
    {
      ((ComponentTestStateIF)this).buildCompTestState(testState.getTestStateExtension(),testState.getCacheList());
    }
    compCompleted();
  }
}
