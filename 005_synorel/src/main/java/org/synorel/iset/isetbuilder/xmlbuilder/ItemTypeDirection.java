/*
 * Direction block for an item type, built with an itemtypedirectionmodel from the format file and
 * filled by DirectionData's own updateData. Its pane number comes from that model. Top and bottom
 * placement count only for the first direction in its pane (sequence number 0); a direction at any
 * other position reports neither.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

/**
 * <p>Description: This class contains the direction information about
 * the item. Items of one type had one set of instruction.
 * </p>
 */

public class ItemTypeDirection extends DirectionData {
  public ItemTypeDirection(ItemTypeDirection itemTypeDirection) throws Exception {
    super(itemTypeDirection);
  }
  public ItemTypeDirection(XmlInstructionBase parent, ItemNode itemNodeInfo, ItemNode nodeInfo) throws IOException, Exception {
    setParent(parent);
    setInstructionTask(1007);
    // A format file without this model tag stops construction with an exception.
    if (!nodeInfo.setCurrentTag("itemtypedirectionmodel")) {
      throw new Exception("Error: Tag itemtypedirectionmodel not found in format file");
    }
    setInstructModel(new ItemTypeDirectionModel(nodeInfo, getItemDataManager(), getDefaultParagraphModel()));
    // The pane number is taken only when a model is present.
    if (getInstructModel()!=null) {
      setPaneNumber(((DirectionModel)getInstructModel()).getPaneNumber());
    }
    updateData(itemNodeInfo, nodeInfo);
   }

  protected void updateData(ItemNode itemNodeInfo, ItemNode nodeInfo) throws IOException, Exception {
    super.updateData(itemNodeInfo, nodeInfo);
   }

 /**
  * True only at sequence 0 when the parent does not place it at the bottom, so top and bottom are
  * never both true.
  */
 public boolean isTopDirection() {
    boolean result=false;
    if (getInPaneSeqNumber()==0) {
      result=!super.isBottomDirection();
    }
    return result;
  }
  public boolean isBottomDirection() {
    boolean result=false;
    if (getInPaneSeqNumber()==0) {
      result=super.isBottomDirection();
    }
    return result;
  }
}
