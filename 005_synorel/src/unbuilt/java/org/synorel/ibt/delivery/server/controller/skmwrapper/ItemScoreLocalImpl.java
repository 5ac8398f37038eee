package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.KeySetStorage;

/**
 * This class is for local setting, this is only an implementation for
 * interface mapping which may never be used. The real ItemScore
 * implementation should be used in the Production environments
 */
public class ItemScoreLocalImpl implements Serializable, ItemScore {

  /**
   * Every getter returns a fixed default, either -1, 0 or null, so callers must allow for null
   * arrays and strings.
   */
  private static final long serialVersionUID = 7128330061848875029L;

  public int getEditCode()
  {
    return -1;
  }

  public String getPreciseScore()
  {
  
    return null;
  }

  public double getScore()
  {
   
    return 0;
  }

  public Integer[] getEditcodes()
  {
  
    return null;
  }

  public String[] getPreciseScores()
  {

    return null;
  }

  public Double[] getScores()
  {

    return null;
  }

  public void setScore( int index, double score, int editCode )
  {

  }

  public KeySetStorage[] getKeySetStorage()
  {
    return null;
  }

  public int getKeySetStorageSize()
  {
    return 0;
  }

  public void setKeySetStorage( KeySetStorage[] storages )
  {

  }

  /**
   * Always false, even when an object is compared with itself, so these objects never match in
   * equals-based collections.
   */
  @Override
  public boolean equals( Object obj )
  {
    return false;
  }

  @Override
  public int hashCode()
  {
    // Uses identity hashing, which agrees with equals never reporting two objects as equal.
    return super.hashCode();
  }

}
