package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.common.state.ReviewParameter;

/**
 * <P>DESCRIPTION : Interface class containing methods relating to review
 * parameters.
 */

public interface ReviewIF {

  /**
   * whether have review parameter.
   * 
   * @return boolean - whether have review parameter.
   */
  public boolean hasReviewParam();

  /**
   * get review parameter.
   * 
   * @return ReviewParameter - review parameter.
   */
  public ReviewParameter getReviewParam();

  /**
   * set review parameter.
   * 
   * @param param
   *          - review parameter.
   */
  public void setReviewParam(ReviewParameter param);
}
