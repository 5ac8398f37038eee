package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.state.AdminOverrideGroup;

/**
 * This instruction adds an Administrator Override group to the state.
 */
public class AddAdminOverrideGroup extends StateInstructionBase {
  /** Generated serial version UID */
  private static final long serialVersionUID = -7778488119411042463L;

  /**
   * Held as given, with no copy made; the getter returns this same reference.
   */
  private AdminOverrideGroup adminOverrideGroup;

  /**
   * Constructor that initializes all fields
   * 
   * @param adminOverrideGroup the group to add to the list of Administrator Override groups.
   */
  public AddAdminOverrideGroup(AdminOverrideGroup adminOverrideGroup) {
    this.adminOverrideGroup = adminOverrideGroup;
  }

  /**
   * No-argument constructor.
   */
  public AddAdminOverrideGroup() {

  }

  /**
   * Each instruction class returns its own fixed type code, and other classes are told apart by
   * it.
   */
  @Override
  public int getType() {
    return 3027;
  }

  /**
   * @return the adminOverrideGroup
   */
  public AdminOverrideGroup getAdminOverrideGroup() {
    return adminOverrideGroup;
  }

  /**
   * Indents every line of the group's text by one tab so that it nests under this instruction's
   * output; null prints as "null".
   */
  @Override
  public String myServerInstructionToString() {
    return "\tadminOverrideGroup = " 
        + (adminOverrideGroup == null ? "null" : adminOverrideGroup.toString().replaceAll("\n", "\n\t").trim()) + "\n";
  }
}
