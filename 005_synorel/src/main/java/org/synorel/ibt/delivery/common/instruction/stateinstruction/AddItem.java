package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.state.Item;

/**
 * Add a item to the list of existing items.
 * 
 */
public class AddItem extends StateInstructionBase {
  /** Generated serial version UID. */
  private static final long serialVersionUID = 6221812856013361147L;

  /**
   * Null is allowed; the text output prints "null" for it.
   */
  private Item item;

  /**
   * Constructor.
   * 
   * @param item the item to add.
   */
  public AddItem(Item item) {
    super();
    this.item = item;
  } 
  
  /**
   * No-argument constructor.
   */
  public AddItem() {
    super();
  }
  
  /** {@inheritDoc} */
  @Override
  public int getType() {
    return 3018;
  }
  
  /**
   * Obtains the added item from the server instruction.
   * @return the item that was Added.
   */
  public Item getItem() {
    return item;
  }

  /**
   * Indents the item's multi-line text with tabs under this instruction, then trims the trailing
   * whitespace.
   */
  @Override
  public String myServerInstructionToString() {
    return "\titem = " + (item == null ? "null" : item.toString().replaceAll("\n", "\n\t").trim()) + "\n";
  }  
}
