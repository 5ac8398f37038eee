/*
 * Turns a voice break instruction's time string into milliseconds and emits it as a SILENCE tag
 * for speech output.
 */
package org.synorel.iset.isetdisplayer.voice;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetdisplayer.DisplayException;

public class VoiceBreak extends VoiceBase {

  /**
   * Stays 0 until a recognized time string is parsed or setBreakTime is called.
   */
  private long breakTimeMs;

  public VoiceBreak() {
  }

  public VoiceBreak(final int nAvailableWidth) throws DisplayException {
    super(nAvailableWidth);
  }

  /**
   * "ms" is checked first because it also contains "s". "500ms" gives 500, and "2S" or "2s" gives
   * 2000. Any other string keeps the previous value, a non-integer prefix such as "1.5s" throws
   * NumberFormatException, and a null time throws NullPointerException.
   */
  @Override
  public void executeInstruction(final InstructionBase instruction) {

    setInstruction(instruction);
    String breakTimeS = ((VoiceInstructionBase) instruction).getBreakTime();
    if (breakTimeS.indexOf("ms") != -1) {
      breakTimeMs = Integer.parseInt(breakTimeS.substring(0, breakTimeS.indexOf("ms")));
    } else if (breakTimeS.indexOf("S") != -1) {
      breakTimeMs = Integer.parseInt(breakTimeS.substring(0, breakTimeS.indexOf("S"))) * 1000;
    } else if (breakTimeS.indexOf("s") != -1) {
      breakTimeMs = Integer.parseInt(breakTimeS.substring(0, breakTimeS.indexOf("s"))) * 1000;
    }
  }

  public long getBreakTime() {
    return breakTimeMs;
  }

  public void setBreakTime(final long breakTime) {
    this.breakTimeMs = breakTime;
  }

  @Override
  public String getVoiceText() {
    // A zero or negative break yields an empty string; 500 yields <SILENCE MSEC='500'/>.
    return breakTimeMs > 0 ? ("<SILENCE MSEC='" + breakTimeMs + "'/>") : "";
  }

}
