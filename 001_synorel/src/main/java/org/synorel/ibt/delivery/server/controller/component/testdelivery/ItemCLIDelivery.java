/*
 * Item delivery that, after the inherited response handling, copies an item's responses into the
 * candidate's process data. It does so when the item's component id appears in one of eight id
 * sets read from ServerProperties. Each set has its own setter on the process data. Nothing is
 * copied when the item has no responses.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.util.Set;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class ItemCLIDelivery extends ItemDelivery {

  private static final long serialVersionUID = -8760171854046521452L;

  public ItemCLIDelivery() {
    super();
  }

  @Override
  protected void processSetItemResponse(ServerInstruction inst) {
    // The eight sets are read on every call, before the base handling runs; later code only tests
    // whether the component id is a member.
    Set<String> howToPrepareIdSet = 
      ServerProperties.getClepHowDidYouPrepareCtlID();
    Set<String> timeTiAnswerIdSet = 
      ServerProperties.getClepTimeToAnswerCtlID();
    Set<String> frenchBestKnowIdSet = 
      ServerProperties.getClepFrenchBestKnownLanguageCtlID();
    Set<String> spanishBestKnowIdSet = 
      ServerProperties.getClepSpanishBestKnownLanguageCtlID();
    Set<String> germanBestKnowIdSet = 
      ServerProperties.getClepGermanBestKnownLanguageCtlID();
    Set<String> frenchExpIdSet = 
      ServerProperties.getClepFrenchExperienceCtlID();
    Set<String> spanishExpIdSet = 
      ServerProperties.getClepSpanishExperienceCtlID();
    Set<String> germanExpIdSet = 
      ServerProperties.getClepGermanExperienceCtlID();
        
    // Runs the inherited handling first; the checks below read the item's response data as it
    // stands afterwards.
    super.processSetItemResponse(inst);

    ItemData itemData = (ItemData) super.getCompData();
    // An empty response list skips every copy, so the process data keeps any earlier values for
    // these fields.
    if (itemData.getItemRespData().size() > 0) {
      // If the component id is defined as the "how did you prepare" opening
      // responses, save the responses in ProcessData.
      if (howToPrepareIdSet.contains(itemData.getCompId())) {
        getProcessData().setHowDidYouPrepareResponse(itemData.getItemRespData()); 
      }

      // These are independent ifs rather than else-if, so an id listed in several sets sets each
      // matching field.
      if (timeTiAnswerIdSet.contains(itemData.getCompId())) {
        getProcessData().setTimeToAnswerResponse(itemData.getItemRespData()); 
      }
      
      if (frenchBestKnowIdSet.contains(itemData.getCompId())) {
        getProcessData().setFrenchBestKnownLangResponse(itemData.getItemRespData()); 
      }
      
      if (spanishBestKnowIdSet.contains(itemData.getCompId())) {
        getProcessData().setSpanishBestKnownLangResponse(itemData.getItemRespData()); 
      }
      
      if (germanBestKnowIdSet.contains(itemData.getCompId())) {
        getProcessData().setGermanBestKnownLangResponse(itemData.getItemRespData()); 
      }
 
      if (frenchExpIdSet.contains(itemData.getCompId())) {
        getProcessData().setFrenchExperienceResponse(itemData.getItemRespData()); 
      }
      
      if (spanishExpIdSet.contains(itemData.getCompId())) {
        getProcessData().setSpanishExperienceResponse(itemData.getItemRespData()); 
      }
      
      if (germanExpIdSet.contains(itemData.getCompId())) {
        getProcessData().setGermanExperienceResponse(itemData.getItemRespData()); 
      }
    } 
  }
}
