package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;

/**
 * Instruction that carries a {@link DesignatedInstitutionResponse}.
 * 
 */
public class SetDiResponse extends StateInstructionBase {
  
  /**
   * The constructor documents this response as non-null.
   */
  private DesignatedInstitutionResponse diResponse;

  /**
   * Constructor.
   * 
   * @param diResponse the non-null response to set.
   */
  public SetDiResponse(DesignatedInstitutionResponse diResponse) {
    this.diResponse = diResponse;
  }
  
  /**
   * No-argument constructor.
   */
  public SetDiResponse() {
    
  }
  
  /**
   * Obtain the response to the Designated Institution selection. 
   * 
   * @return the response to the Designated Institution selection.
   */
  public DesignatedInstitutionResponse getDiResponse() {
    return diResponse;
  }

  /**
   * Calls toString on the response directly.
   */
  @Override
  public String myServerInstructionToString() {
    return "\tdiResponse = " + diResponse.toString() + "\n";
  }

  @Override
  public int getType() {
    return 3038;
  }



}
