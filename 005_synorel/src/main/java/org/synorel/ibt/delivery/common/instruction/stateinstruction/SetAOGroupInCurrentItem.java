package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstructionBase;

/**
 * Instruction for the client to set the admin override group in the current item.
 * 
 */
public class SetAOGroupInCurrentItem extends ClientInstructionBase {

  /** Generated serial version UID. */
  private static final long serialVersionUID = -318485130327391861L;
  
  /**
   * The index of the Administrator Override group to set in the current item.
   */
  private int aoGroupIndex;

  /**
   * Constructor that initializes all fields
   * 
   * @param aoGroupIndex the index of the Administrator Override group to set.
   */
  public SetAOGroupInCurrentItem(int aoGroupIndex) {
    // This class extends ClientInstructionBase, not StateInstructionBase, so its text comes from
    // myToString.
    this.aoGroupIndex = aoGroupIndex;
  }

  /**
   * No-argument constructor.
   */
  SetAOGroupInCurrentItem() {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getType() {
    // Type 3026 sits next to AddAdminOverrideGroup (3027).
    return 3026;
  }

  /**
   * Obtain the index of the Administrator Override group to set.
   * 
   * @return the aoGroupIndex.
   */
  public int getAoGroupIndex() {
    return aoGroupIndex;
  }

  @Override
  public String myToString() {
    return "\taoGroupIndex = " + aoGroupIndex + "\n";
  }
}
