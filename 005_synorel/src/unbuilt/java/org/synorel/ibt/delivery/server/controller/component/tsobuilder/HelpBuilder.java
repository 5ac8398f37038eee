/*
 * Builds the help context for a help component from cached package data. The cache's override
 * level ids choose the help attribute, the suppression settings and the help screens. Each help
 * screen that is not suppressed is made visible and enabled. The return-to-where-I-was button
 * becomes the group's button, and every other screen is resolved to a direction or help component
 * id and kept in ascending display order. Each screen's component, keyboard and icon assets go
 * into the cache list at instruction index 0. The section's testing tools that are not suppressed
 * are added last. Remote cache failures are logged and rethrown as CandidateProcessException.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.HelpData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpBuilder extends LeafCompBuilderBase
{
  
  private static final long serialVersionUID = 6692723880183839527L;
  private static final Logger log = LoggerFactory.getLogger(HelpBuilder.class);

  /**
   * Initialize the help component with necessary information
   */
  @Override
  public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData)
  {
    super.compInitialization(parentComp,candidateManager,compData);
  }

  /**
   * This method is to create the help screen for the help component on the fly
   * @param cacheList the cache list the help assets are added to
   * @param itemIndex item index used for the cache entries
   * @param sectionNumber section number used for the cache entries
   * @return HelpGroup the context of the help context needed
   */
  public HelpGroup createHelpGroup(HashMap<String,ArrayList<CacheCompData>> cacheList,int itemIndex,int sectionNumber)
  {
    try
    {
      HelpData helpData = (HelpData)super.getCompData();
      CacheAccessIF cacheAccess = getCandidateManager().getCacheAccess();
      HelpGroup helpDisplay = new HelpGroup();
      helpDisplay.setAttribute(cacheAccess.getHelpAttribute(helpData.getPkgId(),getCandidateManager().getComponentOverride().getAttributeLevelId()));
      // This suppression record is read again in addTestingTools; a null record means nothing is
      // suppressed.
      HelpSuppressedData objTemp = cacheAccess.getHelpSuppress(helpData.getPkgId(),getCandidateManager().getComponentOverride().getHelpSuppressLevelId());
      if(objTemp!=null && objTemp.isAudioSuppressed())
      {
        helpDisplay.getAttribute().setPlayAudio(false);
      }
      HelpScreenData[] helpScreenList = cacheAccess.getAllHelpScreen(helpData.getPkgId(),getCandidateManager().getComponentOverride().getButtonLevelId());
      // Keyed by each screen's order, so the resulting array is sorted ascending; a later screen
      // with the same order replaces the earlier one, though its assets have already been cached.
      TreeMap<Integer,HelpGroup.HelpScreen> helpScreenMap = new TreeMap<Integer,HelpGroup.HelpScreen>();
      for(HelpScreenData objHelpScreen : helpScreenList)
      {
        // not suppressed help, display the Help screen
        if(!objHelpScreen.isSuppressed())
        {
          ButtonAttributes objButton = objHelpScreen.getButton();
          objButton.setVisible(true);
          objButton.setEnabled(true);
          // Direction:HowToAnswer gets display priority 0 when the context setting is 0
          if(objButton.getToolbarButtonID().equals(ToolbarButton.DIRECTION_HOW_TO_ANSWER) && objTemp !=null && objTemp.getContextSetting()==0)
            objHelpScreen.setDisplayPriority(0);
          if(objButton.getToolbarButtonID().equals(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS))
          {
            objButton.setInstruction(new ReturnToWhereIWas());
            // Each such button replaces the whole button array, so only the last one found is
            // kept.
            helpDisplay.setButtons(new ButtonAttributes[] {objButton});
          }
          else
          {
            // The result can be null when no direction or help entry matches; it is still used for
            // the screen and the cache entry.
            String compId = findHelpCompId(helpData.getPkgId(),objButton.getToolbarButtonID());
            HelpGroup.HelpScreen helpScreen = new HelpGroup.HelpScreen(objButton,compId);
            helpScreen.setDisplayPriority(objHelpScreen.getDisplayPriority());
            helpScreenMap.put(objHelpScreen.getOrder(),helpScreen);
            addComponentToCache(cacheList,compId,itemIndex,0,sectionNumber);
          }
          String kbID = objButton.getKeyboardCompId();
          if(kbID!=null)
            addComponentToCache(cacheList,kbID,itemIndex,0,sectionNumber);
          String iconID = objButton.getIconID();
          if(iconID!=null)
          {
            addComponentToCache(cacheList,iconID,itemIndex,0,sectionNumber);
            addComponentToCache(cacheList,objButton.getIconIDGray(),itemIndex,0,sectionNumber);
            addComponentToCache(cacheList,objButton.getIconIDOver(),itemIndex,0,sectionNumber);
            addComponentToCache(cacheList,objButton.getIconIDPressed(),itemIndex,0,sectionNumber);
          }
        }
      }
      HelpGroup.HelpScreen[] tempArray = new HelpGroup.HelpScreen[helpScreenMap.size()];
      helpScreenMap.values().toArray(tempArray);
      helpDisplay.setHelpScreens(tempArray);
      // Testing tools are added after the screens, so the group holds the sorted screens when the
      // tools are attached.
      addTestingTools(helpDisplay);
      return helpDisplay;
    }
    catch(RemoteException e)
    {
      log.error("{}: Error to create help context",(getCandidateManager().getProcessData().getCandidateId()));
      throw new CandidateProcessException(getCompName()+".createHelpGroup()",e);
    }
  }
  /**
   * Maps a toolbar button to a component id. It first looks for a direction of the matching type
   * at the current direction level, then falls back to a help lookup for three buttons, and
   * otherwise returns null.
   */
  private String findHelpCompId(String pkgId, ToolbarButton toolbarButton)throws RemoteException
  {
    CacheAccessIF cacheAccess = getCandidateManager().getCacheAccess();
    String directionLevelId = getCandidateManager().getComponentOverride().getDirectionLevelId();
    // for section level, the direction level id is prefixed with the test component id
    // testCompId:sectionId
    if(directionLevelId!=null && ServerUtility.getCompType(directionLevelId)==103)
    {
      if(toolbarButton.equals(ToolbarButton.DIRECTION_GENERAL) || toolbarButton.equals(ToolbarButton.DIRECTION_SECTION))
      {
        SectionData sectionData = (SectionData)getParentComp().getCompData();
        directionLevelId = sectionData.getTestCompId()+":"+directionLevelId;
      }
    }
    DirectionBehaviourData[] directionList = cacheAccess.getAllDirection(pkgId,directionLevelId);
    if(directionList!=null)
    {
      // The first entry in list order whose type matches the button wins: general to 14, section
      // to 15, item set to 17, question to 16.
      for(DirectionBehaviourData objDirectionData: directionList)
      {
        if(toolbarButton.equals(ToolbarButton.DIRECTION_GENERAL) && objDirectionData.getDirectionType()==14)
          return objDirectionData.getDirectionId();
        if(toolbarButton.equals(ToolbarButton.DIRECTION_SECTION) && objDirectionData.getDirectionType()==15)
          return objDirectionData.getDirectionId();
        if(toolbarButton.equals(ToolbarButton.DIRECTION_ITEM_SET) && objDirectionData.getDirectionType()==17)
        return objDirectionData.getDirectionId();
        if(toolbarButton.equals(ToolbarButton.DIRECTION_QUESTION) && objDirectionData.getDirectionType()==16)
          return objDirectionData.getDirectionId();
      }
    }
    // These fallbacks run when no direction matched, including when the direction list is null,
    // and use the help level id rather than the direction level.
    if(toolbarButton.equals(ToolbarButton.DIRECTION_HOW_TO_SCROLL))
      return(cacheAccess.getHelp(pkgId,getCandidateManager().getComponentOverride().getHelpLevelId(),15)).getCompId();
    if(toolbarButton.equals(ToolbarButton.DIRECTION_TESTING_TOOL))
      return(cacheAccess.getHelp(pkgId,getCandidateManager().getComponentOverride().getHelpLevelId(),5)).getCompId();
    if(toolbarButton.equals(ToolbarButton.DIRECTION_MORE_INFORMATION))
      return(cacheAccess.getHelp(pkgId,getCandidateManager().getComponentOverride().getHelpLevelId(),71)).getCompId();
    return null;
  }
  /**
   * add the testing tools of the current section that are not suppressed
   */
  private void addTestingTools(HelpGroup helpDisplay)throws RemoteException
  {
    HelpData helpData = (HelpData)super.getCompData();
    CacheAccessIF cacheAccess = getCandidateManager().getCacheAccess();
    HelpSuppressedData objTemp = cacheAccess.getHelpSuppress(helpData.getPkgId(),getCandidateManager().getComponentOverride().getHelpSuppressLevelId());
    SectionData sectionData = getProcessData().getCurrSectionData();
    String helpLevelId = getCandidateManager().getComponentOverride().getHelpLevelId();
    ArrayList<HelpLookupData> lookupDataList = new ArrayList<HelpLookupData>();
    if(sectionData.isQuitTool() && (objTemp==null || !objTemp.isQuitSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,12));
    if(sectionData.isExitTool() && (objTemp==null || !objTemp.isExitSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,4));
    if(sectionData.isTimeTool() && (objTemp==null || !objTemp.isTimeSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,16));
    if(sectionData.isReviewTool() && (objTemp==null || !objTemp.isReviewWOPSuppressed()) && (objTemp==null || !objTemp.isReviewWPSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,13));
    if(sectionData.isMarkTool() && (objTemp==null || !objTemp.isMarkSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,6));
    if(sectionData.isEraseTool() && (objTemp==null || !objTemp.isEraseSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,3));
    if(sectionData.isCalculatorTool() && (objTemp==null || !objTemp.isCalcSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,1));
    if(sectionData.isNextTool() && (objTemp==null || !objTemp.isNextSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,7));
    if(sectionData.isPreviousTool() && (objTemp==null || !objTemp.isPrevSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,9));
    if(sectionData.isConfirmTool() && (objTemp==null || !objTemp.isConfirmSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,2));
    if(sectionData.isHelpTool() && (objTemp==null || !objTemp.isHelpSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,5));
    if(sectionData.isQuitSaveTool())
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,22));
    if(sectionData.isVolumeTool() && (objTemp==null || !objTemp.isVolumeSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,66));
    if(sectionData.isExplainTool())
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,23));
    if(sectionData.isCheckTool())
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,24));
    if(sectionData.isReferenceTool() && (objTemp==null || !objTemp.isRefSuppressed()))
      lookupDataList.add(cacheAccess.getHelp(helpData.getPkgId(),helpLevelId,60));
    // When no tool qualifies, addTestingToolToDisplay is not called at all.
    if(lookupDataList.size()>0)
    {
      ToolbarButton[] objTool = new ToolbarButton[lookupDataList.size()];
      for(int i=0; i< objTool.length; i++)
      {
        objTool[i] = (lookupDataList.get(i)).getTool();
      }
      helpDisplay.addTestingToolToDisplay(objTool);
    }
  }

}
