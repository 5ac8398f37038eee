package org.synorel.ibt.delivery.common.instruction;

/**
 * <code>InstructionBase</code> base class for all types of instructions.
 * 
 */

public abstract class InstructionBase implements Instruction  {

  private boolean enabled;
  private boolean toBeProcessedOnce;
  private boolean valid;
  private boolean logEventInst;

  /**
   * New instructions start out enabled and valid. toBeProcessedOnce and logEventInst start false.
   */
  public InstructionBase() {
    super();
    enabled = true;
    valid = true;
  }
  
  /**
   * KEY METHOD. This is method need to be implemented by the 
   * derived class. The client is reponsible for overriding and fetching the appropriate 
   * id from the <code>InstructionTypes</code> class.
   */
  public abstract int getType();
 


  /**
   * KEY METHOD. Returns whether the instruction is to be processed or not.
   * Instruction objects are processed by object managers depending on the 
   * instruction type.
   * 
   * @return returns whether this instruction is to be processed or not.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  /**
   * sets the enabled property.
   * 
   * @param enabled new value to be set
   */
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
 
  /**
   * a lot of instructions are supposed to processed only once.
   * 
   * @return to be processed once or not
   */
  public final boolean isToBeProcessedOnce() {
    return toBeProcessedOnce;
  }

  /**
   * sets the toBeProcessedOnce property
   * 
   * @param toBeProcessedOnce
   */
  public final void setToBeProcessedOnce(boolean toBeProcessedOnce) {
    this.toBeProcessedOnce = toBeProcessedOnce;
  }


  /**
   * KEY METHOD. Returns whether the instruction is valid or not.
   *   
   * @return true if this instruction is valid
   */
  public final boolean isValid() {
    return valid;
  }

  /**
   * sets the valid property. See the docs for 'isValid' for more info
   * @param b new value to be set 
   */
  public final void setValid(boolean b) {
    valid = b;
  }

  /**
   * abstract method to convert the instruction object to a string
   * @return the string representaion of this instruction
   */
  public abstract String myToString();
  
	/**
	 * returns the string version of this class
	 * @return the string version of this class
	 */
	public final String toString() {
		// The output includes the type name and number, the three flags and the subclass's
		// myToString text. equals and hashCode rely on this exact text, so changing the format
		// changes equality.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(
			"\tInstruction type = " + InstructionTypes.typeToString(this.getType()) + " (" + this.getType() + ")\n");
		sBuffer.append("\tenabled = " + enabled + "\n");
		sBuffer.append("\ttoBeProcessedOnce = " + toBeProcessedOnce + "\n");
		sBuffer.append("\tvalid = " + valid + "\n");
		sBuffer.append(myToString() + "\n");
		return sBuffer.toString();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object obj) {

		if (obj == null)
			return false;

		// compareTo returning 0 means the two strings are equal, so this is the same as comparing
		// them with equals.
		if (obj.toString().compareTo(this.toString()) == 0)
			return true;
		else
			return false;
	}

	/**
	 * The hash is computed from the same toString text as equals, so objects that are equal always
	 * have equal hashes. Mutating the flags changes the hash, so instructions kept in hash
	 * collections must not be mutated.
	 */
	public final int hashCode() {
		return this.toString().hashCode();
	}

	public void setLogEventInst(boolean logEvent) {
		logEventInst = logEvent;
	}
}
