/*
 * Builds the response area for speech items. PAINT_RESPONSE feeds each child instruction back
 * through this method; PAINT_SPEECH_CAPTURE clears the box draw, builds a SpeechCapture at the
 * child width and adds it. Every other task goes to the base class.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

public class SpeechCaptureRespDraw extends ItemRespAreaDraw {

  public SpeechCaptureRespDraw(BaseRespHandler base) {
    super(base);
  }

  public SpeechCaptureRespDraw(int width) throws DisplayException {
    super(width);
  }

  @Override
  public void executeSubInstruction(InstructionBase instruction) throws DisplayException {
    switch (instruction.getInstructionTask()) {
      case PAINT_RESPONSE:
        @SuppressWarnings("unchecked")
        Vector<InstructionBase> elements = (Vector<InstructionBase>) instruction.getInstructionData();
        for (InstructionBase element : elements) {
          executeSubInstruction(element);
        }
        break;
      case PAINT_SPEECH_CAPTURE:
        // Cleared before the capture box is added, so it lays out on its own.
        setBoxDraw(null);
        SpeechCapture speechCapture = new SpeechCapture(getChildAvailableWidth());
        speechCapture.setParentDrawArea(this);
        speechCapture.setParentPanel(this);
        speechCapture.executeInstruction(instruction);
        getDrawObjects().add(speechCapture);
        break;
      default:
        super.executeSubInstruction(instruction);
    }
  }
}
