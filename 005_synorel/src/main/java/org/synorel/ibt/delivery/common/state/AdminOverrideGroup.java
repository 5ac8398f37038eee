package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.util.str.StringHelper;

/**
 * The admin override group holds the options that a test administrator may choose for an item,
 * each with its name and the instructions that carry it out.
 */
public class AdminOverrideGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The options in the order they were added, which is the order they are offered in. */
	private ArrayList<AOOption> options = new ArrayList<AOOption>();

	/**
	 * Adds an option with its name and the instructions run when it is chosen.
	 *
	 * @param name   The name shown to the administrator.
	 * @param action The instructions to run; null for an informational option.
	 */
	public void addOptions(String name, ClientInstruction[] action) {
		options.add(new AOOption(name, action));
	}

	/**
	 * @return The options of this group; an empty array if none were added.
	 */
	public AOOption[] getOptions() {
		return options.toArray(new AOOption[options.size()]);
	}

	@Override
	public String toString() {
		return "AdminOverrideGroup:\n\t" + StringHelper.listToString("options", options);
	}

	@Override
	public boolean equals(Object o) {
		return (o != null) && (o.toString().compareTo(this.toString()) == 0);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * One admin override option: its name and the instructions that carry it out.
	 */
	public static class AOOption implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private ClientInstruction[] action;

		public AOOption() {
		}

		public AOOption(String name, ClientInstruction[] action) {
			this.name = name;
			this.action = action;
		}

		public String getName() {
			return name;
		}

		public ClientInstruction[] getAction() {
			return action;
		}

		@Override
		public String toString() {
			return "name = " + name + ", " + StringHelper.arrayToString("action", action);
		}
	}
}
