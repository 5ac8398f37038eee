package org.synorel.ibt.plugin.client;

/**
 * A response gathered from one view component, identified by getComponentID, holding both complete
 * and partial response bytes along with the answered and partially answered flags.
 */
public interface Response {

  /**
   * Get the full response of what the question presented to the examinee asked for.
   * 
   * @return the bytes of the complete response
   */
  public byte[] getCompleteResponseData();

  /**
   * Get the last partial response provided on a question.
   * 
   * @return the bytes that were sent as a response.
   */
  public byte[] getPartialResponseData();

  /**
   * Get whether an answer to the component was provided by the examinee.
   * 
   * @return true if an answer to the component was provided by the examinee
   */
  public boolean isAnswered();

  /**
   * Get whether a partial answer to the component was provided by the examinee.
   * 
   * @return true if a partial answer to the component was provided by the examinee
   */
  public boolean isPartiallyAnswered();

  /**
   * Get the ID of the view Component that generated this response.
   */
  public String getComponentID();

}
