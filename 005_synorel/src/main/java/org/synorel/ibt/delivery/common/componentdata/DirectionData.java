/*
 * Holds the serializable settings of a direction component: its id, a type code drawn from the
 * string constants, an auto-dismiss flag and the attributes of its dismiss button. The id
 * constructor builds a default dismiss button whose instruction is a MoveToNextItem. The
 * no-argument constructor leaves every field null or false, for setters or deserialization to
 * fill. toString prints all four fields, and equals and hashCode are built on that text, so
 * changing any field changes both equality and the hash.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.view.ToolbarButton;

public class DirectionData implements Serializable {

	private static final long serialVersionUID = 8659696064333273047L;
	
	/**
	 * Type codes kept in directionType; the setter stores any string and never checks that it is
	 * one of these.
	 */
	public static final String TEST_DIRECTION				= "12";
	public static final String SECTION_DIRECTION			= "13";
	public static final String SET_DIRECTION				= "14";
	public static final String GROUP_DIRECTION				= "15";
	public static final String AUDIO_PLAYBACK_DIRECTION		= "16";
	public static final String AUDIO_RECORD_DIRECTION		= "17";

	private String componentId;
	private ButtonAttributes buttonAttributes;
	private boolean isAutoDismiss;
	private String directionType;
	
	public DirectionData(String componentId) {
		this.componentId = componentId;
		// The default button is the dismiss toolbar button, given an instruction to move on to the
		// next item, so a direction built with an id needs no further setup to be dismissed.
		buttonAttributes = new ButtonAttributes(ToolbarButton.DIRECTION_DISMISS);
		buttonAttributes.setInstruction(new MoveToNextItem());
	}
	
	public DirectionData() {}
	

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public ButtonAttributes getButtonAttributes() {
		return buttonAttributes;
	}

	public void setButtonAttributes(ButtonAttributes buttonAttributes) {
		this.buttonAttributes = buttonAttributes;
	}

	public boolean isAutoDismiss() {
		return isAutoDismiss;
	}

	public void setAutoDismiss(boolean isAutoDismiss) {
		this.isAutoDismiss = isAutoDismiss;
	}

	public String getDirectionType() {
		return directionType;
	}

	public void setDirectionType(String directionType) {
		this.directionType = directionType;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("DirectionData:\n");
		buffer.append("\tcomponentId = ").append(componentId).append("\n");
		buffer.append("\tdirectionType = ").append(directionType).append("\n");
		buffer.append("\tisAutoDismiss = ").append(isAutoDismiss).append("\n");
		// The nested button text is indented one tab deeper by turning each newline into newline
		// plus tab, and trim then drops whitespace at both ends, such as the tab left after a
		// trailing newline; a null button prints as the word null.
		buffer.append("\tbuttonAttributes = ").append(buttonAttributes == null ? 
				  "null" : buttonAttributes.toString().replaceAll("\n", "\n\t").trim()
				).append("\n");
		 
		return buffer.toString();
	}
	
	/**
	 * Simplistic implementation of equals, based on comparison of string
	 * representation objects. This is a bit tacky, but it does answer
	 * the semantics of equal.
	 */
	public boolean equals(Object o) {
		// Any object whose toString text matches counts as equal, even one of another class, and
		// an object kept in a hash set or map key should not be changed, since its hash moves with
		// the text.
		return o == null ? false : o.toString().compareTo(this.toString()) == 0;
	}
	
	/**
	 * To be consistent with equals, uses the hash code of the toString method
	 * to answer equality.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	
}
