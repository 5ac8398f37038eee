package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.componentdata.ClientEvent;

/**
 * Instruction for the server to add an event sent by the client.
 * 
 */
public class AddClientEvent  extends StateInstructionBase {
  
  /**
   * Stays null when the no-argument constructor is used.
   */
  private ClientEvent clientEvent;
  
  /**
   * Constructor.
   * 
   * @param clientEvent the event sent by the client. 
   */
  public AddClientEvent(ClientEvent clientEvent) {
    this.clientEvent = clientEvent;
  }

  /** 
   * No-argument constructor. 
   */
  public AddClientEvent() {
    
  }
  
  /**
   * Obtain the client event.
   * 
   * @return the {@link ClientEvent} to add.
   */
  public ClientEvent getClientEvent() {
    return clientEvent;
  }

  /** {@inheritDoc} */
  @Override
  public int getType() {
    return 3035;
  }

  /**
   * The event's own text is used as is, with no extra indent. The newline is added only when the
   * event is non-null.
   */
  @Override
  public String myServerInstructionToString() {
    return "\tclientEvent = " + (clientEvent == null ? "null" : clientEvent.toString() + "\n");
  }

}
