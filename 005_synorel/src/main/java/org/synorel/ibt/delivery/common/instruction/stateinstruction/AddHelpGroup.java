package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.state.HelpGroup;

/**
 * Add a help group to the list of existing help groups.
 * 
 */
public class AddHelpGroup extends StateInstructionBase {
  /** Generated serial version UID */
  private static final long serialVersionUID = -2524224697652186608L;

  /**
   * Both constructors call super() first, so the base-class state is set up before this field.
   */
  private HelpGroup helpGroup;

  /**
   * Constructor.
   * 
   * @param helpGroup the help group to add.
   */
  public AddHelpGroup(HelpGroup helpGroup) {
    super();
    this.helpGroup = helpGroup;
  }   

  /**
   * No-argument constructor.
   */
  public AddHelpGroup() {
    super();
  }
  
  /** {@inheritDoc} */
  @Override
  public int getType() {
    return 3019;
  }
  
  /**
   * Obtains the help group for this instance.
   * 
   * @return the help group.
   */
  public HelpGroup getHelpGroup() {
    return helpGroup;
  }

  /**
   * Uses the same tab-indenting layout as the other group instructions, so nested output lines up.
   */
  @Override
  public String myServerInstructionToString() {
    return "\thelpGroup = " + (helpGroup == null ? "null" : helpGroup.toString().replaceAll("\n", "\n\t").trim()) + "\n";
  }
}
