/*
 * Records which voice role an instruction selects, as one of three gender types, and produces no
 * text of its own.
 */
package org.synorel.iset.isetdisplayer.voice;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.isetdisplayer.DisplayException;

public class VoiceGender extends VoiceBase {

  private GENDER_TYPE gender;

  public static enum GENDER_TYPE {
    DIRECTIONS,
    TESTING,
    ANSWER_CHOICE
  }

  public VoiceGender() {
  }

  public VoiceGender(final int nAvailableWidth) throws DisplayException {
    super(nAvailableWidth);
  }

  @Override
  public void resetDrawArea() {
  }

  /**
   * The three voice-gender tasks map to their types, and any other task falls back to TESTING. The
   * gender stays null until this runs.
   */
  @Override
  public void executeInstruction(final InstructionBase instruction) {
    setInstruction(instruction);

    // instruction task codes for the voice gender instructions
    switch (instruction.getInstructionTask()) {
    case VOICE_GENDER_TESTING:
      gender = GENDER_TYPE.TESTING;
      break;
    case VOICE_GENDER_DIRECTIONS:
      gender = GENDER_TYPE.DIRECTIONS;
      break;
    case VOICE_GENDER_ANSWERS_CHOICE:
      gender = GENDER_TYPE.ANSWER_CHOICE;
      break;
    default:
      gender = GENDER_TYPE.TESTING;
    }
  }

  @Override
  public String getVoiceText() {
    // Empty because the role is read through getGender rather than spoken.
    return "";
  }

  public GENDER_TYPE getGender() {
    return gender;
  }

}
