/*
 * Holds the serializable settings of a GIS component: its id, how it is dismissed, a time limit
 * and an optional button. The dismiss type is an int meant to be one of the four constants, but
 * the setter accepts any value. clone copies through ReflectionUtil and turns any failure into
 * CloneNotSupportedException. toString, equals and hashCode all derive from the same printed field
 * text.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

import org.synorel.util.classutil.ReflectionUtil;

public class GISData implements Serializable {

	private static final long serialVersionUID = 2633615907865380609L;
	
	/**
	 * Values for dismissType; because an int field starts at 0, an object never given a type reads
	 * as enter-key dismissal.
	 */
	public static final int DISMISS_TYPE_ENTER_KEY = 0;
	public static final int DISMISS_AUTOMATIC = 1;
	public static final int DISMISS_PROCEED_BUTTON = 2;
	public static final int DISMISS_TYPE_ANY_KEY = 3;
	
	
	private String componentId;
	private int dismissType;
	private int timeLimit;
	/**
	 * Unlike DirectionData, no button is created by default; it stays null until setButton is
	 * called.
	 */
	private ButtonAttributes button;
	
	public GISData(String componentId) {
		this.componentId = componentId;
	}
	
	public GISData() {}
	
	public ButtonAttributes getButton() {
		return button;
	}

	public void setButton(ButtonAttributes button) {
		this.button = button;
	}

	public Object clone() throws CloneNotSupportedException {
		try {
			// Any exception from the reflective copy, whatever its kind, is rethrown as
			// CloneNotSupportedException with its message appended.
			return ReflectionUtil.clone(this);
		} catch(Exception e) {
			throw new CloneNotSupportedException("Could not clone GISData:" + e.getMessage());
		}
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public int getDismissType() {
		return dismissType;
	}

	public void setDismissType(int dismissType) {
		this.dismissType = dismissType;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("GISData:\n");
		buffer.append("\tcomponentId = ").append(componentId).append("\n");
		buffer.append("\tdismissType = ").append(dismissType).append("\n");
		buffer.append("\ttimeLimit = ").append(timeLimit).append("\n");
		// A missing button prints as null; otherwise its lines are indented one tab deeper and
		// trimmed, so the nested text sits under this entry.
		buffer.append("\tbutton = ").append(this.button == null ? 
				  "null" : button.toString().replaceAll("\n", "\n\t").trim()
				).append("\n");
		 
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
