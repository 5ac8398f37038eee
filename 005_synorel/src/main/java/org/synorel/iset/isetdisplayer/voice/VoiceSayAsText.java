/*
 * Text shown on screen whose speech form is either spelled out or replaced by an interpret-as
 * string.
 */
package org.synorel.iset.isetdisplayer.voice;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.voice.SayAsText;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.iset.isetdisplayer.TextDraw;

public class VoiceSayAsText extends TextDraw {

  private SayAsText sayAs;

  @Override
  public void executeInstruction(final InstructionBase instruction) throws DisplayException {
    // sayAs must be set before getVoiceText is called, or that call throws NullPointerException.
    // The inline voice component goes in ahead of the displayed text.
    sayAs = ((SayAsText) instruction);
    this.getInlineComponents().add(new VoiceText(this.getVoiceText()));
    super.addTextComponents(sayAs.getSayAsText());
  }

  @Override
  public String getVoiceText() {
    // When spelling is on, the displayed text is wrapped in SPELL tags; otherwise the interpret-as
    // text is returned unchanged.
    if (sayAs.isVoiceSpellAs()) {
      return "<SPELL>" + sayAs.getSayAsText().getString() + "</SPELL>";
    } else {
      return sayAs.getInterpretAsText();
    }
  }

  @Override
  protected String getComponentText(final TextInlineComponent component) {
    return null;
  }
}
