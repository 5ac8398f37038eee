package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.state.ReferenceGroup;

/**
 * Add a reference group to the list of existing reference groups.
 * 
 */
public class AddReferenceGroup extends StateInstructionBase {
  /** Generated serial version uid. */
  private static final long serialVersionUID = -438096781035129920L;
  
  /**
   * Set through super() in both constructors, like the other Add instructions.
   */
  private ReferenceGroup referenceGroup;
  
  /**
   * Constructor.
   * 
   * @param referenceGroup the referenceGroup to add.
   */
  public AddReferenceGroup(ReferenceGroup referenceGroup) {
    super();
    this.referenceGroup = referenceGroup;
  }   

  /**
   * No-argument constructor.
   */
  public AddReferenceGroup() {
    super();
  }
  
  /** {@inheritDoc} */
  @Override
  public int getType() {
    return 3020;
  }
  
  /**
   * Obtains the reference group for this instance.
   * 
   * @return the reference group.
   */
  public ReferenceGroup getReferenceGroup() {
    return referenceGroup;
  }

  /**
   * Same tab-indented layout as AddHelpGroup and AddItem.
   */
  @Override
  public String myServerInstructionToString() {
    return "\treferenceGroup = " 
      + (referenceGroup == null ? "null" 
                                : referenceGroup.toString().replaceAll("\n", "\n\t").trim()) 
      + "\n";
  }

}
