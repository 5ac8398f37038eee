/*
 * Request with no parameters; its type alone identifies the call.
 */
package org.synorel.ibt.utilities.common.request;

public class GetAllAIDIProgramCode extends RequestBase
{
  private static final long serialVersionUID = -6631095124616060003L;

  public GetAllAIDIProgramCode()
  {
  }
}
