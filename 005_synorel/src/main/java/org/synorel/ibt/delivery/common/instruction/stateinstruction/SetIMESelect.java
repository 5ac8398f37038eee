package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * Carries the selected IME text; type 3040.
 */
public class SetIMESelect extends StateInstructionBase {

  /** generated serial version UID */
  private static final long serialVersionUID = -2989699672685089522L;

  private String imeSelection;

  /**
   * Constructor that initializes all fields
   * 
   * @param imeSelection the selected IME.
   */
  public SetIMESelect(String imeSelection) {
    super();
    this.imeSelection = imeSelection;
  }

  /**
   * No-argument constructor.
   */
  public SetIMESelect() {

  }

  /**
   * Obtains the selected IME country text.
   * 
   * @return The IME country text for a specific item.
   */
  public String getIMESelection() {
    return imeSelection;
  }

  /**
   * Type code 3040.
   */
  @Override
  public int getType() {
    return 3040;
  }

  /**
   * Returns the selection text alone, with no label or newline.
   */
  @Override
  public String myServerInstructionToString() {
    return imeSelection;
  }
}
