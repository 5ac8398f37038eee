/*
 * Represents a voice instruction that holds one text string, set at construction. Two instances
 * are equal when both are VoiceTextData, the base state matches and the texts match, with two null
 * texts counting as equal.
 */
package org.synorel.iset.instructionset.voice;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

public class VoiceTextData extends InstructionBase {

	private static final long serialVersionUID = 1L;
	private  String text;

	public VoiceTextData(int id, Vector inputValues,String structuralMarkupText,String value) {
		super(id, inputValues,structuralMarkupText);
		this.text = value;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (!(obj instanceof VoiceTextData))
			return false;

		if (!super.equals(obj))
			return false;

		VoiceTextData rhs = (VoiceTextData) obj;

		if (this.text == null ? rhs.text != null : !this.text.equals(rhs.text))
			return false;

		return true;

	}
	
	@Override
	public int hashCode() {
		// A constant hash stays consistent with equals for any text, but every instance falls into
		// the same hash bucket.
		return 99;
	}
	
	public String getText() {
		return this.text;
	}

}
