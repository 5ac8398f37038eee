/*
 * Represents a voice-settings instruction that carries a voice role, an emphasis level, a tone
 * unit, a break time string and a begin flag, all fixed by the constructor and read through
 * getters. Equality first defers to the base instruction's equals, then compares each of these
 * five values in turn, while hashing and toString use only the class.
 */
package org.synorel.iset.instructionset.voice;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;

public class VoiceInstructionBase extends InstructionBase {

	private static final long serialVersionUID = 1L;
	private final VoiceGenderEnum voiceGender;
	private final VoiceEmphasisEnum voiceEmphasis;
	private final VoiceToneEnum  toneEnum;
	private final String breakTime;
	private boolean isBeginInstruction;

	public enum VoiceGenderEnum {
		TestingVoice, DirectionsVoice, AnswersChoiceVoice 
	}

	public enum VoiceEmphasisEnum {
		strong, moderate, low
	}
	
	public enum VoiceToneEnum{
		paragraph,sentence
	}

	public VoiceInstructionBase(int id, Vector inputValues,VoiceGenderEnum voiceGenderEnum
			,VoiceEmphasisEnum voiceEmphasisEnum,VoiceToneEnum voiceToneEnum
			,String structuralMarkupText,String breakTime, boolean isBeginInstruction) {
		super(id, inputValues,structuralMarkupText);
		this.voiceGender = voiceGenderEnum;
		this.voiceEmphasis = voiceEmphasisEnum;
		this.toneEnum = voiceToneEnum;
		this.breakTime = breakTime;
		this.isBeginInstruction = isBeginInstruction;

	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (!(obj instanceof InstructionBox))
			return false;

		if (!super.equals(obj))
			return false;

		VoiceInstructionBase rhs = (VoiceInstructionBase) obj;

		// Enum fields are compared by identity, which is enough because each enum constant is a
		// single instance; two nulls also match.
		if (this.voiceGender!= rhs.voiceGender)
			return false;

		if (this.voiceEmphasis!= rhs.voiceEmphasis)
			return false;

		if (this.toneEnum!= rhs.toneEnum)
			return false;

		// Null-safe comparison: two null break times match, but a null against a non-null does
		// not.
		if (this.breakTime == null ? rhs.breakTime != null : !this.breakTime.equals(rhs.breakTime))
			return false;
		
		if (this.isBeginInstruction!= rhs.isBeginInstruction)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	public VoiceGenderEnum getVoicGender() {
		return voiceGender;
	}

	public VoiceEmphasisEnum getVoiceEmphasis() {
		return voiceEmphasis;
	}

	public VoiceToneEnum getToneType() {
		return toneEnum;
	}

	public String getBreakTime() {
		return breakTime;
	}

	public boolean isBeginInstruction() {
		return isBeginInstruction;
	}
	
	@Override
	public String toString() {
		// Gives "class" followed by the fully qualified class name, so hashCode is the same for
		// all instances.
		return this.getClass().toString();
	}

}
