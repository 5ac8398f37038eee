/*
 * Builds the test-state instructions that show a GIS screen for one component. A GIS marked with
 * the ADAGIS attribute is dropped for candidates without an ADA process or ADA status. Otherwise
 * it may open a new item, then adds an optional countdown timer and a float-time token, both
 * scaled by the ADA GIS multiplier. It then adds the DisplayGIS instruction under a fresh
 * component index, which it registers with the parent node builder. It records the GIS and its
 * dismiss button in the cache list, puts cancel-timer instructions on the GIS button, and
 * finalizes the instruction group.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayGIS;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

public class GisBuilder extends LeafCompBuilderBase implements ComponentTestStateIF
{
  private static final long serialVersionUID = -5765615897708385338L;
  @Override
  public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData)
  {
    super.compInitialization(parentComp,candidateManager,compData);
  }
  /**
   * To build the instructions needed to execute the GIS
   */
  @Override
  public void buildCompTestState(TestStateExtension ts, HashMap<String,ArrayList<CacheCompData>> cacheList)
  {
    CandidateManagerProcessIF cm = getCandidateManager();
    GisData gisData = (GisData)super.getCompData();
    // The flag is set before the ADA check, so a GIS skipped for a non-ADA candidate still counts
    // as built.
    gisData.setTestStateBuilt(true);
    String pkgType = getProcessData().getPackageAdminData().getPkgType();
    //GIS with ADA template
    if(gisData.isContainAttribute("ADAGIS"))
    {
      // Leaving here means no item, instructions or cache entries are added and the group is not
      // finalized.
      if(cm.getADAProcess()==null || !cm.getADAProcess().isADACandidate())
        return;
    }
    /*  
     * A new item is added for the GIS instruction with the following conditions:
     * - first item after the section start
     * - break item instruction
     * - score unit
     */
    String iInstSrc = ts.getItem().getComponentId();
    // A new item is opened at item index 0, or when the current item's component id contains
    // either marker text. Later group instructions then target that item.
    if(ts.getItemIndex()==0 || iInstSrc.indexOf("Break Item Instructions")>=0 ||
        iInstSrc.indexOf("Score Unit")>=0)
    {
      ts.addItem(new Item(),false);
      ts.getItem().setComponentId("GIS Item Instructions");
      ts.getItem().setAdminOverrideGroupIndex(getProcessData().getPackageAdminOverrideIndex());
    }
    // This stays null unless a time limit is set; only the timer-cancel block below reads it, and
    // that block has the same time-limit condition.
    String timerIdStr = null;
    // start the timer
    if(gisData.getTimeLimit()>0)
    {
      timerIdStr = String.valueOf(getProcessData().getTimerId())+" - GIS Timer";
      ArrayList<ClientInstruction> cInst = null;
      //apply the ADA multiplier to the time limit
      int timeLimit=gisData.getTimeLimit();
      if(cm.getADAProcess()!=null)
      {
        TimeMultiplierData tmData = cm.getADAProcess().getTimeMultiplierData();
        if(tmData!=null && tmData.getGisMultiplier()>0.0)
          timeLimit = (int)(timeLimit*tmData.getGisMultiplier());
      }
      cInst = buildTimerInstruction(timeLimit,timerIdStr,6);
      // Visible is never reset inside the loop, so once one timer instruction carries the ADA
      // break toolbar, it and every later instruction are added as visible.
      boolean visible = (pkgType!=null && pkgType.equals("PRACTICE"))?true:false;
      for(ClientInstruction ci: cInst)
      {
        visible = visible || ServerUtility.isToolbarExist(ci,ToolbarButton.ADA_BREAK);
        ts.addGroupInstruction(ci,8,visible);
      }
    }
    if(gisData.getFloatTime()>0)
    {
      int floatTime = gisData.getFloatTime();
      if(cm.getADAProcess()!=null)
      {
        TimeMultiplierData tmData = cm.getADAProcess().getTimeMultiplierData();
        if(tmData!=null && tmData.getGisMultiplier()>0.0)
          floatTime = (int)(floatTime*tmData.getGisMultiplier());
      }
      ts.addGroupInstruction(new ItemTokenOverride("time_placeholder", String.valueOf(floatTime)),
          8,(pkgType!=null && pkgType.equals("PRACTICE"))?true:false);
    }
    // create the instructions to display the GIS screen 
    GISData gis = getCandidateManager().getCacheAccess().getGIS(gisData.getPkgId(),gisData.getCompId());
    UIData uiData = new UIData();
    uiData.setTitleLeft("");
    uiData.setTitleCenter("");
    uiData.setTitleRight("");
    int cIndex = getProcessData().getNextCompIndex();
    gisData.setCompIndex(cIndex);
    // put the componentData with index into the hashmap in the Node Builder.
    ((NodeCompBuilderBase)getParentComp()).setInstCompMap(cIndex,gisData);
    DisplayGIS di = new DisplayGIS(gis,cIndex);
    di.setUIData(uiData);
    // add the display GIS instruction 
    ts.addGroupInstruction(di,8,(pkgType!=null && pkgType.equals("PRACTICE"))?true:false);
    int sectionNum = getCandidateManager().getProcessData().getSectionNumber()+1;
    // add the GIS and its dismiss button to the cache list
    addComponentToCache(cacheList,gisData.getCompId(),ts.getItemIndex(),ts.getInstructionIndex(),sectionNum);
    if(gisData.getDismissButton()!=null)
      addComponentToCache(cacheList,gisData.getDismissButton(),ts.getItemIndex(),ts.getInstructionIndex(),sectionNum);
    gisData.setItemIndex(ts.getItemIndex());
    gisData.setInstructionIndex(ts.getInstructionIndex());

    // Add the cancel timer instructions to the GIS button
    if(gisData.getTimeLimit()>0 && gis.getButton()!=null)
    {
      ButtonAttributes timeButton = gis.getButton();
      ArrayList<ClientInstruction> cancelTimerInst = buildCancelTimerInstruction(timerIdStr);
      for(ClientInstruction ci: cancelTimerInst)
        timeButton.addInstructionFirst(ci);
    }
    ts.groupInstructionFinalize(true,true);
    return;
  }
}
