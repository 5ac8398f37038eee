package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.server.model.common.ResultDataBase;

/**
 * <P>DESCRIPTION : Interface containing methods for item result data.
 */

public interface ResultIF {

  /**
   * get the result data.
   * 
   * @return ResultDataBase - the result data.
   */
  public ResultDataBase getResultData();

  /**
   * set result data to this object.
   * 
   * @param result
   *          - the result data.
   */
  public void setResultData(ResultDataBase result);
}
