/*
 * Holds the serializable settings of a message component: its id, a sequence number, whether it
 * shows in a popup, whether an admin is allowed, and an ordered list of button attributes. Buttons
 * go in through addMessageButton or addAllMessageButtons, which refuse null, and come out as an
 * array. They can also be removed, or given a client instruction, by index. Only the id
 * constructor creates the button list; after the no-argument constructor the list is null, so the
 * button methods throw NullPointerException until the list is set, for example by deserialization.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;

public class MessageData implements Serializable {

	private static final long serialVersionUID = 2633083526615702869L;
	
	/**
	 * Display mode codes; no field of this class stores them, since usePopup is a boolean.
	 */
	public static final int DISPLAY_IN_POP_UP			= 10;
	public static final int DISPLAY_IN_VIEWER			= 15;

	private String componentId;
	private int msgSequence;
	private ArrayList<ButtonAttributes> buttons;
	private boolean usePopup;
	private boolean adminAllowed;

	public MessageData(String componentId) {
		this.componentId = componentId;
		buttons = new ArrayList<ButtonAttributes>();
	}

	public MessageData() {}

	public Object clone() throws CloneNotSupportedException {
		try {
			// Any exception from the reflective copy is rethrown as CloneNotSupportedException
			// with its message appended.
			return ReflectionUtil.clone(this);
		} catch(Exception e) {
			throw new CloneNotSupportedException("Could not clone MessageData:" + e.getMessage());
		}
	}

	public boolean isUsePopup() {
		return usePopup;
	}

	public void setUsePopup(boolean usePopup) {
		this.usePopup = usePopup;
	}

	public String getComponentId() {
		return componentId;
	}

	public int getMsgSequence() {
		return msgSequence;
	}

	public void setMsgSequence(int msgSequence) {
		this.msgSequence = msgSequence;
	}

	public boolean isAdminAllowed() {
		return adminAllowed;
	}

	public void setAdminAllowed(boolean adminAllowed) {
		this.adminAllowed = adminAllowed;
	}

	public void addMessageButton(ButtonAttributes attributes) {
		if(attributes == null) throw new IllegalArgumentException("Attempt to add a null message button");
		buttons.add(attributes);
	}

	public void addAllMessageButtons(ButtonAttributes[] buttonArray) {
		if(buttonArray == null) throw new IllegalArgumentException("Attempt to add a null array of message buttons");
		// Elements are checked one at a time, so a null element throws after the elements before
		// it have already been added.
		for(ButtonAttributes attributes : buttonArray) {
			addMessageButton(attributes);
		}
	}

	public ButtonAttributes[] getMessageButtons() {
		// The array is sized exactly, so toArray fills it rather than making a new one; changing
		// the array does not change the list, though the attribute objects are shared.
		ButtonAttributes[] result = new ButtonAttributes[buttons.size()];
		return buttons.toArray(result);
	}

	public void removeButton(int index){
		// An index at or past the end is ignored, but a negative index still reaches remove and
		// throws IndexOutOfBoundsException.
		if(index<buttons.size()){
			buttons.remove(index);
		}
	}
	
	public void setMessageButtonInstruction(int index, ClientInstruction instruction) {
		// Unlike removeButton, an out-of-range index is not ignored here: get throws
		// IndexOutOfBoundsException.
		ButtonAttributes attributes = buttons.get(index);
		if(attributes != null) {
			attributes.setInstruction(instruction);
		}
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("MessageData:\n");
		// These lines begin with a literal tab character inside the strings, matching the \t used
		// by the other data classes.
		buffer.append("	componentId = ").append(componentId).append("\n");
		buffer.append("	usePopup = ").append(usePopup).append("\n");
		buffer.append("	adminAllowed = ").append(adminAllowed).append("\n");
		buffer.append("	msgSequence = ").append(msgSequence).append("\n");		 
		buffer.append("	").append(StringHelper.listToString("buttons", buttons)).append("\n");
		
		return buffer.toString();
	}
	
	/**
	 * Simplistic implementation of equals, based on comparison of string
	 * representation objects. This is a bit tacky, but it does answer
	 * the semantics of equal.
	 */
	public boolean equals(Object o) {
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
