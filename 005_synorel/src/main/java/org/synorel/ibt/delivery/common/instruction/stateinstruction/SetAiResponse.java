package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.plugin.client.InstitutionResponse;

/**
 * Instruction that carries an {@link InstitutionResponse}.
 * 
 */
public class SetAiResponse extends StateInstructionBase {
  
  /**
   * The constructor documents this response as non-null.
   */
  private InstitutionResponse aiResponse;

  /**
   * Constructor.
   * 
   * @param aiResponse the non-null response to set.
   */
  public SetAiResponse(InstitutionResponse aiResponse) {
    this.aiResponse = aiResponse;
  }
  
  /**
   * No-argument constructor.
   */
  public SetAiResponse() {
    
  }
  
  /**
   * Obtain the institution response. 
   * 
   * @return the institution response.
   */
  public InstitutionResponse getAiResponse() {
    return aiResponse;
  }

  /**
   * Calls toString on the response directly.
   */
  @Override
  public String myServerInstructionToString() {
    return "\taiResponse = " + aiResponse.toString() + "\n";
  }

  @Override
  public int getType() {
    return 3037;
  }



}
