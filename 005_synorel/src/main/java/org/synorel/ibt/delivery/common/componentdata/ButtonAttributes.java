/*
 * Holds one toolbar button's display settings (label, keyboard component id, four icon names,
 * visibility, enabled state) and the ordered client instructions run when it is clicked. The
 * append methods keep the instruction list starting with a ServerCallback that wraps a
 * ClientAction built from the button's own text, and add that lead entry once, when the list is
 * empty. replaceInstructions is the one method that sets the list without adding that lead entry.
 * Equality and hash code both come from toString, so two objects that print the same compare
 * equal.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarElementAttributes;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;

//One of the fields of ButtonAttributes is instruction, which is a ClientInstruction. The reason is,
//plugin can specify the action to perform when a toolbar button is clicked. 
public class ButtonAttributes implements Serializable, ToolbarElementAttributes {
	private static final long serialVersionUID = 4045161829270523355L;
	private ToolbarButton id;
	private String text;
	private String keyboardCompId;
	private String iconID;
	private String iconIDOver;
	private String iconIDPressed;
	private String iconIDGray;
	/**
	 * Boxed so that "never set" is visible: isVisible and isEnabled return null until the matching
	 * setter has been called.
	 */
	private Boolean visible;
	private Boolean enabled;
	/**
	 * Stays null until an instruction method first runs; getInstructions reports that state as
	 * null rather than as an empty array.
	 */
	private List<ClientInstruction> instructions;
	
	public ButtonAttributes () { }
	/**
	 * Every method that builds the lead callback reads id.getText(), so instructions can only be
	 * added once an id is set.
	 */
	public ButtonAttributes(ToolbarButton id) {
		this.id = id;
	}
	public ButtonAttributes(ToolbarButton id, ClientInstruction instruction) {
		this(id);
		addInstruction(instruction);
	}
	public ButtonAttributes(ToolbarButton id, ClientInstruction[] instructions) {
		this(id);
		addInstructions(instructions);
	}
	/**
	 * Delegates the copy to ReflectionUtil.clone and rethrows any failure unchecked, so callers
	 * need no try block.
	 */
	public Object clone()  {
		try {
			return ReflectionUtil.clone(this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public ToolbarButton getToolbarButtonID () {
		return id;
	}
	public String getText () {
		return text;
	}
	public void setText (String text) {
		this.text = text;
	}
	public String getKeyboardCompId() {
		return keyboardCompId;
	}
	public void setKeyboardCompId(String keyboardCompId) {
		this.keyboardCompId = keyboardCompId;
	}
	public String getIconID () {
		return iconID;
	}
	public void setIconID (String iconID) {
		this.iconID = iconID;
	}

	public String getIconIDOver () {
		return iconIDOver;
	}
	public void setIconIDOver (String iconIDOver) {
		this.iconIDOver = iconIDOver;
	}
	public String getIconIDPressed () {
		return iconIDPressed;
	}
	public void setIconIDPressed (String iconIDPressed) {
		this.iconIDPressed = iconIDPressed;
	}
	public String getIconIDGray() {
		return iconIDGray;
	}
	public void setIconIDGray(String iconIDGray) {
		this.iconIDGray = iconIDGray;
	}	
	public Boolean isVisible () {
		return visible;
	}
	public void setVisible (boolean visible) {
		this.visible = visible;
	}
	public Boolean isEnabled () {
		return enabled;
	}
	public void setEnabled (boolean enabled) {
		this.enabled = enabled;
	}
	
	public ToolbarElement getToolbarElement() {
		return getToolbarButtonID();
	}
	
	/**
	 * Returns null when there is no base icon; otherwise returns the order normal, pressed, over,
	 * gray, which is not the field order. For example, with only iconID "a" set the result is
	 * {"a", null, null, null}.
	 */
	public String[] getIconNames() {
		String[] iconNames = null;
		if (getIconID() != null) {
			iconNames = new String[4];
			iconNames[0] = getIconID();
			iconNames[1] = getIconIDPressed();	
			iconNames[2] = getIconIDOver();	
			iconNames[3] = getIconIDGray();	
		}
		return iconNames;					
	}

	/**
	 * Hands out a new array each call, so changing it leaves the stored list untouched.
	 */
	public ClientInstruction[] getInstructions() {
		if (instructions == null) {
			return null;
		}
		return instructions.toArray(new ClientInstruction[0]);
	}

	/**
	 * Rejects a null argument, clears the list and puts the lead callback first. The following
	 * addInstructions then sees a non-empty list and adds no second callback, so the list ends
	 * with instructions.length + 1 entries.
	 */
	public void setInstructions(ClientInstruction[] instructions) {
		if (instructions == null) {
			throw new NullPointerException("Instructions were null");
		}
		ensureInstructions();
		this.instructions.clear();
		this.instructions.add(new ServerCallback(new ClientAction(id.getText())));		
		addInstructions(instructions);
	}
	
	/**
	 * A null is ignored without error here, while setInstructions would throw on a null array.
	 */
	public void setInstruction(ClientInstruction instruction) {
		if (instruction == null) {
			return;
		}
		setInstructions(new ClientInstruction[] {instruction});
	}
	
	/**
	 * Unlike setInstructions, the list becomes exactly the given array, with no lead callback.
	 */
	public void replaceInstructions(ClientInstruction[] instructions) {
		if (instructions == null) {
			throw new NullPointerException("Instructions were null");
		}
		ensureInstructions();
		this.instructions.clear();
		this.instructions.addAll(Arrays.asList(instructions));		
	}
	
	/**
	 * Inserting at index 1 keeps the lead callback in front. For example, [cb, A] plus X gives
	 * [cb, X, A], and an empty list gives [cb, X].
	 */
	public void addInstructionFirst(ClientInstruction instruction) {		
		// Add this instruction to the list, after the initial server call
		ensureInstructions();
		if (instructions.size() == 0) {
			addInstruction(instruction);
		} else {
			instructions.add(1, instruction);
		}
	}
	
	/**
	 * Because the callback is added only when the list is empty, repeated calls give [cb, A, B]
	 * and never a second cb.
	 */
	public void addInstruction(ClientInstruction instruction) {		
		ensureInstructions();
		if (instructions.size() == 0) {			
			instructions.add(new ServerCallback(new ClientAction(id.getText())));
		}
		instructions.add(instruction);
	}
	
	private void ensureInstructions() {
		if (instructions == null) {
			instructions = new ArrayList<ClientInstruction>();
		}			
	}
	
	public void addInstructions(ClientInstruction[] instructions) {		
		ensureInstructions();
		if (this.instructions.size() == 0) {			
			this.instructions.add(new ServerCallback(new ClientAction(id.getText())));
		}
		this.instructions.addAll(Arrays.asList(instructions));		
	}
	
	public String toString () {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ButtonAttributes:\n");
		buffer.append("\tid = ").append(id == null? "null" : id.getId() + ", " + id.getText()).append("\n");
		buffer.append("\tkeyboardCompId = ").append(keyboardCompId).append("\n");
		buffer.append("\ttext = ").append(text).append("\n");
		buffer.append("\ticonID = ").append(iconID).append("\n");
		buffer.append("\ticonIDOver = ").append(iconIDOver).append("\n");
		buffer.append("\ticonIDPressed = ").append(iconIDPressed).append("\n");
		buffer.append("\ticonIDGray = ").append(iconIDGray).append("\n");
		buffer.append("\tvisible = ").append(visible).append("\n");
		buffer.append("\tenabled = ").append(enabled).append("\n");

		buffer.append("\t").append(StringHelper.listToString("instructions", instructions)).append("\n");					
		return buffer.toString();
	}

	/**
	 * Compares the printed form, and hashCode hashes the same string, so objects that are equal
	 * here always hash alike.
	 */
	public boolean equals(Object other) {
		return other != null && other.toString().compareTo(this.toString()) == 0;
	}
	public int hashCode() {
		return toString().hashCode();
	}
}
