/*
 * Serializable CFObject carrying a single fragment size, fixed at construction and read through
 * getFragmentSize.
 */
package org.synorel.ibt.cf.common.fragment;

import java.io.Serializable;

import org.synorel.ibt.cf.common.CFObject;

public class CFStatefulSetFragmentSizeRequest extends CFObject implements Serializable {


  private int fragmentSize;

  public CFStatefulSetFragmentSizeRequest(int fragSize) {
    fragmentSize = fragSize;
  }

  public int getFragmentSize() {
    return fragmentSize;
  }


}
