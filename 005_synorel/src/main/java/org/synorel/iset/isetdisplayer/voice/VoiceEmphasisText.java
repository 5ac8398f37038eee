/*
 * A text item whose instruction data is laid out by TextDraw. It exposes the instruction's
 * emphasis and contributes no voice text of its own.
 */
package org.synorel.iset.isetdisplayer.voice;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.iset.isetdisplayer.TextDraw;

public class VoiceEmphasisText extends TextDraw {

  @Override
  public void resetDrawArea() {

  }

  @Override
  public void executeInstruction(final InstructionBase instruction) throws DisplayException {

    setInstruction(instruction);
    // The instruction must be stored first, because getEmphasis reads it back later.
    layoutComponents(instruction.getInstructionData());
  }

  @Override
  public String getVoiceText() {
    return null;
  }

  /**
   * Throws NullPointerException before executeInstruction and ClassCastException if the
   * instruction is not a VoiceInstructionBase.
   */
  public VoiceInstructionBase.VoiceEmphasisEnum getEmphasis() {
    return ((VoiceInstructionBase) this.getInstruction()).getVoiceEmphasis();
  }
}
