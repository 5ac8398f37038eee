/*
 * Carries a candidate id and an integer type as an immutable request; the type is stored as given
 * and is not checked.
 */
package org.synorel.ibt.utilities.common.request;

public class DeleteDelta extends RequestBase
{
  private static final long serialVersionUID = 5407319813106803260L;
  private String candidateId;
  private int type;

  public DeleteDelta(String candidateId, int type)
  {
    this.candidateId = candidateId;
    this.type = type;
  }

  public String getCandidateId()
  {
    return this.candidateId;
  }

  public int getType()
  {
    return this.type;
  }

}
