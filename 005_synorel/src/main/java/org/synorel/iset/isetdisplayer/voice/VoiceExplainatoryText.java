/*
 * A voice container that builds a child item from each instruction in its data and speaks no text
 * itself.
 */
package org.synorel.iset.isetdisplayer.voice;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawFactory;

public class VoiceExplainatoryText extends VoiceBase {

  public VoiceExplainatoryText() {
    super();
  }

  public VoiceExplainatoryText(final int nAvailableWidth) throws DisplayException {
    super(nAvailableWidth);
  }

  @Override
  public void resetDrawArea() {
  }

  @Override
  public void executeInstruction(final InstructionBase instruction) throws DisplayException {

    setInstruction(instruction);
    Vector subItems = instruction.getInstructionData();
    // Each element must be an InstructionBase. Children are appended with this item as parent, so
    // executing twice adds duplicates.
    for (int i = 0; i < subItems.size(); i++) {
      ItemDraw subItemDraw = ItemDrawFactory.createItemDraw((InstructionBase) subItems.elementAt(i), getnAvailableWidth(), this, getParentPane());
      getDrawObjects().add(subItemDraw);
    }
  }

  @Override
  public String getVoiceText() {
    // Null: the speech comes from the child items.
    return null;
  }

}
