/*
 * Speaks a tone cue chosen by the stored instruction's tone type.
 */
package org.synorel.iset.isetdisplayer.voice;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetdisplayer.DisplayException;

public class VoiceTone extends VoiceBase {

  public VoiceTone() {
    super();
  }

  public VoiceTone(final int nAvailableWidth) throws DisplayException {
    super(nAvailableWidth);
  }

  @Override
  public void resetDrawArea() {
  }

  @Override
  public void executeInstruction(final InstructionBase instruction) {
    setInstruction(instruction);
  }

  @Override
  public String getVoiceText() {
    // paragraph gives " eeee ", sentence gives " ee ", and any other type gives "tone ". A null
    // type throws NullPointerException at the switch.
    VoiceInstructionBase.VoiceToneEnum tone = getToneType();
    switch (tone) {
    case paragraph:
      return " eeee ";
    case sentence:
      return " ee ";
    default:
      return "tone ";
    }
  }

  /**
   * Requires executeInstruction first, and the instruction must be a VoiceInstructionBase.
   */
  public VoiceInstructionBase.VoiceToneEnum getToneType() {
    return ((VoiceInstructionBase) this.getInstruction()).getToneType();
  }
}
