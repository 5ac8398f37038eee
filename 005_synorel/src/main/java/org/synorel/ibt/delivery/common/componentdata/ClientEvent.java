/*
 * Names an event the client can raise and carries the instructions the server wants run when it
 * fires. Callers add instructions one at a time or in bulk, with null inputs skipped, and read
 * them back either as a plain array or as per-element reflective clones. Equality and hash code
 * are taken from the printed form, which covers the event id and the instruction list.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.util.classutil.ConstantObject;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;

/** A class that encapsulates triggering events on the client. Server 
 *  can send this back to the client, and client will assign new instructions from
 *  the server encapsulated here to trigger an event.
 */ 
public class ClientEvent implements Serializable {
	private static final long serialVersionUID = -3510301363299932972L;

	/**
	 * Predefined event ids; the private named constructor of ClientEventID means named ids can
	 * only be created inside this class.
	 */
	public static final ClientEventID MORE_DIRECTIONS = new ClientEventID ("More Directions");
	public static final ClientEventID MUST_ANSWER = new ClientEventID ("Must Answer");
	public static final ClientEventID MUST_ANSWER_COMPLETE = new ClientEventID ("Must Answer Complete");
	public static final ClientEventID USE_CHOICE_ONCE = new ClientEventID ("Use A Choice Only Once");
	public static final ClientEventID INCOMPLETE_ANSWER = new ClientEventID ("Incomplete Answer");
	public static final ClientEventID INCORRECT_NUM_CHOICES = new ClientEventID ("Incorrect Number Choices");
	public static final ClientEventID BLANK_ANSWER = new ClientEventID ("Blank Answer");
	public static final ClientEventID TOO_MANY_WORDS = new ClientEventID ("Too Many Words");
	public static final ClientEventID REPLACE_TEXT = new ClientEventID ("Replace Text");
	public static final ClientEventID UNSAVED_TEXT = new ClientEventID ("Unsaved Text");
	public static final ClientEventID MALFORMED_EXPRESSION = new ClientEventID ("Malformed Expression");
	public static final ClientEventID MICROPHONE_ADJUSTMENT_SUCCESS = new ClientEventID ("Microphone adjustment success");
	public static final ClientEventID MICROPHONE_ADJUSTMENT_FAILURE = new ClientEventID ("Microphone adjustment failure");
	public static final ClientEventID STOP_TALKING = new ClientEventID ("Stop Talking");
	public static final ClientEventID ITEM_TIME_STARTED = new ClientEventID ("Item Time Started");
	public static final ClientEventID ITEM_TIME_EXPIRED = new ClientEventID ("Item Time Expired");
	public static final ClientEventID ITEM_CONFIRM_EARLY_EXIT = new ClientEventID ("Item Confirm Early Exit");
	public static final ClientEventID SET_LEADER_NOT_SCROLLED  = new ClientEventID ("Set Leader Not Scrolled");
	public static final ClientEventID INACTIVITY_TIMEOUT  = new ClientEventID ("Inactivity Timeout");
	private ClientEventID eventId;
	/**
	 * Initialised at declaration, so every method can use it without a null check, even after the
	 * no-argument constructor.
	 */
	private ArrayList<ClientInstruction> instructionList = new ArrayList<ClientInstruction>();

	public ClientEvent (ClientEventID id) {
		eventId = id;
	}
	
	public ClientEvent() {}

	/**
	 * A null array adds nothing; a non-null one has its elements appended in order.
	 */
	public void addInstructions (ClientInstruction[] instructions) {
		if (instructions != null) {
			instructionList.addAll (Arrays.asList (instructions));
		}
	}

	public void addInstruction (ClientInstruction instruction) {
		if (instruction != null) {
			instructionList.add (instruction);
		}
	}

	/**
	 * Inserts at index 0, ahead of every entry already held; no lead entry is reserved here.
	 */
	public void addInstructionFirst (ClientInstruction instruction) {
		if (instruction != null) {
			instructionList.add (0, instruction);
		}
	}
	
	/**
	 * Always returns a new array, empty rather than null when nothing was added, so callers can
	 * loop without checks.
	 */
	public ClientInstruction[] getInstructions () {		
		if (instructionList.size() == 0) {
			return new ClientInstruction[0];
		}
		ClientInstruction[] instructions = new ClientInstruction[instructionList.size()];
		instructionList.toArray (instructions); // convert to array
		return instructions;
	}

	/**
	 * Each element is cloned through ReflectionUtil, so changing a returned instruction leaves the
	 * stored ones alone; the clone's checked exceptions pass straight to the caller.
	 */
	public ClientInstruction[] getInstructionsCloned () throws IOException, ClassNotFoundException {		
		if (instructionList.size() == 0) {
			return new ClientInstruction[0];
		}
		ClientInstruction[] instructions = getInstructions ();
		ClientInstruction[] cloned = new ClientInstruction[instructions.length];
		for (int i = 0; i < instructions.length; i++) {
			cloned[i] = (ClientInstruction) ReflectionUtil.clone (instructions[i]);
		}
		return cloned;
	}

	public ClientEventID getEventId () {
		return eventId;
	}

	public String toString() {
		StringBuffer buffer =  new StringBuffer();
		buffer.append("ClientEvent:\n");	
		// Prints "null" when the no-argument constructor left the event id unset.
		buffer.append("\teventId = ").append(eventId == null? "null" : eventId.toString().replaceAll("\n","\n\t").trim()).append("\n");
		buffer.append("\t").append(StringHelper.listToString("instructionList", instructionList)).append("\n");					
		return buffer.toString();
	}

	/**
	 * Compares printed forms, which cover the event id and the instruction list, and hashCode
	 * hashes that same string.
	 */
	public boolean equals(Object other) {
		return other != null && other.toString().compareTo(this.toString()) == 0;
	}
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public static final class ClientEventID extends ConstantObject {
	
		private static final long serialVersionUID = -7134350836473801185L;

		private ClientEventID(final String name) {
			super (name);
		}

		/**
		 * Public no-argument form that gives an id with an empty name; it is the only way to build
		 * a ClientEventID outside this class.
		 */
		public ClientEventID() {
			super ("");
		}	
	}
}
