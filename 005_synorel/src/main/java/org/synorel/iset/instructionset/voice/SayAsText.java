/*
 * Represents a say-as voice instruction: the text to speak, an interpret-as string and a spell-out
 * flag, all set once in the constructor and only read afterwards. Equality compares the base
 * instruction state first, then these three values.
 */
package org.synorel.iset.instructionset.voice;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.TextData;

public class SayAsText extends InstructionBase {
	
	private static final long serialVersionUID = 1L;
	private final String interpretAsText;
	private final TextData sayAsText;
	private boolean bVoiceSpellAs;

	/**
	 * Id, input values and markup text go to the base class; the other arguments are stored
	 * unchanged.
	 */
	public SayAsText(int id, Vector inputValues,String structuralMarkupText,TextData sayAsText,String interpretAx,boolean voiceSpelAs) {
		super(id, inputValues,structuralMarkupText);
		this.sayAsText = sayAsText;
		this.interpretAsText = interpretAx;
		this.bVoiceSpellAs = voiceSpelAs;

	}
	
	public TextData getSayAsText() {
		return this.sayAsText;
	}

	public String getInterpretAsText() {
		return this.interpretAsText;
	}

	public boolean isVoiceSpellAs() {
		return this.bVoiceSpellAs;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (!(obj instanceof InstructionBox))
			return false;

		if (!super.equals(obj))
			return false;

		SayAsText rhs = (SayAsText) obj;

		if (!this.sayAsText.equals(rhs.sayAsText))
			return false;

		if (!this.interpretAsText.equals(rhs.interpretAsText))
			return false;

		if (this.bVoiceSpellAs!= rhs.bVoiceSpellAs)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash comes from the class name, so every instance hashes alike, while equals still
		// tells instances apart.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return this.getClass().toString();
	}
}
