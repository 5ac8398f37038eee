package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;

/**
 * Node contract for building the index-to-component map that goto instructions search.
 */
public interface NodeCompDeliveryIF extends CompDeliveryIF
{
  /**
   * This method set the map list used during the component processing
   *
   * @param compIndex
   *          index of the data component.
   *
   * @param selectdCompData
   *          the selected data component(PackageData, SectionData, ItemGroup,
   *          ItemData, SetItemData, StimulusData, MessageData, BreakData,
   *          TestStateData etc)
   */
  public void setInstCompMap( int compIndex, CompDataBase selectdCompData );

}
