/*
 * Serializable carrier for one fragment of an object's bytes. It holds the object id, the sequence
 * number, the total fragment count, a last-fragment flag and the maximum fragment size, all set
 * once by the constructor.
 */
package org.synorel.ibt.cf.common.fragment;

import java.io.Serializable;

public class CFFragmentHolder implements Serializable {

  private String objectId;
  private int sequenceNo;
  private int noOfFragments;
  private boolean lastFragment;
  private byte[] fragmentData;
  private int maxFragmentSize;

  /**
   * Protected, so only subclasses and classes in this package can build fragments. The byte array
   * is stored as given, not copied.
   */
  protected CFFragmentHolder(String foId, byte[] data, boolean last, int sequence,
      int numOfFragments, int maxFragSize) {

    objectId = foId;
    lastFragment = last;
    fragmentData = data;
    sequenceNo = sequence;
    noOfFragments = numOfFragments;
    maxFragmentSize = maxFragSize;
  }


  public byte[] getFragmentData() {
    return fragmentData;
  }


  public boolean isLastFragment() {
    return lastFragment;
  }

  public String getObjectId() {
    return objectId;
  }

  public int getSequenceNo() {
    return sequenceNo;
  }

  public int getMaxFragmentSize() {
    return maxFragmentSize;
  }

  public int getNoOfFragments() {
    return noOfFragments;
  }

}
