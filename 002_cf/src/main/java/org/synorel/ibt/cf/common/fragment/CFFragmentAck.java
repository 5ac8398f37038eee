/*
 * Serializable pair of a fragmented object's id and a fragment sequence number, both fixed at
 * construction and read through getters.
 */
package org.synorel.ibt.cf.common.fragment;

import java.io.Serializable;

public class CFFragmentAck implements Serializable {
  
  private String fragmentedObjectId;
  private int sequenceNo;
  
  public CFFragmentAck(String fobjectId,int sequence) {
    fragmentedObjectId = fobjectId;
    sequenceNo = sequence;
  }

  public String getFragmentedObjectId() {
    return fragmentedObjectId;
  }

  public int getSequenceNo() {
    return sequenceNo;
  }
  
 
}
